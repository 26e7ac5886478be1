package client.renderer.data;

import client.renderer.TextureManager;
import client.util.FileUtils;
import client.window.Draw;

import common.log.Log;

import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A texture from a single image, sent by the server or built into the client.
 */
public class SimpleTexture extends Texture {
	private final boolean server;
	private final String name;

	/**
	 * @param server Whether the image is one of the server's textures, else a resource of the
	 *            client
	 * @param name The texture id or the resource name
	 */
	public SimpleTexture(boolean server, String name) {
		this.server = server;
		this.name = name;
	}

	@Override
	public void loadTexture() {
		final int id = this.deleteGlTexture();
		if(id != -1)
			Log.RENDER.debug("Textur '%s' mit ID #%d wurde gelöscht", this.name, id);
		BufferedImage img;
		try {
			img = this.server ? TextureManager.getServerTexture(this.name) : FileUtils.readImage(FileUtils.getResource(this.name));
			if(img == null)
				throw new IOException("Unbekanntes Bildformat");
		}
		catch(FileNotFoundException e) {
			Log.IO.warn("Textur ist nicht vorhanden: " + this.name);
			img = null;
		}
		catch(IOException e) {
			Log.IO.error(e, "Konnte Textur '%s' nicht laden", this.name);
			img = null;
		}
		// A missing or broken image is replaced by the 64 x 64 checkerboard.
		if(img == null) {
			img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
			img.setRGB(0, 0, 64, 64, TextureManager.DUMMY_DATA_LARGE, 0, 64);
		}
		final int tex = this.getGlTextureId();
		Draw.bindTexture(tex);
		Draw.setParams(false, false, false, false, 1);
		Draw.uploadTexture(img);
		Log.RENDER.debug("Textur '%s' wurde mit ID #%d geladen", this.name, tex);
	}
}
