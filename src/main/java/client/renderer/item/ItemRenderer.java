/*
 * Draws the first-person held item and full-view overlays (the texture of an opaque block the
 * player's eyes are inside, and fire) through DrawBuf's matrix stack. update() steps
 * equippedProgress toward 0 while the held item differs from itemToRender and toward 1 otherwise.
 * It only swaps itemToRender once progress drops below 0.1, so the old item lowers before the new
 * one rises. renderItemInFirstPerson interpolates that progress with partialTicks, picks a pose
 * from the item's ItemAction, and hands the stack to renderItem, which defers to RenderItem.
 */
package client.renderer.item;

import client.Client;
import client.entity.living.LivingClient;
import client.init.BlockMapping;
import client.item.ItemStackClient;
import client.renderer.DrawBuf;
import client.renderer.Shader;
import client.renderer.data.Sprite;
import client.window.Draw;
import client.world.StateClient;

import common.data.ItemAction;
import common.util.ExtMath;
import common.util.LocalPos;

/**
 * Handles rendering and animation of the held item.
 */
public class ItemRenderer {

	private final Client gameClient;
	private final RenderItem itemRenderer;

	/**
	 * Stack actually drawn; it trails the held stack until the lowering animation in update()
	 * finishes.
	 */
	private ItemStackClient itemToRender;
	/**
	 * Equip height, where 1 is fully raised and 0 fully lowered; it starts at 0 and moves at most
	 * 0.4 per update toward 0 or 1, so it stays within 0 to 1.
	 */
	private float equippedProgress;
	/**
	 * Value from before the last update, blended with equippedProgress by partialTicks.
	 */
	private float prevEquippedProgress;

	public ItemRenderer(Client gameIn) {
		this.gameClient = gameIn;
		this.itemRenderer = gameIn.getRenderItem();
	}

	/**
	 * Renders the held stack for the given entity
	 */
	public void renderItem(LivingClient entity, ItemStackClient heldStack, boolean mirror, int light) {
		if (heldStack != null) {
			heldStack.getItem();

			// Push and pop keep the 3D scale from leaking into later drawing.
			DrawBuf.push();

			// Items rendered in 3D are drawn at double size
			if (itemRenderer.shouldRenderItemIn3D(heldStack)) { DrawBuf.scale(2F, 2F, 2F); }

			itemRenderer.renderItemForEntity(heldStack, entity, mirror, light);
			DrawBuf.pop();
		}
	}

	private int getLightFromPlayer(LivingClient clientPlayer) {
		// Light is sampled at eye height, where the first-person item is seen, not at the feet.
		return gameClient.renderer.getCombinedLight(new LocalPos(clientPlayer.posX,
				clientPlayer.posY + (double) clientPlayer.getEyeHeight(), clientPlayer.posZ));
	}

	/**
	 * Rotate held item around based on player pitch and yaw
	 */
	private void rotateWithPlayerRotations(LivingClient player, float partialTicks) {
		// Arm pitch and yaw are blended between their previous and current values by partialTicks.
		float armPitch = player.prevRenderArmPitch
				+ (player.renderArmPitch - player.prevRenderArmPitch) * partialTicks;
		float armYaw = player.prevRenderArmYaw + (player.renderArmYaw - player.prevRenderArmYaw) * partialTicks;
		// Lag the item slightly behind the player's pitch and yaw changes
		DrawBuf.rotateX((player.rotPitch - armPitch) * 0.1F);
		// If the view is 30 degrees ahead of the arm, the item turns by 3 degrees.
		DrawBuf.rotateY((player.rotYaw - armYaw) * 0.1F);
	}

	private void doItemUsedTransformations(float swingProgress) {
		// Swing offsets: each sine is 0 at swingProgress 0 and about 0 at 1, so the item starts
		// and ends at rest; X peaks at -0.4 when sqrt(progress) is 0.5, that is at progress 0.25.
		float offsetX = -0.4F * ExtMath.sin(ExtMath.sqrtf(swingProgress) * (float) Math.PI);
		float offsetY = 0.2F * ExtMath.sin(ExtMath.sqrtf(swingProgress) * (float) Math.PI * 2F);
		float offsetZ = -0.2F * ExtMath.sin(swingProgress * (float) Math.PI);
		DrawBuf.translate(offsetX, offsetY, offsetZ);
	}

	/**
	 * The first person holding the item offset and rotation values
	 */
	private void transformFirstPersonItem(float equipProgress, float swingProgress) {
		// Fixed hand position in view space, then lowered by up to 0.6 as equipProgress goes from
		// 0 to 1.
		DrawBuf.translate(0.56F, -0.52F, -0.71999997F);
		DrawBuf.translate(0F, equipProgress * -0.6F, 0F);
		DrawBuf.rotateY(45F);

		// Both sines are 0 when swingProgress is 0, so callers passing 0 get only the resting
		// angles.
		float swingSquaredSin = ExtMath.sin(swingProgress * swingProgress * (float) Math.PI);
		float sqrtSwingSin = ExtMath.sin(ExtMath.sqrtf(swingProgress) * (float) Math.PI);
		DrawBuf.rotateY(swingSquaredSin * -20F);
		DrawBuf.rotateZ(sqrtSwingSin * -20F);
		DrawBuf.rotateX(sqrtSwingSin * -80F);

		DrawBuf.scale(0.4F, 0.4F, 0.4F);
	}

	/**
	 * The blocking transformations for first person items
	 */
	private void doBlockTransformations() {
		DrawBuf.translate(-0.5F, 0.2F, 0F);
		DrawBuf.rotateY(30F);
		DrawBuf.rotateX(-80F);
		DrawBuf.rotateY(60F);
	}

	/**
	 * Renders the active item in the player's hand when in first person
	 */
	public void renderItemInFirstPerson(float partialTicks) {
		// Inverted so that 0 means raised: with prev 0.6, current 1.0 and partialTicks 0.5, the
		// blend is 0.8, giving equipProgress 0.2 and a drop of 0.12.
		float equipProgress = 1F - (prevEquippedProgress + (equippedProgress - prevEquippedProgress) * partialTicks);
		LivingClient player = gameClient.player;
		float swingProgress = player.getSwingProgress(partialTicks);
		float pitch = player.prevPitch + (player.rotPitch - player.prevPitch) * partialTicks;
		float yaw = player.prevYaw + (player.rotYaw - player.prevYaw) * partialTicks;
		// Set light level for current position
		int light = getLightFromPlayer(player);

		rotateWithPlayerRotations(player, partialTicks);

		// Offset origin so that the player centers rotation
		DrawBuf.push();
		// Origin at the eye position so the following transforms are relative to the viewer.
		DrawBuf.origin((float) player.posX, (float) (player.posY + player.getEyeHeight()),
				(float) player.posZ);

		// Nothing is drawn for an empty hand or for an item without a wield type.
		if (itemToRender != null && itemToRender.getItem().getWieldType() != null) {
			ItemAction action = itemToRender.getItem().getItemPosition();
			switch (action) {
				case NONE:
					doItemUsedTransformations(swingProgress);
					transformFirstPersonItem(equipProgress, swingProgress);
					break;
				// Blocking and aiming ignore the swing by passing 0; only blocking adds the block
				// pose on top.
				case BLOCK:
					transformFirstPersonItem(equipProgress, 0F);
					doBlockTransformations();
					break;
				case AIM:
					transformFirstPersonItem(equipProgress, 0F);
					break;
			}

			renderItem(player, itemToRender, false, light);
		}

		// Revert to world origin
		DrawBuf.noOrigin();
		DrawBuf.pop();
	}

	public void renderOverlays(float partialTicks) {

		if (gameClient.player.isEntityInsideOpaqueBlock()) {
			LivingClient entity = gameClient.player;
			StateClient state = gameClient.world.getState(new LocalPos(entity.posX, entity.posY, entity.posZ));

			// Samples eight corners of a box around the eyes. Bits 0, 1 and 2 of i pick the minus
			// or plus side on x, y and z, so i = 5 tests +x, -y, +z. The box is 0.8 of the width
			// across and 0.1 tall. Each opaque sample replaces the state, so the last opaque one
			// wins.
			for (int i = 0; i < 8; ++i) {
				double offsetX = entity.posX + (((i >> 0) % 2) - 0.5F) * entity.width * 0.8F;
				double offsetY = entity.posY + (((i >> 1) % 2) - 0.5F) * 0.1F;
				double offsetZ = entity.posZ + (((i >> 2) % 2) - 0.5F) * entity.width * 0.8F;
				LocalPos pos = new LocalPos(offsetX, offsetY + entity.getEyeHeight(), offsetZ);
				StateClient neighbourState = gameClient.world.getState(pos);

				if (neighbourState.getBlock().isOpaque()) { state = neighbourState; }
			}

			// Air and liquids draw no overlay.
			if (state.getBlock() != BlockMapping.air && !state.getBlock().isLiquid()) {
				renderBlockInside(partialTicks, state.model.getBaseTexture());
			}
		}

		if (gameClient.player.isBurning()) {
			renderFireOverlay(partialTicks);
		}
	}

	/**
	 * Draws one textured quad covering -1 to 1 at z -0.5 as two triangles, tinted to 0.1
	 * brightness with alpha 0.5; U runs from max to min, so the texture is mirrored horizontally.
	 */
	private void renderBlockInside(float partialTicks, Sprite atlas) {
		DrawBuf buffer = DrawBuf.getBuffer();
		float shade = 0.1F;

		DrawBuf.push();
		float minX = -1F;
		float maxX = 1F;
		float minY = -1F;
		float maxY = 1F;
		float z = -0.5F;
		float minU = atlas.getMinU();
		float maxU = atlas.getMaxU();
		float minV = atlas.getMinV();
		float maxV = atlas.getMaxV();

		buffer.begin();
		buffer.put(minX, minY, z, maxU, maxV, shade, shade, shade, 0.5F);
		buffer.put(maxX, minY, z, minU, maxV, shade, shade, shade, 0.5F);
		buffer.put(maxX, maxY, z, minU, minV, shade, shade, shade, 0.5F);
		buffer.put(maxX, maxY, z, minU, minV, shade, shade, shade, 0.5F);
		buffer.put(minX, maxY, z, maxU, minV, shade, shade, shade, 0.5F);
		buffer.put(minX, minY, z, maxU, maxV, shade, shade, shade, 0.5F);
		buffer.draw(4, Shader.TEXTURED, "atlas/blocks");
		DrawBuf.pop();
	}

	private void renderFireOverlay(float partialTicks) {
		DrawBuf buffer = DrawBuf.getBuffer();
		// The depth test always passes and depth writes are off, so the flames draw over
		// everything without changing depth; each setting is restored after the loop.
		Draw.depthAlways();
		Draw.depthMask(false);
		Draw.enableBlend();
		Draw.blendDepthOverlay();

		float size = 1F;
		Sprite sprite = gameClient.getTextureMapBlocks().getSprite("fire_layer_1");

		// Without the fire sprite, only the state changes and their reset run.
		if (sprite != null) {
			for (int i = 0; i < 2; i++) {
				DrawBuf.push();
				float minU = sprite.getMinU();
				float maxU = sprite.getMaxU();
				float minV = sprite.getMinV();
				float maxV = sprite.getMaxV();
				// The quad is size 1 centred on the origin, from -0.5 to 0.5 in both x and y.
				float left = (0F - size) / 2F;
				float right = left + size;
				float bottom = 0F - size / 2F;
				float top = bottom + size;
				float z = -0.5F;

				// i*2-1 is -1 and then +1: the first flame shifts 0.24 right and turns -10
				// degrees, and the second shifts 0.24 left and turns +10.
				DrawBuf.translate(-(i * 2 - 1) * 0.24F, -0.3F, 0F);
				DrawBuf.rotateY((i * 2 - 1) * 10F);

				buffer.begin();
				buffer.put(left, bottom, z, maxU, maxV, 1F, 1F, 1F, 0.9F);
				buffer.put(right, bottom, z, minU, maxV, 1F, 1F, 1F, 0.9F);
				buffer.put(right, top, z, minU, minV, 1F, 1F, 1F, 0.9F);
				buffer.put(right, top, z, minU, minV, 1F, 1F, 1F, 0.9F);
				buffer.put(left, top, z, maxU, minV, 1F, 1F, 1F, 0.9F);
				buffer.put(left, bottom, z, maxU, maxV, 1F, 1F, 1F, 0.9F);
				buffer.draw(4, Shader.TEXTURED, "atlas/blocks");

				DrawBuf.pop();
			}
		}

		Draw.disableBlend();
		Draw.depthMask(true);
		Draw.depthNormal();
	}

	// Updates the rendered item and progress used
	public void update() {
		// Saved before equippedProgress changes, so the render interpolation spans this update.
		prevEquippedProgress = equippedProgress;
		LivingClient player = gameClient.player;
		ItemStackClient heldItem = player.getHeldItem();
		boolean changed = false;

		// Compares items, not stacks, so a different stack of the same item counts as unchanged; a
		// null on exactly one side counts as changed.
		if (itemToRender != null && heldItem != null) {
			if (itemToRender.getItem() != heldItem.getItem()) { changed = true; }
		} else if (itemToRender == null && heldItem == null) {
			changed = false;
		} else {
			changed = true;
		}

		float maxStep = 0.4F;
		// Trace: from 1 with a changed item, progress goes 0.6, 0.2, 0.0, and the new item is
		// taken at 0.0; after that nothing differs, so it rises 0.4, 0.8, 1.0.
		float target = changed ? 0F : 1F;
		float step = ExtMath.clampf((target - equippedProgress), -maxStep, maxStep);
		equippedProgress += step;

		// Below 0.1 the item is low enough to swap; a null held item clears itemToRender.
		if (equippedProgress < 0.1F) { itemToRender = heldItem; }
	}

	/**
	 * Drops the item to fully lowered, so the next updates raise it from 0 if the held item is
	 * unchanged; prevEquippedProgress is left as it was.
	 */
	public void resetProgress() {
		equippedProgress = 0F;
	}

}
