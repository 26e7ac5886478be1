/*
 * Decodes one window property update made of a window id, an index, a description string and a
 * float value, and passes it to ClientPlayer.handleWindowProperty.
 */
package client.packet;

import client.network.ClientPlayer;

import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;

public class SPacketWindowProperty implements PacketIncoming<ClientPlayer> {
	
	private int windowId;
	private int index;
	private String desc;
	private float value;

	public void processPacket(ClientPlayer handler) {
		handler.handleWindowProperty(this);
	}

	public void readPacketData(PacketBuffer buf) throws IOException {
		windowId = buf.readUnsignedByte();
		index = buf.readVarInt();
		desc = buf.readString(512);
		// A negative index means no float follows the string, so value is 0. For example, index -1
		// leaves 0.0, while index 3 reads four more bytes.
		value = index < 0 ? 0.0f : buf.readFloat();
	}
	
	public int getWindowId() {
		return windowId;
	}

	public int getIndex() {
		return index;
	}

	public String getDesc() {
		return desc;
	}

	public float getValue() {
		return value;
	}
}
