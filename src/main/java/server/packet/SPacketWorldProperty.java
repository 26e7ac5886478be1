/*
 * Sends a change to a world property. The WorldProperty enum value is written first, then its
 * float parameter.
 */
package server.packet;

import common.data.WorldProperty;
import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;

public class SPacketWorldProperty implements PacketOutgoing {

	private WorldProperty property;
	private float value;

	public SPacketWorldProperty(WorldProperty action, float param) {
		this.property = action;
		this.value = param;
	}

	@Override
	public void writePacketData(PacketBuffer buf) throws IOException {
		// The float is always written, whichever property is sent.
		buf.writeEnumValue(this.property);
		buf.writeFloat(value);
	}
}
