/*
 * Draws an entity as a block: the function given at construction picks a block state for each
 * entity, and the client renderer draws that state inside a push/pop pair.
 */
package client.renderer.entity;

import client.Client;
import client.entity.EntityClient;
import client.renderer.DrawBuf;
import client.renderer.Render;
import client.world.StateClient;

import java.util.function.Function;

/**
 * Rendert eine Entity als Block
 * 
 * @param <T> Der Typ der Entity
 */
public class RenderBlockEntity<T extends EntityClient> implements Render<T> {
	private final Function<T, StateClient> function;
	
	public RenderBlockEntity(Function<T, StateClient> function) {
		this.function = function;
	}
	
	@Override
	public void doRender(T entity, double x, double y, double z, float partialTicks, int light) {
		DrawBuf.push();
		DrawBuf.translate((float) x, (float) y + 0.5F, (float) z);
		// Together with the line above the net offset is (x - 0.5, y, z + 0.5), since the Y shifts
		// cancel.
		DrawBuf.translate(-0.5F, -0.5F, 0.5F);
		Client.CLIENT.renderer.renderBlockEntity(function.apply(entity), light);
		
		DrawBuf.pop();
	}
}
