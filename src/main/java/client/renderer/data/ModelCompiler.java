package client.renderer.data;

import client.block.BlockClient;
import client.init.BlockMapping;
import client.init.ItemMapping;
import client.init.RegistryDeserializer.BlockLiquidClient;
import client.init.RegistryDeserializer.BlockStaticLiquidClient;
import client.item.ItemClient;
import client.renderer.RenderManager;
import client.renderer.TextureManager;
import client.renderer.item.ItemModel;
import client.renderer.item.ModelGenerator;
import client.renderer.living.ModelLiving;
import client.renderer.living.VoxelPart;
import client.world.StateClient;

import common.assets.BlockPart;
import common.assets.BlockPartFace;
import common.assets.BlockPartRotation;
import common.assets.GuiPosition;
import common.assets.Model;
import common.assets.ModelRotation;
import common.util.Pair;
import common.util.Side;
import common.util.Vec3f;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Turns the block models sent by the server into baked quads: the block atlas is stitched from
 * every texture the models name, each face becomes four vertices in block units with atlas
 * coordinates, and the item models are built from them or from the item textures.
 */
public abstract class ModelCompiler {
	/**
	 * The textures of flat items loaded by the last compilation.
	 */
	private static final List<String> ITEM_TEXTURES = new ArrayList<>();

	/**
	 * Corners of a face as seen from outside, counter-clockwise, with the texture corners u1 v1, u1
	 * v2, u2 v2 and u2 v1. Each entry picks x, y, z from the box: 0 is the lower, 1 the upper bound.
	 */
	private static final int[][][] CORNERS = {
		{{0, 0, 1}, {0, 0, 0}, {1, 0, 0}, {1, 0, 1}}, // DOWN
		{{0, 1, 0}, {0, 1, 1}, {1, 1, 1}, {1, 1, 0}}, // UP
		{{1, 1, 0}, {1, 0, 0}, {0, 0, 0}, {0, 1, 0}}, // NORTH
		{{0, 1, 1}, {0, 0, 1}, {1, 0, 1}, {1, 1, 1}}, // SOUTH
		{{0, 1, 0}, {0, 0, 0}, {0, 0, 1}, {0, 1, 1}}, // WEST
		{{1, 1, 1}, {1, 0, 1}, {1, 0, 0}, {1, 1, 0}}  // EAST
	};

	/**
	 * Compiles the block and item models of a new connection. The voxels that the models of living
	 * entities built for the parts of an earlier connection are released first.
	 */
	public static void compileModels(TextureMap map, Map<StateClient, Model> states, Map<ItemClient, Model> items) {
		for(ModelLiving model : RenderManager.MODELS.values()) {
			for(VoxelPart voxel : model.voxels.values()) {
				voxel.discard();
			}
			model.voxels.clear();
		}
		for(String texture : ITEM_TEXTURES) {
			TextureManager.deleteTexture(texture);
		}
		ITEM_TEXTURES.clear();

		final Set<String> textures = new HashSet<>();
		for(Model model : states.values()) {
			textures.add(model.getPrimary());
			for(BlockPart part : model.getElements()) {
				for(BlockPartFace face : part.mapFaces.values()) {
					textures.add(face.texture == null ? model.getPrimary() : face.texture);
				}
			}
		}
		final Map<String, Object> animated = new HashMap<>();
		for(BlockClient block : BlockMapping.blocks()) {
			block.getAnimatedTextures(animated);
			if(block instanceof BlockStaticLiquidClient) {
				textures.add(BlockMapping.getName(block) + "_still");
				textures.add(BlockMapping.getName(block) + "_flow");
			}
		}
		textures.addAll(animated.keySet());
		final Map<String, Sprite> sprites = map.stitch(textures);

		for(Map.Entry<StateClient, Model> entry : states.entrySet()) {
			entry.getKey().model = bakeModel(entry.getValue(), sprites, entry.getKey().getBlock().getRenderMaterial());
		}

		// Still and flowing form share the sprites of the still one.
		BlockLiquidClient.LIQUIDS.clear();
		for(BlockClient block : BlockMapping.blocks()) {
			if(block instanceof BlockStaticLiquidClient still) {
				final String name = BlockMapping.getName(block);
				final Sprite[] liquid = new Sprite[] {sprites.get(name + "_still"), sprites.get(name + "_flow")};
				still.sprites = liquid;
				if(still.getFlowingBlock() != null) {
					still.getFlowingBlock().sprites = liquid;
					BlockLiquidClient.LIQUIDS.add(new Pair<>(still, still.getFlowingBlock()));
				}
			}
		}

		for(ItemClient item : ItemMapping.items()) {
			final Model model = items.get(item);
			if(model != null) {
				final BlockClient block = (BlockClient)item.getBlock();
				final BlockModel baked = bakeModel(model, sprites, block.getRenderMaterial());
				item.model = new ItemModel(baked.getQuads(), baked.getFace(), null, block.getItemPosition());
			}
			else if(item.hasBuiltinModel()) {
				item.model = new ItemModel(new ArrayList<>(), null, null, GuiPosition.NORMAL);
			}
			else if(item.getBlock() == null) {
				item.model = bakeItem(item);
			}
			else {
				item.model = null;
			}
		}
	}

	/**
	 * The liquids take the average colour of their still texture, as it looks now. This waits for
	 * the animations to run for a while after loading.
	 */
	public static void updateColors(TextureMap map) {
		for(Pair<BlockStaticLiquidClient, BlockLiquidClient> liquid : BlockLiquidClient.LIQUIDS) {
			final Sprite sprite = map.getSprite(BlockMapping.getName(liquid.first()) + "_still");
			if(sprite == null)
				continue;
			final int color = sprite.getAverageColor();
			final Vec3f vec = new Vec3f((color >> 16 & 255) / 255.0F, (color >> 8 & 255) / 255.0F, (color & 255) / 255.0F);
			liquid.first().color = vec;
			liquid.second().color = vec;
		}
	}

	/**
	 * A flat item: its layers drawn into one texture, extruded one pixel deep.
	 */
	private static ItemModel bakeItem(ItemClient item) {
		final String name = ItemMapping.getName(item);
		final String key = "item/" + name;
		final LayeredTexture texture = new LayeredTexture(item, item.getTextures() == null ? new String[] {name} : item.getTextures());
		TextureManager.loadTexture(key, texture);
		ITEM_TEXTURES.add(key);
		final List<BakedQuad> quads = new ArrayList<>();
		for(BlockPart part : ModelGenerator.compileParts(0, key, texture.data, texture.width, texture.height)) {
			for(Map.Entry<Side, BlockPartFace> face : part.mapFaces.entrySet()) {
				quads.add(bakeQuad(part, face.getKey(), face.getValue(), null, ModelRotation.X0_Y0, false, 0.0F));
			}
		}
		return new ItemModel(quads, emptyFaces(), key, GuiPosition.NORMAL);
	}

	private static List<List<BakedQuad>> emptyFaces() {
		final List<List<BakedQuad>> faces = new ArrayList<>(Side.values().length);
		for(int z = 0; z < Side.values().length; z++) {
			faces.add(new ArrayList<>());
		}
		return faces;
	}

	/**
	 * Faces with a cull side go into the list of that side (after the rotation), all others into
	 * the general quads.
	 */
	private static BlockModel bakeModel(Model model, Map<String, Sprite> sprites, float material) {
		final List<BakedQuad> quads = new ArrayList<>();
		final List<List<BakedQuad>> faces = emptyFaces();
		final ModelRotation rotation = model.getRotation();
		for(BlockPart part : model.getElements()) {
			for(Map.Entry<Side, BlockPartFace> entry : part.mapFaces.entrySet()) {
				final BlockPartFace face = entry.getValue();
				final Sprite sprite = sprites.get(face.texture == null ? model.getPrimary() : face.texture);
				final BakedQuad quad = bakeQuad(part, entry.getKey(), face, sprite, rotation, model.isUvLocked(), material);
				if(face.cull == null)
					quads.add(quad);
				else
					faces.get(rotate(face.cull, rotation).ordinal()).add(quad);
			}
		}
		return new BlockModel(quads, faces, sprites.get(model.getPrimary()));
	}

	/**
	 * Positions stay in sixteenths until the end. Without a sprite the texture coordinates cover
	 * the whole texture (0 to 1).
	 */
	private static BakedQuad bakeQuad(BlockPart part, Side side, BlockPartFace face, Sprite sprite, ModelRotation rotation, boolean uvLock, float material) {
		final Side facing = rotate(side, rotation);
		final float[] data = new float[20];
		final float[] uvs = face.uv.uvs;
		// Each quarter turn of the texture moves the texture corners one vertex on.
		final int turn = (face.uv.rotation / 90) & 3;
		for(int n = 0; n < 4; n++) {
			final int[] corner = CORNERS[side.ordinal()][n];
			final float[] pos = new float[] {
				corner[0] == 0 ? part.positionFrom.x : part.positionTo.x,
				corner[1] == 0 ? part.positionFrom.y : part.positionTo.y,
				corner[2] == 0 ? part.positionFrom.z : part.positionTo.z
			};
			if(part.partRotation != null)
				rotatePart(pos, part.partRotation);
			rotateModel(pos, rotation);
			final int tex = (n + turn) & 3;
			float u = tex < 2 ? uvs[0] : uvs[2];
			float v = tex == 0 || tex == 3 ? uvs[1] : uvs[3];
			// Locked textures follow the world: the coordinates come from where the corner ends up.
			if(uvLock && rotation != ModelRotation.X0_Y0) {
				switch(facing) {
				case DOWN -> { u = pos[0]; v = 16.0F - pos[2]; }
				case UP -> { u = pos[0]; v = pos[2]; }
				case NORTH -> { u = 16.0F - pos[0]; v = 16.0F - pos[1]; }
				case SOUTH -> { u = pos[0]; v = 16.0F - pos[1]; }
				case WEST -> { u = pos[2]; v = 16.0F - pos[1]; }
				case EAST -> { u = 16.0F - pos[2]; v = 16.0F - pos[1]; }
				}
			}
			data[n * 5 + 0] = pos[0] / 16.0F;
			data[n * 5 + 1] = pos[1] / 16.0F;
			data[n * 5 + 2] = pos[2] / 16.0F;
			data[n * 5 + 3] = sprite == null ? u / 16.0F : sprite.getInterpolatedU(u);
			data[n * 5 + 4] = sprite == null ? v / 16.0F : sprite.getInterpolatedV(v);
		}
		return new BakedQuad(data, facing, part.shade ? facing : null, material);
	}

	/**
	 * Turns around the axis through the origin of the rotation by its angle (right-handed). With
	 * rescale the element is stretched across the axis so that it spans the block again.
	 */
	private static void rotatePart(float[] pos, BlockPartRotation rotation) {
		final float ox = rotation.origin.x * 16.0F, oy = rotation.origin.y * 16.0F, oz = rotation.origin.z * 16.0F;
		final double rad = Math.toRadians(rotation.angle);
		final float cos = (float)Math.cos(rad), sin = (float)Math.sin(rad);
		final float scale = rotation.rescale && cos != 0.0F ? 1.0F / Math.abs(cos) : 1.0F;
		final float x = pos[0] - ox, y = pos[1] - oy, z = pos[2] - oz;
		switch(rotation.axis) {
		case X -> {
			pos[1] = oy + (y * cos - z * sin) * scale;
			pos[2] = oz + (y * sin + z * cos) * scale;
		}
		case Y -> {
			pos[0] = ox + (x * cos + z * sin) * scale;
			pos[2] = oz + (z * cos - x * sin) * scale;
		}
		case Z -> {
			pos[0] = ox + (x * cos - y * sin) * scale;
			pos[1] = oy + (x * sin + y * cos) * scale;
		}
		}
	}

	private static int quarterCos(int angle) {
		return switch((angle / 90) & 3) {
		case 0 -> 1;
		case 2 -> -1;
		default -> 0;
		};
	}

	private static int quarterSin(int angle) {
		return switch((angle / 90) & 3) {
		case 1 -> 1;
		case 3 -> -1;
		default -> 0;
		};
	}

	/**
	 * X first, then Y, around the block centre: X90 turns the top to the north, Y90 north to east.
	 * Quarter turns use exact values, so flat faces stay exactly flat.
	 */
	private static void rotateModel(float[] pos, ModelRotation rotation) {
		if(rotation == ModelRotation.X0_Y0)
			return;
		float x = pos[0] - 8.0F, y = pos[1] - 8.0F, z = pos[2] - 8.0F;
		int cos = quarterCos(rotation.x), sin = quarterSin(rotation.x);
		final float ny = y * cos + z * sin;
		z = z * cos - y * sin;
		y = ny;
		cos = quarterCos(rotation.y);
		sin = quarterSin(rotation.y);
		final float nx = x * cos - z * sin;
		z = z * cos + x * sin;
		x = nx;
		pos[0] = x + 8.0F;
		pos[1] = y + 8.0F;
		pos[2] = z + 8.0F;
	}

	private static Side rotate(Side side, ModelRotation rotation) {
		if(rotation == ModelRotation.X0_Y0)
			return side;
		int x = side.getFrontOffsetX(), y = side.getFrontOffsetY(), z = side.getFrontOffsetZ();
		int cos = quarterCos(rotation.x), sin = quarterSin(rotation.x);
		final int ny = y * cos + z * sin;
		z = z * cos - y * sin;
		y = ny;
		cos = quarterCos(rotation.y);
		sin = quarterSin(rotation.y);
		final int nx = x * cos - z * sin;
		z = z * cos + x * sin;
		x = nx;
		for(Side dir : Side.values()) {
			if(dir.getFrontOffsetX() == x && dir.getFrontOffsetY() == y && dir.getFrontOffsetZ() == z)
				return dir;
		}
		return side;
	}
}
