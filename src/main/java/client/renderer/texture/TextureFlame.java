package client.renderer.texture;

import common.util.ExtMath;
import common.util.Random;

/**
 * Flames: heat is fed in below the picture, rises every tick, spreads sideways and cools on its
 * way up. Without a colour (-1) the heat runs from red over orange to a yellow core, otherwise it
 * is shown in that colour. The offset shifts the flicker, so two layers of one fire differ.
 */
public class TextureFlame extends TextureTicked {
	private final Random rand;
	private final int color;
	private final int rows;
	private float[] heat;
	private float[] next;
	private int time;

	public TextureFlame(int size, int color, int offset) {
		super(size);
		this.color = color;
		this.time = offset;
		this.rand = new Random(31L * offset + System.nanoTime());
		// Two rows below the picture hold the fuel.
		this.rows = size + 2;
		this.heat = new float[size * this.rows];
		this.next = new float[size * this.rows];
	}

	private float get(int x, int y) {
		return y >= this.rows ? 0.0F : this.heat[y * this.size + (x + this.size) % this.size];
	}

	@Override
	public void renderStep(int[] pixels) {
		final int size = this.size;
		++this.time;

		for(int x = 0; x < size; x++) {
			// The fuel flickers, stronger where the slow wave is high.
			final float wave = 0.5F + 0.5F * ExtMath.sin((x * 0.9F + this.time * 0.35F));
			for(int y = size; y < this.rows; y++) {
				this.heat[y * size + x] = this.rand.floatv() < 0.15F + 0.45F * wave ? 1.0F + this.rand.floatv() * 0.6F : 0.0F;
			}
		}

		for(int y = 0; y < size; y++) {
			// Cooling grows towards the top, so the flames get thin there.
			final float cool = 0.02F + 0.06F * (size - y) / size;
			for(int x = 0; x < size; x++) {
				final float avg = (this.get(x - 1, y + 1) + this.get(x, y + 1) * 2.0F + this.get(x + 1, y + 1) + this.get(x, y + 2) + this.get(x, y)) / 6.0F;
				this.next[y * size + x] = Math.max(0.0F, avg * 1.03F - cool);
			}
		}

		for(int y = size; y < this.rows; y++) {
			System.arraycopy(this.heat, y * size, this.next, y * size, size);
		}

		final float[] swap = this.heat;
		this.heat = this.next;
		this.next = swap;

		final float cr = (this.color >> 16 & 255) / 255.0F, cg = (this.color >> 8 & 255) / 255.0F, cb = (this.color & 255) / 255.0F;
		final float bright = Math.max(cr, Math.max(cg, cb));

		for(int n = 0; n < size * size; n++) {
			final float h = ExtMath.clampf(this.heat[n] * 1.3F, 0.0F, 1.0F);
			if(h < 0.2F) {
				pixels[n] = 0;
				continue;
			}
			final float r, g, b;
			if(this.color == -1) {
				r = ExtMath.clampf(h * 1.6F, 0.0F, 1.0F);
				g = h * h * h;
				b = h * h * h * h * h * h * 0.8F;
			}
			else {
				// The hot core turns pale, as much as the colour itself is bright.
				final float core = h * h * h * h * bright * 0.6F;
				final float scale = 0.45F + 0.75F * h;
				r = ExtMath.clampf(cr * scale + core, 0.0F, 1.0F);
				g = ExtMath.clampf(cg * scale + core, 0.0F, 1.0F);
				b = ExtMath.clampf(cb * scale + core, 0.0F, 1.0F);
			}
			final int a = h < 0.35F ? (int)((h - 0.2F) / 0.15F * 255.0F) : 255;
			pixels[n] = a << 24 | (int)(r * 255.0F) << 16 | (int)(g * 255.0F) << 8 | (int)(b * 255.0F);
		}
	}
}
