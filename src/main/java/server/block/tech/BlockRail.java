package server.block.tech;

import common.assets.GuiPosition;
import common.assets.Model;
import common.assets.ModelRotation;
import common.data.CheatTab;
import common.data.IBlockRail;
import common.util.Axis;
import common.util.BoundingBox;
import common.util.LocalPos;
import common.util.Side;

import java.util.ArrayList;
import java.util.List;

import server.block.Block;
import server.world.State;
import server.world.World;

/**
 * The rail block is used to form paths for a proper rail-train
 */
public class BlockRail extends BlockControllable implements IBlockRail {

	/**
	 * @return true, if the given position is a rail-block
	 * @param worldIn World where to check in 
	 * @param pos Position to look at
	 */
	public static boolean isRailBlock(World worldIn, LocalPos pos) {
		return isRailBlock(worldIn.getState(pos));
	}

	/**
	 * @return true, if the given state is a rail-block
	 */
	public static boolean isRailBlock(State state) {
		Block block = state.getBlock();
		return block instanceof IBlockRail;
	}

	
	/**
	 * Create a new rail block
	 */
	public BlockRail() {
		super(SHAPE);
		setBlockBounds(0, 0, 0, 1, 0.125F, 1);
		setTab(CheatTab.TECHNOLOGY);
		setDefaultState(getBaseState().withProperty(SHAPE, RailDirection.NORTH_SOUTH));
		setNoCube();
		setItemPosition(GuiPosition.SMALL_FLAT);
		setForceReplaceable();
	}

	@Override
	public BoundingBox getCollisionBox(State state) {
		// Returning null gives the rail no collision box, so entities pass through it.
		return null;
	}
	
	@Override
	public void setBlockBounds(State state) {
		RailDirection dir = state.getValue(SHAPE);
		if(dir.isAscending()) {
			// Ascending rails use the taller 0.625 box; flat shapes keep the 0.125 box set in the
			// constructor.
			setBlockBounds(0, 0, 0, 1, 0.625F, 1);
		} else {
			setBlockBounds(0, 0, 0, 1, 0.125F, 1);
		}
	}

	@Override
	public boolean canPlace(World worldIn, LocalPos pos) {
		return worldIn.isBlockSolid(pos.down());
	}

	@Override
	public void onAdded(World worldIn, LocalPos pos, State state) {
		applyState(worldIn, pos, state, true);
	}

	@Override
	public void onUpdate(World worldIn, LocalPos pos, State state, Block neighborBlock) {
		RailDirection dir = state.getValue(SHAPE);
		boolean drop = false;
		if (!worldIn.isBlockSolid(pos.down())) {
			drop = true;
		}

		// An ascending rail also needs a solid block on the side it rises toward, where its upper
		// end connects.
		if (dir == RailDirection.ASCENDING_EAST && !worldIn.isBlockSolid(pos.east())) {
			drop = true;
		} else if (dir == RailDirection.ASCENDING_WEST && !worldIn.isBlockSolid(pos.west())) {
			drop = true;
		} else if (dir == RailDirection.ASCENDING_NORTH && !worldIn.isBlockSolid(pos.north())) {
			drop = true;
		} else if (dir == RailDirection.ASCENDING_SOUTH && !worldIn.isBlockSolid(pos.south())) {
			drop = true;
		}

		if (drop) {
			// Drops use the state before the block is cleared to air.
			drop(worldIn, pos, state, 0, null);
			worldIn.setBlockToAir(pos);
		} else {
			// A rail that stays in place may still need to re-link to its neighbours.
			onNeighborChangedInternal(worldIn, pos, state, neighborBlock);
		}
	}

	/**
	 * Configure the rail to match its connections
	 * @param worldIn World to set states within
	 * @param pos Position of this rail
	 * @param state Current state of the rail
	 * @param force Indicates wether to force the current configuration
	 */
	protected void applyState(World worldIn, LocalPos pos, State state, boolean force) {
		(new Rail(worldIn, pos, state)).setDirection(false, force);
	}

	@Override
	public boolean setState(World world, LocalPos pos, State state, boolean powered) {
		(new Rail(world, pos, state)).setDirection(powered, true);
		return true;
	}
	
	@Override
	public void onRemoved(World worldIn, LocalPos pos, State state) {
		super.onRemoved(worldIn, pos, state);

		if (state.getValue(SHAPE).isAscending()) {
			// Rails joined to the raised end sit next to pos.up(), so those neighbours are
			// notified as well.
			worldIn.notifyNeighborsOfStateChange(pos.up(), this);
		}
	}
	
	@Override
	public boolean isMagnetic() {
		return true;
	}
	
	@Override
	public Model getModel(String name, State state) {
		RailDirection dir = state.getValue(SHAPE);
		switch(dir) {
		case ASCENDING_EAST:
		case ASCENDING_NORTH:
			return new Model(name).add(0, 9, 0, 16, 9, 16).rotate(8, 9, 8, Axis.X, 45, true)
					.d().uv(0, 16, 16, 0).noCull().u().uv(0, 0, 16, 16).noCull()
					.rotate(dir == RailDirection.ASCENDING_EAST ? ModelRotation.X0_Y90 : ModelRotation.X0_Y0);
		case ASCENDING_WEST:
		case ASCENDING_SOUTH:
			return new Model(name).add(0, 9, 0, 16, 9, 16).rotate(8, 9, 8, Axis.X, -45, true)
					.d().uv(0, 16, 16, 0).noCull().u().uv(0, 0, 16, 16).noCull()
					.rotate(dir == RailDirection.ASCENDING_WEST ? ModelRotation.X0_Y90 : ModelRotation.X0_Y0);
		case SOUTH_EAST:
		case SOUTH_WEST:
		case NORTH_WEST:
		case NORTH_EAST:
			return new Model(name + "_turned").add(0, 1, 0, 16, 1, 16)
					.d().uv(0, 16, 16, 0).noCull().u().uv(0, 0, 16, 16).noCull()
					.rotate(dir == RailDirection.SOUTH_WEST ? ModelRotation.X0_Y90 : 
						dir == RailDirection.NORTH_WEST ? ModelRotation.X0_Y180 :
							dir == RailDirection.NORTH_EAST ? ModelRotation.X0_Y270 : ModelRotation.X0_Y0);
		default:
			return new Model(name).add(0, 1, 0, 16, 1, 16)
					.d().uv(0, 16, 16, 0).noCull().u().uv(0, 0, 16, 16).noCull()
					.rotate(dir == RailDirection.EAST_WEST ? ModelRotation.X0_Y90 : ModelRotation.X0_Y0);
		}
	}
	
	protected void onNeighborChangedInternal(World worldIn, LocalPos pos, State state, Block neighborBlock) {
		Rail rail = new Rail(worldIn, pos, state);
		int i = rail.countAdjacentRails();
		// The rail is only re-laid when exactly three horizontal neighbours hold a rail at the
		// same level, one above or one below. force is false, so nothing is written unless the
		// shape changes.
		if (i == 3) {
			applyState(worldIn, pos, state, false);
		}
	}
	
	/**
	 * Rail block helper class
	 */
	public class Rail {
		private final World world;
		private final LocalPos pos;
		private State state;
		/**
		 * Holds at most two connection ends for the current shape; findRails swaps them for the
		 * real rail positions or drops them.
		 */
		private final List<LocalPos> positionCache = new ArrayList<LocalPos>();

		/**
		 * Create a new rail helper with the given settings
		 * @param world World to set state within
		 * @param pos Position of this rail
		 * @param state State of the rail
		 */
		public Rail(World world, LocalPos pos, State state) {
			this.world = world;
			this.pos = pos;
			this.state = state;
			RailDirection dir = state.getValue(BlockRail.SHAPE);
			cachePositions(dir);
		}

		/**
		 * Cache all connection positions for the given state
		 * @param dir Shape of the rail to cache positions for
		 */
		private void cachePositions(RailDirection dir) {
			positionCache.clear();
			
			switch(dir) {
			case NORTH_SOUTH: {
				positionCache.add(pos.north());
				positionCache.add(pos.south());
				break;
			}
			case EAST_WEST: {
				positionCache.add(pos.west());
				positionCache.add(pos.east());
				break;
			}
			case ASCENDING_EAST: {
				positionCache.add(pos.west());
				// The raised end of an ascending shape connects one level up.
				positionCache.add(pos.east().up());
				break;
			}
			case ASCENDING_WEST: {
				positionCache.add(pos.west().up());
				positionCache.add(pos.east());
				break;
			}
			case ASCENDING_NORTH: {
				positionCache.add(pos.north().up());
				positionCache.add(pos.south());
				break;
			}
			case ASCENDING_SOUTH: {
				positionCache.add(pos.north());
				positionCache.add(pos.south().up());
				break;
			}
			case SOUTH_EAST: {
				positionCache.add(pos.east());
				positionCache.add(pos.south());
				break;
			}
			case SOUTH_WEST: {
				positionCache.add(pos.west());
				positionCache.add(pos.south());
				break;
			}
			case NORTH_WEST: {
				positionCache.add(pos.west());
				positionCache.add(pos.north());
				break;
			}
			case NORTH_EAST: {
				positionCache.add(pos.east());
				positionCache.add(pos.north());
				break;
			}
			default: break;
			}
		}

		/**
		 * Cache all connected rails
		 */
		private void findRails() {
			for(int i = 0; i < positionCache.size(); i++) {
				Rail rail = findRailAt(positionCache.get(i));
				if(rail != null && rail.hasRail(this)) {
					// Stores where the rail really is, which may be one level higher or lower.
					// remove(i--) keeps the index on the next entry after a removal.
					positionCache.set(i, rail.pos);
				} else {
					positionCache.remove(i--);
				}
			}
		}

		/**
		 * @return true, if a rail exists at the given position
		 * @param pos Position to look at
		 */
		private boolean hasRailAt(LocalPos pos) {
			return isRailBlock(world, pos) || isRailBlock(world, pos.up())
					|| isRailBlock(world, pos.down());
		}

		/**
		 * @return Rail-instance at the given position, or null
		 * @param pos Position to look at
		 */
		private Rail findRailAt(LocalPos pos) {
			State state = world.getState(pos);
			if(isRailBlock(state)) {
				return new Rail(world, pos, state);
			} else {
				LocalPos offs = pos.up();
				state = world.getState(offs);
				if(isRailBlock(state)) {
					return new Rail(world, offs, state);
				} else {
					offs = pos.down();
					state = world.getState(offs);
					return isRailBlock(state) ? new Rail(world, offs, state) : null;
				}
			}
		}

		/**
		 * @return true, if the given rail is connected to this rail
		 * @param rail Rail to look for
		 */
		private boolean hasRail(Rail rail) {
			return hasPosition(rail.pos);
		}

		/**
		 * @return true, if this rail is connected at the given position
		 * @param pos Position to look at
		 */
		private boolean hasPosition(LocalPos pos) {
			for(int i = 0; i < positionCache.size(); i++) {
				LocalPos blockpos = positionCache.get(i);
				// Y is ignored, so a link to a rail one level up or down still matches.
				if(blockpos.getX() == pos.getX() && blockpos.getZ() == pos.getZ()) {
					return true;
				}
			}
			return false;
		}

		/**
		 * @return the number of adjacent rails
		 */
		protected int countAdjacentRails() {
			int i = 0;
			for(Side side : Side.HORIZONTAL) {
				if(hasRailAt(pos.offset(side))) {
					++i;
				}
			}
			return i;
		}

		/**
		 * @return true, if the given rail can be connected to this rail
		 * @param rail Rail to connect
		 */
		private boolean isPresent(Rail rail) {
			// True if this rail already links to the given one, or if it does not have exactly two
			// live ends and so has a free end.
			return hasRail(rail) || positionCache.size() != 2;
		}

		/**
		 * Update the state according to the current connections
		 * @param rail Rail to connect
		 */
		private void updateState(Rail rail) {
			// The new link is added before the shape is derived from the cache. No further
			// neighbours are updated from here, so the change spreads only one rail away.
			positionCache.add(rail.pos);
			
			LocalPos north = pos.north();
			LocalPos south = pos.south();
			LocalPos west = pos.west();
			LocalPos east = pos.east();
			
			boolean hasNorth = hasPosition(north);
			boolean hasSouth = hasPosition(south);
			boolean hasWest = hasPosition(west);
			boolean hasEast = hasPosition(east);
			RailDirection dir = null;

			if (hasNorth || hasSouth) {
				dir = RailDirection.NORTH_SOUTH;
			}
			// When both axes have links, east-west overrides north-south; a corner then replaces
			// either if exactly two adjacent sides match.
			if (hasWest || hasEast) {
				dir = RailDirection.EAST_WEST;
			}
			if (hasSouth && hasEast && !hasNorth && !hasWest) {
				dir = RailDirection.SOUTH_EAST;
			}
			if (hasSouth && hasWest && !hasNorth && !hasEast) {
				dir = RailDirection.SOUTH_WEST;
			}
			if (hasNorth && hasWest && !hasSouth && !hasEast) {
				dir = RailDirection.NORTH_WEST;
			}
			if (hasNorth && hasEast && !hasSouth && !hasWest) {
				dir = RailDirection.NORTH_EAST;
			}
			// South is checked after north, so a raised rail on both ends yields ASCENDING_SOUTH.
			if (dir == RailDirection.NORTH_SOUTH) {
				if (isRailBlock(world, north.up())) {
					dir = RailDirection.ASCENDING_NORTH;
				}
				if (isRailBlock(world, south.up())) {
					dir = RailDirection.ASCENDING_SOUTH;
				}
			}
			if (dir == RailDirection.EAST_WEST) {
				if (isRailBlock(world, east.up())) {
					dir = RailDirection.ASCENDING_EAST;
				}
				if (isRailBlock(world, west.up())) {
					dir = RailDirection.ASCENDING_WEST;
				}
			}
			// With no links at all, the rail falls back to north-south.
			if (dir == null) {
				dir = RailDirection.NORTH_SOUTH;
			}
			
			state = state.withProperty(SHAPE, dir);
			world.setState(pos, state, true);
		}

		/**
		 * @return true, if the given position is a valid connection point
		 * @param pos Position to be checked
		 */
		private boolean isValid(LocalPos pos) {
			Rail rail = findRailAt(pos);
			if(rail == null) return false;
			rail.findRails();
			return rail.isPresent(this);
		}

		/**
		 * Change the direction at the current position
		 * @param switched Indicates wether to switch the rail in case of conflict
		 * @param force Indicates wether to force the current configuration
		 * @return This rail
		 */
		public Rail setDirection(boolean switched, boolean force) {
			LocalPos north = pos.north();
			LocalPos south = pos.south();
			LocalPos west = pos.west();
			LocalPos east = pos.east();
			// A side counts when a rail there, at any of the three levels, has a free end or
			// already links here.
			boolean northValid = isValid(north);
			boolean southValid = isValid(south);
			boolean westValid = isValid(west);
			boolean eastValid = isValid(east);
			RailDirection dir = null;
			
			if ((northValid || southValid) && !westValid && !eastValid) {
				dir = RailDirection.NORTH_SOUTH;
			}
			if ((westValid || eastValid) && !northValid && !southValid) {
				dir = RailDirection.EAST_WEST;
			}
			if (southValid && eastValid && !northValid && !westValid) {
				dir = RailDirection.SOUTH_EAST;
			}
			if (southValid && westValid && !northValid && !eastValid) {
				dir = RailDirection.SOUTH_WEST;
			}
			if (northValid && westValid && !southValid && !eastValid) {
				dir = RailDirection.NORTH_WEST;
			}
			if (northValid && eastValid && !southValid && !westValid) {
				dir = RailDirection.NORTH_EAST;
			}
			// dir is still null when no side is valid or three or four sides are valid.
			if(dir == null) {
				if (northValid || southValid) {
					dir = RailDirection.NORTH_SOUTH;
				}
				if (westValid || eastValid) {
					dir = RailDirection.EAST_WEST;
				}
				// Later assignments win, so the two branches rank corners in reverse order. With
				// north, east and south valid, switched gives NORTH_EAST and unswitched gives
				// SOUTH_EAST; with all four valid, NORTH_WEST versus SOUTH_EAST.
				if (switched) {
					if (southValid && eastValid) {
						dir = RailDirection.SOUTH_EAST;
					}
					if (westValid && southValid) {
						dir = RailDirection.SOUTH_WEST;
					}
					if (eastValid && northValid) {
						dir = RailDirection.NORTH_EAST;
					}
					if (northValid && westValid) {
						dir = RailDirection.NORTH_WEST;
					}
				} else {
					if (northValid && westValid) {
						dir = RailDirection.NORTH_WEST;
					}
					if (eastValid && northValid) {
						dir = RailDirection.NORTH_EAST;
					}
					if (westValid && southValid) {
						dir = RailDirection.SOUTH_WEST;
					}
					if (southValid && eastValid) {
						dir = RailDirection.SOUTH_EAST;
					}
				}
			}
			if (dir == RailDirection.NORTH_SOUTH) {
				if (isRailBlock(world, north.up())) {
					dir = RailDirection.ASCENDING_NORTH;
				}
				if (isRailBlock(world, south.up())) {
					dir = RailDirection.ASCENDING_SOUTH;
				}
			}
			if (dir == RailDirection.EAST_WEST) {
				if (isRailBlock(world, east.up())) {
					dir = RailDirection.ASCENDING_EAST;
				}
				if (isRailBlock(world, west.up())) {
					dir = RailDirection.ASCENDING_WEST;
				}
			}
			if (dir == null) {
				dir = RailDirection.NORTH_SOUTH;
			}
			// The cache must match the new shape before neighbours are visited below.
			cachePositions(dir);		
			state = state.withProperty(SHAPE, dir);
			
			// Writes and re-links neighbours only when forced or when the world holds a different
			// state.
			if (force || world.getState(pos) != state) {
				world.setState(pos, state, true);
				for (int i = 0; i < positionCache.size(); i++) {
					Rail rail = findRailAt(positionCache.get(i));
					if(rail != null) {
						rail.findRails();
						if(rail.isPresent(this)) {
							// Each neighbour with a free end or an existing link turns toward this
							// rail.
							rail.updateState(this);
						}
					}
				}
			}
			return this;
		}

		/**
		 * @return the final state of this rail
		 */
		public State getBlockState() {
			return state;
		}
	}

}
