package common.network;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.io.IOException;
import java.util.List;

/**
 * Turns each frame into a packet: its id as a var int, looked up in the protocol for the
 * connection's current state, then the packet's own data, which must use up the frame.
 */
public class PacketDecoder<S> extends ByteToMessageDecoder {
	private final ProtocolHandler<S> handler;

	public PacketDecoder(ProtocolHandler<S> handler) {
		this.handler = handler;
	}

	@Override
	protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
		int size = in.readableBytes();
		if (size == 0)
			return;
		NetConnection<S> conn = NetConnection.get(ctx.channel());
		S state = conn == null ? this.handler.getInitialState() : conn.getConnectionState();
		PacketBuffer buf = new PacketBuffer(in);
		int id = buf.readVarInt();
		PacketIncoming<?> packet = this.handler.createIncoming(state, id);
		if (packet == null)
			throw new IOException("Ungültige Paket-ID " + id + " in Zustand " + state);
		packet.readPacketData(buf);
		if (in.isReadable())
			throw new IOException("Paket " + packet.getClass().getSimpleName() + " (ID " + id + ") in Zustand " + state + " war größer als erwartet, " + in.readableBytes() + " Bytes übrig");
		if (conn != null)
			conn.countRead(size);
		out.add(packet);
	}
}
