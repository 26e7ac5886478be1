/*
 * Builds a large armoured biped on a 128 by 106 texture, with multi-box head, body, arms and legs
 * replacing the biped base's parts. render sets the angles through the inherited setRotationAngles
 * and tints with the color looked up for the marine slot at index 0. It then draws the six parts
 * and finally the held item, whose hand placement comes from the right arm.
 */
package client.renderer.living;

import client.entity.living.LivingClient;
import client.renderer.data.ModelRenderer;
import client.renderer.data.PartTexture;

import common.assets.Part;
import common.assets.PartSlot;
import common.util.Pair;

public class ModelMarine extends ModelBiped {
    public ModelMarine() {
        super(8f, -2.5f, 21f);
        // Every renderer here passes 128 by 106, the same size getTextureSize reports, and each
        // box supplies its own offset into that sheet.
        this.head = new ModelRenderer(this, 0, 0, 128, 106);
        this.head.setRotationPoint(0, -20f, 0);
        head.addBox(18, 0, -4f, -9f, -5f, 8, 9, 10); // top
        head.addBox(54, 0, +4f, -5f, -4f, 1, 5, 8); // right
        head.addBox(00, 0, -5f, -5f, -4f, 1, 5, 8); // left
        head.addBox(18, 19, -2f, -10f, -4f, 4, 1, 8); // top

        this.body = new ModelRenderer(this, 0, 0, 128, 106);
        // Body and legs share pivot height 3. The body boxes rise from there up to -29, while the
        // leg boxes hang down to 21 below it.
        body.setRotationPoint(0f, 3f, 0);
        body.addBox(72, 26, -7f, -5f, -3f, 14, 5, 6); // bottom
        body.addBox(72, 00, -8f, -23f, -4f, 16, 18, 8); // main
        body.addBox(24, 77, -9f, -29f, +4f, 18, 7, 8); // shoulder
        body.addBox(00, 78, -15f, -28f, +5f, 6, 8, 6); // shoulder right
        body.addBox(76, 78, +9f, -28f, +5f, 6, 8, 6); // shoulder left
        body.addBox(24, 92, -7f, -22f, +4f, 14, 6, 7);
        body.addBox(76, 96, -5f, -16f, +6f, 10, 5, 4);

        this.rightArm = new ModelRenderer(this, 0, 0, 128, 106);
        this.rightArm.setRotationPoint(-8, -20f, 0);
        // Right arm boxes run from x -7 to 0 and left arm boxes from 0 to 7, so each arm extends
        // outward from its pivot at x -8 or 8.
        rightArm.addBox(0, 38, -7f, 0, -3f, 7, 14, 6);
        rightArm.addBox(0, 58, -5f, 14, -2f, 5, 10, 4);

        this.leftArm = new ModelRenderer(this, 0, 0, 128, 106);
        this.leftArm.setRotationPoint(8, -20f, 0);
        leftArm.addBox(32, 38, 0, 0, -3f, 7, 14, 6);
        leftArm.addBox(32, 58, 0, 14, -2f, 5, 10, 4);

        this.rightLeg = new ModelRenderer(this, 0, 0, 128, 106);
        this.rightLeg.setRotationPoint(-2, 3f, 0);
        // The legs are mirrored the same way: right-leg boxes end at x 0 going negative, and
        // left-leg boxes start at 0 going positive.
        rightLeg.addBox(72, 47, -6f, 6f, -3f, 6, 15, 6);
        rightLeg.addBox(72, 68, -6f, 18f, -5f, 6, 3, 2);
        rightLeg.addBox(72, 37, -5f, 0f, -2f, 5, 6, 4);

        this.leftLeg = new ModelRenderer(this, 0, 0, 128, 106);
        this.leftLeg.setRotationPoint(2, 3f, 0);
        leftLeg.addBox(96, 47, 0f, 6f, -3f, 6, 15, 6);
        leftLeg.addBox(96, 68, 0f, 18f, -5f, 6, 3, 2);
        leftLeg.addBox(96, 37, 0f, 0f, -2f, 5, 6, 4);
    }

    @Override
    public Pair<Integer, Integer> getTextureSize(PartSlot slot, Part part) {
        return new Pair<>(128, 106);
    }

    @Override
    public void render(LivingClient entity, float limbSwing, float amount, float time, float yaw, float pitch, int color, int light) {
        this.setRotationAngles(limbSwing, amount, time, yaw, pitch, entity);
        String texture = PartTexture.getTexturePart(entity, PartSlot.MARINE, null);
        // The passed-in color is replaced before any drawing, so every part gets the marine slot's
        // color for index 0.
        color = PartTexture.getTextureColor(entity, PartSlot.MARINE, 0, color);
        this.head.render(color, light, texture);
        this.body.render(color, light, texture);
        this.rightArm.render(color, light, texture);
        this.leftArm.render(color, light, texture);
        this.rightLeg.render(color, light, texture);
        this.leftLeg.render(color, light, texture);
        // The item is drawn after all six parts, using the same light value.
        this.renderItem(entity, light);
    }

    @Override
    protected void transformHand() {
        // The hand transform is taken from the right arm renderer alone, so the held item follows
        // that arm's pose.
        rightArm.transform();
    }
}
