package client.gui;

import static org.junit.jupiter.api.Assertions.*;

import client.ClientStart;
import client.window.Draw;

import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11;

/**
 * Needs the window (Xvfb in CI): GL state is only there with a context.
 */
class OverlayTest {
	/**
	 * GuiContainer draws its items with depth testing in drawPost and leaves it on; the overlays
	 * after it (stack counts, and tooltips: a box with its text a little behind it) are drawn
	 * without, as the hotbar's are, so they cover the items and the text shows on its box.
	 */
	@Test
	void overlaysAreDrawnWithoutDepthTest() throws Exception {
		ClientStart.window();
		final boolean[] depth = new boolean[1];
		final Gui gui = new Gui() {
			public void init(int width, int height) {
			}

			public String getTitle() {
				return "Test";
			}

			public void drawMainBackground() {
			}

			public void drawPost() {
				Draw.enableDepth();
			}

			public void drawOverlays() {
				depth[0] = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
			}
		};
		gui.render();
		assertFalse(depth[0]);
	}
}
