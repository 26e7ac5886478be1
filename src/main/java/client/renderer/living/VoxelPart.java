/*
 * Base for part models attached to an entity's model. renderLayer positions the part and fills a
 * color array per index, then a subclass draws it. The static addLayer helpers bake texture
 * regions into ModelRenderer lists, either as stacked flat layers or as the six faces of a box.
 */
package client.renderer.living;

import client.entity.living.LivingClient;
import client.renderer.DrawBuf;
import client.renderer.data.ModelBox;
import client.renderer.data.ModelRenderer;
import client.renderer.data.PartTexture;
import client.renderer.item.ModelGenerator;

import common.assets.PartInfo;

import java.util.List;

public abstract class VoxelPart {
	protected final String texture;
	/**
	 * Sized once to the number of color indices; renderLayer refills the same array on every call.
	 */
	protected final int[] colors;

	public VoxelPart(String texture, int colors) {
		this.texture = texture;
		this.colors = new int[colors];
	}

	public abstract void discard();

	public void renderLayer(LivingClient entity, float partial, int color, int light, PartInfo info) {
		DrawBuf.push();

		if (entity.isSneakingVisually())
			DrawBuf.translate(0.0F, 0.2F, 0.0F);

		// Offsets are in sixteenths, so xPos 8 shifts half a unit. yPos is negated before use.
		if (info.xPos != 0 || info.yPos != 0 || info.zPos != 0)
			DrawBuf.translate(info.xPos * 0.0625F, -info.yPos * 0.0625F, info.zPos * 0.0625F);

		for (int z = 0; z < this.colors.length; z++) {
			this.colors[z] = PartTexture.getTextureColor(info, z, color);
		}
		this.render(entity, partial, this.colors, light);
		DrawBuf.pop();
	}

	protected abstract void render(LivingClient entity, float partial, int[] colors, int light);

	/**
	 * Splits the texture region into layers of lh rows and bakes each one into a renderer given
	 * its layer index n. An lh of 0 means one layer of the full h; an l of 0 means as many whole
	 * layers as fit. For example, h 10 and lh 4 give 2 layers and leave 2 rows unused. Empty bakes
	 * are skipped, so indices can have gaps. Rotation arguments are in degrees.
	 */
	public static List<ModelRenderer> addLayer(List<ModelRenderer> models, int[] texture, int lh, int l, int w, int h, int tx, int ty, int tw, int th, float xs, float ys, float x, float y, float z, float width, float height, float depth, float xr, float yr, float zr) {
		if (lh == 0)
			lh = h;
		if (l == 0)
			l = h / lh;

		for (int n = 0; n < l; n++) {
			List<ModelBox> elems = ModelGenerator.bakeModel(texture, tx, n * lh + ty, w, h, tw, th, xs, ys, 0, width, height, depth);
			if (elems.isEmpty())
				continue;

			ModelRenderer model = new ModelRenderer(elems, n);
			model.setRotationPoint(x, y, z);
			model.rotateAngleX = xr / (180F / (float)Math.PI);
			model.rotateAngleY = yr / (180F / (float)Math.PI);
			model.rotateAngleZ = zr / (180F / (float)Math.PI);
			models.add(model);
		}
		return models;
	}

	/**
	 * Uses the texture size as the layer width and height, with depth 1.
	 */
	public static List<ModelRenderer> addLayer(List<ModelRenderer> models, int[] texture, int lh, int l, int w, int h, int tx, int ty, int tw, int th, float xs, float ys, float x, float y, float z, float xr, float yr, float zr) {
		return addLayer(models, texture, lh, l, w, h, tx, ty, tw, th, xs, ys, x, y, z, tw, th, 1.0F, xr, yr, zr);
	}

	/**
	 * Builds the six faces of an mw by mh by md box from a box-style texture layout. Four faces
	 * come from row ty + md at x offsets tx, tx + md, tx + md + mw and tx + 2md + mw, turned 90,
	 * 0, -90 and 180 degrees about Y. Two more come from row ty, laid flat by -90 about X. add
	 * inflates every dimension; for example, mw 8 and add 1 give width1 9 and a thickness factor
	 * of 1.125.
	 */
	public static List<ModelRenderer> addLayer(List<ModelRenderer> models, int[] texture, int lh, int l, int w, int h, int tx, int ty, int mw, int mh, int md, float x, float y, float z, float add) {
		float width = mw, height = mh, depth = md;
		float wHalf = width / 2.0F, hHalf = height / 2.0F, dHalf = depth / 2.0F;
		float width1 = width + add, height1 = height + add, depth1 = depth + add;
		float wHalf1 = width1 / 2.0F, hHalf1 = height1 / 2.0F, dHalf1 = depth1 / 2.0F;
		float addHalf = add / 2.0F;
		// The small 0.001 to 0.004 offsets keep neighbouring faces slightly apart and inset, so
		// they do not share a plane.
		addLayer(models, texture, lh, l, w, h, tx, ty + md, md, mh, -dHalf1 + 0.001F, 0.001F, x + -wHalf1 - 0.001F, y + -height - addHalf, z + 0.0F, depth1 - 0.002F, height1 - 0.002F, width1 / width, 0.0F, 90.0F, 0.0F);
		addLayer(models, texture, lh, l, w, h, tx + md, ty + md, mw, mh, -wHalf1, 0.0F, x + 0.0F, y + -height - addHalf, z + -dHalf1, width1, height1, depth1 / depth, 0.0F, 0.0F, 0.0F);
		addLayer(models, texture, lh, l, w, h, tx + md + mw, ty + md, md, mh, -dHalf1 + 0.001F, 0.001F, x + wHalf1 + 0.001F, y + -height - addHalf, z + 0.0F, depth1 - 0.002F, height1 - 0.002F, width1 / width, 0.0F, -90.0F, 0.0F);
		addLayer(models, texture, lh, l, w, h, tx + md + mw + md, ty + md, mw, mh, -wHalf1, 0.0F, x + 0.0F, y + -height - addHalf, z + dHalf1, width1, height1, depth1 / depth, 0.0F, 180.0F, 0.0F);
		addLayer(models, texture, lh, l, w, h, tx + md, ty, mw, md, -wHalf1 + 0.002F, 0.002F, x + 0.0F, y + -height - addHalf - 0.001F, z + dHalf1, width1 - 0.004F, depth1 - 0.004F, height1 / height, -90.0F, 0.0F, 0.0F);
		addLayer(models, texture, lh, l, w, h, tx + md + mw, ty, mw, md, -wHalf1 + 0.002F, 0.002F, x + 0.0F, y + addHalf + 0.001F - height1 / height, z + dHalf1, width1 - 0.004F, depth1 - 0.004F, height1 / height, -90.0F, 0.0F, 0.0F);
		return models;
	}
}
