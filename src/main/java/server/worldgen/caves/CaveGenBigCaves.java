/*
 * Carves large, flattened tunnels into a ChunkPrimer by stepping a point along a yaw and pitch
 * that drift at random. Around each point it clears an ellipsoid of blocks that match the filler,
 * top or surface block given to init, so init must run before any carving. recursiveGenerate draws
 * start points in a source chunk from the shared rand and launches tunnels into the primer's chunk
 * x, z. generate then uses its own Random seeded per tunnel, so a tunnel's path depends only on
 * its seed and start. A tunnel can split once into two narrower branches, and no ellipsoid is cut
 * where its box touches liquid.
 */
package server.worldgen.caves;

import common.util.ExtMath;
import common.util.Random;

import server.block.Block;
import server.init.BlockMap;
import server.world.State;
import server.worldgen.ChunkPrimer;

public class CaveGenBigCaves extends CaveGenerator
{
	/**
	 * These are the only block types that carving turns into air.
	 */
	private Block replace;
	private Block top;
	private Block surface;
	
	public void init(State filler, State top, State surface)
	{
		this.replace = filler.getBlock();
		this.top = top.getBlock();
		this.surface = surface.getBlock();
	}
	
	/**
	 * Makes a single wide room: step -1 and length -1 make generate start at the midpoint in
	 * first-pass mode, with a radius from 1 up to about 7 and half as much height.
	 */
	private void getExtra(long seed, int x, int z, ChunkPrimer primer, double px, double py, double pz) //offshoot
	{
		this.generate(seed, x, z, primer, px, py, pz, 1.0F + this.rand.floatv() * 6.0F, 0.0F, 0.0F, -1, -1, 0.5D);
	}
	
	/**
	 * Carving uses its own Random from seed, while rand is used only for the per-call extras. step
	 * is the starting step, length is the total (0 or less means random), and heightOffset scales
	 * vertical size against width.
	 */
	private void generate(long seed, int x, int z, ChunkPrimer primer, double px, double py, double pz, float radius, float yaw, float pitch, int step, int length, double heightOffset)
	{
		// World-space centre of the chunk being carved; for example x = 2 gives 40.
		double centreX = (double)(x * 16 + 8);
		double centreZ = (double)(z * 16 + 8);
		float yawChange = 0.0F;
        float pitchChange = 0.0F;
        Random random = new Random(seed);

        if (length <= 0)
        {
            // maxLength is 112, and length is that minus a random amount drawn against its
            // quarter, 28.
            int maxLength = 8 * 16 - 16;
            length = maxLength - random.zrange(maxLength / 4);
        }

        boolean firstPass = false;

        if (step == -1)
        {
            // First-pass mode starts at the middle step, where the sine width term peaks, and it
            // carves at most one ellipsoid.
            step = length / 2;
            firstPass = true;
        }

        // The split point falls from length/4 upward, inside the middle half of the tunnel.
        int branchStep = random.zrange(length / 2) + length / 4;

        // In one case out of six the pitch decays more slowly (0.92 against 0.7 per step), giving
        // steeper tunnels.
        boolean geometric = random.zrange(6) == 0;

        for (; step < length; ++step)
        {
            // Width follows a sine from 1.5 at both ends to 1.5 + radius at the middle; for radius
            // 4 at step length/2, dRadius is 5.5.
            double dRadius = 1.5D + (double)(ExtMath.sin((float)step * (float)Math.PI / (float)length) * radius * 1.0F);
            double dHeight = dRadius * heightOffset;
            float cosPitch = ExtMath.cos(pitch);
            float sinPitch = ExtMath.sin(pitch);
            // Moves the point one block along the current yaw and pitch.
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

            // The turn rates feed into yaw and pitch, then decay and get random jitter, so the
            // path curves smoothly rather than zigzagging.
            pitch += pitchChange * 0.1F;
            yaw += yawChange * 0.1F;
            pitchChange *= 0.9F;
            yawChange *= 0.75F;
            pitchChange += (random.floatv() - random.floatv()) * random.floatv() * 2.0F;
            yawChange += (random.floatv() - random.floatv()) * random.floatv() * 4.0F;

            // At the split step this tunnel hands off to two branches turned 90 degrees left and
            // right. Each continues from the same step and length with narrow radius and round
            // cross-section, and this tunnel ends here.
            if (!firstPass && step == branchStep && radius > 1.0F)
            {
                this.generate(random.longv(), x, z, primer, px, py, pz, random.floatv() * 0.5F + 0.5F, yaw - ((float)Math.PI / 2F), pitch / 3.0F, step, length, 1.0D);
                this.generate(random.longv(), x, z, primer, px, py, pz, random.floatv() * 0.5F + 0.5F, yaw + ((float)Math.PI / 2F), pitch / 3.0F, step, length, 1.0D);
                return;
            }

            // Outside first-pass mode, a step is skipped for carving when zrange(4) returns 0.
            if (firstPass || random.zrange(4) != 0)
            {
                double dx = px - centreX;
                double dz = pz - centreZ;
                double dy = (double)(length - step);
                double maxDist = (double)(radius + 2.0F + 16.0F);

                // This stops once the horizontal distance to the chunk centre exceeds the
                // remaining steps plus radius + 18, since the tunnel can no longer reach this
                // chunk.
                if (dx * dx + dz * dz - dy * dy > maxDist * maxDist)
                {
                    return;
                }

                // Carving happens only while the point is within 16 blocks plus twice the width of
                // the chunk centre.
                if (px >= centreX - 16.0D - dRadius * 2.0D && pz >= centreZ - 16.0D - dRadius * 2.0D && px <= centreX + 16.0D + dRadius * 2.0D && pz <= centreZ + 16.0D + dRadius * 2.0D)
                {
                    // The box is converted to chunk-local coordinates with a one-block margin,
                    // then clamped to 0..16 horizontally and 1..120 vertically.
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

                    if (maxY > 120)
                    {
                        maxY = 120;
                    }

                    if (minZ < 0)
                    {
                        minZ = 0;
                    }

                    if (maxZ > 16)
                    {
                        maxZ = 16;
                    }

                    // The scan reads one layer beyond the box above and below; any liquid found
                    // cancels this ellipsoid.
                    boolean hitLiquid = false;

                    for (int bx = minX; !hitLiquid && bx < maxX; ++bx)
                    {
                        for (int bz = minZ; !hitLiquid && bz < maxZ; ++bz)
                        {
                            // Layers outside 0..127 are skipped; interior columns jump to minY, so
                            // only the box's outer shell and bottom are read.
                            for (int by = maxY + 1; !hitLiquid && by >= minY - 1; --by)
                            {
                                if (by < 0 || by >= 128)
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

                    // ny > -0.7 cuts off the lower part of the ellipsoid, leaving a flat floor;
                    // the vertical offset is measured from by - 1.
                    if (!hitLiquid)
                    {
                        for (int bx = minX; bx < maxX; ++bx)
                        {
                            double nx = ((double)(bx + x * 16) + 0.5D - px) / dRadius;

                            for (int bz = minZ; bz < maxZ; ++bz)
                            {
                                double nz = ((double)(bz + z * 16) + 0.5D - pz) / dRadius;

                                for (int by = maxY; by > minY; --by)
                                {
                                    double ny = ((double)(by - 1) + 0.5D - py) / dHeight;

                                    if (ny > -0.7D && nx * nx + ny * ny + nz * nz < 1.0D)
                                    {
                                        State state = primer.get(bx, by, bz);

                                        // Blocks of any other type, such as ores or bedrock-like
                                        // blocks, stay in place.
                                        if (state.getBlock() == this.replace || state.getBlock() == this.top || state.getBlock() == this.surface)
                                        {
                                            primer.set(bx, by, bz, BlockMap.air.getState());
                                        }
                                    }
                                }
                            }
                        }

                        // In first-pass mode the single room is cut, and then the tunnel stops.
                        if (firstPass)
                        {
                            break;
                        }
                    }
                }
            }
        }
	}

	protected void recursiveGenerate(int chunkX, int chunkZ, int x, int z, ChunkPrimer primer)
    {
        // The three nested draws skew the count strongly toward small numbers, and it is cleared
        // unless zrange(5) returns 0.
        int count = this.rand.zrange(this.rand.zrange(this.rand.zrange(10) + 1) + 1);

        if(this.rand.zrange(5) != 0)
        {
        	count = 0;
        }

        for (int j = 0; j < count; ++j)
        {
            // Start points lie in the source chunk, at a height drawn against 128.
            double startX = (double)(chunkX * 16 + this.rand.zrange(16));
            double startY = (double)this.rand.zrange(128);
            double startZ = (double)(chunkZ * 16 + this.rand.zrange(16));

            int tunnels = 1;

            // When zrange(4) returns 0, a wide room is cut at the start and up to three extra
            // tunnels leave from it.
            if (this.rand.zrange(4) == 0)
            {
                this.getExtra(this.rand.longv(), x, z, primer, startX, startY, startZ);
                tunnels += this.rand.zrange(4);
            }

            for (int t = 0; t < tunnels; ++t)
            {
                float yaw = this.rand.floatv() * (float)Math.PI * 2.0F;
                float pitch = (this.rand.floatv() - 0.5F) * 2.0F / 8.0F;
                // The radius is doubled in the call below and carved with half height, giving
                // wide, flat passages.
                float radius = this.rand.floatv() * 2.0F + this.rand.floatv();

                this.generate(this.rand.longv(), x, z, primer, startX, startY, startZ, radius * 2.0F, yaw, pitch, 0, 0, 0.5D);
            }
        }
    }
}
