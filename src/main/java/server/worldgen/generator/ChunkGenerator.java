/*
 * Terrain generators are set up once through init with a random source, sea level and the filler
 * and liquid states; generateChunk then fills one chunk's primer at a time.
 */
package server.worldgen.generator;

import common.util.Random;

import server.world.State;
import server.worldgen.ChunkPrimer;

public interface ChunkGenerator {

    public abstract void init(Random rand, int seaLevel, State filler, State liquid);

    public abstract int getMaximumHeight();

    public abstract void generateChunk(int x, int z, ChunkPrimer primer);
}
