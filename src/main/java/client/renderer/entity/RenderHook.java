/*
 * Draws a fishing hook as a textured quad turned to face the camera and, if the hook has an
 * angler, a black line from the rod tip to the hook. In first person the tip is the angler's
 * position plus a hand offset, turned by the view pitch, the view yaw and the arm swing. In third
 * person, or for another player's hook, the tip is placed from the body yaw instead. The line is
 * drawn as 17 points along a curve from the hook to the tip.
 */
package client.renderer.entity;

import client.Client;
import client.entity.projectile.HookClient;
import client.renderer.DrawBuf;
import client.renderer.Render;
import client.renderer.RenderManager;
import client.renderer.Shader;

import common.assets.Textures;
import common.util.ExtMath;
import common.util.Vec3;

public class RenderHook implements Render<HookClient> {
	
	public RenderHook() {
	}
	
	public void doRender(HookClient entity, double x, double y, double z, float partialTicks, int light) {
		DrawBuf.push();
		DrawBuf.translate((float) x, (float) y, (float) z);
		DrawBuf.scale(0.5F, 0.5F, 0.5F);
		DrawBuf rb = DrawBuf.getBuffer();
		int u1 = 1;
		int u2 = 2;
		float f7 = 0.0625F;
		float f8 = 0.125F;
		float f9 = 0.125F;
		float f10 = 0.1875F;
		float f11 = 1.0F;
		float f12 = 0.5F;
		float f13 = 0.5F;
		// Turning by the camera yaw and pitch keeps the quad facing the viewer.
		DrawBuf.rotateY(180.0F - RenderManager.yaw);
		DrawBuf.rotateX(-RenderManager.pitch);
		// Six vertices make two triangles covering the top-left quarter of the hook texture, with
		// u and v running from 0 to 0.25.
		rb.begin();
		rb.put(-0.5D, -0.5D, 0.0D, 0.0F, 0.25F, -1, light);
		rb.put(0.5D, -0.5D, 0.0D, 0.25F, 0.25F, -1, light);
		rb.put(0.5D, 0.5D, 0.0D, 0.25F, 0.0F, -1, light);
		rb.put(0.5D, 0.5D, 0.0D, 0.25F, 0.0F, -1, light);
		rb.put(-0.5D, 0.5D, 0.0D, 0.0F, 0.0F, -1, light);
		rb.put(-0.5D, -0.5D, 0.0D, 0.0F, 0.25F, -1, light);
		rb.draw(4, Shader.LIGHTING, Textures.hook);
		DrawBuf.pop();
		
		if (entity.angler != null) {
			float progress = entity.angler.getSwingProgress(partialTicks);
			// Swing is sin(sqrt(progress) * pi). It peaks at 1 when progress is 0.25, since
			// sqrt(0.25) * pi = pi/2, and returns to 0 at progress 1.
			float swing = ExtMath.sin(ExtMath.sqrtf(progress) * (float) Math.PI);
			// This is the first-person hand offset. It is turned by pitch first and then yaw, in
			// radians, so the tip follows the view.
			Vec3 vec3 = new Vec3(-0.36D, 0.03D, 0.35D);
			vec3 = vec3.pitch(-(entity.angler.prevPitch + (entity.angler.rotPitch - entity.angler.prevPitch) * partialTicks) * (float) Math.PI / 180.0F);
			vec3 = vec3.yaw(-(entity.angler.prevYaw + (entity.angler.rotYaw - entity.angler.prevYaw) * partialTicks) * (float) Math.PI / 180.0F);
			vec3 = vec3.yaw(swing * 0.5F);
			vec3 = vec3.pitch(-swing * 0.7F);
			double tipX = entity.angler.prevX + (entity.angler.posX - entity.angler.prevX) * partialTicks + vec3.x;
			double tipY = entity.angler.prevY + (entity.angler.posY - entity.angler.prevY) * partialTicks + vec3.y;
			double tipZ = entity.angler.prevZ + (entity.angler.posZ - entity.angler.prevZ) * partialTicks + vec3.z;
			double extraY = entity.angler.getEyeHeight();
			
			// In third person or for other anglers, the tip comes from the body yaw: 0.35
			// sideways, 0.8 forward and 0.45 below eye height. extraY then only carries the sneak drop
			// of 0.1875.
			if (RenderManager.gm != null && RenderManager.gm.thirdPersonView > 0 || entity.angler != Client.CLIENT.player) {
				float bodyYaw = (entity.angler.prevYawOffset + (entity.angler.yawOffset - entity.angler.prevYawOffset) * partialTicks) * (float) Math.PI / 180.0F;
				double sinYaw = ExtMath.sin(bodyYaw);
				double cosYaw = ExtMath.cos(bodyYaw);
				final double anglerX = entity.angler.posX;
				final double anglerZ = entity.angler.posZ;
				tipX = entity.angler.prevX + (anglerX - entity.angler.prevX) * partialTicks - cosYaw * 0.35D - sinYaw * 0.8D;
				tipY = entity.angler.prevY + extraY + (entity.angler.posY - entity.angler.prevY) * partialTicks - 0.45D;
				tipZ = entity.angler.prevZ + (anglerZ - entity.angler.prevZ) * partialTicks - sinYaw * 0.35D + cosYaw * 0.8D;
				extraY = entity.angler.isSneaking() ? -0.1875D : 0.0D;
			}
			
			double hookX = entity.prevX + (entity.posX - entity.prevX) * partialTicks;
			double hookY = entity.prevY + (entity.posY - entity.prevY) * partialTicks + 0.25D;
			double hookZ = entity.prevZ + (entity.posZ - entity.prevZ) * partialTicks;
			// Each difference is tip minus hook, so the line starts at the hook's render position
			// (x, y, z) and ends at the tip.
			double dx = (float) (tipX - hookX);
			double dy = (float) (tipY - hookY) + extraY;
			double dz = (float) (tipZ - hookZ);
			rb.begin();
			int segments = 16;
			
			for (int j = 0; j <= segments; ++j) {
				float t = j / (float) segments;
				// The vertical factor (t*t + t)/2 is 0 at t = 0 and 1 at t = 1, but 0.375 at t =
				// 0.5. So midway the line sits lower than a straight line would when the tip is
				// above the hook. The added 0.25 matches the lift in hookY.
				rb.put(x + dx * t, y + dy * (t * t + t) * 0.5D + 0.25D, z + dz * t, 0xFF000000, light);
			}
			
			// The line is drawn with no texture.
			rb.draw(3, Shader.LIGHTING, null);
		}
	}
}
