package client.renderer.chunk;

import client.Client;
import client.init.BlockMapping;
import client.renderer.Renderer;
import client.world.ChunkClient;
import client.world.IBlockAreaClient;
import client.world.StateClient;

import common.util.LocalPos;
import common.util.MutablePos;

import java.util.Arrays;

/**
 * Copy of the block states of one 16^3 section and a border of two blocks around it, taken when a
 * build starts, so the builder reads one consistent picture. Light values are computed the first
 * time they are asked for. Positions outside the copy are read from the world.
 */
public class RenderCache implements IBlockAreaClient {
    private static final int BORDER = 2;
    private static final int SIZE = 16 + BORDER * 2;

    private final Client gm;
    private final Renderer renderer;
    private final int minX;
    private final int minY;
    private final int minZ;
    private final StateClient[] states = new StateClient[SIZE * SIZE * SIZE];
    private final int[] lights = new int[SIZE * SIZE * SIZE];
    private final boolean empty;

    public RenderCache(Client gm, Renderer renderer, LocalPos pos) {
        this.gm = gm;
        this.renderer = renderer;
        this.minX = pos.getX() - BORDER;
        this.minY = pos.getY() - BORDER;
        this.minZ = pos.getZ() - BORDER;
        Arrays.fill(this.lights, -1);
        StateClient air = BlockMapping.air.getState();
        MutablePos mpos = new MutablePos();
        boolean empty = true;

        for (int x = 0; x < SIZE; ++x) {
            for (int z = 0; z < SIZE; ++z) {
                ChunkClient chunk = gm.getChunk((this.minX + x) >> 4, (this.minZ + z) >> 4);

                for (int y = 0; y < SIZE; ++y) {
                    StateClient state = chunk == null ? air : chunk.getState(mpos.set(this.minX + x, this.minY + y, this.minZ + z));
                    this.states[(y * SIZE + z) * SIZE + x] = state;

                    // Only the section itself decides whether there is anything to build.
                    if (empty && state != air && x >= BORDER && x < SIZE - BORDER && y >= BORDER && y < SIZE - BORDER && z >= BORDER && z < SIZE - BORDER) {
                        empty = false;
                    }
                }
            }
        }

        this.empty = empty;
    }

    private int getIndex(LocalPos pos) {
        int x = pos.getX() - this.minX;
        int y = pos.getY() - this.minY;
        int z = pos.getZ() - this.minZ;
        return x >= 0 && x < SIZE && y >= 0 && y < SIZE && z >= 0 && z < SIZE ? (y * SIZE + z) * SIZE + x : -1;
    }

    /**
     * True when the section holds nothing but air.
     */
    public boolean isEmpty() {
        return this.empty;
    }

    @Override
    public StateClient getState(LocalPos pos) {
        int index = this.getIndex(pos);

        if (index >= 0) {
            return this.states[index];
        }

        ChunkClient chunk = this.gm.getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        return chunk == null ? BlockMapping.air.getState() : chunk.getState(pos);
    }

    public int getCombinedLight(LocalPos pos) {
        int index = this.getIndex(pos);

        if (index < 0) {
            return this.renderer.getCombinedLight(pos);
        }

        int light = this.lights[index];

        if (light < 0) {
            light = this.lights[index] = this.renderer.getCombinedLight(pos);
        }

        return light;
    }
}
