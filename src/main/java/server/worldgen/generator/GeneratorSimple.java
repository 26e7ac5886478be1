/*
 * Fills a 128-block-high chunk with a filler block and a liquid from a 5×17×5 density grid,
 * interpolated over 4×8×4 cells. Before the grid is built, BiomeGenPerlin turns temperature and
 * humidity noise into a 16×16 factor table stored in factors. genNoisemap samples that table at
 * each grid column to scale the hill height, and it mixes this with depth and 3D noises.
 * generateChunk then fills the solid and liquid blocks the same way as a threshold on the
 * interpolated density. init must be called first, and each chunk overwrites the shared buffers.
 */
package server.worldgen.generator;

import common.util.Random;

import server.rng.NoiseGen;
import server.rng.OctaveGen;
import server.rng.PerlinGenOld;
import server.world.State;
import server.worldgen.ChunkPrimer;

public class GeneratorSimple implements ChunkGenerator {
	
	private BiomeGenPerlin biomeGen;
	private NoiseGen lowerNoiseGen;
	private NoiseGen upperNoiseGen;
	private NoiseGen mainNoiseGen;
	private NoiseGen biomeNoiseGen;
	private NoiseGen depthNoiseGen;
	private State filler, liquid;
	private int seaLevel;
	
	private class BiomeGenPerlin {
		private final PerlinGenOld tempNoiseGen;
		private final PerlinGenOld rainNoiseGen;
		private final PerlinGenOld multNoiseGen;
		private final double[] tempMult = new double[256];
		private final double[] temperature = new double[256];
		private final double[] humidity = new double[256];
		
		public BiomeGenPerlin(long seed) {
			// Each noise gets its own Random from the seed times a fixed multiplier, so the three
			// differ while staying reproducible.
			this.tempNoiseGen = new PerlinGenOld(new Random(seed * 9871), 4);
			this.rainNoiseGen = new PerlinGenOld(new Random(seed * 39811), 4);
			this.multNoiseGen = new PerlinGenOld(new Random(seed * 543321), 2);
		}
		
		public void generate(double[] factors, int xPos, int zPos) {
			// Converts chunk coordinates to block coordinates for the 16×16 sample area.
			xPos *= 16;
			zPos *= 16;
			tempNoiseGen.generate(temperature, xPos, zPos, 16, 16, 0.025f, 0.025f, 0.25D);
			rainNoiseGen.generate(humidity, xPos, zPos, 16, 16, 0.05f, 0.05f, 0.3333333333333333D);
			multNoiseGen.generate(tempMult, xPos, zPos, 16, 16, 0.25D, 0.25D, 0.5882352941176471D);

			int pos = 0;
			for(int x = 0; x < 16; ++x) {
				for(int z = 0; z < 16; ++z) {
					// For all-zero noise, tempMul is 0.5, temp is 0.698, then after 1-(1-t)² it is
					// 0.909; rain is 0.5, so the factor is about 0.454.
					double tempMul = tempMult[pos] * 1.1 + 0.5;
					double factor = 0.01;
					double ifactor = 1.0 - factor;
					double temp = (temperature[pos] * 0.15 + 0.7) * ifactor + tempMul * factor;
					factor = 0.002;
					ifactor = 1.0 - factor;
					double rain = (humidity[pos] * 0.15 + 0.5) * ifactor + tempMul * factor;
					temp = 1.0 - (1.0 - temp) * (1.0 - temp);
					if(temp < 0.0) temp = 0.0;
					if (rain < 0.0) rain = 0.0;
					if (temp > 1.0) temp = 1.0;
					if (rain > 1.0) rain = 1.0;
					// pos runs x-major but the output is z-major, so readers must index factors as
					// z*16+x.
					factors[z * 16 + x] = temp * rain;
					++pos;
				}
			}
		}
	}

	private final double[] noiseTable = new double[425];
	private final double[] mainNoise = new double[425];
	private final double[] lowerNoise = new double[425];
	private final double[] upperNoise = new double[425];
	private final double[] biomeNoise = new double[25];
	private final double[] depthNoise = new double[25];
	private final double[] factors = new double[256];
	
	@Override
	public void init(Random rand, int seaLevel, State filler, State liquid) {
		// The biome generator takes the first long from rand, and the octave generators follow in
		// a fixed order; reordering these lines changes the terrain for the same seed.
		this.biomeGen = new BiomeGenPerlin(rand.longv());
		this.lowerNoiseGen = new OctaveGen(rand, 16);
		this.upperNoiseGen = new OctaveGen(rand, 16);
		this.mainNoiseGen = new OctaveGen(rand, 8);
		this.biomeNoiseGen = new OctaveGen(rand, 10);
		this.depthNoiseGen = new OctaveGen(rand, 16);
		this.filler = filler;
		this.liquid = liquid;
		this.seaLevel = seaLevel;
	}

	@Override
	public int getMaximumHeight() {
		return 128;
	}
	
	@Override
	public void generateChunk(int x, int z, ChunkPrimer primer) {
		int sea = seaLevel;
		biomeGen.generate(factors, x, z);
		byte range = 4;
		int xr = range + 1;
		// 17 vertical samples cover 16 cells of 8 blocks, matching the height of 128.
		byte yr = 17;
		int zr = range + 1;
		genNoisemap(x * range, 0, z * range);
		
		for(int xb = 0; xb < range; ++xb) {
			for(int zb = 0; zb < range; ++zb) {
				for(int yb = 0; yb < 16; ++yb) {
					double mul1 = 0.125;
					// noiseTable index is (x*5+z)*17+y; the four corners are read at (xb,zb),
					// (xb,zb+1), (xb+1,zb) and (xb+1,zb+1).
					double corner1 = noiseTable[((xb + 0) * zr + (zb + 0)) * yr + (yb + 0)];
					double corner2 = noiseTable[((xb + 0) * zr + (zb + 1)) * yr + (yb + 0)];
					double corner3 = noiseTable[((xb + 1) * zr + (zb + 0)) * yr + (yb + 0)];
					double corner4 = noiseTable[((xb + 1) * zr + (zb + 1)) * yr + (yb + 0)];
					double cornerStep1 = (noiseTable[((xb + 0) * zr + (zb + 0)) * yr + (yb + 1)] - corner1) * mul1;
					double cornerStep2 = (noiseTable[((xb + 0) * zr + (zb + 1)) * yr + (yb + 1)] - corner2) * mul1;
					double cornerStep3 = (noiseTable[((xb + 1) * zr + (zb + 0)) * yr + (yb + 1)] - corner3) * mul1;
					double cornerStep4 = (noiseTable[((xb + 1) * zr + (zb + 1)) * yr + (yb + 1)] - corner4) * mul1;
					
					for(int ys = 0; ys < 8; ++ys) {
						double mul2 = 0.25;
						double cur1 = corner1;
						double cur2 = corner2;
						double cur3 = (corner3 - corner1) * mul2;
						double cur4 = (corner4 - corner2) * mul2;
						
						for(int xs = 0; xs < 4; ++xs) {
							double mul3 = 0.25;
							// Tests before stepping, so zs=0 uses cur1 directly.
							double val = cur1;
							double step = (cur2 - cur1) * mul3;
							
							for(int zs = 0; zs < 4; ++zs) {
								if (val > 0.0) {
									primer.set(xs + xb * 4, ys + yb * 8, zs + zb * 4, filler);
								} else if (yb * 8 + ys < sea) {
									primer.set(xs + xb * 4, ys + yb * 8, zs + zb * 4, liquid);
								}
								
								val += step;
							}
							
							cur1 += cur3;
							cur2 += cur4;
						}
						
						corner1 += cornerStep1;
						corner2 += cornerStep2;
						corner3 += cornerStep3;
						corner4 += cornerStep4;
					}
				}
			}
		}

	}
	
	private void genNoisemap(int x, int y, int z) {
		int xs = 5;
		int ys = 17;
		int zs = 5;
		double scale = 684.412D;
		double height = 684.412D;
		biomeNoiseGen.generate(biomeNoise, x, z, xs, zs, 1.121D, 1.121D, 0.5D);
		depthNoiseGen.generate(depthNoise, x, z, xs, zs, 200.0D, 200.0D, 0.5D);
		this.mainNoiseGen.generate(mainNoise, x, y, z, xs, ys, zs, scale / 80.0D, height / 160.0D, scale / 80.0D);
		this.lowerNoiseGen.generate(lowerNoise, x, y, z, xs, ys, zs, scale, height, scale);
		this.upperNoiseGen.generate(upperNoise, x, y, z, xs, ys, zs, scale, height, scale);
		int pos = 0;
		int dpos = 0;
		// Integer division gives 3, so the columns sample the factor table at x and z positions 1,
		// 4, 7, 10 and 13.
		int ps = 16 / xs;

		for(int u = 0; u < xs; ++u) {
			int px = u * ps + ps / 2;

			for(int v = 0; v < zs; ++v) {
				int pz = v * ps + ps / 2;
				// Computes 1-(1-f)⁴; for f = 0.454 this is 1-0.0886, which is 0.911, so middling
				// factors count almost fully.
				double fact = 1.0 - factors[pz * 16 + px];
				fact = fact * fact;
				fact = fact * fact;
				fact = 1.0 - fact;
				// Biome noise mapped around 0.5 and scaled by the factor, capped at 1.
				double high = (biomeNoise[dpos] + 256.0) / 512.0;
				high = high * fact;
				if(high > 1.0) {
					high = 1.0;
				}

				double depth = depthNoise[dpos] / 8000.0D;
				if(depth < 0.0D) {
					depth = -depth * 0.3D;
				}

				depth = depth * 3.0D - 2.0D;
				if(depth < 0.0D) {
					depth = depth / 2.0D;
					if(depth < -1.0D) {
						depth = -1.0D;
					}

					depth = depth / 1.4D;
					depth = depth / 2.0D;
					// Where the depth noise is low, the hill term is dropped entirely, leaving
					// only the 0.5 base added below.
					high = 0.0D;
				}else{
					if(depth > 1.0D) {
						depth = 1.0D;
					}

					depth = depth / 8.0D;
				}

				if(high < 0.0D) {
					high = 0.0D;
				}

				// high now lies in [0.5, 1.5] and divides the falloff, so larger values give
				// taller, gentler terrain.
				high = high + 0.5D;
				depth = depth * ys / 16.0D;
				// Centres the surface near sample 8.5, which is block 68, shifted by up to about
				// ±0.5 samples by the depth term.
				double shift = ys / 2.0D + depth * 4.0D;
				++dpos;

				for(int w = 0; w < ys; ++w) {
					double noise = 0.0D;
					// As in the taller generator, falloff below shift is multiplied by 4 so the
					// ground fills in quickly under the surface.
					double damp = (w - shift) * 12.0D / high;
					if(damp < 0.0D) {
						damp = damp * 4.0D;
					}

					double lower = lowerNoise[pos] / 512.0D;
					double upper = upperNoise[pos] / 512.0D;
					double base = (mainNoise[pos] / 10.0D + 1.0D) / 2.0D;
					if(base < 0.0D) {
						noise = lower;
					}else if(base > 1.0D) {
						noise = upper;
					}else{
						noise = lower + (upper - lower) * base;
					}

					noise = noise - damp;
					// Samples 14, 15 and 16 are pulled toward -10, with the last reaching it
					// exactly.
					if (w > ys - 4) {
						double attn = (w - (ys - 4)) / 3.0F;
						noise = noise * (1.0D - attn) + -10.0D * attn;
					}

					noiseTable[pos] = noise;
					++pos;
				}
			}
		}

	}
	
}
