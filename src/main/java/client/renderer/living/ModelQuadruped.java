/*
 * Builds a four-legged model from one head, one body and four legs, placed vertically according to
 * the leg height passed in, and draws it with a texture part looked up for the stored slot. Each
 * render call first sets the joint angles from the head look values and the walk cycle, then draws
 * the six parts in turn, so the angles always match the frame being drawn.
 */
package client.renderer.living;

import client.entity.living.LivingClient;
import client.renderer.data.ModelRenderer;
import client.renderer.data.PartTexture;

import common.assets.Part;
import common.assets.PartSlot;
import common.util.ExtMath;
import common.util.Pair;

public class ModelQuadruped extends ModelLiving
{
	public ModelRenderer head;
	public ModelRenderer body;
	public ModelRenderer leg1;
	public ModelRenderer leg2;
	public ModelRenderer leg3;
	public ModelRenderer leg4;
	/**
	 * Slot that render uses to look up the texture part; subclasses pass their own.
	 */
	protected PartSlot slot;

	/**
	 * Rotation points are offset by height so the feet land at Y 24. With height 6 the legs pivot
	 * at 18 and their 6-tall boxes reach 24, the body pivots at 11 and the head at 12.
	 */
	public ModelQuadruped(int height, PartSlot slot)
	{
		this.slot = slot;
		this.head = new ModelRenderer(this, 0, 0, 64, 96);
		this.head.addBox(-4.0F, -4.0F, -8.0F, 8, 8, 8);
		this.head.setRotationPoint(0.0F, (float)(18 - height), -6.0F);
		this.body = new ModelRenderer(this, 28, 8, 64, 96);
		this.body.addBox(-5.0F, -10.0F, -7.0F, 10, 16, 8);
		this.body.setRotationPoint(0.0F, (float)(17 - height), 2.0F);
		this.leg1 = new ModelRenderer(this, 0, 16, 64, 96);
		this.leg1.addBox(-2.0F, 0.0F, -2.0F, 4, height, 4);
		this.leg1.setRotationPoint(-3.0F, (float)(24 - height), 7.0F);
		this.leg2 = new ModelRenderer(this, 0, 16, 64, 96);
		this.leg2.addBox(-2.0F, 0.0F, -2.0F, 4, height, 4);
		this.leg2.setRotationPoint(3.0F, (float)(24 - height), 7.0F);
		this.leg3 = new ModelRenderer(this, 0, 16, 64, 96);
		this.leg3.addBox(-2.0F, 0.0F, -2.0F, 4, height, 4);
		this.leg3.setRotationPoint(-3.0F, (float)(24 - height), -5.0F);
		this.leg4 = new ModelRenderer(this, 0, 16, 64, 96);
		this.leg4.addBox(-2.0F, 0.0F, -2.0F, 4, height, 4);
		this.leg4.setRotationPoint(3.0F, (float)(24 - height), -5.0F);
	}

	@Override
	public Pair<Integer,Integer> getTextureSize(PartSlot slot, Part part)
	{
		return new Pair<Integer,Integer>(64, 96);
	}

	@Override
	public void render(LivingClient entityIn, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, int key, int tex)
	{
		this.setRotationAngles(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, entityIn);
		String part = PartTexture.getTexturePart(entityIn, this.slot, null);
		this.head.render(key,tex,part);
		this.body.render(key,tex,part);
		this.leg1.render(key,tex,part);
		this.leg2.render(key,tex,part);
		this.leg3.render(key,tex,part);
		this.leg4.render(key,tex,part);
	}

	@Override
	public void setRotationAngles(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, LivingClient entityIn)
	{
		// Divisor that turns degrees into radians, so a pitch of 90 becomes about 1.571.
		float f = 180F / (float)Math.PI;
		this.head.rotateAngleX = headPitch / f;
		this.head.rotateAngleY = netHeadYaw / f;
		// Turns the 16-tall body box a quarter turn so it lies along the Z axis.
		this.body.rotateAngleX = ((float)Math.PI / 2F);
		// leg1 and leg4 share a phase while leg2 and leg3 are shifted by pi, so diagonal legs
		// swing together. The swing reaches at most 1.4 times limbSwingAmount radians either way.
		this.leg1.rotateAngleX = ExtMath.cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
		this.leg2.rotateAngleX = ExtMath.cos(limbSwing * 0.6662F + (float)Math.PI) * 1.4F * limbSwingAmount;
		this.leg3.rotateAngleX = ExtMath.cos(limbSwing * 0.6662F + (float)Math.PI) * 1.4F * limbSwingAmount;
		this.leg4.rotateAngleX = ExtMath.cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
	}
}
