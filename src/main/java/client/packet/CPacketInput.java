package client.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;

/**
 * Packet sent by the client to send the movement input
 */
public class CPacketInput implements PacketOutgoing {
	/**The strafe and forward speeds*/
	private final float strafeSpeed, forwardSpeed;
	/**Whether jump and sneak are held*/
	private final boolean jumping, sneaking;
	/**Whether the input moves the server camera*/
	private final boolean camera;
	
	/**Creates a new CPacketInput packet*/
	public CPacketInput(float strafeSpeed, float forwardSpeed, boolean jumping, boolean sneaking, boolean camera) {
		this.strafeSpeed = strafeSpeed;
		this.forwardSpeed = forwardSpeed;
		this.jumping = jumping;
		this.sneaking = sneaking;
		this.camera = camera;
	}
	
	@Override
	public void writePacketData(PacketBuffer buf) throws IOException {
		buf.writeFloat(strafeSpeed);
		buf.writeFloat(forwardSpeed);
		// Bit 0 is jumping, bit 1 sneaking and bit 2 camera.
		buf.writeByte((jumping ? 1 : 0) | (sneaking ? 2 : 0) | (camera ? 4 : 0));
	}

}
