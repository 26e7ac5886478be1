/*
 * Generates a tall tree with a 2x2 trunk, side branches and optional vines, building on the larger
 * tree generator it extends. generate picks a height and lets the inherited setBase check and
 * prepare the spot. It then builds a leaf cap at the top, followed by branches with leaf clumps
 * down to half the height. Last it places the trunk, with vines on its outer faces.
 */
package server.worldgen.tree;

import common.data.PropertyBool;
import common.util.ExtMath;
import common.util.LocalPos;
import common.util.Random;

import server.block.Block;
import server.block.foliage.BlockVine;
import server.init.BlockMap;
import server.world.State;
import server.worldgen.IMutableArea;

public class TreeGenVeryTall extends TreeGenBig {
	/**
	 * Vine state, or null when vines are off; setVines checks it before every placement.
	 */
	public final State vines;

	public TreeGenVeryTall(Block log, Block leaves, Block vines, int min, int range) {
		super(log, leaves, min, range);
		// A null vines block turns off all vine placement.
		this.vines = vines == null ? null : vines.getState();
	}

	@Override
	public boolean generate(final IMutableArea worldIn, final Random rand, final LocalPos position, final Block topBlock) {
		final int i = this.getHeight(rand);
		// A false result from setBase ends the tree before this method writes any block.
		if (!this.setBase(worldIn, rand, position, i, topBlock))
			return false;
		// The leaf cap's top layer sits at the trunk top, i blocks above the base.
		this.setLeavesDown(worldIn, position.up(i), 2);

		// Branch heights start a few blocks below the top and step down by at least 2. For
		// example, base y=64 and i=20 give a first dy of at most 82, and the loop stops once dy
		// reaches 74 or less.
		for (int dy = position.getY() + i - 2 - rand.zrange(4); dy > position.getY() + i / 2; dy -= 2 + rand.zrange(4)) {
			float f = rand.floatv() * (float) Math.PI * 2F;
			int x = position.getX() + (int) (0.5F + ExtMath.cos(f) * 4.0F);
			int z = position.getZ() + (int) (0.5F + ExtMath.sin(f) * 4.0F);

			for (int j = 0; j < 5; ++j) {
				// The 1.5 offset centres the branch between the trunk columns; the loop leaves x
				// and z at the tip (j=4).
				x = position.getX() + (int) (1.5F + ExtMath.cos(f) * j);
				z = position.getZ() + (int) (1.5F + ExtMath.sin(f) * j);
				// j/2 lifts the branch one block every two steps: j=0,1 land at dy-3, j=2,3 at
				// dy-2, and j=4 at dy-1.
				this.setBlockNotify(worldIn, new LocalPos(x, dy - 3 + j / 2, z), this.log);
			}

			int k = 1 + rand.zrange(2);

			// Leaf radius 1 - l grows downward: with k=2, Y=dy-2, dy-1 and dy get radius 3, 2 and
			// 1.
			for (int Y = dy - k; Y <= dy; ++Y) {
				int l = Y - dy;
				this.setLeavesRad(worldIn, new LocalPos(x, Y, z), 1 - l);
			}
		}

		// The base column runs up to i-1, while the other three columns stop one block lower. Each
		// column puts vines on its two outer faces, facing back toward the log, except on layer
		// H=0.
		for (int H = 0; H < i; ++H) {
			LocalPos pos = position.up(H);
			// Only replaceable blocks become logs, and vines are tried only beside logs placed
			// here.
			if (canBeReplaced(worldIn.getState(pos).getBlock())) {
				this.setBlockNotify(worldIn, pos, log);
				if (H > 0) {
					this.setVines(worldIn, rand, pos.west(), BlockVine.EAST);
					this.setVines(worldIn, rand, pos.north(), BlockVine.SOUTH);
				}
			}
			if (H < i - 1) {
				pos = pos.east();
				if (canBeReplaced(worldIn.getState(pos).getBlock())) {
					this.setBlockNotify(worldIn, pos, log);
					if (H > 0) {
						this.setVines(worldIn, rand, pos.east(), BlockVine.WEST);
						this.setVines(worldIn, rand, pos.north(), BlockVine.SOUTH);
					}
				}
				pos = pos.south();
				if (canBeReplaced(worldIn.getState(pos).getBlock())) {
					this.setBlockNotify(worldIn, pos, log);
					if (H > 0) {
						this.setVines(worldIn, rand, pos.east(), BlockVine.WEST);
						this.setVines(worldIn, rand, pos.south(), BlockVine.NORTH);
					}
				}
				pos = pos.west();
				if (canBeReplaced(worldIn.getState(pos).getBlock())) {
					this.setBlockNotify(worldIn, pos, log);
					if (H > 0) {
						this.setVines(worldIn, rand, pos.west(), BlockVine.EAST);
						this.setVines(worldIn, rand, pos.south(), BlockVine.NORTH);
					}
				}
			}
		}
		return true;
	}

	private void setVines(IMutableArea world, Random rand, LocalPos pos, PropertyBool prop) {
		// Vines need air and are skipped whenever rand.zrange(3) is 0.
		if (vines != null && rand.zrange(3) > 0 && world.getState(pos).getBlock() == BlockMap.air)
			this.setBlockNotify(world, pos, vines.withProperty(prop, true));
	}

	private void setLeavesDown(IMutableArea world, LocalPos pos, int range) {
		// Three layers run from two below pos up to pos; radius range+1-dy shrinks upward, so
		// range 2 gives 5, 4, 3.
		int down = 2;
		for (int dy = -down; dy <= 0; ++dy)
			this.setLeaves(world, pos.up(dy), range + 1 - dy);
	}
}
