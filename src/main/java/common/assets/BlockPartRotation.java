package common.assets;

import common.util.Axis;
import common.util.Vec3f;

/**
 * Rotation of one model element around an axis through origin. The origin is given in sixteenths
 * of a block and kept in blocks. With rescale, the element is stretched so that it still spans the
 * block after the rotation.
 */
public class BlockPartRotation {
	public final Vec3f origin;
	public final Axis axis;
	public final float angle;
	public final boolean rescale;

	public BlockPartRotation(float x, float y, float z, Axis axis, float angle, boolean rescale) {
		this.origin = new Vec3f(x / 16.0f, y / 16.0f, z / 16.0f);
		this.axis = axis;
		this.angle = angle;
		this.rescale = rescale;
	}
}
