/*
 * Writes each column's surface from the stone noise of ReplacerBiome, with an AltGenType deciding
 * how that noise swaps the surface and top states. The per-type genTerrainBlocks picks a surface
 * and top pair and hands it to the final genTerrainBlocks, which scans the column downward and
 * writes the layers. The swamp type also places swamp water and lily pads first. init must run
 * first, because it fills in alt, and for the filler-only constructors also surface and top, from
 * the filler passed in.
 */
package server.worldgen.replacer;

import common.util.Enumerable;
import common.util.MutablePos;
import common.util.Random;
import common.util.Side;

import java.util.HashMap;
import java.util.Map;

import server.block.Block;
import server.block.foliage.BlockLilyPad;
import server.init.BlockMap;
import server.init.Blocks;
import server.rng.PerlinGen;
import server.world.State;
import server.worldgen.ChunkPrimer;

public class ReplacerAltSimple extends ReplacerBiome {

	private final boolean useFiller;
	public final AltGenType type;
	public final Block surfaceBlock, topBlock, altBlock;
	protected State alt, surface, top;

	// Sumpfwasser
	private PerlinGen grassNoiseGen;

	public ReplacerAltSimple(AltGenType type, Block surface, Block top, Block alt) {
		this.useFiller = false;
		this.surface = surface.getState();
		this.top = top.getState();
		this.alt = alt == null ? null : alt.getState();
		this.surfaceBlock = surface;
		this.topBlock = top;
		this.altBlock = alt;
		this.type = type;
	}

	public ReplacerAltSimple(AltGenType type, Block surface, Block top) {
		this(type, surface, top, null);
	}

	/**
	 * Filler-only form: in init surface and top become the filler, as does alt when it is null,
	 * and getTop and getSurface return null.
	 */
	public ReplacerAltSimple(AltGenType type, Block alt) {
		this.useFiller = true;
		this.alt = alt == null ? null : alt.getState();
		this.topBlock = null;
		this.surfaceBlock = null;
		this.altBlock = alt;
		this.type = type;
	}

	public ReplacerAltSimple(AltGenType type) {
		this(type, null);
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
		super.init(rand, seaLevel, filler, liquid);
		if (this.alt == null) this.alt = this.filler;
		if (this.useFiller) this.surface = this.top = this.filler;
		// Only the swamp type creates this generator, and only the SWAMPWATER branch reads it.
		if (this.type == AltGenType.SWAMPWATER) this.grassNoiseGen = new PerlinGen(rand, 1);
	}

	@Override
	public void genTerrainBlocks(Random rand, ChunkPrimer primer, int x, int z,
			double noise) {
		final int sea;
		final double grassNoise;
		switch (this.type) {
		case SWAMPWATER:
			sea = this.seaLevel - 1;
			// Sampled at a quarter of the world coordinates; only positive values touch the
			// column, and values under 0.12 also add a lily pad.
			grassNoise = this.grassNoiseGen.generate(x * 0.25D, z * 0.25D);
			if (grassNoise > 0D) {
				// Masking keeps local coordinates in 0..15 even for negative world coordinates,
				// e.g. -1 gives 15.
				int bx = x & 0xF, bz = z & 0xF;
				for (int by = primer.height - 1; by >= 0; --by) {
					// Stops at the first non-air block, and changes it only when it sits exactly
					// at seaLevel - 1.
					if (primer.get(bz, by, bx).getBlock() != BlockMap.air) {
						if (by == sea) {
							// A liquid block resting on liquid is kept, while anything else, or
							// any block at y 0, becomes swamp water.
							if (!primer.get(bz, by, bx).getBlock().isLiquid() || by <= 0 || !primer.get(bz, by-1, bx).getBlock().isLiquid())
								primer.set(bz ,by, bx, Blocks.swamp_water.getState());

							if (grassNoise < 0.12D)
								primer.set(bz, by+1, bx, Blocks.waterlily.getState()
										.withProperty(BlockLilyPad.FACING, rand.pick(Side.HORIZONTAL)));
						}
						break;
					}
				}
			}

			genTerrainBlocks(rand, primer, x, z, noise, this.surface, this.top);
			break;

		case ALT_FILLER:
			State topBlock = this.surface, fillerBlock = this.top;
			// Both layers become alt when noise is below -1 or above 2, and filler when 1 < noise
			// <= 2, e.g. noise 1.5 gives filler.
			if (noise < -1D || noise > 2D) topBlock = fillerBlock = this.alt;
			else if (noise > 1D) topBlock = fillerBlock = this.filler;

			genTerrainBlocks(rand, primer, x, z, noise, topBlock, fillerBlock);
			break;

		case SOIL_FILLER:
			topBlock = this.surface;
			fillerBlock = this.top;
			// Noise above 1.75 gives bare filler, noise above -0.5 gives soil over dirt, and
			// anything lower keeps the configured pair.
			if (noise > 1.75D) {
				topBlock = fillerBlock = this.filler;
			} else if (noise > -0.5D) {
				topBlock = Blocks.soil.getState();
				fillerBlock = Blocks.dirt.getState();
			}

			genTerrainBlocks(rand, primer, x, z, noise, topBlock, fillerBlock);
			break;

		case SOIL_DIRT:
			topBlock = this.surface;
			if (noise > 1.75D) {
				topBlock = Blocks.soil.getState();
			} else if (noise > -0.95D) {
				topBlock = Blocks.dirt.getState();
			}

			genTerrainBlocks(rand, primer, x, z, noise, topBlock, this.top);
			break;

		default:
			genTerrainBlocks(rand, primer, x, z, noise, this.surface, this.top);
			break;
		}
	}

	/**
	 * Used when a layer run ends: under SANDSTONE sand becomes sandstone, and every other state
	 * and type passes through.
	 */
	private State adjust(State current) {
		return this.type == AltGenType.SANDSTONE && current.getBlock() == Blocks.sand ?
				Blocks.sandstone.getState() : current;
	}

	protected final void genTerrainBlocks(Random rand, ChunkPrimer primer, int x, int z, double noise, State baseSurface, State baseTop) {
		State surface = baseSurface;
		State top = baseTop;
		int sea, sel = -1, rng;
		sea = this.seaLevel;
		rng = (int) (noise / 3D + 3D + rand.doublev() * 0.25D);
		int bx = x & 0xF, bz = z & 0xF;
		State current;
		new MutablePos();
		for (int by = primer.height - 1; by >= 0; --by) {
			// Air ends the current surface, so the next filler block down starts a new one, while
			// other non-filler blocks are skipped without resetting sel.
			if ((current = primer.get(bz, by, bx)).getBlock() == BlockMap.air) {
				sel = -1;
			} else if (current.getBlock() == this.fillerBlock) {
				if (sel == -1) {
					// sea-level: Bodenblock bestimmen
					if (rng <= 0) {
						surface = null;
						top = this.filler;
					} else if (by >= sea - 4 && by <= sea + 1) {
						surface = baseSurface;
						top = baseTop;
					}

					if (by < sea && (surface == null || surface.getBlock() == BlockMap.air)) {
						surface = this.liquid;
					}

					sel = rng;
					if (by >= sea - 1) {
						primer.set(bz ,by, bx, surface);
					} else {
						// Deep underwater surfaces take alt and switch the run to filler, e.g.
						// with sea 63 and rng 3 this applies below y 53.
						if (by < sea - 7 - rng) {
							surface = null;
							top = this.filler;
							primer.set(bz, by, bx, this.alt);
						} else {
							primer.set(bz, by, bx, top);
						}
					}
				} else if (sel > 0) {
					--sel;
					primer.set(bz, by, bx, top);

					State adjusted;
					// Under SANDSTONE a finished sand run continues as sandstone for
					// rand.zrange(4) more layers plus one per block above 63, e.g. a run ending at
					// y 70 adds 7 plus that random part.
					if (sel == 0 && (adjusted = adjust(top)) != top) {
						sel = rand.zrange(4) + Math.max(0, by - 63);
						top = adjusted;
					}
				}
			}
		}
	}

	public static enum AltGenType implements Enumerable<AltGenType> {
		NORMAL("normal", "Normal"),
		SWAMPWATER("swampwater", "Sumpfwasser"),
		SANDSTONE("sandstone", "Sandstein"),
		ALT_FILLER("noisealtfiller", "Alternativ oder Füller"),
		SOIL_FILLER("soilfiller", "Boden oder Füller"),
		SOIL_DIRT("soildirt", "Boden oder Erde");


		private static final Map<String, AltGenType> LOOKUP = new HashMap<String, AltGenType>();

		private final String name, display;

		/**
		 * Lookup is case-insensitive; unknown names fall back to NORMAL, and a null name throws
		 * from toLowerCase.
		 */
		public static AltGenType getByName(String name) {
			AltGenType type = LOOKUP.get(name.toLowerCase());
			return type == null ? NORMAL : type;
		}

		static {
			for (AltGenType type : values()) LOOKUP.put(type.getName(), type);
		}

		private AltGenType(String name, String display) {
			this.name = name;
			this.display = display;
		}

		@Override
		public String getName() {
			return this.name;
		}

		@Override
		public String getDisplay() {
			return this.display;
		}
	}
}
