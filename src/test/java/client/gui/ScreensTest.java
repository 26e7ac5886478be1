/*
 * Lays out screens on the shared client from ClientStart.main() and checks their texts, element
 * positions and reactions to clicks, without a window. The client and the static RenderManager.gm
 * are shared by all tests, so the tests that change them put them back.
 */
package client.gui;

import static org.junit.jupiter.api.Assertions.*;

import client.Client;
import client.ClientStart;
import client.gui.element.Dropdown;
import client.gui.element.Slider;
import client.gui.character.GuiChar;
import client.gui.element.Toggle;
import client.input.Button;
import client.renderer.RenderManager;

import common.data.Color;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The screens laid out as the program shows them, without drawing them.
 */
class ScreensTest {
	private static Client gm;

	@BeforeAll
	static void start() {
		gm = ClientStart.main();
	}

	@Test
	void menuHasVersionLabelAndSplash() {
		GuiMenu.INSTANCE.init();
		assertEquals("Hauptmen\u00fc", GuiMenu.INSTANCE.getTitle());
		// The version label sits at (6, 6) and the splash is centred at y 105, so with main()'s
		// width of 1280 the lookup point is x 640. The splash text carries the violet code before
		// one of the listed strings.
		assertEquals(Color.VIOLET + "TCR Build #42", GuiMenu.INSTANCE.getElement(6, 6).getText());
		String splash = GuiMenu.INSTANCE.getElement(gm.fbX / 2, 105).getText();
		assertTrue(Arrays.stream(Splashes.SPLASHES).anyMatch(str -> splash.equals(Color.VIOLET + str)), splash);
	}

	@Test
	void infoShowsVersionCreditsAndLibraries() {
		GuiInfo.INSTANCE.init();
		assertEquals("\u00dcber dieses Programm", GuiInfo.INSTANCE.getTitle());
		// Colour codes are stripped first so the substring checks see plain text.
		String text = Color.stripCodes(GuiInfo.INSTANCE.infoLabel.getText());
		for(String part : new String[] {"TCR Build #42", "Mitwirkende dieses Programms", "LWJGL 3.3.6 - LWJGL, GLFW", "Netty 4.0.23-Final - net.*",
			"JOrbis 20101023 (JCraft)", "Nuked-OPL3 f2c9873 - OPLChip"})
			assertTrue(text.contains(part), part);
	}

	@Test
	void settingsScreensFindEveryVariableTheyName() {
		assertDoesNotThrow(() -> GuiOptions.INSTANCE.init());
		assertDoesNotThrow(() -> GuiBinds.INSTANCE.init());
	}

	/** Opened before the renderer has drawn a frame, the character screen waits for it. */
	@Test
	void characterScreenWaitsForTheRenderer() {
		final Client renderer = RenderManager.gm;
		// Null here is the state before the renderer's first frame, and finally puts the renderer
		// back for the other tests.
		RenderManager.gm = null;
		try {
			GuiChar.INSTANCE.init();
			for(int tick = 0; tick < 10; tick++)
				assertDoesNotThrow(GuiChar.INSTANCE::updateScreen);
		}
		finally {
			RenderManager.gm = renderer;
		}
	}

	@Test
	void selectorsSetTheirVariableAndMarkTheConfig() {
		// Saving first clears the dirty flag, so isDirty below reflects only the toggle's change.
		gm.save();
		Toggle fog = (Toggle)gm.getVar("draw_fog").selector(0, 0, 0, 0);
		fog.mouse(Button.MOUSE_LEFT, 1, 1, false, false);
		assertFalse(gm.fog);
		assertTrue(gm.isDirty());
		// A middle click returns each selector to its variable's default: fog on, distance 8,
		// theme DEFAULT.
		fog.mouse(Button.MOUSE_MIDDLE, 1, 1, false, false);
		assertTrue(gm.fog);

		Slider distance = (Slider)gm.getVar("chunk_view_distance").selector(0, 0, 0, 0);
		// Pressing and releasing at x 315 sets the maximum distance, 32.
		distance.mouse(Button.MOUSE_LEFT, 315, 5, false, false);
		distance.mouserel(Button.MOUSE_LEFT, 315, 5);
		assertEquals(32, gm.renderDistance);
		distance.mouse(Button.MOUSE_MIDDLE, 1, 1, false, false);
		assertEquals(8, gm.renderDistance);

		Dropdown<?> theme = (Dropdown<?>)gm.getVar("gui_theme").selector(0, 0, 0, 0);
		// The first left click opens the list, and the second picks the entry at that height,
		// which is BLUE.
		theme.mouse(Button.MOUSE_LEFT, 10, 10, false, false);
		theme.mouse(Button.MOUSE_LEFT, 10, 26 + 3 * Gui.FONT.getHeight() + 1, false, false);
		assertSame(Style.BLUE, gm.style);
		theme.mouse(Button.MOUSE_MIDDLE, 10, 10, false, false);
		assertSame(Style.DEFAULT, gm.style);
		// Puts back main()'s framebuffer size, which the menu test's splash lookup at fbX / 2
		// depends on.
		gm.fbX = 1280;
		gm.fbY = 800;
	}
}
