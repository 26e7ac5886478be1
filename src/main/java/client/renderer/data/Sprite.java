package client.renderer.data;

import client.renderer.texture.TextureTicked;
import client.window.Draw;

import java.awt.image.BufferedImage;

/**
 * One texture inside the block atlas. Its pixels sit at the origin, surrounded by eight mirrored
 * copies (see TextureMap). An animated sprite either steps through frames of an image strip or
 * computes its pixels with a TextureTicked.
 */
public class Sprite {
	private BufferedImage image;
	private int[][] frames;
	private TextureTicked ticked;
	private int[] pixels;
	private int frameTime = 1;
	private int frame;
	private int counter;
	private int width;
	private int height;
	private int originX;
	private int originY;
	private float minU;
	private float maxU;
	private float minV;
	private float maxV;

	private void reset(int width, int height) {
		this.frames = null;
		this.ticked = null;
		this.pixels = null;
		this.frameTime = 1;
		this.frame = 0;
		this.counter = 0;
		this.width = width;
		this.height = height;
	}

	public void loadSprite(BufferedImage img) {
		this.reset(img.getWidth(), img.getHeight());
		this.image = img;
	}

	/**
	 * The image holds square frames row by row, as large as the greatest common divisor of its
	 * sides, each shown for frametime ticks: a 16 x 64 image has four frames, a 32 x 48 image six
	 * in two columns.
	 */
	public void loadSprite(BufferedImage img, int frametime) {
		int size = img.getWidth();
		for(int rest = img.getHeight(); rest != 0;) {
			final int next = size % rest;
			size = rest;
			rest = next;
		}
		final int cols = img.getWidth() / size;
		this.reset(size, size);
		this.frames = new int[cols * (img.getHeight() / size)][];
		for(int z = 0; z < this.frames.length; z++) {
			this.frames[z] = img.getRGB((z % cols) * size, (z / cols) * size, size, size, null, 0, size);
		}
		this.frameTime = Math.max(1, frametime);
		this.image = img.getSubimage(0, 0, size, size);
	}

	/**
	 * The pixels are computed by the texture, once now and then on every animation step.
	 */
	public void loadSprite(TextureTicked texture) {
		this.reset(texture.getWidth(), texture.getHeight());
		this.ticked = texture;
		this.pixels = new int[this.width * this.height];
		texture.renderStep(this.pixels);
		this.image = new BufferedImage(this.width, this.height, BufferedImage.TYPE_INT_ARGB);
		this.image.setRGB(0, 0, this.width, this.height, this.pixels, 0, this.width);
	}

	/**
	 * Called by the stitcher with the atlas size and the place of the sprite's pixels.
	 */
	void initSprite(int atlasWidth, int atlasHeight, int x, int y) {
		this.originX = x;
		this.originY = y;
		this.minU = (float)x / (float)atlasWidth;
		this.maxU = (float)(x + this.width) / (float)atlasWidth;
		this.minV = (float)y / (float)atlasHeight;
		this.maxV = (float)(y + this.height) / (float)atlasHeight;
	}

	public BufferedImage getCachedImage() {
		return this.image;
	}

	public int getOriginX() {
		return this.originX;
	}

	public int getOriginY() {
		return this.originY;
	}

	public int getWidth() {
		return this.width;
	}

	public int getHeight() {
		return this.height;
	}

	public float getMinU() {
		return this.minU;
	}

	public float getMaxU() {
		return this.maxU;
	}

	public float getMinV() {
		return this.minV;
	}

	public float getMaxV() {
		return this.maxV;
	}

	/**
	 * u from 0 to 16 across the sprite.
	 */
	public float getInterpolatedU(double u) {
		return this.minU + (this.maxU - this.minU) * (float)u / 16.0F;
	}

	public float getInterpolatedV(double v) {
		return this.minV + (this.maxV - this.minV) * (float)v / 16.0F;
	}

	/**
	 * The pixels shown now, row by row.
	 */
	public int[] getPixels() {
		if(this.pixels != null)
			return this.pixels;
		if(this.frames != null)
			return this.frames[this.frame];
		return this.image == null ? new int[0] : this.image.getRGB(0, 0, this.width, this.height, null, 0, this.width);
	}

	/**
	 * Average RGB of the current pixels, weighted by their alpha; 0 when all are transparent.
	 */
	public int getAverageColor() {
		long r = 0, g = 0, b = 0, a = 0;
		for(int color : this.getPixels()) {
			final int alpha = color >>> 24;
			r += (color >> 16 & 255) * alpha;
			g += (color >> 8 & 255) * alpha;
			b += (color & 255) * alpha;
			a += alpha;
		}
		return a == 0 ? 0 : (int)(r / a) << 16 | (int)(g / a) << 8 | (int)(b / a);
	}

	/**
	 * Advances the animation by one tick and uploads a changed picture into the atlas, which must
	 * be bound.
	 */
	public void updateAnimation() {
		if(this.ticked != null) {
			if(++this.counter >= this.ticked.getFrameTime()) {
				this.counter = 0;
				this.ticked.renderStep(this.pixels);
				this.upload(this.pixels);
			}
		}
		else if(this.frames != null && this.frames.length > 1) {
			if(++this.counter >= this.frameTime) {
				this.counter = 0;
				this.frame = (this.frame + 1) % this.frames.length;
				this.upload(this.frames[this.frame]);
			}
		}
	}

	/**
	 * Writes the pixels and the mirrored copies around them, in the layout TextureMap uses.
	 */
	private void upload(int[] data) {
		final int w = this.width, h = this.height, x = this.originX, y = this.originY;
		final int[] flipX = new int[w * h], flipY = new int[w * h], flipXY = new int[w * h];
		for(int py = 0; py < h; py++) {
			for(int px = 0; px < w; px++) {
				final int color = data[py * w + px];
				flipX[py * w + (w - 1 - px)] = color;
				flipY[(h - 1 - py) * w + px] = color;
				flipXY[(h - 1 - py) * w + (w - 1 - px)] = color;
			}
		}
		Draw.uploadTexture(flipXY, x - w, y - h, w, h);
		Draw.uploadTexture(flipY, x, y - h, w, h);
		Draw.uploadTexture(flipXY, x + w, y - h, w, h);
		Draw.uploadTexture(flipX, x - w, y, w, h);
		Draw.uploadTexture(data, x, y, w, h);
		Draw.uploadTexture(flipX, x + w, y, w, h);
		Draw.uploadTexture(flipXY, x - w, y + h, w, h);
		Draw.uploadTexture(flipY, x, y + h, w, h);
		Draw.uploadTexture(flipXY, x + w, y + h, w, h);
	}
}
