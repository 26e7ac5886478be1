/*
 * Fills a chunk with a filler block and a liquid from a coarse 3D density grid. The grid has
 * 5×33×5 samples, one every 4 blocks across and 8 blocks up. genNoisemap blends three octave
 * noises, subtracts a height falloff steered by a 2D depth noise, and writes the result to
 * noiseTable. generateChunk then trilinearly interpolates each 4×8×4 cell: a positive density
 * places the filler block, and any other block below sea level gets the liquid. init must run
 * before generateChunk, and each chunk overwrites the shared noise buffers.
 */
package server.worldgen.generator;

import common.util.ExtMath;
import common.util.Random;

import server.rng.NoiseGen;
import server.rng.OctaveGen;
import server.world.State;
import server.worldgen.ChunkPrimer;

public class GeneratorPerlin implements ChunkGenerator {
	
	/**
	 * Mutable defaults that the public constructor copies into final fields, so changing a
	 * settings object after the generator is built has no effect on it.
	 */
	public static class GeneratorSettings {
		public float coordScale = 684.412F;
		public float heightScale = 684.412F;
		public float upperScale = 512.0F;
		public float lowerScale = 512.0F;
		public float depthScaleX = 200.0F;
		public float depthScaleZ = 200.0F;
		public float mainScaleX = 80.0F;
		public float mainScaleY = 160.0F;
		public float mainScaleZ = 80.0F;
		public float baseSize = 8.5F;
		public float stretchY = 12.0F;
		public float depth = 0.1F;
		public float scale = 0.2F;
		
		/**
		 * Returns the same object so the call can be chained straight into a constructor.
		 */
		public GeneratorSettings setDepthScale(float hilly, float scale) {
			depth = hilly;
			this.scale = scale;
			return this;
		}
		
		/**
		 * Does nothing unless both amp and depth are positive; with depth 0.1, scale 0.2 and amp 2
		 * it gives depth 1.2 and scale 1.8.
		 */
		public void amplify(float amp) {
			if(amp > 0 && depth > 0) {
				depth = 1.0F + depth * amp;
				scale = 1.0F + scale * amp * 2;
			}
		}
	}
	
	/**
	 * A 5×5 distance weight table, 10/sqrt(dx²+dz²+0.2), indexed as dx+2+(dz+2)*5; the centre
	 * entry is about 22.36.
	 */
	private static final float[] PARABOLIC = new float[25];
	
	static {
		for(int x = -2; x <= 2; ++x) {
			for(int z = -2; z <= 2; ++z) {
				float v = 10.0F / ExtMath.sqrtf(x * x + z * z + 0.2F);
				PARABOLIC[x + 2 + (z + 2) * 5] = v;
			}
		}
	}
	
	public final float coordScale;
	public final float heightScale;
	public final float upperScale;
	public final float lowerScale;
	public final float depthScaleX;
	public final float depthScaleZ;
	public final float mainScaleX;
	public final float mainScaleY;
	public final float mainScaleZ;
	public final float baseSize;
	public final float stretchY;
	public final float depth;
	public final float scale;
	
	private final double min;
	private final double max;
	
	private final double[] noiseTable = new double[825];
	private final double[] mainNoise = new double[825];
	private final double[] lowerNoise = new double[825];
	private final double[] upperNoise = new double[825];
	private final double[] depthNoise = new double[25];
	
	private NoiseGen lowerNoiseGen;
	private NoiseGen upperNoiseGen;
	private NoiseGen mainNoiseGen;
	private NoiseGen depthNoiseGen;
	private State block;
	private State liquid;
	private int seaLevel;
	
	public GeneratorPerlin(float hill, float var) {//global hilliness, biome hilliness
		this(new GeneratorSettings().setDepthScale(hill, var));
	}
	
	public GeneratorPerlin() {
		this(new GeneratorSettings());
	}
	
	public GeneratorPerlin(GeneratorSettings settings) {
		this(settings.coordScale, settings.heightScale, settings.upperScale, settings.lowerScale, settings.depthScaleX, settings.depthScaleZ, settings.mainScaleX, settings.mainScaleY, settings.mainScaleZ, settings.baseSize, settings.stretchY, settings.depth, settings.scale);
	}
	
	/**
	 * Every one of the 25 samples uses the same depth and scale, so the weighted averages reduce
	 * to those two values before the final remap.
	 */
	private GeneratorPerlin(float coordinateScale, float heightScale, float upperLimitScale, float lowerLimitScale, float depthNoiseScaleX, float depthNoiseScaleZ, float mainNoiseScaleX, float mainNoiseScaleY, float mainNoiseScaleZ, float baseSize, float stretchY, float biomeDepthOffset, float biomeScaleOffset) {
		this.coordScale = coordinateScale;
		this.heightScale = heightScale;
		this.upperScale = upperLimitScale;
		this.lowerScale = lowerLimitScale;
		this.depthScaleX = depthNoiseScaleX;
		this.depthScaleZ = depthNoiseScaleZ;
		this.mainScaleX = mainNoiseScaleX;
		this.mainScaleY = mainNoiseScaleY;
		this.mainScaleZ = mainNoiseScaleZ;
		this.baseSize = baseSize;
		this.stretchY = stretchY;
		this.depth = biomeDepthOffset;
		this.scale = biomeScaleOffset;
		float max = 0.0F;
		float min = 0.0F;
		float sum = 0.0F;
		int range = 2;
		
		for(int dx = -range; dx <= range; ++dx) {
			for(int dz = -range; dz <= range; ++dz) {
				float fact = PARABOLIC[dx + 2 + (dz + 2) * 5] / (biomeDepthOffset + 2.0F);
				max += biomeScaleOffset * fact;
				min += biomeDepthOffset * fact;
				sum += fact;
			}
		}
		
		max /= sum;
		min /= sum;
		// Using the defaults, scale 0.2 becomes max 0.28 and depth 0.1 becomes min (0.4-1)/8 =
		// -0.075.
		max = max * 0.9F + 0.1F;
		min = (min * 4.0F - 1.0F) / 8.0F;
		this.min = min;
		this.max = max;
	}
	
	@Override
	public void init(Random rand, int seaLevel, State filler, State liquid) {
		// All four generators draw from the same rand, so their construction order decides which
		// values each one gets from a given seed.
		this.lowerNoiseGen = new OctaveGen(rand, 16);
		this.upperNoiseGen = new OctaveGen(rand, 16);
		this.mainNoiseGen = new OctaveGen(rand, 8);
		this.depthNoiseGen = new OctaveGen(rand, 16);
		this.block = filler;
		this.liquid = liquid;
		this.seaLevel = seaLevel;
	}
	
	@Override
	public int getMaximumHeight() {
		// 32 vertical cells of 8 blocks each.
		return 256;
	}
	
	@Override
	public void generateChunk(int x, int z, ChunkPrimer primer) {
		int sea = seaLevel;
		// Noise coordinates are in cell units, 4 per chunk; the fifth sample overlaps the next
		// chunk's first one, which keeps chunk edges continuous.
		genNoisemap(x * 4, 0, z * 4);
		
		for(int xb = 0; xb < 4; ++xb) {
			int x1 = xb * 5;
			int x2 = (xb + 1) * 5;
			
			for(int zb = 0; zb < 4; ++zb) {
				// noiseTable is laid out as (x*5+z)*33+y, so these four offsets are the corner
				// columns at (xb,zb), (xb,zb+1), (xb+1,zb) and (xb+1,zb+1).
				int xz1 = (x1 + zb) * 33;
				int xz2 = (x1 + zb + 1) * 33;
				int xz3 = (x2 + zb) * 33;
				int xz4 = (x2 + zb + 1) * 33;
				
				for(int yb = 0; yb < 32; ++yb) {
					double mul1 = 0.125;
					double m1 = noiseTable[xz1 + yb];
					double m2 = noiseTable[xz2 + yb];
					double m3 = noiseTable[xz3 + yb];
					double m4 = noiseTable[xz4 + yb];
					// Per-block vertical increment of each corner across the 8 blocks of a cell.
					double n1 = (noiseTable[xz1 + yb + 1] - m1) * mul1;
					double n2 = (noiseTable[xz2 + yb + 1] - m2) * mul1;
					double n3 = (noiseTable[xz3 + yb + 1] - m3) * mul1;
					double n4 = (noiseTable[xz4 + yb + 1] - m4) * mul1;
					
					for(int ys = 0; ys < 8; ++ys) {
						double mul2 = 0.25;
						double o1 = m1;
						double o2 = m2;
						// o1 and o2 run along the z=zb and z=zb+1 edges; o3 and o4 step them by a
						// quarter cell in x.
						double o3 = (m3 - m1) * mul2;
						double o4 = (m4 - m2) * mul2;
						
						for(int xs = 0; xs < 4; ++xs) {
							double mul3 = 0.25;
							double step = (o2 - o1) * mul3;
							// Starts one step early because the test below adds the step before
							// comparing, so zs=0 sees exactly o1.
							double val = o1 - step;
							
							for(int zs = 0; zs < 4; ++zs) {
								if ((val += step) > 0.0) {
									primer.set(xb * 4 + xs, yb * 8 + ys, zb * 4 + zs, block);
								} else if (yb * 8 + ys < sea) {
									primer.set(xb * 4 + xs, yb * 8 + ys, zb * 4 + zs, liquid);
								}
							}
							
							o1 += o3;
							o2 += o4;
						}
						
						m1 += n1;
						m2 += n2;
						m3 += n3;
						m4 += n4;
					}
				}
			}
		}
		
	}
	
	private void genNoisemap(int x, int y, int z) {
		depthNoiseGen.generate(depthNoise, x, z, 5, 5, depthScaleX, depthScaleZ, 0.5D);
		float scale = coordScale;
		float height = heightScale;
		this.mainNoiseGen.generate(mainNoise, x, y, z, 5, 33, 5, scale / mainScaleX, height / mainScaleY, scale / mainScaleZ);
		this.lowerNoiseGen.generate(lowerNoise, x, y, z, 5, 33, 5, scale, height, scale);
		this.upperNoiseGen.generate(upperNoise, x, y, z, 5, 33, 5, scale, height, scale);
		int pos = 0;
		int dpos = 0;

		for(int u = 0; u < 5; ++u) {
			for(int v = 0; v < 5; ++v) {
				// Folds negative noise to a smaller positive, then maps the result to roughly
				// [-0.357, 0) or [0, 0.125]; for example, noise 8000 gives 1, which stays 1 and
				// becomes 0.125.
				double depth = depthNoise[dpos] / 8000D;
				if(depth < 0.0) depth = -depth * 0.3;
				depth = depth * 3.0 - 2.0;
				if(depth < 0.0) {
					depth = depth / 2.0;
					if(depth < -1) depth = -1.0;
					depth = depth / 1.4;
					depth = depth / 2.0;
				}else{
					if(depth > 1.0) depth = 1.0;
					depth = depth / 8.0;
				}
				dpos++;
				
				// Using the defaults, min -0.075 and depth 0.125 give low -0.053 and shift 8.29,
				// so the surface sits near vertical sample 8, about block 66.
				double low = min;
				double high = max;
				low = low + depth * 0.2;
				low = low * baseSize / 8.0;
				double shift = baseSize + low * 4.0;
				
				for(int w = 0; w < 33; ++w) {
					// Grows with height above shift, and it pushes density down there; below shift
					// it is negative and is scaled by 4, so density rises faster going down.
					double damp = (w - shift) * stretchY * 128.0 / 256.0 / high;
					if(damp < 0.0) damp *= 4.0;
					
					double lower = lowerNoise[pos] / lowerScale;
					double upper = upperNoise[pos] / upperScale;
					double base = (mainNoise[pos] / 10.0 + 1.0) / 2.0;
					// mainNoise picks a point between the lower and upper noises, clamped to one
					// of them outside [0,1].
					double noise = base < 0.0 ? lower : base > 1.0 ? upper : lower + (upper - lower) * base;
					
					noise = noise - damp;
					// Samples 30, 31 and 32 are blended toward -10 with weights 1/3, 2/3 and 1, so
					// the top sample is always -10 and the highest blocks stay empty.
					if(w > 29) {
						double attn = (w - 29) / 3.0F;
						noise = noise * (1.0 - attn) + -10.0 * attn;
					}
					
					noiseTable[pos] = noise;
					pos++;
				}
			}
		}

	}
	
}
