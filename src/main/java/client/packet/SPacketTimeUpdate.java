/*
 * Decodes a time message holding three longs named orbit, rotation and epoch, a server info string
 * and a latency value, in that fixed order, then hands itself to ClientPlayer.handleTimeUpdate.
 */
package client.packet;

import client.network.ClientPlayer;

import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;

public class SPacketTimeUpdate implements PacketIncoming<ClientPlayer> {
	
	private long orbit;
	private long rotation;
	private long epoch;
	private String serverInfo;
	private int ping;
	
	public void readPacketData(PacketBuffer buf) throws IOException {
		orbit = buf.readLong();
		rotation = buf.readLong();
		epoch = buf.readLong();
		// 512 is the length limit passed to readString, and the ping varint follows the string, so
		// getLatency depends on the string being consumed first.
		serverInfo = buf.readString(512);
		ping = buf.readVarInt();
	}
	
	public void processPacket(ClientPlayer handler) {
		handler.handleTimeUpdate(this);
	}
	
	public long getOrbit() {
		return orbit;
	}
	
	public long getRotation() {
		return rotation;
	}
	
	public long getEpoch() {
		return epoch;
	}
	
	public String getServerinfo() {
		return serverInfo;
	}
	
	public int getLatency() {
		return ping;
	}
	
}
