package common.network;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.CorruptedFrameException;

import java.util.List;

/**
 * Cuts the incoming stream into frames, each led by its length as a var int. A frame is passed on
 * only once all its bytes have arrived.
 */
public class PacketSplitter extends ByteToMessageDecoder {
	@Override
	protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
		in.markReaderIndex();
		int len = 0;
		for (int size = 0; size < 5; size++) {
			if (!in.isReadable()) {
				in.resetReaderIndex();
				return;
			}
			byte b = in.readByte();
			len |= (b & 0x7f) << size * 7;
			if ((b & 0x80) == 0) {
				if (len < 0)
					throw new CorruptedFrameException("Negative Paketlänge");
				if (in.readableBytes() < len) {
					in.resetReaderIndex();
					return;
				}
				out.add(in.readBytes(len));
				return;
			}
		}
		throw new CorruptedFrameException("Paketlänge ist länger als 32 Bit");
	}
}
