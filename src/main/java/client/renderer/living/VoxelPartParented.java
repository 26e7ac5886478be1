/*
 * Like VoxelPartMulti, except that every group after the parent's own group is also drawn under
 * the parent's transform.
 */
package client.renderer.living;

import client.entity.living.LivingClient;
import client.renderer.DrawBuf;
import client.renderer.data.ModelRenderer;

import common.util.Pair;

import java.util.List;

public class VoxelPartParented extends VoxelPartMulti {
	protected final int parentIndex;
	protected final ModelRenderer parent;

	public VoxelPartParented(String texture, List<Pair<ModelRenderer, List<ModelRenderer>>> renderers, ModelRenderer parent) {
		super(texture, renderers);
		int index = 0;
		// parentIndex is one past the parent's position, or 0 when the parent is not a base, which
		// puts every group under it. For example, bases A, P, B with parent P give 2, so only B
		// inherits P.
		for (int z = 0; z < this.base.length; z++) {
			if (this.base[z] == parent) {
				index = z + 1;
				break;
			}
		}
		this.parentIndex = index;
		this.parent = parent;
	}

	@Override
	protected void render(LivingClient entity, float partial, int[] colors, int light) {
		for (int z = 0; z < this.base.length; z++) {
			if (z == this.parentIndex) {
				DrawBuf.push();
				this.parent.transform();
			}
			DrawBuf.push();
			this.base[z].transform();
			for (ModelRenderer model : this.renderers[z])
				model.render(colors[model.colorIndex], light, this.texture);
			DrawBuf.pop();
		}
		// When the parent is the last base, parentIndex equals the length, so nothing was pushed
		// and nothing is popped.
		if (this.parentIndex < this.base.length)
			DrawBuf.pop();
	}
}
