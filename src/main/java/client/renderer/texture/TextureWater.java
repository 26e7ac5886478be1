package client.renderer.texture;

import common.util.ExtMath;
import common.util.Random;

/**
 * Still water: light ripples made of blurred random heights, shown in the colour of the liquid
 * (-1 for plain water), a little translucent.
 */
public class TextureWater extends TextureTicked {
	private static final int WATER = 0x3050E0;

	protected final Random rand = new Random();
	private final boolean flow;
	private final int color;
	private final float[] height;
	private float[] field;
	private float[] buffer;

	public TextureWater(int size, int color) {
		this(size, color, false);
	}

	/**
	 * The flowing form moves its picture down by one pixel every tick.
	 */
	protected TextureWater(int size, int color, boolean flow) {
		super(size);
		this.flow = flow;
		this.color = color == -1 ? WATER : color;
		this.height = new float[size * size];
		this.field = new float[size * size];
		this.buffer = new float[size * size];
		for(int n = 0; n < this.height.length; n++) {
			this.field[n] = this.height[n] = this.rand.floatv();
		}
	}

	private static void shiftDown(float[] data, int size) {
		final float[] last = new float[size];
		System.arraycopy(data, (size - 1) * size, last, 0, size);
		System.arraycopy(data, 0, data, size, (size - 1) * size);
		System.arraycopy(last, 0, data, 0, size);
	}

	@Override
	public void renderStep(int[] pixels) {
		final int size = this.size;
		if(this.flow) {
			shiftDown(this.height, size);
			shiftDown(this.field, size);
		}
		for(int y = 0; y < size; y++) {
			for(int x = 0; x < size; x++) {
				// Ripples spread along the rows more than across them.
				final float sum = this.field[y * size + (x + size - 1) % size] + this.field[y * size + x] * 2.0F + this.field[y * size + (x + 1) % size]
					+ this.field[((y + size - 1) % size) * size + x] + this.field[((y + 1) % size) * size + x];
				final int n = y * size + x;
				this.height[n] = ExtMath.clampf(this.height[n] + (this.rand.floatv() - 0.5F) * 0.15F, 0.0F, 1.0F);
				this.buffer[n] = sum / 6.0F * 0.75F + this.height[n] * 0.25F;
			}
		}
		final float[] swap = this.field;
		this.field = this.buffer;
		this.buffer = swap;
		final float cr = this.color >> 16 & 255, cg = this.color >> 8 & 255, cb = this.color & 255;
		for(int n = 0; n < size * size; n++) {
			final float v = ExtMath.clampf((this.field[n] - 0.5F) * 2.5F + 0.5F, 0.0F, 1.0F);
			final float light = 0.75F + v * 0.35F;
			// Crests are a little brighter and more opaque.
			final int a = 0xA0 + (int)(v * 0x30);
			pixels[n] = a << 24 | (int)Math.min(255.0F, cr * light + v * v * 24.0F) << 16 | (int)Math.min(255.0F, cg * light + v * v * 24.0F) << 8
				| (int)Math.min(255.0F, cb * light + v * v * 24.0F);
		}
	}
}
