/*
 * Builds a boat hull once from five boxes, a floor and four walls, and draws them every frame with
 * the boat texture. The floor box spans x -12 to 12 and y -8 to 8, 4 units deep, and is turned 90
 * degrees about X to lie flat. Each wall is a 20 x 6 x 2 box placed at x = ±11 or z = ±9 and
 * turned about Y to face outward. Rendering interpolates the yaw, flips the model on X and Y and
 * draws all five parts.
 */
package client.renderer.entity;

import client.entity.item.BoatClient;
import client.renderer.DrawBuf;
import client.renderer.Render;
import client.renderer.data.ModelRenderer;

import common.assets.Textures;

/**
 * Rendert ein Boot anhand der Logik
 * 
 */
public class RenderBoat implements Render<BoatClient> {
	/** Der Boden und die 4 Seiten, Deckel gibt es nicht */
	public ModelRenderer[] boatSides = new ModelRenderer[5];
	
	public RenderBoat() {
		boatSides[0] = new ModelRenderer(0, 8, 64, 32);
		boatSides[1] = new ModelRenderer(0, 0, 64, 32);
		boatSides[2] = new ModelRenderer(0, 0, 64, 32);
		boatSides[3] = new ModelRenderer(0, 0, 64, 32);
		boatSides[4] = new ModelRenderer(0, 0, 64, 32);
		final int width = 24, height = 6, depth = 20, yOffset = 4;
		// -depth / 2 + 2 = -8 and depth - 4 = 16, so the floor is 24 x 16 x 4 before rotation.
		boatSides[0].addBox(-width / 2, -depth / 2 + 2, -3.0F, width, depth - 4, 4);
		boatSides[0].setRotationPoint(0.0F, yOffset, 0.0F);
		boatSides[1].addBox(-width / 2 + 2, -height - 1, -1.0F, width - 4, height, 2);
		// width / 2 - 1 = 11, so the left and right walls sit at x = -11 and 11; depth / 2 - 1 = 9
		// places the end walls at z = -9 and 9.
		boatSides[1].setRotationPoint(-width / 2 + 1, yOffset, 0.0F);
		boatSides[2].addBox(-width / 2 + 2, -height - 1, -1.0F, width - 4, height, 2);
		boatSides[2].setRotationPoint(width / 2 - 1, yOffset, 0.0F);
		boatSides[3].addBox(-width / 2 + 2, -height - 1, -1.0F, width - 4, height, 2);
		boatSides[3].setRotationPoint(0.0F, yOffset, -depth / 2 + 1);
		boatSides[4].addBox(-width / 2 + 2, -height - 1, -1.0F, width - 4, height, 2);
		boatSides[4].setRotationPoint(0.0F, yOffset, depth / 2 - 1);
		boatSides[0].rotateAngleX = (float) Math.PI / 2;
		// Walls 1 to 3 turn by 270, 90 and 180 degrees; wall 4 keeps its unrotated orientation.
		boatSides[1].rotateAngleY = 3 * (float) Math.PI / 2;
		boatSides[2].rotateAngleY = (float) Math.PI / 2;
		boatSides[3].rotateAngleY = (float) Math.PI;
	}
	
	@Override
	public void doRender(BoatClient entity, double x, double y, double z, float partialTicks, int light) {
		DrawBuf.push();
		DrawBuf.translate((float) x, (float) y + 0.25F, (float) z);
		DrawBuf.rotateY(180 - (entity.prevYaw + (entity.rotYaw - entity.prevYaw) * partialTicks));
		final float scale = 0.75F;
		// Scaling by 0.75 and then 1 / 0.75 gives a net factor of 1.
		DrawBuf.scale(scale, scale, scale);
		DrawBuf.scale(1 / scale, 1 / scale, 1 / scale);
		// Mirrors X and Y, turning the model upside down in model space.
		DrawBuf.scale(-1, -1, 1);
		
		for(int i = 0; i < 5; i++)
			boatSides[i].render(-1, light, Textures.boat);
		DrawBuf.pop();
	}
}
