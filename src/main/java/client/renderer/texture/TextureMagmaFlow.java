package client.renderer.texture;

/**
 * Flowing magma: still magma whose picture moves down.
 */
public class TextureMagmaFlow extends TextureMagma {
	public TextureMagmaFlow(int size) {
		super(size, true);
	}
}
