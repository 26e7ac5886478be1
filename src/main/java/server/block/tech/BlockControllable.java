package server.block.tech;

import common.data.Color;
import common.data.ItemControl;
import common.data.Property;
import common.util.LocalPos;
import common.util.Side;

import server.block.Block;
import server.entity.living.Living;
import server.world.State;
import server.world.World;

/**
 * Base for blocks that a BlockTrigger can switch. A dm use with QUARTERNARY connects the block to
 * the trigger the player selected, or cuts its connection if it already has a sender.
 */
public abstract class BlockControllable extends Block {
	public BlockControllable(Property... properties) {
		super(properties);
	}

	/**
	 * Sets the powered state sent by a trigger. Returning false drops the connection.
	 */
	public abstract boolean setState(World world, LocalPos pos, State state, boolean powered);

	@Override
	public boolean onUse(World worldIn, LocalPos pos, State state, Living playerIn, ItemControl control, Side side, float hitX, float hitY, float hitZ, boolean dm) {
		if(control != ItemControl.QUARTERNARY || !dm)
			return false;

		playerIn.connection.finishConnection(pos);
		return true;
	}

	@Override
	public String getBlockAction(ItemControl action) {
		return action == ItemControl.QUARTERNARY ? (Color.DM + "Verbinden / Trennen") : super.getBlockAction(action);
	}
}
