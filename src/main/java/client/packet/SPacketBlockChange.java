package client.packet;

import client.init.BlockMapping;
import client.network.ClientPlayer;
import client.world.StateClient;

import common.network.PacketBuffer;
import common.network.PacketIncoming;
import common.util.LocalPos;

import java.io.IOException;

/**
 * Packet sent by the server to send block updates
 */
public class SPacketBlockChange implements PacketIncoming<ClientPlayer> {
	/**The block position*/
	private LocalPos position;
	/**The block state*/
	private StateClient state;
	
	@Override
	public void readPacketData(PacketBuffer buf) throws IOException {
		position = buf.readBlockPos();
		// The state arrives as a numeric id and is resolved through BlockMapping while reading, so
		// the client mapping must agree with the ids the server sends.
		state = BlockMapping.byId(buf.readVarInt());
	}

	@Override
	public void processPacket(ClientPlayer handler) {
		handler.handleBlockChange(this);
	}
	
	/** Returns the position */
	public LocalPos getPosition() {
		return position;
	}
	
	/** Returns the state */
	public StateClient getState() {
		return state;
	}

}
