package common.net.util.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Event loop group whose threads are daemons named "name #n", so they never keep the program
 * alive.
 */
public class NioEventLoopGroup extends io.netty.channel.nio.NioEventLoopGroup {
	public NioEventLoopGroup(String name) {
		super(0, factory(name));
	}

	private static ThreadFactory factory(String name) {
		AtomicInteger count = new AtomicInteger();
		return task -> {
			Thread thread = new Thread(task, name + " #" + count.incrementAndGet());
			thread.setDaemon(true);
			return thread;
		};
	}
}
