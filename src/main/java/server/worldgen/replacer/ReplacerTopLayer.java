/*
 * Covers the top of each filler run in a chunk with one surface block type, using no noise. init
 * records which block counts as filler, and replaceBlocks then walks all 16 x 16 columns from the
 * top down.
 */
package server.worldgen.replacer;

import common.util.Random;

import server.block.Block;
import server.init.BlockMap;
import server.world.State;
import server.worldgen.ChunkPrimer;

public class ReplacerTopLayer implements BlockReplacer {
    public final State surface;
    /**
     * Block treated as filler. It is null until init runs, so replaceBlocks must come after init.
     */
    private Block replace;

    public ReplacerTopLayer(Block surface) {
        this.surface = surface.getState();
    }

    /**
     * The surface-block for this replacer
     */
    @Override
    public State getSurface() {
        return this.surface;
    }

    /**
     * Takes the filler block as the block to be replaced
     */
    @Override
    public void init(Random rand, int seaLevel, State filler, State liquid) {
        this.replace = filler.getBlock();
    }

    /**
     * Replaces the topmost filler block of each column with the surface block
     */
    @Override
    public void replaceBlocks(int x, int z, ChunkPrimer primer, Random rand) {
        // The chunk coordinates x and z are not used; only the primer's columns are visited,
        // addressed as (localX, y, localZ).
        for (int localX = 0; localX < 16; ++localX) {
            for (int localZ = 0; localZ < 16; ++localZ) {
                int depth = 1;
                int remaining = -1;
                State topState = this.surface;
                State fillState = this.surface;

                for (int y = primer.height - 1; y >= 0; --y) {
                    State current = primer.get(localX, y, localZ);

                    // Air resets the run, so each filler run below a gap gets its own top. Other
                    // non-filler blocks neither reset the run nor get replaced.
                    if (current.getBlock() == BlockMap.air) {
                        remaining = -1;
                    } else if (current.getBlock() == this.replace) {
                        if (remaining == -1) {
                            if (depth <= 0) {
                                topState = BlockMap.air.getState();
                                fillState = this.surface;
                            }

                            // With depth 1, the block under the top also becomes fillState, so
                            // each run gets two surface blocks before remaining reaches 0.
                            remaining = depth;

                            if (y >= 0) {
                                primer.set(localX, y, localZ, topState);
                            } else {
                                primer.set(localX, y, localZ, fillState);
                            }
                        } else if (remaining > 0) {
                            --remaining;
                            primer.set(localX, y, localZ, fillState);
                        }
                    }
                }
            }
        }
    }
}
