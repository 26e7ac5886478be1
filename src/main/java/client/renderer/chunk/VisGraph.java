/*
 * Works out which faces of a 16x16x16 cube of cells are connected through cells that are not
 * opaque. Callers mark opaque cells with setOpaque; computeVisibility then flood-fills from each
 * open boundary cell and hands the set of faces each region touches to SetVisibility. The taken
 * bit set holds both opaque cells and cells already reached, so the fills use it up: after a
 * computation or a getVisible(pos) call, the same instance no longer sees those cells as open.
 */
package client.renderer.chunk;

import common.util.LocalPos;
import common.util.Side;

import java.util.BitSet;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

public class VisGraph {
    /**
     * Index steps of one cell along x, z and y: 1, 16 and 256, matching the bit layout of
     * getIndex.
     */
    private static final int POW_0 = (int) Math.pow(16, 0);
    private static final int POW_1 = (int) Math.pow(16, 1);
    private static final int POW_2 = (int) Math.pow(16, 2);
    /**
     * Indices of the 1352 surface cells (4096 cells minus 2744 interior ones), filled by the
     * static block.
     */
    private static final int[] INDEX_TABLE = new int[16 * 16 * 16 - 14 * 14 * 14];
    /**
     * Pre-boxed Integer values for 0 to 65534, used when queuing indices.
     */
    private static final Integer[] INTEGERS = new Integer[65535];

    static {
        for (int z = 0; z < INTEGERS.length; ++z) {
            INTEGERS[z] = z;
        }

        int index = 0;

        for (int x = 0; x < 16; ++x) {
            for (int y = 0; y < 16; ++y) {
                for (int z = 0; z < 16; ++z) {
                    if (x == 0 || x == 15 || y == 0 || y == 15 || z == 0 || z == 15) {
                        INDEX_TABLE[index++] = getIndex(x, y, z);
                    }
                }
            }
        }
    }

    private static int getIndex(LocalPos pos) {
        // Only the low four bits of each coordinate are used, so any world position maps into the
        // cube: x 17 becomes 1, and x -1 becomes 15.
        return getIndex(pos.getX() & 0b1111, pos.getY() & 0b1111, pos.getZ() & 0b1111);
    }

    // x in bits 0-3, z in bits 4-7, y in bits 8-11
    private static int getIndex(int x, int y, int z) {
        return (x << 0) | (y << 8) | (z << 4);
    }

    private final BitSet taken = new BitSet(4096);
    /**
     * Count of cells not marked opaque; each setOpaque call lowers it by one, so marking the same
     * position twice counts it twice.
     */
    private int free = 16 * 16 * 16;

    /**
     * Breadth-first fill from index across every cell not yet taken; it marks each reached cell as
     * taken and gathers the faces of the cells it visits.
     */
    private Set<Side> getVisible(int index) {
        Set<Side> set = EnumSet.noneOf(Side.class);
        Queue<Integer> queue = new LinkedList<>();
        queue.add((index > 0) && (index < INTEGERS.length) ? INTEGERS[index] : index);
        this.taken.set(index, true);

        while (!queue.isEmpty()) {
            int idx = queue.poll();
            this.addSides(idx, set);

            for (Side side : Side.values()) {
                // next is -1 when the step would leave the cube, which keeps the fill inside.
                int next = this.getNextIndex(idx, side);

                if (next >= 0 && !this.taken.get(next)) {
                    this.taken.set(next, true);
                    queue.add((next > 0) && (next < INTEGERS.length) ? INTEGERS[next] : next);
                }
            }
        }

        return set;
    }

    /**
     * A cell on an edge or corner lies on two or three faces and adds each of them.
     */
    private void addSides(int index, Set<Side> sides) {
        int x = (index >> 0) & 15;

        if (x == 0) {
            sides.add(Side.WEST);
        } else if (x == 15) {
            sides.add(Side.EAST);
        }

        int y = (index >> 8) & 15;

        if (y == 0) {
            sides.add(Side.DOWN);
        } else if (y == 15) {
            sides.add(Side.UP);
        }

        int z = (index >> 4) & 15;

        if (z == 0) {
            sides.add(Side.NORTH);
        } else if (z == 15) {
            sides.add(Side.SOUTH);
        }
    }

    private int getNextIndex(int index, Side side) {
        switch (side) {
        case DOWN:
            if (((index >> 8) & 15) == 0) {
                return -1;
            }
            return index - POW_2;
        case UP:
            if (((index >> 8) & 15) == 15) {
                return -1;
            }
            return index + POW_2;
        case NORTH:
            if (((index >> 4) & 15) == 0) {
                return -1;
            }
            return index - POW_1;
        case SOUTH:
            if (((index >> 4) & 15) == 15) {
                return -1;
            }
            return index + POW_1;
        case WEST:
            if (((index >> 0) & 15) == 0) {
                return -1;
            }
            return index - POW_0;
        case EAST:
            if (((index >> 0) & 15) == 15) {
                return -1;
            }
            return index + POW_0;
        }

        return -1;
    }

    public void setOpaque(LocalPos pos) {
        this.taken.set(getIndex(pos), true);
        --this.free;
    }

    public SetVisibility computeVisibility() {
        SetVisibility vis = new SetVisibility();

        // Fewer than 256 opaque cells marks every face visible without any fill; a fully opaque
        // cube marks none.
        if (16 * 16 * 16 - this.free < 256) {
            vis.setAllVisible(true);
        } else if (this.free == 0) {
            vis.setAllVisible(false);
        } else {
            // A boundary cell already reached by an earlier fill is skipped, so each connected
            // open region is filled once.
            for (int idx : INDEX_TABLE) {
                if (!this.taken.get(idx)) {
                    vis.setVisible(this.getVisible(idx));
                }
            }
        }

        return vis;
    }

    /**
     * Starts the fill at pos even if that cell was marked opaque, and leaves the reached cells
     * marked.
     */
    public Set<Side> getVisible(LocalPos pos) {
        return this.getVisible(getIndex(pos));
    }
}
