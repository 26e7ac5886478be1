package common.net;

import io.netty.bootstrap.Bootstrap;
import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.net.InetAddress;

public final class Networking {
	private Networking() {
	}

	/**
	 * Binds a TCP server socket and waits until it is bound. A null address binds all interfaces.
	 * Each accepted connection gets its pipeline from init.
	 */
	public static ChannelFuture bind(EventLoopGroup group, ChannelHandler init, InetAddress address, int port) {
		return new ServerBootstrap().group(group).channel(NioServerSocketChannel.class).childHandler(init)
			.localAddress(address, port).bind().syncUninterruptibly();
	}

	/**
	 * Connects to address:port over TCP and waits until the connection is made, so a failure is
	 * thrown here.
	 */
	public static Channel connect(EventLoopGroup group, ChannelHandler init, InetAddress address, int port) {
		return new Bootstrap().group(group).channel(NioSocketChannel.class).option(ChannelOption.TCP_NODELAY, true).handler(init)
			.connect(address, port).syncUninterruptibly().channel();
	}
}
