/*
 * Checks BoundingBox against a unit block: how far a moving box may go before it hits, when boxes
 * and points count as overlapping, how boxes grow, shrink and merge, and where a segment first
 * enters.
 */
package common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class BoundingBoxTest {
    private static final BoundingBox BLOCK = new BoundingBox(0.0D, 0.0D, 0.0D, 1.0D, 1.0D, 1.0D);

    /**
     * Bounds are given as minX, minY, minZ, maxX, maxY, maxZ, each checked to within 1e-9.
     */
    private static void assertBox(BoundingBox box, double... bounds) {
        assertEquals(bounds[0], box.minX, 1.0E-9);
        assertEquals(bounds[1], box.minY, 1.0E-9);
        assertEquals(bounds[2], box.minZ, 1.0E-9);
        assertEquals(bounds[3], box.maxX, 1.0E-9);
        assertEquals(bounds[4], box.maxY, 1.0E-9);
        assertEquals(bounds[5], box.maxZ, 1.0E-9);
    }

    @Test
    void movementIsClippedAtTheBlock() {
        // Overlaps the block on y and z and ends 0.5 short of its minX of 0.
        BoundingBox west = new BoundingBox(-1.5D, 0.2D, 0.2D, -0.5D, 0.8D, 0.8D);
        // A move of 2 toward the block is cut to the 0.5 gap.
        assertEquals(0.5D, BLOCK.calculateXOffset(west, 2.0D), 1.0E-9);
        // A move of 0.3 is shorter than the gap and passes unchanged.
        assertEquals(0.3D, BLOCK.calculateXOffset(west, 0.3D), 1.0E-9);
        // A move away from the block is not clipped.
        assertEquals(-2.0D, BLOCK.calculateXOffset(west, -2.0D), 1.0E-9);
        BoundingBox above = new BoundingBox(0.2D, 1.25D, 0.2D, 0.8D, 3.0D, 0.8D);
        // The box's minY of 1.25 lies 0.25 above the block's maxY of 1, so a fall of 1 stops after
        // 0.25.
        assertEquals(-0.25D, BLOCK.calculateYOffset(above, -1.0D), 1.0E-9);
        BoundingBox south = new BoundingBox(0.2D, 0.2D, 2.0D, 0.8D, 0.8D, 3.0D);
        // The gap between the block's maxZ of 1 and the box's minZ of 2 is 1, so -4 becomes -1.
        assertEquals(-1.0D, BLOCK.calculateZOffset(south, -4.0D), 1.0E-9);
        // no overlap on the other axes: the move passes by
        assertEquals(-1.0D, BLOCK.calculateYOffset(above.offset(2.0D, 0.0D, 0.0D), -1.0D), 1.0E-9);
    }

    @Test
    void intersectionNeedsVolume() {
        assertTrue(BLOCK.intersectsWith(new BoundingBox(0.5D, 0.5D, 0.5D, 2.0D, 2.0D, 2.0D)));
        // Boxes that only share a face do not intersect.
        assertFalse(BLOCK.intersectsWith(BLOCK.offset(1.0D, 0.0D, 0.0D)));
        assertTrue(BLOCK.isVecInside(new Vec3(0.5D, 0.5D, 0.5D)));
        // A point on the max face, at x = 1, is not inside.
        assertFalse(BLOCK.isVecInside(new Vec3(1.0D, 0.5D, 0.5D)));
    }

    @Test
    void growingAndShrinking() {
        // Corners given in reverse are sorted, so min is at most max on each axis.
        assertBox(new BoundingBox(1.0D, 2.0D, 3.0D, 0.0D, -1.0D, 0.5D), 0.0D, -1.0D, 0.5D, 1.0D, 2.0D, 3.0D);
        // addCoord extends only on the side the sign points to: -2 lowers minX and 0.5 raises
        // maxY.
        assertBox(BLOCK.addCoord(-2.0D, 0.5D, 0.0D), -2.0D, 0.0D, 0.0D, 1.0D, 1.5D, 1.0D);
        assertBox(BLOCK.expand(1.0D, 0.5D, 0.0D), -1.0D, -0.5D, 0.0D, 2.0D, 1.5D, 1.0D);
        assertBox(BLOCK.contract(0.25D, 0.25D, 0.25D), 0.25D, 0.25D, 0.25D, 0.75D, 0.75D, 0.75D);
        // The union spans x 0 to 3 and y -1 to 1.
        assertBox(BLOCK.union(BLOCK.offset(2.0D, -1.0D, 0.0D)), 0.0D, -1.0D, 0.0D, 3.0D, 1.0D, 1.0D);
        assertBox(new BoundingBox(new LocalPos(1, 2, 3), new LocalPos(1, 2, 3).add(1, 1, 1)), 1.0D, 2.0D, 3.0D, 2.0D, 3.0D, 4.0D);
        // Growing by 0.5 on each side gives a 2 by 2 by 2 box, so the average edge is 2.
        assertEquals(2.0D, BLOCK.expand(0.5D, 0.5D, 0.5D).getAverageEdgeLength(), 1.0E-9);
    }

    @Test
    void interceptIsTheNearestEntryPoint() {
        // A segment along x from -1 to 3 enters at the face x = 0.
        Vec3 hit = BLOCK.calculateIntercept(new Vec3(-1.0D, 0.5D, 0.5D), new Vec3(3.0D, 0.5D, 0.5D));
        assertEquals(0.0D, hit.x, 1.0E-9);
        assertEquals(0.5D, hit.y, 1.0E-9);
        hit = BLOCK.calculateIntercept(new Vec3(0.5D, 5.0D, 0.5D), new Vec3(0.5D, -5.0D, 0.5D));
        assertEquals(1.0D, hit.y, 1.0E-9);
        // The line at y = 2 passes above the block.
        assertNull(BLOCK.calculateIntercept(new Vec3(-1.0D, 2.0D, 0.5D), new Vec3(3.0D, 2.0D, 0.5D)));
        // The segment ends at x = -1, before it reaches the block.
        assertNull(BLOCK.calculateIntercept(new Vec3(-3.0D, 0.5D, 0.5D), new Vec3(-1.0D, 0.5D, 0.5D)));
    }
}
