/*
 * Immutable block coordinates with yaw and pitch, used for warps and spawn points; the accessors
 * return the public final fields.
 */
package server.world;

public class Position {
	public final double x;
	public final double y;
	public final double z;
	public final float yaw;
	public final float pitch;

	public Position(double x, double y, double z, float yaw, float pitch) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.yaw = yaw;
		this.pitch = pitch;
	}

	public double x() {
		return this.x;
	}

	public double y() {
		return this.y;
	}

	public double z() {
		return this.z;
	}

	public float yaw() {
		return this.yaw;
	}

	public float pitch() {
		return this.pitch;
	}
}
