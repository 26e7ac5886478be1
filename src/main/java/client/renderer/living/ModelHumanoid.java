package client.renderer.living;

import client.entity.living.LivingClient;
import client.renderer.DrawBuf;
import client.renderer.data.ModelRenderer;
import client.renderer.data.PartTexture;

import common.assets.Part;
import common.assets.PartSlot;
import common.util.Pair;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Humanoid drawn from the texture of its body slot on a 64x32 sheet, together with worn armor and
 * the held item. Clothes (the top and bottom slot and the outfit) are boxes a little larger than
 * the body on the same sheet; the other parts (hair, face, ears, wings ...) are voxels built from
 * their textures. A part texture holds one layer per colour of the part, stacked downwards, and
 * every layer is tinted with its colour. Without legs (split false) only the upper body is drawn.
 */
public class ModelHumanoid extends ModelBiped {
	/**
	 * Where the voxels of a slot go and the size of one layer of its texture.
	 */
	private enum Layout {
		/** A box shell around the head, unwrapped like the head box. */
		SHELL(32, 16),
		/** A thin layer on the front of the face. */
		FACE(8, 8),
		/** Upright through the middle of the head, reaching above and beside it. */
		PLANE(16, 16),
		/** Lying flat above the head. */
		HALO(16, 16),
		/** Upright behind the back. */
		BACK(32, 32),
		/** Hanging down from the shoulders behind the back. */
		CAPE(16, 24),
		/** Upright through the middle of the body. */
		AURA(32, 32),
		/** Box shells around both hands. */
		HANDS(16, 8);

		private final int width;
		private final int height;

		private Layout(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	private static final Map<PartSlot, Layout> LAYOUTS = new IdentityHashMap<>();
	/**
	 * How much a head shell grows (in total) over the head, and how deep a face layer is; the
	 * values differ so that parts worn together do not share a surface.
	 */
	private static final Map<PartSlot, Float> SIZES = new IdentityHashMap<>();

	static {
		layout(PartSlot.BEARD, Layout.SHELL, 0.75F);
		layout(PartSlot.HAIR, Layout.SHELL, 1.0F);
		layout(PartSlot.CROWN, Layout.SHELL, 1.5F);
		layout(PartSlot.HEAD_DECO, Layout.SHELL, 1.75F);
		layout(PartSlot.HAT, Layout.SHELL, 2.0F);
		layout(PartSlot.FACE_DETAIL, Layout.FACE, 0.05F);
		layout(PartSlot.FACE_PAINT, Layout.FACE, 0.1F);
		layout(PartSlot.MOUTH, Layout.FACE, 0.15F);
		layout(PartSlot.EYES, Layout.FACE, 0.2F);
		layout(PartSlot.EYEBROWS, Layout.FACE, 0.25F);
		layout(PartSlot.EARS, Layout.PLANE, 0.0F);
		layout(PartSlot.HORNS, Layout.PLANE, 0.0F);
		layout(PartSlot.EARS_HORNS, Layout.PLANE, 0.0F);
		layout(PartSlot.OVER_HEAD, Layout.HALO, 0.0F);
		layout(PartSlot.WINGS, Layout.BACK, 0.0F);
		layout(PartSlot.CAPE, Layout.CAPE, 0.0F);
		layout(PartSlot.AURA, Layout.AURA, 0.0F);
		layout(PartSlot.CLAWS, Layout.HANDS, 0.5F);
	}

	private static void layout(PartSlot slot, Layout layout, float size) {
		LAYOUTS.put(slot, layout);
		SIZES.put(slot, size);
	}

	private final ModelArmor armor;
	private final boolean legs;
	private final int armsize;
	private final int legsize;
	private final PartSlot bodySlot;
	private final PartSlot topSlot;
	private final PartSlot bottomSlot;

	public ModelHumanoid(int armsize, int legsize, boolean split, PartSlot body, PartSlot top, PartSlot bottom) {
		super(armsize, legsize);
		this.armsize = armsize;
		this.legsize = legsize;
		this.legs = split;
		this.bodySlot = body;
		this.topSlot = top;
		this.bottomSlot = bottom;

		this.head = new ModelRenderer(this, 0, 0, 64, 32);
		this.head.addBox(-4.0F, -8.0F, -4.0F, 8, 8, 8);
		this.head.setRotationPoint(0.0F, 24 - armsize - legsize, 0.0F);

		this.body = new ModelRenderer(this, 16, 16, 64, 32);
		this.body.addBox(-4.0F, 0.0F, -2.0F, 8, armsize, 4);
		this.body.setRotationPoint(0.0F, 24 - armsize - legsize, 0.0F);

		this.rightArm = new ModelRenderer(this, 40, 16, 64, 32);
		this.rightArm.addBox(-3.0F, -2.0F, -2.0F, 4, armsize, 4);
		this.rightArm.setRotationPoint(-5.0F, 26 - armsize - legsize, 0.0F);

		this.leftArm = new ModelRenderer(this, 40, 16, 64, 32);
		this.leftArm.mirror = true;
		this.leftArm.addBox(-1.0F, -2.0F, -2.0F, 4, armsize, 4);
		this.leftArm.setRotationPoint(5.0F, 26 - armsize - legsize, 0.0F);

		this.rightLeg = new ModelRenderer(this, 0, 16, 64, 32);
		this.rightLeg.addBox(-2.0F, 0.0F, -2.0F, 4, legsize, 4);
		this.rightLeg.setRotationPoint(-1.9F, 24 - legsize, 0.0F);

		this.leftLeg = new ModelRenderer(this, 0, 16, 64, 32);
		this.leftLeg.mirror = true;
		this.leftLeg.addBox(-2.0F, 0.0F, -2.0F, 4, legsize, 4);
		this.leftLeg.setRotationPoint(1.9F, 24 - legsize, 0.0F);

		// The legs still take the pose, but are neither drawn nor hit by arrows.
		if(!split) {
			this.boxes.remove(this.rightLeg);
			this.boxes.remove(this.leftLeg);
		}

		this.armor = new ModelArmor(armsize, legsize, split);
	}

	@Override
	public void render(LivingClient entity, float limbSwing, float amount, float time, float yaw, float pitch, int color, int light) {
		this.setRotationAngles(limbSwing, amount, time, yaw, pitch, entity);
		String texture = PartTexture.getTexturePart(entity, this.bodySlot, null);
		// The skin colour of the body part tints the whole body.
		int skin = PartTexture.getTextureColor(entity, this.bodySlot, 0, color);

		DrawBuf.push();

		if(this.isSneak) {
			DrawBuf.translate(0.0F, 0.2F, 0.0F);
		}

		this.head.render(skin, light, texture);
		this.body.render(skin, light, texture);
		this.rightArm.render(skin, light, texture);
		this.leftArm.render(skin, light, texture);

		if(this.legs) {
			this.rightLeg.render(skin, light, texture);
			this.leftLeg.render(skin, light, texture);
		}

		DrawBuf.pop();

		if(entity != null) {
			this.armor.renderLayer(entity, this, limbSwing, amount, time, yaw, pitch, light);
			this.renderItem(entity, light);
		}
	}

	@Override
	protected void transformHand() {
		this.rightArm.transform();
	}

	private boolean isClothing(PartSlot slot) {
		return slot == this.topSlot || slot == this.bottomSlot || slot == PartSlot.OUTFIT;
	}

	@Override
	public Pair<Integer, Integer> getTextureSize(PartSlot slot, Part part) {
		int layers = Math.max(1, part.colors);
		if(slot == this.bodySlot)
			return new Pair<>(64, 32);
		if(this.isClothing(slot))
			return new Pair<>(64, 32 * layers);
		Layout layout = LAYOUTS.get(slot);
		return layout == null ? super.getTextureSize(slot, part) : new Pair<>(layout.width, layout.height * layers);
	}

	@Override
	public String getColorName(PartSlot slot, Part part, int index) {
		String name = slot == this.bodySlot ? "Hautfarbe" : slot.display;
		return part.colors > 1 ? name + " " + (index + 1) : name;
	}

	/**
	 * One box per colour layer, each a little larger than the one before.
	 */
	private static List<ModelRenderer> clothes(int layers, int tx, int ty, float x, float y, float z, int width, int height, int depth, float add, boolean mirror) {
		List<ModelRenderer> list = new ArrayList<>();
		for(int n = 0; n < layers; n++) {
			ModelRenderer model = new ModelRenderer(tx, ty + n * 32, 64, 32 * layers);
			model.mirror = mirror;
			model.colorIndex = n;
			model.addBox(x, y, z, width, height, depth, add + n * 0.01F);
			list.add(model);
		}
		return list;
	}

	/**
	 * The top covers body and arms, the bottom the legs, the outfit everything with the head.
	 */
	private VoxelPart makeClothes(String texName, PartSlot slot, int layers) {
		List<Pair<ModelRenderer, List<ModelRenderer>>> groups = new ArrayList<>();
		boolean outfit = slot == PartSlot.OUTFIT;
		float add = outfit ? 0.5F : 0.25F;
		if(outfit)
			VoxelPartMulti.addRenderer(groups, this.head, clothes(layers, 0, 0, -4.0F, -8.0F, -4.0F, 8, 8, 8, add, false));
		if(slot != this.bottomSlot) {
			VoxelPartMulti.addRenderer(groups, this.body, clothes(layers, 16, 16, -4.0F, 0.0F, -2.0F, 8, this.armsize, 4, add, false));
			VoxelPartMulti.addRenderer(groups, this.rightArm, clothes(layers, 40, 16, -3.0F, -2.0F, -2.0F, 4, this.armsize, 4, add, false));
			VoxelPartMulti.addRenderer(groups, this.leftArm, clothes(layers, 40, 16, -1.0F, -2.0F, -2.0F, 4, this.armsize, 4, add, true));
		}
		if(slot != this.topSlot && this.legs) {
			VoxelPartMulti.addRenderer(groups, this.rightLeg, clothes(layers, 0, 16, -2.0F, 0.0F, -2.0F, 4, this.legsize, 4, add, false));
			VoxelPartMulti.addRenderer(groups, this.leftLeg, clothes(layers, 0, 16, -2.0F, 0.0F, -2.0F, 4, this.legsize, 4, add, true));
		}
		return groups.isEmpty() ? null : new VoxelPartMulti(texName, groups);
	}

	@Override
	public VoxelPart makeVoxels(String texName, int[] texture, PartSlot slot, Part part) {
		int layers = Math.max(1, part.colors);
		if(this.isClothing(slot))
			return this.makeClothes(texName, slot, layers);
		Layout layout = LAYOUTS.get(slot);
		if(layout == null)
			return null;
		float size = SIZES.get(slot);
		int w = layout.width;
		int lh = layout.height;
		int h = lh * layers;
		List<ModelRenderer> models = new ArrayList<>();
		ModelRenderer base = this.head;
		switch(layout) {
		case SHELL:
			VoxelPart.addLayer(models, texture, lh, layers, w, h, 0, 0, 8, 8, 8, 0.0F, 0.0F, 0.0F, size);
			break;
		case FACE:
			// The layer lies in front of the face, its back on the face itself.
			VoxelPart.addLayer(models, texture, lh, layers, w, h, 0, 0, 8, 8, -4.0F, 0.0F, 0.0F, -8.0F, -4.0F - size, 8.0F, 8.0F, size, 0.0F, 0.0F, 0.0F);
			break;
		case PLANE:
			VoxelPart.addLayer(models, texture, lh, layers, w, h, 0, 0, 16, 16, -8.0F, 0.0F, 0.0F, -16.0F, -0.5F, 0.0F, 0.0F, 0.0F);
			break;
		case HALO:
			VoxelPart.addLayer(models, texture, lh, layers, w, h, 0, 0, 16, 16, -8.0F, -8.0F, 0.0F, -10.0F, 0.0F, 90.0F, 0.0F, 0.0F);
			break;
		case BACK:
			base = this.body;
			VoxelPart.addLayer(models, texture, lh, layers, w, h, 0, 0, 32, 32, -16.0F, 0.0F, 0.0F, -10.0F, 2.5F, 0.0F, 0.0F, 0.0F);
			// A pair of wings has a second one further back.
			if(Boolean.TRUE.equals(part.options))
				VoxelPart.addLayer(models, texture, lh, layers, w, h, 0, 0, 32, 32, -16.0F, 0.0F, 0.0F, -10.0F, 4.5F, 0.0F, 0.0F, 0.0F);
			break;
		case CAPE:
			base = this.body;
			VoxelPart.addLayer(models, texture, lh, layers, w, h, 0, 0, 16, 24, -8.0F, 0.0F, 0.0F, 0.0F, 2.5F, 0.0F, 0.0F, 0.0F);
			break;
		case AURA:
			base = this.body;
			VoxelPart.addLayer(models, texture, lh, layers, w, h, 0, 0, 32, 32, -16.0F, 0.0F, 0.0F, -10.0F, -0.5F, 0.0F, 0.0F, 0.0F);
			break;
		case HANDS:
			// The hands are the lowest four units of the arms.
			List<Pair<ModelRenderer, List<ModelRenderer>>> groups = new ArrayList<>();
			VoxelPartMulti.addRenderer(groups, this.rightArm, VoxelPart.addLayer(new ArrayList<>(), texture, lh, layers, w, h, 0, 0, 4, 4, 4, -1.0F, this.armsize - 2.0F, 0.0F, size));
			VoxelPartMulti.addRenderer(groups, this.leftArm, VoxelPart.addLayer(new ArrayList<>(), texture, lh, layers, w, h, 0, 0, 4, 4, 4, 1.0F, this.armsize - 2.0F, 0.0F, size));
			return groups.isEmpty() ? null : new VoxelPartMulti(texName, groups);
		}
		return models.isEmpty() ? null : new VoxelPartSingle(texName, base, models);
	}
}
