/*
 * Draws a bullet or missile with the same geometry as the arrow renderer: a head made of two
 * opposite-facing squares and four crossed 16-unit strips, scaled by 0.05625 inside one push/pop.
 * Yaw and pitch are interpolated with partialTicks and no shake is applied. The texture is chosen
 * per entity from its explosive value, and the same texture is used for every draw call.
 */
package client.renderer.entity;

import client.entity.projectile.BulletClient;
import client.renderer.DrawBuf;
import client.renderer.Render;
import client.renderer.Shader;

import common.assets.Textures;

/**
 * Rendert eine fliegende Kugel
 * 
 */
public class RenderBullet implements Render<BulletClient> {
	@Override
	public void doRender(BulletClient entity, double x, double y, double z, float partialTicks, int light) {
		DrawBuf.push();
		DrawBuf.translate((float) x, (float) y, (float) z);
		DrawBuf.rotateY(entity.prevYaw + (entity.rotYaw - entity.prevYaw) * partialTicks - 90);
		DrawBuf.rotateZ(entity.prevPitch + (entity.rotPitch - entity.prevPitch) * partialTicks);
		final DrawBuf buffer = DrawBuf.getBuffer();
		final float uMin = 0, uMax = 0.5F, finV0 = 0, finV1 = 5 / 32F;
		// The fin rows span texels 0 to 5 and the head rows 5 to 10 of a 32-texel-high texture.
		float headU0 = 0, headU1 = 0.15625F, headV0 = 5 / 32F, headV1 = 10 / 32F;
		final float arrowScale = 0.05625F;
		
		// Any explosive value above 0 picks the missile texture; 0 or less picks the bullet
		// texture.
		final String texture = entity.getExplosive() > 0 ? Textures.missile : Textures.bullet;
		DrawBuf.rotateX(45);
		DrawBuf.scale(arrowScale, arrowScale, arrowScale);
		DrawBuf.translate(-4, 0, 0);
		buffer.begin();
		buffer.put(-7, -2, -2, headU0, headV0, -1, light);
		buffer.put(-7, -2, 2, headU1, headV0, -1, light);
		buffer.put(-7, 2, 2, headU1, headV1, -1, light);
		buffer.put(-7, 2, 2, headU1, headV1, -1, light);
		buffer.put(-7, 2, -2, headU0, headV1, -1, light);
		buffer.put(-7, -2, -2, headU0, headV0, -1, light);
		buffer.draw(4, Shader.LIGHTING, texture);
		buffer.begin();
		// Y is swapped relative to the first square, reversing its winding so it faces the other
		// way.
		buffer.put(-7, 2, -2, headU0, headV0, -1, light);
		buffer.put(-7, 2, 2, headU1, headV0, -1, light);
		buffer.put(-7, -2, 2, headU1, headV1, -1, light);
		buffer.put(-7, -2, 2, headU1, headV1, -1, light);
		buffer.put(-7, -2, -2, headU0, headV1, -1, light);
		buffer.put(-7, 2, -2, headU0, headV0, -1, light);
		buffer.draw(4, Shader.LIGHTING, texture);
		
		for(int side = 0; side < 4; side++) {
			// With the earlier 45-degree turn the strips land at 135, 225, 315 and 405 degrees.
			DrawBuf.rotateX(90);
			buffer.begin();
			buffer.put(-8, -2, 0, uMin, finV0, -1, light);
			buffer.put(8, -2, 0, uMax, finV0, -1, light);
			buffer.put(8, 2, 0, uMax, finV1, -1, light);
			buffer.put(8, 2, 0, uMax, finV1, -1, light);
			buffer.put(-8, 2, 0, uMin, finV1, -1, light);
			buffer.put(-8, -2, 0, uMin, finV0, -1, light);
			buffer.draw(4, Shader.LIGHTING, texture);
		}
		
		DrawBuf.pop();
	}
}
