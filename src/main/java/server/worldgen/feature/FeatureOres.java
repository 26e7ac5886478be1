/*
 * Places ore veins into the filler block of a chunk. The constructor clamps and normalises the
 * height range, the counts and the vein size, and byRarity maps a rarity index to preset values.
 * generate draws a vein count and a position for each vein, then either swaps one block or calls
 * generateVein to carve a chain of ellipsoid blobs, replacing only filler cells. init must run
 * before generate so the replace checks have a block to match.
 */
package server.worldgen.feature;

import common.util.ExtMath;
import common.util.LocalPos;
import common.util.Random;

import server.block.Block;
import server.block.natural.BlockMetalOre;
import server.world.State;
import server.worldgen.IMutableArea;

public class FeatureOres implements FeatureGenerator
{
    /**
     * The four tables are indexed by rarity 0 to 9, and any other rarity throws. Negative COUNTS
     * entries mean no guaranteed veins; byRarity passes their magnitude as the more argument
     * instead.
     */
    private static final int[] SIZES = new int[] {13, 11, 11, 9, 9, 7, 6, 5, 4, 3};
    private static final int[] COUNTS = new int[] {20, 12, 8, 5, 3, 1, -2, -4, -6, -8};
    private static final int[] OFFSETS = new int[] {0, -12, -32, -48, -64, -72, -96, -112, -142, -168};
    private static final int[] HEIGHTS = new int[] {64, 32, 12, -10, -32, -48, -68, -84, -102, -136};
    public final State oreBlock;
    public final boolean distributed;
    private final int spawnTries;
    private final int moreTries;
    public final int numberOfBlocks;
    private final int minHeight;
    private final int maxHeight;
    public final int spawns;
    public final int min;
    public final int max;
    public final int more;
    private Block fillerBlock;

    public static FeatureOres byRarity(Block block, int rarity)
    {
        // For example, rarity 6 gives count -2, so the ore is built with count 0, more 2, size 6,
        // min -96 and max -68.
        int count = FeatureOres.COUNTS[rarity];
        return new FeatureOres(block, count < 0 ? 0 : count, count < 0 ? -count : 0, FeatureOres.SIZES[rarity], FeatureOres.OFFSETS[rarity], FeatureOres.HEIGHTS[rarity], false);
    }

    public static FeatureOres byRarity(BlockMetalOre block)
    {
        return byRarity(block, block.getMetal().rarity);
    }

    public FeatureOres(Block block, int count, int more, int size, int min, int max, boolean dist)
    {
        this.spawns = count;
        this.min = min;
        this.max = max;
        this.more = more;
        // A count of 2 is raised to 3 for the tries, while spawns keeps the value that was given.
        count = count == 2 ? 3 : count;
        this.oreBlock = block.getState();
        this.distributed = dist;

        if (this.distributed)
        {
            // In distributed mode min is the centre height and max the spread, so max is clipped
            // against the 1536 limit and may not exceed min.
            min = min < -1536 ? -1536 : (min > 1535 ? 1535 : min);
            max = max < -1536 ? -1536 : (max > 1536 ? 1536 : max);

            if (min + max > 1535)
            {
                max = 1536 - min;
            }

            if (min - max < 0)
            {
                max = min;
            }
        }
        else
        {
            min = min < -1536 ? -1536 : (min > 1536 ? 1536 : min);
            max = max < -1536 ? -1536 : (max > 1536 ? 1536 : max);

            // Reversed bounds are swapped and equal bounds are widened by one, so maxHeight -
            // minHeight is at least 1; for example, 10 and 10 become 10 and 11, and 1536 and 1536
            // become 1535 and 1536.
            if (max < min)
            {
                int swap = min;
                min = max;
                max = swap;
            }
            else if (max == min)
            {
                if (min < 1535)
                {
                    max = min + 1;
                }
                else
                {
                    --min;
                }
            }
        }

        this.minHeight = min;
        this.maxHeight = max;
        // With no guaranteed veins (count 0 or below), moreTries is forced to at least 1, so the
        // rare-vein branch in generate never passes 0 to rand.zrange.
        int minMore = count <= 0 ? 1 : 0;
        this.spawnTries = count < 0 ? 0 : count;
        this.moreTries = more < minMore ? minMore : more;
        this.numberOfBlocks = size < 1 ? 1 : size;
    }

    public void init(int seaLevel, State filler, State top, State surface)
    {
        this.fillerBlock = filler.getBlock();
    }

    public void generate(IMutableArea worldIn, Random rand, LocalPos position)
    {
        Block block = this.fillerBlock;
        // With spawnTries 0 there is one vein only when rand.zrange(moreTries) returns 0.
        // Otherwise the count is spawnTries plus a draw below moreTries + 1, so rarity 0 gives
        // exactly 20.
        int veins = this.spawnTries == 0 ? (rand.zrange(this.moreTries) == 0 ? 1 : 0) : (this.spawnTries + (this.moreTries == 0 ? 0 : rand.zrange(this.moreTries + 1)));

        for (int j = 0; j < veins; ++j)
        {
            LocalPos blockpos;

            if (this.distributed)
            {
                // Two draws below maxHeight are summed and shifted by minHeight - maxHeight, which
                // centres the height on minHeight.
                blockpos = position.add(rand.zrange(16), rand.zrange(this.maxHeight) + rand.zrange(this.maxHeight) + this.minHeight - this.maxHeight, rand.zrange(16));
            }
            else
            {
                blockpos = position.add(rand.zrange(16), rand.zrange(this.maxHeight - this.minHeight) + this.minHeight, rand.zrange(16));
            }

            if (this.numberOfBlocks == 1)
            {
                if (worldIn.getState(blockpos).getBlock() == block)
                {
                    worldIn.setState(blockpos, this.oreBlock);
                }
            }
            else
            {
                this.generateVein(worldIn, rand, blockpos, block);
            }
        }
    }

    private void generateVein(IMutableArea worldIn, Random rand, LocalPos position, Block replace)
    {
        // vein endpoints are relative to position
        float angle = rand.floatv() * (float)Math.PI;
        // The endpoints lie on a line through X and Z 8 at the drawn angle, each numberOfBlocks /
        // 8 from the middle; for example, size 8 at angle 0 runs X from 8 to 8 and Z from 9 to 7.
        // The Y ends come from rand.zrange(3) - 2.
        double startX = (double)(8.0F + ExtMath.sin(angle) * (float)this.numberOfBlocks / 8.0F);
        double endX = (double)(8.0F - ExtMath.sin(angle) * (float)this.numberOfBlocks / 8.0F);
        double startZ = (double)(8.0F + ExtMath.cos(angle) * (float)this.numberOfBlocks / 8.0F);
        double endZ = (double)(8.0F - ExtMath.cos(angle) * (float)this.numberOfBlocks / 8.0F);
        double startY = (double)(rand.zrange(3) - 2);
        double endY = (double)(rand.zrange(3) - 2);

        for (int i = 0; i < this.numberOfBlocks; ++i)
        {
            float progress = (float)i / (float)this.numberOfBlocks;
            double centerX = startX + (endX - startX) * (double)progress;
            double centerY = startY + (endY - startY) * (double)progress;
            double centerZ = startZ + (endZ - startZ) * (double)progress;
            double blobSize = rand.doublev() * (double)this.numberOfBlocks / 16.0D;
            // The blob diameter peaks mid-vein through sin(pi * progress). For example, at size 8, blobSize is
            // below 0.5, so diameters stay between 1 and 2.
            double hDiameter = (double)(ExtMath.sin((float)Math.PI * progress) + 1.0F) * blobSize + 1.0D;
            double vDiameter = (double)(ExtMath.sin((float)Math.PI * progress) + 1.0F) * blobSize + 1.0D;
            int minX = ExtMath.floord(centerX - hDiameter / 2.0D);
            int minY = ExtMath.floord(centerY - vDiameter / 2.0D);
            int minZ = ExtMath.floord(centerZ - hDiameter / 2.0D);
            int maxX = ExtMath.floord(centerX + hDiameter / 2.0D);
            int maxY = ExtMath.floord(centerY + vDiameter / 2.0D);
            int maxZ = ExtMath.floord(centerZ + hDiameter / 2.0D);

            for (int x = minX; x <= maxX; ++x)
            {
                double dx = ((double)x + 0.5D - centerX) / (hDiameter / 2.0D);

                // The X term is tested alone first, so the Y and Z loops are skipped for columns
                // already outside the ellipsoid.
                if (dx * dx < 1.0D)
                {
                    for (int y = minY; y <= maxY; ++y)
                    {
                        double dy = ((double)y + 0.5D - centerY) / (vDiameter / 2.0D);

                        if (dx * dx + dy * dy < 1.0D)
                        {
                            for (int z = minZ; z <= maxZ; ++z)
                            {
                                double dz = ((double)z + 0.5D - centerZ) / (hDiameter / 2.0D);

                                if (dx * dx + dy * dy + dz * dz < 1.0D)
                                {
                                    LocalPos blockpos = position.add(x, y, z);

                                    // Only filler cells become ore; any cell holding another block
                                    // keeps it.
                                    if (worldIn.getState(blockpos).getBlock() == replace)
                                    {
                                        worldIn.setState(blockpos, this.oreBlock);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
