package common.network;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

/**
 * Writes the length of each outgoing frame as a var int in front of it.
 */
public class PacketPrepender extends MessageToByteEncoder<ByteBuf> {
	@Override
	protected void encode(ChannelHandlerContext ctx, ByteBuf msg, ByteBuf out) throws Exception {
		int len = msg.readableBytes();
		out.ensureWritable(PacketBuffer.getVarIntSize(len) + len);
		new PacketBuffer(out).writeVarInt(len);
		out.writeBytes(msg, msg.readerIndex(), len);
	}
}
