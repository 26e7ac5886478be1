/*
 * Builds a spider-like body model: the humanoid upper part from ModelHumanoid with the arachnoid
 * torso slot, plus a box abdomen and eight legs. setRotationAngles gives each leg a fixed splay
 * and tilt and then adds a walking gait driven by limbSwing. render draws the lowered humanoid
 * inside one push/pop and the abdomen and legs inside another. Legs form left/right pairs sharing
 * a Z pivot, and each right leg takes its left partner's angles with the opposite sign.
 */
package client.renderer.living;

import client.entity.living.LivingClient;
import client.renderer.DrawBuf;
import client.renderer.data.ModelRenderer;
import client.renderer.data.PartTexture;

import common.assets.PartSlot;
import common.util.ExtMath;

public class ModelArachnoid extends ModelHumanoid
{
    /** main box for spider body */
    public ModelRenderer spiderBody;
    /** spider's first left leg */
    public ModelRenderer spiderLeg1;
    /** spider's first right leg */
    public ModelRenderer spiderLeg2;
    /** spider's second left leg */
    public ModelRenderer spiderLeg3;
    /** spider's second right leg */
    public ModelRenderer spiderLeg4;
    /** spider's third left leg */
    public ModelRenderer spiderLeg5;
    /** spider's third right leg */
    public ModelRenderer spiderLeg6;
    /** spider's fourth left leg */
    public ModelRenderer spiderLeg7;
    /** spider's fourth right leg */
    public ModelRenderer spiderLeg8;

    public ModelArachnoid()
    {
        super(12, 12, false, PartSlot.ARACHNOID_TORSO, PartSlot.TOP, PartSlot.BOTTOM);
        int pivotY = 15;
        // Every part pivots at height 15. The 10 × 8 × 16 abdomen box starts 10 units behind its
        // pivot at z 9, so it spans z -1 to 15; the leg pivots sit at z 2, 1, 0 and -1.
        this.spiderBody = new ModelRenderer(this, 0, 0, 52, 24);
        this.spiderBody.addBox(-5.0F, -4.0F, -10.0F, 10, 8, 16);
        this.spiderBody.setRotationPoint(0.0F, pivotY, 9.0F);
        this.spiderLeg1 = new ModelRenderer(this, 0, 0, 36, 4);
        // Left legs pivot at x -4 and their 16-long box runs from -15 to 1, so they reach toward
        // -X. Right legs pivot at x 4 with a box from -1 to 15, mirroring them.
        this.spiderLeg1.addBox(-15.0F, -1.0F, -1.0F, 16, 2, 2);
        this.spiderLeg1.setRotationPoint(-4.0F, pivotY, 2.0F);
        this.spiderLeg2 = new ModelRenderer(this, 0, 0, 36, 4);
        this.spiderLeg2.addBox(-1.0F, -1.0F, -1.0F, 16, 2, 2);
        this.spiderLeg2.setRotationPoint(4.0F, pivotY, 2.0F);
        this.spiderLeg3 = new ModelRenderer(this, 0, 0, 36, 4);
        this.spiderLeg3.addBox(-15.0F, -1.0F, -1.0F, 16, 2, 2);
        this.spiderLeg3.setRotationPoint(-4.0F, pivotY, 1.0F);
        this.spiderLeg4 = new ModelRenderer(this, 0, 0, 36, 4);
        this.spiderLeg4.addBox(-1.0F, -1.0F, -1.0F, 16, 2, 2);
        this.spiderLeg4.setRotationPoint(4.0F, pivotY, 1.0F);
        this.spiderLeg5 = new ModelRenderer(this, 0, 0, 36, 4);
        this.spiderLeg5.addBox(-15.0F, -1.0F, -1.0F, 16, 2, 2);
        this.spiderLeg5.setRotationPoint(-4.0F, pivotY, 0.0F);
        this.spiderLeg6 = new ModelRenderer(this, 0, 0, 36, 4);
        this.spiderLeg6.addBox(-1.0F, -1.0F, -1.0F, 16, 2, 2);
        this.spiderLeg6.setRotationPoint(4.0F, pivotY, 0.0F);
        this.spiderLeg7 = new ModelRenderer(this, 0, 0, 36, 4);
        this.spiderLeg7.addBox(-15.0F, -1.0F, -1.0F, 16, 2, 2);
        this.spiderLeg7.setRotationPoint(-4.0F, pivotY, -1.0F);
        this.spiderLeg8 = new ModelRenderer(this, 0, 0, 36, 4);
        this.spiderLeg8.addBox(-1.0F, -1.0F, -1.0F, 16, 2, 2);
        this.spiderLeg8.setRotationPoint(4.0F, pivotY, -1.0F);
    }

    @Override
    public void render(LivingClient entityIn, float limbSwing, float amount, float time, float yaw, float pitch, int color, int light)
    {
        // The humanoid is shifted down inside its own push so the shift does not reach the abdomen
        // and legs drawn next.
        DrawBuf.push();
        DrawBuf.translate(0.0F, 0.1875F, 0.0F);
        super.render(entityIn, limbSwing, amount, time, yaw, pitch, color, light);
        DrawBuf.pop();
        DrawBuf.push();
        // The abdomen and leg textures are looked up per entity from their own part slots. The leg
        // texture is fetched once and shared by all eight legs, and every part gets the same color
        // and light.
        this.spiderBody.render(color, light, PartTexture.getTexturePart(entityIn, PartSlot.ARACHNOID_BODY, null));
        String nlegs = PartTexture.getTexturePart(entityIn, PartSlot.ARACHNOID_LEGS, null);
        this.spiderLeg1.render(color, light, nlegs);
        this.spiderLeg2.render(color, light, nlegs);
        this.spiderLeg3.render(color, light, nlegs);
        this.spiderLeg4.render(color, light, nlegs);
        this.spiderLeg5.render(color, light, nlegs);
        this.spiderLeg6.render(color, light, nlegs);
        this.spiderLeg7.render(color, light, nlegs);
        this.spiderLeg8.render(color, light, nlegs);
        DrawBuf.pop();
        // The part voxels that RenderLiving draws next sit on the lowered humanoid part as well;
        // its pop undoes this.
        DrawBuf.translate(0.0F, 0.1875F, 0.0F);
    }

    /**
     * Sets the model's various rotation angles.
     */
    @Override
    public void setRotationAngles(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, LivingClient entityIn)
    {
        // Humanoid parts are posed by the superclass. Each leg angle below is first assigned
        // outright and only then has the gait added, so nothing carries over between calls.
        super.setRotationAngles(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, entityIn);
        // Tilt is pi/4, 45 degrees, for the front and back pairs and 0.74 of that, about 33.3
        // degrees, for the middle two. Left legs take the negative value.
        float tilt = ((float)Math.PI / 4F);
        this.spiderLeg1.rotateAngleZ = -tilt;
        this.spiderLeg2.rotateAngleZ = tilt;
        this.spiderLeg3.rotateAngleZ = -tilt * 0.74F;
        this.spiderLeg4.rotateAngleZ = tilt * 0.74F;
        this.spiderLeg5.rotateAngleZ = -tilt * 0.74F;
        this.spiderLeg6.rotateAngleZ = tilt * 0.74F;
        this.spiderLeg7.rotateAngleZ = -tilt;
        this.spiderLeg8.rotateAngleZ = tilt;
        float f1 = -0.0F;
        // Splay is pi/8, 22.5 degrees. Legs 1-2 fan 45 degrees and legs 3-4 fan 22.5 degrees one
        // way; legs 5-6 fan 22.5 degrees and legs 7-8 fan 45 degrees the other way, each right leg
        // opposite its left.
        float splay = 0.3926991F;
        this.spiderLeg1.rotateAngleY = splay * 2.0F + f1;
        this.spiderLeg2.rotateAngleY = -splay * 2.0F - f1;
        this.spiderLeg3.rotateAngleY = splay * 1.0F + f1;
        this.spiderLeg4.rotateAngleY = -splay * 1.0F - f1;
        this.spiderLeg5.rotateAngleY = -splay * 1.0F + f1;
        this.spiderLeg6.rotateAngleY = splay * 1.0F - f1;
        this.spiderLeg7.rotateAngleY = -splay * 2.0F + f1;
        this.spiderLeg8.rotateAngleY = splay * 2.0F - f1;
        // Swing offsets use phases 0, pi, pi/2 and 3pi/2, so swing2 = -swing1 and swing4 = -swing3. Each is at
        // most 0.4 * limbSwingAmount radians, and the right leg of each pair gets the negated
        // value to mirror the left.
        float swing1 = -(ExtMath.cos(limbSwing * 0.6662F * 2.0F + 0.0F) * 0.4F) * limbSwingAmount;
        float swing2 = -(ExtMath.cos(limbSwing * 0.6662F * 2.0F + (float)Math.PI) * 0.4F) * limbSwingAmount;
        float swing3 = -(ExtMath.cos(limbSwing * 0.6662F * 2.0F + ((float)Math.PI / 2F)) * 0.4F) * limbSwingAmount;
        float swing4 = -(ExtMath.cos(limbSwing * 0.6662F * 2.0F + ((float)Math.PI * 3F / 2F)) * 0.4F) * limbSwingAmount;
        // The abs keeps each lift from going negative when limbSwingAmount is not negative. With
        // limbSwing 0 and amount 1: lift1 = lift2 = 0, lift3 = lift4 = 0.4, swing1 = -0.4, swing2 = 0.4, swing3 = swing4 = 0.
        // With amount 0 the legs stay in the rest pose.
        float lift1 = Math.abs(ExtMath.sin(limbSwing * 0.6662F + 0.0F) * 0.4F) * limbSwingAmount;
        // Taking the absolute value halves the period of the lift, so it repeats on the same
        // period as the doubled-frequency swing. Both cycle every pi / 0.6662, about 4.72 of
        // limbSwing.
        float lift2 = Math.abs(ExtMath.sin(limbSwing * 0.6662F + (float)Math.PI) * 0.4F) * limbSwingAmount;
        float lift3 = Math.abs(ExtMath.sin(limbSwing * 0.6662F + ((float)Math.PI / 2F)) * 0.4F) * limbSwingAmount;
        float lift4 = Math.abs(ExtMath.sin(limbSwing * 0.6662F + ((float)Math.PI * 3F / 2F)) * 0.4F) * limbSwingAmount;
        // Legs 1-2 follow swing1, 3-4 swing2, 5-6 swing3 and 7-8 swing4. Because swing2 = -swing1,
        // the first two pairs sweep against each other, and so do the last two.
        this.spiderLeg1.rotateAngleY += swing1;
        this.spiderLeg2.rotateAngleY += -swing1;
        this.spiderLeg3.rotateAngleY += swing2;
        this.spiderLeg4.rotateAngleY += -swing2;
        this.spiderLeg5.rotateAngleY += swing3;
        this.spiderLeg6.rotateAngleY += -swing3;
        this.spiderLeg7.rotateAngleY += swing4;
        this.spiderLeg8.rotateAngleY += -swing4;
        // Lift adds to the fixed tilt, so it reduces each leg's tilt magnitude. For example, leg 1
        // at -0.785 with a lift of 0.4 ends at -0.385, and leg 2 mirrors it at 0.385.
        this.spiderLeg1.rotateAngleZ += lift1;
        this.spiderLeg2.rotateAngleZ += -lift1;
        this.spiderLeg3.rotateAngleZ += lift2;
        this.spiderLeg4.rotateAngleZ += -lift2;
        this.spiderLeg5.rotateAngleZ += lift3;
        this.spiderLeg6.rotateAngleZ += -lift3;
        this.spiderLeg7.rotateAngleZ += lift4;
        this.spiderLeg8.rotateAngleZ += -lift4;
    }
}
