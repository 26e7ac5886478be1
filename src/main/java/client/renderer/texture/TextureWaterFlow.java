package client.renderer.texture;

/**
 * Flowing water: still water whose picture moves down.
 */
public class TextureWaterFlow extends TextureWater {
	public TextureWaterFlow(int size, int color) {
		super(size, color, true);
	}
}
