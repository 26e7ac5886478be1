/*
 * Keeps a fixed cube of render chunks, 2 * distance + 1 per axis, in a flat array and reuses them
 * as the view moves. updateChunkPositions gives each slot a world position whose chunk coordinate
 * on each axis, modulo the count, equals the slot's index on that axis. Because of that rule,
 * markBlocksForUpdate and getRender find a chunk without searching: they floor-divide block
 * coordinates by 16 and wrap the result modulo the count. Every method uses the slot index (zSlot
 * * countY + ySlot) * countX + xSlot.
 */
package client.renderer.chunk;

import client.Client;
import client.renderer.Renderer;

import common.util.ExtMath;
import common.util.LocalPos;

public class ViewFrustum {

    private final Renderer renderer;
    private final Client gm;
    private final int countChunksY;
    private final int countChunksX;
    private final int countChunksZ;
    private final RenderChunk[] renders;

    /**
     * Floor division by 16, so negative block coordinates map to the chunk below: 17 gives 1, -1
     * gives -1, -16 gives -1 and -17 gives -2.
     */
    private static int bucketInt(int i) {
        return i < 0 ? -((-i - 1) / 16) - 1 : i / 16;
    }

    public ViewFrustum(Client gm, int distance, Renderer renderer) {
        this.renderer = renderer;
        this.gm = gm;
        this.countChunksX = distance * 2 + 1;
        this.countChunksY = this.countChunksX;
        this.countChunksZ = this.countChunksX;
        // One chunk per slot; the counts are equal on every axis, so the three factors are
        // interchangeable here.
        this.renders = new RenderChunk[this.countChunksX * this.countChunksY * this.countChunksZ];

        for (int z = 0; z < this.countChunksX; ++z) {
            for (int y = 0; y < this.countChunksY; ++y) {
                for (int x = 0; x < this.countChunksZ; ++x) {
                    // The loop variable added last to the index is also the one that sets the x
                    // position, so this matches the layout the other methods use; slot s starts at
                    // block 16 * s on each axis.
                    int index = (x * this.countChunksY + y) * this.countChunksX + z;
                    LocalPos pos = new LocalPos(16 * z, 16 * y, 16 * x);
                    this.renders[index] = new RenderChunk(this.gm, this.renderer, pos);
                }
            }
        }
    }

    public int getRenderAmount() {
        return this.renders.length;
    }

    public void deleteBuffers() {
        for (RenderChunk render : this.renders) {
            render.delete();
        }
    }

    // Wraps the chunk slot at the given index around the view position
    private int getPosition(int pos, int size, int index) {
        // offs is the slot's start at the origin; sft measures it from the low edge of a window
        // centred on pos, and the adjustment for negatives makes the later division round down
        // instead of toward zero.
        int offs = index * 16;
        int sft = offs - pos + size / 2;

        if (sft < 0) {
            sft -= size - 1;
        }

        // Subtracting whole multiples of size keeps the result congruent to offs, so the slot
        // keeps its chunk coordinate modulo the count, while moving it into [pos - size / 2, pos +
        // size / 2). With size 80 and pos 92, slots 0 to 4 get 80, 96, 112, 128 and 64.
        return offs - sft / size * size;
    }

    public void updateChunkPositions(double viewX, double viewY, double viewZ) {
        // Subtracting 8 aims at a chunk's centre: for view x 100 the window is [52, 132), holding
        // chunks starting at 64 through 128, so the chunk at 96 that holds the view is the middle
        // one.
        int x = ExtMath.floord(viewX) - 8;
        int y = ExtMath.floord(viewY) - 8;
        int z = ExtMath.floord(viewZ) - 8;
        int size = this.countChunksX * 16;

        for (int cx = 0; cx < this.countChunksX; ++cx) {
            int bx = this.getPosition(x, size, cx);

            for (int cz = 0; cz < this.countChunksZ; ++cz) {
                int bz = this.getPosition(z, size, cz);

                for (int cy = 0; cy < this.countChunksY; ++cy) {
                    int by = this.getPosition(y, size, cy);

                    RenderChunk render = this.renders[(cz * this.countChunksY + cy) * this.countChunksX + cx];
                    LocalPos pos = new LocalPos(bx, by, bz);

                    // setPosition is called only for slots whose position actually changed.
                    if (!pos.equals(render.getPosition())) {
                        render.setPosition(pos);
                    }
                }
            }
        }
    }

    /**
     * Inclusive block bounds become chunk coordinates, and every chunk in that range is marked
     * through the slot it wraps to; the slot's current position is not checked, and a range wider
     * than the cube visits some slots more than once.
     */
    public void markBlocksForUpdate(int fromX, int fromY, int fromZ, int toX, int toY, int toZ) {
        int x1 = bucketInt(fromX);
        int y1 = bucketInt(fromY);
        int z1 = bucketInt(fromZ);
        int x2 = bucketInt(toX);
        int y2 = bucketInt(toY);
        int z2 = bucketInt(toZ);

        for (int x = x1; x <= x2; ++x) {
            // The % operator keeps the dividend's sign, so negative chunk coordinates need the
            // added count: -1 % 5 is -1, giving slot 4.
            int cx = x % this.countChunksX;

            if (cx < 0) {
                cx += this.countChunksX;
            }

            for (int y = y1; y <= y2; ++y) {
                int cy = y % this.countChunksY;

                if (cy < 0) {
                    cy += this.countChunksY;
                }

                for (int z = z1; z <= z2; ++z) {
                    int cz = z % this.countChunksZ;

                    if (cz < 0) {
                        cz += this.countChunksZ;
                    }

                    int idx = (cz * this.countChunksY + cy) * this.countChunksX + cx;
                    RenderChunk render = this.renders[idx];
                    render.setNeedsUpdate(true);
                }
            }
        }
    }

    /**
     * Returns the slot that the chunk containing pos wraps to, without comparing that chunk's
     * stored position with pos.
     */
    public RenderChunk getRender(LocalPos pos) {
        int x = bucketInt(pos.getX());
        int y = bucketInt(pos.getY());
        int z = bucketInt(pos.getZ());
        x %= this.countChunksX;

        if (x < 0) {
            x += this.countChunksX;
        }

        y %= this.countChunksY;

        if (y < 0) {
            y += this.countChunksY;
        }

        z %= this.countChunksZ;

        if (z < 0) {
            z += this.countChunksZ;
        }

        int idx = (z * this.countChunksY + y) * this.countChunksX + x;
        return this.renders[idx];
    }
}
