package server.rng;

import common.util.Random;

class ImprovedGen
{
    /**
     * Gradients for the 16 hash values: the 12 cube edge directions, then four of them again so
     * that a hash masked with 15 always picks an edge.
     */
    private static final int[][] DIRS = {
        {1, 1, 0},
        {-1, 1, 0},
        {1, -1, 0},
        {-1, -1, 0},

        {1, 0, 1},
        {-1, 0, 1},
        {1, 0, -1},
        {-1, 0, -1},

        {0, 1, 1},
        {0, -1, 1},
        {0, 1, -1},
        {0, -1, -1},

        {1, 1, 0},
        {0, -1, 1},
        {-1, 1, 0},
        {0, -1, -1},
    };

    private static int floorClamp(final double d)
    {
        // Like Math.floor, except that whole numbers <= 0 come out one lower
        return d > 0 ? (int)d : (int)d - 1;
    }

    /**
     * Quintic fade 6t^5 - 15t^4 + 10t^3. Its first and second derivatives are zero at 0 and 1,
     * so neighbouring cells join without creases.
     */
    private static double fade(final double t)
    {
        return t * t * t * (t * (t * 6 - 15) + 10);
    }

    private static double lerp(final double t, final double a, final double b)
    {
        return a + t * (b - a);
    }

    private static double grad(final int hash, final double x, final double y, final double z)
    {
        final int[] dir = DIRS[hash & 15];
        return dir[0] * x + dir[1] * y + dir[2] * z;
    }

    // From 0-255: shuffled permutation of 0-255
    // From 256-511, repeat of 0-255
    private final int[] bitfield = new int[512];
    /**
     * Per-instance offsets added to every sampled coordinate, so octaves built from the same
     * Random do not line up.
     */
    private final double xVar, yVar, zVar;

    protected ImprovedGen(final Random random)
    {
        // Three doubles, then 256 shuffle draws. Reordering them changes every output for a seed.
        xVar = random.doublev() * 256;
        yVar = random.doublev() * 256;
        zVar = random.doublev() * 256;

        // Fill array with 0-255
        for (int n = 0; n < 256; n++)
            bitfield[n] = n;

        // Shuffle
        for (int n = 0; n < 256; n++)
        {
            final int pos = random.zrange(256 - n) + n;
            final int value = bitfield[n];
            bitfield[n] = bitfield[pos];
            bitfield[pos] = value;
            // Slot n is final once swapped, so its mirror can be written at once.
            bitfield[n + 256] = bitfield[n];
        }
    }

    /**
     * Single-point 3D gradient noise in about -1 to 1, zero at every lattice point.
     */
    private double noise(final double x, final double y, final double z)
    {
        final int i = floorClamp(x);
        final int j = floorClamp(y);
        final int k = floorClamp(z);
        // & 255 wraps cells onto the table, also for negatives. Indices stay at most 511.
        final int xi = i & 255;
        final int yi = j & 255;
        final int zi = k & 255;
        final double xf = x - i;
        final double yf = y - j;
        final double zf = z - k;
        final double u = fade(xf);
        final double v = fade(yf);
        final double w = fade(zf);

        // Hashes of the eight cube corners.
        final int a = bitfield[xi] + yi;
        final int aa = bitfield[a] + zi;
        final int ab = bitfield[a + 1] + zi;
        final int b = bitfield[xi + 1] + yi;
        final int ba = bitfield[b] + zi;
        final int bb = bitfield[b + 1] + zi;

        final double x00 = lerp(u, grad(bitfield[aa], xf, yf, zf), grad(bitfield[ba], xf - 1, yf, zf));
        final double x10 = lerp(u, grad(bitfield[ab], xf, yf - 1, zf), grad(bitfield[bb], xf - 1, yf - 1, zf));
        final double x01 = lerp(u, grad(bitfield[aa + 1], xf, yf, zf - 1), grad(bitfield[ba + 1], xf - 1, yf, zf - 1));
        final double x11 = lerp(u, grad(bitfield[ab + 1], xf, yf - 1, zf - 1), grad(bitfield[bb + 1], xf - 1, yf - 1, zf - 1));

        return lerp(w, lerp(v, x00, x10), lerp(v, x01, x11));
    }

    /**
     * Adds noise / amp to each entry of the grid rather than storing it, so callers clear the
     * array first. The offsets are already scaled: x step n1 samples at xoff + n1 * xscale, and
     * likewise z step n2 and y step n3. X is the outer loop and y the inner one, so the point goes
     * to index (n1 * zsize + n2) * ysize + n3.
     */
    public void generate(final double[] noise, final double xoff, final double yoff, final double zoff,
                         final int xsize, final int ysize, final int zsize,
                         final double xscale, final double yscale, final double zscale,
                         final double amp)
    {
        final double mult = 1 / amp;
        int o = 0;

        for (int n1 = 0; n1 < xsize; n1++)
        {
            // Computes the x coordinate of the index in question.
            final double xv = xoff + n1 * xscale + xVar;

            for (int n2 = 0; n2 < zsize; n2++)
            {
                // Computes the z coordinate of the index in question.
                final double zv = zoff + n2 * zscale + zVar;

                for (int n3 = 0; n3 < ysize; n3++)
                {
                    // Computes the y coordinate of the index in question.
                    final double yv = yoff + n3 * yscale + yVar;
                    noise[o++] += noise(xv, yv, zv) * mult;
                }
            }
        }
    }
}
