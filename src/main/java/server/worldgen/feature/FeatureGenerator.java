/*
 * Contract for decoration features: init passes terrain states before generation (a no-op by
 * default), generate decorates an area, and getHeight finds a column's surface.
 */
package server.worldgen.feature;

import common.util.LocalPos;
import common.util.Random;

import server.world.IBlockArea;
import server.world.State;
import server.worldgen.IMutableArea;

public interface FeatureGenerator
{
    default void init(int seaLevel, State filler, State top, State surface)
    {
    }

    void generate(IMutableArea world, Random rand, LocalPos pos);

    static LocalPos getHeight(IBlockArea area, LocalPos pos)
    {
        int i = pos.getX();
        int j = pos.getZ();

        // Returns the cell above the highest opaque block below Y 512, or Y 1 if there is none.
        for (int k = 512; k > 0; --k)
        {
            if (area.getState(new LocalPos(i, k - 1, j)).getBlock().isOpaque())
            {
                return new LocalPos(i, k, j);
            }
        }

        return new LocalPos(i, 1, j);
    }
}
