/*
 * Grows a tall tree with a 2 x 2 trunk and a tiered crown, using the height, base and leaf helpers
 * of TreeGenBig. generate gets a height and lets setBase accept or reject the spot. It then hangs
 * the crown downward from the top before placing logs, so logs overwrite leaves in the trunk
 * columns.
 */
package server.worldgen.tree;

import common.util.ExtMath;
import common.util.LocalPos;
import common.util.Random;

import server.block.Block;
import server.init.BlockMap;
import server.worldgen.IMutableArea;

public class TreeGenLayeredTall extends TreeGenBig {
    /**
     * Base vertical extent of the crown; setLeavesDown adds rand.zrange(5) to it.
     */
    public final int maxDistance;

    public TreeGenLayeredTall(Block log, Block leaves, int base, int extra, int dist) {
        super(log, leaves, base, extra);
        this.maxDistance = dist;
    }

    @Override
    public boolean generate(IMutableArea worldIn, Random rand, LocalPos position, Block topBlock) {
        int height = this.getHeight(rand);

        if (!this.setBase(worldIn, rand, position, height, topBlock)) {
            return false;
        } else {
            this.setLeavesDown(worldIn, position.getX(), position.getZ(), position.getY() + height, 0, rand);

            // The trunk columns are the position and its +x, +x+z and +z neighbors. The three
            // extra columns stop one block below the main column. Each log only replaces air or
            // leaves.
            for (int h = 0; h < height; ++h) {
                Block existing = worldIn.getState(position.up(h)).getBlock();

                if (existing == BlockMap.air || existing.isLeaves()) {
                    this.setBlockNotify(worldIn, position.up(h), log);
                }

                if (h < height - 1) {
                    existing = worldIn.getState(position.add(1, h, 0)).getBlock();

                    if (existing == BlockMap.air || existing.isLeaves()) {
                        this.setBlockNotify(worldIn, position.add(1, h, 0), log);
                    }

                    existing = worldIn.getState(position.add(1, h, 1)).getBlock();

                    if (existing == BlockMap.air || existing.isLeaves()) {
                        this.setBlockNotify(worldIn, position.add(1, h, 1), log);
                    }

                    existing = worldIn.getState(position.add(0, h, 1)).getBlock();

                    if (existing == BlockMap.air || existing.isLeaves()) {
                        this.setBlockNotify(worldIn, position.add(0, h, 1), log);
                    }
                }
            }

            return true;
        }
    }

    private void setLeavesDown(IMutableArea world, int x, int z, int y, int range, Random rand) {
        // Crown layers run from distance below y up to y. The radius grows with depth as range +
        // floor(dist / distance x 3.5).
        int distance = rand.zrange(5) + this.maxDistance;
        int prevRadius = 0;

        for (int ly = y - distance; ly <= y; ++ly) {
            int dist = y - ly;
            int radius = range + ExtMath.floorf((float) dist / distance * 3.5F);
            // A layer whose radius equals the one below it grows by one on even heights. E.g.
            // distance 8 gives radii 3, 3, 2, 2, 1, 1, 0, 0, 0 from bottom to top. The second
            // layer of each pair gets the extra block when its y is even; the top layer never
            // does.
            this.setLeaves(world, new LocalPos(x, ly, z), radius + (dist > 0 && radius == prevRadius && (ly & 1) == 0 ? 1 : 0));
            prevRadius = radius;
        }
    }
}
