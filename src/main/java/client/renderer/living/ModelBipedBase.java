/*
 * Holds the six biped parts and computes their pose each frame from walk cycle, head angles,
 * riding, held items, swing, sneaking and bow aiming. setLivingAnimations stores swingProgress and
 * isRiding from the entity, and setRotationAngles then reads them along with the held-item, sneak
 * and aim flags. Those flags are set by subclasses or copied by other models before posing. The
 * integer constructor enables sneaking and sets the fixed arm distance. The float one disables
 * sneaking and takes the arm distance directly.
 */
package client.renderer.living;

import client.entity.living.LivingClient;
import client.renderer.data.ModelRenderer;

import common.util.ExtMath;

public abstract class ModelBipedBase extends ModelLiving {
	public ModelRenderer head;
	public ModelRenderer body;
	public ModelRenderer rightArm;
	public ModelRenderer leftArm;
	public ModelRenderer rightLeg;
	public ModelRenderer leftLeg;
	
	/**
	 * Pose codes read by setRotationAngles; a nonzero value lowers the arm by pi/10 per unit.
	 */
	public int heldItemLeft;
	public int heldItemRight;
	public boolean isSneak;
	public boolean aimedBow;
	
	private final boolean canSneak;
	/**
	 * shift is the leg pivot height and fshift the head pivot height when standing; ashift is the
	 * arms' distance from the body axis during a swing.
	 */
	private final float shift;
	private final float fshift;
	private final float ashift;
	
	public float swingProgress;
	public boolean isRiding;
	
	public ModelBipedBase(int armsize, int legsize) {
		// E.g. armsize 12, legsize 12 gives legs pivoting at 12 and the head at 0.
		this.shift = 24.0F - legsize;
		this.fshift = 24.0F - legsize - armsize;
		
		this.canSneak = true;
		this.ashift = 5.0F;
	}
	
	public ModelBipedBase(float armsize) {
		this.shift = 0.0F;
		this.fshift = 0.0F;
		
		this.canSneak = false;
		this.ashift = armsize;
	}
	
	@Override
	public void setLivingAnimations(LivingClient entity, float limbSwing, float limbSwingAmount, float partialTickTime) {
		this.swingProgress = entity.getSwingProgress(partialTickTime);
		this.isRiding = entity.isRiding();
	}
	
	@Override
	public void setRotationAngles(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, LivingClient entityIn) {
		//Setup head rotation
		this.head.rotateAngleY = netHeadYaw / 57.295776F;
		this.head.rotateAngleX = headPitch / 57.295776F;
		
		//Setup arm and leg rotation
		float a = entityIn == null ? 1.0F : entityIn.getArmRotation();
		// Without an entity, arms swing at factor 1.0 and legs at 1.4.
		float l = entityIn == null ? 1.4F : entityIn.getLegRotation();
		float rt = 3.1415927F;
		
		// Adding pi puts the right arm and left leg half a cycle behind the left arm and right
		// leg, so opposite limbs swing together.
		this.rightArm.rotateAngleX = a * ExtMath.cos(limbSwing * 0.6662F + rt) * limbSwingAmount;
		this.leftArm.rotateAngleX = a * ExtMath.cos(limbSwing * 0.6662F) * limbSwingAmount;
		this.rightArm.rotateAngleZ = 0.0F;
		this.leftArm.rotateAngleZ = 0.0F;
		this.rightLeg.rotateAngleX = l * ExtMath.cos(limbSwing * 0.6662F) * limbSwingAmount;
		this.leftLeg.rotateAngleX = l * ExtMath.cos(limbSwing * 0.6662F + rt) * limbSwingAmount;
		this.rightLeg.rotateAngleY = 0.0F;
		this.leftLeg.rotateAngleY = 0.0F;
		
		//Change rotations for mounted player
		if(this.isRiding) {
			this.rightArm.rotateAngleX += -((float) Math.PI / 5.0F);
			this.leftArm.rotateAngleX += -((float) Math.PI / 5.0F);
			this.rightLeg.rotateAngleX = -((float) Math.PI * 2.0F / 5.0F);
			this.leftLeg.rotateAngleX = -((float) Math.PI * 2.0F / 5.0F);
			this.rightLeg.rotateAngleY = ((float) Math.PI / 10.0F);
			this.leftLeg.rotateAngleY = -((float) Math.PI / 10.0F);
		}
		
		//Rotate left arm when item is held
		if(this.heldItemLeft != 0) {
			this.leftArm.rotateAngleX = this.leftArm.rotateAngleX * 0.5F - ((float) Math.PI / 10.0F) * this.heldItemLeft;
		}
		
		//Rotation for right arm when holding with right hand
		this.rightArm.rotateAngleY = 0.0F;
		this.rightArm.rotateAngleZ = 0.0F;
		
		//Rotate arms for holding blocks
		switch(this.heldItemRight) {
			case 1:
				//Rotate for held item
				this.rightArm.rotateAngleX = this.rightArm.rotateAngleX * 0.5F - ((float) Math.PI / 10.0F) * this.heldItemRight;
				break;
			case 3:
				//Raise arms to align
				this.rightArm.rotateAngleX = this.rightArm.rotateAngleX * 0.5F - ((float) Math.PI / 10.0F) * this.heldItemRight;
				this.rightArm.rotateAngleY = -((float) Math.PI / 6.0F);
				break;
			default:
				break;
		}
		
		this.leftArm.rotateAngleY = 0.0F;
		
		//Rotate for attack amount of held item
		if(this.swingProgress > -9990.0F) {
			float f = this.swingProgress;
			
			// The body twists once back and forth over the swing, peaking at 0.2 radians. The arm
			// pivots are moved around a circle of radius ashift so they follow the twisted
			// shoulders.
			this.body.rotateAngleY = ExtMath.sin(ExtMath.sqrtf(f) * 3.1415927F * 2.0F) * 0.2F;
			
			this.rightArm.rotationPointZ = ExtMath.sin(this.body.rotateAngleY) * this.ashift;
			this.rightArm.rotationPointX = -ExtMath.cos(this.body.rotateAngleY) * this.ashift;
			this.leftArm.rotationPointZ = -ExtMath.sin(this.body.rotateAngleY) * this.ashift;
			this.leftArm.rotationPointX = ExtMath.cos(this.body.rotateAngleY) * this.ashift;
			this.rightArm.rotateAngleY += this.body.rotateAngleY;
			this.leftArm.rotateAngleY += this.body.rotateAngleY;
			this.leftArm.rotateAngleX += this.body.rotateAngleY;
			// Eases the progress as 1 - (1 - f)^4, e.g. 0.5 becomes 0.9375, so the chop happens
			// early in the swing.
			f = 1.0F - f;
			f = (f * f) * (f * f);
			f = 1.0F - f;
			
			float float1 = ExtMath.sin(f * 3.1415927F);
			float float2 = ExtMath.sin(this.swingProgress * 3.1415927F) * -(this.head.rotateAngleX - 0.7F) * 0.75F;
			
			this.rightArm.rotateAngleX = (float) (this.rightArm.rotateAngleX - (float1 * 1.2D + float2));
			this.rightArm.rotateAngleY += this.body.rotateAngleY * 2.0F;
			this.rightArm.rotateAngleZ += ExtMath.sin(this.swingProgress * 3.1415927F) * -0.4F;
		}
		
		float hshift = 1.0F;
		
		//Rotate for sneaking player
		if(this.canSneak && isSneak) {
			this.body.rotateAngleX = 0.5F;
			this.rightArm.rotateAngleX += 0.4F;
			this.leftArm.rotateAngleX += 0.4F;
			this.rightLeg.rotationPointZ = 4.0F;
			this.leftLeg.rotationPointZ = 4.0F;
			this.rightLeg.rotationPointY = this.shift - 3.0F;
			this.leftLeg.rotationPointY = this.shift - 3.0F;
			this.head.rotationPointY = this.fshift + hshift;
		}else if(this.canSneak) {
			this.body.rotateAngleX = 0.0F;
			this.rightLeg.rotationPointZ = 0.1F;
			this.leftLeg.rotationPointZ = 0.1F;
			this.rightLeg.rotationPointY = this.shift;
			this.leftLeg.rotationPointY = this.shift;
			this.head.rotationPointY = this.fshift;
		}
		
		// Constant idle sway driven by age, applied on top of every other pose.
		this.rightArm.rotateAngleZ += ExtMath.cos(ageInTicks * 0.09F) * 0.05F + 0.05F;
		this.leftArm.rotateAngleZ -= ExtMath.cos(ageInTicks * 0.09F) * 0.05F + 0.05F;
		this.rightArm.rotateAngleX += ExtMath.sin(ageInTicks * 0.067F) * 0.05F;
		this.leftArm.rotateAngleX -= ExtMath.sin(ageInTicks * 0.067F) * 0.05F;
		
		//Rotate for aiming bow
		if(this.aimedBow) {
			float drawAmount = 0.0F;
			float drawHold = 0.0F;
			this.rightArm.rotateAngleZ = 0.0F;
			this.leftArm.rotateAngleZ = 0.0F;
			this.rightArm.rotateAngleY = -(0.1F - drawAmount * 0.6F) + this.head.rotateAngleY;
			this.leftArm.rotateAngleY = 0.1F - drawAmount * 0.6F + this.head.rotateAngleY + 0.4F;
			this.rightArm.rotateAngleX = -1.5707964F + this.head.rotateAngleX;
			this.leftArm.rotateAngleX = -1.5707964F + this.head.rotateAngleX;
			this.rightArm.rotateAngleX -= drawAmount * 1.2F - drawHold * 0.4F;
			this.leftArm.rotateAngleX -= drawAmount * 1.2F - drawHold * 0.4F;
			this.rightArm.rotateAngleZ += ExtMath.cos(ageInTicks * 0.09F) * 0.05F + 0.05F;
			this.leftArm.rotateAngleZ -= ExtMath.cos(ageInTicks * 0.09F) * 0.05F + 0.05F;
			this.rightArm.rotateAngleX += ExtMath.sin(ageInTicks * 0.067F) * 0.05F;
			this.leftArm.rotateAngleX -= ExtMath.sin(ageInTicks * 0.067F) * 0.05F;
		}
	}
}
