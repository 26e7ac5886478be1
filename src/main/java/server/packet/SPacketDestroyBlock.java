/*
 * Tells the receiver that the block at a position was destroyed, along with the state it had.
 */
package server.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;
import common.util.LocalPos;

import java.io.IOException;

import server.init.BlockMap;
import server.world.State;

public class SPacketDestroyBlock implements PacketOutgoing
{
    private LocalPos position;
    private State destroyed;

    public SPacketDestroyBlock(LocalPos pos, State state)
    {
        this.position = pos;
        this.destroyed = state;
    }
    
	@Override
	public void writePacketData(PacketBuffer buf) throws IOException 
	{
        buf.writeBlockPos(this.position);
        // The state is sent as its numeric id from BlockMap, so both sides need matching block id
        // tables.
        buf.writeVarInt(BlockMap.getId(this.destroyed));
	}
}
