/*
 * Carves ravines into a chunk primer. CaveGenerator.generate reseeds the shared rand for every
 * chunk within range and calls recursiveGenerate. That method starts a ravine in about one of 50
 * source chunks and hands a fresh seed to the private generate. generate walks a wandering path
 * step by step, clearing an ellipsoidal slice at each step, clipped to the target chunk.
 * Replaceable blocks become air or, low down, the filler state. The removable block kinds come
 * from init, which must run before generation so those fields are set.
 */
package server.worldgen.caves;

import common.util.ExtMath;
import common.util.MutablePos;
import common.util.Random;

import server.block.Block;
import server.init.BlockMap;
import server.world.State;
import server.worldgen.ChunkPrimer;

public class CaveGenRavine extends CaveGenerator
{
	/**
	 * State written instead of air into a carved cell when zz - 1 is below 10; taken from the
	 * constructor's block.
	 */
	public final State filler;
	/**
	 * Squared width factor per height, refilled at the start of each generate call, so calls on
	 * one instance must not overlap; only entries 0 to 255 are written.
	 */
	private final float[] noiseCache = new float[1024];
	/**
	 * Block kinds that carving may remove, set by init; surface is the state that replaces an
	 * exposed top block under a column's surface block.
	 */
	private Block replace;
	private Block top;
	private State surface;
	private Block surfaceBlock;
	
	public CaveGenRavine(Block filler)
	{
		this.filler = filler.getState();
	}
	
    public void init(State filler, State top, State surface)
    {
    	this.replace = filler.getBlock();
    	this.top = top.getBlock();
    	this.surface = surface;
    	this.surfaceBlock = this.surface.getBlock();
    }
	
    /**
     * Carves one ravine as seen from target chunk x, z. posX, posY and posZ give the start, yaw
     * and pitch the heading, and width the peak added radius. offs is the first step and iters the
     * step count, and scaleheight multiplies the vertical radius.
     */
    private void generate(long seed, int x, int z, ChunkPrimer primer, double posX, double posY, double posZ, float width, float yaw, float pitch, int offs, int iters, double scaleheight)
    {
        // A private Random from the passed seed makes the ravine's shape depend only on that seed,
        // not on draws made for other chunks.
        Random random = new Random(seed);
        // Center of the target chunk in block coordinates, used by the reach and bounding checks
        // below.
        double centerX = x * 16 + 8;
        double centerZ = z * 16 + 8;
        float yawVelocity = 0.0F;
        float pitchVelocity = 0.0F;

        if (iters <= 0)
        {
            // With range 8, maxIters is 112, and the reduction is drawn from zrange(28).
            int maxIters = this.range * 16 - 16;
            iters = maxIters - random.zrange(maxIters / 4);
        }

        boolean surface = false;

        // -1 means start halfway along the path and, through the break at the end of the loop,
        // stop after the first slice that is actually carved.
        if (offs == -1)
        {
            offs = iters / 2;
            surface = true;
        }

        float layerFactor = 1.0F;

        // layerFactor is 1 + u * v, redrawn at y 0 and on a 1 in 3 chance at each height after that. So
        // equal factors come in runs, and the squared value in [1, 4) narrows the walls unevenly.
        for (int j = 0; j < 256; ++j)
        {
            if (j == 0 || random.zrange(3) == 0)
            {
                layerFactor = 1.0F + random.floatv() * random.floatv() * 1.0F;
            }

            this.noiseCache[j] = layerFactor * layerFactor;
        }

        for (; offs < iters; ++offs)
        {
            // The radius follows a sine over the path: 1.5 at the ends and 1.5 + width in the
            // middle. For example, width 4, iters 100 and offs 25 give 1.5 + 0.707 * 4 ≈ 4.33.
            double hRadius = 1.5D + (double)(ExtMath.sin((float)offs * (float)Math.PI / (float)iters) * width * 1.0F);
            double vRadius = hRadius * scaleheight;
            // Both radii are scaled by separate factors in [0.75, 1.0); vRadius was taken from the
            // unjittered hRadius first.
            hRadius = hRadius * ((double)random.floatv() * 0.25D + 0.75D);
            vRadius = vRadius * ((double)random.floatv() * 0.25D + 0.75D);
            float clustercos = ExtMath.cos(pitch);
            float clustersin = ExtMath.sin(pitch);
            // Advance one block along the heading; the horizontal part is scaled by cos(pitch) so
            // each step has unit length.
            posX += (double)(ExtMath.cos(yaw) * clustercos);
            posY += (double)clustersin;
            posZ += (double)(ExtMath.sin(yaw) * clustercos);
            // Pitch decays toward level by 0.7 per step while both velocities decay and get random
            // kicks, up to ±4 for yaw and ±2 for pitch before the 0.05 scale.
            pitch = pitch * 0.7F;
            pitch = pitch + pitchVelocity * 0.05F;
            yaw += yawVelocity * 0.05F;
            pitchVelocity = pitchVelocity * 0.8F;
            yawVelocity = yawVelocity * 0.5F;
            pitchVelocity = pitchVelocity + (random.floatv() - random.floatv()) * random.floatv() * 2.0F;
            yawVelocity = yawVelocity + (random.floatv() - random.floatv()) * random.floatv() * 4.0F;

            // Outside surface mode about a quarter of the steps carve nothing, though the path
            // still advances.
            if (surface || random.zrange(4) != 0)
            {
                double dx = posX - centerX;
                double dz = posZ - centerZ;
                double stepsLeft = (double)(iters - offs);
                double maxDist = (double)(width + 2.0F + 16.0F);

                // Stops once the path is too far from the chunk center for the remaining steps to
                // bring it back. For example, width 4 gives maxDist 22, and with 10 steps left it
                // returns when dx² + dz² exceeds 484 + 100 = 584, about 24.2 blocks.
                if (dx * dx + dz * dz - stepsLeft * stepsLeft > maxDist * maxDist)
                {
                    return;
                }

                if (posX >= centerX - 16.0D - hRadius * 2.0D && posZ >= centerZ - 16.0D - hRadius * 2.0D && posX <= centerX + 16.0D + hRadius * 2.0D && posZ <= centerZ + 16.0D + hRadius * 2.0D)
                {
                    // Box bounds become chunk-local, padded by one, then clamped to columns 0..16
                    // (max exclusive) and heights 1..248.
                    int minx = ExtMath.floord(posX - hRadius) - x * 16 - 1;
                    int maxx = ExtMath.floord(posX + hRadius) - x * 16 + 1;
                    int miny = ExtMath.floord(posY - vRadius) - 1;
                    int maxy = ExtMath.floord(posY + vRadius) + 1;
                    int minz = ExtMath.floord(posZ - hRadius) - z * 16 - 1;
                    int maxz = ExtMath.floord(posZ + hRadius) - z * 16 + 1;

                    if (minx < 0)
                    {
                        minx = 0;
                    }

                    if (maxx > 16)
                    {
                        maxx = 16;
                    }

                    if (miny < 1)
                    {
                        miny = 1;
                    }

                    if (maxy > 248)
                    {
                        maxy = 248;
                    }

                    if (minz < 0)
                    {
                        minz = 0;
                    }

                    if (maxz > 16)
                    {
                        maxz = 16;
                    }

                    boolean found = false;

                    // skip this segment if its bounding box touches any liquid
                    for (int xx = minx; !found && xx < maxx; ++xx)
                    {
                        // In this scan yy walks z and zz walks height, from one above the box down
                        // to one below it.
                        for (int yy = minz; !found && yy < maxz; ++yy)
                        {
                            for (int zz = maxy + 1; !found && zz >= miny - 1; --zz)
                            {
                                if (zz >= 0 && zz < primer.height)
                                {
                                	State state = primer.get(xx, zz, yy);
                                	
                                    if (state.getBlock().isLiquid())
                                    {
                                        found = true;
                                    }

                                    // Interior columns jump to miny after the top cell, so the
                                    // decrement lands on miny - 1 and only top and bottom are
                                    // read. The miny - 1 test stops the jump from repeating
                                    // forever at the bottom. Columns on the box edge are read at
                                    // every height.
                                    if (zz != miny - 1 && xx != minx && xx != maxx - 1 && yy != minz && yy != maxz - 1)
                                    {
                                        zz = miny;
                                    }
                                }
                            }
                        }
                    }

                    if (!found)
                    {
                    	MutablePos mutablePos = new MutablePos();

                        for (int xx = minx; xx < maxx; ++xx)
                        {
                            // newx and newy are the cell center's horizontal offsets in units of
                            // hRadius; columns outside the unit circle are skipped.
                            double newx = ((double)(xx + x * 16) + 0.5D - posX) / hRadius;

                            for (int yy = minz; yy < maxz; ++yy)
                            {
                                double newy = ((double)(yy + z * 16) + 0.5D - posZ) / hRadius;
                                boolean hitSurface = false;

                                if (newx * newx + newy * newy < 1.0D)
                                {
                                    // Walks each column downward so hitSurface, once set, applies
                                    // to the cells beneath.
                                    for (int zz = maxy; zz > miny; --zz)
                                    {
                                        double newz = ((double)(zz - 1) + 0.5D - posY) / vRadius;

                                        // noiseCache narrows the horizontal term per height: a
                                        // cached 2.25 limits the walls to 1/1.5 ≈ 0.67 hRadius.
                                        // Dividing the vertical term by 6 keeps it small inside
                                        // the box, so the walls stay steep.
                                        if ((newx * newx + newy * newy) * (double)this.noiseCache[zz - 1] + newz * newz / 6.0D < 1.0D)
                                        {
                                            State Block = primer.get(xx, zz, yy);

                                            // Once the surface block is met in a column, hitSurface
                                            // stays set for the cells below it, so exposed top
                                            // blocks under it become surface.
                                            if (Block.getBlock() == surfaceBlock)
                                            {
                                                hitSurface = true;
                                            }

                                            // Only the three kinds set by init are carved; any
                                            // other block in the slice is left in place.
                                            if (Block.getBlock() == replace || Block.getBlock() == top || Block.getBlock() == surfaceBlock)
                                            {
                                                if (zz - 1 < 10)
                                                {
                                                    primer.set(xx, zz, yy, filler);
                                                }
                                                else
                                                {
                                                    primer.set(xx, zz, yy, BlockMap.air.getState());

                                                    // Once a surface block has been met higher in this
                                                    // column, a top block directly under the new air
                                                    // becomes the surface state.
                                                    if (hitSurface)
                                                    {
                                                        if (primer.get(xx, zz - 1, yy).getBlock() == top)
                                                        {
                                                            mutablePos.set(xx + x * 16, 0, yy + z * 16);
                                                            primer.set(xx, zz - 1, yy, this.surface);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        if (surface)
                        {
                            break;
                        }
                    }
                }
            }
        }
    }
	
    /**
     * Runs once per nearby source chunk, with rand already seeded for it; chunkY is that chunk's z
     * coordinate, and x, z name the chunk being filled.
     */
    protected void recursiveGenerate(int chunkX, int chunkY, int x, int z, ChunkPrimer primer)
    {
        if (this.rand.zrange(50) == 0)
        {
            double centerX = (double)(chunkX * 16 + this.rand.zrange(16));
            // Nested draw: the bound is 8..47 and the height is 20 plus a value below it, so
            // starts lie in 20..66 and favor low heights.
            double centerY = (double)(this.rand.zrange(this.rand.zrange(40) + 8) + 20);
            double centerZ = (double)(chunkY * 16 + this.rand.zrange(16));
            int count = 1;

            for (int i = 0; i < count; ++i)
            {
                // Yaw covers the full circle, pitch stays within ±0.125 and width falls in [0, 6).
                // offs and iters of 0 let generate derive the length from range, and scaleheight 3
                // makes the vertical radius triple the horizontal.
                float floatYaw = this.rand.floatv() * ((float)Math.PI * 2F);
                float floatPitch = (this.rand.floatv() - 0.5F) * 2.0F / 8.0F;
                float floatWidth = (this.rand.floatv() * 2.0F + this.rand.floatv()) * 2.0F;
                // Seeding generate with rand.longv() keeps the ravine's own many draws from
                // shifting rand.
                generate(this.rand.longv(), x, z, primer, centerX, centerY, centerZ, floatWidth, floatYaw, floatPitch, 0, 0, 3.0D);
            }
        }
    }
}
