/*
 * Layers SimplexGen instances, one per iteration, all drawn in order from the same Random. One
 * method sums single-point samples. The other zeroes an array and lets each layer add its grid
 * into it.
 */
package server.rng;

import common.util.Random;

public class PerlinGen
{
    private final SimplexGen[] generators;
    private final int iterations;

    public PerlinGen(final Random random, final int iters)
    {
        iterations = iters;
        generators = new SimplexGen[iters];

        for (int n = 0; n < iters; n++)
            generators[n] = new SimplexGen(random);
    }

    public double generate(final double x, final double z)
    {
        double sum = 0;
        double factor = 1;

        for (int n = 0; n < iterations; n++)
        {
            // factor halves each pass, so three iterations sample at x, x/2 and x/4 and weight
            // those samples 1, 2 and 4.
            sum += generators[n].generate(x * factor, z * factor) / factor;
            factor /= 2;
        }

        return sum;
    }

    public void generate(final double[] noise, final double xoff, final double zoff,
                         final int xsize, final int zsize, final double xscale, final double zscale,
                         final double amp)
    {
        final double mult = 0.5;

        for (int n = 0; n < noise.length; n++)
            noise[n] = 0;

        double div = 1;
        double scale = 1;

        for (int n = 0; n < iterations; n++)
        {
            // Iteration n samples at xscale times (amp / 2)^n and adds 0.55 * 2^n of the value:
            // with amp 0.5, iteration 1 uses xscale / 4 and weight 1.1.
            generators[n].generate(noise, xoff, zoff, xsize, zsize,
                                   xscale * scale * div, zscale * scale * div,
                                   0.55 / div);
            scale *= amp;
            div *= mult;
        }
    }
}
