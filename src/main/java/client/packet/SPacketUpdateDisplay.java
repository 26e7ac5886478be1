/*
 * Decodes a square image for a display at a block position and passes it to
 * ClientPlayer.handleUpdateDisplay as opaque ARGB pixels.
 */
package client.packet;

import client.network.ClientPlayer;

import io.netty.handler.codec.DecoderException;
import common.network.PacketBuffer;
import common.network.PacketIncoming;
import common.util.LocalPos;

import java.io.IOException;

public class SPacketUpdateDisplay implements PacketIncoming<ClientPlayer> {
	
	private int density;
	private LocalPos position;
	private int[] pixels;

	public void readPacketData(PacketBuffer buf) throws IOException {
		// The side length is sent in multiples of 16, so a byte from 1 to 16 gives 16 to 256,
		// while 0 or 17 and above fail. For example, byte 2 gives 32, so 1024 pixels and 3072
		// colour bytes follow.
		density = buf.readUnsignedByte() * 16;
		if (density < 16 || density > 256) throw new DecoderException("Incorrect density");
		position = buf.readBlockPos();
		pixels = new int[density * density];
		for (int i = 0; i < density * density; i++) {
			// Operands evaluate left to right, so the three bytes are read as red, green and blue,
			// and alpha is forced to 0xFF.
			pixels[i] = 0xFF000000 | buf.readUnsignedByte() << 16 | buf.readUnsignedByte() << 8 | buf.readUnsignedByte();
		}
	}

	public void processPacket(ClientPlayer handler) {
		handler.handleUpdateDisplay(this);
	}

	public LocalPos getPos() {
		return position;
	}

	public int[] getPixels() {
		return pixels;
	}
	
}
