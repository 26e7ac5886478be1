/*
 * Carves ordinary winding caves into a ChunkPrimer using the same stepping and branching walk as
 * the big-cave generator, with several differences. Cross-sections are round (height ratio 1), a
 * rare tunnel is widened, and the vertical clamp reaches 248, with the liquid scan bounded by
 * primer.height. Which blocks may be removed is decided by canReplace, which accepts clays,
 * sandstone, mycelium, snow layers and loose sand or gravel besides the init blocks. Carved cells
 * at or below y 10 get the constructor's filler instead of air. Sand left hanging above an opening
 * is hardened, and a top block under a carved surface column becomes the surface state. init must
 * run before carving.
 */
package server.worldgen.caves;

import common.util.ExtMath;
import common.util.MutablePos;
import common.util.Random;

import server.block.Block;
import server.block.natural.BlockColoredClay;
import server.init.BlockMap;
import server.init.Blocks;
import server.world.State;
import server.worldgen.ChunkPrimer;

public class CaveGenCaves extends CaveGenerator
{
	/**
	 * This state is placed instead of air in the lowest carved layers.
	 */
	public final State filler;
	private Block replace;
	private Block top;
	private State surface;
	private Block surfaceBlock;
	
	public CaveGenCaves(Block filler)
	{
		this.filler = filler.getState();
	}
	
	/**
	 * Stores the block types that canReplace always accepts. The surface state itself is also
	 * kept, because it is written back under openings.
	 */
	public void init(State filler, State top, State surface)
	{
		this.replace = filler.getBlock();
		this.top = top.getBlock();
		this.surface = surface;
		this.surfaceBlock = this.surface.getBlock();
	}
	
	/**
	 * Makes a single wide room in first-pass mode: it starts at the midpoint with a radius from 1
	 * up to about 7 and half height.
	 */
	private void genExtra(long seed, int x, int z, ChunkPrimer primer, double px, double py, double pz)
    {
		this.generate(seed, x, z, primer, px, py, pz, 1.0F + this.rand.floatv() * 6.0F, 0.0F, 0.0F, -1, -1, 0.5D);
    }

    /**
     * This is the same walk as the big-cave generate: a per-tunnel seed, a sine width profile, a
     * split into two branches at branchStep, and early exit once out of reach. Only the carving
     * rules differ.
     */
    private void generate(long seed, int x, int z, ChunkPrimer primer, double px, double py, double pz, float radius, float yaw, float pitch, int step, int length, double heightOffset)
    {
        double centreX = (double)(x * 16 + 8);
        double centreZ = (double)(z * 16 + 8);
        float yawChange = 0.0F;
        float pitchChange = 0.0F;
        Random random = new Random(seed);

        if (length <= 0)
        {
            // length is 112 minus a random amount drawn against 28.
            int maxLength = 8 * 16 - 16;
            length = maxLength - random.zrange(maxLength / 4);
        }

        boolean firstPass = false;

        if (step == -1)
        {
            step = length / 2;
            firstPass = true;
        }

        int branchStep = random.zrange(length / 2) + length / 4;

        boolean geometric = random.zrange(6) == 0;

        for (; step < length; ++step)
        {
            // Width peaks at 1.5 + radius at the middle step; with heightOffset 1 the
            // cross-section is round.
            double dRadius = 1.5D + (double)(ExtMath.sin((float)step * (float)Math.PI / (float)length) * radius * 1.0F);
            double dHeight = dRadius * heightOffset;
            float cosPitch = ExtMath.cos(pitch);
            float sinPitch = ExtMath.sin(pitch);
            px += (double)(ExtMath.cos(yaw) * cosPitch);
            py += (double)sinPitch;
            pz += (double)(ExtMath.sin(yaw) * cosPitch);

            if (geometric)
            {
                pitch *= 0.92F;
            }
            else
            {
                pitch *= 0.7F;
            }

            pitch += pitchChange * 0.1F;
            yaw += yawChange * 0.1F;
            pitchChange *= 0.9F;
            yawChange *= 0.75F;
            pitchChange += (random.floatv() - random.floatv()) * random.floatv() * 2.0F;
            yawChange += (random.floatv() - random.floatv()) * random.floatv() * 4.0F;

            // At the split step two branches turn 90 degrees each way from here, and this tunnel
            // returns.
            if (!firstPass && step == branchStep && radius > 1.0F && length > 0)
            {
                this.generate(random.longv(), x, z, primer, px, py, pz, random.floatv() * 0.5F + 0.5F, yaw - ((float)Math.PI / 2F), pitch / 3.0F, step, length, 1.0D);
                this.generate(random.longv(), x, z, primer, px, py, pz, random.floatv() * 0.5F + 0.5F, yaw + ((float)Math.PI / 2F), pitch / 3.0F, step, length, 1.0D);
                return;
            }

            if (firstPass || random.zrange(4) != 0)
            {
                double dx = px - centreX;
                double dz = pz - centreZ;
                double dy = (double)(length - step);
                double maxDist = (double)(radius + 2.0F + 16.0F);

                // This stops once the horizontal distance exceeds the steps left plus radius + 18.
                if (dx * dx + dz * dz - dy * dy > maxDist * maxDist)
                {
                    return;
                }

                if (px >= centreX - 16.0D - dRadius * 2.0D && pz >= centreZ - 16.0D - dRadius * 2.0D && px <= centreX + 16.0D + dRadius * 2.0D && pz <= centreZ + 16.0D + dRadius * 2.0D)
                {
                    // Bounds are chunk-local with a one-block margin, clamped to 0..16 across and
                    // 1..248 in height.
                    int minX = ExtMath.floord(px - dRadius) - x * 16 - 1;
                    int maxX = ExtMath.floord(px + dRadius) - x * 16 + 1;
                    int minY = ExtMath.floord(py - dHeight) - 1;
                    int maxY = ExtMath.floord(py + dHeight) + 1;
                    int minZ = ExtMath.floord(pz - dRadius) - z * 16 - 1;
                    int maxZ = ExtMath.floord(pz + dRadius) - z * 16 + 1;

                    if (minX < 0)
                    {
                        minX = 0;
                    }

                    if (maxX > 16)
                    {
                        maxX = 16;
                    }

                    if (minY < 1)
                    {
                        minY = 1;
                    }

                    if (maxY > 248)
                    {
                        maxY = 248;
                    }

                    if (minZ < 0)
                    {
                        minZ = 0;
                    }

                    if (maxZ > 16)
                    {
                        maxZ = 16;
                    }

                    boolean hitLiquid = false;

                    for (int bx = minX; !hitLiquid && bx < maxX; ++bx)
                    {
                        for (int bz = minZ; !hitLiquid && bz < maxZ; ++bz)
                        {
                            for (int by = maxY + 1; !hitLiquid && by >= minY - 1; --by)
                            {
                                // Layers outside the primer's height are skipped, so the scan
                                // never indexes past it.
                                if (by < 0 || by >= primer.height)
                                {
                                    continue;
                                }

                                State state= primer.get(bx, by, bz);

                                if (state.getBlock().isLiquid())
                                {
                                    hitLiquid = true;
                                }

                                // inside the shell only the outer boundary needs checking
                                if (by != minY - 1 && bx != minX && bx != maxX - 1 && bz != minZ && bz != maxZ - 1)
                                {
                                    by = minY;
                                }
                            }
                        }
                    }

                    if (!hitLiquid)
                    {
                        MutablePos blockpos = new MutablePos();

                        for (int bx = minX; bx < maxX; ++bx)
                        {
                            double nx = ((double)(bx + x * 16) + 0.5D - px) / dRadius;

                            for (int bz = minZ; bz < maxZ; ++bz)
                            {
                                double nz = ((double)(bz + z * 16) + 0.5D - pz) / dRadius;
                                // This flag is reset for each column and set once the downward
                                // carve meets the surface block. A top block found lower in the
                                // same column can then be turned into the surface state.
                                boolean foundSurface = false;

                                // Whole columns outside the horizontal circle are skipped without
                                // scanning y.
                                if (nx * nx + nz * nz < 1.0D)
                                {
                                    for (int by = maxY; by > minY; --by)
                                    {
                                        double ny = ((double)(by - 1) + 0.5D - py) / dHeight;

                                        if (ny > -0.7D && nx * nx + ny * ny + nz * nz < 1.0D)
                                        {
                                            State current = primer.get(bx, by, bz);
                                            // At the topmost layer there is no cell above, so it
                                            // counts as air.
                                            State above = by + 1 < primer.height ? primer.get(bx, by + 1, bz) : null;

                                            if(above == null)
                                            {
                                            	above = BlockMap.air.getState();
                                            }
                                            
                                            if (current.getBlock() == this.surfaceBlock)
                                            {
                                                foundSurface = true;
                                            }

                                            // Even a carvable block keeps its place if canReplace
                                            // rejects it, for example sand under a cold liquid.
                                            if (this.canReplace(current, above))
                                            {
                                                // The cutoff uses by - 1: by = 10 gives 9 and gets
                                                // filler, while by = 11 gives 10 and becomes air.
                                                if (by - 1 < 10)
                                                {
                                                    primer.set(bx, by, bz, this.filler);
                                                }
                                                else
                                                {
                                                    primer.set(bx, by, bz, BlockMap.air.getState());

                                                    // Sand directly above a new opening is changed to
                                                    // sandstone, and red sand to orange clay.
                                                    if (above.getBlock() == Blocks.sand)
                                                    {
                                                        primer.set(bx, by + 1, bz, Blocks.sandstone.getState());
                                                    }

                                                    if (above.getBlock() == Blocks.red_sand)
                                                    {
                                                        primer.set(bx, by + 1, bz, Blocks.orange_clay.getState());
                                                    }

                                                    // The layer below has not been visited yet because y
                                                    // descends, so this rewrites the top block before
                                                    // the loop reaches it.
                                                    if (foundSurface && primer.get(bx, by - 1, bz).getBlock() == this.top)
                                                    {
                                                        blockpos.set(bx + x * 16, 0, bz + z * 16);
                                                        primer.set(bx, by - 1, bz, this.surface);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        if (firstPass)
                        {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Always accepts the init blocks, hardened or colored clay, sandstone, mycel and snow layers.
     * Sand, red sand and gravel are accepted only when the block above is not a cold liquid;
     * anything else is refused.
     */
    private boolean canReplace(State state, State above)
    {
        return state.getBlock() == this.replace ? true :
        	(state.getBlock() == this.top ? true :
        		(state.getBlock() == this.surfaceBlock ? true :
		        	(state.getBlock() == Blocks.hardened_clay ? true :
		        		(state.getBlock()instanceof BlockColoredClay ? true :
		        			(state.getBlock() == Blocks.sandstone ? true :
		        				(state.getBlock() == Blocks.mycel ? true :
		        					(state.getBlock() == Blocks.snow_layer ? true :
		        						(state.getBlock() == Blocks.sand || state.getBlock() == Blocks.red_sand || state.getBlock() == Blocks.gravel) && !above.getBlock().isColdLiquid())))))));
    }

    protected void recursiveGenerate(int chunkX, int chunkZ, int x, int z, ChunkPrimer primer)
    {
        // The nested draws favour small counts, up to the bound of 15, and caves start only in
        // chunks where zrange(7) returns 0.
        int count = this.rand.zrange(this.rand.zrange(this.rand.zrange(15) + 1) + 1);

        if (this.rand.zrange(7) != 0)
        {
            count = 0;
        }

        for (int j = 0; j < count; ++j)
        {
            double startX = (double)(chunkX * 16 + this.rand.zrange(16));
            // Drawing the bound itself at random biases start heights toward low y.
            double startY = (double)this.rand.zrange(this.rand.zrange(120) + 8);
            double startZ = (double)(chunkZ * 16 + this.rand.zrange(16));

            int tunnels = 1;

            // When zrange(4) returns 0, a wide room is cut at the start and up to three more
            // tunnels leave from it.
            if (this.rand.zrange(4) == 0)
            {
                this.genExtra(this.rand.longv(), x, z, primer, startX, startY, startZ);
                tunnels += this.rand.zrange(4);
            }

            for (int t = 0; t < tunnels; ++t)
            {
                float yaw = this.rand.floatv() * (float)Math.PI * 2.0F;
                float pitch = (this.rand.floatv() - 0.5F) * 2.0F / 8.0F;
                float radius = this.rand.floatv() * 2.0F + this.rand.floatv();

                // One tunnel in ten has its radius multiplied by a factor from 1 up to 4.
                if (this.rand.zrange(10) == 0)
                {
                    radius *= this.rand.floatv() * this.rand.floatv() * 3.0F + 1.0F;
                }

                // Step 0 and length 0 give a full-length random tunnel with round cross-sections.
                this.generate(this.rand.longv(), x, z, primer, startX, startY, startZ, radius, yaw, pitch, 0, 0, 1.0D);
            }
        }
    }
}
