package server.worldgen.feature;

import common.util.ExtMath;
import common.util.LocalPos;
import common.util.Random;

import server.block.Block;
import server.init.Blocks;
import server.worldgen.IMutableArea;

/**
 * Places clay under water: flat discs in the bed, or with ext set, veins through sand.
 */
public class FeatureClay implements FeatureGenerator
{
    public final Block clayBlock;
    public final int numberOfBlocks;
    public final int clayPerChunk;
    public final boolean ext;

    public FeatureClay(Block block, int size, int count, boolean ext)
    {
        this.clayBlock = block;
        this.numberOfBlocks = size;
        this.clayPerChunk = count;
        this.ext = ext;
    }

    public void generate(IMutableArea world, Random rand, LocalPos pos)
    {
        for (int i = 0; i < this.clayPerChunk; ++i)
        {
            LocalPos blockpos = FeatureGenerator.getHeight(world, pos.add(rand.chOffset(), 0, rand.chOffset()));

            if (this.ext)
            {
                this.generateVein(world, rand, blockpos);
            }
            else
            {
                this.generateDisc(world, rand, blockpos);
            }
        }
    }

    /**
     * A disc of radius 2..size-1, one block above and below the start, that turns dirt, grass and
     * sand into clay. The start must be water lying on the bed.
     */
    private boolean generateDisc(IMutableArea worldIn, Random rand, LocalPos position)
    {
        if (!worldIn.getState(position).getBlock().isColdLiquid())
        {
            return false;
        }

        int r = rand.range(2, this.numberOfBlocks - 1);
        int depth = 1;

        for (int x = position.getX() - r; x <= position.getX() + r; ++x)
        {
            for (int z = position.getZ() - r; z <= position.getZ() + r; ++z)
            {
                int dx = x - position.getX();
                int dz = z - position.getZ();

                if (dx * dx + dz * dz <= r * r)
                {
                    for (int y = position.getY() - depth; y <= position.getY() + depth; ++y)
                    {
                        LocalPos blockpos = new LocalPos(x, y, z);
                        Block block = worldIn.getState(blockpos).getBlock();

                        if (block == Blocks.dirt || block == Blocks.grass || block == Blocks.sand)
                        {
                            worldIn.setState(blockpos, this.clayBlock.getState());
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * A vein of size steps centred on the start, a chain of small ellipsoids along a random
     * horizontal line, that turns sand into clay. The start must be water.
     */
    private boolean generateVein(IMutableArea worldIn, Random rand, LocalPos position)
    {
        if (!worldIn.getState(position).getBlock().isColdLiquid())
        {
            return false;
        }

        float angle = rand.floatv() * (float)Math.PI;
        // The line runs size/8 to either side of the start, so a vein of 32 is about 8 blocks
        // long. Its ends sit 0 to 2 blocks below the start.
        double x1 = position.getX() + 0.5D + ExtMath.sin(angle) * this.numberOfBlocks / 8.0F;
        double x2 = position.getX() + 0.5D - ExtMath.sin(angle) * this.numberOfBlocks / 8.0F;
        double z1 = position.getZ() + 0.5D + ExtMath.cos(angle) * this.numberOfBlocks / 8.0F;
        double z2 = position.getZ() + 0.5D - ExtMath.cos(angle) * this.numberOfBlocks / 8.0F;
        double y1 = position.getY() - rand.zrange(3);
        double y2 = position.getY() - rand.zrange(3);

        for (int i = 0; i <= this.numberOfBlocks; ++i)
        {
            double t = (double)i / (double)this.numberOfBlocks;
            double cx = x1 + (x2 - x1) * t;
            double cy = y1 + (y2 - y1) * t;
            double cz = z1 + (z2 - z1) * t;
            // The ellipsoids are thickest in the middle of the line and thin out at its ends.
            double size = rand.doublev() * this.numberOfBlocks / 16.0D;
            double radius = (ExtMath.sin((float)Math.PI * (float)t) + 1.0D) * size / 2.0D + 0.5D;
            int minX = ExtMath.floord(cx - radius);
            int minY = ExtMath.floord(cy - radius);
            int minZ = ExtMath.floord(cz - radius);
            int maxX = ExtMath.floord(cx + radius);
            int maxY = ExtMath.floord(cy + radius);
            int maxZ = ExtMath.floord(cz + radius);

            for (int x = minX; x <= maxX; ++x)
            {
                double dx = (x + 0.5D - cx) / radius;

                for (int y = minY; y <= maxY; ++y)
                {
                    double dy = (y + 0.5D - cy) / radius;

                    for (int z = minZ; z <= maxZ; ++z)
                    {
                        double dz = (z + 0.5D - cz) / radius;

                        if (dx * dx + dy * dy + dz * dz < 1.0D)
                        {
                            LocalPos blockpos = new LocalPos(x, y, z);

                            if (worldIn.getState(blockpos).getBlock() == Blocks.sand)
                            {
                                worldIn.setState(blockpos, this.clayBlock.getState());
                            }
                        }
                    }
                }
            }
        }

        return true;
    }
}
