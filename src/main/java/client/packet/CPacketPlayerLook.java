package client.packet;

import common.network.PacketBuffer;

import java.io.IOException;

/**
 * Packet sent by the client to send the player rotation
 */
public class CPacketPlayerLook extends CPacketPlayer {
	/**Creates a new CPacketPlayerLook packet*/
	public CPacketPlayerLook(float yaw, float pitch, boolean isOnGround) {
		this.yaw = yaw;
		this.pitch = pitch;
		onGround = isOnGround;
		rotating = true;
	}
	
	@Override
	public void writePacketData(PacketBuffer buf) throws IOException {
		// The angles come before the flag byte of CPacketPlayer.
		buf.writeFloat(yaw);
		buf.writeFloat(pitch);
		super.writePacketData(buf);
	}

}
