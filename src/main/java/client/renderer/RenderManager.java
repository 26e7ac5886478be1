package client.renderer;

import client.Client;
import client.entity.EntityClient;
import client.entity.living.LivingClient;
import client.gui.Gui;
import client.renderer.data.Sprite;
import client.renderer.data.TextureMap;
import client.renderer.living.ModelLiving;
import client.window.Draw;

import common.assets.ModelType;
import common.util.BoundingBox;
import common.util.ExtMath;
import common.util.LocalPos;
import common.util.Vec3;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Renders entity objects
 */
public class RenderManager {
	/** Entity class -> renderer map */
	public static final Map<Class<? extends EntityClient>, Render<? extends EntityClient>> RENDERS = new HashMap<>();

	/** Model type -> living model map */
	public static final Map<ModelType, ModelLiving> MODELS = new IdentityHashMap<>();

	/** X coordinate of current view */
	public static double posX;
	/** Y coordinate of current view */
	public static double posY;
	/** Z coordinate of current view */
	public static double posZ;

	/** Current view entity */
	public static EntityClient view;

	/** Yaw of current view */
	public static float yaw;
	/** Pitch of current view */
	public static float pitch;

	/**
	 * Null until cacheActiveRenderInfo runs; fire and overlays are skipped while null.
	 */
	public static Client gm;

	/**
	 * Looks up the renderer for the given class, falling back to its superclasses
	 * and caching the result for the class.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends EntityClient> Render<T> getRender(Class<? extends EntityClient> clazz) {
		Render<? extends EntityClient> render = RENDERS.get(clazz);

		// Walks up the superclasses until EntityClient, storing the result under the subclass so
		// the next lookup hits directly.
		if (render == null && clazz != EntityClient.class) {
			// The cast holds because any proper subclass of EntityClient has EntityClient or a
			// subclass as its superclass.
			render = getRender((Class<? extends EntityClient>) clazz.getSuperclass());
			RENDERS.put(clazz, render);
		}

		return (Render<T>) render;
	}

	/**
	 * Returns the living model for the given model type.
	 * 
	 * @param model The model
	 * @return An object which may be used for rendering
	 */
	public static ModelLiving getRenderObject(ModelType model) {
		// Null for a type with no registered model; keys are compared by identity.
		return MODELS.get(model);
	}

	/**
	 * Stores information about the given entity.
	 */
	public static void cacheActiveRenderInfo(EntityClient entity, Client gameRenderer, float partial) {
		gm = gameRenderer;
		view = entity;

		// Interpolates between ticks, e.g. prevYaw 10, rotYaw 30, partial 0.25 gives 15.
		yaw = entity.prevYaw + (entity.rotYaw - entity.prevYaw) * partial;
		pitch = entity.prevPitch + (entity.rotPitch - entity.prevPitch) * partial;

		// In view mode 2 the yaw is turned by 180 degrees, and the overlay and fire quads that use
		// it turn with it.
		if (gameRenderer.thirdPersonView == 2) {
			yaw += 180.0F;
		}
	}

	/**
	 * Checks if the given entity should be rendered.
	 * 
	 * @param entity The entity
	 * @param camX The camera X
	 * @param camY The camera Y
	 * @param camZ The camera Z
	 * @return True if the entity is visible.
	 */
	public static boolean shouldRender(EntityClient entity, double camX, double camY, double camZ) {
		Render<?> render = getRender(entity.getClass());

		if (render == null) {
			return false;
		}
		else {
			BoundingBox boundingBox = entity.getEntityBoundingBox();

			// A NaN or zero-size box is replaced by a 4-unit cube around the position, so the
			// frustum test still has volume.
			if (boundingBox.hasNaN() || boundingBox.getAverageEdgeLength() == 0.0D) {
				boundingBox = new BoundingBox(entity.posX - 2.0D, entity.posY - 2.0D, entity.posZ - 2.0D, entity.posX + 2.0D, entity.posY + 2.0D, entity.posZ + 2.0D);
			}

			// A leashed living entity also counts as visible when the entity it is leashed to is
			// in view.
			if (entity.noFrustumCheck || Frustum.isInFrustum(boundingBox) ||
					(entity instanceof LivingClient && ((LivingClient) entity).getLeashed() &&
					((LivingClient) entity).getLeashedTo() != null && Frustum.isInFrustum(((LivingClient) entity).getLeashedTo().getEntityBoundingBox()))) {
				return true;
			}
			else {
				return false;
			}
		}
	}

	/**
	 * Renders an entity.
	 * 
	 * @param entity The entity
	 * @param partial The progress towards the next tick
	 */
	public static boolean renderEntity(EntityClient entity, float partial) {
		// On the first tick the last-tick position is overwritten with the current one, so
		// interpolation yields the current position.
		if (entity.ticksExisted == 0) {
			entity.lastTickPosX = entity.posX;
			entity.lastTickPosY = entity.posY;
			entity.lastTickPosZ = entity.posZ;
		}

		// Example: last 10, current 12, partial 0.5 gives 11.
		double x = entity.lastTickPosX + (entity.posX - entity.lastTickPosX) * partial;
		double y = entity.lastTickPosY + (entity.posY - entity.lastTickPosY) * partial;
		double z = entity.lastTickPosZ + (entity.posZ - entity.lastTickPosZ) * partial;

		// Light is sampled at eye height; burning entities get 0xFFFFFF, and an unloaded block
		// gives 0.
		LocalPos entityPos = new LocalPos(entity.posX, entity.posY + (double) entity.getEyeHeight(), entity.posZ);
		int light = entity.isBurning() ? 0xFFFFFF : entity.worldObj.isBlockLoaded(entityPos) ? entity.worldObj.getCombinedLight(entityPos) : 0;

		return renderEntity(entity, x - posX, y - posY, z - posZ, partial, light);
	}

	/**
	 * Renders an entity.
	 * 
	 * @param entity The entity
	 * @param x The entity X
	 * @param y The entity Y
	 * @param z The entity Z
	 * @param partial The progress towards the next tick
	 * @param light The light level
	 * @return True if a renderer was available.
	 */
	@SuppressWarnings("unchecked")
	public static boolean renderEntity(EntityClient entity, double x, double y, double z, float partial, int light) {
		Render<EntityClient> render = (Render<EntityClient>) getRender(entity.getClass());

		if (render != null) {
			render.doRender(entity, x, y, z, partial, light);

			// Fire reads its sprites through gm, so it is skipped while gm is null.
			if (gm != null && entity.isBurning()) {
				renderEntityFire(entity, x, y, z);
			}

			if (debugBox) {
				renderDebugBoundingBox(entity, x, y, z, partial);
			}

			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Prerenders an overlay for the given entity.
	 * 
	 * @param entity The entity
	 * @param x The entity X
	 * @param y The entity Y
	 * @param z The entity Z
	 * @param maxDistance If the distance between client and entity is further than this, do not render
	 * @param scale The inverse scale of the overlay
	 * @return True if postRenderOverlay should be eventually called
	 */
	public static boolean preRenderOverlay(EntityClient entity, double x, double y, double z, int maxDistance, float scale) {
		if (gm == null) {
			return false;
		}

		// Squared distance is compared with maxDistance squared, e.g. 64 gives 4096.
		double distance = entity.getDistanceSqToEntity(view);

		if (distance > maxDistance * maxDistance || !gm.canRenderGui() || gm.charEditor ||
				gm.player != null && entity == gm.player.vehicle) {
			return false;
		}

		// scale is passed inverted, e.g. 64 draws at 1/64.
		scale = 1.0F / scale;

		// Pushed only when returning true; callers pop via postRenderOverlay only in that case.
		DrawBuf.push();
		DrawBuf.translate((float) x, (float) y, (float) z);
		DrawBuf.rotateY(-yaw);
		DrawBuf.rotateX(pitch);
		// Negative X and Y mirror the plane.
		DrawBuf.scale(-scale, -scale, scale);

		Draw.enableBlend();
		Draw.blendDepthOverlay();

		return true;
	}

	/**
	 * Postrenders an overlay for an entity.
	 */
	public static void postRenderOverlay() {
		Draw.disableBlend();
		DrawBuf.pop();
	}

	/**
	 * Renders a label.
	 * 
	 * @param x The center X
	 * @param y The top Y
	 * @param str The string
	 * @param color The color
	 */
	public static void renderLabel(int x, int y, String str, int color) {
		// Drawn four times, offset by one pixel, to thicken the text.
		Drawing.drawTextCentered(str, Gui.FONT, x, y, color);
		Drawing.drawTextCentered(str, Gui.FONT, x + 1, y + 1, color);
		Drawing.drawTextCentered(str, Gui.FONT, x, y + 1, color);
		Drawing.drawTextCentered(str, Gui.FONT, x + 1, y, color);
	}

	/**
	 * Draws a bar with max and value.
	 */
	public static void renderBar(int x, int y, int amount, int max, int width, int height, int background, int color) {
		// x is the center; alpha is forced to opaque.
		Drawing.drawRect(x - width / 2, y, width, height, 0xFF000000 | background);

		if (amount > 0) {
			color |= 0xFF000000;
			// Nudged in depth so the fill does not z-fight the background, then moved back.
			DrawBuf.translate(0.0F, 0.0F, -0.01F);
			// The fill is inset by one pixel, e.g. amount 5, max 20, width 42 gives 0.25 * 40 =
			// 10.
			Drawing.drawGradient(x + 1 - width / 2, y + 1, (int) (ExtMath.clampf((float) amount / max, 0.0F, 1.0F) * (width - 2)), height - 2, color, Drawing.mulColor(color, 0.1F));
			DrawBuf.translate(0.0F, 0.0F, 0.01F);
		}
	}

	/**
	 * Renders an entity on fire
	 */
	private static void renderEntityFire(EntityClient entity, double x, double y, double z) {
		TextureMap textureMap = gm.getTextureMapBlocks();
		Sprite sprite = textureMap.getSprite("fire_layer_0");
		Sprite sprite1 = textureMap.getSprite("fire_layer_1");

		// Without either sprite no fire is drawn.
		if (sprite == null || sprite1 == null) {
			return;
		}

		DrawBuf.push();
		DrawBuf.translate((float) x, (float) y, (float) z);
		float scale = entity.width * 1.4F;
		DrawBuf.scale(scale, scale, scale);

		{
			DrawBuf rb = DrawBuf.getBuffer();
			float halfWidth = 0.5F;
			float offsetX = 0.0F;
			float remaining = entity.height / scale;
			float offsetY = (float) (entity.posY - entity.getEntityBoundingBox().minY);
			DrawBuf.rotateY(-yaw);
			// Pushed back 0.02 per whole unit of scaled height.
			DrawBuf.translate(0.0F, 0.0F, -0.3F + (int) remaining * 0.02F);
			float offsetZ = 0.0F;
			int index = 0;

			rb.begin();

			while (remaining > 0.0F) {
				{
					// Sprites alternate per layer, and U is mirrored for layers 0-1, 4-5 and so
					// on.
					Sprite sprite2 = index % 2 == 0 ? sprite : sprite1;

					float u0 = sprite2.getMinU();
					float v0 = sprite2.getMinV();
					float u1 = sprite2.getMaxU();
					float v1 = sprite2.getMaxV();

					if (index / 2 % 2 == 0) {
						float u = u1;
						u1 = u0;
						u0 = u;
					}

					// Two triangles per layer, six vertices.
					rb.put((double) (halfWidth - offsetX), 0.0F - offsetY, offsetZ, u1, v1, 0xFFFFFFFF, 0xFFFFFF);
					rb.put((double) (-halfWidth - offsetX), 0.0F - offsetY, offsetZ, u0, v1, 0xFFFFFFFF, 0xFFFFFF);
					rb.put((double) (-halfWidth - offsetX), 1.4F - offsetY, offsetZ, u0, v0, 0xFFFFFFFF, 0xFFFFFF);

					rb.put((double) (-halfWidth - offsetX), 1.4F - offsetY, offsetZ, u0, v0, 0xFFFFFFFF, 0xFFFFFF);

					rb.put((double) (halfWidth - offsetX), 1.4F - offsetY, offsetZ, u1, v0, 0xFFFFFFFF, 0xFFFFFF);
					rb.put((double) (halfWidth - offsetX), 0.0F - offsetY, offsetZ, u1, v1, 0xFFFFFFFF, 0xFFFFFF);
				}

				// Each layer rises 0.45, narrows 10% and steps 0.03 in depth. Example: height 1.8,
				// width 0.6 gives scale 0.84 and about 2.14 remaining, so five layers.
				remaining -= 0.45F;
				offsetY -= 0.45F;
				halfWidth *= 0.9F;
				offsetZ += 0.03F;
				index++;
			}

			rb.draw(4, Shader.LIGHTING, "atlas/blocks");
		}

		DrawBuf.pop();
	}

	/**
	 * Renders a bounding box for an entity.
	 */
	private static void renderDebugBoundingBox(EntityClient entity, double x, double y, double z, float partial) {
		// Depth writes are off while drawing; culling is restored only if it was enabled before.
		Draw.depthMask(false);
		boolean cull = Draw.isCullEnabled();
		Draw.disableCull();
		Draw.disableBlend();

		{
			BoundingBox bb = entity.getEntityBoundingBox();
			// Moves the world-space box to view-relative coordinates.
			BoundingBox offbb = new BoundingBox(bb.minX - entity.posX + x, bb.minY - entity.posY + y, bb.minZ - entity.posZ + z, bb.maxX - entity.posX + x, bb.maxY - entity.posY + y, bb.maxZ - entity.posZ + z);
			Renderer.drawOutlinedBoundingBox(offbb, 0xFFFFFFFF);
		}

		if (entity instanceof LivingClient) {
			float f = entity.width / 2.0F;
			// A thin red box, 0.01 above and below eye height.
			Renderer.drawOutlinedBoundingBox(new BoundingBox(x - (double) f, y + (double) entity.getEyeHeight() - 0.009999999776482582D, z - (double) f, x + (double) f, y + (double) entity.getEyeHeight() + 0.009999999776482582D, z + (double) f), 0xFFFF0000);
		}

		DrawBuf rb = DrawBuf.getBuffer();
		Vec3 look = entity.getLook(partial);

		rb.begin();
		rb.put(x, y + (double) entity.getEyeHeight(), z, 0xFF0000FF);
		// A blue line two units along the look vector.
		rb.put(x + look.x * 2.0D, y + (double) entity.getEyeHeight() + look.y * 2.0D, z + look.z * 2.0D, 0xFF0000FF);
		rb.draw(3, Shader.TEXTURED, null);

		if (cull) {
			Draw.enableCull();
		}

		Draw.disableBlend();
		Draw.depthMask(true);
	}

	/**
	 * When set, renderEntity adds the box after each entity it renders.
	 */
	public static boolean debugBox = false;

	/**
	 * Renders the hitbox of the given entity if hitbox display is enabled
	 * 
	 * @return True if the box was rendered
	 */
	public static boolean renderBox(EntityClient entity, float partial) {
		if (debugBox) {
			if (entity.ticksExisted == 0) {
				entity.lastTickPosX = entity.posX;
				entity.lastTickPosY = entity.posY;
				entity.lastTickPosZ = entity.posZ;
			}

			double x = entity.lastTickPosX + (entity.posX - entity.lastTickPosX) * partial;
			double y = entity.lastTickPosY + (entity.posY - entity.lastTickPosY) * partial;
			double z = entity.lastTickPosZ + (entity.posZ - entity.lastTickPosZ) * partial;
			renderDebugBoundingBox(entity, x - posX, y - posY, z - posZ, partial);
			return true;
		}

		return false;
	}
}
