package client;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.Locale;

/**
 * Starts a Client the way main does up to reading its config file (initConsole), without a
 * window. Each start() stands for one start of the program with that config file.
 */
public final class ClientStart {
	private static boolean ready;

	private ClientStart() {
	}

	public static Client start(File config) throws ReflectiveOperationException {
		main();
		System.setProperty("config.file", config.getPath());
		Constructor<Client> cons = Client.class.getDeclaredConstructor();
		cons.setAccessible(true);
		Client client = cons.newInstance();
		client.initConsole();
		return client;
	}

	/**
	 * The program's own instance with its variables registered, for the screens that use it. Its
	 * config file does not exist, and it never saves.
	 */
	public static synchronized Client main() {
		if(!ready) {
			ready = true;
			Locale.setDefault(Locale.ROOT);
			try {
				File dir = Files.createTempDirectory("tcr").toFile();
				System.setProperty("config.file", new File(dir, ".tcrrc").getPath());
				System.setProperty("screenshot.directory", dir.getPath());
			}
			catch(IOException e) {
				throw new UncheckedIOException(e);
			}
			Client.CLIENT.initConsole();
			Client.CLIENT.fbX = 1280;
			Client.CLIENT.fbY = 800;
		}
		return Client.CLIENT;
	}
}
