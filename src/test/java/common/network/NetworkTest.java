/*
 * Sends one packet type through the netty pipeline and checks that it arrives intact. It does this
 * twice: over a real loopback socket, and through embedded channels where the frame is delivered
 * in two halves. Probe writes its fields and reads them back in the same order, and processPacket
 * hands the decoded copy to a Receiver's future. One ProtocolHandler registers Probe as incoming
 * in MAIN and another as outgoing, so each side knows it in one direction only. Every connection
 * must be in MAIN before a Probe passes. Both tests compare the result against a fresh probe()
 * field by field.
 */
package common.network;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import common.net.Networking;
import common.net.util.concurrent.NioEventLoopGroup;
import common.util.LocalPos;

import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.timeout.ReadTimeoutHandler;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class NetworkTest {
	/**
	 * START is the state each ProtocolHandler begins in, but Probe is registered only for MAIN.
	 */
	enum State { START, MAIN }

	/**
	 * Both sides pass Kind.values() to read these back, so writer and reader must share the same
	 * constants.
	 */
	enum Kind { LOW, HIGH }

	static class Receiver implements NetHandler {
		/**
		 * Completed by the first Probe processed; CompletableFuture.complete does nothing once the
		 * future is done, so later packets do not replace it.
		 */
		final CompletableFuture<Probe> received = new CompletableFuture<>();

		@Override
		public void onDisconnect(String reason) {
		}
	}

	/** Written by one side and read by the other, field for field. */
	public static class Probe implements PacketIncoming<Receiver>, PacketOutgoing {
		int id;
		String text;
		double value;
		LocalPos pos;
		Kind kind;
		/**
		 * The constructor never sets this field, so it stays null and exercises the null path of
		 * writeEnumOrNull and readEnumOrNull.
		 */
		Kind none;
		byte[] data;

		/**
		 * readPacketData assigns every field, so an empty instance is enough for the receiving
		 * side.
		 */
		public Probe() {
		}

		Probe(int id, String text, double value, LocalPos pos, Kind kind, byte[] data) {
			this.id = id;
			this.text = text;
			this.value = value;
			this.pos = pos;
			this.kind = kind;
			this.data = data;
		}

		@Override
		public void writePacketData(PacketBuffer buf) throws IOException {
			// This order must match readPacketData field for field, or every later value is
			// decoded from the wrong bytes.
			buf.writeVarInt(this.id);
			buf.writeString(this.text);
			buf.writeDouble(this.value);
			buf.writeBlockPos(this.pos);
			buf.writeEnumValue(this.kind);
			buf.writeEnumOrNull(this.none);
			buf.writeByteArray(this.data);
		}

		@Override
		public void readPacketData(PacketBuffer buf) throws IOException {
			this.id = buf.readVarInt();
			this.text = buf.readString(64);
			this.value = buf.readDouble();
			this.pos = buf.readBlockPos();
			this.kind = buf.readEnumValue(Kind.values());
			this.none = buf.readEnumOrNull(Kind.values());
			this.data = buf.readByteArray();
		}

		@Override
		public void processPacket(Receiver handler) {
			// Runs on the receiving connection and passes the decoded instance to whoever waits on
			// received.
			handler.received.complete(this);
		}
	}

	private static ProtocolHandler<State> receiving() {
		return new ProtocolHandler<>(State.START, State.values()).incoming(State.MAIN, Probe.class).build();
	}

	private static ProtocolHandler<State> sending() {
		return new ProtocolHandler<>(State.START, State.values()).outgoing(State.MAIN, Probe.class).build();
	}

	private static Probe probe() {
		// The values cover a negative var int, text with non-ASCII characters, a position with a
		// negative and a large coordinate, and a byte array holding a negative byte.
		return new Probe(-300, "Grüße \uE012\uE345 Welt", 2.5, new LocalPos(-12, 70, 123456), Kind.HIGH, new byte[] {1, -2, 3});
	}

	private static void assertSame(Probe expected, Probe actual) {
		assertEquals(expected.id, actual.id);
		assertEquals(expected.text, actual.text);
		// Compared without tolerance, so the double must survive the round trip bit for bit.
		assertEquals(expected.value, actual.value);
		assertEquals(expected.pos.getX(), actual.pos.getX());
		assertEquals(expected.pos.getY(), actual.pos.getY());
		assertEquals(expected.pos.getZ(), actual.pos.getZ());
		assertEquals(expected.kind, actual.kind);
		// The decoded null enum must stay null.
		assertNull(actual.none);
		assertArrayEquals(expected.data, actual.data);
	}

	/** The pipeline as Server.bind and Client.connect build it. */
	private static ChannelInitializer<Channel> pipeline(ProtocolHandler<State> handler, NetConnection<State> conn) {
		return new ChannelInitializer<Channel>() {
			@Override
			protected void initChannel(Channel channel) throws Exception {
				// Inbound bytes pass the splitter, then the decoder, then conn. Outbound packets
				// from conn run tail to head: the encoder first, then the prepender.
				// ReadTimeoutHandler takes its int as seconds.
				channel.pipeline().addLast("timeout", new ReadTimeoutHandler(30)).addLast("splitter", new PacketSplitter()).addLast("decoder", new PacketDecoder(handler))
					.addLast("prepender", new PacketPrepender()).addLast("encoder", new PacketEncoder(handler)).addLast("packet_handler", conn);
			}
		};
	}

	@Test
	void loopback() throws Exception {
		NioEventLoopGroup group = new NioEventLoopGroup("Test IO");
		ProtocolHandler<State> serverProtocol = receiving();
		NetConnection<State> server = new NetConnection<>(serverProtocol);
		Receiver receiver = new Receiver();
		server.setNetHandler(receiver);
		// The server is put in MAIN before binding, so the first Probe is already accepted.
		server.setConnectionState(State.MAIN);
		// Port 0 lets the system pick a free port, which is read back from the bound channel on
		// the next line.
		ChannelFuture endpoint = Networking.bind(group, pipeline(serverProtocol, server), InetAddress.getLoopbackAddress(), 0);
		try {
			int port = ((InetSocketAddress)endpoint.channel().localAddress()).getPort();
			ProtocolHandler<State> clientProtocol = sending();
			NetConnection<State> client = new NetConnection<>(clientProtocol);
			Networking.connect(group, pipeline(clientProtocol, client), InetAddress.getLoopbackAddress(), port);
			CompletableFuture<Boolean> sent = new CompletableFuture<>();
			// The listener receives the write's ChannelFuture, and sent records whether that write
			// succeeded.
			client.sendPacket(probe(), future -> sent.complete(future.isSuccess()));
			assertEquals(true, sent.get(5, TimeUnit.SECONDS));
			// The client was never put in MAIN here; the test expects it to be in MAIN after the
			// send.
			assertEquals(State.MAIN, client.getConnectionState());
			assertSame(probe(), receiver.received.get(5, TimeUnit.SECONDS));
			assertEquals(1L, client.getWrittenPackets());
			// Checked only after the Probe has been processed, so every byte the client wrote has
			// been counted on the server.
			assertEquals(client.getWrittenBytes(), server.getReadBytes());
			client.closeChannel("Test beendet");
		}
		finally {
			// Closes the server channel even when an assertion fails, and waits for the close to
			// finish.
			endpoint.channel().close().sync();
		}
	}

	@Test
	void frameInTwoParts() {
		EmbeddedChannel out = new EmbeddedChannel(new PacketPrepender(), new PacketEncoder<>(sending()));
		NetConnection<State> sender = new NetConnection<>(sending());
		sender.setConnectionState(State.MAIN);
		// Added last, so writeOutbound passes the Probe through sender, then the encoder, then the
		// prepender.
		out.pipeline().addLast(sender);
		out.writeOutbound(probe());
		ByteBuf frame = (ByteBuf)out.readOutbound();

		NetConnection<State> conn = new NetConnection<>(receiving());
		Receiver receiver = new Receiver();
		conn.setNetHandler(receiver);
		conn.setConnectionState(State.MAIN);
		EmbeddedChannel in = new EmbeddedChannel(new PacketSplitter(), new PacketDecoder<>(receiving()), conn);
		// For example, a 41-byte frame gives half = 20. readBytes moves the reader index, so frame
		// keeps the other 21 bytes for the second write.
		int half = frame.readableBytes() / 2;
		in.writeInbound(frame.readBytes(half));
		// The splitter holds the incomplete frame, so nothing reaches the decoder yet.
		assertEquals(false, receiver.received.isDone());
		in.writeInbound(frame);
		// EmbeddedChannel runs its handlers during writeInbound, so the packet is already
		// delivered and getNow needs no wait.
		assertSame(probe(), receiver.received.getNow(null));
	}
}
