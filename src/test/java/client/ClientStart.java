package client;

import client.init.ObjectMapping;
import client.renderer.Shader;
import client.window.Draw;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Locale;

/**
 * Starts a Client the way main does up to reading its config file (initConsole); window() adds
 * what run() sets up. Each start() stands for one start of the program with that config file.
 */
public final class ClientStart {
	private static boolean ready;
	private static boolean window;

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
			ObjectMapping.register();
			Client.CLIENT.initConsole();
			Client.CLIENT.fbX = 1280;
			Client.CLIENT.fbY = 800;
		}
		return Client.CLIENT;
	}

	/**
	 * The program's instance as run() sets it up before its loop, on this thread: the window with
	 * its GL context, what init() builds in it, the shaders and the sound output (switched off, so
	 * no device is opened). It stays for all tests of the run.
	 */
	public static synchronized Client window() throws ReflectiveOperationException {
		final Client client = main();
		if(!window) {
			window = true;
			final String error = Draw.createWindow("TCR", false, msg -> {});
			if(error != null)
				throw new IllegalStateException(error);
			client.init();
			Shader.loadShaders();
			client.getVar("snd_enabled").parse("false");
			final Method sound = Client.class.getDeclaredMethod("startSound", boolean.class);
			sound.setAccessible(true);
			sound.invoke(client, true);
		}
		return client;
	}
}
