package client.gui;

import static org.junit.jupiter.api.Assertions.*;

import client.Client;
import client.ClientStart;
import client.gui.element.Field;
import client.input.Keysym;

import org.junit.jupiter.api.Test;

/**
 * The console's own completion of client variables (lines starting with "#" are completed and run
 * without the server) and its history of sent lines, keyed as the player types them.
 */
class ConsoleScreenTest {
	private static void type(Gui gui, String text) {
		for(char c : text.toCharArray())
			gui.character(c);
	}

	@Test
	void tabCompletesVariablesAndUpRecallsSentLines() {
		Client gm = ClientStart.main();
		GuiConsole con = GuiConsole.INSTANCE.setFull(true);
		con.init();
		Field field = (Field)con.selected;
		type(con, "#con_a");
		con.key(Keysym.TAB, false, false);
		assertEquals("#con_autoclose", field.getText());
		// A value completes after the name: a switch offers its other state first.
		type(con, " ");
		con.key(Keysym.TAB, false, false);
		assertEquals("#con_autoclose " + !gm.conAutoclose, field.getText());

		// With several matches and nothing more in common, Tab goes through them and starts over.
		while(field.getText().length() > 5)
			con.key(Keysym.BACKSPACE, false, false);
		con.key(Keysym.TAB, false, false);
		assertEquals("#con_autoclose", field.getText());
		con.key(Keysym.TAB, false, false);
		assertEquals("#con_loglevel", field.getText());
		con.key(Keysym.TAB, false, false);
		con.key(Keysym.TAB, false, false);
		assertEquals("#con_autoclose", field.getText());

		// Return runs the line and clears the field; up brings sent lines back, down the line being typed.
		con.key(Keysym.RETURN, false, false);
		field.setText("#con_timestamps");
		con.key(Keysym.RETURN, false, false);
		type(con, "neu");
		con.key(Keysym.UP, false, false);
		assertEquals("#con_timestamps", field.getText());
		con.key(Keysym.UP, false, false);
		assertEquals("#con_autoclose", field.getText());
		con.key(Keysym.DOWN, false, false);
		con.key(Keysym.DOWN, false, false);
		assertEquals("neu", field.getText());
	}
}
