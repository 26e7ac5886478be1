/*
 * Checks Vec3 rotations, cross product, points along a segment, colour unpacking and distance.
 */
package common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class Vec3Test {
    private static void assertVec(Vec3 vec, double x, double y, double z) {
        assertEquals(x, vec.x, 1.0E-6);
        assertEquals(y, vec.y, 1.0E-6);
        assertEquals(z, vec.z, 1.0E-6);
    }

    @Test
    void rotationsFollowTheLookDirection() {
        // yaw 90 looks along -x and pitch 90 looks down, both applied with negated radians
        Vec3 ahead = new Vec3(0.0D, 0.0D, 1.0D);
        // Turning +z by -π/2 around y gives -x.
        assertVec(ahead.yaw(-(float)Math.PI / 2.0F), -1.0D, 0.0D, 0.0D);
        assertVec(ahead.pitch(-(float)Math.PI / 2.0F), 0.0D, -1.0D, 0.0D);
        // The x axis crossed with the y axis points along +z, and normalize removes the length of
        // 6.
        assertVec(new Vec3(2.0D, 0.0D, 0.0D).cross(new Vec3(0.0D, 3.0D, 0.0D)).normalize(), 0.0D, 0.0D, 1.0D);
    }

    @Test
    void intermediatePointsLieOnTheSegment() {
        Vec3 start = new Vec3(0.0D, 0.0D, 0.0D), end = new Vec3(4.0D, 2.0D, -2.0D);
        // x = 1 is a quarter of the way from 0 to 4, so y = 2/4 = 0.5 and z = -2/4 = -0.5.
        assertVec(start.intermediateX(end, 1.0D), 1.0D, 0.5D, -0.5D);
        assertVec(start.intermediateZ(end, -2.0D), 4.0D, 2.0D, -2.0D);
        // x = 5 lies beyond the end at 4.
        assertNull(start.intermediateX(end, 5.0D));
        // y is 0 at both ends, so no point along the segment is picked out by y.
        assertNull(start.intermediateY(new Vec3(3.0D, 0.0D, 1.0D), 0.0D));
        // Each 8-bit channel of the int, red highest, is divided by 255.
        assertVec(new Vec3(0xff8000), 1.0D, 128.0D / 255.0D, 0.0D);
        // sqrt(1 + 4 + 4) = 3.
        assertEquals(3.0D, start.distance(new Vec3(1.0D, 2.0D, 2.0D)), 1.0E-9);
    }
}
