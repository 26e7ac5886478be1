/*
 * Runs for each outgoing packet, reading the state from the NetConnection attached to the channel,
 * or the protocol's initial state before one is attached, and adds the bytes written to that
 * connection's count.
 */
package common.network;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

import java.io.IOException;

/**
 * Writes each packet as its id in the connection's current state, as a var int, followed by the
 * packet's own data.
 */
public class PacketEncoder<S> extends MessageToByteEncoder<PacketOutgoing> {
	private final ProtocolHandler<S> handler;

	public PacketEncoder(ProtocolHandler<S> handler) {
		this.handler = handler;
	}

	@Override
	protected void encode(ChannelHandlerContext ctx, PacketOutgoing packet, ByteBuf out) throws Exception {
		NetConnection<S> conn = NetConnection.get(ctx.channel());
		S state = conn == null ? this.handler.getInitialState() : conn.getConnectionState();
		int id = this.handler.getOutgoingId(state, packet);
		// A packet not registered for the current state fails here, before any byte is written.
		if (id < 0)
			throw new IOException("Paket " + packet.getClass().getSimpleName() + " kann in Zustand " + state + " nicht gesendet werden");
		// The count covers the id and the packet data, but not any length prefix.
		int start = out.writerIndex();
		PacketBuffer buf = new PacketBuffer(out);
		buf.writeVarInt(id);
		packet.writePacketData(buf);
		if (conn != null)
			conn.countWritten(out.writerIndex() - start);
	}
}
