/*
 * Draws a mimic first as its held block, through the block-entity renderer, and then overlays a
 * 16-by-16 mimic texture. The overlay sits on the side given by the block's FACING property, or on
 * north when the block has no such property.
 */
package client.renderer.entity;

import client.entity.item.MimicClient;
import client.renderer.DrawBuf;
import client.renderer.Drawing;
import client.world.StateClient;

import common.assets.Textures;
import common.data.Rotatable;
import common.util.Side;

public class RenderMimic extends RenderBlockEntity<MimicClient> {
	
	public RenderMimic() {
		super(entity -> entity.getBlock());
	}
	
	public void doRender(MimicClient entity, double x, double y, double z, float partialTicks, int light) {
		super.doRender(entity, x, y, z, partialTicks, light);
		
		StateClient state = entity.getBlock();
		Side side = state.getProperties().containsKey(Rotatable.FACING) ? state.getValue(Rotatable.FACING) : Side.NORTH;
		
		float f = 0.0f;
		
		// South keeps 0 degrees, north turns 180, west 90 and east -90. The turn below applies the
		// negated angle about Y.
		if(side == Side.NORTH) {
			f = 180.0f;
		}
		else if(side == Side.WEST) {
			f = 90.0f;
		}
		else if(side == Side.EAST) {
			f = -90.0f;
		}
		
        DrawBuf.push();
        DrawBuf.translate((float) x, (float) y + 1.0f, (float) z);
        DrawBuf.rotateY(-f);
        // Shifts the overlay half a block sideways to center it and 0.4425 along the facing, so it
        // sits just off the block face.
        DrawBuf.translate(-0.5f, 0.0f, 0.4425f);
        
        float scale = 0.0625f;
        // Each of the 16 texels spans 1/16 of a block. The negative Y makes the texture rows run
        // down from the top edge, which is placed at y + 1.
        DrawBuf.scale(scale, -scale, scale);
        
        Drawing.drawTexturedRect(-1, Textures.mimic, 16, 16, 0, 0, 0, 0, 16, 16);
        
        DrawBuf.pop();
	}
}
