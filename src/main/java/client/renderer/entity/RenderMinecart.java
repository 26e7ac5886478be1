package client.renderer.entity;

import client.entity.item.MinecartClient;
import client.renderer.DrawBuf;
import client.renderer.Render;
import client.renderer.data.ModelRenderer;

import common.assets.Textures;

/**
 * Rendert eine Lore: ein Boden und vier Wände, offen nach oben
 * 
 */
public class RenderMinecart implements Render<MinecartClient> {
	/** Der Boden, die langen Seiten und die Enden */
	public ModelRenderer[] cartSides = new ModelRenderer[5];
	
	public RenderMinecart() {
		cartSides[0] = new ModelRenderer(0, 10, 64, 32);
		cartSides[1] = new ModelRenderer(0, 0, 64, 32);
		cartSides[2] = new ModelRenderer(0, 0, 64, 32);
		cartSides[3] = new ModelRenderer(0, 0, 64, 32);
		cartSides[4] = new ModelRenderer(0, 0, 64, 32);
		// The floor is 20 long, 16 wide and 2 thick; the walls are 8 high and 2 thick.
		final int length = 20, width = 16, height = 8, yOffset = 4;
		cartSides[0].addBox(-length / 2, -width / 2, -1.0F, length, width, 2);
		cartSides[0].setRotationPoint(0.0F, yOffset, 0.0F);
		cartSides[1].addBox(-width / 2, -height - 1, -1.0F, width, height, 2);
		cartSides[1].setRotationPoint(-length / 2 + 1, yOffset, 0.0F);
		cartSides[2].addBox(-width / 2, -height - 1, -1.0F, width, height, 2);
		cartSides[2].setRotationPoint(length / 2 - 1, yOffset, 0.0F);
		cartSides[3].addBox(-length / 2, -height - 1, -1.0F, length, height, 2);
		cartSides[3].setRotationPoint(0.0F, yOffset, -width / 2 + 1);
		cartSides[4].addBox(-length / 2, -height - 1, -1.0F, length, height, 2);
		cartSides[4].setRotationPoint(0.0F, yOffset, width / 2 - 1);
		// The floor is laid flat, the two ends turn to face along X.
		cartSides[0].rotateAngleX = (float) Math.PI / 2;
		cartSides[1].rotateAngleY = 3 * (float) Math.PI / 2;
		cartSides[2].rotateAngleY = (float) Math.PI / 2;
		cartSides[3].rotateAngleY = (float) Math.PI;
	}
	
	@Override
	public void doRender(MinecartClient entity, double x, double y, double z, float partialTicks, int light) {
		DrawBuf.push();
		DrawBuf.translate((float) x, (float) y + 0.375F, (float) z);
		// Yaw and pitch (on slopes) are interpolated between ticks.
		DrawBuf.rotateY(180 - (entity.prevYaw + (entity.rotYaw - entity.prevYaw) * partialTicks));
		DrawBuf.rotateZ(-(entity.prevPitch + (entity.rotPitch - entity.prevPitch) * partialTicks));
		// Mirrors X and Y, so the walls built below the pivot stand above the floor.
		DrawBuf.scale(-1, -1, 1);
		
		for(int i = 0; i < 5; i++)
			cartSides[i].render(-1, light, Textures.minecart);
		DrawBuf.pop();
	}
}
