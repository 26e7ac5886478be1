/*
 * Client-side particle system: each effect is built from a particle type and one int of data
 * through a table of factories, stored in one of four layer lists, advanced once per tick by
 * update, and drawn each frame. update removes every effect whose onUpdate reports it has
 * finished, and add caps each layer at 4000 by evicting the oldest entry. renderTextured stores
 * the interpolated camera position that all effects subtract from their own position, and it draws
 * layer 2, whose effects bind their own textures. render batches layers 0 and 1 using whatever
 * camera position renderTextured last stored. Spawner effects in layer 3 draw nothing; on each
 * tick they emit more particles through the world.
 */
package client.renderer;

import client.block.BlockClient;
import client.entity.EntityClient;
import client.init.BlockMapping;
import client.init.ItemMapping;
import client.init.RegistryDeserializer;
import client.item.ItemClient;
import client.renderer.data.Sprite;
import client.window.Draw;
import client.world.StateClient;
import client.world.WorldClient;

import common.assets.Textures;
import common.data.IBlockLiquid;
import common.data.ParticleType;
import common.util.ExtMath;
import common.util.LocalPos;
import common.util.Random;
import common.util.Side;
import common.util.Vec3f;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Owns every live effect for the current world; nested effect classes read its rng, world and
 * interpolated camera fields directly.
 */
public class EffectRenderer {

	/**
	 * Shared source for most random sizes, colours and lifetimes; some effects also draw from
	 * Math.random.
	 */
	private final Random rng = new Random();
	// 0: particle sheet, 1: block atlas icons, 2: self-textured effects, 3: spawners
	private final List<Effect>[] layers = new List[4];

	private final Random rand = new Random();
	/**
	 * Filled once in the constructor; a type with no entry is silently ignored by spawnParticle.
	 */
	private final Map<ParticleType, Creator> types = new HashMap<>();

	/**
	 * Read by the effects for lighting, liquid lookup and spawning, so it must be set through
	 * setWorld before effects are created.
	 */
	private WorldClient world;

	/**
	 * Camera position for the current frame, written by renderTextured and subtracted from each
	 * effect's position before vertices are emitted.
	 */
	private double interpPosX, interpPosY, interpPosZ;

	public EffectRenderer() {
		for (int i = 0; i < layers.length; i++)
			layers[i] = new ArrayList();
		registerEffects();
	}

	private void register(ParticleType type, Creator factory) {
		types.put(type, factory);
	}

	/**
	 * The int handed to each factory means something different per type: a block state id, an item
	 * id, a packed RGB colour, a scale in percent, or nothing.
	 */
	private void registerEffects() {
		register(ParticleType.EXPLOSION_NORMAL, (x, y, z, u) -> new Explosion(x, y, z));
		register(ParticleType.SPLASH, (x, y, z, u) -> new Downfall(x, y, z));
		// Rejects state ids that are unknown or not liquid by returning null, which spawnParticle
		// treats as "spawn nothing".
		register(ParticleType.WATER_DROP, (x, y, z, id) -> {
			StateClient state = BlockMapping.byId(id);
			return state != null && state.getBlock().isLiquid() ? new Downfall(x, y, z, (RegistryDeserializer.BlockLiquidClient) state.getBlock()) : null;
		});
		register(ParticleType.DEPTH, (x, y, z, u) -> new Aura(x, y, z, true, 0));
		register(ParticleType.CRIT, (x, y, z, u) -> new Crit(x, y, z));
		register(ParticleType.SMOKE, (x, y, z, u) -> new Smoke(x, y, z));
		register(ParticleType.POTION, (x, y, z, id) -> new Spell(x, y, z, id));
		register(ParticleType.GROW, (x, y, z, u) -> new Aura(x, y, z, false, 1));
		register(ParticleType.SPORE, (x, y, z, u) -> new Aura(x, y, z, false, 0));
		register(ParticleType.TELEPORT, (x, y, z, u) -> new Teleport(x, y, z));
		register(ParticleType.FLAME, (x, y, z, u) -> new Flame(x, y, z));
		register(ParticleType.LAVA, (x, y, z, u) -> new LavaPop(x, y, z));
		register(ParticleType.DUST, (x, y, z, color) -> new Dust(x, y, z, color));
		register(ParticleType.HEART, (x, y, z, u) -> new Heart(x, y, z));
		// Only plain items qualify: items that place a block or use a built-in model produce no
		// particle.
		register(ParticleType.ITEM_CRACK, (x, y, z, id) -> {
			ItemClient item = ItemMapping.byId(id);
			return item != null && item.getBlock() == null && !item.hasBuiltinModel() ? new Icon(x, y, z, item) : null;
		});
		// Air and liquids produce no crack particle, matching the same rule in destroyBlock.
		register(ParticleType.BLOCK_CRACK, (x, y, z, id) -> {
			StateClient state = BlockMapping.byId(id);
			return state != null && state.getBlock() != BlockMapping.air && !state.getBlock().isLiquid() ? new Icon(x, y, z, state) : null;
		});
		register(ParticleType.EXPLOSION_HUGE, (x, y, z, u) -> new ExplosionSpawner(x, y, z));
		// Data is a percentage: 50 becomes a scale of 0.5. ExplosionSpawner supplies values from 0
		// up to 87.
		register(ParticleType.EXPLOSION_LARGE, (x, y, z, scale) -> new Textured(x, y, z, scale / 100F, Textures.explosion, 4, 4));
		register(ParticleType.HAIL_CORN, (x, y, z, u) -> new Downfall(x, y, z, 1));
	}

	/**
	 * Clearing every layer drops effects that still reference the previous world.
	 */
	public void setWorld(WorldClient world) {
		this.world = world;
		for (int i = 0; i < layers.length; i++)
			layers[i].clear();
	}

	/**
	 * onUpdate returns true when an effect is finished. Finished effects are gathered and removed
	 * after the loop, so the list is not shrunk while it is being indexed.
	 */
	public void update() {
		for (int i = 0; i < layers.length; i++) {
			List<Effect> layer = layers[i];
			List<Effect> list = new ArrayList<>();
			for (int n = 0; n < layer.size(); n++) {
				Effect effect = layer.get(n);
				// The size is re-read on each pass, so an effect appended to this layer during the
				// loop is updated in the same tick.
				if (effect.onUpdate())
					list.add(effect);
			}
			layer.removeAll(list);
		}
	}

	/**
	 * Draws only layers 0 and 1. Layer 2 is drawn by renderTextured, and layer 3 spawners have
	 * nothing to draw.
	 */
	public void render(float partial, float rotX, float rotZ, float rotYZ, float rotXY, float rotXZ) {
		Draw.enableBlend();
		Draw.blendBase();
		// The alpha threshold stays at 1/255 only while effects are drawn; the end of this method
		// sets it back to 0.1.
		DrawBuf.minAlpha(1F / 255F);
		// Uses the camera position that renderTextured last stored, so that call has to come first
		// in a frame, or this one uses a stale position.
		DrawBuf.origin((float) interpPosX, (float) interpPosY, (float) interpPosZ);
		for (int i = 0; i < 2; i++) {
			if (!layers[i].isEmpty()) {
				DrawBuf worldrenderer = DrawBuf.getBuffer();
				worldrenderer.begin();
				for (int k = 0; k < layers[i].size(); k++)
					layers[i].get(k).render(worldrenderer, partial, rotX, rotXZ, rotZ, rotYZ, rotXY);
				// Each layer goes out as one batch: layer 0 against the particle sheet, layer 1
				// against the block atlas.
				worldrenderer.draw(4, Shader.LIGHTING, i == 0 ? Textures.particles : "atlas/blocks");
			}
		}
		DrawBuf.noOrigin();
		Draw.disableBlend();
		DrawBuf.minAlpha(0.1F);
	}

	/**
	 * Must run each frame before render, because it updates the camera position that both passes
	 * subtract.
	 */
	public void renderTextured(EntityClient entity, float partial) {
		// Linear interpolation between ticks: a last tick X of 10, a current X of 11 and a partial
		// of 0.25 give 10.25.
		interpPosX = entity.lastTickPosX + (entity.posX - entity.lastTickPosX) * partial;
		interpPosY = entity.lastTickPosY + (entity.posY - entity.lastTickPosY) * partial;
		interpPosZ = entity.lastTickPosZ + (entity.posZ - entity.lastTickPosZ) * partial;
		float degToRad = (float) Math.PI / 180f;
		float cosYaw = ExtMath.cos(entity.rotYaw * degToRad);
		float sinYaw = ExtMath.sin(entity.rotYaw * degToRad);
		// Billboard axes built from yaw and pitch. Effects receive them as rotX = cosYaw, rotZ =
		// cosPitch, rotYZ = sinYaw, then rotXY and rotXZ.
		float rotXY = -sinYaw * ExtMath.sin(entity.rotPitch * degToRad);
		float rotXZ = cosYaw * ExtMath.sin(entity.rotPitch * degToRad);
		float cosPitch = ExtMath.cos(entity.rotPitch * degToRad);
		// No begin or draw here: every layer 2 effect opens and flushes the buffer itself with its
		// own texture.
		List<Effect> list = layers[2];
		if (!list.isEmpty()) {
			DrawBuf.origin((float) interpPosX, (float) interpPosY, (float) interpPosZ);
			DrawBuf worldrenderer = DrawBuf.getBuffer();
			for (int j = 0; j < list.size(); j++)
				list.get(j).render(worldrenderer, partial, cosYaw, cosPitch, sinYaw, rotXY, rotXZ);
			DrawBuf.noOrigin();
		}
	}

	/**
	 * When a layer already holds 4000 effects, the oldest one at index 0 is evicted before the new
	 * one is appended. The effect's layer index must be 0 to 3.
	 */
	private void add(Effect effect) {
		int i = effect.getLayer();
		if (layers[i].size() >= 4000)
			layers[i].remove(0);
		layers[i].add(effect);
	}

	/**
	 * Nothing spawns when the entity is null, the type has no factory, or the factory rejects the
	 * data.
	 */
	public void spawnParticle(EntityClient entity, ParticleType type, double x, double y, double z, int data) {
		if (entity != null) {
			double dx = entity.posX - x;
			double dy = entity.posY - y;
			double dz = entity.posZ - z;
			// Squared distance is compared against 256, a 16 block radius: offsets of 10, 10 and 5
			// give 225 and spawn, while 10, 10 and 8 give 264 and are dropped. Unlimited types
			// skip this check.
			if (type.isUnlimited() || dx * dx + dy * dy + dz * dz <= 16 * 16) {
				Creator creator = types.get(type);
				if (creator != null) {
					Effect effect = creator.create(x, y, z, data);
					if (effect != null) {
						add(effect);
					}
				}
			}
		}
	}

	/**
	 * Air and liquids leave no debris.
	 */
	public void destroyBlock(LocalPos pos, StateClient state) {
		if (state.getBlock() == BlockMapping.air || state.getBlock().isLiquid())
			return;
		// Replaces the stored state with the block's state at that position in the world before
		// choosing the sprite.
		state = state.getBlock().getState(state, world, pos);
		// Produces 4 × 4 × 4 = 64 fragments, one at the centre of each sub-cell.
		int steps = 4;
		for (int ix = 0; ix < steps; ix++)
			for (int iy = 0; iy < steps; iy++)
				for (int iz = 0; iz < steps; iz++) {
					// (ix + 0.5) / 4 gives offsets of 0.125, 0.375, 0.625 and 0.875 inside the
					// block.
					double px = pos.getX() + (ix + 0.5D) / steps;
					double py = pos.getY() + (iy + 0.5D) / steps;
					double pz = pos.getZ() + (iz + 0.5D) / steps;
					add(new Icon(px, py, pz, state));
				}
	}

	/**
	 * The spawner emits its first burst in its own constructor, before it is added.
	 */
	public void spawnCritParticles(EntityClient entity) {
		add(new HitSpawner(entity));
	}

	/**
	 * Counts layers 0 to 2 only; spawners in layer 3 are not particles and are left out.
	 */
	public int getParticleCount() {
		int count = 0;
		for (int layer = 0; layer < 3; layer++)
			count += layers[layer].size();
		return count;
	}

	/**
	 * Contract shared by every effect held in the layer lists.
	 */
	private interface Effect {

		/**
		 * Advances one tick and returns true once the effect should be removed.
		 */
		boolean onUpdate();

		/**
		 * Emits vertices relative to the interpolated camera; partial is the fraction of the
		 * current tick.
		 */
		void render(DrawBuf rb, float partial, float rotX, float rotZ, float rotYZ, float rotXY, float rotXZ);

		/**
		 * Index into layers; it decides which pass draws the effect and which 4000-entry cap
		 * applies.
		 */
		int getLayer();

	}

	/**
	 * Factory stored per particle type; may return null to reject the data.
	 */
	private interface Creator {
		Effect create(double x, double y, double z, int data);
	}

	/**
	 * Position, motion and lifetime shared by the moving effects. prev* holds last tick's position
	 * so renderers can interpolate to the current one.
	 */
	private abstract class Moveable implements Effect {

		protected double prevX, prevY, prevZ;
		protected double posX, posY, posZ;
		protected double motionX, motionY, motionZ;

		protected int age;
		protected int lifetime;

		protected float gravity;

		protected Moveable(double posXIn, double posYIn, double posZIn) {
			prevX = posXIn;
			posX = posXIn;
			prevY = posYIn;
			posY = posYIn;
			prevZ = posZIn;
			posZ = posZIn;
			// Default lifetime: a random value of 0.5 gives 4 / 0.55, which truncates to 7 ticks.
			// Subclasses mostly overwrite it.
			lifetime = (int) (4.0F / (rng.floatv() * 0.9F + 0.1F));
			age = 0;
		}

		/**
		 * Adds a jitter of ±0.4 per axis to the given speed, then rescales the result to a fixed
		 * random magnitude.
		 */
		public Moveable(double xCoordIn, double yCoordIn, double zCoordIn, double xSpeedIn, double ySpeedIn, double zSpeedIn) {
			this(xCoordIn, yCoordIn, zCoordIn);
			motionX = xSpeedIn + (Math.random() * 2.0D - 1.0D) * 0.4000000059604645D;
			motionY = ySpeedIn + (Math.random() * 2.0D - 1.0D) * 0.4000000059604645D;
			motionZ = zSpeedIn + (Math.random() * 2.0D - 1.0D) * 0.4000000059604645D;
			// Math.random lies in [0, 1), so this lies in [0.15, 0.45); after the further × 0.4
			// the speed is 0.06 to 0.18.
			float speedScale = (float) (Math.random() + Math.random() + 1.0D) * 0.15F;
			float length = ExtMath.sqrtd(motionX * motionX + motionY * motionY + motionZ * motionZ);
			motionX = motionX / length * speedScale * 0.4000000059604645D;
			// Every particle built this way also gets an extra 0.1 upward push.
			motionY = motionY / length * speedScale * 0.4000000059604645D + 0.10000000149011612D;
			motionZ = motionZ / length * speedScale * 0.4000000059604645D;
		}

		/**
		 * Translates without any collision, so effects pass through blocks unless their onUpdate
		 * checks the world itself.
		 */
		public final void move(double x, double y, double z) {
			posX += x;
			posY += y;
			posZ += z;
		}

		/**
		 * Combined light at the current block, or 0 while that block is not loaded.
		 */
		public int getBrightness(float partial) {
			LocalPos pos = new LocalPos(posX, posY, posZ);
			return world.isBlockLoaded(pos) ? world.getCombinedLight(pos) : 0;
		}

	}

	/**
	 * Billboard drawn from the particle sheet, which is 8 cells across and 4 down. Particles
	 * always use layer 0.
	 */
	private abstract class Particle extends Moveable {

		private int textureU;
		private int textureV;
		protected float scale;

		/**
		 * Only blue gets an initializer here; the constructor sets red and green to 1.
		 */
		protected float red, green, blue = 1.0F;

		public Particle(double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
			super(x, y, z, xSpeed, ySpeed, zSpeed);
			green = 1.0F;
			red = 1.0F;
			scale = (rng.floatv() * 0.5F + 0.5F) * 2.0F;
		}

		/**
		 * Hook run at the start of every render so subclasses can animate scale with the partial
		 * tick.
		 */
		protected void setScale(float partial) {
		}

		public final void render(DrawBuf rb, float partial, float rotX, float rotZ, float rotYZ, float rotXY,
				float rotXZ) {
			setScale(partial);
			// Cell to UV: setUV(6, 1) gives u 0.75 to 0.875 and v 0.25 to 0.5.
			float u1 = textureU / 8F;
			float u2 = u1 + 0.125F;
			float v1 = textureV / 4F;
			float v2 = v1 + 0.25F;
			float scale = 0.1F * this.scale;
			// Position interpolated between the last two ticks, minus the camera.
			float x = (float) (prevX + (posX - prevX) * partial - interpPosX);
			float y = (float) (prevY + (posY - prevY) * partial - interpPosY);
			float z = (float) (prevZ + (posZ - prevZ) * partial - interpPosZ);
			int light = getBrightness(partial);
			// Six vertices form two triangles; the third and fourth repeat one corner, and the
			// sixth repeats the first.
			rb.put(x - rotX * scale - rotXY * scale, y - rotZ * scale, z - rotYZ * scale - rotXZ * scale, u2, v2, red,
					green, blue, 1, light);
			rb.put(x - rotX * scale + rotXY * scale, y + rotZ * scale, z - rotYZ * scale + rotXZ * scale, u2, v1, red,
					green, blue, 1, light);
			rb.put(x + rotX * scale + rotXY * scale, y + rotZ * scale, z + rotYZ * scale + rotXZ * scale, u1, v1, red,
					green, blue, 1, light);
			rb.put(x + rotX * scale + rotXY * scale, y + rotZ * scale, z + rotYZ * scale + rotXZ * scale, u1, v1, red,
					green, blue, 1, light);
			rb.put(x + rotX * scale - rotXY * scale, y - rotZ * scale, z + rotYZ * scale - rotXZ * scale, u1, v2, red,
					green, blue, 1, light);
			rb.put(x - rotX * scale - rotXY * scale, y - rotZ * scale, z - rotYZ * scale - rotXZ * scale, u2, v2, red,
					green, blue, 1, light);
		}

		public final int getLayer() {
			return 0;
		}

		/**
		 * Cell coordinates on the 8 × 4 sheet, not UVs.
		 */
		protected final void setUV(int x, int y) {
			textureU = x;
			textureV = y;
		}

	}

	/**
	 * Slowly drifting mote. It ages through a lifetime countdown and never touches age.
	 */
	private class Aura extends Particle {
		private final boolean fullBright;

		protected Aura(double xCoordIn, double yCoordIn, double zCoordIn, boolean fullBright, int texture) {
			super(xCoordIn, yCoordIn, zCoordIn, 0, 0, 0);
			// Texture 0 gives a dim grey between 0.2 and 0.3 in sheet cell (0, 0); any other value
			// gives white in cell (5 + texture, 2), so GROW uses (6, 2).
			float brightness = texture != 0 ? 1F : rng.floatv() * 0.1F + 0.2F;
			red = brightness;
			green = brightness;
			blue = brightness;
			setUV(texture != 0 ? 5 + texture : 0, texture != 0 ? 2 : 0);
			scale *= rng.floatv() * 0.6F + 0.5F;
			motionX *= 0.02F;
			motionY *= 0.02F;
			motionZ *= 0.02F;
			// The denominator lies in [0.2, 1.0), so the lifetime lies in (20, 100] ticks.
			lifetime = (int) (20.0D / (Math.random() * 0.8D + 0.2D));
			this.fullBright = fullBright;
		}

		public boolean onUpdate() {
			prevX = posX;
			prevY = posY;
			prevZ = posZ;
			move(motionX, motionY, motionZ);
			motionX *= 0.99D;
			motionY *= 0.99D;
			motionZ *= 0.99D;
			// Post-decrement: a lifetime of 20 still allows 21 updates before removal.
			if (lifetime-- <= 0)
				return true;
			else
				return false;
		}

		public int getBrightness(float partialTicks) {
			return fullBright ? 0xffffff : super.getBrightness(partialTicks);
		}
	}

	/**
	 * Short, quickly slowing spark that is pulled downward.
	 */
	private class Crit extends Particle {
		private final float baseScale;

		protected Crit(double xCoordIn, double yCoordIn, double zCoordIn) {
			super(xCoordIn, yCoordIn, zCoordIn, 0, 0, 0);
			motionX *= 0.1F;
			motionY *= 0.1F;
			motionZ *= 0.1F;
			motionX += (rng.floatv() * 2F - 1F) * 0.4D;
			motionY += (rng.floatv() * 2F - 1F + 0.2D) * 0.4D;
			motionZ += (rng.floatv() * 2F - 1F) * 0.4D;
			// Blue is 0.6 to 0.9, red 0.3 times blue and green 0.8 times blue; each tick green
			// fades by 4% and blue by 10%.
			blue = (float) (Math.random() * 0.3F + 0.6F);
			red = blue * 0.3F;
			green = blue * 0.8F;
			scale *= 0.75F;
			baseScale = scale;
			lifetime = (int) (6.0D / (Math.random() * 0.8D + 0.6D));
			setUV(4, 2);
			// Takes one step at once, so the first frame already moves away from the spawn point.
			onUpdate();
		}

		/**
		 * Reaches full size in the first 1/32 of its life: with age 0, a partial of 0.1 and a
		 * lifetime of 5, the scale factor is 0.64.
		 */
		protected void setScale(float partialTicks) {
			float progress = ((age + partialTicks) / lifetime) * 32.0F;
			progress = ExtMath.clampf(progress, 0.0F, 1.0F);
			scale = baseScale * progress;
		}

		public boolean onUpdate() {
			prevX = posX;
			prevY = posY;
			prevZ = posZ;
			if (age++ >= lifetime)
				return true;
			move(motionX, motionY, motionZ);
			green = (float) (green * 0.96D);
			blue = (float) (blue * 0.9D);
			motionX *= 0.7F;
			motionY *= 0.7F;
			motionZ *= 0.7F;
			motionY -= 0.02F;
			return false;
		}
	}

	/**
	 * Falling drop with three sources: an explicit sheet row, a liquid's colour, or the colour of
	 * liquid found near the spawn point.
	 */
	private class Downfall extends Particle {

		/**
		 * texture picks the sheet row 1 + texture, so hail (1) uses row 2. It starts moving upward
		 * at 0.1 to 0.3 and falls at 0.06 per tick.
		 */
		protected Downfall(double xCoordIn, double yCoordIn, double zCoordIn, int texture) {
			super(xCoordIn, yCoordIn, zCoordIn, 0, 0, 0);
			motionX *= 0.3F;
			motionY = Math.random() * 0.20000000298023224D + 0.10000000149011612D;
			motionZ *= 0.30000001192092896D;
			red = 1F;
			green = 1F;
			blue = 1F;
			setUV(rng.zrange(4), 1 + texture);
			gravity = 0.06F;
			lifetime = (int) (8.0D / (Math.random() * 0.8D + 0.2D));
		}

		/**
		 * Liquid colour brightened by 25% and capped at 1: 0.6 becomes 0.75, while 0.9 would be
		 * 1.125 and is clamped to 1.
		 */
		protected Downfall(double xCoordIn, double yCoordIn, double zCoordIn, RegistryDeserializer.BlockLiquidClient liquid) {
			this(xCoordIn, yCoordIn, zCoordIn, 0);
			Vec3f color = liquid.color;
			red = Math.min(1.0F, color.x * 1.25F);
			green = Math.min(1.0F, color.y * 1.25F);
			blue = Math.min(1.0F, color.z * 1.25F);
		}

		/**
		 * Splash variant: weaker gravity, row 2, and a tint taken from nearby liquid.
		 */
		protected Downfall(double xCoordIn, double yCoordIn, double zCoordIn) {
			this(xCoordIn, yCoordIn, zCoordIn, 0);
			gravity = 0.04F;
			setUV(1 + rng.zrange(3), 2);
			// Searches the spawn block, then each neighbouring side, then two blocks down. The
			// first liquid found supplies the colour, and that block is cast to BlockLiquidClient.
			LocalPos blockpos = new LocalPos(posX, posY, posZ);
			BlockClient block = world.getState(blockpos).getBlock();
			if (!block.isLiquid())
				for (Side side : Side.values()) {
					block = world.getState(blockpos.offset(side)).getBlock();
					if (block.isLiquid())
						break;
				}
			if (!block.isLiquid())
				block = world.getState(blockpos.down(2)).getBlock();
			// With no liquid found the lifetime is 0, so the first update removes the drop.
			if (block.isLiquid()) {
				Vec3f color = ((RegistryDeserializer.BlockLiquidClient) block).color;
				red = color.x;
				green = color.y;
				blue = color.z;
			} else
				lifetime = 0;
		}

		/**
		 * Gravity is applied before moving, then all motion is damped by 2%.
		 */
		public boolean onUpdate() {
			prevX = posX;
			prevY = posY;
			prevZ = posZ;
			motionY -= gravity;
			move(motionX, motionY, motionZ);
			motionX *= 0.98F;
			motionY *= 0.98F;
			motionZ *= 0.98F;
			if (lifetime-- <= 0)
				return true;
			LocalPos blockpos = new LocalPos(posX, posY, posZ);
			StateClient state = world.getState(blockpos);
			BlockClient block = state.getBlock();
			// Bounds are refreshed for this position before getBlockBoundsMaxY is read below.
			block.setBounds(world, blockpos);
			if (block.isLiquid() || block.isOpaque()) {
				double surface = 0.0D;
				// For a liquid, the surface sits at 1 minus its height percent for the block's
				// LEVEL; for an opaque block it is the top of the block's bounds.
				if (state.getBlock() instanceof IBlockLiquid) {
					surface = 1.0F - RegistryDeserializer.BlockLiquidClient.getLiquidHeightPercent((state.getValue(IBlockLiquid.LEVEL)));
				} else {
					surface = block.getBlockBoundsMaxY();
				}
				// The drop dies once it is below that surface: posY 64.3 with a top of 0.5 gives a
				// surface at 64.5, so the drop is removed.
				double surfaceY = ExtMath.floord(posY) + surface;
				if (posY < surfaceY)
					return true;
			}
			return false;
		}
	}

	/**
	 * Coloured dust that grows in quickly and plays the row 0 animation.
	 */
	private class Dust extends Particle {
		private final float baseScale;

		protected Dust(double xCoordIn, double yCoordIn, double zCoordIn, int color) {
			super(xCoordIn, yCoordIn, zCoordIn, 0, 0, 0);
			motionX *= 0.1F;
			motionY *= 0.1F;
			motionZ *= 0.1F;
			float shade = (float) Math.random() * 0.4F + 0.6F;
			// color is packed 0xRRGGBB. Each channel is multiplied by a random 0.8 to 1.0 and by a
			// shared shade of 0.6 to 1.0.
			red = ((float) (Math.random() * 0.2F) + 0.8F) * ((color >> 16 & 255) / 255F) * shade;
			green = ((float) (Math.random() * 0.2F) + 0.8F) * ((color >> 8 & 255) / 255F) * shade;
			blue = ((float) (Math.random() * 0.2F) + 0.8F) * ((color & 255) / 255F) * shade;
			scale *= 0.75F;
			baseScale = scale;
			lifetime = (int) (8.0D / (Math.random() * 0.8D + 0.2D));
		}

		protected void setScale(float partialTicks) {
			float progress = ((age + partialTicks) / lifetime) * 32.0F;
			progress = ExtMath.clampf(progress, 0.0F, 1.0F);
			scale = baseScale * progress;
		}

		public boolean onUpdate() {
			prevX = posX;
			prevY = posY;
			prevZ = posZ;
			if (age++ >= lifetime)
				return true;
			// Steps from cell 7 down to 0 over the lifetime: with a lifetime of 16, age 1 gives 7,
			// age 8 gives 3, and age 16 gives -1, which is clamped to 0.
			setUV(Math.max(0, 7 - age * 8 / lifetime), 0);
			move(motionX, motionY, motionZ);
			// When a tick leaves the height unchanged, horizontal motion is boosted by 10%.
			if (posY == prevY) {
				motionX *= 1.1D;
				motionZ *= 1.1D;
			}
			motionX *= 0.96F;
			motionY *= 0.96F;
			motionZ *= 0.96F;
			return false;
		}
	}

	/**
	 * Grey puff that drifts slowly upward and plays the row 0 animation.
	 */
	private class Explosion extends Particle {

		protected Explosion(double xCoordIn, double yCoordIn, double zCoordIn) {
			super(xCoordIn, yCoordIn, zCoordIn, 0, 0, 0);
			motionX = (Math.random() * 2.0D - 1.0D) * 0.05000000074505806D;
			motionY = (Math.random() * 2.0D - 1.0D) * 0.05000000074505806D;
			motionZ = (Math.random() * 2.0D - 1.0D) * 0.05000000074505806D;
			float tint = rng.floatv() * 0.3F + 0.7F;
			blue = tint;
			green = tint;
			red = tint;
			// The product of two random values biases scale toward 1; the largest values approach
			// 7.
			scale = rng.floatv() * rng.floatv() * 6F + 1;
			lifetime = (int) (16.0D / (rng.floatv() * 0.8D + 0.2D)) + 2;
		}

		public boolean onUpdate() {
			prevX = posX;
			prevY = posY;
			prevZ = posZ;
			if (age++ >= lifetime)
				return true;
			setUV(Math.max(0, 7 - age * 8 / lifetime), 0);
			motionY += 0.004D;
			move(motionX, motionY, motionZ);
			motionX *= 0.9F;
			motionY *= 0.9F;
			motionZ *= 0.9F;
			return false;
		}
	}

	/**
	 * Full-bright flame that barely moves and shrinks with age.
	 */
	private class Flame extends Particle {
		private final float baseScale;

		protected Flame(double xCoordIn, double yCoordIn, double zCoordIn) {
			super(xCoordIn, yCoordIn, zCoordIn, 0, 0, 0);
			motionX *= 0.01F;
			motionY *= 0.01F;
			motionZ *= 0.01F;
			// The spawn point is jittered by up to 0.05 on each axis.
			posX += (rng.floatv() - rng.floatv()) * 0.05F;
			posY += (rng.floatv() - rng.floatv()) * 0.05F;
			posZ += (rng.floatv() - rng.floatv()) * 0.05F;
			baseScale = scale;
			blue = 1.0F;
			green = 1.0F;
			red = 1.0F;
			lifetime = (int) (8.0D / (Math.random() * 0.8D + 0.2D)) + 4;
			setUV(6, 1);
		}

		/**
		 * Shrinks to half size by the end of its life: progress 0.5 gives 0.875 and progress 1
		 * gives 0.5.
		 */
		protected void setScale(float partialTicks) {
			float progress = ((float) age + partialTicks) / lifetime;
			scale = baseScale * (1.0F - progress * progress * 0.5F);
		}

		@Override
		public int getBrightness(float partialTicks) {
			return 0xffffff;
		}

		public boolean onUpdate() {
			prevX = posX;
			prevY = posY;
			prevZ = posZ;
			if (age++ >= lifetime)
				return true;
			move(motionX, motionY, motionZ);
			motionX *= 0.96F;
			motionY *= 0.96F;
			motionZ *= 0.96F;
			return false;
		}
	}

	/**
	 * Rising heart with a fixed 16-tick life.
	 */
	private class Heart extends Particle {
		private final float baseScale;

		protected Heart(double xCoordIn, double yCoordIn, double zCoordIn) {
			super(xCoordIn, yCoordIn, zCoordIn, 0, 0, 0);
			motionX *= 0.01F;
			motionY *= 0.01F;
			motionZ *= 0.01F;
			motionY += 0.1D;
			scale *= 0.75F;
			baseScale = scale;
			lifetime = 16;
			setUV(5, 2);
		}

		protected void setScale(float partialTicks) {
			float progress = ((age + partialTicks) / lifetime) * 32.0F;
			progress = ExtMath.clampf(progress, 0.0F, 1.0F);
			scale = baseScale * progress;
		}

		public boolean onUpdate() {
			prevX = posX;
			prevY = posY;
			prevZ = posZ;
			if (age++ >= lifetime)
				return true;
			move(motionX, motionY, motionZ);
			if (posY == prevY) {
				motionX *= 1.1D;
				motionZ *= 1.1D;
			}
			motionX *= 0.86F;
			motionY *= 0.86F;
			motionZ *= 0.86F;
			return false;
		}
	}

	/**
	 * Full-bright lava blob that arcs under gravity and sheds smoke.
	 */
	private class LavaPop extends Particle {
		private final float baseScale;

		protected LavaPop(double xCoordIn, double yCoordIn, double zCoordIn) {
			super(xCoordIn, yCoordIn, zCoordIn, 0, 0, 0);
			motionX *= 0.8F;
			motionY *= 0.8F;
			motionZ *= 0.8F;
			// Overwrites the vertical component scaled just before, so it rises at 0.05 to 0.45.
			motionY = rng.floatv() * 0.4F + 0.05F;
			blue = 1.0F;
			green = 1.0F;
			red = 1.0F;
			scale *= rng.floatv() * 2F + 0.2F;
			baseScale = scale;
			lifetime = (int) (16.0D / (Math.random() * 0.8D + 0.2D));
			setUV(7, 1);
		}

		public int getBrightness(float partialTicks) {
			return 0xffffff;
		}

		/**
		 * Shrinks to nothing along 1 − p²: halfway through its life it is at 0.75.
		 */
		protected void setScale(float partialTicks) {
			float progress = ((float) age + partialTicks) / (float) lifetime;
			scale = baseScale * (1.0F - progress * progress);
		}

		public boolean onUpdate() {
			prevX = posX;
			prevY = posY;
			prevZ = posZ;
			if (age++ >= lifetime)
				return true;
			// Smoke is emitted while a random value exceeds the life fraction, so it becomes rarer
			// with age.
			float ageRatio = (float) age / (float) lifetime;
			if (rng.floatv() > ageRatio)
				world.clientParticle(ParticleType.SMOKE, posX, posY, posZ);
			motionY -= 0.03D;
			move(motionX, motionY, motionZ);
			motionX *= 0.999F;
			motionY *= 0.999F;
			motionZ *= 0.999F;
			return false;
		}
	}

	/**
	 * Particle that drifts around its spawn point and ends one block above it. The motion fields
	 * serve as offsets, not velocities.
	 */
	private class Teleport extends Particle {
		private final float baseScale;

		private final double baseX, baseY, baseZ;

		protected Teleport(double xCoordIn, double yCoordIn, double zCoordIn) {
			super(xCoordIn, yCoordIn, zCoordIn, 0, 0, 0);
			motionX = (rng.floatv() - 0.5F) * 0.2F;
			motionY = (rng.floatv() - 0.5F) * 0.2F;
			motionZ = (rng.floatv() - 0.5F) * 0.2F;
			posX = xCoordIn;
			baseX = xCoordIn;
			posY = yCoordIn;
			baseY = yCoordIn;
			posZ = zCoordIn;
			baseZ = zCoordIn;
			float brightness = rng.floatv() * 0.6F + 0.4F;
			// The random scale is stored as both the current and the base scale.
			baseScale = scale = rng.floatv() * 0.2F + 0.5F;
			float tint = 1.0F * brightness;
			blue = tint;
			green = tint;
			red = tint;
			green *= 0.1F;
			red *= 0.2F;
			blue *= 0.25F;
			// Always lives 40 to 49 ticks.
			lifetime = (int) (Math.random() * 10.0D) + 40;
			setUV((int) (Math.random() * 8), 0);
		}

		/**
		 * Grows as 1 − (1 − p)²: p = 0.5 gives 0.75 of the full size.
		 */
		protected void setScale(float partialTicks) {
			float progress = ((float) age + partialTicks) / lifetime;
			progress = 1.0F - progress;
			progress = progress * progress;
			progress = 1.0F - progress;
			scale = baseScale * progress;
		}

		public int getBrightness(float partialTicks) {
			return 0xffffff;
		}

		/**
		 * The position is computed directly from age rather than accumulated.
		 */
		public boolean onUpdate() {
			prevX = posX;
			prevY = posY;
			prevZ = posZ;
			// With a = age / lifetime, t = 1 − (2a² − a): a = 0 and a = 0.5 give t = 1, a = 0.25
			// gives 1.125, and a = 1 gives 0.
			float t = (float) age / lifetime;
			t = -t + t * t * 2.0F;
			t = 1.0F - t;
			posX = baseX + motionX * t;
			// The (1 − t) term lifts the particle up to 1 block as t falls to 0.
			posY = baseY + motionY * t + (1.0F - t);
			posZ = baseZ + motionZ * t;
			if (age++ >= lifetime)
				return true;
			return false;
		}
	}

	/**
	 * Dark grey smoke that rises and plays the row 0 animation like Dust.
	 */
	private class Smoke extends Particle {
		private final float baseScale;

		protected Smoke(double xCoordIn, double yCoordIn, double zCoordIn) {
			super(xCoordIn, yCoordIn, zCoordIn, 0, 0, 0);
			motionX *= 0.1F;
			motionY *= 0.1F;
			motionZ *= 0.1F;
			float shade = (float) (Math.random() * 0.3F);
			blue = shade;
			green = shade;
			red = shade;
			scale *= 0.75F;
			baseScale = scale;
			lifetime = (int) (8.0D / (Math.random() * 0.8D + 0.2D));
		}

		protected void setScale(float partialTicks) {
			float progress = ((age + partialTicks) / lifetime) * 32.0F;
			progress = ExtMath.clampf(progress, 0.0F, 1.0F);
			scale = baseScale * progress;
		}

		public boolean onUpdate() {
			prevX = posX;
			prevY = posY;
			prevZ = posZ;
			if (age++ >= lifetime)
				return true;
			setUV(Math.max(0, 7 - age * 8 / lifetime), 0);
			motionY += 0.004D;
			move(motionX, motionY, motionZ);
			if (posY == prevY) {
				motionX *= 1.1D;
				motionZ *= 1.1D;
			}
			motionX *= 0.96F;
			motionY *= 0.96F;
			motionZ *= 0.96F;
			return false;
		}
	}

	/**
	 * Potion swirl that is either tinted with a packed colour or untinted.
	 */
	private class Spell extends Particle {
		private final boolean effect;

		protected Spell(double xCoordIn, double yCoordIn, double zCoordIn, int potion) {
			// Picks a random distance of up to 4 and an angle, then uses them to offset the spawn
			// point and scale the speed.
			this(xCoordIn, yCoordIn, zCoordIn, potion, rng.doublev() * 4D, rng.doublev() * Math.PI * 2D);
		}

		/**
		 * The spawn point sits on a circle of radius distance × 0.1, 0.3 above the given point.
		 */
		private Spell(double xCoordIn, double yCoordIn, double zCoordIn, int potion, double distance, double angle) {
			super(xCoordIn + Math.cos(angle) * distance * 0.1D, yCoordIn + 0.3D, zCoordIn + Math.sin(angle) * distance * 0.1D, 0.5D - rng.doublev(),
					0.01D + rng.doublev() * 0.5D, 0.5D - rng.doublev());
			motionY *= 0.20000000298023224D;
			// A zero offset also cuts horizontal speed to 10%, and the distance scaling below then
			// multiplies it by 0.
			if (Math.cos(angle) * distance == 0.0D && Math.sin(angle) * distance == 0.0D) {
				motionX *= 0.10000000149011612D;
				motionZ *= 0.10000000149011612D;
			}
			scale *= 0.75F;
			lifetime = (int) (8.0D / (Math.random() * 0.8D + 0.2D));
			float colorR = 1F, colorG = 1F, colorB = 1F;
			// -1 means untinted: white, a fixed cell in row 1, and falling. Any other value is
			// read as 0xRRGGBB, animates row 3 and rises. In the tinted case the cell stays (0, 0)
			// until the first update.
			if (effect = potion != -1) {
				int potionColor = potion;
				colorR = (potionColor >> 16 & 255) / 255F;
				colorG = (potionColor >> 8 & 255) / 255F;
				colorB = (potionColor >> 0 & 255) / 255F;
			} else
				setUV(1 + rng.zrange(3), 1);
			motionX *= distance;
			// Scales only the vertical speed above 0.1, so a distance of 0 leaves exactly 0.1
			// upward.
			motionY = (motionY - 0.10000000149011612D) * distance + 0.10000000149011612D;
			motionZ *= distance;
			float shade = 0.75F + rng.floatv() * 0.25F;
			red = colorR * shade;
			green = colorG * shade;
			blue = colorB * shade;
		}

		public boolean onUpdate() {
			prevX = posX;
			prevY = posY;
			prevZ = posZ;
			if (age++ >= lifetime)
				return true;
			if (effect) {
				setUV(Math.max(0, 7 - age * 8 / lifetime), 3);
				motionY += 0.004D;
			} else
				motionY -= 0.004D;
			move(motionX, motionY, motionZ);
			if (posY == prevY) {
				motionX *= 1.1D;
				motionZ *= 1.1D;
			}
			motionX *= 0.96F;
			motionY *= 0.96F;
			motionZ *= 0.96F;
			return false;
		}
	}

	/**
	 * Fragment of a block or item texture, cut from a random quarter of the sprite.
	 */
	private class Icon extends Moveable {
		private final Sprite icon;
		private final String texture;

		private final float offsetX, offsetY, size;

		/**
		 * Colour applied to every vertex; each public constructor sets it.
		 */
		protected float red, green, blue;

		private Icon(double x, double y, double z, float size, Sprite icon, String texture) {
			super(x, y, z, 0, 0, 0);
			// Half-size is 0.05 to 0.1 times size.
			this.size = (rng.floatv() * 0.5F + 0.5F) * size * 0.1F;
			this.icon = icon;
			this.texture = texture;
			// The offsets lie between 0 and 3 and choose which quarter-width window of the texture
			// is shown.
			offsetX = rng.floatv() * 3F;
			offsetY = rng.floatv() * 3F;
		}

		/**
		 * Block debris uses the state's base sprite from the atlas, a 0.6 grey tint and full
		 * gravity.
		 */
		protected Icon(double x, double y, double z, StateClient state) {
			this(x, y, z, 1.0F, state.model.getBaseTexture(), null);
			gravity = 1F;
			blue = 0.6F;
			green = 0.6F;
			red = 0.6F;
		}

		/**
		 * Item debris has no atlas sprite, so it draws its own texture and starts at 10% speed.
		 */
		protected Icon(double x, double y, double z, ItemClient item) {
			this(x, y, z, 1.0F, null, item.model.getTexture());
			blue = 1F;
			green = 1F;
			red = 1F;
			gravity = 1F;
			motionX *= 0.1F;
			motionY *= 0.1F;
			motionZ *= 0.1F;
		}

		/**
		 * An Icon with no atlas sprite must bind its own texture, so it goes to layer 2, which
		 * renderTextured draws one effect at a time.
		 */
		public final int getLayer() {
			return icon == null ? 2 : 1;
		}

		public final void render(DrawBuf rb, float partial, float rotX, float rotZ, float rotYZ, float rotXY,
				float rotXZ) {
			float u1, u2, v1, v2;
			// Without a sprite, UVs are the window divided by 16: an offset of 1.5 gives u 0.375
			// to 0.625. With a sprite, the same values are passed to the sprite's interpolation.
			u1 = icon == null ? offsetX * 4F / 16F : icon.getInterpolatedU(offsetX * 4F);
			u2 = icon == null ? (offsetX + 1F) * 4F / 16F : icon.getInterpolatedU((offsetX + 1F) * 4F);
			v1 = icon == null ? offsetY * 4F / 16F : icon.getInterpolatedV(offsetY * 4F);
			v2 = icon == null ? (offsetY + 1F) * 4F / 16F : icon.getInterpolatedV((offsetY + 1F) * 4F);
			float scale = size;
			float x = (float) (prevX + (posX - prevX) * partial - interpPosX);
			float y = (float) (prevY + (posY - prevY) * partial - interpPosY);
			float z = (float) (prevZ + (posZ - prevZ) * partial - interpPosZ);
			int light = getBrightness(partial);
			// Only a self-textured fragment opens and flushes the buffer itself; atlas fragments
			// join the batch opened by render.
			if (texture != null)
				rb.begin();
			rb.put(x - rotX * scale - rotXY * scale, y - rotZ * scale, z - rotYZ * scale - rotXZ * scale, u1, v2, red,
					green, blue, 1F, light);
			rb.put(x - rotX * scale + rotXY * scale, y + rotZ * scale, z - rotYZ * scale + rotXZ * scale, u1, v1, red,
					green, blue, 1F, light);
			rb.put(x + rotX * scale + rotXY * scale, y + rotZ * scale, z + rotYZ * scale + rotXZ * scale, u2, v1, red,
					green, blue, 1F, light);
			rb.put(x + rotX * scale + rotXY * scale, y + rotZ * scale, z + rotYZ * scale + rotXZ * scale, u2, v1, red,
					green, blue, 1F, light);
			rb.put(x + rotX * scale - rotXY * scale, y - rotZ * scale, z + rotYZ * scale - rotXZ * scale, u2, v2, red,
					green, blue, 1F, light);
			rb.put(x - rotX * scale - rotXY * scale, y - rotZ * scale, z - rotYZ * scale - rotXZ * scale, u1, v2, red,
					green, blue, 1F, light);
			if (texture != null)
				rb.draw(4, Shader.LIGHTING, texture);
		}

		public final boolean onUpdate() {
			prevX = posX;
			prevY = posY;
			prevZ = posZ;
			if (age++ >= lifetime)
				return true;
			// Gravity is scaled by the field, so both constructors fall at 0.04 per tick.
			motionY -= 0.04D * gravity;
			move(motionX, motionY, motionZ);
			motionX *= 0.98F;
			motionY *= 0.98F;
			motionZ *= 0.98F;
			return false;
		}

	}

	/**
	 * Fixed-position sprite-sheet animation with its own texture, drawn in layer 2 at full light.
	 */
	private class Textured implements Effect {

		private final String texture;
		private final int texWidth, texHeight;
		private final float scale;
		private final float brightness;

		private final double posX, posY, posZ;
		private int age;
		private int lifetime;

		protected Textured(double x, double y, double z, float scale, String texture, int width, int height) {
			// Lives 6 plus rng.zrange(4) ticks.
			lifetime = 6 + rng.zrange(4);
			brightness = rng.floatv() * 0.6F + 0.4F;
			this.scale = scale;
			this.texture = texture;
			texWidth = width;
			texHeight = height;
			posX = x;
			posY = y;
			posZ = z;
		}

		public final void render(DrawBuf rb, float partial, float rotX, float rotZ, float rotYZ, float rotXY,
				float rotXZ) {
			// Frame index: on a 4 × 4 sheet with a lifetime of 8, age 4 gives 4 × 15 / 8 = 7.5,
			// truncated to 7, which is column 3 of row 1.
			int idx = (int) ((age + partial) * (texWidth * texHeight - 1) / lifetime);
			// Draws nothing once the index runs past the last frame.
			if (idx >= texWidth * texHeight)
				return;
			float u1, u2, v1, v2;
			u1 = (float) (idx % texWidth) / texWidth;
			u2 = u1 + 1F / texWidth;
			v1 = (float) (idx / texWidth) / texHeight;
			v2 = v1 + 1F / texHeight;
			// A larger scale gives a smaller quad: 0 gives a half-size of 2.0 and 0.87 gives about
			// 1.13.
			float scale = 2.0F * (1.0F - this.scale * 0.5F);
			float x = (float) (posX - interpPosX);
			float y = (float) (posY - interpPosY);
			float z = (float) (posZ - interpPosZ);
			rb.begin();
			rb.put(x - rotX * scale - rotXY * scale, y - rotZ * scale, z - rotYZ * scale - rotXZ * scale, u2, v2,
					brightness, brightness, brightness, 1F, 0xffffff);
			rb.put(x - rotX * scale + rotXY * scale, y + rotZ * scale, z - rotYZ * scale + rotXZ * scale, u2, v1,
					brightness, brightness, brightness, 1F, 0xffffff);
			rb.put(x + rotX * scale + rotXY * scale, y + rotZ * scale, z + rotYZ * scale + rotXZ * scale, u1, v1,
					brightness, brightness, brightness, 1F, 0xffffff);
			rb.put(x + rotX * scale + rotXY * scale, y + rotZ * scale, z + rotYZ * scale + rotXZ * scale, u1, v1,
					brightness, brightness, brightness, 1F, 0xffffff);
			rb.put(x + rotX * scale - rotXY * scale, y - rotZ * scale, z + rotYZ * scale - rotXZ * scale, u1, v2,
					brightness, brightness, brightness, 1F, 0xffffff);
			rb.put(x - rotX * scale - rotXY * scale, y - rotZ * scale, z - rotYZ * scale - rotXZ * scale, u2, v2,
					brightness, brightness, brightness, 1F, 0xffffff);
			rb.draw(4, Shader.LIGHTING, texture);
		}

		/**
		 * Pre-increment: the effect ends after exactly lifetime updates.
		 */
		public final boolean onUpdate() {
			if (++age >= lifetime)
				return true;
			return false;
		}

		public final int getLayer() {
			return 2;
		}

	}

	/**
	 * Invisible effect that calls spawnParticle amount times per tick for lifetime ticks.
	 */
	private abstract class Spawner implements Effect {

		protected final int amount;
		protected final int lifetime;

		protected int age;

		protected Spawner(int amount, int lifetime) {
			this.amount = amount;
			this.lifetime = lifetime;
		}

		/**
		 * Particles are spawned before the age check, so the final tick still emits its batch.
		 */
		public final boolean onUpdate() {
			for (int z = 0; z < amount; z++)
				spawnParticle();
			if (++age >= lifetime)
				return true;
			return false;
		}

		public final int getLayer() {
			return 3;
		}

		public final void render(DrawBuf rb, float partial, float rotX, float rotZ, float rotYZ, float rotXY,
				float rotXZ) {
		}

		protected abstract void spawnParticle();
	}

	/**
	 * Sprays crit sparks around an entity's body centre.
	 */
	private class HitSpawner extends Spawner {

		private final EntityClient entity;

		public HitSpawner(EntityClient entity) {
			// 16 attempts per tick over 3 ticks.
			super(16, 3);
			this.entity = entity;
			// The first burst runs here, so one of the 3 ticks is spent before add is called.
			onUpdate();
		}

		public void spawnParticle() {
			double x = rng.floatv() * 2F - 1F;
			double y = rng.floatv() * 2F - 1F;
			double z = rng.floatv() * 2F - 1F;
			// Rejection sampling: points outside the unit sphere are dropped, so fewer than 16
			// sparks may appear in a tick.
			if (x * x + y * y + z * z <= 1.0D) {
				world.clientParticle(ParticleType.CRIT, entity.posX + x * entity.width / 4D,
						entity.getEntityBoundingBox().minY + entity.height / 2F + y * entity.height / 4D,
						entity.posZ + z * entity.width / 4D);
			}
		}

	}

	/**
	 * Scatters large explosion sprites that get smaller as it ages.
	 */
	private class ExplosionSpawner extends Spawner {

		private final double posX, posY, posZ;

		protected ExplosionSpawner(double x, double y, double z) {
			// 6 sprites per tick over 8 ticks.
			super(6, 8);
			posX = x;
			posY = y;
			posZ = z;
		}

		public void spawnParticle() {
			// Each axis is offset by the difference of two random values times 4, up to ±4 blocks.
			double x = posX + (rng.doublev() - rng.doublev()) * 4D;
			double y = posY + (rng.doublev() - rng.doublev()) * 4D;
			double z = posZ + (rng.doublev() - rng.doublev()) * 4D;
			// Scale percentage 100 × age / lifetime: age 0 gives 0, age 1 gives 12 and age 7 gives
			// 87, so later sprites are drawn smaller.
			world.clientParticle(ParticleType.EXPLOSION_LARGE, x, y, z, (int) (100.0F * age / lifetime));
		}

	}

}
