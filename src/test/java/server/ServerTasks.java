package server;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Waiting for a test server: tasks run on its thread as commands from standard input do.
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
}
