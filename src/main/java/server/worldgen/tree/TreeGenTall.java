/*
 * Builds a single-trunk tree: it picks a height, checks the room from the base to one block above
 * the top, and requires soil under the base. Only then does it write, setting that soil to
 * topBlock, laying the four-level crown and then the trunk. A failed check returns false before
 * any block is set, so a rejected tree leaves the area untouched.
 */
package server.worldgen.tree;

import common.util.LocalPos;
import common.util.MutablePos;
import common.util.Random;

import server.block.Block;
import server.init.BlockMap;
import server.init.Blocks;
import server.worldgen.IMutableArea;

/**
 * A slim tree with a single trunk and a small rounded crown, without vines.
 */
public class TreeGenTall extends TreeGenerator {
    public final int baseHeight;
    public final int extraHeight;

    public TreeGenTall(Block log, Block leaves, int base, int extra) {
        super(log, leaves);
        this.baseHeight = base;
        this.extraHeight = extra;
    }

    @Override
    public boolean generate(IMutableArea worldIn, Random rand, LocalPos position, Block topBlock) {
        // baseHeight plus 0..2, plus 0..extraHeight-1 when extraHeight exceeds 1. With 5 and 7
        // the trunk is 5 to 13 blocks.
        int height = rand.zrange(3) + this.baseHeight;

        if (this.extraHeight > 1) {
            height += rand.zrange(this.extraHeight);
        }

        // The clearance loop reaches y + height + 1, so this keeps every checked level below 512
        // and the base at least one block above 0.
        if (position.getY() < 1 || position.getY() + height + 1 > 512) {
            return false;
        }

        MutablePos mpos = new MutablePos();

        // Height 6 checks radius 0 at the base, 1 on the next four levels, and 2 on the top three
        // levels: y + 5 to y + 7. Any cell that canBeReplaced rejects fails the whole tree.
        for (int y = position.getY(); y <= position.getY() + 1 + height; ++y) {
            int clearRadius = 1;

            if (y == position.getY()) {
                clearRadius = 0;
            }

            if (y >= position.getY() + 1 + height - 2) {
                clearRadius = 2;
            }

            for (int x = position.getX() - clearRadius; x <= position.getX() + clearRadius; ++x) {
                for (int z = position.getZ() - clearRadius; z <= position.getZ() + clearRadius; ++z) {
                    if (y >= 512 || !this.canBeReplaced(worldIn.getState(mpos.set(x, y, z)).getBlock())) {
                        return false;
                    }
                }
            }
        }

        Block below = worldIn.getState(position.down()).getBlock();

        // Only these five soils carry a tree, so sand or stone under the base returns false.
        if (below != Blocks.grass && below != Blocks.dirt && below != Blocks.soil && below != Blocks.tian_soil && below != Blocks.blackened_soil) {
            return false;
        }

        this.setBaseBlock(worldIn, position.down(), topBlock);

        // The crown covers the top four levels with radii 2, 2, 1, 1 from the bottom up. Corner
        // columns are dropped on the top level and at random below it.
        for (int leafY = position.getY() + height - 3; leafY <= position.getY() + height; ++leafY) {
            int dy = leafY - (position.getY() + height);
            // Integer division truncates toward zero, so dy -3 and -2 give 1 + 1 = 2, and dy -1
            // and 0 give 1.
            int radius = 1 - dy / 2;

            for (int lx = position.getX() - radius; lx <= position.getX() + radius; ++lx) {
                int dx = lx - position.getX();

                for (int lz = position.getZ() - radius; lz <= position.getZ() + radius; ++lz) {
                    int dz = lz - position.getZ();

                    // The && binds before ||, so a corner is kept only when the coin shows nonzero
                    // and the level is not the top.
                    if (Math.abs(dx) != radius || Math.abs(dz) != radius || rand.zrange(2) != 0 && dy != 0) {
                        LocalPos leafPos = new LocalPos(lx, leafY, lz);
                        Block existing = worldIn.getState(leafPos).getBlock();

                        // Leaves only fill air, leaves or replaceable blocks, leaving solid
                        // neighbours in place.
                        if (existing == BlockMap.air || existing.isLeaves() || existing.isReplaceable()) {
                            this.setBlockNotify(worldIn, leafPos, this.leaves);
                        }
                    }
                }
            }
        }

        // The trunk goes in last and replaces the leaves in its column.
        for (int h = 0; h < height; ++h) {
            Block target = worldIn.getState(position.up(h)).getBlock();

            if (target == BlockMap.air || target.isLeaves() || target.isReplaceable()) {
                this.setBlockNotify(worldIn, position.up(h), this.log);
            }
        }

        return true;
    }
}
