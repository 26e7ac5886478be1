/*
 * Sends a counted list of entity ids to remove.
 */
package server.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;

public class SPacketDestroyEntities implements PacketOutgoing
{
    private int[] entityIDs;

    /**
     * The constructor takes varargs, so callers can pass one id, several ids, or an existing
     * array, which is stored as is.
     */
    public SPacketDestroyEntities(int... entityIDsIn)
    {
        this.entityIDs = entityIDsIn;
    }
    
	@Override
	public void writePacketData(PacketBuffer buf) throws IOException 
	{
        // With no ids, only a count of 0 is written.
        buf.writeVarInt(this.entityIDs.length);

        for (int i = 0; i < this.entityIDs.length; ++i)
        {
            buf.writeVarInt(this.entityIDs[i]);
        }
	}

}
