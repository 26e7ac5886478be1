package client.renderer.data;

import client.entity.living.LivingClient;
import client.init.PartMapping;
import client.renderer.RenderManager;
import client.renderer.TextureManager;
import client.renderer.living.ModelLiving;
import client.renderer.living.VoxelPart;
import client.window.Draw;

import common.assets.ModelType;
import common.assets.Part;
import common.assets.PartInfo;
import common.assets.PartSlot;
import common.log.Log;
import common.util.Pair;

import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;

/**
 * The texture of a body part, registered as "part/<texture>". Loading it also lets every model
 * that can wear the part build its voxels from the pixels. The static methods give the models the
 * texture and the colours of the part an entity wears in a slot.
 */
public class PartTexture extends Texture {
	private final Part part;

	public PartTexture(Part part) {
		this.part = part;
	}

	public static String getTexturePart(LivingClient entity, PartSlot slot, String def) {
		final PartInfo info = entity == null ? null : entity.parts.get(slot);
		return info == null ? def : "part/" + info.part.texture;
	}

	/**
	 * Multiplies the colour channel by channel with the given part colour; its alpha only counts
	 * when the colour region carries alpha.
	 */
	private static int tint(int color, int tint, boolean alpha) {
		final int a = alpha ? (color >>> 24) * (tint >>> 24) / 255 : color >>> 24;
		return a << 24 | ((color >> 16 & 255) * (tint >> 16 & 255) / 255) << 16 | ((color >> 8 & 255) * (tint >> 8 & 255) / 255) << 8
			| (color & 255) * (tint & 255) / 255;
	}

	/**
	 * The colour tinted with colour index of the part, unchanged when the part has no such index.
	 */
	public static int getTextureColor(PartInfo info, int index, int color) {
		return info == null || index >= info.colors.length ? color : tint(color, info.colors[index], info.part.alphaMask[index]);
	}

	public static int getTextureColor(LivingClient entity, PartSlot slot, int index, int color) {
		return getTextureColor(entity == null ? null : entity.parts.get(slot), index, color);
	}

	/**
	 * Like getTextureColor, but tinted with the given colour instead of the one the part holds.
	 */
	public static int getTextureTint(LivingClient entity, PartSlot slot, int index, int color, int tint) {
		final PartInfo info = entity == null ? null : entity.parts.get(slot);
		return info == null || index >= info.colors.length ? color : tint(color, tint, info.part.alphaMask[index]);
	}

	@Override
	public void loadTexture() {
		final PartSlot slot = PartMapping.getSlot(this.part);
		final String name = "npc/" + slot.name + "/" + this.part.texture;
		final String id = "part/" + this.part.texture;
		final int old = this.deleteGlTexture();
		if(old != -1)
			Log.RENDER.debug("Textur '%s' mit ID #%d wurde gelöscht", id, old);
		BufferedImage img = null;
		try {
			img = TextureManager.getServerTexture(name);
		}
		catch(FileNotFoundException e) {
			Log.IO.warn("Textur ist nicht vorhanden: " + name);
		}
		final boolean valid = img != null;
		if(img == null) {
			img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
			img.setRGB(0, 0, 64, 64, TextureManager.DUMMY_DATA_LARGE, 0, 64);
		}
		final int tex = this.getGlTextureId();
		Draw.bindTexture(tex);
		Draw.setParams(false, false, false, false, 1);
		Draw.uploadTexture(img);
		final int[] data = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
		for(ModelType type : slot.models) {
			final ModelLiving model = RenderManager.getRenderObject(type);
			if(model == null)
				continue;
			final VoxelPart oldVoxels = model.voxels.remove(this.part);
			if(oldVoxels != null)
				oldVoxels.discard();
			// Voxels are read from the pixels, so they need the sheet size of the model, or that size
			// times a power of two; the placeholder of a missing texture gets none.
			if(!valid)
				continue;
			final Pair<Integer, Integer> size = model.getTextureSize(slot, this.part);
			final int scale = img.getWidth() / size.first();
			if(scale < 1 || (scale & (scale - 1)) != 0 || img.getWidth() != size.first() * scale || img.getHeight() != size.second() * scale) {
				Log.RENDER.debug("Keine Voxel für Textur %s in Größe %d x %d", name, img.getWidth(), img.getHeight());
				continue;
			}
			final VoxelPart voxels = model.makeVoxels(id, data, slot, this.part);
			if(voxels != null)
				model.voxels.put(this.part, voxels);
		}
		Log.RENDER.debug("Textur '%s' wurde mit ID #%d geladen", id, tex);
	}
}
