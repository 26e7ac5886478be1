/*
 * Decodes a batch of block changes inside one chunk column: the chunk x and z, a count, then for
 * each change a packed long position and a state looked up through BlockMapping. Handlers turn
 * each packed position into a block position with getPos.
 */
package client.packet;

import client.init.BlockMapping;
import client.network.ClientPlayer;
import client.world.StateClient;

import common.network.PacketBuffer;
import common.network.PacketIncoming;
import common.util.LocalPos;

import java.io.IOException;

public class SPacketMultiBlockChange implements PacketIncoming<ClientPlayer> {
    private int posX;
    private int posZ;
    private BlockUpdateData[] changed;

    public record BlockUpdateData(long getPosition, StateClient getState) {
    }

    public static LocalPos getPos(final int posX, final int posZ, final long position) {
        // x is chunk x times 16 plus bits 36 to 39, z is chunk z times 16 plus bits 32 to 35, and
        // y is the low 32 bits. For example, posX 2 with 5 in bits 36 to 39 gives x 37.
        return new LocalPos(new LocalPos((posX << 4) + (int) (position >> 36 & 15L), (int) (position & 4294967295L), (posZ << 4) + (int) (position >> 32 & 15L)));
    }

    @Override
    public void readPacketData(final PacketBuffer buf) throws IOException {
        this.posX = buf.readInt();
        this.posZ = buf.readInt();
        this.changed = new BlockUpdateData[buf.readVarInt()];
        for (var i = 0; i < this.changed.length; ++i)
            this.changed[i] = new BlockUpdateData(buf.readLong(), BlockMapping.byId(buf.readVarInt()));
    }

    @Override
    public void processPacket(final ClientPlayer handler) {
        handler.handleMultiBlockChange(this);
    }

    public BlockUpdateData[] getChangedBlocks() {
        return changed;
    }

    public int getChunkPosX() {
        return posX;
    }

    public int getChunkPosZ() {
        return posZ;
    }
}
