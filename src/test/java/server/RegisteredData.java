package server;

import java.io.ByteArrayInputStream;

/**
 * Server.registerData may run only once per JVM: every test class that needs the registries calls
 * register() instead.
 */
final class RegisteredData {
	private static boolean done;

	private RegisteredData() {
	}

	static synchronized void register() {
		if(!done) {
			done = true;
			// Every server starts a console thread on standard input; give it an empty one.
			System.setIn(new ByteArrayInputStream(new byte[0]));
			Server.registerData();
		}
	}
}
