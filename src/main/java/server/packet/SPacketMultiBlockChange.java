/*
 * Sends many block changes within one chunk column: the column coordinates, then each change's
 * packed position and block state id. getPos rebuilds world coordinates from the packed form.
 */
package server.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;
import common.util.LocalPos;

import java.io.IOException;

import server.init.BlockMap;
import server.world.State;

public class SPacketMultiBlockChange implements PacketOutgoing
{
    private int posX;
    private int posZ;
    private BlockUpdateData[] changed;

    // position holds the local x in bits 36-39, the local z in bits 32-35 and y in the low 32 bits
    public static LocalPos getPos(int posX, int posZ, long position) 
    {
    	// The chunk coordinate shifted left by 4 plus the local offset gives the world coordinate,
    	// so posX 2 with local x 5 gives x 37; y is taken as is.
    	return new LocalPos(new LocalPos((posX << 4) + (int)(position >> 36 & 0xfL), (int)(position & 0xffffffffL), (posZ << 4) + (int)(position >> 32 & 0xfL)));
    }
    
    public SPacketMultiBlockChange(int posX, int posZ, BlockUpdateData[] changes)
    {
    	this.posX = posX;
    	this.posZ = posZ;
        this.changed = changes;
    }
    
	@Override
	public void writePacketData(PacketBuffer buf) throws IOException 
	{
        buf.writeInt(this.posX);
        buf.writeInt(this.posZ);
        buf.writeVarInt(this.changed.length);

        // Each change is written as the packed long position and then the state's BlockMap id as a
        // varint.
        for (BlockUpdateData change : this.changed)
        {
            buf.writeLong(change.getPosition());
            buf.writeVarInt(BlockMap.getId(change.getState()));
        }
	}
	
    /**
     * Holds one change: the position packed as getPos reads it, and the new state.
     */
    public static record BlockUpdateData(long getPosition, State getState) {}
}
