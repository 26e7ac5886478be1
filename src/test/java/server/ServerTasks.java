package server;

import static org.junit.jupiter.api.Assertions.assertTrue;

import client.Client;
import client.ClientStart;
import client.init.BlockMapping;
import client.init.RegistryDeserializer;
import client.network.ClientSyncHandler;
import client.packet.HPacketHandshake;
import client.packet.LPacketAcknowledge;
import client.packet.RPacketRegistry;
import common.data.ConnectState;
import common.network.NetConnection;
import common.network.NetHandler;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

/**
 * Waiting for a test server: tasks run on its thread as commands from standard input do. Clients
 * join it as the program's client does.
 */
final class ServerTasks {
	private ServerTasks() {
	}

	static void await(String what, Callable<Boolean> done) throws Exception {
		final long end = System.currentTimeMillis() + 60000L;
		while(!done.call()) {
			assertTrue(System.currentTimeMillis() < end, "Zeit\u00fcberschreitung: " + what);
			Thread.sleep(20L);
		}
	}

	static <T> T on(Server server, Callable<T> task) throws Exception {
		final CompletableFuture<T> result = new CompletableFuture<>();
		server.schedule(() -> {
			try {
				result.complete(task.call());
			}
			catch(Throwable t) {
				result.completeExceptionally(t);
			}
		});
		return result.get(30L, TimeUnit.SECONDS);
	}

	/**
	 * Joins over loopback as Client.connect(address, port, user) does, without its loading screens:
	 * the handshake, the registry loaded on the client's thread with its window, the
	 * acknowledgement, then play with the handler the test makes for the connection. A second
	 * client of a test shares the registry the first one loaded from the same server.
	 */
	@SuppressWarnings("unchecked")
	static <T extends NetHandler> T join(Server server, String user, Function<NetConnection<ConnectState>, T> play) throws Exception {
		final Client client = ClientStart.window();
		final Method connect = Client.class.getDeclaredMethod("connect", InetAddress.class, int.class);
		connect.setAccessible(true);
		final NetConnection<ConnectState> conn = (NetConnection<ConnectState>)connect.invoke(client, InetAddress.getLoopbackAddress(), server.getPort());
		final CompletableFuture<byte[]> registry = new CompletableFuture<>();
		// The packet arrives on the IO thread; ClientSyncHandler has it loaded on the client's thread.
		conn.setNetHandler(new ClientSyncHandler(conn, client) {
			public void handleRegistry(RPacketRegistry packet) {
				registry.complete(packet.getPayload());
			}
		});
		conn.sendPacket(new HPacketHandshake(14, user), future -> conn.setConnectionState(ConnectState.SYNC));
		final byte[] payload = registry.get(30L, TimeUnit.SECONDS);
		if(BlockMapping.byName("stone") == null)
			RegistryDeserializer.deserialize(payload, client);
		final T handler = play.apply(conn);
		conn.sendPacket(new LPacketAcknowledge(), future -> {
			conn.setConnectionState(ConnectState.PLAY);
			conn.setNetHandler(handler);
		});
		return handler;
	}
}
