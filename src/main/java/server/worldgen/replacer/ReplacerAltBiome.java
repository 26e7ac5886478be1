/*
 * Rewrites the upper layers of each chunk column with surface, top and two alternate states,
 * chosen by octave noise. init must run before replaceBlocks, because it builds both noise
 * generators and stores the filler, liquid and sea level that replaceBlocks reads. replaceBlocks
 * samples three 256-entry noise arrays per chunk, then scans each column downward. The first
 * filler block under air counts as a new ground surface, and a noise-driven number of filler
 * blocks beneath it are rewritten. With the two-block constructor, top and surface become the
 * filler in init, and getTop and getSurface report null.
 */
package server.worldgen.replacer;

import common.util.Random;

import server.block.Block;
import server.init.BlockMap;
import server.rng.OctaveGen;
import server.world.State;
import server.worldgen.ChunkPrimer;

public class ReplacerAltBiome implements BlockReplacer {

	private final boolean useFiller;
	private OctaveGen altNoiseGen, exclNoiseGen;
	private final double[] alt2Noise = new double[256];
	private final double[] alt1Noise = new double[256];
	private final double[] exclNoise = new double[256];
	private State filler, top, surface, liquid;
	public final Block surfaceBlock, topBlock;
	public final State alt1, alt2;
	private Block block;
	private int seaLevel;

	public ReplacerAltBiome(Block surface, Block top, Block alt1, Block alt2) {
		this.useFiller = false;
		this.alt1 = alt1.getState();
		this.alt2 = alt2.getState();
		this.surface = surface.getState();
		this.top = top.getState();
		this.surfaceBlock = surface;
		this.topBlock = top;
	}

	public ReplacerAltBiome(Block alt1, Block alt2) {
		this.useFiller = true;
		this.alt1 = alt1.getState();
		this.alt2 = alt2.getState();
		this.topBlock = null;
		this.surfaceBlock = null;
	}

	@Override
	public State getTop() {
		return this.useFiller ? null : this.top;
	}

	@Override
	public State getSurface() {
		return this.useFiller ? null : this.surface;
	}

	@Override
	public void init(Random rand, int seaLevel, State filler, State liquid) {
		this.altNoiseGen = new OctaveGen(rand, 4);
		this.exclNoiseGen = new OctaveGen(rand, 4);
		this.filler = filler;
		this.liquid = liquid;
		this.block = this.filler.getBlock();
		if (this.useFiller) this.top = this.surface = filler;
		this.seaLevel = seaLevel;
	}

	@Override
	public void replaceBlocks(int x, int z, ChunkPrimer primer, Random rand) {
		final int sea = this.seaLevel;
		double scale = 0.03125;
		this.altNoiseGen.generate(this.alt2Noise, x * 16, 0, z * 16, 16, 1, 16, scale, 1D, scale);
		this.altNoiseGen.generate(this.alt1Noise, z * 16, 109, x * 16, 16, 1, 16, scale, 1D, scale);
		this.exclNoiseGen.generate(this.exclNoise, x * 16, 0, z * 16, 16, 1, 16, scale * 2D, scale * 2D, scale * 2D);

		for (int pz = 0; pz < 16; ++pz) {
			for (int px = 0; px < 16; ++px) {
				boolean useAlt2 = this.alt2Noise[pz + px * 16] + rand.doublev() * 0.2D > 0D;
				// Sampled with x and z swapped at y offset 109 and indexed the other way round,
				// and the noise plus jitter must exceed 3 here rather than 0.
				boolean useAlt1 = this.alt1Noise[px + pz * 16] + rand.doublev() * 0.2D > 3D;
				// Depth of the run below a surface: noise 6 gives 6/3+3 = 5 before the random
				// fraction is added and truncated, and zero or less means an air top over plain
				// filler.
				int excl = (int) (this.exclNoise[pz + px * 16] / 3D + 3D + rand.doublev() * 0.25D);
				int rockHeight = -1;
				State topState = this.surface;
				// Declared outside the py loop, so a lower surface outside the sea band reuses
				// whatever was chosen for the surface above it in the same column.
				State fillerState = this.top;

				for (int py = (primer).height - 1; py >= 0; --py) {
					Block currentBlock = primer.get(px, py, pz).getBlock();
					if (currentBlock == BlockMap.air) {
						rockHeight = -1;
					} else if (currentBlock != this.block) {
						continue;
					} else if (rockHeight == -1) {
						if (excl <= 0) {
							topState = BlockMap.air.getState();
							fillerState = this.filler;
						} else if (py >= sea - 4 && py <= sea + 1) {
							topState = this.surface;
							fillerState = this.top;
							if (useAlt1) topState = BlockMap.air.getState();
							if (useAlt1) fillerState = this.alt2;
							// Applied after the alt1 checks, so alt2 wins when both flags are set.
							if (useAlt2) topState = this.alt1;
							if (useAlt2) fillerState = this.alt1;
						}

						if (py < sea && topState.getBlock() == BlockMap.air) topState = this.liquid;

						rockHeight = excl;
						if (py >= sea - 1) {
							primer.set(px, py, pz, topState);
						} else {
							primer.set(px, py, pz, fillerState);
						}
					} else if (rockHeight > 0) {
						--rockHeight;
						primer.set(px, py, pz, fillerState);
					}
				}
			}
		}
	}
}
