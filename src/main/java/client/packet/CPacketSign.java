package client.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;
import common.util.LocalPos;

import java.io.IOException;

/**
 * Packet sent by the client to finish editing a sign
 */
public class CPacketSign implements PacketOutgoing {
	/**The position and lines*/
	private final LocalPos pos;
	private final String[] lines;
	
	/**
	 * Creates a new CPacketSign packet
	 * @param pos The block position
	 * @param lines The text lines
	 */
	public CPacketSign(LocalPos pos, String[] lines) {
		this.pos = pos;
		// Exactly four lines are kept, each cut to 50 characters; the input needs at least four
		// non-null entries or construction throws.
		this.lines = new String[] {
			(lines[0].length() > 50 ? lines[0].substring(0, 50) : lines[0]),
			(lines[1].length() > 50 ? lines[1].substring(0, 50) : lines[1]),
			(lines[2].length() > 50 ? lines[2].substring(0, 50) : lines[2]),
			(lines[3].length() > 50 ? lines[3].substring(0, 50) : lines[3])
		};
	}
	
	@Override
	public void writePacketData(PacketBuffer buf) throws IOException {
		buf.writeBlockPos(pos);
		// Four strings always follow the position, matching the fixed array built in the
		// constructor.
		for (int z = 0; z < 4; z++)
			buf.writeString(lines[z]);
	}

}
