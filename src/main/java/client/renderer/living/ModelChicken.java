/*
 * Poses and draws a chicken from eight box parts with one texture looked up for the chicken slot.
 * setLivingAnimations blends the entity's wing state between ticks and stores a flap angle in
 * wingRotation. setRotationAngles, which render calls before drawing, copies that angle onto both
 * wings and turns the head, bill, chin and legs. The wings therefore show the result of the most
 * recent setLivingAnimations call, or 0 before the first one.
 */
package client.renderer.living;

import client.entity.living.LivingClient;
import client.renderer.data.ModelRenderer;
import client.renderer.data.PartTexture;

import common.assets.PartSlot;
import common.util.ExtMath;

public class ModelChicken extends ModelLiving {
    public ModelRenderer head;
    public ModelRenderer body;
    public ModelRenderer rightLeg;
    public ModelRenderer leftLeg;
    public ModelRenderer rightWing;
    public ModelRenderer leftWing;
    public ModelRenderer bill;
    public ModelRenderer chin;
    /**
     * Flap angle in radians, written by setLivingAnimations and read by setRotationAngles; the
     * first must run before render for a frame to show the current wing position.
     */
    public float wingRotation;

    public ModelChicken() {
        // Base height that every pivot is placed from, giving for example the head a Y of 15 and
        // the legs a Y of 19.
        int y = 16;
        this.head = new ModelRenderer(this, 0, 0, 64, 32);
        this.head.addBox(-2.0F, -6.0F, -2.0F, 4, 6, 3);
        this.head.setRotationPoint(0.0F, (float) (-1 + y), -4.0F);
        this.bill = new ModelRenderer(this, 14, 0, 64, 32);
        this.bill.addBox(-2.0F, -4.0F, -4.0F, 4, 2, 2);
        // Bill and chin share the head's pivot, which lets them copy the head angles and stay
        // attached to it.
        this.bill.setRotationPoint(0.0F, (float) (-1 + y), -4.0F);
        this.chin = new ModelRenderer(this, 14, 4, 64, 32);
        this.chin.addBox(-1.0F, -2.0F, -3.0F, 2, 2, 2);
        this.chin.setRotationPoint(0.0F, (float) (-1 + y), -4.0F);
        this.body = new ModelRenderer(this, 0, 9, 64, 32);
        this.body.addBox(-3.0F, -4.0F, -3.0F, 6, 8, 6);
        this.body.setRotationPoint(0.0F, (float) y, 0.0F);
        this.rightLeg = new ModelRenderer(this, 26, 0, 64, 32);
        this.rightLeg.addBox(-1.0F, 0.0F, -3.0F, 3, 5, 3);
        this.rightLeg.setRotationPoint(-2.0F, (float) (3 + y), 1.0F);
        this.leftLeg = new ModelRenderer(this, 26, 0, 64, 32);
        this.leftLeg.addBox(-1.0F, 0.0F, -3.0F, 3, 5, 3);
        this.leftLeg.setRotationPoint(1.0F, (float) (3 + y), 1.0F);
        this.rightWing = new ModelRenderer(this, 24, 13, 64, 32);
        this.rightWing.addBox(0.0F, 0.0F, -3.0F, 1, 4, 6);
        this.rightWing.setRotationPoint(-4.0F, (float) (-3 + y), 0.0F);
        this.leftWing = new ModelRenderer(this, 24, 13, 64, 32);
        this.leftWing.addBox(-1.0F, 0.0F, -3.0F, 1, 4, 6);
        this.leftWing.setRotationPoint(4.0F, (float) (-3 + y), 0.0F);
    }

    @Override
    public void render(LivingClient entityIn, float limbSwing, float amount, float time, float yaw, float pitch, int color, int light) {
        this.setRotationAngles(limbSwing, amount, time, yaw, pitch, entityIn);
        String texture = PartTexture.getTexturePart(entityIn, PartSlot.CHICKEN, null);
        this.head.render(color, light, texture);
        this.bill.render(color, light, texture);
        this.chin.render(color, light, texture);
        this.body.render(color, light, texture);
        this.rightLeg.render(color, light, texture);
        this.leftLeg.render(color, light, texture);
        this.rightWing.render(color, light, texture);
        this.leftWing.render(color, light, texture);
    }

    @Override
    public void setLivingAnimations(LivingClient entity, float limbSwing, float limbSwingAmount, float partial) {
        // Both values blend the last and current tick by partial: with lastWingRotation 0,
        // wingRotation 1 and partial 0.5, rot is 0.5.
        float rot = entity.lastWingRotation + (entity.wingRotation - entity.lastWingRotation) * partial;
        float dest = entity.lastDestPos + (entity.destPos - entity.lastDestPos) * partial;
        // sin(rot) + 1 stays between 0 and 2 and is then scaled by dest. With rot 0.5 and dest 1
        // this gives about 1.479 rad, and a dest of 0 folds the wings flat.
        this.wingRotation = (ExtMath.sin(rot) + 1.0F) * dest;
    }

    @Override
    public void setRotationAngles(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, LivingClient entityIn) {
        this.head.rotateAngleX = headPitch / (180F / (float)Math.PI);
        this.head.rotateAngleY = netHeadYaw / (180F / (float)Math.PI);
        this.bill.rotateAngleX = this.head.rotateAngleX;
        this.bill.rotateAngleY = this.head.rotateAngleY;
        this.chin.rotateAngleX = this.head.rotateAngleX;
        this.chin.rotateAngleY = this.head.rotateAngleY;
        // The body box is 8 tall on Y, and a quarter turn about X lays it along Z.
        this.body.rotateAngleX = ((float)Math.PI / 2F);
        // Legs swing in opposite phase with a gain of 1.4, so limbSwing 0 and amount 1 give 1.4
        // and -1.4 rad.
        this.rightLeg.rotateAngleX = ExtMath.cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
        this.leftLeg.rotateAngleX = ExtMath.cos(limbSwing * 0.6662F + (float)Math.PI) * 1.4F * limbSwingAmount;
        // Opposite signs on Z make the two wings open as mirror images.
        this.rightWing.rotateAngleZ = this.wingRotation;
        this.leftWing.rotateAngleZ = -this.wingRotation;
    }
}
