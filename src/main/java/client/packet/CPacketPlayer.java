package client.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;

/**
 * Packet sent by the client to send the player state
 */
public class CPacketPlayer implements PacketOutgoing {
	/**The position*/
	protected double x, y, z;
	/**The rotation angles*/
	protected float yaw, pitch;
	/**Whether the user is on the ground*/
	protected boolean onGround;
	/**The camera flag*/
	protected boolean camera;
	/**Whether the position has changed*/
	protected boolean moving;
	/**Whether the rotation has changed*/
	protected boolean rotating;
	
	/**Creates a new CPacketPlayer packet*/
	public CPacketPlayer() {}
	
	/**Creates a new CPacketPlayer packet*/
	public CPacketPlayer(boolean isOnGround) {
		onGround = isOnGround;
	}
	
	@Override
	public void writePacketData(PacketBuffer buf) throws IOException {
		// Only two flags are written here: bit 0 for on-ground and bit 1 for camera. Position,
		// rotation, moving and rotating are not sent by this method.
		buf.writeByte((onGround ? 1 : 0) | (camera ? 2 : 0));
	}

}
