package common.network;

import common.log.Log;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.ReadTimeoutException;
import io.netty.util.AttributeKey;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;

import java.net.SocketAddress;
import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Last handler of a connection's pipeline. It holds the connection state that the decoder and
 * encoder number packets by, hands every received packet to the current net handler (on the IO
 * thread; handlers move work to the main thread through NetHandler.checkThread) and sends
 * packets, queueing them while the channel is not open yet.
 */
public class NetConnection<S> extends SimpleChannelInboundHandler<PacketIncoming<?>> {
	private static final AttributeKey<NetConnection<?>> CONNECTION = AttributeKey.valueOf("connection");

	private record QueuedPacket(PacketOutgoing packet, GenericFutureListener<? extends Future<? super Void>> listener) {
	}

	private final ProtocolHandler<S> protocol;
	private final Queue<QueuedPacket> queue = new ArrayDeque<>();
	private volatile S state;
	private volatile Channel channel;
	private volatile SocketAddress address;
	private volatile NetHandler handler;
	private volatile String reason;
	private boolean disconnected;
	// only changed on the IO thread
	private volatile long readBytes;
	private volatile long writtenBytes;
	private volatile long readPackets;
	private volatile long writtenPackets;

	public NetConnection(ProtocolHandler<S> protocol) {
		this.protocol = protocol;
		this.state = protocol.getInitialState();
	}

	@SuppressWarnings("unchecked")
	static <S> NetConnection<S> get(Channel channel) {
		return (NetConnection<S>)channel.attr(CONNECTION).get();
	}

	@Override
	public void handlerAdded(ChannelHandlerContext ctx) throws Exception {
		ctx.channel().attr(CONNECTION).set(this);
	}

	@Override
	public void channelActive(ChannelHandlerContext ctx) throws Exception {
		super.channelActive(ctx);
		synchronized (this.queue) {
			this.address = ctx.channel().remoteAddress();
			this.channel = ctx.channel();
			this.flushQueue();
		}
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
		if (cause instanceof ReadTimeoutException) {
			Log.NETWORK.warn("Zeitüberschreitung bei Verbindung mit %s", this.address);
			this.closeChannel("Zeitüberschreitung");
		}
		// Writes that were still queued when the channel closed each fail again; the cause that
		// closed it was reported already.
		else if (ctx.channel().isOpen()) {
			Log.NETWORK.error(cause, "Fehler in Verbindung mit %s", this.address);
			this.closeChannel("Interner Fehler: " + cause);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void channelRead0(ChannelHandlerContext ctx, PacketIncoming<?> packet) throws Exception {
		if (this.channel != null && this.channel.isOpen()) {
			this.readPackets++;
			try {
				((PacketIncoming<NetHandler>)packet).processPacket(this.handler);
			}
			catch (NetHandler.ThreadQuickExitException e) {
			}
		}
	}

	void countRead(int bytes) {
		this.readBytes += bytes;
	}

	void countWritten(int bytes) {
		this.writtenBytes += bytes;
	}

	public S getConnectionState() {
		return this.state;
	}

	public void setConnectionState(S state) {
		this.state = state;
	}

	public void setNetHandler(NetHandler handler) {
		this.handler = handler;
	}

	public void sendPacket(PacketOutgoing packet) {
		this.sendPacket(packet, null);
	}

	/**
	 * The listener runs on the IO thread once the packet was written.
	 */
	public void sendPacket(PacketOutgoing packet, GenericFutureListener<? extends Future<? super Void>> listener) {
		synchronized (this.queue) {
			if (this.isChannelOpen()) {
				this.flushQueue();
				this.dispatch(packet, listener);
			}
			else {
				this.queue.add(new QueuedPacket(packet, listener));
			}
		}
	}

	private void flushQueue() {
		while (!this.queue.isEmpty()) {
			QueuedPacket queued = this.queue.poll();
			this.dispatch(queued.packet(), queued.listener());
		}
	}

	/**
	 * A packet that belongs to another state than the current one switches the connection to its
	 * state before it is encoded, so sending the first packet of the next phase enters it.
	 */
	private void dispatch(PacketOutgoing packet, GenericFutureListener<? extends Future<? super Void>> listener) {
		S packetState = this.protocol.getState(packet);
		Channel channel = this.channel;
		Runnable send = () -> {
			if (packetState != null && packetState != this.state)
				this.state = packetState;
			this.writtenPackets++;
			ChannelFuture future = channel.writeAndFlush(packet);
			if (listener != null)
				future.addListener(listener);
			future.addListener(ChannelFutureListener.FIRE_EXCEPTION_ON_FAILURE);
		};
		if (channel.eventLoop().inEventLoop())
			send.run();
		else
			channel.eventLoop().execute(send);
	}

	/**
	 * Sends what is still queued and ticks the net handler; called once per tick from the main
	 * thread.
	 */
	public void processReceivedPackets() {
		synchronized (this.queue) {
			if (this.isChannelOpen())
				this.flushQueue();
		}
		if (this.handler != null)
			this.handler.update();
	}

	public void closeChannel(String reason) {
		Channel channel = this.channel;
		if (channel != null && channel.isOpen()) {
			this.reason = reason;
			if (channel.eventLoop().inEventLoop())
				channel.close();
			else
				channel.close().awaitUninterruptibly();
		}
	}

	/**
	 * Tells the net handler once that the channel is closed, with the reason given when it was
	 * closed here.
	 */
	public void checkDisconnected() {
		if (this.channel != null && !this.channel.isOpen() && !this.disconnected) {
			this.disconnected = true;
			if (this.handler != null)
				this.handler.onDisconnect(this.reason != null ? this.reason : "Verbindung getrennt");
		}
	}

	public boolean hasNoChannel() {
		return this.channel == null;
	}

	public boolean isChannelOpen() {
		return this.channel != null && this.channel.isOpen();
	}

	public void disableAutoRead() {
		this.channel.config().setAutoRead(false);
	}

	public SocketAddress getAddress() {
		return this.address;
	}

	public long getReadBytes() {
		return this.readBytes;
	}

	public long getWrittenBytes() {
		return this.writtenBytes;
	}

	public long getReadPackets() {
		return this.readPackets;
	}

	public long getWrittenPackets() {
		return this.writtenPackets;
	}
}
