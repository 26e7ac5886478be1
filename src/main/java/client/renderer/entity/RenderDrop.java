/*
 * Draws a dropped item stack in the world and, when the stack holds more than one item, shows its
 * count as a dark green label above it. doRender sets up blending and pushes a matrix, then
 * preRender lifts the model and lays flat items down inside that push. Block-style models are then
 * drawn at half size with lighting. The label is drawn only after the matrix is popped and
 * blending is turned off.
 */
package client.renderer.entity;

import client.entity.item.DropClient;
import client.item.ItemClient;
import client.item.ItemStackClient;
import client.renderer.DrawBuf;
import client.renderer.Render;
import client.renderer.RenderManager;
import client.renderer.Shader;
import client.renderer.item.ItemModel;
import client.renderer.item.RenderItem;
import client.window.Draw;

import common.data.Color;

public class RenderDrop implements Render<DropClient> {
	
    private final RenderItem renderer;

    public RenderDrop(RenderItem renderer) {
        this.renderer = renderer;
    }
    
    /**
     * Returns false and leaves the matrix untouched when the stack has no item or no model.
     * Block-style (3D) models rise 0.125 and flat items rise 1/64, and flat items are also turned
     * -90 degrees about X so they lie on the ground.
     */
    private boolean preRender(ItemStackClient itemstack, double x, double y, double z, float partial, ItemModel model) {
    	ItemClient item = itemstack.getItem();
		
		if (item == null || model == null) {
			return false;
		}
		else {
			boolean block = model.isGui3d();
			float lift = block ? 0.125F : 0.015625F;
			DrawBuf.translate((float) x, (float) y + lift, (float) z);
			
			if (!block) {
				DrawBuf.rotateX(-90.0F);
			}
			return true;
		}
    }

    public void doRender(DropClient entity, double x, double y, double z, float partialTicks, int light) {
    	ItemStackClient stack = entity.getEntityItem();

    	if (stack == null) {
    		return;
    	}
    	else {
    		Draw.enableBlend();
    		Draw.blendDepthOverlay();
    		DrawBuf.push();
    		ItemModel model = stack.getItem().model;
    		
    		if(preRender(stack, x, y, z, partialTicks, model)) {
    				// Block-style models are halved; flat items keep full size.
    				if(model.isGui3d()) {
    					DrawBuf.push();
    					DrawBuf.scale(0.5F, 0.5F, 0.5F);
    					renderer.renderItem(stack, model, Shader.LIGHTING, light);
    					DrawBuf.pop();
    				}
    				else {
    					DrawBuf.push();
    					renderer.renderItem(stack, model, Shader.LIGHTING, light);
    					DrawBuf.pop();
    				}
    		}
    		
    		// Closes the push made before preRender, so the lift and rotation do not carry over
    		// into the label.
    		DrawBuf.pop();
    		Draw.disableBlend();
    		
    		//render item stack size (if more than one item)
    		if(stack.getSize() > 1 && RenderManager.preRenderOverlay(entity, x, y + 0.75D, z, 64, 60.0F)) {
    			// The count is forced fully opaque by setting the top byte of the dark green
    			// color.
    			RenderManager.renderLabel(0, 0, "" + stack.getSize(), 0xFF000000 | Color.DARK_GREEN.getColor());
    			RenderManager.postRenderOverlay();
    		}
    	}
    }
}
