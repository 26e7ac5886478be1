/*
 * Sends one window property: the window id byte, a var-int index, a description string and, for
 * non-negative indexes, a float value.
 */
package server.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;

public class SPacketWindowProperty implements PacketOutgoing {

	private final int windowId;
	private final int index;
	private final String desc;
	private final float value;

	public SPacketWindowProperty(int windowId, int index, String desc, float value) {
		this.windowId = windowId;
		this.index = index;
		this.desc = desc;
		this.value = value;
	}

	@Override
	public void writePacketData(PacketBuffer buf) throws IOException {
		buf.writeByte(windowId);
		buf.writeVarInt(index);
		buf.writeString(desc);
		// A negative index sends only the description. The reader must check the index before
		// expecting a float.
		if (index >= 0) buf.writeFloat(value);
	}
}
