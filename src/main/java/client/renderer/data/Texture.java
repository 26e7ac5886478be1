package client.renderer.data;

import client.window.Draw;

/**
 * A texture on the graphics card. The GL texture is created on the first request for its id.
 */
public abstract class Texture {
	protected int glTextureId = -1;

	/**
	 * Loads the image data; textures that are filled another way keep this empty.
	 */
	public void loadTexture() {
	}

	public int getGlTextureId() {
		if(this.glTextureId == -1)
			this.glTextureId = Draw.createTexture();
		return this.glTextureId;
	}

	/**
	 * Deletes the GL texture and returns its old id, or -1 when there was none.
	 */
	public int deleteGlTexture() {
		final int id = this.glTextureId;
		if(id != -1) {
			Draw.deleteTexture(id);
			this.glTextureId = -1;
		}
		return id;
	}
}
