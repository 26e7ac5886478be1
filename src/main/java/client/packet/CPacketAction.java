package client.packet;

import common.data.PlayerAction;
import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;

/**
 * Packet sent by the client to send miscellaneous information
 */
public class CPacketAction implements PacketOutgoing {
	/**The action id*/
	private final PlayerAction action;
	/**The data value*/
	private final int auxData;
	
	/**
	 * Creates a new CPacketAction packet
	 * @param action The action
	 */
	public CPacketAction(PlayerAction action) {
		// Actions that carry no data send 0 as their aux value.
		this(action, 0);
	}
	
	/**
	 * Creates a new CPacketAction packet
	 * @param action The action
	 * @param auxData The action data
	 */
	public CPacketAction(PlayerAction action, int auxData) {
		this.action = action;
		this.auxData = auxData;
	}
	
	@Override
	public void writePacketData(PacketBuffer buf) throws IOException {
		// The enum comes first and the aux value second, as a VarInt; the wire layout is this
		// order.
		buf.writeEnumValue(action);
		buf.writeVarInt(auxData);
	}

}
