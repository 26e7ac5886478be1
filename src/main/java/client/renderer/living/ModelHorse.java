package client.renderer.living;

import client.entity.living.LivingClient;
import client.init.ItemTagClient;
import client.item.ItemStackClient;
import client.renderer.DrawBuf;
import client.renderer.data.ModelRenderer;
import client.renderer.data.PartTexture;

import common.assets.Part;
import common.assets.PartSlot;
import common.data.Equipment;
import common.util.ExtMath;
import common.util.Pair;

/**
 * Horse on a 64x64 sheet. Head, ears and mane are boxes of the neck, so they turn with it. Horse
 * armor uses the same sheet layout and is drawn over the horse a little larger; alone (for the item)
 * it is drawn in the rest pose.
 */
public class ModelHorse extends ModelLiving {
	private final ModelRenderer neck;
	private final ModelRenderer body;
	private final ModelRenderer tail;
	private final ModelRenderer leg1;
	private final ModelRenderer leg2;
	private final ModelRenderer leg3;
	private final ModelRenderer leg4;

	public ModelHorse() {
		this.body = new ModelRenderer(this, 0, 32, 64, 64);
		this.body.addBox(-5.0F, -5.0F, -11.0F, 10, 10, 22);
		this.body.setRotationPoint(0.0F, 9.0F, 0.0F);
		this.neck = new ModelRenderer(this, 36, 0, 64, 64);
		this.neck.addBox(-3.0F, -12.0F, -3.0F, 6, 12, 6);
		// Head with the muzzle pointing forward, then the ears and the mane behind the neck.
		this.neck.addBox(0, 0, -3.0F, -16.0F, -9.0F, 6, 5, 12);
		this.neck.addBox(28, 18, -3.0F, -19.0F, 1.0F, 2, 3, 1);
		this.neck.addBox(28, 18, 1.0F, -19.0F, 1.0F, 2, 3, 1);
		this.neck.addBox(34, 18, -1.0F, -12.0F, 3.0F, 2, 10, 4);
		this.neck.setRotationPoint(0.0F, 6.0F, -9.0F);
		this.tail = new ModelRenderer(this, 16, 18, 64, 64);
		this.tail.addBox(-1.5F, 0.0F, -1.5F, 3, 10, 3);
		this.tail.setRotationPoint(0.0F, 5.0F, 11.0F);
		this.leg1 = new ModelRenderer(this, 0, 18, 64, 64);
		this.leg1.addBox(-2.0F, 0.0F, -2.0F, 4, 10, 4);
		this.leg1.setRotationPoint(-3.0F, 14.0F, 8.0F);
		this.leg2 = new ModelRenderer(this, 0, 18, 64, 64);
		this.leg2.mirror = true;
		this.leg2.addBox(-2.0F, 0.0F, -2.0F, 4, 10, 4);
		this.leg2.setRotationPoint(3.0F, 14.0F, 8.0F);
		this.leg3 = new ModelRenderer(this, 0, 18, 64, 64);
		this.leg3.addBox(-2.0F, 0.0F, -2.0F, 4, 10, 4);
		this.leg3.setRotationPoint(-3.0F, 14.0F, -8.0F);
		this.leg4 = new ModelRenderer(this, 0, 18, 64, 64);
		this.leg4.mirror = true;
		this.leg4.addBox(-2.0F, 0.0F, -2.0F, 4, 10, 4);
		this.leg4.setRotationPoint(3.0F, 14.0F, -8.0F);
		this.neck.rotateAngleX = 0.5F;
		this.tail.rotateAngleX = 0.5F;
	}

	@Override
	public Pair<Integer, Integer> getTextureSize(PartSlot slot, Part part) {
		return new Pair<>(64, 64);
	}

	@Override
	public void setRotationAngles(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, LivingClient entityIn) {
		// The neck keeps its forward lean of 0.5 radians and adds the head pitch.
		this.neck.rotateAngleX = 0.5F + headPitch / (180F / (float)Math.PI);
		this.neck.rotateAngleY = netHeadYaw / (180F / (float)Math.PI);
		// Diagonal legs move together, half a cycle apart from the other pair.
		this.leg1.rotateAngleX = ExtMath.cos(limbSwing * 0.6662F) * 1.2F * limbSwingAmount;
		this.leg2.rotateAngleX = ExtMath.cos(limbSwing * 0.6662F + (float)Math.PI) * 1.2F * limbSwingAmount;
		this.leg3.rotateAngleX = ExtMath.cos(limbSwing * 0.6662F + (float)Math.PI) * 1.2F * limbSwingAmount;
		this.leg4.rotateAngleX = ExtMath.cos(limbSwing * 0.6662F) * 1.2F * limbSwingAmount;
		// The tail hangs back further when running and swishes slowly all the time.
		this.tail.rotateAngleX = 0.5F + limbSwingAmount * 0.6F;
		this.tail.rotateAngleY = ExtMath.cos(ageInTicks * 0.1F) * 0.15F;
	}

	/**
	 * Draws the horse in its current pose with one colour and texture.
	 */
	public void render(LivingClient entity, int color, int light, String texture) {
		this.body.render(color, light, texture);
		this.neck.render(color, light, texture);
		this.tail.render(color, light, texture);
		this.leg1.render(color, light, texture);
		this.leg2.render(color, light, texture);
		this.leg3.render(color, light, texture);
		this.leg4.render(color, light, texture);
	}

	@Override
	public void render(LivingClient entity, float limbSwing, float amount, float time, float yaw, float pitch, int color, int light) {
		this.setRotationAngles(limbSwing, amount, time, yaw, pitch, entity);
		this.render(entity, PartTexture.getTextureColor(entity, PartSlot.HORSE, 0, color), light, PartTexture.getTexturePart(entity, PartSlot.HORSE, null));
		// Animals wear their armor in the chest slot.
		ItemStackClient stack = entity == null ? null : entity.getArmor(Equipment.CHESTPLATE);
		if(stack != null && stack.getItem().getTag() instanceof ItemTagClient.ArmorInfo armor && armor.type() == Equipment.HORSE_ARMOR) {
			DrawBuf.push();
			// Grown around the middle of the body, so it does not share a surface with the horse.
			DrawBuf.translate(0.0F, 0.5625F, 0.0F);
			DrawBuf.scale(1.05F, 1.05F, 1.05F);
			DrawBuf.translate(0.0F, -0.5625F, 0.0F);
			this.render(entity, stack.getItem().canBeDyed() ? 0xFF000000 | stack.getDyeColor() : -1, light, "armor/" + armor.texture() + "_horse");
			DrawBuf.pop();
		}
	}
}
