/*
 * Builds ice for a given liquid: the constructor registers it with the static liquid as that
 * liquid's ice at the freezing temperature, then gets the flowing form from the liquid. With ice
 * melting enabled, a tick above that temperature turns it into the static liquid. Breaking it may
 * leave flowing liquid, and in both cases it becomes air where water vaporizes at that position.
 */
package server.block.natural;

import common.data.CheatTab;
import common.data.Equipment;
import common.util.LocalPos;
import common.util.Random;

import server.block.Block;
import server.block.BlockDynamicLiquid;
import server.block.BlockStaticLiquid;
import server.entity.living.Living;
import server.init.SoundsAll;
import server.vars.Vars;
import server.world.State;
import server.world.World;

public class BlockIce extends Block
{
	private final BlockStaticLiquid staticLiquid;
	private final BlockDynamicLiquid flowingLiquid;
	private final float freezeTemp;

	public BlockIce(BlockStaticLiquid staticLiquid, float freezeTemp)
	{
		this.setSlipperiness(0.98F);
		this.setTicked();
		this.setTab(CheatTab.DM_BLOCKS);
		this.setMiningTool(Equipment.PICKAXE, 0);
		this.setSound(SoundsAll.GLASS);
		staticLiquid.setIceBlock(this, freezeTemp);
		this.staticLiquid = staticLiquid;
		this.flowingLiquid = staticLiquid.getFlowingBlock();
		this.freezeTemp = freezeTemp;
	}

	public void postBroken(World world, Living player, LocalPos pos, State state)
	{
		if (world.doesWaterVaporize(pos))
		{
			// Where water vaporizes, the block becomes air and the normal post-break handling is
			// skipped.
			world.setBlockToAir(pos);
		}
		else
		{
			super.postBroken(world, player, pos, state);
			Block block = world.getState(pos.down()).getBlock();

			// Flowing liquid is placed only when the block below blocks or is liquid; otherwise
			// the position stays as super.postBroken left it.
			if (block.isBlocking() || block.isLiquid())
			{
				world.setState(pos, this.flowingLiquid.getState());
			}
		}
	}

	protected int getDropAmount(Random rand)
	{
		// No item drops, so breaking leaves liquid or air, and silk harvest is refused further
		// down.
		return 0;
	}

	public void tick(World world, LocalPos pos, State state, Random rand)
	{
		if (Vars.iceMelt && world.getTemperatureC(pos) > this.freezeTemp)
		{
			if (world.doesWaterVaporize(pos))
			{
				world.setBlockToAir(pos);
			}
			else
			{
				world.setState(pos, this.staticLiquid.getState());
			}
		}
	}

	@Override
	public boolean hasRegisteredItem()
	{
		return false;
	}

	@Override
	public boolean canSilkHarvest()
	{
		return false;
	}
}
