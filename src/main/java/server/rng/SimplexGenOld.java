/*
 * Produces 2D simplex noise with the same constructor draws, tables and corner math as SimplexGen,
 * but offers only a grid method, which fills the grid x-major. Each sample times amp is added to
 * the caller's array.
 */
package server.rng;

import common.util.Random;

class SimplexGenOld
{
    /**
     * Gradient table; only the first two entries of a row feed multPair.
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

    /**
     * Gives the same results as SimplexGen's floorClamp with the test flipped: 0 gives -1, -0.5
     * gives -1 and 2.7 gives 2.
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

    /**
     * (√3 - 1) / 2, the skew factor.
     */
    private static final double SQ3NORM = 0.5 * (Math.sqrt(3) - 1);
    /**
     * (3 - √3) / 6, the unskew factor.
     */
    private static final double SQ3INV = (3 - Math.sqrt(3)) / 6;

    // From 0-255: shuffled permutation of 0-255
    // From 256-511, repeat of 0-255
    private final int[] bitfield = new int[512];
    /**
     * Coordinate offsets drawn once and added to every sample point.
     */
    private final double xVar, zVar;

    /**
     * Uses the Random in the same order as SimplexGen, so one Random state yields the same table
     * and offsets in either class.
     */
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
            final int pos = random.zrange(256 - n) + n;
            final int value = bitfield[n];
            bitfield[n] = bitfield[pos];
            bitfield[pos] = value;
            bitfield[n + 256] = bitfield[n];
        }
    }

    public void generate(final double[] noise, final double xoff, final double zoff,
                         final int xsize, final int zsize, final double xscale, final double zscale,
                         final double amp)
    {
        // o runs on across both loops, so noise needs at least xsize * zsize entries.
        int o = 0;
        
        // X is the outer loop: point (xn, zn) goes to index xn * zsize + zn, the transpose of
        // SimplexGen's layout.
        for (int xn = 0; xn < xsize; xn++)
        {
            // Computes the x coordinate of the index in question.
            final double xv = (xoff + xn) * xscale + xVar;

            for (int zn = 0; zn < zsize; zn++)
            {
                // Computes the z coordinate of the index in question.
                final double zv = (zoff + zn) * zscale  + zVar;
                final double skew = (xv + zv) * SQ3NORM;
                final int i = floorClamp(xv + skew);
                final int j = floorClamp(zv + skew);
                final double unskew = (i + j) * SQ3INV;
                final double originX = i - unskew;
                final double originZ = j - unskew;
                final double dx0 = xv - originX;
                final double dz0 = zv - originZ;

                int midX, midZ;

                // Selects the triangle holding the point and its middle corner, (1, 0) when dx0 >
                // dz0 and (0, 1) otherwise.
                if (dx0 > dz0)
                {
                    midX = 1;
                    midZ = 0;
                }
                else
                {
                    midX = 0;
                    midZ = 1;
                }

                final double dx1 = dx0 - midX + SQ3INV;
                final double dz1 = dz0 - midZ + SQ3INV;
                final double dx2 = dx0 - 1 + 2 * SQ3INV;
                final double dz2 = dz0 - 1 + 2 * SQ3INV;
                // The mask wraps negative cells too, and the mirrored table keeps the nested
                // lookups, up to index 511, in bounds.
                final int ii = i & 255;
                final int jj = j & 255;
                final int grad0 = bitfield[ii + bitfield[jj]] % 12;
                final int grad1 = bitfield[ii + midX + bitfield[jj + midZ]] % 12;
                final int grad2 = bitfield[ii + 1 + bitfield[jj + 1]] % 12;

                double corner0, corner1, corner2;

                // Each corner adds (0.5 - d²)^4 times its gradient dot product, and nothing once
                // d² exceeds 0.5.
                double t0 = 0.5 - dx0 * dx0 - dz0 * dz0;
                if (t0 < 0) corner0 = 0;
                else
                {
                    t0 *= t0;
                    corner0 = t0 * t0 * multPair(DIRS[grad0], dx0, dz0);
                }

                double t1 = 0.5 - dx1 * dx1 - dz1 * dz1;
                if (t1 < 0) corner1 = 0;
                else
                {
                    t1 *= t1;
                    corner1 = t1 * t1 * multPair(DIRS[grad1], dx1, dz1);
                }

                double t2 = 0.5 - dx2 * dx2 - dz2 * dz2;
                if (t2 < 0) corner2 = 0;
                else
                {
                    t2 *= t2;
                    corner2 = t2 * t2 * multPair(DIRS[grad2], dx2, dz2);
                }

                // Adds into the existing value, so the caller has to zero the array before the
                // first layer.
                noise[o++] += 70 * (corner0 + corner1 + corner2) * amp;
            }
        }
    }

}
