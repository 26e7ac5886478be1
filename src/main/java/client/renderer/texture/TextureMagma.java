package client.renderer.texture;

import common.util.ExtMath;
import common.util.Random;

/**
 * Still magma: every pixel has a heat that wanders at random, and the picture shows these heats
 * blurred over the neighbours of the last tick, so hot spots come and go slowly.
 */
public class TextureMagma extends TextureTicked {
	protected final Random rand = new Random();
	private final boolean flow;
	private final float[] heat;
	private float[] field;
	private float[] buffer;
	private int ticks;

	public TextureMagma(int size) {
		this(size, false);
	}

	/**
	 * The flowing form moves its picture down by one pixel every third tick.
	 */
	protected TextureMagma(int size, boolean flow) {
		super(size);
		this.flow = flow;
		this.heat = new float[size * size];
		this.field = new float[size * size];
		this.buffer = new float[size * size];
		for(int n = 0; n < this.heat.length; n++) {
			this.field[n] = this.heat[n] = this.rand.floatv();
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
		if(this.flow && ++this.ticks % 3 == 0) {
			shiftDown(this.heat, size);
			shiftDown(this.field, size);
		}
		for(int y = 0; y < size; y++) {
			for(int x = 0; x < size; x++) {
				float sum = 0.0F;
				for(int dy = -1; dy <= 1; dy++) {
					for(int dx = -1; dx <= 1; dx++) {
						sum += this.field[((y + dy + size) % size) * size + (x + dx + size) % size];
					}
				}
				final int n = y * size + x;
				this.heat[n] = ExtMath.clampf(this.heat[n] + (this.rand.floatv() - 0.5F) * 0.12F, 0.0F, 1.0F);
				this.buffer[n] = sum / 9.0F * 0.8F + this.heat[n] * 0.2F;
			}
		}
		final float[] swap = this.field;
		this.field = this.buffer;
		this.buffer = swap;
		for(int n = 0; n < size * size; n++) {
			final float v = ExtMath.clampf((this.field[n] - 0.5F) * 3.0F + 0.5F, 0.0F, 1.0F);
			final int r = (int)(ExtMath.clampf(0.5F + v * 0.7F, 0.0F, 1.0F) * 255.0F);
			final int g = (int)(v * v * 0.85F * 255.0F);
			final int b = (int)(v * v * v * v * 0.25F * 255.0F);
			pixels[n] = 0xFF000000 | r << 16 | g << 8 | b;
		}
	}
}
