package server.worldgen.feature;

import common.util.LocalPos;
import common.util.Random;

import server.block.Block;
import server.init.BlockMap;
import server.world.State;
import server.worldgen.IMutableArea;

/**
 * Carves a pond from a few overlapping ellipsoids and fills its lower half with a liquid. The
 * walls may be lined with filler and the dry shore covered with top.
 */
public class FeatureLakes implements FeatureGenerator
{
    public final Block block;
    public final State filler;
    public final State top;
    public final int chance;
    public final int minHeight;
    public final int maxHeight;
    public final boolean ratiod;
    private int seaLevel;

    public FeatureLakes(Block block, Block filler, Block top, int chance, int minHeight, int maxHeight, boolean ratiod)
    {
        this.block = block;
        // A null filler or top block leaves walls and shore as they are.
        this.filler = filler == null ? null : filler.getState();
        this.top = top == null ? null : top.getState();
        this.chance = chance;
        this.ratiod = ratiod;

        // Reversed bounds are swapped. With ratiod the drawn value is the bound of a further
        // zrange, so the lower end is raised to at least 1.
        if (minHeight > maxHeight)
        {
            this.minHeight = ratiod && maxHeight < 1 ? 1 : maxHeight;
            this.maxHeight = minHeight;
        }
        else
        {
            this.minHeight = ratiod && minHeight < 1 ? 1 : minHeight;
            this.maxHeight = maxHeight;
        }
    }

    public void init(int seaLevel, State filler, State top, State surface)
    {
        this.seaLevel = seaLevel;
    }

    public void generate(IMutableArea world, Random rand, LocalPos pos)
    {
        // chance is a rarity: one lake per call with probability 1/chance, so 1 means always.
        if (!rand.chance(this.chance))
        {
            return;
        }

        int x = rand.chOffset();
        int z = rand.chOffset();
        int y;

        if (this.ratiod)
        {
            // The nested draw skews heights downward. Lakes at or above sea level are kept only
            // one time in ten.
            y = rand.zrange(rand.range(this.minHeight, this.maxHeight));

            if (y >= this.seaLevel && !rand.chance(10))
            {
                return;
            }
        }
        else
        {
            y = rand.range(this.minHeight, this.maxHeight);
        }

        this.generateAt(world, rand, pos.add(x, y, z));
    }

    /**
     * The lake fills a 16x8x16 box whose corner lies 8 blocks west and north of position, and
     * whose middle layer (y 4) is the first non-air block below it. Cells are indexed as (x * 16
     * + z) * 8 + y; the liquid fills layers 0..3 and layers 4..7 become air.
     */
    public boolean generateAt(IMutableArea worldIn, Random rand, LocalPos position)
    {
        for (position = position.add(-8, 0, -8); position.getY() > 5 && worldIn.getState(position).getBlock() == BlockMap.air; position = position.down())
        {
            ;
        }

        if (position.getY() <= 4)
        {
            return false;
        }

        position = position.down(4);
        boolean[] set = new boolean[2048];
        int blobs = rand.range(4, 7);

        for (int i = 0; i < blobs; ++i)
        {
            double sizeX = rand.doublev() * 6.0D + 3.0D;
            double sizeY = rand.doublev() * 4.0D + 2.0D;
            double sizeZ = rand.doublev() * 6.0D + 3.0D;
            // The centres keep every ellipsoid inside x and z 1..14 and y 1..6, so a one-block
            // shell always fits in the box.
            double centerX = rand.doublev() * (16.0D - sizeX - 2.0D) + 1.0D + sizeX / 2.0D;
            double centerY = rand.doublev() * (8.0D - sizeY - 4.0D) + 2.0D + sizeY / 2.0D;
            double centerZ = rand.doublev() * (16.0D - sizeZ - 2.0D) + 1.0D + sizeZ / 2.0D;

            for (int x = 1; x < 15; ++x)
            {
                for (int z = 1; z < 15; ++z)
                {
                    for (int y = 1; y < 7; ++y)
                    {
                        double dx = (x - centerX) / (sizeX / 2.0D);
                        double dy = (y - centerY) / (sizeY / 2.0D);
                        double dz = (z - centerZ) / (sizeZ / 2.0D);

                        if (dx * dx + dy * dy + dz * dz < 1.0D)
                        {
                            set[(x * 16 + z) * 8 + y] = true;
                        }
                    }
                }
            }
        }

        // The shell must hold the lake: no liquid beside the air part, and only solid blocks or
        // the same liquid beside the liquid part.
        for (int x = 0; x < 16; ++x)
        {
            for (int z = 0; z < 16; ++z)
            {
                for (int y = 0; y < 8; ++y)
                {
                    if (isShell(set, x, y, z))
                    {
                        Block block = worldIn.getState(position.add(x, y, z)).getBlock();

                        if (y >= 4 && block.isLiquid())
                        {
                            return false;
                        }

                        if (y < 4 && !block.isBlocking() && block != this.block)
                        {
                            return false;
                        }
                    }
                }
            }
        }

        for (int x = 0; x < 16; ++x)
        {
            for (int z = 0; z < 16; ++z)
            {
                for (int y = 0; y < 8; ++y)
                {
                    if (set[(x * 16 + z) * 8 + y])
                    {
                        worldIn.setState(position.add(x, y, z), y >= 4 ? BlockMap.air.getState() : this.block.getState());
                    }
                }
            }
        }

        // The ground left under the dry upper part becomes the top block.
        if (this.top != null)
        {
            for (int x = 0; x < 16; ++x)
            {
                for (int z = 0; z < 16; ++z)
                {
                    for (int y = 4; y < 8; ++y)
                    {
                        if (set[(x * 16 + z) * 8 + y] && !set[(x * 16 + z) * 8 + y - 1])
                        {
                            LocalPos blockpos = position.add(x, y - 1, z);

                            if (worldIn.getState(blockpos).getBlock().isBlocking())
                            {
                                worldIn.setState(blockpos, this.top);
                            }
                        }
                    }
                }
            }
        }

        // Solid shell blocks become filler: always around the liquid, half of the time around the
        // dry part.
        if (this.filler != null)
        {
            for (int x = 0; x < 16; ++x)
            {
                for (int z = 0; z < 16; ++z)
                {
                    for (int y = 0; y < 8; ++y)
                    {
                        if (isShell(set, x, y, z) && (y < 4 || rand.chance()))
                        {
                            LocalPos blockpos = position.add(x, y, z);

                            if (worldIn.getState(blockpos).getBlock().isBlocking())
                            {
                                worldIn.setState(blockpos, this.filler);
                            }
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * A shell cell is outside the lake but shares a face with one of its cells.
     */
    private static boolean isShell(boolean[] set, int x, int y, int z)
    {
        return !set[(x * 16 + z) * 8 + y] && (x < 15 && set[((x + 1) * 16 + z) * 8 + y] || x > 0 && set[((x - 1) * 16 + z) * 8 + y] || z < 15 && set[(x * 16 + z + 1) * 8 + y] || z > 0 && set[(x * 16 + (z - 1)) * 8 + y] || y < 7 && set[(x * 16 + z) * 8 + y + 1] || y > 0 && set[(x * 16 + z) * 8 + (y - 1)]);
    }
}
