package server.rng;

import common.util.Random;

class SimplexGenOld
{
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

    /**
     * Gives the same result as SimplexGen.floorClamp, with the test inverted.
     */
    private static int floorClamp(final double d)
    {
        // Like Math.floor, except that whole numbers <= 0 come out one lower
        return d <= 0 ? (int)d - 1 : (int)d;
    }

    private static double multPair(final int[] n, final double xm, final double zm)
    {
        return n[0] * xm + n[1] * zm;
    }

    private static final double SQ3NORM = 0.5 * (Math.sqrt(3) - 1);
    private static final double SQ3INV = (3 - Math.sqrt(3)) / 6;

    // From 0-255: shuffled permutation of 0-255
    // From 256-511, repeat of 0-255
    private final int[] bitfield = new int[512];
    /**
     * Offsets added to every sampled coordinate.
     */
    private final double xVar, zVar;

    protected SimplexGenOld(final Random random)
    {
        xVar = random.doublev() * 256;
        zVar = random.doublev() * 256;

        // Fill array with 0-255
        for (int n = 0; n < 256; n++)
            bitfield[n] = n;

        // Shuffle
        for (int n = 0; n < 256; n++)
        {
            // The draws match SimplexGen's, so both classes build the same table and offsets from
            // the same Random state.
            final int pos = random.zrange(256 - n) + n;
            final int value = bitfield[n];
            bitfield[n] = bitfield[pos];
            bitfield[pos] = value;
            bitfield[n + 256] = bitfield[n];
        }
    }

    /**
     * Same algorithm as SimplexGen's array form, adding 70 * noise * amp into each entry.
     */
    public void generate(final double[] noise, final double xoff, final double zoff,
                         final int xsize, final int zsize, final double xscale, final double zscale,
                         final double amp)
    {
        int o = 0;
        
        // X is the outer loop: point (n1, n2) goes to index n1 * zsize + n2, the transpose of
        // SimplexGen's layout.
        for (int n1 = 0; n1 < xsize; n1++)
        {
            // Computes the x coordinate of the index in question.
            final double xv = (xoff + n1) * xscale + xVar;

            for (int n2 = 0; n2 < zsize; n2++)
            {
                // Computes the z coordinate of the index in question.
                final double zv = (zoff + n2) * zscale  + zVar;
                final double d10 = (xv + zv) * SQ3NORM;
                final int j1 = floorClamp(xv + d10);
                final int k1 = floorClamp(zv + d10);
                final double d11 = (j1 + k1) * SQ3INV;
                final double d12 = j1 - d11;
                final double d13 = k1 - d11;
                final double d14 = xv - d12;
                final double d15 = zv - d13;

                int l1, i2;

                // When the x offset is larger, the middle corner is (1, 0); otherwise it is (0,
                // 1).
                if (d14 > d15)
                {
                    l1 = 1;
                    i2 = 0;
                }
                else
                {
                    l1 = 0;
                    i2 = 1;
                }

                final double d16 = d14 - l1 + SQ3INV;
                final double d17 = d15 - i2 + SQ3INV;
                final double d18 = d14 - 1 + 2 * SQ3INV;
                final double d19 = d15 - 1 + 2 * SQ3INV;
                // & 255 also wraps negative cells. Indices stay at most 511, within the doubled
                // table.
                final int j2 = j1 & 255;
                final int k2 = k1 & 255;
                final int l2 = bitfield[j2 + bitfield[k2]] % 12;
                final int i3 = bitfield[j2 + l1 + bitfield[k2 + i2]] % 12;
                final int j3 = bitfield[j2 + 1 + bitfield[k2 + 1]] % 12;

                double d7, d8, d9;

                double d20 = 0.5 - d14 * d14 - d15 * d15;
                if (d20 < 0) d7 = 0;
                else
                {
                    d20 *= d20;
                    d7 = d20 * d20 * multPair(DIRS[l2], d14, d15);
                }

                double d21 = 0.5 - d16 * d16 - d17 * d17;
                if (d21 < 0) d8 = 0;
                else
                {
                    d21 *= d21;
                    d8 = d21 * d21 * multPair(DIRS[i3], d16, d17);
                }

                double d22 = 0.5 - d18 * d18 - d19 * d19;
                if (d22 < 0) d9 = 0;
                else
                {
                    d22 *= d22;
                    d9 = d22 * d22 * multPair(DIRS[j3], d18, d19);
                }

                noise[o++] += 70 * (d7 + d8 + d9) * amp;
            }
        }
    }

}
