package client.renderer.data;

import client.window.Draw;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Places the sprites of the block atlas. Every sprite takes a slot three times its size (the
 * texture with a mirrored border as wide as itself), the slots are laid out in rows, tallest
 * first, and the atlas sides are powers of two.
 */
public class Stitcher {
	private final List<Sprite> sprites = new ArrayList<>();
	private int width;
	private int height;

	public void addSprite(Sprite sprite) {
		this.sprites.add(sprite);
	}

	public List<Sprite> getSlots() {
		return this.sprites;
	}

	public int getCurrentWidth() {
		return this.width;
	}

	public int getCurrentHeight() {
		return this.height;
	}

	private static int ceilPow2(int value) {
		int pow = 16;
		while(pow < value)
			pow <<= 1;
		return pow;
	}

	/**
	 * Height of the rows for the given width, or -1 when a slot does not fit in it.
	 */
	private static int layout(List<Sprite> sorted, int width, boolean place, int atlasHeight) {
		int x = 0, y = 0, row = 0;
		for(Sprite sprite : sorted) {
			final int w = sprite.getWidth() * 3, h = sprite.getHeight() * 3;
			if(w > width)
				return -1;
			if(x + w > width) {
				x = 0;
				y += row;
				row = 0;
			}
			if(place)
				sprite.initSprite(width, atlasHeight, x + sprite.getWidth(), y + sprite.getHeight());
			x += w;
			row = Math.max(row, h);
		}
		return y + row;
	}

	/**
	 * @throws IndexOutOfBoundsException When the sprites do not fit into the largest texture the
	 *             graphics card allows
	 */
	public void doStitch() {
		final List<Sprite> sorted = new ArrayList<>(this.sprites);
		sorted.sort(Comparator.comparingInt(Sprite::getHeight).thenComparingInt(Sprite::getWidth).reversed());
		long area = 0L;
		for(Sprite sprite : sorted) {
			area += (long)sprite.getWidth() * sprite.getHeight() * 9L;
		}
		final int max = Draw.getMaxTextureSize();
		int width = ceilPow2((int)Math.ceil(Math.sqrt(area)));
		int height;
		// The width doubles until the rows fit into a height no larger than it.
		while(true) {
			if(width > max)
				throw new IndexOutOfBoundsException("Textur-Atlas passt nicht in " + max + "x" + max + " Pixel");
			final int rows = layout(sorted, width, false, 0);
			if(rows >= 0 && (height = ceilPow2(rows)) <= width)
				break;
			width <<= 1;
		}
		this.width = width;
		this.height = height;
		layout(sorted, width, true, height);
	}
}
