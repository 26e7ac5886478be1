/*
 * Builds a four-legged model from box parts on a 64 by 32 texture and poses it each frame. The
 * constructor sets the rest pose. RenderLiving calls setLivingAnimations and then
 * setRotationAngles before render. render calls setRotationAngles again and draws all eight parts
 * with one texture. setLivingAnimations resets every rotation point it touches, so a pose never
 * carries into the next frame, and it swings the legs and tail from limbSwing and amount.
 */
package client.renderer.living;

import client.entity.living.LivingClient;
import client.renderer.data.ModelRenderer;
import client.renderer.data.PartTexture;

import common.assets.PartSlot;
import common.util.ExtMath;

public class ModelWolf extends ModelLiving {
	public ModelRenderer wolfHeadMain = new ModelRenderer(this, 0, 0, 64, 32);
	public ModelRenderer wolfBody;
	public ModelRenderer wolfLeg1;
	public ModelRenderer wolfLeg2;
	public ModelRenderer wolfLeg3;
	public ModelRenderer wolfLeg4;
	ModelRenderer wolfTail;
	ModelRenderer wolfMane;

	public ModelWolf() {
		this.wolfHeadMain.addBox(-3.0F, -3.0F, -2.0F, 6, 6, 4);
		this.wolfHeadMain.setRotationPoint(-1.0F, 13.5F, -7.0F);
		this.wolfBody = new ModelRenderer(this, 18, 14, 64, 32);
		this.wolfBody.addBox(-4.0F, -2.0F, -3.0F, 6, 9, 6);
		this.wolfBody.setRotationPoint(0.0F, 14.0F, 2.0F);
		this.wolfMane = new ModelRenderer(this, 21, 0, 64, 32);
		this.wolfMane.addBox(-4.0F, -3.0F, -3.0F, 8, 6, 7);
		this.wolfMane.setRotationPoint(-1.0F, 14.0F, 2.0F);
		this.wolfLeg1 = new ModelRenderer(this, 0, 18, 64, 32);
		this.wolfLeg1.addBox(-1.0F, 0.0F, -1.0F, 2, 8, 2);
		this.wolfLeg1.setRotationPoint(-2.5F, 16.0F, 7.0F);
		this.wolfLeg2 = new ModelRenderer(this, 0, 18, 64, 32);
		this.wolfLeg2.addBox(-1.0F, 0.0F, -1.0F, 2, 8, 2);
		this.wolfLeg2.setRotationPoint(0.5F, 16.0F, 7.0F);
		this.wolfLeg3 = new ModelRenderer(this, 0, 18, 64, 32);
		this.wolfLeg3.addBox(-1.0F, 0.0F, -1.0F, 2, 8, 2);
		this.wolfLeg3.setRotationPoint(-2.5F, 16.0F, -4.0F);
		this.wolfLeg4 = new ModelRenderer(this, 0, 18, 64, 32);
		this.wolfLeg4.addBox(-1.0F, 0.0F, -1.0F, 2, 8, 2);
		this.wolfLeg4.setRotationPoint(0.5F, 16.0F, -4.0F);
		this.wolfTail = new ModelRenderer(this, 9, 18, 64, 32);
		this.wolfTail.addBox(-1.0F, 0.0F, -1.0F, 2, 8, 2);
		this.wolfTail.setRotationPoint(-1.0F, 12.0F, 8.0F);
		// These three extra boxes belong to the head renderer, so they turn with the head; each
		// takes its own leading int pair.
		this.wolfHeadMain.addBox(16, 14, -3.0F, -5.0F, 0.0F, 2, 2, 1);
		this.wolfHeadMain.addBox(16, 14, 1.0F, -5.0F, 0.0F, 2, 2, 1);
		this.wolfHeadMain.addBox(0, 10, -1.5F, 0.0F, -5.0F, 3, 3, 4);
	}

	@Override
	public void render(LivingClient entityIn, float limbSwing, float amount, float time, float yaw, float pitch, int color, int light) {
		this.setRotationAngles(limbSwing, amount, time, yaw, pitch, entityIn);

		// One texture is looked up per call and reused for all eight parts.
		String texture = PartTexture.getTexturePart(entityIn, PartSlot.WOLF, null);
		this.wolfHeadMain.renderWithRotation(color, light, texture);
		this.wolfBody.render(color, light, texture);
		this.wolfLeg1.render(color, light, texture);
		this.wolfLeg2.render(color, light, texture);
		this.wolfLeg3.render(color, light, texture);
		this.wolfLeg4.render(color, light, texture);
		this.wolfTail.renderWithRotation(color, light, texture);
		this.wolfMane.render(color, light, texture);
	}

	@Override
	public void setLivingAnimations(LivingClient living, float limbSwing, float amount, float partialTickTime) {
		LivingClient wolf = living;

		// While the entity is attacking, the tail's Y sway is zero. Otherwise it follows the same
		// cosine as leg1, so it is also zero whenever amount is zero.
		if (wolf.isAttacking()) {
			this.wolfTail.rotateAngleY = 0.0F;
		} else {
			this.wolfTail.rotateAngleY = ExtMath.cos(limbSwing * 0.6662F) * 1.4F * amount;
		}

		this.wolfBody.setRotationPoint(0.0F, 14.0F, 2.0F);
		// 1.5707964 is pi/2 radians, which lays the body box, tallest along Y, on its side. The
		// mane copies this tilt, and its point is z -3 here, not the constructor's 2.
		this.wolfBody.rotateAngleX = 1.5707964F;
		this.wolfMane.setRotationPoint(-1.0F, 14.0F, -3.0F);
		this.wolfMane.rotateAngleX = this.wolfBody.rotateAngleX;
		this.wolfTail.setRotationPoint(-1.0F, 12.0F, 8.0F);
		this.wolfLeg1.setRotationPoint(-2.5F, 16.0F, 7.0F);
		this.wolfLeg2.setRotationPoint(0.5F, 16.0F, 7.0F);
		this.wolfLeg3.setRotationPoint(-2.5F, 16.0F, -4.0F);
		this.wolfLeg4.setRotationPoint(0.5F, 16.0F, -4.0F);
		// Diagonal legs share a phase: leg1 and leg4 use cos(s), while leg2 and leg3 are shifted
		// by pi. With limbSwing 0 and amount 1, leg1 and leg4 get 1.4 rad and leg2 and leg3 get
		// -1.4 rad. With amount 0, all legs stay straight.
		this.wolfLeg1.rotateAngleX = ExtMath.cos(limbSwing * 0.6662F) * 1.4F * amount;
		this.wolfLeg2.rotateAngleX = ExtMath.cos(limbSwing * 0.6662F + (float)Math.PI) * 1.4F * amount;
		this.wolfLeg3.rotateAngleX = ExtMath.cos(limbSwing * 0.6662F + (float)Math.PI) * 1.4F * amount;
		this.wolfLeg4.rotateAngleX = ExtMath.cos(limbSwing * 0.6662F) * 1.4F * amount;
		this.wolfHeadMain.rotateAngleZ = 0.0F;
	}

	@Override
	public void setRotationAngles(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, LivingClient entityIn) {
		// Dividing by 180/pi turns the degree inputs into radians; for example, a pitch of 90
		// gives about 1.571.
		this.wolfHeadMain.rotateAngleX = headPitch / (180F / (float)Math.PI);
		this.wolfHeadMain.rotateAngleY = netHeadYaw / (180F / (float)Math.PI);
		// The tail's X tilt stays at 0.55 rad whatever the movement; only its Y sway is animated.
		this.wolfTail.rotateAngleX = 0.55F;
	}
}
