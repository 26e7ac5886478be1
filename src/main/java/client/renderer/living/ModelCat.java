/*
 * Poses and draws a four-legged cat from eight box parts, all sharing one texture looked up for
 * the cat slot. The constructor builds each part and its pivot. setLivingAnimations puts the
 * pivots and the upper tail angle back to those same build values. setRotationAngles turns the
 * head, legs and lower tail from the movement inputs, and render applies those angles before
 * drawing every part. Because render calls setRotationAngles itself, head, body, leg and
 * lower-tail angles set elsewhere are overwritten on each draw.
 */
package client.renderer.living;

import client.entity.living.LivingClient;
import client.renderer.data.ModelRenderer;
import client.renderer.data.PartTexture;

import common.assets.PartSlot;
import common.util.ExtMath;

public class ModelCat extends ModelLiving {
    ModelRenderer tail;
    ModelRenderer backLeftLeg;
    ModelRenderer backRightLeg;
    ModelRenderer frontLeftLeg;
    ModelRenderer frontRightLeg;
    /**
     * Created at declaration, unlike the other parts, so the constructor can start adding boxes to
     * it straight away.
     */
    ModelRenderer head = new ModelRenderer(this, 0, 0, 64, 32);
    ModelRenderer body;
    ModelRenderer tail2;

    public ModelCat() {
        // All four boxes on the head renderer share its pivot and rotation, so they turn as one
        // when the head follows yaw and pitch.
        this.head.addBox(0, 0, -2.5F, -2.0F, -3.0F, 5, 4, 5);
        this.head.addBox(0, 24, -1.5F, 0.0F, -4.0F, 3, 2, 2);
        this.head.addBox(0, 10, -2.0F, -3.0F, 0.0F, 1, 1, 2);
        this.head.addBox(6, 10, 1.0F, -3.0F, 0.0F, 1, 1, 2);
        this.head.setRotationPoint(0.0F, 15.0F, -9.0F);
        this.body = new ModelRenderer(this, 20, 0, 64, 32);
        // The body box is 16 units tall along Y; setRotationAngles turns it a quarter turn about X
        // so that length lies along the cat's back.
        this.body.addBox(-2.0F, 3.0F, -8.0F, 4, 16, 6);
        this.body.setRotationPoint(0.0F, 12.0F, -10.0F);
        this.tail = new ModelRenderer(this, 0, 15, 64, 32);
        this.tail.addBox(-0.5F, 0.0F, 0.0F, 1, 8, 1);
        // setRotationAngles never touches this angle and setLivingAnimations writes the same 0.9
        // rad back, so the upper tail keeps a fixed tilt.
        this.tail.rotateAngleX = 0.9F;
        this.tail.setRotationPoint(0.0F, 15.0F, 8.0F);
        this.tail2 = new ModelRenderer(this, 4, 15, 64, 32);
        this.tail2.addBox(-0.5F, 0.0F, 0.0F, 1, 8, 1);
        this.tail2.setRotationPoint(0.0F, 20.0F, 14.0F);
        this.backLeftLeg = new ModelRenderer(this, 8, 13, 64, 32);
        this.backLeftLeg.addBox(-1.0F, 0.0F, 1.0F, 2, 6, 2);
        this.backLeftLeg.setRotationPoint(1.1F, 18.0F, 5.0F);
        this.backRightLeg = new ModelRenderer(this, 8, 13, 64, 32);
        this.backRightLeg.addBox(-1.0F, 0.0F, 1.0F, 2, 6, 2);
        this.backRightLeg.setRotationPoint(-1.1F, 18.0F, 5.0F);
        this.frontLeftLeg = new ModelRenderer(this, 40, 0, 64, 32);
        this.frontLeftLeg.addBox(-1.0F, 0.0F, 0.0F, 2, 10, 2);
        this.frontLeftLeg.setRotationPoint(1.2F, 13.8F, -5.0F);
        this.frontRightLeg = new ModelRenderer(this, 40, 0, 64, 32);
        this.frontRightLeg.addBox(-1.0F, 0.0F, 0.0F, 2, 10, 2);
        this.frontRightLeg.setRotationPoint(-1.2F, 13.8F, -5.0F);
    }

    @Override
    public void render(LivingClient entityIn, float limbSwing, float amount, float time, float yaw, float pitch, int color, int light) {
        this.setRotationAngles(limbSwing, amount, time, yaw, pitch, entityIn);
        String texture = PartTexture.getTexturePart(entityIn, PartSlot.CAT, null);
        this.head.render(color, light, texture);
        this.body.render(color, light, texture);
        this.tail.render(color, light, texture);
        this.tail2.render(color, light, texture);
        this.backLeftLeg.render(color, light, texture);
        this.backRightLeg.render(color, light, texture);
        this.frontLeftLeg.render(color, light, texture);
        this.frontRightLeg.render(color, light, texture);
    }

    @Override
    public void setRotationAngles(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, LivingClient entityIn) {
        // Dividing by 180/π converts degrees to radians, so a 45 degree pitch gives about 0.785
        // rad.
        this.head.rotateAngleX = headPitch / (180F / (float)Math.PI);
        this.head.rotateAngleY = netHeadYaw / (180F / (float)Math.PI);
        this.body.rotateAngleX = ((float)Math.PI / 2F);
        // Back-left and front-right share a phase while the other two are shifted by π, so
        // diagonal legs move together. With limbSwing 0 and amount 1, back-left gets cos(0) = 1
        // rad and back-right gets cos(π) = -1 rad; an amount of 0 leaves every leg straight.
        this.backLeftLeg.rotateAngleX = ExtMath.cos(limbSwing * 0.6662F) * 1.0F * limbSwingAmount;
        this.backRightLeg.rotateAngleX = ExtMath.cos(limbSwing * 0.6662F + (float)Math.PI) * 1.0F * limbSwingAmount;
        this.frontLeftLeg.rotateAngleX = ExtMath.cos(limbSwing * 0.6662F + (float)Math.PI) * 1.0F * limbSwingAmount;
        this.frontRightLeg.rotateAngleX = ExtMath.cos(limbSwing * 0.6662F) * 1.0F * limbSwingAmount;
        // Only the lower tail swings. At rest it sits at 1.7278761 rad, and with limbSwing 0 and
        // amount 1 it reaches 1.7278761 + 0.7853982 = 2.5132743 rad.
        this.tail2.rotateAngleX = 1.7278761F + 0.7853982F * ExtMath.cos(limbSwing) * limbSwingAmount;
    }

    @Override
    public void setLivingAnimations(LivingClient entitylivingbaseIn, float limbSwing, float amount, float partialTickTime) {
        // Pivots are written back to the constructor values on each call, so a shift made
        // elsewhere does not carry into the next frame.
        this.body.rotationPointY = 12.0F;
        this.body.rotationPointZ = -10.0F;
        this.head.rotationPointY = 15.0F;
        this.head.rotationPointZ = -9.0F;
        this.tail.rotationPointY = 15.0F;
        this.tail.rotationPointZ = 8.0F;
        this.tail2.rotationPointY = 20.0F;
        this.tail2.rotationPointZ = 14.0F;
        this.frontLeftLeg.rotationPointY = this.frontRightLeg.rotationPointY = 13.8F;
        this.frontLeftLeg.rotationPointZ = this.frontRightLeg.rotationPointZ = -5.0F;
        this.backLeftLeg.rotationPointY = this.backRightLeg.rotationPointY = 18.0F;
        this.backLeftLeg.rotationPointZ = this.backRightLeg.rotationPointZ = 5.0F;
        this.tail.rotateAngleX = 0.9F;
    }
}
