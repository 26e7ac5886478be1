/*
 * Draws a living entity for one frame. doRender interpolates body yaw, head yaw and pitch between
 * ticks and builds the transform on the DrawBuf stack. It then lets the entity's model animate and
 * render, and draws each attached voxel part. Cull is turned off and a matrix is pushed for this
 * pass, and both are restored after the try block, so they are undone even when an exception is
 * logged. After the pop, doRender reports boss status, draws the name label and health bar, and
 * finally draws the leash in the unpushed coordinates.
 */
package client.renderer.living;

import client.entity.EntityClient;
import client.entity.living.LivingClient;
import client.renderer.DrawBuf;
import client.renderer.Render;
import client.renderer.RenderManager;
import client.renderer.Shader;
import client.window.Draw;

import common.assets.PartInfo;
import common.data.Color;
import common.log.Log;
import common.util.ExtMath;

public class RenderLiving implements Render<LivingClient> {
	/**
	 * Linear interpolation: start 10, end 20 and pct 0.25 give 12.5; a pct outside 0..1
	 * extrapolates.
	 */
	private static double interpolateValue(double start, double end, double pct) {
		return start + (end - start) * pct;
	}

	/**
	 * Draws a rope from the leashed entity to a point offset from its holder, as two triangle
	 * strips of 25 vertex pairs each. The pairs are offset in different directions, which gives
	 * the rope width from two sides. With no holder, nothing is drawn.
	 */
	private static void renderLeash(LivingClient leashed, double x, double y, double z, float partial, int light) {
		EntityClient holder = leashed.getLeashedTo();
		if (holder == null)
			return;

		int color = leashed.getLeashColor();
		float r = (color >> 16 & 0xFF) / 255F, g = (color >> 8 & 0xFF) / 255F, b = (color & 0xFF) / 255F;
		// Shifts the start by half the entity's height gap below 1.6; for example, height 0.8
		// lowers y by 0.4.
		y -= (1.6D - leashed.height) * 0.5D;

		DrawBuf renderer = DrawBuf.getBuffer();
		// 0.01745329... is pi/180, which turns degrees into radians. Rotations are blended with
		// half the partial tick, while positions use the full one.
		double hYaw = interpolateValue(holder.prevYaw, holder.rotYaw, partial * 0.5F) * 0.01745329238474369D;
		double hPitch = interpolateValue(holder.prevPitch, holder.rotPitch, partial * 0.5F) * 0.01745329238474369D;
		double off1 = Math.cos(hYaw);
		double off2 = Math.sin(hYaw);
		double offP = Math.sin(hPitch);
		double offR = Math.cos(hPitch);
		double hx = interpolateValue(holder.prevX, holder.posX, partial) - off1 * 0.7D - off2 * 0.5D * offR;
		double hy = interpolateValue(holder.prevY + holder.getEyeHeight() * 0.7D, holder.posY + holder.getEyeHeight() * 0.7D, partial) - offP * 0.5D - 0.25D;
		double hz = interpolateValue(holder.prevZ, holder.posZ, partial) - off2 * 0.7D + off1 * 0.5D * offR;
		// The leashed end moves sideways by 0.4 of the entity width, a quarter turn from its body
		// yaw. The same offset is added to the render x and z so both ends agree.
		double lYaw = interpolateValue(leashed.prevYawOffset, leashed.yawOffset, partial) * 0.01745329238474369D + (Math.PI / 2D);
		off1 = Math.cos(lYaw) * leashed.width * 0.4D;
		off2 = Math.sin(lYaw) * leashed.width * 0.4D;
		double lx = interpolateValue(leashed.prevX, leashed.posX, partial) + off1;
		double ly = interpolateValue(leashed.prevY, leashed.posY, partial);
		double lz = interpolateValue(leashed.prevZ, leashed.posZ, partial) + off2;
		x += off1;
		z += off2;
		double dx = (float)(hx - lx), dy = (float)(hy - ly), dz = (float)(hz - lz);

		Draw.disableCull();

		renderer.begin();
		for (int n = 0; n <= 24; n++) {
			float cr = r, cg = g, cb = b;

			// Even segments are darkened to 70 percent, which stripes the rope.
			if (n % 2 == 0) {
				cr *= 0.7F;
				cg *= 0.7F;
				cb *= 0.7F;
			}

			float off = n / 24.0F;
			// At n 0 the rope sits 24/18 + 0.125 above y, and at n 24 it sits dy + 0.125 above y.
			// The (off² + off)/2 term bends the curve between those ends.
			renderer.put(x + dx * off + 0.0D, y + dy * (off * off + off) * 0.5D + ((24.0F - n) / 18.0F + 0.125F), z + dz * off, cr, cg, cb, 1, light);
			renderer.put(x + dx * off + 0.025D, y + dy * (off * off + off) * 0.5D + ((24.0F - n) / 18.0F + 0.125F) + 0.025D, z + dz * off, cr, cg, cb, 1, light);
		}
		// 5 = triangle strip
		renderer.draw(5, Shader.LIGHTING, null);

		renderer.begin();
		for (int n = 0; n <= 24; n++) {
			float cr = r, cg = g, cb = b;

			if (n % 2 == 0) {
				cr *= 0.7F;
				cg *= 0.7F;
				cb *= 0.7F;
			}

			float off = n / 24.0F;
			renderer.put(x + dx * off + 0.0D, y + dy * (off * off + off) * 0.5D + ((24.0F - n) / 18.0F + 0.125F) + 0.025D, z + dz * off, cr, cg, cb, 1, light);
			renderer.put(x + dx * off + 0.025D, y + dy * (off * off + off) * 0.5D + ((24.0F - n) / 18.0F + 0.125F), z + dz * off + 0.025D, cr, cg, cb, 1, light);
		}
		renderer.draw(5, Shader.LIGHTING, null);

		Draw.enableCull();
	}

	/**
	 * Interpolates along the shorter way by wrapping the difference into [-180, 180). For example,
	 * prev 350 and value 10 give a step of 20, so partial 0.5 returns 360, not 180.
	 */
	private static float interpolateRotation(float prev, float value, float partial) {
		float rot = value - prev;
		for (; rot < -180; rot += 360) {}
		for (; rot >= 180; rot -= 360) {}
		return prev + partial * rot;
	}

	@Override
	public void doRender(LivingClient entity, double x, double y, double z, float partial, int light) {
		ModelLiving model = RenderManager.getRenderObject(entity.species.model);

		// Returns before anything is pushed, so no state needs restoring.
		if (!model.setModelVisibilities(entity))
			return;

		if (entity.isSneakingVisually())
			y -= 0.125D;

		DrawBuf.push();

		Draw.disableCull();

		try {
			float yawOff = interpolateRotation(entity.prevYawOffset, entity.yawOffset, partial);
			float headOff = interpolateRotation(entity.prevHeadYaw, entity.headYaw, partial);
			float yaw = headOff - yawOff;

			// On a living vehicle, body yaw follows the vehicle and the head offset is clamped to
			// ±85 degrees. Past 50 degrees (2500 is 50²), the body turns a fifth of the way toward
			// the head. For example, wyaw 60 gives yawOff = headOff - 48.
			if (entity.isRiding() && entity.vehicle instanceof LivingClient) {
				LivingClient vehicle = (LivingClient)entity.vehicle;
				yawOff = interpolateRotation(vehicle.prevYawOffset, vehicle.yawOffset, partial);
				yaw = headOff - yawOff;
				float wyaw = ExtMath.wrapf(yaw);

				if (wyaw < -85.0F) wyaw = -85.0F;
				if (wyaw >= 85.0F) wyaw = 85.0F;

				yawOff = headOff - wyaw;
				if (wyaw * wyaw > 2500.0F)
					yawOff += wyaw * 0.2F;
			}

			float pitch = entity.prevPitch + (entity.rotPitch - entity.prevPitch) * partial;
			pitch = ExtMath.clampf(pitch, -70, 70);

			DrawBuf.translate((float)x, (float)y, (float)z);
			float time = entity.ticksExisted + partial;
			DrawBuf.rotateY(180.0F - yawOff);

			if (entity.deathTime > 0) {
				// The death tilt grows with the square root of elapsed time and reaches the full
				// 90 degrees once deathTime plus partial is 13.5, since (13.5 - 1) / 20 × 1.6 = 1.
				float death = (entity.deathTime + partial - 1.0F) / 20.0F * 1.6F;
				death = ExtMath.sqrtf(death);
				if (death > 1.0F) death = 1.0F;
				DrawBuf.rotateZ(death * 90.0F);
			} else {
				String name = Color.stripCodes(entity.getDisplayName());
				if (name != null && (name.startsWith("Australia") || name.startsWith("Australien"))) {
					DrawBuf.translate(0.0F, entity.height + 0.1F, 0.0F);
					DrawBuf.rotateZ(180.0F);
				}
			}

			// Flips X and Y, since model Y grows downward (the legs sit below the head at larger
			// y). The later translate is scaled by the entity's render scale.
			DrawBuf.scale(-1.0F, -1.0F, 1.0F);

			float scale = entity.getRenderScale();
			DrawBuf.scale(scale, scale, scale);
			DrawBuf.translate(0, -1.5078125F, 0);

			float amount = entity.prevLswingAmount + (entity.lswingAmount - entity.prevLswingAmount) * partial;
			// limbSwing steps back by the swing amount for the part of the tick not yet elapsed.
			// amount is capped at 1.
			float limbSwing = entity.limbSwing - entity.lswingAmount * (1.0F - partial);

			if (amount > 1.0F)
				amount = 1.0F;

			model.setLivingAnimations(entity, limbSwing, amount, partial);
			// setLivingAnimations runs first to reset poses, then setRotationAngles adds the head
			// angles, and render draws the result.
			model.setRotationAngles(limbSwing, amount, time, yaw, pitch, entity);

			boolean ghost = entity.isGhost();
			// -1 means no tint. The ghost branch turns off depth writes and turns on blending, and
			// a later branch can replace the color but not this state.
			int color = -1;
			if (ghost) {
				color = 0x4FFFFFFF;
				Draw.depthMask(false);
				Draw.enableBlend();
				Draw.blendBase();
				DrawBuf.minAlpha(1.0F / 255.0F);
			}

			if (entity.isGlowing()) {
				// Tint priority is glowing first, then charged, then hurt or dying.
				color = 0xFF1FFF1F;
			} else if (entity.isCharged()) {
				color = 0xFF1F7FFF;
			} else if (entity.hurtTime > 0 || entity.deathTime > 0) {
				color = 0xFFFF7F7F;
			}

			model.render(entity, limbSwing, amount, time, yaw, pitch, color, light);

			// A worn part is drawn only if this model has a voxel part for it; it uses the same
			// tint.
			for (PartInfo info : entity.parts.values()) {
				VoxelPart voxel = model.voxels.get(info.part);
				if (voxel != null)
					voxel.renderLayer(entity, partial, color, light, info);
			}

			if (ghost) {
				Draw.disableBlend();
				DrawBuf.minAlpha(0.1F);
			}
			// Depth writes are turned back on for every entity; blend and min alpha are reset only
			// for ghosts.
			Draw.depthMask(true);
		} catch (Exception e) {
			Log.RENDER.error(e, "Konnte Objekt nicht rendern");
		}

		Draw.enableCull();
		DrawBuf.pop();

		if (entity.isBoss())
			RenderManager.gm.setBossStatus(entity);

		double h = entity.getHeight();
		// Adds the sneak drop back so the label does not sink, then raises it by height plus 0.6
		// of getHeight. labelScale shrinks as getHeight grows; getHeight 2 gives 80.
		double labelY = (!entity.isSneakingVisually() ? y : y + 0.125D) + entity.height + 0.6D * h;
		float labelScale = 160.0F / entity.getHeight();

		// The label and bar are drawn only when preRenderOverlay accepts, and postRenderOverlay
		// closes that pass. A dead entity shows an empty bar.
		if (RenderManager.preRenderOverlay(entity, x, labelY, z, 64, labelScale)) {
			RenderManager.renderLabel(0, -20, entity.getName(), 0xFFFFFFFF);
			RenderManager.renderBar(0, 0, entity.isEntityAlive() ? entity.getHealth() : 0, entity.getMaxHealth(), 120, 8, 0, entity.getColor());
			RenderManager.postRenderOverlay();
		}

		// Drawn outside the model matrix, using the passed x, y and z with the sneak drop
		// included.
		renderLeash(entity, x, y, z, partial, light);
	}
}
