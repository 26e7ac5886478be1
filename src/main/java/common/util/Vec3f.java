/*
 * Immutable vector of three floats with only a dot product and normalisation, each returning a
 * result without changing the operands.
 */
package common.util;

public class Vec3f {
    public final float x;
    public final float y;
    public final float z;

    public Vec3f() {
        this(0.0F, 0.0F, 0.0F);
    }

    public Vec3f(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float dot(Vec3f vec) {
        return this.x * vec.x + this.y * vec.y + this.z * vec.z;
    }

    /**
     * A zero vector stays zero.
     */
    public Vec3f normalize() {
        float len = ExtMath.sqrtf(this.x * this.x + this.y * this.y + this.z * this.z);
        // Any length below 1.0E-4 also gives the zero vector, so the division never uses a
        // near-zero length.
        return len < 1.0E-4F ? new Vec3f() : new Vec3f(this.x / len, this.y / len, this.z / len);
    }
}
