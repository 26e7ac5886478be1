/*
 * Runs the same octave loop as OctaveGen over ImprovedGenOld generators, but hands the integer
 * offsets through unchanged, with no wrapping, and only the scales are multiplied by the factor.
 */
package server.rng;

import common.util.Random;

public class OctaveGenOld extends NoiseGen
{
    private final ImprovedGenOld[] generators;
    private final int octaves;

    public OctaveGenOld(final Random random, final int octs)
    {
        octaves = octs;
        generators = new ImprovedGenOld[octs];

        for (int n = 0; n < octs; n++)
            generators[n] = new ImprovedGenOld(random);
    }

    @Override
    public void generate(final double[] noise, final int xoff, final int yoff, final int zoff, final int xsize, final int ysize, final int zsize, final double xscale, final double yscale, final double zscale)
    {
        // Clears the whole array before the first octave, whatever region xsize, ysize and zsize
        // cover.
        for (int n = 0; n < noise.length; n++)
            noise[n] = 0;

        double factor = 1;

        for (int n = 0; n < octaves; n++)
        {
            generators[n].generate(noise, xoff, yoff, zoff, xsize, ysize, zsize, xscale * factor, yscale * factor, zscale * factor, factor);
            factor /= 2;
        }
    }
}
