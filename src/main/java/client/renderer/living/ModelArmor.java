/*
 * Draws worn armor as a second biped shell over a humanoid model, with every box inflated by 1.0,
 * plus an optional inner leg layer inflated by 0.5 when built with split. The public renderLayer
 * taking a base model copies its pose flags. It then walks the main armor slots and hands each
 * worn armor item to the item overload. That overload hides every part and shows only the parts
 * for the item's slot. It then calls the private renderLayer, which poses and draws all parts with
 * the item's texture. The plain render entry point is not supported.
 */
package client.renderer.living;

import client.entity.living.LivingClient;
import client.init.ItemTagClient;
import client.item.ItemClient;
import client.item.ItemStackClient;
import client.renderer.DrawBuf;
import client.renderer.data.ModelRenderer;

import common.data.Equipment;

import java.util.ArrayList;
import java.util.List;

public class ModelArmor extends ModelBipedBase {
	/**
	 * Main, non-animal armor slots in Equipment.VALUES order, filled once by the static block at
	 * the end.
	 */
	private static final Equipment[] SLOTS;
	
	/**
	 * Inner layer for leggings; these three stay null unless the constructor was given split, and
	 * null bodyLegs is how the other methods detect that.
	 */
	public ModelRenderer bodyLegs;
	public ModelRenderer rightLegLegs;
	public ModelRenderer leftLegLegs;
	
	/**
	 * Pivot heights are derived from the part sizes so the feet end at y 24; e.g. armsize 12,
	 * legsize 12 gives head and body at 0, arms at 2 and legs at 12.
	 */
	public ModelArmor(int armsize, int legsize, boolean split) {
		super(armsize, legsize);
		float s = 1.0F;
		
		head = new ModelRenderer(this, 0, 0, 64, 32);
		head.addBox(-4.0F, -8.0F, -4.0F, 8, 8, 8, s);
		head.setRotationPoint(0.0F, 24 - armsize - legsize, 0.0F);
		
		body = new ModelRenderer(this, 16, 16, 64, 32);
		body.addBox(-4.0F, 0.0F, -2.0F, 8, armsize, 4, s);
		body.setRotationPoint(0.0F, 24 - armsize - legsize, 0.0F);
		
		rightArm = new ModelRenderer(this, 40, 16, 64, 32);
		rightArm.addBox(-3.0F, -2.0F, -2.0F, 4, armsize, 4, s);
		rightArm.setRotationPoint(-5.0F, 26 - armsize - legsize, 0.0F);
		
		leftArm = new ModelRenderer(this, 40, 16, 64, 32);
		leftArm.mirror = true;
		leftArm.addBox(-1.0F, -2.0F, -2.0F, 4, armsize, 4, s);
		leftArm.setRotationPoint(5.0F, 26 - armsize - legsize, 0.0F);
		
		rightLeg = new ModelRenderer(this, 0, 16, 64, 32);
		rightLeg.addBox(-2.0F, 0.0F, -2.0F, 4, legsize, 4, s);
		rightLeg.setRotationPoint(-1.9F, 36 - armsize - legsize, 0.0F);
		
		leftLeg = new ModelRenderer(this, 0, 16, 64, 32);
		leftLeg.mirror = true;
		leftLeg.addBox(-2.0F, 0.0F, -2.0F, 4, legsize, 4, s);
		leftLeg.setRotationPoint(1.9F, 36 - armsize - legsize, 0.0F);
		
		// The leggings layer reuses the body and leg shapes but with the smaller 0.5 inflation, so
		// it sits inside the 1.0 shell used for the other slots.
		if(split) {
			s = 0.5F;
			
			bodyLegs = new ModelRenderer(this, 16, 16, 64, 32);
			bodyLegs.addBox(-4.0F, 0.0F, -2.0F, 8, armsize, 4, s);
			bodyLegs.setRotationPoint(0.0F, 24 - armsize - legsize, 0.0F);
			
			rightLegLegs = new ModelRenderer(this, 0, 16, 64, 32);
			rightLegLegs.addBox(-2.0F, 0.0F, -2.0F, 4, legsize, 4, s);
			rightLegLegs.setRotationPoint(-1.9F, 36 - armsize - legsize, 0.0F);
			
			leftLegLegs = new ModelRenderer(this, 0, 16, 64, 32);
			leftLegLegs.mirror = true;
			leftLegLegs.addBox(-2.0F, 0.0F, -2.0F, 4, legsize, 4, s);
			leftLegLegs.setRotationPoint(1.9F, 36 - armsize - legsize, 0.0F);
		}
	}
	
	/**
	 * Poses the main parts, then draws every part whose showModel is set, with the given dye,
	 * light and texture name.
	 */
	private void renderLayer(LivingClient entity, float limbSwing, float limbSwingAmount, float ageinTicks, float yaw, float pitch, int dye, int light, String text) {
		this.setRotationAngles(limbSwing, limbSwingAmount, ageinTicks, yaw, pitch, entity);
		
		DrawBuf.push();
		
		// The whole model is lowered while sneaking; it is undone by the pop at the end.
		if(this.isSneak) {
			DrawBuf.translate(0.0F, 0.2F, 0.0F);
		}
		
		this.head.render(dye, light, text);
		this.body.render(dye, light, text);
		this.rightArm.render(dye, light, text);
		this.leftArm.render(dye, light, text);
		this.rightLeg.render(dye, light, text);
		this.leftLeg.render(dye, light, text);
		
		// setRotationAngles only poses the main parts, so the leggings layer copies their angles
		// before it is drawn, or it would stay in its rest pose.
		if(bodyLegs != null) {
			this.copyModelAngles(this.body, this.bodyLegs);
			this.copyModelAngles(this.rightLeg, this.rightLegLegs);
			this.copyModelAngles(this.leftLeg, this.leftLegLegs);
			
			this.bodyLegs.render(dye, light, text);
			this.rightLegLegs.render(dye, light, text);
			this.leftLegLegs.render(dye, light, text);
		}
		
		DrawBuf.pop();
	}
	
	@Override
	public void render(LivingClient entity, float limbSwing, float limbSwingAmount, float ageinTicks, float yaw, float pitch, int dye, int light) {
		// Armor is only drawn through renderLayer, so this entry point always throws.
		throw new UnsupportedOperationException();
	}
	
	/**
	 * The pose flags must come from the base model so the armor moves exactly like the body under
	 * it.
	 */
	public void renderLayer(LivingClient entity, ModelHumanoid base, float limbSwing, float limbSwingAmount, float ageinTicks, float yaw, float pitch, int light) {
		this.swingProgress = base.swingProgress;
		this.isRiding = base.isRiding;
		this.heldItemLeft = base.heldItemLeft;
		this.heldItemRight = base.heldItemRight;
		this.isSneak = base.isSneak;
		this.aimedBow = base.aimedBow;
		
		for(Equipment slot : SLOTS) {
			ItemStackClient stack = entity.getArmor(slot);
			// Empty slots and items whose tag is not armor info are skipped.
			if(stack == null || !(stack.getItem().getTag() instanceof ItemTagClient.ArmorInfo))
				continue;
			// Without the split layer, leggings and boots are not drawn at all.
			if(bodyLegs == null && (slot == Equipment.LEGGINGS || slot == Equipment.BOOTS))
				continue;
			
			// Items that cannot be dyed are passed plain white, which the item overload ignores
			// anyway.
			this.renderLayer(entity, limbSwing, limbSwingAmount, ageinTicks, yaw, pitch, stack.getItem().canBeDyed() ? stack.getDyeColor() : 0xFFFFFF, light, stack.getItem());
		}
	}
	
	/**
	 * The item's tag must be armor info or the cast throws. A leggings item needs a split model,
	 * because its branch writes to bodyLegs.
	 */
	public void renderLayer(LivingClient entity, float limbSwing, float limbSwingAmount, float ageinTicks, float yaw, float pitch, int dye, int light, ItemClient item) {
		ItemTagClient.ArmorInfo tag = (ItemTagClient.ArmorInfo) item.getTag();
		Equipment slot = tag.type();
		
		// Visibility flags persist between calls, so every part is hidden first; otherwise parts
		// from the previous slot would draw again.
		this.head.showModel = false;
		this.body.showModel = false;
		this.rightArm.showModel = false;
		this.leftArm.showModel = false;
		this.rightLeg.showModel = false;
		this.leftLeg.showModel = false;
		
		if(this.bodyLegs != null) {
			this.bodyLegs.showModel = false;
			this.rightLegLegs.showModel = false;
			this.leftLegLegs.showModel = false;
		}
		
		if(slot == Equipment.BOOTS) {
			this.rightLeg.showModel = true;
			this.leftLeg.showModel = true;
		}else if(slot == Equipment.LEGGINGS) {
			this.bodyLegs.showModel = true;
			this.rightLegLegs.showModel = true;
			this.leftLegLegs.showModel = true;
		}else if(slot == Equipment.CHESTPLATE) {
			this.body.showModel = true;
			this.rightArm.showModel = true;
			this.leftArm.showModel = true;
		}else if(slot == Equipment.HELMET) {
			this.head.showModel = true;
		}
		
		// A dyeable item's color gets full alpha, e.g. 0x3366CC becomes 0xFF3366CC, while others
		// pass -1. The texture is armor/<texture>_legs for leggings and armor/<texture>_base
		// otherwise.
		this.renderLayer(entity, limbSwing, limbSwingAmount, ageinTicks, yaw, pitch, item.canBeDyed() ? (0xFF000000 | dye) : -1, light, String.format("armor/%s_%s", tag.texture(), slot == Equipment.LEGGINGS ? "legs" : "base"));
	}
	
	static {
		// SLOTS is built from the equipment flags rather than listed, so it follows
		// Equipment.VALUES.
		List<Equipment> armor = new ArrayList();
		for(Equipment type : Equipment.VALUES)
			if(type.isArmor() && type.isMainArmor() && !type.isAnimalArmor())
				armor.add(type);
		SLOTS = armor.toArray(new Equipment[armor.size()]);
	}
}
