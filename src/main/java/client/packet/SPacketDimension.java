package client.packet;

import client.dimension.DimensionClient;
import client.dimension.GenInfo;
import client.network.ClientPlayer;

import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;

/**
 * Packet sent by the server to send dimension generator info
 */
public class SPacketDimension implements PacketIncoming<ClientPlayer> {
	/**The dimension generator info, or null*/
	private GenInfo dimension;
	
	@Override
	public void processPacket(ClientPlayer handler) {
		handler.handleDimension(this);
	}

	@Override
	public void readPacketData(PacketBuffer buf) throws IOException {
		// A false flag means no generator info: the dimension is set to null and readGen is not
		// called.
		if (buf.readBoolean())
			dimension = DimensionClient.readGen(buf);
		else dimension = null;
	}
	
	/**Returns the dimension*/
	public GenInfo getDimension() {
		return dimension;
	}

}
