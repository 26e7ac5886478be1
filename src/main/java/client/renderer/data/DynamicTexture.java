package client.renderer.data;

import client.window.Draw;

import java.awt.image.BufferedImage;

/**
 * A texture whose pixels are changed by the program: write into getData, then call
 * updateTexture.
 */
public class DynamicTexture extends Texture {
	private final int width;
	private final int height;
	private final int[] data;
	private boolean allocated;

	public DynamicTexture(int width, int height) {
		this.width = width;
		this.height = height;
		this.data = new int[width * height];
	}

	public int[] getData() {
		return this.data;
	}

	public int getWidth() {
		return this.width;
	}

	public int getHeight() {
		return this.height;
	}

	/**
	 * Uploads the ARGB pixels; the first upload creates the texture in its size.
	 */
	public void updateTexture() {
		Draw.bindTexture(this.getGlTextureId());
		if(!this.allocated) {
			final BufferedImage img = new BufferedImage(this.width, this.height, BufferedImage.TYPE_INT_ARGB);
			img.setRGB(0, 0, this.width, this.height, this.data, 0, this.width);
			Draw.setParams(false, false, false, false, 1);
			Draw.uploadTexture(img);
			this.allocated = true;
		}
		else {
			Draw.uploadTexture(this.data, 0, 0, this.width, this.height);
		}
	}

	@Override
	public int deleteGlTexture() {
		this.allocated = false;
		return super.deleteGlTexture();
	}
}
