/*
 * Holds an item's baked quads, per-face quads, texture name and GUI transforms; null faces mean
 * builtin, and a null texture means GUI 3D.
 */
package client.renderer.item;

import client.renderer.data.BakedQuad;

import common.assets.GuiPosition;

import java.util.List;

public record ItemModel(List<BakedQuad> getQuads, List<List<BakedQuad>> getFace, String getTexture, GuiPosition getTransforms) {

	public boolean isBuiltin() {
		return this.getFace == null;
	}

	public boolean isGui3d() {
		return this.getTexture == null;
	}

}
