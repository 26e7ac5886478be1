/*
 * Builds a 3 × 33 × 3 density grid per chunk and interpolates it into 16 × 128 × 16 blocks, with
 * each cell 8 blocks wide and 4 tall. Positive density becomes filler, and everything else is set
 * to null; the liquid state is not used. Density is blended octave noise plus a term that falls
 * with distance from the grid origin, so land collects near the origin. Layers high in the grid
 * and near its bottom are pulled negative. init must run before generateChunk because it creates
 * the noise generators.
 */
package server.worldgen.generator;

import common.util.ExtMath;
import common.util.Random;

import server.rng.OctaveGen;
import server.world.State;
import server.worldgen.ChunkPrimer;

/**
 * Generator für schwebenden Insel
 */
public class GeneratorIsland implements ChunkGenerator {
	
    /**
     * noiseGen1 and noiseGen2 feed the two density fields, and noiseGen3 feeds the selector that
     * blends between them.
     */
    private OctaveGen noiseGen1;
    private OctaveGen noiseGen2;
    private OctaveGen noiseGen3;
    private OctaveGen noiseGen4;
    private OctaveGen noiseGen5;
	
	// Noise Daten
    private final double[] densities = new double[297];
    /**
     * Each array holds one value for each of the 3 × 33 × 3 = 297 grid points.
     */
    private final double[] noiseData1 = new double[297];
    private final double[] noiseData2 = new double[297];
    private final double[] noiseData3 = new double[297];
    private final double[] noiseData4 = new double[9];
    private final double[] noiseData5 = new double[9];
    
    private State filler;
	
	@Override
	public void init(Random rand, int seaLevel, State filler, State liquid) {
		noiseGen1 = new OctaveGen(rand, 16);
		noiseGen2 = new OctaveGen(rand, 16);
		noiseGen3 = new OctaveGen(rand, 8);
		noiseGen4 = new OctaveGen(rand, 10);
		noiseGen5 = new OctaveGen(rand, 16);
		this.filler = filler;
	}
	
	@Override
	public int getMaximumHeight() {
		return 128;
	}
	
	@Override
	public void generateChunk(int x, int z, ChunkPrimer primer) {
		int s = 2;
		int xs = s + 1;
		int ys = 33;
		int zs = s + 1;
		
		// Scaled by 2 because each chunk spans two 8-block cells per horizontal axis and shares
		// its edge samples with its neighbours.
		genNoisemap(x * s, 0, z * s);
		
		for(int xr = 0; xr < s; xr++) {
			for(int zr = 0; zr < s; zr++) {
				for(int yr = 0; yr < 32; yr++) {
					final double dD = 0.25;
					double c00 = this.densities[((xr + 0) * zs + zr + 0) * ys + yr + 0];
					double c01 = this.densities[((xr + 0) * zs + zr + 1) * ys + yr + 0];
					double c10 = this.densities[((xr + 1) * zs + zr + 0) * ys + yr + 0];
					double c11 = this.densities[((xr + 1) * zs + zr + 1) * ys + yr + 0];
					double step00 = (this.densities[((xr + 0) * zs + zr + 0) * ys + yr + 1] - c00) * dD;
					double step01 = (this.densities[((xr + 0) * zs + zr + 1) * ys + yr + 1] - c01) * dD;
					double step10 = (this.densities[((xr + 1) * zs + zr + 0) * ys + yr + 1] - c10) * dD;
					double step11 = (this.densities[((xr + 1) * zs + zr + 1) * ys + yr + 1] - c11) * dD;

					// Each of the 32 vertical cells spans 4 blocks, hence the 0.25 steps; across x
					// and z a cell spans 8 blocks, hence the 0.125 factors.
					for(int yb = 0; yb < 4; ++yb) {
						final double xFrac = 0.125;
						double edge0 = c00;
						double edge1 = c01;
						double edgeStep0 = (c10 - c00) * xFrac;
						double edgeStep1 = (c11 - c01) * xFrac;

						for(int xb = 0; xb < 8; ++xb) {
							final double zFrac = 0.125;
							double val = edge0;
							double add = (edge1 - edge0) * zFrac;

							for(int zb = 0; zb < 8; ++zb) {
								State block = null;

								// There is no liquid pass, so non-positive density stays null at
								// every height.
								if(val > 0.0) {
									block = filler;
								}

								// xf and zf cover 0 to 15, and yf covers 0 to 127.
								int xf = xb + xr * 8;
								int yf = yb + yr * 4;
								int zf = zb + zr * 8;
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
	 * Erstellt eine Noisemap
	 */
    private void genNoisemap(int x, int y, int z) {
        int xs = 3;
        int ys = 33;
        int zs = 3;
        double spread = 684.412;
        double spreadY = 684.412;
        this.noiseGen4.generate(this.noiseData4, x, z, xs, zs, 1.121, 1.121, 0.5);
        this.noiseGen5.generate(this.noiseData5, x, z, xs, zs, 200.0, 200.0, 0.5);
        // Only the horizontal spread is doubled; the vertical spread stays at 684.412.
        spread = spread * 2.0d;
        this.noiseGen3.generate(this.noiseData1, x, y, z, xs, ys, zs, spread / 80.0, spreadY / 160.0, spread / 80.0);
        this.noiseGen1.generate(this.noiseData2, x, y, z, xs, ys, zs, spread, spreadY, spread);
        this.noiseGen2.generate(this.noiseData3, x, y, z, xs, ys, zs, spread, spreadY, spread);
        int b = 0;
        for(int xr = 0; xr < xs; xr++) {
            for(int zr = 0; zr < zs; zr++) {
                // xt and zt are absolute grid coordinates, one unit per 8 blocks.
                float xt = (float) (xr + x) / 1.0f;
                float zt = (float) (zr + z) / 1.0f;
                // limit falls by 8 per grid unit of distance from the origin and is clamped to
                // -100..80. Distance 0 gives 100, capped to 80, and 10 units give 20. From 25
                // units outward it is -100, which makes filler there unlikely.
                float limit = 100.0f - ExtMath.sqrtf(xt * xt + zt * zt) * 8.0f;
                if(limit > 80.0f) {
                    limit = 80.0f;
                }
                if(limit < -100.0f) {
                    limit = -100.0f;
                }
                for(int yr = 0; yr < ys; yr++) {
                    double val = 0.0;
                    double n1 = this.noiseData2[b] / 512.0;
                    double n2 = this.noiseData3[b] / 512.0;
                    double blend = (this.noiseData1[b] / 10.0 + 1.0) / 2.0;
                    double yt;
                    if(blend < 0.0) {
                        val = n1;
                    } else if(blend > 1.0) {
                        val = n2;
                    } else {
                        val = n1 + (n2 - n1) * blend;
                    }
                    val -= 8.0;
                    val = val + (double) limit;
                    int margin = 2;
                    // Above layer 14 the value fades toward -3000 by 1/64 per layer; layer 32 gets
                    // yt 18/64 ≈ 0.28, which is already enough to empty most of the upper grid.
                    if(yr > ys / 2 - margin) {
                        yt = (float) (yr - (ys / 2 - margin)) / 64.0f;
                        yt = ExtMath.clampd(yt, 0.0, 1.0);
                        val = val * (1.0 - yt) + -3000.0 * yt;
                    }
                    margin = 8;
                    // The lowest layers are pulled toward -30: layer 1 gets yt 1 and so exactly
                    // -30, and layer 7 gets 1/7.
                    if(yr < margin) {
                        yt = (margin - yr) / (margin - 1.0f);
                        val = val * (1.0 - yt) + -30.0 * yt;
                    }
                    this.densities[b] = val;
                    b++;
                }
            }
        }
    }
}
