/*
 * Sends what item an entity holds in one equipment slot, and ProtocolServer writes the item data.
 */
package server.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;

import server.item.ItemStack;
import server.network.ProtocolServer;

public class SPacketEntityEquipment implements PacketOutgoing
{
    private int entityID;
    private int equipmentSlot;
    private ItemStack itemStack;

    public SPacketEntityEquipment(int entityIDIn, int slot, ItemStack itemStackIn)
    {
        this.entityID = entityIDIn;
        this.equipmentSlot = slot;
        // The packet stores itemStackIn.copy() rather than the caller's stack, and a null stack
        // stays null.
        this.itemStack = itemStackIn == null ? null : itemStackIn.copy();
    }
    
	@Override
	public void writePacketData(PacketBuffer buf) throws IOException 
	{
        buf.writeVarInt(this.entityID);
        // The slot is written as a short, after the entity id as a varint.
        buf.writeShort(this.equipmentSlot);
        // The stack, which may be null, is handed to ProtocolServer.writeItemStack with null and
        // two false options.
        ProtocolServer.writeItemStack(buf, this.itemStack, null, false, false);
	}
}
