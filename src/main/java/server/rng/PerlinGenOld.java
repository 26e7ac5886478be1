/*
 * Layers SimplexGenOld grids the way PerlinGen's array method does, so the output is x-major. Both
 * scales are first divided by 1.5, and each iteration's coordinate scale is amp^n alone, without
 * div.
 */
package server.rng;

import common.util.Random;

public class PerlinGenOld
{
    private final SimplexGenOld[] generators;
    private final int iterations;

    public PerlinGenOld(final Random random, final int iters)
    {
        iterations = iters;
        generators = new SimplexGenOld[iters];

        for (int n = 0; n < iters; n++)
            generators[n] = new SimplexGenOld(random);
    }

    public void generate(final double[] noise, final double xoff, final double zoff,
                         final int xsize, final int zsize, double xscale, double zscale,
                         final double amp)
    {
        final double mult = 0.5;
        xscale /= 1.5;
        zscale /= 1.5;

        for (int n = 0; n < noise.length; n++)
            noise[n] = 0;

        double div = 1;
        double scale = 1;

        for (int n = 0; n < iterations; n++)
        {
            // With xscale 3 and amp 0.5, iteration 2 samples at 3 / 1.5 * 0.25 = 0.5 and adds 0.55
            // / 0.25 = 2.2 times the value.
            generators[n].generate(noise, xoff, zoff, xsize, zsize,
                                   xscale * scale, zscale * scale,
                                   0.55 / div);
            scale *= amp;
            div *= mult;
        }
    }
}
