/*
 * Sends the four text lines of a sign at a block position. The position is written first, then the
 * lines in order.
 */
package server.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;
import common.util.LocalPos;

import java.io.IOException;

public class SPacketUpdateSign implements PacketOutgoing {
	private LocalPos blockPos;
	private String[] lines;

	public SPacketUpdateSign(LocalPos blockPosIn, String[] linesIn) {
		this.blockPos = blockPosIn;
		// Only the first four lines are kept, so the input must have at least four entries. Taking
		// a new array means later changes to the caller's array do not reach the packet.
		this.lines = new String[] { linesIn[0], linesIn[1], linesIn[2], linesIn[3] };
	}

	@Override
	public void writePacketData(PacketBuffer buf) throws IOException {
		buf.writeBlockPos(this.blockPos);

		for (int i = 0; i < 4; ++i) {
			buf.writeString(this.lines[i]);
		}
	}
}
