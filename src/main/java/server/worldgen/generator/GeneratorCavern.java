/*
 * Builds a coarse 5 × 17 × 5 density grid per chunk in genNoisemap from three octave noise fields
 * and a height profile. generateChunk interpolates that grid into 16 × 128 × 16 blocks. Positive
 * density becomes filler, other blocks below half the sea level become liquid, and the rest are
 * set to null. init must run first because it creates the noise generators and stores the states.
 * The noise arrays are member state that every generateChunk call overwrites.
 */
package server.worldgen.generator;

import common.util.ExtMath;
import common.util.Random;

import server.rng.OctaveGen;
import server.world.State;
import server.worldgen.ChunkPrimer;

/**
 * Generator für Höhlensysteme mit viel Leere
 */
public class GeneratorCavern implements ChunkGenerator {
	
	/**
	 * noiseGen2 and noiseGen3 produce the two density fields, and noiseGen1 produces the selector
	 * that blends between them.
	 */
	private OctaveGen noiseGen2, noiseGen3;
	private OctaveGen noiseGen1;
	
    // Noise Daten
	private final double[] noiseField = new double[425];
    /**
     * Raw noise output, one value per grid point (5 × 17 × 5 = 425), read by genNoisemap in step
     * with the index b.
     */
    private final double[] noiseData1 = new double[425];
    private final double[] noiseData2 = new double[425];
    private final double[] noiseData3 = new double[425];
    
	private State filler;
	private State liquid;
    private int seaLevel;
	
	@Override
	public void init(Random rand, int seaLevel, State filler, State liquid) {
		noiseGen2 = new OctaveGen(rand, 16);
		noiseGen3 = new OctaveGen(rand, 16);
		noiseGen1 = new OctaveGen(rand, 8);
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
		int s = 4;
		// Liquid reaches only up to seaLevel / 2 + 1; with sea level 63 that is 32, so block
		// heights 0 to 31 can become liquid.
		int liquidLevel = seaLevel / 2 + 1;
		int xs = s + 1;
		int ys = 17;
		int zs = s + 1;
		
		// Chunk coordinates are scaled by 4 because each chunk spans four grid cells per
		// horizontal axis and shares its edge samples with its neighbours, so chunk 1 starts at
		// chunk 0's fifth sample.
		genNoisemap(x * s, 0, z * s);
		
		for(int xr = 0; xr < s; xr++) {
			for(int zr = 0; zr < s; zr++) {
				for(int yr = 0; yr < 16; yr++) {
					final double dD = 0.125;
					// The four corners of this cell at its lower layer; the index (x * 5 + z) * 17
					// + y matches the order in which genNoisemap writes noiseField.
					double c00 = this.noiseField[((xr + 0) * zs + zr + 0) * ys + yr + 0];
					double c01 = this.noiseField[((xr + 0) * zs + zr + 1) * ys + yr + 0];
					double c10 = this.noiseField[((xr + 1) * zs + zr + 0) * ys + yr + 0];
					double c11 = this.noiseField[((xr + 1) * zs + zr + 1) * ys + yr + 0];
					// step00..step11 are the per-block steps between this sample layer and the next. The
					// 0.125 spreads them over the 8 blocks of a cell.
					double step00 = (this.noiseField[((xr + 0) * zs + zr + 0) * ys + yr + 1] - c00) * dD;
					double step01 = (this.noiseField[((xr + 0) * zs + zr + 1) * ys + yr + 1] - c01) * dD;
					double step10 = (this.noiseField[((xr + 1) * zs + zr + 0) * ys + yr + 1] - c10) * dD;
					double step11 = (this.noiseField[((xr + 1) * zs + zr + 1) * ys + yr + 1] - c11) * dD;

					// Each of the 16 vertical cells spans 8 blocks, and the corners move up by
					// their steps after each block layer.
					for(int yb = 0; yb < 8; ++yb) {
						final double xFrac = 0.25;
						double edge0 = c00;
						double edge1 = c01;
						// A cell is 4 blocks wide in x, so the 0.25 factor gives the per-block
						// change along the cell's two z edges.
						double edgeStep0 = (c10 - c00) * xFrac;
						double edgeStep1 = (c11 - c01) * xFrac;

						for(int xb = 0; xb < 4; ++xb) {
							final double zFrac = 0.25;
							double val = edge0;
							double add = (edge1 - edge0) * zFrac;

							for(int zb = 0; zb < 4; ++zb) {
								State block = null;

								// Liquid is set first and filler overwrites it, so positive
								// density wins at any height; above the liquid level a
								// non-positive cell stays null.
								if(yr * 8 + yb < liquidLevel) {
									block = liquid;
								}

								if(val > 0.0) {
									block = filler;
								}

								// xr * 4 + xb and zr * 4 + zb cover 0..15, and yr * 8 + yb covers
								// 0..127.
								int xf = xb + xr * 4;
								int yf = yb + yr * 8;
								int zf = zb + zr * 4;
								
								primer.set(xf, yf, zf, block);
								val += add;
							}

							edge0 += edgeStep0;
							edge1 += edgeStep1;
						}

						c00 += step00;
						c01 += step01;
						c10 += step10;
						c11 += step11;
					}
				}
			}
		}
	}
	
    /**
     * Writes noiseField for a 5 × 17 × 5 grid whose origin x, y, z is given in grid units, not
     * blocks.
     */
    private void genNoisemap(int x, int y, int z) {
        int xs = 5;
        int ys = 17;
        int zs = 5;
        final double spread = 684.412;
        final double spreadY = 2053.236;

        // The selector is sampled with its horizontal scales divided by 80 and its vertical scale
        // by 60, relative to the two density fields.
        this.noiseGen1.generate(this.noiseData1, x, y, z, xs, ys, zs, spread / 80.0, spreadY / 60.0, spread / 80.0);
        this.noiseGen2.generate(this.noiseData2, x, y, z, xs, ys, zs, spread, spreadY, spread);
        this.noiseGen3.generate(this.noiseData3, x, y, z, xs, ys, zs, spread, spreadY, spread);

        int b = 0;
        double[] floor = new double[ys];

        for(int yr = 0; yr < ys; ++yr) {
            // floor is a per-layer offset that is later subtracted from the noise: a cosine of
            // amplitude 2 that runs through three full periods over the 17 layers.
            floor[yr] = Math.cos(yr * Math.PI * 6.0D / (double) ys) * 2.0D;
            double yt = (double)yr;

            // yt becomes the distance from the nearer end of the column; for example, layer 14
            // gives 17 - 1 - 14 = 2.
            if(yr > ys / 2) {
                yt = (double) (ys - 1 - yr);
            }

            // Within 4 layers of either end the floor drops by a cubic term: layer 0 and layer 16
            // both have yt 4 after the flip, so 640 is subtracted.
            if(yt < 4.0D) {
                yt = 4.0D - yt;
                floor[yr] -= yt * yt * yt * 10.0D;
            }
        }

        for(int xr = 0; xr < xs; ++xr) {
            for(int zr = 0; zr < zs; ++zr) {
                double add = 0.0D;

                for(int yr = 0; yr < ys; ++yr) {
                    double val = 0.0D;
                    double state = floor[yr];
                    double n1 = this.noiseData2[b] / 512.0D;
                    double n2 = this.noiseData3[b] / 512.0D;
                    // blend turns the selector into a blend weight. Below 0 only n1 is used, above 1
                    // only n2.
                    double blend = (this.noiseData1[b] / 10.0D + 1.0D) / 2.0D;

                    if(blend < 0.0D) {
                        val = n1;
                    } else if(blend > 1.0D) {
                        val = n2;
                    } else {
                        val = n1 + (n2 - n1) * blend;
                    }

                    // Subtracting floor turns that large negative floor near the ends into
                    // strongly positive density, so those layers become filler.
                    val = val - state;

                    // The top three layers (14, 15, 16) fade toward -10 in thirds; layer 16 gets
                    // yd 1, so its value is exactly -10 whatever the floor term did.
                    if(yr > ys - 4) {
                        double yd = (double) ((float) (yr - (ys - 4)) / 3.0F);
                        val = val * (1.0D - yd) + -10.0 * yd;
                    }

                    if((double) yr < add) {
                        double yd = (add - (double) yr) / 4.0D;
                        yd = ExtMath.clampd(yd, 0.0D, 1.0D);
                        val = val * (1.0D - yd) + -10.0 * yd;
                    }

                    this.noiseField[b] = val;
                    ++b;
                }
            }
        }
    }
}
