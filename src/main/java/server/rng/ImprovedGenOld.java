package server.rng;

import common.util.Random;

class ImprovedGenOld extends ImprovedGen
{
    protected ImprovedGenOld(final Random random)
    {
        super(random);
    }

    /**
     * Same noise as ImprovedGen's, but the offsets are grid positions: x step n1 samples at
     * (xoff + n1) * xscale, likewise for z step n2 and y step n3.
     */
    public void generate(final double[] noise, final int xoff, final int yoff, final int zoff,
                         final int xsize, final int ysize, final int zsize,
                         final double xscale, final double yscale, final double zscale,
                         final double amp)
    {
        super.generate(noise, xoff * xscale, yoff * yscale, zoff * zscale, xsize, ysize, zsize, xscale, yscale, zscale, amp);
    }
}
