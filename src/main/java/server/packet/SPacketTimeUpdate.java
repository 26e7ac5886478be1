/*
 * Sends time state to the client: orbit, rotation and epoch as longs, then a server info string
 * and a ping var-int. Values are stored unchanged by the constructor.
 */
package server.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;

public class SPacketTimeUpdate implements PacketOutgoing {

	private final long orbit;
	private final long rotation;
	private final long epoch;
	private final String serverInfo;
	private final int ping;
	
	public SPacketTimeUpdate(long orbit, long rotation, long epoch, String info, int ping) {
		this.orbit = orbit;
		this.rotation = rotation;
		this.epoch = epoch;
		this.serverInfo = info;
		this.ping = ping;
	}

	@Override
	public void writePacketData(PacketBuffer buf) throws IOException {
		// The reading side depends on this fixed field order: three longs, the string, then the
		// var-int.
		buf.writeLong(this.orbit);
		buf.writeLong(this.rotation);
		buf.writeLong(this.epoch);
		buf.writeString(this.serverInfo);
		buf.writeVarInt(this.ping);
	}

}
