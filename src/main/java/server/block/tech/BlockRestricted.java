package server.block.tech;

import common.data.Property;
import common.data.PropertyBool;
import common.util.LocalPos;

import server.block.ITileEntityProvider;
import server.entity.living.Living;
import server.tileentity.TileEntity;
import server.tileentity.TileEntityRestricted;
import server.world.State;
import server.world.World;

/**
 * A restricted block cannot be used unless it has unlocked
 */
public abstract class BlockRestricted extends BlockControllable implements ITileEntityProvider {
	public static final PropertyBool OPEN = PropertyBool.create("open");

	/**
	 * Create a new restricted block
	 * @param properties All properties the block uses
	 */
	public BlockRestricted(Property ... properties) {
		super(properties);
	}

	/**
	 * Create the restricted block tile entity
	 */
	@Override
	public TileEntityRestricted createNewTileEntity() {
		return new TileEntityRestricted();
	}

	/**
	 * @return Restricted tile entity at the given position
	 * @param world World to get tile entity from
	 * @param pos Position to get tile entity at
	 */
	public TileEntityRestricted getTile(World world, LocalPos pos) {
		TileEntity te = world.getTileEntity(pos);
		// Returns null when there is no tile entity or it is of another type.
		return te instanceof TileEntityRestricted ? (TileEntityRestricted) te : null;
	}
	
	/**
	 * Try unlocking the block
	 * @param world World containing the block
	 * @param pos Position of the block
	 * @param player Player trying to unlock the block
	 * @param dm Passed on to the open check of the tile entity
	 */
	public void tryUnlock(World world, LocalPos pos, Living player, boolean dm) {
		TileEntityRestricted tile = getTile(world, pos);
		if(tile != null) {
			State state = world.getState(pos);
			// The check only runs while the block is closed. On success the block is switched as
			// if powered.
			if(!state.getValue(OPEN) && tile.checkOpen(player, player.getHeldItem(), dm)) {
				setState(world, pos, state, true);
			}
		}
	}
	
	/**
	 * @return true, if the block is locked to interaction
	 * @param world World to get tile entity from
	 * @param pos Position to get tile entity at
	 */
	public boolean isLocked(World world, LocalPos pos) {
		TileEntityRestricted tile = getTile(world, pos);
		// The block counts as locked only when its tile exists, reports locked, and OPEN is false.
		// A missing tile entity means not locked.
		return tile != null && tile.isLocked() && !world.getState(pos).getValue(OPEN);
	}

}
