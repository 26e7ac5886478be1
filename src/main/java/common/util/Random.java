/*
 * Pseudo-random source built on the 48-bit linear congruential generator also used by
 * java.util.Random. Every draw goes through rng, which advances the seed and returns its top bits.
 * The other methods turn those bits into bounded ints, floats, doubles, Gaussian values, rolls,
 * chances and picks from arrays or lists. gaussian keeps a second value cached between calls, and
 * setSeed clears that cache.
 */
package common.util;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class Random {
    private static final long MULT = 0x5deece66dL;
    private static final long ADDEND = 0xbL;
    private static final long MASK = (1L << 48) - 1;
    private static final double UNIT = 1.0 / (1L << 53);
    /**
     * Shared by all instances; each unseeded constructor multiplies it by a constant in a
     * compare-and-set loop, so concurrent calls still get distinct values.
     */
    private static final AtomicLong UNIQ = new AtomicLong(8682522807148012L);

    private static long syncUnique() {
        while (true) {
            long oval = UNIQ.get();
            long nval = oval * 181783497276652981L;
            if (UNIQ.compareAndSet(oval, nval)) {
                return nval;
            }
        }
    }

    private long seed;
    private double gaussCache;
    private boolean gaussCached;

    private static long initScramble(long seed) {
        // Seeds are XORed with the multiplier and cut to 48 bits, so getSeed returns this
        // scrambled state, not the value passed in.
        return (seed ^ MULT) & MASK;
    }

    public Random() {
        this(syncUnique() ^ System.nanoTime());
        this.gaussCached = false;
    }

    public Random(long seed) {
        this.gaussCached = false;
        this.seed = initScramble(seed);
    }

    public void setSeed(long seed) {
        this.seed = initScramble(seed);
        this.gaussCached = false;
    }

    public long getSeed() {
        return this.seed;
    }

    protected int rng(int nb) {
        this.seed = this.seed * 25214903917L + 11L & MASK;
        // Returns the top nb of the 48 state bits, e.g. nb 31 gives a value from 0 to 2^31-1.
        return (int) (this.seed >>> 48 - nb);
    }

    public int intv() {
        return this.rng(32);
    }

    public int zrange(int n) {
        if (n <= 0) throw new IllegalArgumentException("Bereich muss positiv sein");
        int r = this.rng(31);
        int m = n - 1;
        // For a power of two the high bits of r are kept, e.g. n 8 takes the top three of its 31
        // bits.
        if ((n & m) != 0) {
            int u = r;

            // reject values from the incomplete last bucket to avoid modulo bias
            for (r = u % n; u - r + m < 0; r = u % n) {
                u = this.rng(31);
            }
        } else {
            r = (int) ((long) n * r >> 31);
        }
        return r;
    }

    public long longv() {
        return ((long) this.rng(32) << 32) + this.rng(32);
    }

    public boolean chance() {
        return this.rng(1) != 0;
    }

    public float floatv() {
        return this.rng(24) / (float) (1 << 24);
    }

    public double doublev() {
        // 26 plus 27 bits make a 53-bit integer, which UNIT scales into 0 inclusive to 1
        // exclusive.
        return (((long) this.rng(26) << 27) + this.rng(27)) * UNIT;
    }

    public double gaussian() {
        if (this.gaussCached) {
            this.gaussCached = false;
            return this.gaussCache;
        } else {
            double v1, v2, s;

            // Polar method: points outside the unit circle or at its centre are rejected, and each
            // accepted point yields two values.
            do {
                v1 = 2 * this.doublev() - 1;
                v2 = 2 * this.doublev() - 1;
                s = v1 * v1 + v2 * v2;
            } while (s >= 1 || s == 0);

            double mul = StrictMath.sqrt(-2 * StrictMath.log(s) / s);
            this.gaussCache = v2 * mul;
            this.gaussCached = true;
            return v1 * mul;
        }
    }

    public int excl(int lower, int upper) {
        return lower + this.zrange(upper - lower);
    }

    public int chOffset() {
        // rng(4) is 0 to 15, so the result is 8 to 23.
        return 8 + this.rng(4);
    }

    public int roll(int limit) {
        return 1 + this.zrange(limit);
    }

    public int rollBonus(int limit, int bonus) {
        return 1 + this.zrange(limit) + this.zrange(bonus + 1);
    }

    /**
     * Both bounds are inclusive, e.g. range(2, 5) draws zrange(4) and returns 2 to 5; excl leaves
     * out upper.
     */
    public int range(int l, int h) {
        return l + this.zrange(h + 1 - l);
    }

    public int rangeBonus(int l, int h, int b) {
        return l + this.zrange(h + 1 - l) + this.zrange(b + 1);
    }

    public int rangeChecked(int l, int h) {
        // When l is not below h, l is returned without a draw, so zrange never gets a zero or
        // negative size here.
        return l >= h ? l : this.zrange(h + 1 - l) + l;
    }

    public float frange(float l, float h) {
        return l >= h ? l : this.floatv() * (h - l) + l;
    }

    public double drange(double l, double h) {
        return l >= h ? l : this.doublev() * (h - l) + l;
    }

    public boolean chance(int cha) {
        return this.zrange(cha) == 0;
    }

    public boolean rarity(int rar) {
        return this.zrange(rar) > 0;
    }

    public <T> T chance(T fail, T success, int cha) {
        return this.zrange(cha) == 0 ? success : fail;
    }

    public int chance(int fail, int success, int cha) {
        return this.zrange(cha) == 0 ? success : fail;
    }

    public boolean percent(float per) {
        return this.floatv() < per / 100.0F;
    }

    public <T> T percent(T no, T yes, float per) {
        return this.floatv() < per / 100.0F ? yes : no;
    }

    public <T> T pick(T first, T second) {
        return this.rng(1) != 0 ? second : first;
    }

    public <T> T pick(T... ele) {
        return ele[this.zrange(ele.length)];
    }

    public int pick(int... ele) {
        return ele[this.zrange(ele.length)];
    }

    public <T> T pick(List<T> ele) {
        return ele.get(this.zrange(ele.size()));
    }

    public <T> T select(T no, T yes, int noc, int yesc) {
        // Weighted choice: with noc 3 and yesc 1, zrange(4) gives yes only for 3, one time in
        // four.
        return this.zrange(noc + yesc) >= noc ? yes : no;
    }

    public <T> T select(T no, T yes, float p) {
        return this.floatv() < p ? yes : no;
    }
}
