/*
 * Scatters flower patches across a chunk. For each of flowersPerChunk rounds, generate picks a
 * random column, draws a height below that column's surface plus 32, chooses a flower, and hands
 * the spot to generateAt, which makes 64 placement attempts around it. When flower1 is null, the
 * flower type comes from a shared fixed-seed Perlin noise over X and Z, so nearby patches tend to
 * share a type; otherwise the chance draw picks between flower1 and flower2.
 */
package server.worldgen.feature;

import common.util.ExtMath;
import common.util.LocalPos;
import common.util.Random;

import server.block.foliage.BlockFlower;
import server.init.BlockMap;
import server.rng.PerlinGen;
import server.worldgen.IMutableArea;

public class FeatureFlowers implements FeatureGenerator
{
    /**
     * Seeded with a constant, so the noise-chosen flower depends only on block X and Z and never
     * on the rand passed to generate.
     */
    private static final PerlinGen FLOWER_NOISE = new PerlinGen(new Random(748373637392L), 1);
    public final BlockFlower flower1;
    public final BlockFlower flower2;
    public final int chance;
    public final int flowersPerChunk;

    public FeatureFlowers(BlockFlower flower1, BlockFlower flower2, int chance, int flowersPerChunk)
    {
        this.flower1 = flower1;
        this.flower2 = flower2;
        this.chance = chance;
        this.flowersPerChunk = flowersPerChunk;
    }

    public void generate(IMutableArea world, Random rand, LocalPos pos)
    {
        for (int i = 0; i < this.flowersPerChunk; ++i)
        {
            int offsetX = rand.chOffset();
            int offsetZ = rand.chOffset();
            int maxY = FeatureGenerator.getHeight(world, pos.add(offsetX, 0, offsetZ)).getY() + 32;

            if (maxY > 0)
            {
                int y = rand.zrange(maxY);
                LocalPos centre = pos.add(offsetX, y, offsetZ);
                BlockFlower flower;

                if (this.flower1 == null)
                {
                    // Dividing X and Z by 48 stretches the noise over many blocks. Adding 1 and
                    // halving shifts it upward, and the clamp keeps it at most 0.9999 so the index
                    // below stays under the type count; for example, 0.9999 with 5 types gives
                    // index 4.
                    double noise = ExtMath.clampd((1.0D + FLOWER_NOISE.generate((double)centre.getX() / 48.0D, (double)centre.getZ() / 48.0D)) / 2.0D, 0.0D, 0.9999D);
                    flower = BlockFlower.getByType(BlockFlower.FlowerType.values()[(int)(noise * (double)BlockFlower.FlowerType.values().length)]);
                }
                else
                {
                    flower = rand.chance(this.chance) ? this.flower2 : this.flower1;
                }

                this.generateAt(world, rand, centre, flower);
            }
        }
    }

    public void generateAt(IMutableArea worldIn, Random rand, LocalPos position, BlockFlower flower)
    {
        for (int i = 0; i < 64; ++i)
        {
            LocalPos spot = position.add(rand.zrange(8) - rand.zrange(8), rand.zrange(4) - rand.zrange(4), rand.zrange(8) - rand.zrange(8));

            // A cell is filled only if it is air and the flower's canBlockStay accepts its default
            // state; a failed attempt is simply skipped.
            if (worldIn.getState(spot).getBlock() == BlockMap.air && flower.canBlockStay(worldIn, spot, flower.getState()))
            {
                worldIn.setState(spot, flower.getState());
            }
        }
    }
}
