package client.packet;

import client.network.ClientPlayer;

import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Packet sent by the server to send portions of a chunk
 */
public class SPacketChunkData implements PacketIncoming<ClientPlayer> {
	/**The chunk position*/
	private int chunkX;
	private int chunkZ;
	/**The extended block data*/
	private int[] extend;
	/**The raw chunk data buffer*/
	private byte[] data;
	
	/**
	 * Returns the space used in bytes by the given number of segments
	 */
	public static int getSize(int segments, boolean biomes) {
		// Two bytes per block over a 16x16x16 segment; for example, one segment is 8192 bytes,
		// plus 1024 when biomes are included.
		int blk = segments * 2 * 16 * 16 * 16;
		int biome = (biomes ? 1024 : 0);
		return (blk + biome);
	}
	
	@Override
	public void readPacketData(PacketBuffer buf) throws IOException {
		chunkX = buf.readInt();
		chunkZ = buf.readInt();
		int count = buf.readVarInt();
		if (count < 0)
			throw new IOException("Invalid segment count: " + count);
		List<Integer> ext = new ArrayList<>();
		for (int z = 0; z < count; z++)
			ext.add(buf.readVarInt());
		// One VarInt per segment is read into extend before any block data.
		extend = ext.stream().mapToInt(Integer::intValue).toArray();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Each segment is read as a fixed block of getSize(1, false) bytes, with no biomes; one
		// block is read per extend entry, so the count also sets the data length.
		byte[] segment = new byte[getSize(1, false)];
		for (int z = 0; z < extend.length; z++) {
			buf.readBytes(segment);
			out.write(segment, 0, segment.length);
		}
		data = out.toByteArray();
	}

	@Override
	public void processPacket(ClientPlayer handler) {
		handler.handleChunkData(this);
	}
	
	/**Returns the chunk X*/
	public int getChunkX() {
		return chunkX;
	}
	
	/**Returns the chunk Z*/
	public int getChunkZ() {
		return chunkZ;
	}
	
	/**Returns the extended block data*/
	public int[] getExtend() {
		return extend;
	}
	
	/**Returns the raw chunk data*/
	public byte[] getData() {
		return data;
	}

}
