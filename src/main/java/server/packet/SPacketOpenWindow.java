/*
 * Sends a request to open a window with an id, a title, a slot count and an input count.
 */
package server.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;

public class SPacketOpenWindow implements PacketOutgoing
{
    private int windowId;
    private String title;
    private int slotCount;
    private int inputs;

    public SPacketOpenWindow(int id, String title, int slots, int inputs)
    {
        this.windowId = id;
        this.title = title;
        this.slotCount = slots;
        this.inputs = inputs;
    }
    
	@Override
	public void writePacketData(PacketBuffer buf) throws IOException 
	{
        // The window id is written as a single byte.
        buf.writeByte(this.windowId);
        buf.writeString(this.title);
        // The input count is written before the slot count, the reverse of the constructor's
        // order.
        buf.writeVarInt(this.inputs);
        buf.writeVarInt(this.slotCount);
	}
}
