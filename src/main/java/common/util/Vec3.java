package common.util;

/**
 * Immutable vector of three doubles, used for points, motions and RGB colours.
 */
public class Vec3 {
    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Splits a 0xRRGGBB colour into red, green and blue from 0 to 1.
     */
    public Vec3(int color) {
        this((color >> 16 & 255) / 255.0D, (color >> 8 & 255) / 255.0D, (color & 255) / 255.0D);
    }

    public Vec3 add(double x, double y, double z) {
        return new Vec3(this.x + x, this.y + y, this.z + z);
    }

    public Vec3 add(Vec3 vec) {
        return this.add(vec.x, vec.y, vec.z);
    }

    /**
     * Returns vec minus this vector.
     */
    public Vec3 subtractRev(Vec3 vec) {
        return new Vec3(vec.x - this.x, vec.y - this.y, vec.z - this.z);
    }

    public double dot(Vec3 vec) {
        return this.x * vec.x + this.y * vec.y + this.z * vec.z;
    }

    public Vec3 cross(Vec3 vec) {
        return new Vec3(this.y * vec.z - this.z * vec.y, this.z * vec.x - this.x * vec.z, this.x * vec.y - this.y * vec.x);
    }

    /**
     * A vector shorter than 1.0E-4 becomes the zero vector.
     */
    public Vec3 normalize() {
        double len = Math.sqrt(this.x * this.x + this.y * this.y + this.z * this.z);
        return len < 1.0E-4D ? new Vec3(0.0D, 0.0D, 0.0D) : new Vec3(this.x / len, this.y / len, this.z / len);
    }

    public double distanceSq(Vec3 vec) {
        double dx = vec.x - this.x;
        double dy = vec.y - this.y;
        double dz = vec.z - this.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distance(Vec3 vec) {
        double dx = vec.x - this.x;
        double dy = vec.y - this.y;
        double dz = vec.z - this.z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * Turns the vector around the x axis by the angle in radians; a negative angle turns +z
     * toward -y.
     */
    public Vec3 pitch(float angle) {
        float cos = ExtMath.cos(angle);
        float sin = ExtMath.sin(angle);
        return new Vec3(this.x, this.y * cos + this.z * sin, this.z * cos - this.y * sin);
    }

    /**
     * Turns the vector around the y axis by the angle in radians; a negative angle turns +z
     * toward -x.
     */
    public Vec3 yaw(float angle) {
        float cos = ExtMath.cos(angle);
        float sin = ExtMath.sin(angle);
        return new Vec3(this.x * cos + this.z * sin, this.y, this.z * cos - this.x * sin);
    }

    /**
     * The point on the line from this vector to end where x equals the given value, or null if
     * the line is (almost) parallel to that plane or the point lies outside the segment.
     */
    public Vec3 intermediateX(Vec3 end, double x) {
        double dx = end.x - this.x;
        if(dx * dx < 1.0E-7D)
            return null;
        double t = (x - this.x) / dx;
        return t >= 0.0D && t <= 1.0D ? new Vec3(this.x + dx * t, this.y + (end.y - this.y) * t, this.z + (end.z - this.z) * t) : null;
    }

    public Vec3 intermediateY(Vec3 end, double y) {
        double dy = end.y - this.y;
        if(dy * dy < 1.0E-7D)
            return null;
        double t = (y - this.y) / dy;
        return t >= 0.0D && t <= 1.0D ? new Vec3(this.x + (end.x - this.x) * t, this.y + dy * t, this.z + (end.z - this.z) * t) : null;
    }

    public Vec3 intermediateZ(Vec3 end, double z) {
        double dz = end.z - this.z;
        if(dz * dz < 1.0E-7D)
            return null;
        double t = (z - this.z) / dz;
        return t >= 0.0D && t <= 1.0D ? new Vec3(this.x + (end.x - this.x) * t, this.y + (end.y - this.y) * t, this.z + dz * t) : null;
    }
}
