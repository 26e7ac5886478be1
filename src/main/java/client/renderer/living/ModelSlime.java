/*
 * Draws a slime as an opaque inner cube inside a larger blended outer cube on a 32 by 28 texture.
 * Both cubes are stretched by the entity's squish factor, interpolated with the partial tick that
 * setLivingAnimations stores, so that call must come before render.
 */
package client.renderer.living;

import client.entity.living.LivingClient;
import client.renderer.DrawBuf;
import client.renderer.data.ModelRenderer;
import client.renderer.data.PartTexture;
import client.window.Draw;

import common.assets.Part;
import common.assets.PartSlot;
import common.util.Pair;

public class ModelSlime extends ModelLiving
{
	private final ModelRenderer core;
	private final ModelRenderer gel;
	private float time;

	public ModelSlime()
	{
		this.core = new ModelRenderer(this, 0, 16,32,28);
		this.core.addBox(-3.0F, 17.0F, -3.0F, 6, 6, 6); // CORE
		this.gel = new ModelRenderer(this, 0, 0,32,28);
		this.gel.addBox(-4.0F, 16.0F, -4.0F, 8, 8, 8); // Gel
	}

	@Override
	public Pair<Integer,Integer> getTextureSize(PartSlot slot, Part part)
	{
		return new Pair<Integer,Integer>(32, 28);
	}

	@Override
	public void setLivingAnimations(LivingClient entity, float limbSwing, float limbSwingAmount, float partial)
	{
		this.time = partial;
	}
	
	@Override
	public void render(LivingClient entityIn, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, int key, int tex)
	{
		float v = 2;
		// The v*0.5+1 divisor halves the interpolated squish. Squish 1 gives w 0.5, x 2/3, a scale
		// of 4/3 by 3 by 4/3 and a shift of -2.25; squish 0 gives a uniform scale of 2 and a shift
		// of -1.5.
		float w = (entityIn.prevSquishFactor + (entityIn.squishFactor - entityIn.prevSquishFactor) * this.time) / (v * 0.5F + 1.0F);
		float x = 1.0F / (w + 1.0F);
		DrawBuf.translate(0.0F, -1.0F/x *v* 0.75F, 0.0F);
		DrawBuf.scale(x*v, 1.0F/x*v, x*v);
		String part = PartTexture.getTexturePart(entityIn, PartSlot.SLIME, null);
		key = PartTexture.getTextureColor(entityIn, PartSlot.SLIME, 0, key);
		// The core is drawn before blending is turned on, so only the gel is blended.
		this.core.render(key,tex,part);
		Draw.enableBlend();
		Draw.blendBase();
		this.gel.render(key,tex,part);
		Draw.disableBlend();
	}
}
