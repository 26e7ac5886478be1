/*
 * Draws an entity as a flat item picture that faces the camera. A supplied function picks the item
 * from each entity, and the picture is drawn at a chosen scale.
 */
package client.renderer.entity;

import client.entity.EntityClient;
import client.item.ItemClient;
import client.renderer.DrawBuf;
import client.renderer.Render;
import client.renderer.RenderManager;
import client.renderer.item.RenderItem;

import java.util.function.Function;

public class RenderItemEntity<T extends EntityClient> implements Render<T> {
	private final Function<T, ItemClient> function;
	private final RenderItem renderer;
    private final float scale;
    
    public RenderItemEntity(Function<T, ItemClient> function, RenderItem render, float scale) {
    	this.function = function;
        this.renderer = render;
        // The scale is stored halved, so the default of 1 draws the item at 0.5.
        this.scale = scale * 0.5F;
    }

    public RenderItemEntity(Function<T, ItemClient> function, RenderItem render) {
        this(function, render, 1.0F);
    }
	
	public void doRender(T entity, double x, double y, double z, float partialTicks, int light) {
		DrawBuf.push();
		DrawBuf.translate((float) x, (float) y, (float) z);
        DrawBuf.scale(this.scale, this.scale, this.scale);
        // Turning by the negated camera yaw and then the pitch points the picture toward the
        // viewer.
        DrawBuf.rotateY(-RenderManager.yaw);
        DrawBuf.rotateX(RenderManager.pitch);
        this.renderer.renderItemAsGround(this.function.apply(entity), light);
        DrawBuf.pop();
	}
}
