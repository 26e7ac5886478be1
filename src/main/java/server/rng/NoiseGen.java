/*
 * Base for 3D noise fillers; the final 2D overload fills one y layer by calling the 3D method with
 * yoff 10, ysize 1 and yscale 1.
 */
package server.rng;

public abstract class NoiseGen
{
    public abstract void generate(double[] noise, int xoff, int yoff, int zoff,
                                  int xsize, int ysize, int zsize,
                                  double xscale, double yscale, double zscale);

    public final void generate(double[] noise, int xoff, int zoff, int xsize,
                               int zsize, double xscale, double zscale,
                               double amp)
    {
        generate(noise, xoff, 10, zoff, xsize, 1, zsize, xscale, 1, zscale);
    }
}
