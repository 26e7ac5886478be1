package client.renderer.entity;

import client.entity.effect.LightningClient;
import client.renderer.DrawBuf;
import client.renderer.Render;
import client.renderer.Shader;
import client.window.Draw;

import common.util.Random;

/**
 * Rendert einen Blitz
 * 
 */
public class RenderLightning implements Render<LightningClient> {
	/** Höhe eines Abschnitts des Blitzes */
	private static final double STEP = 16.0D;
	/** Anzahl der Abschnitte vom Himmel bis zum Boden */
	private static final int STEPS = 8;
	
	/**
	 * A square tube of the given half width around the segment from the lower to the upper point,
	 * four sides of two triangles each.
	 */
	private static void putSegment(DrawBuf buffer, double x0, double y0, double z0, double x1, double y1, double z1, double w, float r, float g, float b, float a) {
		final double[] cx = {-w, w, w, -w, -w};
		final double[] cz = {-w, -w, w, w, -w};
		for(int side = 0; side < 4; side++) {
			buffer.put(x0 + cx[side], y0, z0 + cz[side], r, g, b, a);
			buffer.put(x0 + cx[side + 1], y0, z0 + cz[side + 1], r, g, b, a);
			buffer.put(x1 + cx[side + 1], y1, z1 + cz[side + 1], r, g, b, a);
			buffer.put(x1 + cx[side + 1], y1, z1 + cz[side + 1], r, g, b, a);
			buffer.put(x1 + cx[side], y1, z1 + cz[side], r, g, b, a);
			buffer.put(x0 + cx[side], y0, z0 + cz[side], r, g, b, a);
		}
	}
	
	/**
	 * Draws a jagged line from the top down in four layers of decreasing width; the inner layers
	 * are paler, so the bolt has a bright core.
	 */
	private static void putBolt(DrawBuf buffer, double[] offX, double[] offZ, int from, int to, double x, double y, double z, float r, float g, float b) {
		for(int layer = 0; layer < 4; layer++) {
			final double w = 0.1D + 0.1D * (3 - layer);
			final float pale = layer * 0.2F;
			for(int n = from; n < to; n++) {
				putSegment(buffer, x + offX[n], y + n * STEP, z + offZ[n], x + offX[n + 1], y + (n + 1) * STEP, z + offZ[n + 1], w,
					r + (1.0F - r) * pale, g + (1.0F - g) * pale, b + (1.0F - b) * pale, 0.3F);
			}
		}
	}
	
	@Override
	public void doRender(LightningClient entity, double x, double y, double z, float partialTicks, int light) {
		// The shape is the same for every frame of one strike.
		final Random rand = new Random(entity.boltVertex);
		final float r = (entity.color >> 16 & 255) / 255.0F, g = (entity.color >> 8 & 255) / 255.0F, b = (entity.color & 255) / 255.0F;
		final DrawBuf buffer = DrawBuf.getBuffer();
		// The bolt hits the ground at its position and wanders more the higher it gets.
		final double[] offX = new double[STEPS + 1];
		final double[] offZ = new double[STEPS + 1];
		for(int n = 1; n <= STEPS; n++) {
			offX[n] = offX[n - 1] + (rand.zrange(11) - 5) * 0.5D;
			offZ[n] = offZ[n - 1] + (rand.zrange(11) - 5) * 0.5D;
		}
		
		Draw.disableCull();
		Draw.enableBlend();
		Draw.blendFlatOverlay();
		Draw.depthMask(false);
		buffer.begin();
		putBolt(buffer, offX, offZ, 0, STEPS, x, y, z, r, g, b);
		
		// Up to three branches leave the bolt and end in the air.
		final int branches = rand.zrange(4);
		for(int branch = 0; branch < branches; branch++) {
			final int start = 2 + rand.zrange(STEPS - 2);
			final double[] bx = new double[STEPS + 1];
			final double[] bz = new double[STEPS + 1];
			bx[start] = offX[start];
			bz[start] = offZ[start];
			final int end = Math.max(0, start - 1 - rand.zrange(3));
			for(int n = start - 1; n >= end; n--) {
				bx[n] = bx[n + 1] + (rand.zrange(11) - 5) * 0.5D;
				bz[n] = bz[n + 1] + (rand.zrange(11) - 5) * 0.5D;
			}
			putBolt(buffer, bx, bz, end, start, x, y, z, r, g, b);
		}
		
		buffer.draw(4, Shader.TEXTURED, null);
		Draw.depthMask(true);
		Draw.disableBlend();
		Draw.enableCull();
	}
}
