/*
 * Draws a spinning energy crystal as one 16-unit cube that bobs up and down and is tilted 60
 * degrees, with each transform kept inside push/pop pairs.
 */
package client.renderer.entity;

import client.entity.item.CrystalClient;
import client.renderer.DrawBuf;
import client.renderer.Render;
import client.renderer.data.ModelRenderer;

import common.assets.Textures;
import common.util.ExtMath;

/**
 * Rendert einen Energie-Kristall
 * 
 */
public class RenderCrystal implements Render<CrystalClient> {
	/** Der Würfel, welcher gerendert wird */
	public ModelRenderer cube;
	
	public RenderCrystal() {
		cube = new ModelRenderer(0, 0, 64, 32);
		cube.addBox(-8, -8, -8, 16, 16, 16);
	}
	
	@Override
	public void doRender(CrystalClient entity, double x, double y, double z, float partialTicks, int light) {
		DrawBuf.push();
		DrawBuf.translate((float) x, (float) y, (float) z);
		
		final float rotation = (entity.innerRotation + partialTicks) * 1.25F;
		DrawBuf.push();
		DrawBuf.scale(2, 2, 2);
		DrawBuf.translate(0, -0.5F, 0);
		// The sine term lies in 0 to 1, so shift ranges from 0 to 0.15; for example 1 gives (1 +
		// 1) * 0.075 = 0.15.
		float shift = ExtMath.sin(rotation / 3 * 0.2F) / 2 + 0.5F;
		shift = (shift * shift + shift) * 0.075F;
		DrawBuf.rotateY(rotation);
		DrawBuf.translate(0, 1.0F + shift, 0);
		DrawBuf.rotateAxis(60, 1, 0, 1);
		final float cubeScale = 0.5F;
		// Combined with the scale by 2 above, the cube keeps a net scale of 1.
		DrawBuf.scale(cubeScale, cubeScale, cubeScale);
		cube.render(-1, light, Textures.crystal);
		DrawBuf.pop();
		
		DrawBuf.pop();
	}
}
