package client.renderer.living;

import client.entity.living.LivingClient;
import client.renderer.data.ModelRenderer;
import client.renderer.data.PartTexture;

import common.assets.PartSlot;
import common.util.ExtMath;

/**
 * Bat drawn from one PartSlot.BAT texture on a 64x32 sheet. The wings are flat panels hanging
 * from the shoulders; in the air they flap around the upright axis, on the ground they are folded
 * against the back.
 */
public class ModelBat extends ModelLiving {
	private final ModelRenderer head;
	private final ModelRenderer body;
	private final ModelRenderer rightWing;
	private final ModelRenderer leftWing;

	public ModelBat() {
		this.head = new ModelRenderer(this, 0, 0, 64, 32);
		this.head.addBox(-3.0F, -3.0F, -3.0F, 6, 6, 6);
		// Two ears on top of the head.
		this.head.addBox(24, 0, -3.0F, -7.0F, -1.0F, 3, 4, 1);
		this.head.addBox(24, 0, 0.0F, -7.0F, -1.0F, 3, 4, 1);
		this.head.setRotationPoint(0.0F, 8.0F, 0.0F);
		this.body = new ModelRenderer(this, 0, 16, 64, 32);
		this.body.addBox(-3.0F, 0.0F, -2.0F, 6, 10, 4);
		this.body.setRotationPoint(0.0F, 11.0F, 0.0F);
		this.rightWing = new ModelRenderer(this, 0, 0, 64, 32);
		this.rightWing.addBox(24, 16, -10.0F, 0.0F, 0.0F, 10, 12, false);
		this.rightWing.setRotationPoint(-3.0F, 12.0F, 0.0F);
		this.leftWing = new ModelRenderer(this, 0, 0, 64, 32);
		this.leftWing.addBox(24, 16, 0.0F, 0.0F, 0.0F, 10, 12, true);
		this.leftWing.setRotationPoint(3.0F, 12.0F, 0.0F);
	}

	@Override
	public void setRotationAngles(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, LivingClient entityIn) {
		this.head.rotateAngleX = headPitch / (180F / (float)Math.PI);
		this.head.rotateAngleY = netHeadYaw / (180F / (float)Math.PI);
		if(entityIn == null || !entityIn.onGround) {
			// A quarter of pi either way, about one beat every five ticks; the body leans forward
			// and bobs with the beat.
			float flap = ExtMath.cos(ageInTicks * 1.3F) * (float)Math.PI * 0.25F;
			this.rightWing.rotateAngleY = flap;
			this.leftWing.rotateAngleY = -flap;
			this.body.rotateAngleX = (float)Math.PI / 4.0F + ExtMath.cos(ageInTicks * 0.1F) * 0.15F;
		}
		else {
			this.rightWing.rotateAngleY = (float)Math.PI * 0.4F;
			this.leftWing.rotateAngleY = -(float)Math.PI * 0.4F;
			this.body.rotateAngleX = 0.0F;
		}
		this.rightWing.rotateAngleX = this.leftWing.rotateAngleX = this.body.rotateAngleX;
	}

	@Override
	public void render(LivingClient entity, float limbSwing, float amount, float time, float yaw, float pitch, int color, int light) {
		this.setRotationAngles(limbSwing, amount, time, yaw, pitch, entity);
		String texture = PartTexture.getTexturePart(entity, PartSlot.BAT, null);
		this.head.render(color, light, texture);
		this.body.render(color, light, texture);
		this.rightWing.render(color, light, texture);
		this.leftWing.render(color, light, texture);
	}
}
