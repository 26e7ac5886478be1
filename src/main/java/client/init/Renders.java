/*
 * Fills caller-supplied maps with the client's renderer and model instances and with factories for
 * animated textures. registerRenderers binds each client entity class to one renderer and each
 * ModelType to one ModelLiving. registerAnimations binds each TextureAnimation to a creator that
 * builds a texture from a size and a color. Neither method reads existing entries, so calling one
 * again replaces the bindings with fresh instances.
 */
package client.init;

import client.entity.EntityClient;
import client.entity.effect.LightningClient;
import client.entity.item.BoatClient;
import client.entity.item.CrystalClient;
import client.entity.item.DropClient;
import client.entity.item.FallingClient;
import client.entity.item.MimicClient;
import client.entity.item.MinecartClient;
import client.entity.item.NukeClient;
import client.entity.item.TntClient;
import client.entity.living.LivingClient;
import client.entity.projectile.ArrowClient;
import client.entity.projectile.BoxClient;
import client.entity.projectile.BulletClient;
import client.entity.projectile.ChargeClient;
import client.entity.projectile.DieClient;
import client.entity.projectile.FireballClient;
import client.entity.projectile.HookClient;
import client.entity.projectile.ThrownItemClient;
import client.renderer.Render;
import client.renderer.entity.RenderArrow;
import client.renderer.entity.RenderBlockEntity;
import client.renderer.entity.RenderBoat;
import client.renderer.entity.RenderBullet;
import client.renderer.entity.RenderCrystal;
import client.renderer.entity.RenderDie;
import client.renderer.entity.RenderDrop;
import client.renderer.entity.RenderFlyingBox;
import client.renderer.entity.RenderHook;
import client.renderer.entity.RenderItemEntity;
import client.renderer.entity.RenderLightning;
import client.renderer.entity.RenderMimic;
import client.renderer.entity.RenderMinecart;
import client.renderer.item.RenderItem;
import client.renderer.living.ModelArachnoid;
import client.renderer.living.ModelBat;
import client.renderer.living.ModelCamera;
import client.renderer.living.ModelCat;
import client.renderer.living.ModelChicken;
import client.renderer.living.ModelFox;
import client.renderer.living.ModelHorse;
import client.renderer.living.ModelHumanoid;
import client.renderer.living.ModelLiving;
import client.renderer.living.ModelMarine;
import client.renderer.living.ModelRabbit;
import client.renderer.living.ModelRat;
import client.renderer.living.ModelSheep;
import client.renderer.living.ModelSlime;
import client.renderer.living.ModelWolf;
import client.renderer.living.RenderLiving;
import client.renderer.texture.TextureFlame;
import client.renderer.texture.TextureMagma;
import client.renderer.texture.TextureMagmaFlow;
import client.renderer.texture.TextureTicked;
import client.renderer.texture.TextureWater;
import client.renderer.texture.TextureWaterFlow;

import common.assets.ModelType;
import common.assets.PartSlot;
import common.assets.TextureAnimation;

import java.util.Map;

public abstract class Renders
{
	/**
	 * ritem is passed to the drop renderer and to the three item-entity renderers, so all of them
	 * draw through the same item renderer.
	 */
	public static void registerRenderers(Map<Class<? extends EntityClient>, Render<? extends EntityClient>> map, Map<ModelType, ModelLiving> models, RenderItem ritem)
	{
		// The base EntityClient class gets a renderer whose body is empty, so an entity resolved
		// to this entry draws nothing.
		map.put(EntityClient.class, (entity, x, y, z, partial, light) -> { });
		map.put(DropClient.class, new RenderDrop(ritem));
		map.put(CrystalClient.class, new RenderCrystal());
		map.put(ArrowClient.class, new RenderArrow());
		map.put(BoxClient.class, new RenderFlyingBox());
		map.put(MinecartClient.class, new RenderMinecart());
		map.put(BoatClient.class, new RenderBoat());
		map.put(HookClient.class, new RenderHook());
		map.put(DieClient.class, new RenderDie());
		map.put(BulletClient.class, new RenderBullet());
		map.put(LightningClient.class, new RenderLightning());

		// Falling blocks, TNT and nukes share one renderer type; each instance is given a function
		// that pulls the block to draw from its entity.
		map.put(FallingClient.class, new RenderBlockEntity<FallingClient>(entity -> entity.getBlock()));
		map.put(TntClient.class, new RenderBlockEntity<TntClient>(entity -> entity.getBlock()));
		map.put(NukeClient.class, new RenderBlockEntity<NukeClient>(entity -> entity.getBlock()));

		map.put(MimicClient.class, new RenderMimic());
		// Thrown items, fireballs and charges render the item returned by their getter; fireballs
		// and charges pass an extra float, 0.75 and 0.5, while thrown items use the two-argument
		// constructor.
		map.put(ThrownItemClient.class, new RenderItemEntity<ThrownItemClient>(entity -> entity.getItem(), ritem));
		map.put(FireballClient.class, new RenderItemEntity<FireballClient>(entity -> entity.getItem(), ritem, 0.75f));
		map.put(ChargeClient.class, new RenderItemEntity<ChargeClient>(entity -> entity.getItem(), ritem, 0.5f));
		map.put(LivingClient.class, new RenderLiving());


		models.put(ModelType.CAMERA, new ModelCamera());
		// Humanoid, dwarf and halfling all use ModelHumanoid and differ only in the two leading
		// numbers (12, 10 or 8) and in which body, top and bottom slots they take.
		models.put(ModelType.HUMANOID, new ModelHumanoid(12, 12, true, PartSlot.BODY, PartSlot.TOP, PartSlot.BOTTOM));
		models.put(ModelType.ARACHNOID, new ModelArachnoid());
		models.put(ModelType.SLIME, new ModelSlime());
		models.put(ModelType.DWARF, new ModelHumanoid(10, 10, true, PartSlot.DWARF_BODY, PartSlot.TOP_DWARF, PartSlot.BOTTOM_DWARF));
		models.put(ModelType.HALFLING, new ModelHumanoid(8, 8, true, PartSlot.HALFLING_BODY, PartSlot.TOP_HALFLING, PartSlot.BOTTOM_HALFLING));
		models.put(ModelType.MARINE, new ModelMarine());

		models.put(ModelType.SHEEP, new ModelSheep());
		models.put(ModelType.WOLF, new ModelWolf());
		models.put(ModelType.FOX, new ModelFox());
		models.put(ModelType.CHICKEN, new ModelChicken());
		models.put(ModelType.CAT, new ModelCat());
		models.put(ModelType.RABBIT, new ModelRabbit());
		models.put(ModelType.RAT, new ModelRat());

		models.put(ModelType.BAT, new ModelBat());

		models.put(ModelType.HORSE, new ModelHorse());
	}

	/**
	 * Each creator is a lambda taking size and color, so a texture is only built when the caller
	 * invokes it.
	 */
	public static void registerAnimations(Map<TextureAnimation, TextureTicked.TextureCreator> anim)
	{
		// Both flame entries build TextureFlame with the same size and color and differ only in
		// the last argument, 0 or 160.
		anim.put(TextureAnimation.FLAME_BASE, (size, color) -> new TextureFlame(size, color, 0));
		anim.put(TextureAnimation.FLAME_OFFSET, (size, color) -> new TextureFlame(size, color, 160));
		// The magma creators ignore the color argument, while the water creators pass it on.
		anim.put(TextureAnimation.MAGMA_FLOW, (size, color) -> new TextureMagmaFlow(size));
		anim.put(TextureAnimation.MAGMA_STILL, (size, color) -> new TextureMagma(size));
		anim.put(TextureAnimation.WATER_FLOW, (size, color) -> new TextureWaterFlow(size, color));
		anim.put(TextureAnimation.WATER_STILL, (size, color) -> new TextureWater(size, color));
	}
}
