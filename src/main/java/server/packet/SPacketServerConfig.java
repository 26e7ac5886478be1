/*
 * Sends the server's time-flow and gravity settings as a var-int and then a float.
 */
package server.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;

import server.vars.Vars;

public class SPacketServerConfig implements PacketOutgoing {

	/**
	 * Both fields are read from Vars when the packet object is created, so later changes to Vars
	 * do not reach a packet that is already built.
	 */
	private final int timeFlow = Vars.timeFlow;
	private final float gravity = Vars.gravity;

	@Override
	public void writePacketData(PacketBuffer buf) throws IOException {
		buf.writeVarInt(timeFlow);
		buf.writeFloat(gravity);
	}

}
