/*
 * Draws a die entity as a textured cube scaled to a tenth and tinted with the die's color. While
 * the die's value is 0 the cube tumbles; otherwise it holds still and shows the value as a
 * floating label above it.
 */
package client.renderer.entity;

import client.entity.projectile.DieClient;
import client.renderer.DrawBuf;
import client.renderer.Render;
import client.renderer.RenderManager;
import client.renderer.data.ModelRenderer;
import client.window.Draw;

import common.assets.Textures;

public class RenderDie implements Render<DieClient> {
	public ModelRenderer cube = new ModelRenderer(0, 0, 64, 32);
	
	public RenderDie() {
		this.cube.addBox(-8.0F, -16.0F, -8.0F, 16, 16, 16);
		this.cube.setRotationPoint(0.0F, 0.0F, 0.0F);
	}
	
	public void doRender(DieClient entity, double x, double y, double z, float partialTicks, int light) {
		
		DrawBuf.push();
		DrawBuf.translate((float) x, (float) y, (float) z);

		if(entity.getValue() == 0) {
			// The angle is ticksExisted mod 10 times 36, so the tumble repeats every 10 ticks:
			// tick 13 gives 3 * 36 = 108 degrees.
			DrawBuf.rotateAxis((entity.ticksExisted % 10) * 36, 0.3f, 0.4f, 0.1f);
		}
		
		DrawBuf.scale(-0.1F, -0.1F, 0.1F);
		// Culling stays off only while the cube draws and is turned back on straight after.
		Draw.disableCull();
		
		// Sets the top byte so the tint is fully opaque, and the label reuses the same color.
		int color = 0xFF000000 | entity.getDieColor();
		
		this.cube.render(color, light, Textures.die);
		Draw.enableCull();
		DrawBuf.pop();
		
		if(entity.getValue() != 0 && RenderManager.preRenderOverlay(entity, x, y + 0.6D, z, 64, 60.0F)) {
			RenderManager.renderLabel(0, 0, "" + entity.getValue(), color);
			RenderManager.postRenderOverlay();
		}
	}
}
