/*
 * Base for cave carvers. generate seeds rand with the world seed, draws two multipliers, then
 * visits each chunk in the 17 by 17 square around x, z. For each, it reseeds rand from that
 * chunk's coordinates, so a subclass sees the same draws for a source chunk whichever chunk is
 * being filled.
 */
package server.worldgen.caves;

import common.util.Random;

import server.world.State;
import server.worldgen.ChunkPrimer;

public abstract class CaveGenerator
{
    protected final int range = 8;
    protected final Random rand = new Random();
    
    public abstract void init(State filler, State top, State surface);

    protected abstract void recursiveGenerate(int chunkX, int chunkZ, int x, int z, ChunkPrimer primer);
    
    public final void generate(int x, int z, ChunkPrimer primer, long seed)
    {
    	int range = 8;
        this.rand.setSeed(seed);
        long xMul = this.rand.longv();
        long zMul = this.rand.longv();
        
        for (int cx = x - range; cx <= x + range; ++cx)
        {
            for (int cz = z - range; cz <= z + range; ++cz)
            {
                long xSeed = (long)cx * xMul;
                long zSeed = (long)cz * zMul;
                // Mixing cx * xMul, cz * zMul and the seed with XOR gives each source chunk its
                // own reproducible seed.
                this.rand.setSeed(xSeed ^ zSeed ^ seed);
                this.recursiveGenerate(cx, cz, x, z, primer);
            }
        }
    }
}
