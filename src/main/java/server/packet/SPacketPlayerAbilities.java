/*
 * Copies a living entity's flying and noclip states when built and sends them as one flag byte.
 */
package server.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;

import server.entity.living.Living;

public class SPacketPlayerAbilities implements PacketOutgoing
{
    private boolean flying;
    private boolean noClip;

    public SPacketPlayerAbilities(Living player)
    {
        this.flying = player.flying;
        this.noClip = player.noclip;
    }
    
	@Override
	public void writePacketData(PacketBuffer buf) throws IOException 
	{
        byte flags = 0;

        // Bit 0 holds flying and bit 1 holds noclip, so both set gives 3.
        flags = (byte)(flags | (this.flying ? 1 : (byte) 0));
        flags = (byte)(flags | (this.noClip ? 2 : (byte) 0));

        buf.writeByte(flags);
	}
}
