/*
 * Rewrites the ground near sea level, keeping the filler as its base and swapping in alt1 or alt2
 * by octave noise. init must run first, because it builds the two octave generators and stores the
 * filler, liquid and sea level. replaceBlocks samples three noise arrays per chunk, then scans
 * each column downward. It places a top state on the first filler block under air and repeats a
 * filler state for a noise-driven depth below it.
 */
package server.worldgen.replacer;

import common.util.Random;

import server.block.Block;
import server.init.BlockMap;
import server.rng.OctaveGen;
import server.world.State;
import server.worldgen.ChunkPrimer;

public class ReplacerAltSurface implements BlockReplacer {

	private OctaveGen altNoiseGen, exclNoiseGen;
	private final double[] alt2Noise = new double[256];
	private final double[] alt1Noise = new double[256];
	private final double[] exclNoise = new double[256];
	private State filler;
	public final State alt1, alt2;
	private State liquid;
	private Block fillerBlock;
	private int seaLevel;

	public ReplacerAltSurface(Block alt1, Block alt2) {
		this.alt1 = alt1.getState();
		this.alt2 = alt2.getState();
	}

	@Override
	public void init(Random rand, int seaLevel, State filler, State liquid) {
		this.altNoiseGen = new OctaveGen(rand, 4);
		this.exclNoiseGen = new OctaveGen(rand, 4);
		this.filler = filler;
		this.liquid = liquid;
		this.fillerBlock = this.filler.getBlock();
		this.seaLevel = seaLevel;
	}

	@Override
	public void replaceBlocks(int x, int z, ChunkPrimer primer, Random rand) {
		// Because of the +1, the band test below covers seaLevel - 3 to seaLevel + 2.
		final int sea = this.seaLevel + 1;
		double scale = 0.03125;
		this.altNoiseGen.generate(this.alt2Noise, x * 16, z * 16, 0,
				16, 16, 1, scale, scale, 1D);

		this.altNoiseGen.generate(this.alt1Noise, x * 16, 109, z * 16,
				16, 1, 16, scale, 1D, scale);

		this.exclNoiseGen.generate(this.exclNoise, x * 16, z * 16, 0,
				16, 16, 1, scale * 2D, scale * 2D, scale * 2D);

		for (int pz = 0; pz < 16; ++pz) {
			for (int px = 0; px < 16; ++px) {
				boolean useAlt2 = this.alt2Noise[pz + px * 16] + rand.doublev() * 0.2D > 0D;
				boolean useAlt1 = this.alt1Noise[pz + px * 16] + rand.doublev() * 0.2D > 0D;
				int excl = (int) (this.exclNoise[pz + px * 16] / 3D + 3D + rand.doublev() * 0.25D);
				int rockHeight = -1;
				// Declared per column, so a lower surface outside the sea band reuses the states
				// chosen for the surface above it.
				State topState = this.filler;
				State fillerState = this.filler;

				for (int py = (primer).height - 1; py >= 0; --py) {
					State current = primer.get(px, py, pz);
					if (current.getBlock() == BlockMap.air) {
						rockHeight = -1;
					} else if (current.getBlock() == this.fillerBlock) {
						if (rockHeight == -1) {
							// sea-level: Bodenblock bestimmen
							if (excl <= 0) {
								// With a zero or negative depth the top is left empty, and below
								// sea the check further down turns it into liquid.
								topState = null;
								fillerState = this.filler;
							} else if (py >= sea - 4 && py <= sea + 1) {
								topState = this.filler;
								fillerState = this.filler;
								// alt1 changes only the top, while alt2, applied afterwards,
								// replaces both states and wins when both flags are set.
								if (useAlt1) topState = this.alt1;
								if (useAlt1) fillerState = this.filler;
								if (useAlt2) topState = this.alt2;
								if (useAlt2) fillerState = this.alt2;
							}

							if (py < sea && (topState == null || topState.getBlock() == BlockMap.air)) {
								topState = this.liquid;
							}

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
}
