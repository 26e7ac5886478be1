/*
 * A ticked block that, while dark dirt spread is enabled, makes four random tries around itself
 * per tick: dirt becomes this block, grass or swamp becomes the configured soil, and stone
 * sometimes becomes the configured rock. setSpreadBlocks supplies that soil and rock, so it has to
 * run before a tick reaches grass or stone.
 */
package server.block.natural;

import common.data.CheatTab;
import common.util.LocalPos;
import common.util.Random;

import server.block.Block;
import server.block.foliage.BlockGrass;
import server.block.foliage.BlockSwamp;
import server.vars.Vars;
import server.world.State;
import server.world.World;

public class BlockBlackenedDirt extends Block
{
	private Block soil;
	private Block rock;

	public BlockBlackenedDirt()
	{
		this.setTicked();
		this.setTab(CheatTab.NATURE);
	}

	public void setSpreadBlocks(Block soil, Block rock)
	{
		this.soil = soil;
		this.rock = rock;
	}

	@Override
	public void tick(World worldIn, LocalPos pos, State state, Random rand)
	{
		if (!Vars.darkDirtSpread) return;

		for (int i = 0; i < 4; ++i)
		{
			// Offsets come from rand.zrange minus a bias, and the larger y bias of minus three
			// pulls tries mostly below this block.
			LocalPos blockpos = pos.add(rand.zrange(3) - 1, rand.zrange(5) - 3, rand.zrange(3) - 1);
			Block block = worldIn.getState(blockpos.up()).getBlock();
			State targetState = worldIn.getState(blockpos);

			if (targetState.getBlock() instanceof BlockDirt)
			{
				worldIn.setState(blockpos, this.getState());
			}
			else if ((targetState.getBlock() instanceof BlockGrass || targetState.getBlock() instanceof BlockSwamp) && !block.isOpaque() && !block.isLiquid())
			{
				// Grass or swamp turns to soil only if the block above is neither opaque nor
				// liquid.
				worldIn.setState(blockpos, this.soil.getState());
			}
			else if (targetState.getBlock() instanceof BlockStone && rand.chance(25))
			{
				worldIn.setState(blockpos, this.rock.getState());
			}
		}
	}
}
