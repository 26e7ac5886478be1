/*
 * For each of waterlilyPerChunk attempts, generate picks a random column in the chunk and a start
 * height below twice that column's surface y. It walks down through air to the first non-air block
 * and passes that point to generateAt. generateAt makes ten scattered tries around the point. It
 * places a lily pad with a random horizontal facing wherever the spot is air and the block's own
 * placement check accepts it.
 */
package server.worldgen.feature;

import common.util.LocalPos;
import common.util.Random;
import common.util.Side;

import server.block.foliage.BlockLilyPad;
import server.init.BlockMap;
import server.init.Blocks;
import server.world.State;
import server.worldgen.IMutableArea;

/**
 * Wassernuss-Generator
 */
public class FeatureWaterlily implements FeatureGenerator {

    // Anzahl der Wassernuss-Versuche pro Chunk
    public final int waterlilyPerChunk;

    public FeatureWaterlily(int waterlilyPerChunk) {
        this.waterlilyPerChunk = waterlilyPerChunk;
    }

    /**
     * @see server.worldgen.feature.FeatureGenerator#generate
     */
    @Override
    public void generate(IMutableArea world, Random rand, LocalPos pos) {

        for(int chances = 0; chances < waterlilyPerChunk; chances++) {

            int ox = rand.chOffset(), oz = rand.chOffset(); // Versuchsposition
            // h is twice the y that getHeight reports, so the start height can lie above the
            // surface; the downward walk below then brings it back to the first block it meets.
            int h = FeatureGenerator.getHeight(world, pos.add(ox, 0, oz)).getY() * 2;

            // A column whose surface is at or below 0 gives no range to draw from, so the attempt
            // is skipped before zrange is called.
            if(h <= 0)
                continue;

            int y = rand.zrange(h);
            LocalPos blockpos = pos.add(ox, y, oz);

            /*
             * Sucht nach der Oberfläche unterhalb der Position
             */
            while(blockpos.getY() > 0) {

                // Steps down only while the block below is air, so blockpos ends resting on the
                // first non-air block or at y 0; a start inside solid ground stays where it is.
                LocalPos bd = blockpos.down();
                State state = world.getState(bd);

                if(state.getBlock() != BlockMap.air)
                    break;

                blockpos = bd;
            }

            generateAt(world, rand, blockpos);
        }
    }

    /**
     * Versucht eine Wassernuss zu platzieren
     */
    public void generateAt(IMutableArea worldIn, Random rand, LocalPos position) {

        for(int i = 0; i < 10; ++i) {

            // Each offset is the difference of two equal draws, so it is symmetric around the base
            // point and tries land on both sides of it.
            int x = position.getX() + rand.zrange(8) - rand.zrange(8);
            int y = position.getY() + rand.zrange(4) - rand.zrange(4);
            int z = position.getZ() + rand.zrange(8) - rand.zrange(8);

            if(worldIn.getState(new LocalPos(x, y, z)).getBlock() == BlockMap.air) {

                // Air alone is not enough: canPlace on the lily pad block decides whether the spot
                // below can hold it.
                boolean placeable = Blocks.waterlily.canPlace(worldIn, new LocalPos(x, y, z));

                if(placeable) {
                    worldIn.setState(new LocalPos(x, y, z), Blocks.waterlily.getState().withProperty(BlockLilyPad.FACING, rand.pick(Side.HORIZONTAL)));
                }
            }
        }
    }
}
