/*
 * Produces 2D simplex noise over x and z. The constructor draws two offsets and a shuffled
 * permutation from the Random. Both generate methods hash each cell corner through that
 * permutation to choose a gradient from DIRS. The point method returns one sample, and the array
 * method adds amp-scaled samples for a whole grid into the caller's array.
 */
package server.rng;

import common.util.Random;

class SimplexGen
{
    /**
     * Holds twelve gradient directions; a hash taken % 12 selects a row, and multPair reads only
     * the first two entries of that row.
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

    /**
     * Takes the dot product of a gradient's first two entries with a corner offset (xm, zm).
     */
    private static double multPair(final int[] n, final double xm, final double zm)
    {
        return n[0] * xm + n[1] * zm;
    }

    private static final double SQ3 = Math.sqrt(3);
    /**
     * (√3 - 1) / 2 ≈ 0.366: skews (x, z) so that triangle cells line up with unit squares.
     */
    private static final double SQ3NORM = 0.5 * (SQ3 - 1);
    /**
     * (3 - √3) / 6 ≈ 0.211: unskews a square cell corner back into (x, z) space.
     */
    private static final double SQ3INV = (3 - SQ3) / 6;

    // From 0-255: shuffled permutation of 0-255
    // From 256-511, repeat of 0-255
    private final int[] bitfield = new int[512];
    /**
     * Random offsets scaled by 256; only the array method adds them, and the point method uses x
     * and z as given.
     */
    private final double xVar, zVar;

    /**
     * Draws in a fixed order, two doubles and then one zrange per shuffle step, so the same Random
     * state rebuilds the same generator.
     */
    protected SimplexGen(final Random random)
    {
        xVar = random.doublev() * 256;
        zVar = random.doublev() * 256;

        // Fill array with 0-255
        for (int n = 0; n < 256; n++)
            bitfield[n] = n;

        // Shuffle
        for (int n = 0; n < 256; n++)
        {
            // Swaps slot n with a slot from n upward. As long as zrange returns a non-negative
            // value, later steps never touch slot n again, so it can be copied into the mirror at
            // n + 256 at this step.
            final int pos = random.zrange(256 - n) + n;
            final int value = bitfield[n];
            bitfield[n] = bitfield[pos];
            bitfield[pos] = value;
            bitfield[n + 256] = bitfield[n];
        }
    }

    public double generate(final double x, final double z)
    {
        // skewFactor and unskewFactor hold the same values as SQ3NORM and SQ3INV.
        final double skewFactor = 0.5 * (SQ3 - 1);
        final double skew = (x + z) * skewFactor;
        // Skewing finds the grid cell (i, j) holding the point. originX and originZ unskew the cell origin
        // back, and dx0 and dz0 are the point's offset from it.
        final int i = floorClamp(x + skew);
        final int j = floorClamp(z + skew);
        final double unskewFactor = (3 - SQ3) / 6;
        final double unskew = (i + j) * unskewFactor;
        final double originX = i - unskew;
        final double originZ = j - unskew;
        // For x 1.0 and z 0.5: skew is 0.549, the cell is (1, 1), unskew is 0.423 and the origin
        // is (0.577, 0.577), so dx0 is 0.423 and dz0 is -0.077.
        final double dx0 = x - originX;
        final double dz0 = z - originZ;

        int midX, midZ;

        // The diagonal splits each cell in two. dx0 > dz0 picks the lower triangle, whose middle
        // corner is (1, 0); otherwise the middle corner is (0, 1). The example above takes (1, 0).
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

        // Offsets to the middle corner and to the far corner (1, 1); each is shifted back by
        // SQ3INV for every unit in its corner sum.
        final double dx1 = dx0 - midX + unskewFactor;
        final double dz1 = dz0 - midZ + unskewFactor;
        final double dx2 = dx0 - 1 + 2 * unskewFactor;
        final double dz2 = dz0 - 1 + 2 * unskewFactor;
        // & 255 wraps cell indices into the table, negatives included: -1 & 255 is 255.
        final int ii = i & 255;
        final int jj = j & 255;
        // The mirrored half of bitfield lets ii + bitfield[jj] reach 510 and ii + 1 + bitfield[jj
        // + 1] reach 511 without a second mask; % 12 maps the hash onto a DIRS row.
        final int grad0 = bitfield[ii + bitfield[jj]] % 12;
        final int grad1 = bitfield[ii + midX + bitfield[jj + midZ]] % 12;
        final int grad2 = bitfield[ii + 1 + bitfield[jj + 1]] % 12;

        double corner0;
        // A corner counts only within squared distance 0.5; inside that, (0.5 - d²)^4 times the
        // gradient dot product falls smoothly to zero at the edge.
        double t0 = 0.5 - dx0 * dx0 - dz0 * dz0;
        if (t0 < 0) corner0 = 0;
        else
        {
            t0 *= t0;
            corner0 = t0 * t0 * multPair(DIRS[grad0], dx0, dz0);
        }

        double corner1;
        double t1 = 0.5 - dx1 * dx1 - dz1 * dz1;
        if (t1 < 0) corner1 = 0;
        else
        {
            t1 *= t1;
            corner1 = t1 * t1 * multPair(DIRS[grad1], dx1, dz1);
        }

        double corner2;
        double t2 = 0.5 - dx2 * dx2 - dz2 * dz2;
        if (t2 < 0) corner2 = 0;
        else
        {
            t2 *= t2;
            corner2 = t2 * t2 * multPair(DIRS[grad2], dx2, dz2);
        }

        return 70 * (corner0 + corner1 + corner2);

    }

    /**
     * Uses the same corner math as the point method, with xVar and zVar added. Each sample times
     * amp is added to noise rather than stored, so callers zero the array first and can stack
     * layers in it.
     */
    public void generate(final double[] noise, final double xoff, final double zoff,
                         final int xsize, final int zsize, final double xscale, final double zscale,
                         final double amp)
    {
        int o = 0;

        // Z is the outer loop: point (xn, zn) goes to index zn * xsize + xn, so noise needs at
        // least xsize * zsize entries.
        for (int zn = 0; zn < zsize; zn++)
        {
            // Computes the z coordinate of the index in question.
            final double zv = (zoff + zn) * zscale  + zVar;

            for (int xn = 0; xn < xsize; xn++)
            {
                // Computes the x coordinate of the index in question.
                final double xv = (xoff + xn) * xscale + xVar;
                final double skew = (xv + zv) * SQ3NORM;
                final int i = floorClamp(xv + skew);
                final int j = floorClamp(zv + skew);
                final double unskew = (i + j) * SQ3INV;
                final double originX = i - unskew;
                final double originZ = j - unskew;
                final double dx0 = xv - originX;
                final double dz0 = zv - originZ;

                int midX, midZ;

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
                final int ii = i & 255;
                final int jj = j & 255;
                final int grad0 = bitfield[ii + bitfield[jj]] % 12;
                final int grad1 = bitfield[ii + midX + bitfield[jj + midZ]] % 12;
                final int grad2 = bitfield[ii + 1 + bitfield[jj + 1]] % 12;

                double corner0, corner1, corner2;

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

                noise[o++] += 70 * (corner0 + corner1 + corner2) * amp;
            }
        }
    }

}
