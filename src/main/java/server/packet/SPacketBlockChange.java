/*
 * Tells the client that a single block changed. The position is written first, then the new block
 * state as its numeric id from BlockMap.
 */
package server.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;
import common.util.LocalPos;

import java.io.IOException;

import server.init.BlockMap;
import server.world.State;

public class SPacketBlockChange implements PacketOutgoing {

    private LocalPos position;
    private State state;

    public SPacketBlockChange(LocalPos pos, State state) {
        this.position = pos;
        this.state = state;
    }

    @Override
    public void writePacketData(PacketBuffer buf) throws IOException {
        buf.writeBlockPos(this.position);
        buf.writeVarInt(BlockMap.getId(this.state));
    }
}
