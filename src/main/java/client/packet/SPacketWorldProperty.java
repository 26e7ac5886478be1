/*
 * Decodes a world property update, an enum value chosen from WorldProperty.values() plus a float,
 * and delivers it to ClientPlayer.handleWorldProperty.
 */
package client.packet;

import client.network.ClientPlayer;

import common.data.WorldProperty;
import common.network.PacketBuffer;
import common.network.PacketIncoming;
import common.util.ExtMath;

import java.io.IOException;

public class SPacketWorldProperty implements PacketIncoming<ClientPlayer> {
	
	private WorldProperty property;
	private float value;

	public void readPacketData(PacketBuffer buf) throws IOException {
		property = buf.readEnumValue(WorldProperty.values());
		value = buf.readFloat();
	}

	public void processPacket(ClientPlayer handler) {
		handler.handleWorldProperty(this);
	}
	
	public WorldProperty getProperty() {
		return property;
	}
	
	/**
	 * The caller picks the range: clamp true limits the value to 0..1, and false limits it to plus
	 * or minus one million. For example, 1.5 gives 1.0 or 1.5.
	 */
	public float getValue(boolean clamp) {
		return ExtMath.clampf(value, clamp ? 0.0f : -1E06F, clamp ? 1.0f : 1E06F);
	}
}
