package client.renderer.data;

import client.util.FileUtils;
import client.window.Draw;

import common.log.Log;

import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Glyph sheet of 16 x 16 cells, one per character 0..255 with the column from the low and the row
 * from the high nibble. The sheet is white on transparent; the vertex colour tints it.
 */
public class Font extends Texture {
	/**
	 * Box of the opaque pixels inside a cell: s and t are its left and top offset, u and v its
	 * width and height. An empty cell is all zero.
	 */
	public static class FontChar {
		public final byte s;
		public final byte t;
		public final byte u;
		public final byte v;

		public FontChar(int s, int t, int u, int v) {
			this.s = (byte)s;
			this.t = (byte)t;
			this.u = (byte)u;
			this.v = (byte)v;
		}
	}

	private final String texture;
	private final String file;
	private final int width;
	private final int height;
	private final FontChar[] sizes = new FontChar[256];

	/**
	 * The sheet is read from the resource "name.png" and registered as "internal/name"; it must be
	 * width * 16 x height * 16 pixels.
	 */
	public Font(String name, int width, int height) {
		this.texture = "internal/" + name;
		this.file = name + ".png";
		this.width = width;
		this.height = height;
		FontChar empty = new FontChar(0, 0, 0, 0);
		for(int z = 0; z < this.sizes.length; z++) {
			this.sizes[z] = empty;
		}
	}

	public String getTexture() {
		return this.texture;
	}

	public int getWidth() {
		return this.width;
	}

	public int getHeight() {
		return this.height;
	}

	public FontChar[] getSizes() {
		return this.sizes;
	}

	/**
	 * A missing or wrongly sized sheet is logged and replaced by an empty one, so text takes space
	 * but shows nothing.
	 */
	@Override
	public void loadTexture() {
		int id = this.deleteGlTexture();
		if(id != -1)
			Log.RENDER.debug("Textur '%s' mit ID #%d wurde gelöscht", this.texture, id);
		BufferedImage img = null;
		try {
			img = FileUtils.readImage(FileUtils.getResource(this.file));
		}
		catch(FileNotFoundException e) {
			Log.IO.error("Konnte Schriftart '%s' nicht laden: Datei nicht gefunden", this.file);
		}
		catch(IOException e) {
			Log.IO.error(e, "Konnte Schriftart '%s' nicht laden", this.file);
		}
		if(img != null && (img.getWidth() != this.width * 16 || img.getHeight() != this.height * 16)) {
			Log.IO.error("Schriftart '%s' hat die falsche Größe (%d x %d statt %d x %d)", this.file, img.getWidth(), img.getHeight(),
				this.width * 16, this.height * 16);
			img = null;
		}
		if(img == null)
			img = new BufferedImage(this.width * 16, this.height * 16, BufferedImage.TYPE_INT_ARGB);
		int[] data = new int[img.getWidth() * img.getHeight()];
		img.getRGB(0, 0, img.getWidth(), img.getHeight(), data, 0, img.getWidth());
		for(int ch = 0; ch < 256; ch++) {
			int cx = (ch & 0xF) * this.width;
			int cy = ((ch & 0xF0) >> 4) * this.height;
			int x1 = this.width, y1 = this.height, x2 = -1, y2 = -1;
			for(int y = 0; y < this.height; y++) {
				for(int x = 0; x < this.width; x++) {
					if((data[(cy + y) * img.getWidth() + cx + x] >>> 24) != 0) {
						x1 = Math.min(x1, x);
						y1 = Math.min(y1, y);
						x2 = Math.max(x2, x);
						y2 = Math.max(y2, y);
					}
				}
			}
			this.sizes[ch] = x2 < 0 ? new FontChar(0, 0, 0, 0) : new FontChar(x1, y1, x2 + 1 - x1, y2 + 1 - y1);
		}
		int tex = this.getGlTextureId();
		Draw.bindTexture(tex);
		Draw.setParams(false, false, false, false, 1.0f);
		Draw.uploadTexture(img);
		Log.RENDER.debug("Textur '%s' wurde mit ID #%d geladen", this.texture, tex);
	}
}
