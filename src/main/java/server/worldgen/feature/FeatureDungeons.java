package server.worldgen.feature;

import common.util.LocalPos;
import common.util.Random;

import server.block.Block;
import server.init.BlockMap;
import server.init.Blocks;
import server.worldgen.IMutableArea;

/**
 * Hollows out small quarrystone rooms in solid ground, each open to caves or tunnels on one to
 * five cells of its walls.
 */
public class FeatureDungeons implements FeatureGenerator
{
    public final int chance;
    public final int height;

    public FeatureDungeons(int chance, int height)
    {
        this.chance = chance;
        this.height = height;
    }

    public void generate(IMutableArea world, Random rand, LocalPos pos)
    {
        // chance is the number of attempts per call. Most sites fail the checks in generateAt.
        for (int i = 0; i < this.chance; ++i)
        {
            this.generateAt(world, rand, pos.add(rand.chOffset(), rand.zrange(this.height), rand.chOffset()));
        }
    }

    /**
     * The room is 5 or 7 blocks wide on each axis and 4 blocks high inside, with its floor at
     * position.getY() - 1 and its ceiling at position.getY() + 4.
     */
    public boolean generateAt(IMutableArea worldIn, Random rand, LocalPos position)
    {
        int height = 3;
        int rx = rand.range(2, 3);
        int rz = rand.range(2, 3);
        int openings = 0;

        for (int x = -rx - 1; x <= rx + 1; ++x)
        {
            for (int y = -1; y <= height + 1; ++y)
            {
                for (int z = -rz - 1; z <= rz + 1; ++z)
                {
                    LocalPos blockpos = position.add(x, y, z);
                    boolean solid = worldIn.getState(blockpos).getBlock().isBlocking();

                    // Floor and ceiling must be complete, so the room never hangs in a cave.
                    if ((y == -1 || y == height + 1) && !solid)
                    {
                        return false;
                    }

                    // An opening is a wall cell at floor level with air in it and above it.
                    if ((x == -rx - 1 || x == rx + 1 || z == -rz - 1 || z == rz + 1) && y == 0 && worldIn.getState(blockpos).getBlock() == BlockMap.air && worldIn.getState(blockpos.up()).getBlock() == BlockMap.air)
                    {
                        ++openings;
                    }
                }
            }
        }

        if (openings < 1 || openings > 5)
        {
            return false;
        }

        // Built from the top down, so a wall cell sees whether the cell below it is still solid.
        for (int y = height + 1; y >= -1; --y)
        {
            for (int x = -rx - 1; x <= rx + 1; ++x)
            {
                for (int z = -rz - 1; z <= rz + 1; ++z)
                {
                    LocalPos blockpos = position.add(x, y, z);
                    boolean wall = x == -rx - 1 || x == rx + 1 || z == -rz - 1 || z == rz + 1;

                    if (y == -1)
                    {
                        // The floor is mostly mossy.
                        if (worldIn.getState(blockpos).getBlock().isBlocking())
                        {
                            worldIn.setState(blockpos, (rand.chance(4) ? Blocks.quarrystone : Blocks.mossy_quarrystone).getState());
                        }
                    }
                    else if (!wall && y <= height)
                    {
                        worldIn.setState(blockpos, BlockMap.air.getState());
                    }
                    else
                    {
                        Block block = worldIn.getState(blockpos).getBlock();

                        // Walls and ceiling only replace solid blocks, so the openings stay open.
                        // Wall cells over an opening keep their own block.
                        if (block.isBlocking() && (y == height + 1 || worldIn.getState(blockpos.down()).getBlock().isBlocking()))
                        {
                            worldIn.setState(blockpos, Blocks.quarrystone.getState());
                        }
                    }
                }
            }
        }

        return true;
    }
}
