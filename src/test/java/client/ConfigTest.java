/*
 * Tests the client's config file and its input and volume variables. A file is read by a fresh
 * start, saved, and read again by the next start. Binds parse, format, report duplicates and take
 * the next input, and volumes reject values outside 0 to 100. Binds and volumes are static and
 * outlive each Client, so each test is followed by a reset to defaults.
 */
package client;

import static org.junit.jupiter.api.Assertions.*;

import client.audio.Volume;
import client.gui.Style;
import client.input.Bind;
import client.input.Button;
import client.input.Keysym;
import client.input.Wheel;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigTest {
	/**
	 * Also ends any wait for input and switches input back on, which the bind test leaves off.
	 */
	@AfterEach
	void defaults() {
		for(Bind bind : Bind.VALUES)
			bind.setDefault();
		for(Volume volume : Volume.VALUES)
			volume.setDefault();
		Bind.unsetWaiting();
		Bind.enableInput();
	}

	@Test
	void settingsAreReadAtStartSavedAndUsedAtTheNextStart(@TempDir Path dir) throws Exception {
		File file = dir.resolve(".tcrrc").toFile();
		// Besides valid values, the file holds a comment, an unknown name, a second
		// chunk_view_distance and a line without '='. The asserts expect 14, so reading goes on
		// past the bad lines and the later duplicate does not take effect.
		Files.writeString(file.toPath(), "draw_fog=false\ngui_theme=blue\nchunk_view_distance=14\nsnd_volume_sfx=77\nkey_forward=k\nkey_left=none\n"
			+ "phy_sensitivity=4.97\nsrv_last_user=tester\n# Kommentar\nno_such_var=1\nchunk_view_distance=99\nkeine Zuweisung");
		Client first = ClientStart.start(file);
		assertFalse(first.fog);
		assertSame(Style.BLUE, first.style);
		assertEquals(14, first.renderDistance);
		assertEquals("77", Volume.SFX.format());
		assertSame(Keysym.K, Bind.FORWARD.getInput());
		// The value none leaves the bind without an input.
		assertNull(Bind.LEFT.getInput());
		assertEquals("4.97", first.getVar("phy_sensitivity").format());
		assertEquals("tester", first.lastUser);

		assertTrue(first.getVar("draw_fov").parse("110"));
		assertTrue(first.getVar("crosshair_style").parse("dot"));
		assertTrue(first.getVar("gui_scale").parse("2"));
		assertTrue(Volume.MUSIC.parse("5"));
		first.save();
		List<String> lines = Files.readString(file.toPath()).lines().toList();
		// A float variable is written with its decimal part, so 110 becomes 110.0.
		assertTrue(lines.containsAll(List.of("draw_fov=110.0", "crosshair_style=dot", "gui_scale=2", "snd_volume_music=5", "key_forward=k",
			"key_left=none", "draw_fog=false", "gui_theme=blue")), lines::toString);

		// Resets the static binds and volumes so the values asserted on the second start can only
		// come from the file.
		this.defaults();
		Client next = ClientStart.start(file);
		for(String name : first.getVars())
			assertEquals(first.getVar(name).format(), next.getVar(name).format(), name);
		assertEquals(110.0f, next.fov);
		assertEquals(2, next.scaleVar);
		assertSame(Keysym.K, Bind.FORWARD.getInput());
		assertEquals("5", Volume.MUSIC.format());
	}

	@Test
	void bindsParseFormatAndTakeTheNextInputLikeTheBindsScreen() {
		ClientStart.main();
		assertTrue(Bind.ZOOM.parse("F10"));
		assertSame(Keysym.F10, Bind.ZOOM.getInput());
		assertEquals("f10", Bind.ZOOM.format());
		assertTrue(Bind.ZOOM.parse("scrup"));
		assertSame(Wheel.SCROLL_UP, Bind.ZOOM.getInput());
		assertTrue(Bind.ZOOM.parse("rmb"));
		// rmb is also PRIMARY_ITEM's input, so both report a duplicate until ZOOM is set to none.
		assertTrue(Bind.ZOOM.isDupe() && Bind.PRIMARY_ITEM.isDupe());
		assertFalse(Bind.ZOOM.parse("keine"));
		// A rejected value leaves the previous input in place.
		assertSame(Button.MOUSE_RIGHT, Bind.ZOOM.getInput());
		assertTrue(Bind.ZOOM.parse("none"));
		assertEquals("none", Bind.ZOOM.format());
		assertFalse(Bind.PRIMARY_ITEM.isDupe());
		Bind.ZOOM.setDefault();
		assertTrue(Bind.ZOOM.isDefault());
		assertEquals(Bind.ZOOM.getDefault(), Bind.ZOOM.format());

		// Saving first means the dirty flag asserted later comes from the new bind alone.
		Client.CLIENT.save();
		assertFalse(Client.CLIENT.isDirty());
		Bind.disableInput(Bind.ZOOM);
		assertSame(Bind.ZOOM, Bind.getWaiting());
		// While ZOOM waits, a key passed with false leaves its default Y, and the same key passed
		// with true is taken and ends the wait. The mouse button below is taken with false.
		Bind.setBind(Keysym.J, false);
		assertSame(Keysym.Y, Bind.ZOOM.getInput());
		Bind.setBind(Keysym.J, true);
		assertSame(Keysym.J, Bind.ZOOM.getInput());
		assertNull(Bind.getWaiting());
		assertTrue(Client.CLIENT.isDirty());
		Bind.enableInput();
		assertTrue(Bind.isInputEnabled());
		Bind.disableInput(Bind.ZOOM);
		Bind.setBind(Button.MOUSE_BTN_X, false);
		assertSame(Button.MOUSE_BTN_X, Bind.ZOOM.getInput());
	}

	@Test
	void volumesAcceptOnlyPercentages() {
		ClientStart.main();
		assertTrue(Volume.MASTER.parse("0"));
		assertFalse(Volume.MASTER.parse("101"));
		assertFalse(Volume.MASTER.parse("-1"));
		assertFalse(Volume.MASTER.parse("laut"));
		// The rejected values left the accepted 0 unchanged.
		assertEquals("0", Volume.MASTER.format());
		assertEquals("snd_volume_master", Volume.MASTER.getCVarName());
	}
}
