/*
 * Draws a small rat from eight parts on a 32 by 32 texture, shrunk to a quarter inside a pushed
 * transform. render sets the angles and then draws every part. setLivingAnimations puts the
 * rotation points and the first tail segment's angle back to their constructor values, so changes
 * made to them elsewhere are undone on each call. Head, body and legs animate as in a four-legged
 * walk, and the second tail segment sways with the walk cycle.
 */
package client.renderer.living;

import client.entity.living.LivingClient;
import client.renderer.DrawBuf;
import client.renderer.data.ModelRenderer;
import client.renderer.data.PartTexture;

import common.assets.Part;
import common.assets.PartSlot;
import common.util.ExtMath;
import common.util.Pair;

public class ModelRat extends ModelLiving
{
	ModelRenderer tail;
	ModelRenderer backLeftLeg;
	ModelRenderer backRightLeg;
	ModelRenderer frontLeftLeg;
	ModelRenderer frontRightLeg;
	ModelRenderer tail2;
	/**
	 * Created at declaration so the constructor can add several boxes, each with its own texture
	 * offset, to the one head part.
	 */
	ModelRenderer head = new ModelRenderer(this, 0, 0, 32, 32);
	ModelRenderer body;

	public ModelRat()
	{
		// In this overload the first two numbers are the box's texture offset, followed by its
		// position and size.
		this.head.addBox(0, 0, -2.5F, -2.0F, -3.0F, 5, 4, 5); // HEAD
		this.head.addBox(22, 12, -1.0F, 0.0F, -4.0F, 2, 1, 1); // NOSE
		this.head.addBox(0, 9, -4.0F, -4.0F, 0.0F, 3, 3, 1); // RIGHT EAR
		this.head.addBox(8, 9, 1.0F, -4.0F, 0.0F, 3, 3, 1); // LEFT EAR
		this.head.addBox(22, 14, -3.0F, -1.5F, -3.25F, 6, 4, false); // WHISKERS
		this.head.setRotationPoint(0.0F, 16.5F, -8.5F);
		this.body = new ModelRenderer(this, 0, 13, 32, 32);
		this.body.addBox(-3.0F, 3.0F, -8.0F, 6, 14, 5); // BODY
		this.body.setRotationPoint(0.0F, 12.0F, -10.0F);
		this.tail = new ModelRenderer(this, 28, 9, 32, 32);
		this.tail.addBox(-0.5F, 0.0F, 0.0F, 1, 8, 1); // TAIL1
		// Fixed tilt of the first tail segment. setRotationAngles never changes it, and
		// setLivingAnimations sets it again.
		this.tail.rotateAngleX = 0.9F;
		this.tail.setRotationPoint(0.0F, 16.0F, 6.0F);
		this.tail2 = new ModelRenderer(this, 28, 0, 32, 32);
		this.tail2.addBox(-0.5F, 0.0F, 0.0F, 1, 8, 1); // TAIL2
		this.tail2.setRotationPoint(0.0F, 21.0F, 12.0F);
		this.backLeftLeg = new ModelRenderer(this, 20, 0, 32, 32);
		this.backLeftLeg.addBox(-1.0F, 0.0F, 1.0F, 2, 4, 2); // BACK LEFT LEG
		this.backLeftLeg.setRotationPoint(1.5F, 18.0F, 2.0F);
		this.backRightLeg = new ModelRenderer(this, 22, 18, 32, 32);
		this.backRightLeg.addBox(-1.0F, 0.0F, 1.0F, 2, 4, 2); // BACK RIGHT LEG
		this.backRightLeg.setRotationPoint(-1.5F, 18.0F, 2.0F);
		this.frontLeftLeg = new ModelRenderer(this, 20, 6, 32, 32);
		this.frontLeftLeg.addBox(-1.0F, 0.0F, 0.0F, 2, 4, 2); // FRONT LEFT LEG
		this.frontLeftLeg.setRotationPoint(1.5F, 18.0F, -5.0F);
		this.frontRightLeg = new ModelRenderer(this, 22, 24, 32, 32);
		this.frontRightLeg.addBox(-1.0F, 0.0F, 0.0F, 2, 4, 2);
		this.frontRightLeg.setRotationPoint(-1.5F, 18.0F, -5.0F);
	}

	@Override
	public Pair<Integer,Integer> getTextureSize(PartSlot slot, Part part)
	{
		// Fixed at 32 by 32, matching the size given to each part.
		return new Pair<Integer,Integer>(32, 32);
	}

	@Override
	public void render(LivingClient entityIn, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, int key, int tex)
	{
		this.setRotationAngles(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, entityIn);
		// The slot is always RAT here, unlike the quadruped model, which uses a stored slot.
		String part = PartTexture.getTexturePart(entityIn, PartSlot.RAT, null);
		// s is -0.25, so the scale below is 0.25 on every axis. The translation then shifts the
		// shrunken model along Y.
		float s = -360F/1440F;
		// The push and pop keep the scale and shift from carrying over to whatever is drawn after
		// the rat.
		DrawBuf.push();
		DrawBuf.scale(-s,-s,-s);
		DrawBuf.translate(0.0F, 4.65625F, 0.0F);
		this.head.render(key,tex,part);
		this.body.render(key,tex,part);
		this.tail.render(key,tex,part);
		this.tail2.render(key,tex,part);
		this.backLeftLeg.render(key,tex,part);
		this.backRightLeg.render(key,tex,part);
		this.frontLeftLeg.render(key,tex,part);
		this.frontRightLeg.render(key,tex,part);
		DrawBuf.pop();
	}

	@Override
	public void setRotationAngles(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, LivingClient entityIn)
	{
		this.head.rotateAngleX = headPitch / (180F / (float) Math.PI);
		this.head.rotateAngleY = netHeadYaw / (180F / (float) Math.PI);
		this.body.rotateAngleX = ((float) Math.PI / 2F);
		// Uses the same diagonal gait as the quadruped but with amplitude 1.0 times
		// limbSwingAmount. backLeft and frontRight move in phase, and the other two legs are
		// offset by pi.
		this.backLeftLeg.rotateAngleX = ExtMath.cos(limbSwing * 0.6662F) * 1.0F * limbSwingAmount;
		this.backRightLeg.rotateAngleX = ExtMath.cos(limbSwing * 0.6662F + (float) Math.PI) * 1.0F * limbSwingAmount;
		this.frontLeftLeg.rotateAngleX = ExtMath.cos(limbSwing * 0.6662F + (float) Math.PI) * 1.0F * limbSwingAmount;
		this.frontRightLeg.rotateAngleX = ExtMath.cos(limbSwing * 0.6662F) * 1.0F * limbSwingAmount;
		// A base angle plus up to pi/4 times limbSwingAmount. With limbSwing 0 and amount 1 the
		// angle is 1.7278761 + 0.7853982 = 2.5132743.
		this.tail2.rotateAngleX = 1.7278761F + 0.7853982F * ExtMath.cos(limbSwing) * limbSwingAmount;
	}
	
	@Override
	public void setLivingAnimations(LivingClient entitylivingbaseIn, float limbSwing, float limbSwingAmount, float partialTickTime)
    {
        // Each value here equals the one set in the constructor.
        this.body.rotationPointY = 12.0F;
        this.body.rotationPointZ = -10.0F;
        this.head.rotationPointY = 16.5F;
        this.head.rotationPointZ = -8.5F;
        this.tail.rotationPointY = 16.0F;
        this.tail.rotationPointZ = 6.0F;
        this.tail2.rotationPointY = 21.0F;
        this.tail2.rotationPointZ = 12.0F;
        this.frontRightLeg.rotationPointY = this.frontLeftLeg.rotationPointY = 18.0F;
        this.frontRightLeg.rotationPointZ = this.frontLeftLeg.rotationPointZ = -5.0F;
        this.backRightLeg.rotationPointY = this.backLeftLeg.rotationPointY = 18.0F;
        this.backRightLeg.rotationPointZ = this.backLeftLeg.rotationPointZ = 2.0F;
        this.tail.rotateAngleX = 0.9F;
    }
}
