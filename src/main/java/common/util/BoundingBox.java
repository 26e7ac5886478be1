package common.util;

import java.util.function.Predicate;

/**
 * Immutable axis-aligned box. Every operation returns a new box.
 */
public class BoundingBox {
    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    /**
     * The corners may be given in any order; each axis is sorted into min and max.
     */
    public BoundingBox(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.minX = Math.min(x1, x2);
        this.minY = Math.min(y1, y2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxY = Math.max(y1, y2);
        this.maxZ = Math.max(z1, z2);
    }

    /**
     * Spans from the corner of one block position to the corner of the other; to cover both
     * blocks the far one must be given one higher on each axis.
     */
    public BoundingBox(LocalPos pos1, LocalPos pos2) {
        this(pos1.getX(), pos1.getY(), pos1.getZ(), pos2.getX(), pos2.getY(), pos2.getZ());
    }

    /**
     * Stretches the box in the direction of the movement: a negative value lowers the min side, a
     * positive one raises the max side.
     */
    public BoundingBox addCoord(double x, double y, double z) {
        return new BoundingBox(x < 0.0D ? this.minX + x : this.minX, y < 0.0D ? this.minY + y : this.minY, z < 0.0D ? this.minZ + z : this.minZ,
            x > 0.0D ? this.maxX + x : this.maxX, y > 0.0D ? this.maxY + y : this.maxY, z > 0.0D ? this.maxZ + z : this.maxZ);
    }

    /**
     * Grows the box by the given amounts on both sides of each axis.
     */
    public BoundingBox expand(double x, double y, double z) {
        return new BoundingBox(this.minX - x, this.minY - y, this.minZ - z, this.maxX + x, this.maxY + y, this.maxZ + z);
    }

    /**
     * Shrinks the box by the given amounts on both sides of each axis.
     */
    public BoundingBox contract(double x, double y, double z) {
        return new BoundingBox(this.minX + x, this.minY + y, this.minZ + z, this.maxX - x, this.maxY - y, this.maxZ - z);
    }

    /**
     * The smallest box that holds both boxes.
     */
    public BoundingBox union(BoundingBox other) {
        return new BoundingBox(Math.min(this.minX, other.minX), Math.min(this.minY, other.minY), Math.min(this.minZ, other.minZ),
            Math.max(this.maxX, other.maxX), Math.max(this.maxY, other.maxY), Math.max(this.maxZ, other.maxZ));
    }

    public BoundingBox offset(double x, double y, double z) {
        return new BoundingBox(this.minX + x, this.minY + y, this.minZ + z, this.maxX + x, this.maxY + y, this.maxZ + z);
    }

    /**
     * Clips a movement of other along x so that it stops at this box. Only applies when the boxes
     * overlap on the y and z axes; then a positive move ends at this box's min side and a negative
     * one at its max side. Returns the (possibly shortened) movement.
     */
    public double calculateXOffset(BoundingBox other, double offset) {
        if(other.maxY > this.minY && other.minY < this.maxY && other.maxZ > this.minZ && other.minZ < this.maxZ) {
            if(offset > 0.0D && other.maxX <= this.minX) {
                double max = this.minX - other.maxX;
                if(max < offset)
                    offset = max;
            }
            else if(offset < 0.0D && other.minX >= this.maxX) {
                double max = this.maxX - other.minX;
                if(max > offset)
                    offset = max;
            }
        }
        return offset;
    }

    public double calculateYOffset(BoundingBox other, double offset) {
        if(other.maxX > this.minX && other.minX < this.maxX && other.maxZ > this.minZ && other.minZ < this.maxZ) {
            if(offset > 0.0D && other.maxY <= this.minY) {
                double max = this.minY - other.maxY;
                if(max < offset)
                    offset = max;
            }
            else if(offset < 0.0D && other.minY >= this.maxY) {
                double max = this.maxY - other.minY;
                if(max > offset)
                    offset = max;
            }
        }
        return offset;
    }

    public double calculateZOffset(BoundingBox other, double offset) {
        if(other.maxX > this.minX && other.minX < this.maxX && other.maxY > this.minY && other.minY < this.maxY) {
            if(offset > 0.0D && other.maxZ <= this.minZ) {
                double max = this.minZ - other.maxZ;
                if(max < offset)
                    offset = max;
            }
            else if(offset < 0.0D && other.minZ >= this.maxZ) {
                double max = this.maxZ - other.minZ;
                if(max > offset)
                    offset = max;
            }
        }
        return offset;
    }

    /**
     * True if the boxes overlap with a volume; boxes that only touch do not intersect.
     */
    public boolean intersectsWith(BoundingBox other) {
        return other.maxX > this.minX && other.minX < this.maxX && other.maxY > this.minY && other.minY < this.maxY && other.maxZ > this.minZ && other.minZ < this.maxZ;
    }

    /**
     * True if the point lies strictly inside the box.
     */
    public boolean isVecInside(Vec3 vec) {
        return vec.x > this.minX && vec.x < this.maxX && vec.y > this.minY && vec.y < this.maxY && vec.z > this.minZ && vec.z < this.maxZ;
    }

    public boolean hasNaN() {
        return Double.isNaN(this.minX) || Double.isNaN(this.minY) || Double.isNaN(this.minZ) || Double.isNaN(this.maxX) || Double.isNaN(this.maxY) || Double.isNaN(this.maxZ);
    }

    public double getAverageEdgeLength() {
        return (this.maxX - this.minX + this.maxY - this.minY + this.maxZ - this.minZ) / 3.0D;
    }

    /**
     * The point where the segment from start to end first enters the box, or null if it misses
     * the box.
     */
    public Vec3 calculateIntercept(Vec3 start, Vec3 end) {
        Vec3 hit = null;
        hit = this.closer(start, hit, start.intermediateX(end, this.minX), this::isInsideYZ);
        hit = this.closer(start, hit, start.intermediateX(end, this.maxX), this::isInsideYZ);
        hit = this.closer(start, hit, start.intermediateY(end, this.minY), this::isInsideXZ);
        hit = this.closer(start, hit, start.intermediateY(end, this.maxY), this::isInsideXZ);
        hit = this.closer(start, hit, start.intermediateZ(end, this.minZ), this::isInsideXY);
        hit = this.closer(start, hit, start.intermediateZ(end, this.maxZ), this::isInsideXY);
        return hit;
    }

    private Vec3 closer(Vec3 start, Vec3 best, Vec3 point, Predicate<Vec3> face) {
        return point != null && face.test(point) && (best == null || start.distanceSq(point) < start.distanceSq(best)) ? point : best;
    }

    private boolean isInsideYZ(Vec3 vec) {
        return vec.y >= this.minY && vec.y <= this.maxY && vec.z >= this.minZ && vec.z <= this.maxZ;
    }

    private boolean isInsideXZ(Vec3 vec) {
        return vec.x >= this.minX && vec.x <= this.maxX && vec.z >= this.minZ && vec.z <= this.maxZ;
    }

    private boolean isInsideXY(Vec3 vec) {
        return vec.x >= this.minX && vec.x <= this.maxX && vec.y >= this.minY && vec.y <= this.maxY;
    }
}
