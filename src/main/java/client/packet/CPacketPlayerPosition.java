package client.packet;

import common.network.PacketBuffer;

import java.io.IOException;

/**
 * Packet sent by the client to send the player position
 */
public class CPacketPlayerPosition extends CPacketPlayer {
	/**Creates a new CPacketPlayerPosition packet*/
	public CPacketPlayerPosition(double x, double y, double z, boolean isOnGround) {
		this.x = x;
		this.y = y;
		this.z = z;
		onGround = isOnGround;
		moving = true;
	}
	
	@Override
	public void writePacketData(PacketBuffer buf) throws IOException {
		// The position comes before the flag byte of CPacketPlayer.
		buf.writeDouble(x);
		buf.writeDouble(y);
		buf.writeDouble(z);
		super.writePacketData(buf);
	}

}
