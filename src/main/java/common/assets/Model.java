package common.assets;

import common.util.Axis;
import common.util.Side;
import common.util.Vec3f;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * A block model, built in a chain: add() starts a box (coordinates in sixteenths of a block),
 * the face methods (d, u, n, s, w, e and their groups) give the last box faces and select them,
 * and uv, rot, cull and noCull change the selected faces. A face without a texture name uses the
 * primary texture; its UVs default to the part of the texture the box covers, and it is culled on
 * its own side.
 */
public class Model {
	private static final Side[] NONE = new Side[0];

	private final String primary;
	private final List<BlockPart> elements = new ArrayList<>();
	private ModelRotation rotation = ModelRotation.X0_Y0;
	private boolean uvLock;
	private Side[] selected = NONE;

	public Model(String primary) {
		this.primary = primary;
	}

	public String getPrimary() {
		return this.primary;
	}

	public ModelRotation getRotation() {
		return this.rotation;
	}

	public boolean isUvLocked() {
		return this.uvLock;
	}

	/**
	 * The live list of boxes.
	 */
	public List<BlockPart> getElements() {
		return this.elements;
	}

	public Model rotate(ModelRotation rotation) {
		this.rotation = rotation;
		return this;
	}

	/**
	 * Keeps the textures aligned to the world when the model is rotated.
	 */
	public Model uvLock() {
		this.uvLock = true;
		return this;
	}

	public Model add() {
		return this.add(0.0f, 0.0f, 0.0f, 16.0f, 16.0f, 16.0f);
	}

	public Model add(float x1, float y1, float z1, float x2, float y2, float z2) {
		this.elements.add(new BlockPart(new Vec3f(x1, y1, z1), new Vec3f(x2, y2, z2), new EnumMap<>(Side.class), null, true));
		this.selected = NONE;
		return this;
	}

	private BlockPart last() {
		return this.elements.get(this.elements.size() - 1);
	}

	private void setLast(BlockPart part) {
		this.elements.set(this.elements.size() - 1, part);
	}

	public Model shade(boolean shade) {
		BlockPart part = this.last();
		this.setLast(new BlockPart(part.positionFrom, part.positionTo, part.mapFaces, part.partRotation, shade));
		return this;
	}

	public Model noShade() {
		return this.shade(false);
	}

	/**
	 * Rotates the last box around an axis through x, y, z (in sixteenths).
	 */
	public Model rotate(float x, float y, float z, Axis axis, float angle, boolean rescale) {
		BlockPart part = this.last();
		this.setLast(new BlockPart(part.positionFrom, part.positionTo, part.mapFaces, new BlockPartRotation(x, y, z, axis, angle, rescale), part.shade));
		return this;
	}

	/**
	 * The texture area a face of the box covers, seen from outside with the texture upright.
	 */
	private static float[] getDefaultUv(BlockPart part, Side side) {
		Vec3f from = part.positionFrom;
		Vec3f to = part.positionTo;
		return switch (side) {
			case DOWN -> new float[] { from.x, 16.0f - to.z, to.x, 16.0f - from.z };
			case UP -> new float[] { from.x, from.z, to.x, to.z };
			case NORTH -> new float[] { 16.0f - to.x, 16.0f - to.y, 16.0f - from.x, 16.0f - from.y };
			case SOUTH -> new float[] { from.x, 16.0f - to.y, to.x, 16.0f - from.y };
			case WEST -> new float[] { from.z, 16.0f - to.y, to.z, 16.0f - from.y };
			case EAST -> new float[] { 16.0f - to.z, 16.0f - to.y, 16.0f - from.z, 16.0f - from.y };
		};
	}

	private Model face(String texture, Side... sides) {
		BlockPart part = this.last();
		for (Side side : sides) {
			part.mapFaces.put(side, new BlockPartFace(side, texture, new BlockFaceUV(getDefaultUv(part, side), 0)));
		}
		this.selected = sides;
		return this;
	}

	public Model d() {
		return this.face(this.primary, Side.DOWN);
	}

	public Model d(String texture) {
		return this.face(texture, Side.DOWN);
	}

	public Model u() {
		return this.face(this.primary, Side.UP);
	}

	public Model u(String texture) {
		return this.face(texture, Side.UP);
	}

	public Model n() {
		return this.face(this.primary, Side.NORTH);
	}

	public Model n(String texture) {
		return this.face(texture, Side.NORTH);
	}

	public Model s() {
		return this.face(this.primary, Side.SOUTH);
	}

	public Model s(String texture) {
		return this.face(texture, Side.SOUTH);
	}

	public Model w() {
		return this.face(this.primary, Side.WEST);
	}

	public Model w(String texture) {
		return this.face(texture, Side.WEST);
	}

	public Model e() {
		return this.face(this.primary, Side.EAST);
	}

	public Model e(String texture) {
		return this.face(texture, Side.EAST);
	}

	public Model du() {
		return this.face(this.primary, Side.DOWN, Side.UP);
	}

	public Model du(String texture) {
		return this.face(texture, Side.DOWN, Side.UP);
	}

	public Model ns() {
		return this.face(this.primary, Side.NORTH, Side.SOUTH);
	}

	public Model we() {
		return this.face(this.primary, Side.WEST, Side.EAST);
	}

	public Model we(String texture) {
		return this.face(texture, Side.WEST, Side.EAST);
	}

	public Model nswe() {
		return this.face(this.primary, Side.NORTH, Side.SOUTH, Side.WEST, Side.EAST);
	}

	public Model nswe(String texture) {
		return this.face(texture, Side.NORTH, Side.SOUTH, Side.WEST, Side.EAST);
	}

	public Model all() {
		return this.face(this.primary, Side.values());
	}

	public Model all(String texture) {
		return this.face(texture, Side.values());
	}

	/**
	 * Sets the side whose neighbour hides the selected faces; null draws them always.
	 */
	public Model cull(Side cull) {
		Map<Side, BlockPartFace> faces = this.last().mapFaces;
		for (Side side : this.selected) {
			BlockPartFace face = faces.get(side);
			faces.put(side, new BlockPartFace(cull, face.texture, face.uv));
		}
		return this;
	}

	public Model noCull() {
		return this.cull(null);
	}

	public Model uv(float u1, float v1, float u2, float v2) {
		Map<Side, BlockPartFace> faces = this.last().mapFaces;
		for (Side side : this.selected) {
			BlockPartFace face = faces.get(side);
			faces.put(side, new BlockPartFace(face.cull, face.texture, new BlockFaceUV(new float[] { u1, v1, u2, v2 }, face.uv.rotation)));
		}
		return this;
	}

	/**
	 * Turns the texture on the selected faces by 0, 90, 180 or 270 degrees.
	 */
	public Model rot(int rotation) {
		Map<Side, BlockPartFace> faces = this.last().mapFaces;
		for (Side side : this.selected) {
			BlockPartFace face = faces.get(side);
			faces.put(side, new BlockPartFace(face.cull, face.texture, new BlockFaceUV(face.uv.uvs, rotation)));
		}
		return this;
	}
}
