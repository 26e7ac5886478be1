package client.renderer.living;

import client.entity.living.LivingClient;
import client.renderer.data.ModelRenderer;
import client.renderer.data.PartTexture;

import common.assets.PartSlot;
import common.util.ExtMath;

/**
 * Rabbit drawn from one PartSlot.RABBIT texture on a 64x32 sheet. It hops: the hind legs push
 * together and the body tips with them, the ears fly back while moving.
 */
public class ModelRabbit extends ModelLiving {
	private final ModelRenderer body;
	private final ModelRenderer head;
	private final ModelRenderer rightHindLeg;
	private final ModelRenderer leftHindLeg;
	private final ModelRenderer rightFrontLeg;
	private final ModelRenderer leftFrontLeg;
	private final ModelRenderer tail;

	public ModelRabbit() {
		this.body = new ModelRenderer(this, 0, 0, 64, 32);
		this.body.addBox(-3.0F, -3.0F, -5.0F, 6, 5, 10);
		this.body.setRotationPoint(0.0F, 19.0F, 2.0F);
		this.head = new ModelRenderer(this, 32, 0, 64, 32);
		this.head.addBox(-2.5F, -4.0F, -5.0F, 5, 4, 5);
		// The ears belong to the head, so they turn with it.
		this.head.addBox(52, 0, -2.0F, -9.0F, -2.0F, 2, 5, 1);
		this.head.addBox(58, 0, 0.0F, -9.0F, -2.0F, 2, 5, 1);
		this.head.setRotationPoint(0.0F, 17.0F, -3.0F);
		this.rightHindLeg = new ModelRenderer(this, 0, 16, 64, 32);
		this.rightHindLeg.addBox(-1.0F, 0.0F, -2.0F, 2, 5, 4);
		this.rightHindLeg.setRotationPoint(-3.0F, 19.0F, 5.0F);
		this.leftHindLeg = new ModelRenderer(this, 12, 16, 64, 32);
		this.leftHindLeg.addBox(-1.0F, 0.0F, -2.0F, 2, 5, 4);
		this.leftHindLeg.setRotationPoint(3.0F, 19.0F, 5.0F);
		this.rightFrontLeg = new ModelRenderer(this, 24, 16, 64, 32);
		this.rightFrontLeg.addBox(-1.0F, 0.0F, -1.0F, 2, 5, 2);
		this.rightFrontLeg.setRotationPoint(-2.0F, 19.0F, -2.0F);
		this.leftFrontLeg = new ModelRenderer(this, 32, 16, 64, 32);
		this.leftFrontLeg.addBox(-1.0F, 0.0F, -1.0F, 2, 5, 2);
		this.leftFrontLeg.setRotationPoint(2.0F, 19.0F, -2.0F);
		this.tail = new ModelRenderer(this, 40, 16, 64, 32);
		this.tail.addBox(-1.5F, -1.5F, 0.0F, 3, 3, 2);
		this.tail.setRotationPoint(0.0F, 17.0F, 7.0F);
	}

	@Override
	public void setRotationAngles(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, LivingClient entityIn) {
		// One hop per half turn of the walk cycle; the hop value is 0 on the ground and 1 at the
		// top of the jump.
		float hop = Math.abs(ExtMath.sin(limbSwing * 0.6662F)) * limbSwingAmount;
		this.head.rotateAngleX = headPitch / (180F / (float)Math.PI) - hop * 0.3F;
		this.head.rotateAngleY = netHeadYaw / (180F / (float)Math.PI);
		this.body.rotateAngleX = -hop * 0.25F;
		// Both hind legs push back together, the front legs reach forward.
		this.rightHindLeg.rotateAngleX = this.leftHindLeg.rotateAngleX = hop * 1.2F;
		this.rightFrontLeg.rotateAngleX = this.leftFrontLeg.rotateAngleX = -hop * 0.9F;
		this.tail.rotateAngleX = hop * 0.5F;
	}

	@Override
	public void render(LivingClient entity, float limbSwing, float amount, float time, float yaw, float pitch, int color, int light) {
		this.setRotationAngles(limbSwing, amount, time, yaw, pitch, entity);
		String texture = PartTexture.getTexturePart(entity, PartSlot.RABBIT, null);
		this.body.render(color, light, texture);
		this.head.render(color, light, texture);
		this.rightHindLeg.render(color, light, texture);
		this.leftHindLeg.render(color, light, texture);
		this.rightFrontLeg.render(color, light, texture);
		this.leftFrontLeg.render(color, light, texture);
		this.tail.render(color, light, texture);
	}
}
