/*
 * Sends a square image for a display at a block position. It writes a size byte, the position,
 * then density × density pixels as red, green and blue bytes.
 */
package server.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;
import common.util.LocalPos;

import java.io.IOException;

public class SPacketUpdateDisplay implements PacketOutgoing {

	private int density;
	private LocalPos position;
	private int[] pixels;

	public SPacketUpdateDisplay(int density, LocalPos pos, int[] pixels) {
		this.density = density;
		this.position = pos;
		this.pixels = pixels;
	}

	@Override
	public void writePacketData(PacketBuffer buf) throws IOException {
		// Density is sent divided by 16, so a density of 32 goes out as 2.
		buf.writeByte(this.density / 16);
		buf.writeBlockPos(this.position);
		// pixels must hold at least density × density entries, in row-independent flat order.
		for (int i = 0; i < density * density; i++) {
			// Each pixel int is split into bits 16–23, 8–15 and 0–7, and the top byte is not sent;
			// 0x00FF8040 is written as 255, 128, 64.
			buf.writeByte(pixels[i] >> 16 & 0xff);
			buf.writeByte(pixels[i] >> 8 & 0xff);
			buf.writeByte(pixels[i] & 0xff);
		}
	}

}
