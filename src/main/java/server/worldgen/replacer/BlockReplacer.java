/*
 * Contract for per-chunk surface replacers: init supplies sea level, filler and liquid states for
 * later replaceBlocks calls, and top and surface default to null.
 */
package server.worldgen.replacer;

import common.util.Random;

import server.world.State;
import server.worldgen.ChunkPrimer;

public interface BlockReplacer {

	void replaceBlocks(int x, int z, ChunkPrimer primer, Random rand);

	void init(Random rand, int seaLevel, State filler, State binFillerLiquid);

	default State getTop() {
		return null;
	}

	default State getSurface() {
		return null;
	}

}
