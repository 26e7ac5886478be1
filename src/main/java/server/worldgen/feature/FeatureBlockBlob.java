/*
 * Drops small chains of ball-shaped blobs of one block onto the ground. generate picks how many
 * chains, and for each picks a column and takes its height from FeatureGenerator.getHeight.
 * generateAt sinks from there to ground, then stamps up to three balls, each shifted from the
 * last.
 */
package server.worldgen.feature;

import common.util.LocalPos;
import common.util.Random;

import server.block.Block;
import server.init.BlockMap;
import server.init.Blocks;
import server.worldgen.IMutableArea;

public class FeatureBlockBlob implements FeatureGenerator
{
    public final Block block;
    public final int radius;
    public final int max;

    public FeatureBlockBlob(Block block, int radius, int max)
    {
        this.block = block;
        this.radius = radius;
        this.max = max;
    }

    public void generate(IMutableArea world, Random rand, LocalPos pos)
    {
        // A negative max switches to rand.chance(0, 1, -max); otherwise the count is drawn below
        // max.
        int count = this.max < 0 ? rand.chance(0, 1, -this.max) : rand.zrange(this.max);

        for (int j = 0; j < count; ++j)
        {
            int offsetX = rand.chOffset();
            int offsetZ = rand.chOffset();

            LocalPos blockpos = FeatureGenerator.getHeight(world, pos.add(offsetX, 0, offsetZ));
            this.generateAt(world, rand, blockpos);
        }
    }

    public void generateAt(IMutableArea worldIn, Random rand, LocalPos position)
    {
        // Sinks until the block below is grass, dirt, soil or stone; at height 3 or less it
        // returns without placing anything.
        while (true)
        {
            if (position.getY() > 3)
            {
                if (worldIn.getState(position.down()).getBlock() != BlockMap.air)
                {
                    Block block = worldIn.getState(position.down()).getBlock();

                    if (block == Blocks.grass || block == Blocks.dirt || block == Blocks.soil || block == Blocks.stone)
                    {
                        break;
                    }
                }

                position = position.down();
                continue;
            }

            return;
        }

        int baseRadius = this.radius;

        // baseRadius never changes, so the loop runs three times when radius is 0 or more and not
        // at all otherwise.
        for (int j = 0; baseRadius >= 0 && j < 3; ++j)
        {
            int rx = baseRadius + rand.zrange(2);
            int ry = baseRadius + rand.zrange(2);
            int rz = baseRadius + rand.zrange(2);
            // Ball radius is about the mean of rx, ry and rz plus 0.5; radii 2, 2 and 3 give
            // 2.831, so cells within squared distance 8.01 are set.
            float f = (float)(rx + ry + rz) * 0.333F + 0.5F;

            for (LocalPos blockpos : LocalPos.area(position.add(-rx, -ry, -rz), position.add(rx, ry, rz)))
            {
                if (blockpos.distanceSq(position) <= (double)(f * f))
                {
                    worldIn.setState(blockpos, this.block.getState());
                }
            }

            // Each next blob shifts by -(baseRadius + 1)..baseRadius horizontally and by 0 or 1 down. With radius 1
            // the shift is -2..1.
            position = position.add(-(baseRadius + 1) + rand.zrange(2 + baseRadius * 2), 0 - rand.zrange(2), -(baseRadius + 1) + rand.zrange(2 + baseRadius * 2));
        }
    }
}
