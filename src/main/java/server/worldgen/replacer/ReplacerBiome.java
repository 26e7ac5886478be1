/*
 * Base for replacers that work one column at a time. init builds a four-octave Perlin generator
 * and stores the filler, liquid and sea level. replaceBlocks samples a 16x16 noise grid per chunk
 * and passes each column's value, with its world block coordinates, to the subclass's
 * genTerrainBlocks.
 */
package server.worldgen.replacer;

import common.util.Random;

import server.block.Block;
import server.rng.PerlinGen;
import server.world.State;
import server.worldgen.ChunkPrimer;

public abstract class ReplacerBiome implements BlockReplacer {

	private PerlinGen stoneNoiseGen;
	private final double[] stoneNoise = new double[256];
	protected State filler;
	protected Block fillerBlock;
	protected State liquid;
	protected int seaLevel;

	@Override
	public void init(Random rand, int seaLevel, State filler, State liquid) {
		this.stoneNoiseGen = new PerlinGen(rand, 4);
		this.filler = filler;
		this.liquid = liquid;
		this.fillerBlock = this.filler.getBlock();
		this.seaLevel = seaLevel;
	}

	@Override
	public void replaceBlocks(int x, int z, ChunkPrimer primer, Random rand) {
		double scale = 0.03125;
		this.stoneNoiseGen.generate(this.stoneNoise, x * 16, z * 16, 16, 16, scale * 2D, scale * 2D, 1D);

		for (int px = 0; px < 16; ++px) {
			for (int pz = 0; pz < 16; ++pz) {
				// Columns get world coordinates, e.g. chunk x 2 with px 3 gives 35, and the noise
				// index is pz + px * 16.
				this.genTerrainBlocks(rand, primer, x * 16 + px, z * 16 + pz, this.stoneNoise[pz + px * 16]);
			}
		}
	}

	protected abstract void genTerrainBlocks(Random rand, ChunkPrimer primer, int x, int z, double noise);
}
