/*
 * Draws one voxel part as a list of renderers under a single shared base transform, tinting each
 * by the colour slot its colorIndex picks.
 */
package client.renderer.living;

import client.entity.living.LivingClient;
import client.renderer.DrawBuf;
import client.renderer.data.ModelRenderer;

import java.util.List;

public class VoxelPartSingle extends VoxelPart {
	
	/**
	 * One past the highest colorIndex: indices 0 and 3 give 4 slots, and an empty list gives 0.
	 */
	protected static int getColors(List<ModelRenderer> renderers) {
		int colors = 0;
		for(ModelRenderer renderer : renderers)
			colors = Math.max(colors, renderer.colorIndex + 1);
		return colors;
	}
	
	protected final List<ModelRenderer> renderers;
	protected final ModelRenderer base;
	
	public VoxelPartSingle(String texture, ModelRenderer base, List<ModelRenderer> renderers) {
		super(texture, getColors(renderers));
		this.base      = base;
		this.renderers = renderers;
	}
	
	@Override
	public void discard() {
		for(ModelRenderer model : renderers)
			model.delete();
	}
	
	@Override
	protected void render(LivingClient entity, float partial, int[] colors, int light) {
		// Push and pop keep the base transform from leaking into parts drawn afterwards.
		DrawBuf.push();
		base.transform();
		for(ModelRenderer model : renderers)
			model.render(colors[model.colorIndex], light, texture);
		DrawBuf.pop();
	}
	
}
