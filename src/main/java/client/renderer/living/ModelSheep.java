/*
 * Extends the quadruped with a set of overlay parts and a set of wool parts, all taken from the 64
 * by 96 texture below the base layout. The parent's render draws the base parts. Because it calls
 * setRotationAngles through this class's override, the overlay and wool parts get the same angles
 * before they are drawn here. Overlay and wool are then drawn with a colour key taken from the
 * sheep slot in place of the incoming key, so they can be coloured apart from the base.
 */
package client.renderer.living;

import client.entity.living.LivingClient;
import client.renderer.data.ModelRenderer;
import client.renderer.data.PartTexture;

import common.assets.PartSlot;

public class ModelSheep extends ModelQuadruped
{
	/**
	 * Overlay parts use the base head and body boxes and 4 by 6 by 4 leg boxes, inflated by 0.002,
	 * with texture rows 32 to 48.
	 */
	public ModelRenderer headOverlay;
	public ModelRenderer bodyOverlay;
	public ModelRenderer leg1Overlay;
	public ModelRenderer leg2Overlay;
	public ModelRenderer leg3Overlay;
	public ModelRenderer leg4Overlay;
	/**
	 * Wool parts are inflated further: 0.6 on the head, 1.75 on the body and 0.5 on each leg, with
	 * texture rows 64 to 80.
	 */
	public ModelRenderer headWool;
	public ModelRenderer bodyWool;
	public ModelRenderer leg1Wool;
	public ModelRenderer leg2Wool;
	public ModelRenderer leg3Wool;
	public ModelRenderer leg4Wool;

	public ModelSheep()
	{
		// Height 12 puts the inherited legs' pivots at Y 12 (24 minus 12), with 12-tall boxes
		// reaching Y 24. The head and body the parent made are replaced just below with
		// sheep-sized boxes.
		super(12, PartSlot.SHEEP);
		this.head = new ModelRenderer(this, 0, 0,64,96);
		this.head.addBox(-3.0F, -4.0F, -6.0F, 6, 6, 8);
		this.head.setRotationPoint(0.0F, 6.0F, -8.0F);
		this.body = new ModelRenderer(this, 28, 8,64,96);
		this.body.addBox(-4.0F, -10.0F, -7.0F, 8, 16, 6);
		this.body.setRotationPoint(0.0F, 5.0F, 2.0F);
		// A tiny inflation keeps the overlay faces just outside the base faces they cover.
		float f = 0.002F;
		this.headOverlay = new ModelRenderer(this, 0, 32,64,96);
		this.headOverlay.addBox(-3.0F, -4.0F, -6.0F, 6, 6, 8, f);
		this.headOverlay.setRotationPoint(0.0F, 6.0F, -8.0F);
		this.bodyOverlay = new ModelRenderer(this, 28, 40,64,96);
		this.bodyOverlay.addBox(-4.0F, -10.0F, -7.0F, 8, 16, 6, f);
		this.bodyOverlay.setRotationPoint(0.0F, 5.0F, 2.0F);
		this.leg1Overlay = new ModelRenderer(this, 0, 48,64,96);
		this.leg1Overlay.addBox(-2.0F, 0.0F, -2.0F, 4, 6, 4, f);
		this.leg1Overlay.setRotationPoint(-3.0F, 12.0F, 7.0F);
		this.leg2Overlay = new ModelRenderer(this, 0, 48,64,96);
		this.leg2Overlay.addBox(-2.0F, 0.0F, -2.0F, 4, 6, 4, f);
		this.leg2Overlay.setRotationPoint(3.0F, 12.0F, 7.0F);
		this.leg3Overlay = new ModelRenderer(this, 0, 48,64,96);
		this.leg3Overlay.addBox(-2.0F, 0.0F, -2.0F, 4, 6, 4, f);
		this.leg3Overlay.setRotationPoint(-3.0F, 12.0F, -5.0F);
		this.leg4Overlay = new ModelRenderer(this, 0, 48,64,96);
		this.leg4Overlay.addBox(-2.0F, 0.0F, -2.0F, 4, 6, 4, f);
		this.leg4Overlay.setRotationPoint(3.0F, 12.0F, -5.0F);
		this.headWool = new ModelRenderer(this, 0, 64,64,96);
		this.headWool.addBox(-3.0F, -4.0F, -4.0F, 6, 6, 6, 0.6F);
		this.headWool.setRotationPoint(0.0F, 6.0F, -8.0F);
		this.bodyWool = new ModelRenderer(this, 28, 72,64,96);
		this.bodyWool.addBox(-4.0F, -10.0F, -7.0F, 8, 16, 6, 1.75F);
		this.bodyWool.setRotationPoint(0.0F, 5.0F, 2.0F);
		// Reused as the inflation for all four leg wool parts.
		f = 0.5F;
		this.leg1Wool = new ModelRenderer(this, 0, 80,64,96);
		this.leg1Wool.addBox(-2.0F, 0.0F, -2.0F, 4, 6, 4, f);
		this.leg1Wool.setRotationPoint(-3.0F, 12.0F, 7.0F);
		this.leg2Wool = new ModelRenderer(this, 0, 80,64,96);
		this.leg2Wool.addBox(-2.0F, 0.0F, -2.0F, 4, 6, 4, f);
		this.leg2Wool.setRotationPoint(3.0F, 12.0F, 7.0F);
		this.leg3Wool = new ModelRenderer(this, 0, 80,64,96);
		this.leg3Wool.addBox(-2.0F, 0.0F, -2.0F, 4, 6, 4, f);
		this.leg3Wool.setRotationPoint(-3.0F, 12.0F, -5.0F);
		this.leg4Wool = new ModelRenderer(this, 0, 80,64,96);
		this.leg4Wool.addBox(-2.0F, 0.0F, -2.0F, 4, 6, 4, f);
		this.leg4Wool.setRotationPoint(3.0F, 12.0F, -5.0F);
	}
	
	@Override
	public void setRotationAngles(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, LivingClient entityIn)
	{
		super.setRotationAngles(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, entityIn);
		this.headWool.rotateAngleX = this.head.rotateAngleX;
		this.headWool.rotateAngleY = this.head.rotateAngleY;
		this.bodyWool.rotateAngleX = this.body.rotateAngleX;
		this.leg1Wool.rotateAngleX = this.leg1.rotateAngleX;
		this.leg2Wool.rotateAngleX = this.leg2.rotateAngleX;
		this.leg3Wool.rotateAngleX = this.leg3.rotateAngleX;
		this.leg4Wool.rotateAngleX = this.leg4.rotateAngleX;
		this.headOverlay.rotateAngleX = this.head.rotateAngleX;
		this.headOverlay.rotateAngleY = this.head.rotateAngleY;
		this.bodyOverlay.rotateAngleX = this.body.rotateAngleX;
		this.leg1Overlay.rotateAngleX = this.leg1.rotateAngleX;
		this.leg2Overlay.rotateAngleX = this.leg2.rotateAngleX;
		this.leg3Overlay.rotateAngleX = this.leg3.rotateAngleX;
		this.leg4Overlay.rotateAngleX = this.leg4.rotateAngleX;
	}

	@Override
	public void render(LivingClient entityIn, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, int key, int tex)
	{
		// Draws the base head, body and legs with the caller's key; the key is replaced only after
		// this.
		super.render(entityIn, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, key, tex);
		String part = PartTexture.getTexturePart(entityIn, PartSlot.SHEEP, null);
		// A display name equal to Grell or Grelle, ignoring case, switches to a tint with
		// 0xFFFF0000; any other name uses the slot's texture colour. Both the wool and the overlay
		// parts below use the result.
		key = !"Grell".equalsIgnoreCase(entityIn.getDisplayName()) && !"Grelle".equalsIgnoreCase(entityIn.getDisplayName()) ? PartTexture.getTextureColor(entityIn, PartSlot.SHEEP, 0, key) : PartTexture.getTextureTint(entityIn, PartSlot.SHEEP,0,key,0xFFFF0000);
		this.headWool.render(key,tex,part);
		this.bodyWool.render(key,tex,part);
		this.leg1Wool.render(key,tex,part);
		this.leg2Wool.render(key,tex,part);
		this.leg3Wool.render(key,tex,part);
		this.leg4Wool.render(key,tex,part);
		this.headOverlay.render(key,tex,part);
		this.bodyOverlay.render(key,tex,part);
		this.leg1Overlay.render(key,tex,part);
		this.leg2Overlay.render(key,tex,part);
		this.leg3Overlay.render(key,tex,part);
		this.leg4Overlay.render(key,tex,part);
	}
}
