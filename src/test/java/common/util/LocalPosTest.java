/*
 * Checks LocalPos neighbours and offsets, flooring of double input, distances, equality with
 * MutablePos, and iteration over a box of positions.
 */
package common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class LocalPosTest {
    private static final LocalPos POS = new LocalPos(10, 64, -5);

    @Test
    void neighboursFollowTheSides() {
        assertEquals(new LocalPos(10, 65, -5), POS.up());
        // down(3) lowers y from 64 to 61. North and south move z by -1 and +1, and west and east
        // move x.
        assertEquals(new LocalPos(10, 61, -5), POS.down(3));
        assertEquals(new LocalPos(10, 64, -6), POS.north());
        assertEquals(new LocalPos(10, 64, -4), POS.south());
        assertEquals(new LocalPos(9, 64, -5), POS.west());
        assertEquals(new LocalPos(12, 64, -5), POS.east(2));
        for(Side side : Side.values()) {
            // Stepping to each side and back returns to the start, and offset(side, 2) equals
            // adding the side's vector twice.
            assertEquals(POS, POS.offset(side).offset(side.getOpposite()));
            assertEquals(POS.add(side.getDirVector()).add(side.getDirVector()), POS.offset(side, 2));
        }
        assertEquals(new LocalPos(1, 2, 3), POS.add(1, 2, 3).subtract(POS));
    }

    @Test
    void doublesAreFloored() {
        // Each coordinate is floored: -0.5 gives -1 and 0.99 gives 0.
        assertEquals(new LocalPos(-1, 0, 2), new LocalPos(-0.5D, 0.99D, 2.0D));
        assertEquals(new LocalPos(-1, 0, 2), new LocalPos(new Vec3(-0.5D, 0.99D, 2.0D)));
        // Measured from the block centre (0.5, 0.5, 0.5): 3 × 0.5² = 0.75.
        assertEquals(0.75D, new LocalPos(0, 0, 0).distanceSqCenter(1.0D, 1.0D, 1.0D), 1.0E-9);
        assertEquals(9.0D, POS.distanceSq(POS.up(3)), 1.0E-9);
    }

    @Test
    void equalityIgnoresMutability() {
        MutablePos mutable = new MutablePos(10, 64, -5);
        // Equality, hashCode and compareTo hold both ways between the immutable and the mutable
        // type, so a MutablePos finds an equal LocalPos in a HashSet.
        assertEquals(POS, mutable);
        assertEquals(mutable, POS);
        assertEquals(POS.hashCode(), mutable.hashCode());
        assertEquals(0, POS.compareTo(mutable));
        Set<LocalPos> set = new HashSet<>();
        set.add(new LocalPos(10, 64, -5));
        assertTrue(set.contains(mutable));
        // set changes the MutablePos itself, and up then gives y + 1 from the new value.
        assertEquals(new LocalPos(1, 2, 3), mutable.set(1, 2, 3));
        assertEquals(new LocalPos(1, 3, 3), mutable.up());
    }

    @Test
    void areaCoversTheBoxOnce() {
        List<LocalPos> list = new ArrayList<>();
        // The corners may come in either order: 2 × 3 × 2 = 12 positions, from the min corner
        // first to the max corner last.
        for(LocalPos pos : LocalPos.area(POS.add(1, 2, 1), POS))
            list.add(pos);
        assertEquals(12, list.size());
        assertEquals(12, new HashSet<>(list).size());
        assertEquals(POS, list.get(0));
        assertEquals(POS.add(1, 2, 1), list.get(11));
        MutablePos first = null;
        int count = 0;
        for(MutablePos pos : MutablePos.mutableArea(POS, POS.add(1, 2, 1))) {
            if(first == null)
                first = pos;
            // mutableArea yields the same MutablePos object on every step, moved in place.
            assertSame(first, pos);
            count++;
        }
        assertEquals(12, count);
        // area, by contrast, yields a separate object for each position.
        assertNotSame(list.get(0), list.get(1));
    }
}
