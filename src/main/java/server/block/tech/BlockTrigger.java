/*
 * Abstract base for DM-only trigger blocks that send a boolean signal to linked receiver blocks.
 * Each trigger carries a POWERED property on top of the properties its subclass passes in. In DM
 * mode, the tertiary and quarternary controls begin a connect or disconnect-all action on the
 * player's connection. updateTrigger sends the signal to every receiver of one trigger, and
 * updateInput sends it to a single receiver. A receiver whose setState returns false is unlinked.
 * Triggers never drop anything.
 */
package server.block.tech;

import common.data.CheatTab;
import common.data.Color;
import common.data.ItemControl;
import common.data.Property;
import common.data.PropertyBool;
import common.util.LocalPos;
import common.util.Random;
import common.util.Side;

import java.util.Iterator;
import java.util.List;

import server.block.Block;
import server.entity.living.Living;
import server.world.State;
import server.world.World;

public abstract class BlockTrigger extends Block {
	public static final PropertyBool POWERED = PropertyBool.create("powered");

	public BlockTrigger(Property... properties) {
		super(union(properties, POWERED));
		this.setTab(CheatTab.DM_BLOCKS);
	}

	@Override
	public boolean onUse(World worldIn, LocalPos pos, State state, Living playerIn, ItemControl control, Side side, float hitX, float hitY, float hitZ, boolean dm) {
		if ((control != ItemControl.TERTIARY && control != ItemControl.QUARTERNARY) || !dm) {
			return false;
		}

		// The flag is true for tertiary and false for quarternary, which tells the connection
		// which of the two actions was chosen.
		playerIn.connection.startConnection(pos, control == ItemControl.TERTIARY);
		return true;
	}

	@Override
	public String getBlockAction(ItemControl action) {
		return action == ItemControl.TERTIARY ? (Color.DM + "Verbinden") : (action == ItemControl.QUARTERNARY ? (Color.DM + "Alles Trennen") : super.getBlockAction(action));
	}

	/**
	 * Blocks at receiver positions that are not BlockControllable are skipped and stay in the
	 * list.
	 */
	public void updateTrigger(World world, LocalPos tx, boolean triggered) {
		List<LocalPos> list = world.getReceivers(tx);

		if (list == null) {
			return;
		}

		Iterator<LocalPos> iter = list.iterator();

		// Failed receivers are removed with iter.remove(). Removing them from the list directly
		// would break the iteration.
		while (iter.hasNext()) {
			LocalPos rx = iter.next();
			LocalPos loc = new LocalPos(rx);
			State remote = world.getState(loc);
			Block block;

			if ((block = remote.getBlock()) instanceof BlockControllable) {
				BlockControllable controllable = (BlockControllable) block;

				if (!controllable.setState(world, loc, remote, triggered)) {
					// A rejected receiver is removed from the inverse connection map and from this
					// trigger's receiver list, and a disconnect packet is sent for it.
					world.getInvConnections().remove(rx);
					iter.remove();
					world.sendDisconnectPacket(rx);
				}
			}
		}

		// Once a trigger has no receivers left, its own entry is removed from the connection map.
		if (list.isEmpty()) {
			world.getConnections().remove(tx);
		}
	}

	/**
	 * This does the same work as updateTrigger for one receiver, but leaves the unlinking to
	 * world.disconnect.
	 */
	public static void updateInput(World world, LocalPos rx, boolean output) {
		State remote = world.getState(rx);
		Block block;

		if ((block = remote.getBlock()) instanceof BlockControllable) {
			BlockControllable controllable = (BlockControllable) block;

			if (!controllable.setState(world, rx, remote, output)) {
				world.disconnect(rx);
			}
		}
	}

	/**
	 * The default uses only the stored POWERED value, and the world and position are not read.
	 */
	public boolean isTriggered(World world, LocalPos pos, State state) {
		return state.getValue(POWERED);
	}

	@Override
	public final boolean hasDmItem() {
		return true;
	}

	@Override
	public final boolean canSilkHarvest() {
		return false;
	}

	@Override
	protected final int getDropAmount(Random rand) {
		return 0;
	}
}
