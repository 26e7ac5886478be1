/*
 * Sends the play mode; LOADING is sent alone, and every other mode carries a 16-bit type number.
 */
package server.packet;

import common.data.PlayMode;
import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;

public class SPacketMode implements PacketOutgoing {

	private final PlayMode mode;
	private final int type;
	
	public SPacketMode(PlayMode mode) {
		// The one-argument constructor accepts only LOADING, which has no type.
		if (mode != PlayMode.LOADING) throw new IllegalArgumentException();
		this.mode = mode;
		this.type = 0;
	}
	
	public SPacketMode(int type, PlayMode mode) {
		// The two-argument constructor accepts any mode except LOADING, so a type is always paired
		// with a mode that sends it.
		if (mode == PlayMode.LOADING) throw new IllegalArgumentException();
		this.mode = mode;
		this.type = type;
	}
	
	@Override
	public void writePacketData(PacketBuffer buf) throws IOException {
		buf.writeEnumValue(this.mode);
		// Only the low 16 bits are kept, so a type of 70000 goes out as 4464.
		if (this.mode != PlayMode.LOADING) buf.writeShort(this.type & 0xFFFF);
	}

}
