package client.packet;

import common.network.PacketBuffer;

import java.io.IOException;

/**
 * Packet sent by the client to send the player position and rotation
 */
public class CPacketPlayerPosLook extends CPacketPlayer {
	/**Creates a new CPacketPlayerPosLook packet*/
	public CPacketPlayerPosLook(double x, double y, double z, float yaw, float pitch, boolean isOnGround) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.yaw = yaw;
		this.pitch = pitch;
		onGround = isOnGround;
		moving = true;
		rotating = true;
	}
	
	/**Marks the packet as a server camera update*/
	public CPacketPlayerPosLook setCamera() {
		camera = true;
		return this;
	}
	
	@Override
	public void writePacketData(PacketBuffer buf) throws IOException {
		// Position and angles come before the flag byte of CPacketPlayer.
		buf.writeDouble(x);
		buf.writeDouble(y);
		buf.writeDouble(z);
		buf.writeFloat(yaw);
		buf.writeFloat(pitch);
		super.writePacketData(buf);
	}

}
