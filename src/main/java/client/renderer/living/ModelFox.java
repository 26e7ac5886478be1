/*
 * Poses and draws a fox from a head, body, four legs and a tail, all using one texture looked up
 * for the fox slot. The constructor builds the parts around a centre line at x = -1. render calls
 * setRotationAngles to set the walking, head and tail angles, then draws the head and tail with
 * renderWithRotation and the other parts with render.
 */
package client.renderer.living;

import client.entity.living.LivingClient;
import client.renderer.data.ModelRenderer;
import client.renderer.data.PartTexture;

import common.assets.PartSlot;
import common.util.ExtMath;

public class ModelFox extends ModelLiving {
    /**
     * Built at declaration; its main box is added first, and the remaining head boxes are added
     * only after all other parts are built.
     */
    private final ModelRenderer head = new ModelRenderer(this, 0, 0, 64, 32);
    private final ModelRenderer body;
    private final ModelRenderer wolfLeg1;
    private final ModelRenderer wolfLeg2;
    private final ModelRenderer wolfLeg3;
    private final ModelRenderer wolfLeg4;
    private final ModelRenderer tail;

    public ModelFox() {
        this.head.addBox(-3.0F, -3.0F, -2.0F, 6, 6, 4);
        this.head.setRotationPoint(-1.0F, 15.5F, -7.0F);
        this.body = new ModelRenderer(this, 24, 0, 64, 32);
        // Spanning x from -3.5 to 1.5 centres the body on x = -1, matching the head and tail
        // pivots; the legs at -2.49 and 0.49 sit 1.49 to either side of that line.
        this.body.addBox(-3.5F, -2.0F, -2.0F, 5, 13, 5);
        this.body.setRotationPoint(0.0F, 16.0F, -4.0F);
        this.wolfLeg1 = new ModelRenderer(this, 0, 18, 64, 32);
        this.wolfLeg1.addBox(-1.0F, 0.0F, -1.0F, 2, 6, 2);
        // wolfLeg1 and wolfLeg2 form the pair at z = 5, and wolfLeg3 and wolfLeg4 the pair at z =
        // -4.
        this.wolfLeg1.setRotationPoint(-2.49F, 18.0F, 5.0F);
        this.wolfLeg2 = new ModelRenderer(this, 0, 18, 64, 32);
        this.wolfLeg2.addBox(-1.0F, 0.0F, -1.0F, 2, 6, 2);
        this.wolfLeg2.setRotationPoint(0.49F, 18.0F, 5.0F);
        this.wolfLeg3 = new ModelRenderer(this, 0, 18, 64, 32);
        this.wolfLeg3.addBox(-1.0F, 0.0F, -1.0F, 2, 6, 2);
        this.wolfLeg3.setRotationPoint(-2.49F, 18.0F, -4.0F);
        this.wolfLeg4 = new ModelRenderer(this, 0, 18, 64, 32);
        this.wolfLeg4.addBox(-1.0F, 0.0F, -1.0F, 2, 6, 2);
        this.wolfLeg4.setRotationPoint(0.49F, 18.0F, -4.0F);
        this.tail = new ModelRenderer(this, 9, 18, 64, 32);
        this.tail.addBox(-1.5F, 0.0F, -1.0F, 3, 10, 3);
        this.tail.setRotationPoint(-1.0F, 15.0F, 6.0F);
        // These extra boxes share the head's pivot, so they turn with the head's yaw and pitch.
        this.head.addBox(16, 14, -3.15F, -4.35F, 0.0F, 2, 2, 1);
        this.head.addBox(16, 14, 1.15F, -4.35F, 0.0F, 2, 2, 1);
        this.head.addBox(0, 10, -1.5F, 0.0F, -5.0F, 3, 2, 4);
        this.head.addBox(16, 11, -3.15F, -5.35F, 0.0F, 1, 1, 1);
        this.head.addBox(16, 11, 2.15F, -5.35F, 0.0F, 1, 1, 1);
    }

    @Override
    public void render(LivingClient entityIn, float limbSwing, float amount, float time, float yaw, float pitch, int color, int light) {
        this.setRotationAngles(limbSwing, amount, time, yaw, pitch, entityIn);
        String texture = PartTexture.getTexturePart(entityIn, PartSlot.FOX, null);
        this.head.renderWithRotation(color, light, texture);
        this.body.render(color, light, texture);
        this.wolfLeg1.render(color, light, texture);
        this.wolfLeg2.render(color, light, texture);
        this.wolfLeg3.render(color, light, texture);
        this.wolfLeg4.render(color, light, texture);
        this.tail.renderWithRotation(color, light, texture);
    }

    @Override
    public void setRotationAngles(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, LivingClient entityIn) {
        // The tail sways sideways in step with wolfLeg1 and wolfLeg4. With limbSwing 0 and amount
        // 1 it reaches 1.4 rad, and with amount 0 it does not sway.
        this.tail.rotateAngleY = ExtMath.cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
        this.body.rotateAngleX = ((float)Math.PI / 2F);
        // wolfLeg1 and wolfLeg4 share a phase and the other two are shifted by π, pairing legs
        // diagonally across the body.
        this.wolfLeg1.rotateAngleX = ExtMath.cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
        this.wolfLeg2.rotateAngleX = ExtMath.cos(limbSwing * 0.6662F + (float)Math.PI) * 1.4F * limbSwingAmount;
        this.wolfLeg3.rotateAngleX = ExtMath.cos(limbSwing * 0.6662F + (float)Math.PI) * 1.4F * limbSwingAmount;
        this.wolfLeg4.rotateAngleX = ExtMath.cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
        this.head.rotateAngleX = headPitch / (180F / (float)Math.PI);
        this.head.rotateAngleY = netHeadYaw / (180F / (float)Math.PI);
        // Tail pitch is reset to this fixed value on every call, so only its yaw moves.
        this.tail.rotateAngleX = 1.2566371F;
    }
}
