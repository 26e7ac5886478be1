/*
 * Draws a flying box entity as an 8-unit textured cube. The cube spins on a fixed tilted axis once
 * every 100 ticks, and its model is also turned to the entity's yaw and pitch, blended between the
 * last two ticks.
 */
package client.renderer.entity;

import client.entity.projectile.BoxClient;
import client.renderer.DrawBuf;
import client.renderer.Render;
import client.renderer.data.ModelRenderer;
import client.window.Draw;

import common.assets.Textures;

public class RenderFlyingBox implements Render<BoxClient> {
	public ModelRenderer box = new ModelRenderer(0, 35, 64, 64);
	
	public RenderFlyingBox() {
		this.box.addBox(-4.0F, -8.0F, -4.0F, 8, 8, 8);
		this.box.setRotationPoint(0.0F, 0.0F, 0.0F);
	}
	
	/**
	 * Wraps the yaw change into [-180, 180) before blending so the box turns the short way: prev
	 * 170 and yaw -170 give a change of 20, not -340.
	 */
	private static float interpolate(float prev, float yaw, float partial) {
		float f = yaw - prev;

		while (f < -180.0F) {
			f += 360.0F;
		}

		while (f >= 180.0F) {
			f -= 360.0F;
		}

		return prev + partial * f;
	}
	
	public void doRender(BoxClient entity, double x, double y, double z, float partialTicks, int light) {
		DrawBuf.push();
		Draw.disableCull();
		float angle = interpolate(entity.prevYaw, entity.rotYaw, partialTicks);
		float pitch = entity.prevPitch + (entity.rotPitch - entity.prevPitch) * partialTicks;
		DrawBuf.translate((float) x, (float) y, (float) z);
		// Tick 125 gives 25 * 360 / 100 = 90 degrees.
		DrawBuf.rotateAxis((entity.ticksExisted % 100) * 360 / 100.0f, 0.3f, 0.4f, 0.1f);
		DrawBuf.scale(-1.0F, -1.0F, 1.0F);
		// Dividing by 57.295776 (180 over pi) turns degrees into the radians the model expects.
		this.box.rotateAngleY = angle / 57.295776F;
		this.box.rotateAngleX = pitch / 57.295776F;
		this.box.render(-1, light, Textures.box);
		DrawBuf.pop();
	}
}
