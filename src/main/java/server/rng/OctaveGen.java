/*
 * Sums several octaves of noise into one array, each octave from its own ImprovedGen built in turn
 * from the same Random. Octave n works at frequency factor 0.5^n, which is also passed along as
 * the last argument.
 */
package server.rng;

import common.util.Random;

public class OctaveGen extends NoiseGen
{
    /**
     * A cast truncates toward zero, so negative non-integers step down one: -2.5 casts to -2 and
     * returns -3, while -2.0 stays -2.
     */
    private static long floorLong(final double value)
    {
        final long i = (long)value;
        return value < i ? i - 1 : i;
    }

    private final ImprovedGen[] generators;
    private final int octaves;

    public OctaveGen(final Random random, final int octs)
    {
        octaves = octs;
        generators = new ImprovedGen[octs];

        for (int n = 0; n < octs; n++)
            generators[n] = new ImprovedGen(random);
    }

    @Override
    public void generate(final double[] noise, int xoff, int yoff, int zoff, final int xsize, final int ysize, final int zsize, final double xscale, final double yscale, final double zscale)
    {
        for (int n = 0; n < noise.length; n++)
            noise[n] = 0;

        double factor = 1;

        for (int n = 0; n < octaves; n++)
        {
            double xo = xoff * factor * xscale;
            double yo = yoff * factor * yscale;
            double zo = zoff * factor * zscale;
            long xn = floorLong(xo);
            long zn = floorLong(zo);
            xo -= xn;
            zo -= zn;
            // Wrapping the integer part at 2^24 keeps x and z small but keeps the fraction:
            // 16777217.25 becomes 1.25, and -16777217.25 becomes -1.25 since % keeps the sign; y
            // is not wrapped.
            xn %= 0x1000000L;
            zn %= 0x1000000L;
            xo += xn;
            zo += zn;

            generators[n].generate(noise, xo, yo, zo, xsize, ysize, zsize, xscale * factor, yscale * factor, zscale * factor, factor);
            factor /= 2;
        }
    }
}
