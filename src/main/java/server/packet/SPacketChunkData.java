/*
 * Sends a chunk column's data: its coordinates as full ints, a count-prefixed list of ints, then
 * the data bytes.
 */
package server.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;

public class SPacketChunkData implements PacketOutgoing {

    private int chunkX;
    private int chunkZ;
    private int[] extend;
    private byte[] data;

    /**
     * Computes the data size as 8192 per segment (2*16*16*16), plus 1024 when biomes are included.
     * For example, 2 segments with biomes give 16384 + 1024 = 17408.
     */
    public static int getSize(int segments, boolean biomes) {
        int blk = segments * 2 * 16 * 16 * 16;
        int biome = biomes ? 1024 : 0;
        return blk + biome;
    }

    public SPacketChunkData(int x, int z, int[] extend, byte[] data) {
        this.chunkX = x;
        this.chunkZ = z;
        this.extend = extend;
        this.data = data;
    }

    @Override
    public void writePacketData(PacketBuffer buf) throws IOException {
        buf.writeInt(this.chunkX);
        buf.writeInt(this.chunkZ);
        buf.writeVarInt(this.extend.length);

        for (int z = 0; z < this.extend.length; z++)
            buf.writeVarInt(this.extend[z]);

        buf.writeBytes(this.data);
    }
}
