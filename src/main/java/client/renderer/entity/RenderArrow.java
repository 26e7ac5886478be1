/*
 * Draws a flying arrow from six-vertex quads (two triangles each) pushed into the shared DrawBuf,
 * all inside one push/pop so the transforms stay local. Yaw and pitch are interpolated between the
 * last two ticks, and while arrowShake exceeds partialTicks a shrinking wobble is added around Z.
 * The head is two opposite-facing squares at x = -7, and the shaft is four 16-unit strips turned
 * around the X axis, all textured from the arrow image.
 */
package client.renderer.entity;

import client.entity.projectile.ArrowClient;
import client.renderer.DrawBuf;
import client.renderer.Render;
import client.renderer.Shader;

import common.assets.Textures;
import common.util.ExtMath;

/**
 * Rendert einen fliegenden Pfeil
 * 
 */
public class RenderArrow implements Render<ArrowClient> {
	@Override
	public void doRender(ArrowClient entity, double x, double y, double z, float partialTicks, int light) {
		DrawBuf.push();
		DrawBuf.translate((float) x, (float) y, (float) z);
		// Example: prevYaw 10, rotYaw 30, partialTicks 0.5 gives 20, minus 90 = -70 degrees.
		DrawBuf.rotateY(entity.prevYaw + (entity.rotYaw - entity.prevYaw) * partialTicks - 90);
		DrawBuf.rotateZ(entity.prevPitch + (entity.rotPitch - entity.prevPitch) * partialTicks);
		final DrawBuf buffer = DrawBuf.getBuffer();
		final int frame = 0;
		// With frame 0 the fin rows span texels 0 to 5 and the head rows 5 to 10 of a
		// 32-texel-high texture; each frame step moves them down by 10 texels.
		final float uMin = 0, uMax = 0.5F, finV0 = (0 + frame * 10) / 32F, finV1 = (5 + frame * 10) / 32F;
		float headU0 = 0, headU1 = 0.15625F, headV0 = (5 + frame * 10) / 32F, headV1 = (10 + frame * 10) / 32F;
		final float arrowScale = 0.05625F;
		
		// Example: arrowShake 3 at partialTicks 0.5 gives shake 2.5 and angle -sin(7.5) * 2.5, so
		// the wobble amplitude falls off as shake runs down to 0.
		final float shake = entity.arrowShake - partialTicks;
		if(shake > 0) {
			final float shakeAngle = -ExtMath.sin(shake * 3) * shake;
			DrawBuf.rotateZ(shakeAngle);
		}
		
		DrawBuf.rotateX(45);
		// At 0.05625 per unit the 16-unit shaft spans 0.9 world units.
		DrawBuf.scale(arrowScale, arrowScale, arrowScale);
		DrawBuf.translate(-4, 0, 0);
		buffer.begin();
		
		buffer.put(-7, -2, -2, headU0, headV0, -1, light);
		buffer.put(-7, -2, 2, headU1, headV0, -1, light);
		buffer.put(-7, 2, 2, headU1, headV1, -1, light);
		buffer.put(-7, 2, 2, headU1, headV1, -1, light);
		buffer.put(-7, 2, -2, headU0, headV1, -1, light);
		buffer.put(-7, -2, -2, headU0, headV0, -1, light);
		
		buffer.draw(4, Shader.LIGHTING, Textures.arrow);
		buffer.begin();
		
		// Same square as above with Y swapped, so its winding is reversed and it faces the
		// opposite way.
		buffer.put(-7, 2, -2, headU0, headV0, -1, light);
		buffer.put(-7, 2, 2, headU1, headV0, -1, light);
		buffer.put(-7, -2, 2, headU1, headV1, -1, light);
		buffer.put(-7, -2, 2, headU1, headV1, -1, light);
		buffer.put(-7, -2, -2, headU0, headV1, -1, light);
		buffer.put(-7, 2, -2, headU0, headV0, -1, light);
		
		buffer.draw(4, Shader.LIGHTING, Textures.arrow);
		
		// Rotations add up with the earlier 45, putting the strips at 135, 225, 315 and 405
		// degrees.
		for(int side = 0; side < 4; side++) {
			DrawBuf.rotateX(90);
			buffer.begin();
			
			buffer.put(-8, -2, 0, uMin, finV0, -1, light);
			buffer.put(8, -2, 0, uMax, finV0, -1, light);
			buffer.put(8, 2, 0, uMax, finV1, -1, light);
			buffer.put(8, 2, 0, uMax, finV1, -1, light);
			buffer.put(-8, 2, 0, uMin, finV1, -1, light);
			buffer.put(-8, -2, 0, uMin, finV0, -1, light);
			
			buffer.draw(4, Shader.LIGHTING, Textures.arrow);
		}
		
		DrawBuf.pop();
	}
}
