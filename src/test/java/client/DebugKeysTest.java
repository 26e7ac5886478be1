/*
 * Checks the client's debug key table through reflection. A private registration fills a map from
 * keys to records, a second registration fails, and running the stored actions toggles private
 * client flags.
 */
package client;

import static org.junit.jupiter.api.Assertions.*;

import client.input.Keysym;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.RecordComponent;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DebugKeysTest {
	/**
	 * Reads a private Client field by name. Boolean fields come back boxed, so the asserts compare
	 * against Boolean values.
	 */
	private static Object field(Client client, String name) throws ReflectiveOperationException {
		Field field = Client.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(client);
	}

	/** Runs the function registered for the key as the cheat bind plus that key does. */
	private static void press(Map<Keysym, ?> debug, Keysym key) throws ReflectiveOperationException {
		Object func = debug.get(key);
		// The action is the record's second component, an object with an execute(Keysym) method.
		// Both the accessor and the method are made accessible so the calls work whatever the
		// access of their classes.
		RecordComponent runner = func.getClass().getRecordComponents()[1];
		runner.getAccessor().setAccessible(true);
		Object run = runner.getAccessor().invoke(func);
		Method exec = run.getClass().getMethod("execute", Keysym.class);
		exec.setAccessible(true);
		exec.invoke(run, key);
	}

	@Test
	void eachKeyIsRegisteredOnceAndTogglesItsSetting(@TempDir Path dir) throws Exception {
		Client client = ClientStart.start(dir.resolve(".tcrrc").toFile());
		Method register = Client.class.getDeclaredMethod("registerDebug");
		register.setAccessible(true);
		register.invoke(client);
		Map<Keysym, ?> debug = (Map<Keysym, ?>)field(client, "debug");
		// Each of the 28 keys is mapped once. Registering again throws IllegalStateException,
		// which reflection wraps in InvocationTargetException.
		assertEquals(28, debug.size());
		assertTrue(debug.keySet().containsAll(java.util.List.of(Keysym.H, Keysym.S, Keysym.V, Keysym.LESS_THAN, Keysym.SPACE)));
		InvocationTargetException twice = assertThrows(InvocationTargetException.class, () -> register.invoke(client));
		assertInstanceOf(IllegalStateException.class, twice.getCause());

		press(debug, Keysym.E);
		press(debug, Keysym.U);
		press(debug, Keysym.O);
		assertEquals(true, field(client, "debugPlayer"));
		assertEquals(false, field(client, "showHud"));
		assertEquals(true, field(client, "renderOutlines"));
		// A second E press restores debugPlayer, so the action toggles the flag rather than only
		// setting it.
		press(debug, Keysym.E);
		assertEquals(false, field(client, "debugPlayer"));
	}
}
