/*
 * Draws a voxel part as groups of renderers. Each group sits under its own base renderer's
 * transform inside a pushed matrix, so one group's transform never reaches another.
 */
package client.renderer.living;

import client.entity.living.LivingClient;
import client.renderer.DrawBuf;
import client.renderer.data.ModelRenderer;

import common.util.Pair;

import java.util.List;

public class VoxelPartMulti extends VoxelPart {
	protected final List<ModelRenderer>[] renderers;
	protected final ModelRenderer[] base;

	/**
	 * The color count is the highest colorIndex plus one, so indices 0 and 2 give 3. An empty list
	 * gives 0.
	 */
	protected static int getColors(List<Pair<ModelRenderer, List<ModelRenderer>>> renderers) {
		int colors = 0;
		for (Pair<ModelRenderer, List<ModelRenderer>> part : renderers)
			for (ModelRenderer renderer : part.second())
				colors = Math.max(colors, renderer.colorIndex + 1);
		return colors;
	}

	public VoxelPartMulti(String texture, List<Pair<ModelRenderer, List<ModelRenderer>>> renderers) {
		super(texture, getColors(renderers));
		this.base = new ModelRenderer[renderers.size()];
		this.renderers = new List[renderers.size()];
		for (int z = 0; z < this.base.length; z++) {
			this.base[z] = renderers.get(z).first();
			this.renderers[z] = renderers.get(z).second();
		}
	}

	@Override
	public void discard() {
		// Deletes only the grouped models, not the base renderers.
		for (List<ModelRenderer> list : renderers)
			for (ModelRenderer model : list)
				model.delete();
	}

	@Override
	protected void render(LivingClient entity, float partial, int[] colors, int light) {
		for (int z = 0; z < this.base.length; z++) {
			DrawBuf.push();
			this.base[z].transform();
			for (ModelRenderer model : this.renderers[z])
				model.render(colors[model.colorIndex], light, this.texture);
			DrawBuf.pop();
		}
	}

	/**
	 * Drops empty model lists, so every stored group has something to draw.
	 */
	public static void addRenderer(List<Pair<ModelRenderer, List<ModelRenderer>>> renderers, ModelRenderer base, List<ModelRenderer> models) {
		if (!models.isEmpty())
			renderers.add(new Pair<ModelRenderer, List<ModelRenderer>>(base, models));
	}
}
