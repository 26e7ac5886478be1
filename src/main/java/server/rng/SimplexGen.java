package server.rng;

import common.util.Random;

class SimplexGen
{
    /**
     * Twelve gradient directions. multPair uses only the first two components of each.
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
    };

    private static int floorClamp(final double d)
    {
        // Like Math.floor, except that whole numbers <= 0 come out one lower
        return d > 0 ? (int)d : (int)d - 1;
    }

    private static double multPair(final int[] n, final double xm, final double zm)
    {
        return n[0] * xm + n[1] * zm;
    }

    private static final double SQ3 = Math.sqrt(3);
    /**
     * The 2D simplex skew factor (sqrt(3) - 1) / 2 is about 0.366, and the unskew factor (3 -
     * sqrt(3)) / 6 is about 0.211.
     */
    private static final double SQ3NORM = 0.5 * (SQ3 - 1);
    private static final double SQ3INV = (3 - SQ3) / 6;

    // From 0-255: shuffled permutation of 0-255
    // From 256-511, repeat of 0-255
    private final int[] bitfield = new int[512];
    /**
     * Per-instance offsets, added only by the array form of generate.
     */
    private final double xVar, zVar;

    protected SimplexGen(final Random random)
    {
        // The order of draws from random (two doubles, then 256 shuffle draws) fixes the whole
        // pattern for a seed. Reordering them changes every output.
        xVar = random.doublev() * 256;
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
            // Later steps only swap slots at or after their own, so slot n is final here and its
            // mirror at n + 256 can be written at once.
            bitfield[n + 256] = bitfield[n];
        }
    }

    /**
     * Single-point 2D simplex noise, without the xVar and zVar offsets. The corner sum is scaled
     * by 70.
     */
    public double generate(final double x, final double z)
    {
        final double d3 = 0.5 * (SQ3 - 1);
        final double d4 = (x + z) * d3;
        // Skewing finds the grid cell (i, j) holding the point. d7 and d8 unskew the cell origin
        // back, and d9 and d10 are the point's offset from it.
        final int i = floorClamp(x + d4);
        final int j = floorClamp(z + d4);
        final double d5 = (3 - SQ3) / 6;
        final double d6 = (i + j) * d5;
        final double d7 = i - d6;
        final double d8 = j - d6;
        final double d9 = x - d7;
        final double d10 = z - d8;

        int k, l;

        // When the x offset is larger, the point lies in the lower triangle and the middle corner
        // is (1, 0); otherwise it is (0, 1).
        if (d9 > d10)
        {
            k = 1;
            l = 0;
        }
        else
        {
            k = 0;
            l = 1;
        }

        final double d11 = d9 - k + d5;
        final double d12 = d10 - l + d5;
        final double d13 = d9 - 1 + 2 * d5;
        final double d14 = d10 - 1 + 2 * d5;
        // & 255 wraps cells onto the table, also for negatives: -1 & 255 is 255. Table indices
        // then reach at most 256 + 255 = 511, which the doubled table covers.
        final int i1 = i & 255;
        final int j1 = j & 255;
        final int k1 = bitfield[i1 + bitfield[j1]] % 12;
        final int l1 = bitfield[i1 + k + bitfield[j1 + l]] % 12;
        final int i2 = bitfield[i1 + 1 + bitfield[j1 + 1]] % 12;

        double d0;
        // Each corner adds (0.5 - r^2)^4 times its gradient dot product, and adds nothing once r^2
        // exceeds 0.5.
        double d15 = 0.5 - d9 * d9 - d10 * d10;
        if (d15 < 0) d0 = 0;
        else
        {
            d15 *= d15;
            d0 = d15 * d15 * multPair(DIRS[k1], d9, d10);
        }

        double d1;
        double d16 = 0.5 - d11 * d11 - d12 * d12;
        if (d16 < 0) d1 = 0;
        else
        {
            d16 *= d16;
            d1 = d16 * d16 * multPair(DIRS[l1], d11, d12);
        }

        double d2;
        double d17 = 0.5 - d13 * d13 - d14 * d14;
        if (d17 < 0) d2 = 0;
        else
        {
            d17 *= d17;
            d2 = d17 * d17 * multPair(DIRS[i2], d13, d14);
        }

        return 70 * (d0 + d1 + d2);

    }

    /**
     * Adds 70 * noise * amp to each entry rather than storing it, so callers clear the array
     * first.
     */
    public void generate(final double[] noise, final double xoff, final double zoff,
                         final int xsize, final int zsize, final double xscale, final double zscale,
                         final double amp)
    {
        int o = 0;

        // Z is the outer loop: point (n2, n1) goes to index n1 * xsize + n2, so noise needs at
        // least xsize * zsize entries.
        for (int n1 = 0; n1 < zsize; n1++)
        {
            // Computes the z coordinate of the index in question.
            final double zv = (zoff + n1) * zscale  + zVar;

            for (int n2 = 0; n2 < xsize; n2++)
            {
                // Computes the x coordinate of the index in question.
                final double xv = (xoff + n2) * xscale + xVar;
                final double d5 = (xv + zv) * SQ3NORM;
                final int i = floorClamp(xv + d5);
                final int l = floorClamp(zv + d5);
                final double d6 = (i + l) * SQ3INV;
                final double d7 = i - d6;
                final double d8 = l - d6;
                final double d9 = xv - d7;
                final double d10 = zv - d8;

                int k1, i2;

                if (d9 > d10)
                {
                    k1 = 1;
                    i2 = 0;
                }
                else
                {
                    k1 = 0;
                    i2 = 1;
                }

                final double d11 = d9 - k1 + SQ3INV;
                final double d12 = d10 - i2 + SQ3INV;
                final double d13 = d9 - 1 + 2 * SQ3INV;
                final double d14 = d10 - 1 + 2 * SQ3INV;
                final int j2 = i & 255;
                final int k2 = l & 255;
                final int l2 = bitfield[j2 + bitfield[k2]] % 12;
                final int i3 = bitfield[j2 + k1 + bitfield[k2 + i2]] % 12;
                final int j3 = bitfield[j2 + 1 + bitfield[k2 + 1]] % 12;

                double d0, d1, d2;

                double d15 = 0.5 - d9 * d9 - d10 * d10;
                if (d15 < 0) d0 = 0;
                else
                {
                    d15 *= d15;
                    d0 = d15 * d15 * multPair(DIRS[l2], d9, d10);
                }

                double d16 = 0.5 - d11 * d11 - d12 * d12;
                if (d16 < 0) d1 = 0;
                else
                {
                    d16 *= d16;
                    d1 = d16 * d16 * multPair(DIRS[i3], d11, d12);
                }

                double d17 = 0.5 - d13 * d13 - d14 * d14;
                if (d17 < 0) d2 = 0;
                else
                {
                    d17 *= d17;
                    d2 = d17 * d17 * multPair(DIRS[j3], d13, d14);
                }

                noise[o++] += 70 * (d0 + d1 + d2) * amp;
            }
        }
    }

}
