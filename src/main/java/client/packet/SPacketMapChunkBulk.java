/*
 * Decodes several chunk columns in one packet and passes them to the handler, which reads each one
 * by index through the getters. On the wire every chunk's header comes first, and all chunk bodies
 * follow afterward in the same order.
 */
package client.packet;

import client.network.ClientPlayer;

import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;

public class SPacketMapChunkBulk implements PacketIncoming<ClientPlayer> {
    private int[] xPositions;
    private int[] zPositions;
    /**
     * One varint list per chunk; its length also sets the size of that chunk's data array.
     */
    private int[][] chunksExtend;
    private byte[][] chunksData;

    @Override
    public void readPacketData(final PacketBuffer buf) throws IOException {
        final var size = buf.readVarInt();
        this.xPositions = new int[size];
        this.zPositions = new int[size];
        this.chunksData = new byte[size][];
        this.chunksExtend = new int[size][];
        for (var z = 0; z < size; ++z) {
            this.xPositions[z] = buf.readInt();
            this.zPositions[z] = buf.readInt();
            this.chunksExtend[z] = new int[buf.readVarInt()];
            for (var n = 0; n < this.chunksExtend[z].length; n++)
                this.chunksExtend[z][n] = buf.readVarInt();
            // The body length comes from SPacketChunkData.getSize with this chunk's list length.
            // If it differs from what was sent, every later body is read at the wrong offset.
            this.chunksData[z] = new byte[SPacketChunkData.getSize(this.chunksExtend[z].length, true)];
        }
        // This second loop follows the wire order: bodies come after all headers, and each one
        // fills exactly the array sized in the first loop.
        for (var x = 0; x < size; ++x)
            buf.readBytes(this.chunksData[x]);
    }

    @Override
    public void processPacket(final ClientPlayer handler) {
        handler.handleMapChunkBulk(this);
    }

    public int getChunkCount() {
        return this.xPositions.length;
    }

    public int getChunkX(final int index) {
        return this.xPositions[index];
    }

    public int getChunkZ(final int index) {
        return this.zPositions[index];
    }

    public int[] getChunkExtend(final int index) {
        return this.chunksExtend[index];
    }

    public byte[] getChunkBytes(final int index) {
        return this.chunksData[index];
    }
}
