package client.packet;

import client.init.BlockMapping;
import client.network.ClientPlayer;
import client.world.StateClient;

import common.network.PacketBuffer;
import common.network.PacketIncoming;
import common.util.LocalPos;

import java.io.IOException;

/**
 * Packet sent by the server to send block destruction
 */
public class SPacketDestroyBlock implements PacketIncoming<ClientPlayer> {
	/**The block position*/
	private LocalPos position;
	/**The block state*/
	private StateClient destroyed;
	
	@Override
	public void readPacketData(PacketBuffer buf) throws IOException {
		position = buf.readBlockPos();
		// As in SPacketBlockChange, the state id is resolved through BlockMapping during reading;
		// here it is the state getState returns for the destroyed block.
		destroyed = BlockMapping.byId(buf.readVarInt());
	}

	@Override
	public void processPacket(ClientPlayer handler) {
		handler.handleDestroyBlock(this);
	}
	
	/** Returns the position */
	public LocalPos getPosition() {
		return position;
	}
	
	/** Returns the state */
	public StateClient getState() {
		return destroyed;
	}

}
