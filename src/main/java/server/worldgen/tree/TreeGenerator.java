/*
 * Base for tree generators: subclasses implement generate and share the log and leaf states built
 * here. They also share the canBeReplaced test that decides which existing blocks a tree may
 * overwrite, and the write helpers. Every write goes through setBlockNotify, which passes the
 * state straight to world.setState.
 */
package server.worldgen.tree;

import common.util.LocalPos;
import common.util.Random;

import server.block.Block;
import server.block.foliage.BlockLeaves;
import server.block.foliage.BlockLog;
import server.block.foliage.BlockSapling;
import server.block.foliage.BlockVine;
import server.init.BlockMap;
import server.init.Blocks;
import server.world.State;
import server.worldgen.IMutableArea;

public abstract class TreeGenerator {
	public final State log;
	public final State leaves;

	protected TreeGenerator(Block log, Block leaves) {
		this.log = log.getState();
		// Leaves of type BlockLeaves are stored with DECAY false; other leaf blocks keep their
		// default state.
		this.leaves = leaves instanceof BlockLeaves ?
				leaves.getState().withProperty(BlockLeaves.DECAY, false) :
				leaves.getState();
	}

	public abstract boolean generate(IMutableArea worldIn, Random rand, LocalPos position, Block topBlock);

	protected final boolean canBeReplaced(Block block) {
		// Besides air and the listed ground blocks, any leaves, logs, saplings and vines count as
		// replaceable, so a tree can grow through such blocks.
		return block == BlockMap.air || block.isLeaves() ||
				block == Blocks.grass || block == Blocks.swamp ||
				block == Blocks.dry_leaves || block == Blocks.dirt || block == Blocks.soil ||
				block instanceof BlockLog || block instanceof BlockSapling || block instanceof BlockVine;
	}

	protected final void setBlockNotify(IMutableArea world, LocalPos pos, State state) {
		world.setState(pos, state);
	}

	protected final void setBaseBlock(IMutableArea world, LocalPos pos, Block topBlock) {
		// A null topBlock leaves the ground as it is, and a block that already matches is not
		// rewritten.
		if (topBlock != null && world.getState(pos).getBlock() != topBlock)
			this.setBlockNotify(world, pos, topBlock.getState());
	}
}
