/*
 * Implements a two-block door whose lower and upper halves are separate block states that share
 * facing, hinge and open values. Placing writes both halves at once and picks the hinge side from
 * the neighbouring blocks. Using the door, or a powered state change, flips the open flag on both
 * halves together. Neighbour updates remove a half that has lost its partner or its support, and
 * only the lower half drops the item. The tile lookup, the collision box and the model are all
 * derived from the half, facing, hinge and open values.
 */
package server.block.tech;

import common.assets.GuiPosition;
import common.assets.Model;
import common.assets.ModelRotation;
import common.data.CheatTab;
import common.data.ItemControl;
import common.data.ItemWeight;
import common.data.PropertyEnum;
import common.data.Rotatable;
import common.util.Enumerable;
import common.util.LocalPos;
import common.util.Random;
import common.util.Side;

import java.util.ArrayList;
import java.util.List;

import server.block.Block;
import server.entity.living.Living;
import server.init.BlockMap;
import server.init.SoundsAll;
import server.init.WoodType;
import server.item.Item;
import server.item.ItemStack;
import server.tileentity.TileEntityRestricted;
import server.world.IBlockArea;
import server.world.State;
import server.world.World;

public class BlockDoor extends BlockRestricted implements Rotatable
{
	/**
	 * Hinge side, stored in each half's state; both enums report the same lowercase name from
	 * toString, getName and getDisplay.
	 */
	public static enum DoorHinge implements Enumerable<DoorHinge>
	{
		LEFT,
		RIGHT;
		
		public String toString()
		{
			return this.getName();
		}

		@Override
		public String getName()
		{
			return this == LEFT ? "left" : "right";
		}

		@Override
		public String getDisplay()
		{
			return this.getName();
		}
	}

	/**
	 * Which of the two stacked blocks a state describes; several methods branch on this to find
	 * the partner half one block up or down.
	 */
	public static enum DoorHalf implements Enumerable<DoorHalf>
	{
		UPPER,
		LOWER;
		
		public String toString()
		{
			return this.getName();
		}

		@Override
		public String getName()
		{
			return this == UPPER ? "upper" : "lower";
		}

		@Override
		public String getDisplay()
		{
			return this.getName();
		}
	}
	
	public static final PropertyEnum<DoorHinge> HINGE = PropertyEnum.create("hinge", DoorHinge.class, DoorHinge.values());
	public static final PropertyEnum<DoorHalf> HALF = PropertyEnum.create("half", DoorHalf.class, DoorHalf.values());
	
	/**
	 * Every BlockDoor ever constructed adds itself here, so the list holds all door variants in
	 * creation order.
	 */
	public static final List<BlockDoor> DOORS = new ArrayList<BlockDoor>();
	
	private final boolean magnetic;
	
	/**
	 * Stays null until setCraftingTypes is called; the getter returns the same array reference.
	 */
	private WoodType[] craftingTypes;

	public BlockDoor(boolean magnetic)
	{
		super(HALF, FACING, OPEN, HINGE);
		this.magnetic = magnetic;
		// The default state is a closed lower half, facing north with the hinge on the left.
		this.setDefaultState(this.getBaseState().withProperty(FACING, Side.NORTH).withProperty(OPEN, false).withProperty(HINGE, DoorHinge.LEFT).withProperty(HALF, DoorHalf.LOWER));
		// The item is shown with the upper-half state facing north rather than the default lower
		// half.
		this.setItemState(this.getState().withProperty(HALF, DoorHalf.UPPER).withProperty(FACING, Side.NORTH));
		this.setNoCube();
		this.setItemPosition(GuiPosition.PANE_SIDE);
		this.setTab(CheatTab.TECHNOLOGY);
		DOORS.add(this);
	}

	/**
	 * Ignores the passed state and forwards the powered flag to toggleDoor as the wanted open
	 * value; it returns true even when nothing changes.
	 */
	@Override
	public boolean setState(World world, LocalPos pos, State state, boolean powered)
	{
		this.toggleDoor(world, pos, powered);
		return true;
	}
	
	public BlockDoor setCraftingTypes(WoodType... types)
	{
		this.craftingTypes = types;
		return this;
	}
	
	public WoodType[] getCraftingTypes()
	{
		return this.craftingTypes;
	}
	
	/**
	 * Open doors can be walked through; closed ones block movement.
	 */
	@Override
	public boolean isPassable(IBlockArea world, LocalPos pos)
	{
		return world.getState(pos).getValue(OPEN);
	}

	/**
	 * Starts with a 1x2x1 box and then replaces it with a slab 0.1875 thick along one edge, chosen
	 * by facing and, when open, also by hinge. For example, a closed door facing EAST gets x from
	 * 0 to 0.1875, and an open right-hinged one facing EAST gets z from 0.8125 to 1. A facing
	 * other than the four horizontal sides keeps the 1x2x1 box.
	 */
	@Override
	public void setBlockBounds(State state)
	{
		float thick = 0.1875F;
		this.setBlockBounds(0.0F, 0.0F, 0.0F, 1.0F, 2.0F, 1.0F);
		Side facing = state.getValue(FACING);
		boolean open = state.getValue(OPEN);
		boolean right = state.getValue(HINGE) == DoorHinge.RIGHT;
		
		if(open)
		{
			if(facing == Side.EAST)
			{
				if(!right)
				{
					this.setBlockBounds(0.0F, 0.0F, 0.0F, 1.0F, 1.0F, thick);
				}
				else
				{
					this.setBlockBounds(0.0F, 0.0F, 1.0F - thick, 1.0F, 1.0F, 1.0F);
				}
			}
			else if(facing == Side.SOUTH)
			{
				if(!right)
				{
					this.setBlockBounds(1.0F - thick, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
				}
				else
				{
					this.setBlockBounds(0.0F, 0.0F, 0.0F, thick, 1.0F, 1.0F);
				}
			}
			else if(facing == Side.WEST)
			{
				if(!right)
				{
					this.setBlockBounds(0.0F, 0.0F, 1.0F - thick, 1.0F, 1.0F, 1.0F);
				}
				else
				{
					this.setBlockBounds(0.0F, 0.0F, 0.0F,  1.0F, 1.0F, thick);
				}
			}
			else if(facing == Side.NORTH)
			{
				if(!right)
				{
					this.setBlockBounds(0.0F, 0.0F, 0.0F, thick, 1.0F, 1.0F);
				}
				else
				{
					this.setBlockBounds(1.0F - thick, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
				}
			}
		}
		else
		{
			if(facing == Side.EAST)
			{
				this.setBlockBounds(0.0F, 0.0F, 0.0F, thick, 1.0F, 1.0F);
			}
			else if(facing == Side.SOUTH)
			{
				this.setBlockBounds(0.0F, 0.0F, 0.0F, 1.0F, 1.0F, thick);
			}
			else if(facing == Side.WEST)
			{
				this.setBlockBounds(1.0F - thick, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
			}
			else if(facing == Side.NORTH)
			{
				this.setBlockBounds(0.0F, 0.0F, 1.0F - thick, 1.0F, 1.0F, 1.0F);
			}
		}
	}

	/**
	 * The tile belongs to the lower half. An upper half looks one block down and returns null if
	 * that block is not this door.
	 */
	@Override
	public TileEntityRestricted getTile(World world, LocalPos pos)
	{
		State state = world.getState(pos);
		
		if(state.getValue(HALF) == DoorHalf.UPPER)
		{
			pos = pos.down();
			
			if(world.getState(pos).getBlock() != this)
			{
				return null;
			}
		}
		
		return super.getTile(world, pos);
	}

	@Override
	public boolean onUse(World world, LocalPos pos, State state, Living player, ItemControl control, Side side, float hitX, float hitY, float hitZ, boolean dm)
	{
		if(control != ItemControl.SECONDARY)
		{
			return super.onUse(world, pos, state, player, control, side, hitX, hitY, hitZ, dm);
		}
		else
		{
			// The lock check only runs while the door is closed, so an open door can always be
			// shut. A refusal returns true, which still counts the use as handled.
			TileEntityRestricted tile = state.getValue(OPEN) ? null : this.getTile(world, pos);
			
			if(tile != null && !tile.checkOpen(player, null, dm))
			{
				return true;
			}
			
			// Both half positions are resolved from the clicked half. The clicked state is reused
			// instead of being read again from the world.
			LocalPos lower = state.getValue(HALF) == DoorHalf.LOWER ? pos : pos.down();
			LocalPos upper = state.getValue(HALF) == DoorHalf.UPPER ? pos : pos.up();
			State bottom = pos.equals(lower) ? state : world.getState(lower);
			State top = pos.equals(upper) ? state : world.getState(upper);
			
			if(bottom.getBlock() == this && top.getBlock() == this)
			{
				// The new value is the inverse of the clicked half's flag and is written to both
				// halves. This resyncs them even if they had drifted apart.
				boolean open = !state.getValue(OPEN);
				world.setState(lower, bottom.withProperty(OPEN, open), false);
				world.setState(upper, top.withProperty(OPEN, open), false);
				world.playSoundAtPos(pos, SoundsAll.DOOR, 1.0F);
				return true;
			}
			else
			{
				return false;
			}
		}
	}
	
	@Override
	public String getBlockAction(ItemControl action)
	{
		return action == ItemControl.SECONDARY ? "\u00d6ffen / Schlie\u00dfen" : super.getBlockAction(action);
	}
	
	/**
	 * Sets an explicit open value instead of toggling. Writes and the sound only happen when at
	 * least one half differs, so a repeated signal with the same value does nothing.
	 */
	public void toggleDoor(World world, LocalPos pos, boolean open)
	{
		State state = world.getState(pos);
		
		if (state.getBlock() == this)
		{
			LocalPos lower = state.getValue(HALF) == DoorHalf.LOWER ? pos : pos.down();
			LocalPos upper = state.getValue(HALF) == DoorHalf.UPPER ? pos : pos.up();
			State bottom = pos.equals(lower) ? state : world.getState(lower);
			State top = pos.equals(upper) ? state : world.getState(upper);
			
			if(bottom.getBlock() == this && top.getBlock() == this)
			{
				if(open != bottom.getValue(OPEN) || open != top.getValue(OPEN))
				{
					world.setState(lower, bottom.withProperty(OPEN, open), false);
					world.setState(upper, top.withProperty(OPEN, open), false);
					world.playSoundAtPos(pos, SoundsAll.DOOR, 1.0F);
				}
			}
		}
	}

	@Override
	public void onUpdate(World world, LocalPos pos, State state, Block neighbor)
	{
		// An upper half with no door below removes itself. Otherwise it forwards the update to the
		// lower half, except when the neighbour is this block, because the lower half handles its
		// own checks.
		if(state.getValue(HALF) == DoorHalf.UPPER)
		{
			LocalPos lower = pos.down();
			State bottom = world.getState(lower);
			
			if(bottom.getBlock() != this)
			{
				world.setBlockToAir(pos);
			}
			else if(neighbor != this)
			{
				this.onUpdate(world, lower, bottom, neighbor);
			}
		}
		else
		{
			// The lower half breaks if its upper half is missing or the block below is not solid.
			// When support is lost it also removes the upper half. Afterwards it drops using its
			// original state, which getDrop resolves to the item.
			boolean wrong = false;
			LocalPos upper = pos.up();
			State top = world.getState(upper);
			
			if(top.getBlock() != this)
			{
				world.setBlockToAir(pos);
				wrong = true;
			}
			
			if(!world.isBlockSolid(pos.down()))
			{
				world.setBlockToAir(pos);
				wrong = true;
				
				if(top.getBlock() == this)
				{
					world.setBlockToAir(upper);
				}
			}
			
			if(wrong)
			{
				this.drop(world, pos, state, 0, null);
			}
		}
	}
	
	@Override
	public Item getDrop(State state, Random rand, int fortune)
	{
		// Only the lower half yields an item, so breaking a whole door drops one item, not two.
		return state.getValue(HALF) == DoorHalf.UPPER ? null : super.getDrop(state, rand, fortune);
	}
	
	@Override
	public boolean canPlace(World world, LocalPos pos)
	{
		// Positions at 1535 or higher are rejected. Placement also needs solid ground below and
		// room for both the lower half and the upper half one block above.
		if(pos.getY() >= 1535)
		{
			return false;
		}
		if(!world.isBlockSolid(pos.down()))
		{
			return false;
		}
		else
		{
			return super.canPlace(world, pos) && super.canPlace(world, pos.up());
		}
	}
	
	public static Side getFacing(World world, LocalPos pos)
	{
		return world.getState(pos).getValue(FACING);
	}

    @SuppressWarnings("deprecation")
	private static ModelRotation getRotation(Side rot, int offset)
    {
        // Turns the facing's horizontal index by offset quarter steps and builds the matching
        // model rotation around the vertical axis.
        return ModelRotation.getEastRot(Side.getHorizontal(rot.getHorizontalIndex() + offset), false);
    }
    
    @SuppressWarnings("deprecation")
	@Override
    public Model getModel(String name, State state)
    {
    	String bottom = name + "_bottom";
    	String top = name + "_top";
    	if(state.getValue(HALF) == DoorHalf.LOWER)
    	{
    		// This reads as (hinge is LEFT) == open. Left-and-open or right-and-closed uses this
    		// texture layout and a turn of 1 when open. The other two cases swap the west and east
    		// UVs and use a turn of 3 when open.
    		if(state.getValue(HINGE) == DoorHinge.LEFT == state.getValue(OPEN))
    		{
    			return new Model(bottom).add(0, 0, 0, 3, 16, 16).d().uv(13, 0, 16, 16).n().uv(3, 0, 0, 16).s().uv(0, 0, 3, 16).w().uv(16, 0, 0, 16).e().uv(0, 0, 16, 16).noCull().rotate(getRotation(state.getValue(FACING), state.getValue(OPEN) ? 1 : 0));
    		}
    		else
    		{
    			return new Model(bottom).add(0, 0, 0, 3, 16, 16).d().uv(13, 0, 16, 16).n().uv(3, 0, 0, 16).s().uv(0, 0, 3, 16).w().uv(0, 0, 16, 16).e().uv(16, 0, 0, 16).noCull().rotate(getRotation(state.getValue(FACING), state.getValue(OPEN) ? 3 : 0));
    		}
    	}
    	else
    	{
    		// The upper half repeats the lower-half cases on the top texture. Its up face uses the
    		// bottom texture name.
    		if(state.getValue(HINGE) == DoorHinge.LEFT == state.getValue(OPEN))
    		{
    			return new Model(top).add(0, 0, 0, 3, 16, 16).u(bottom).uv(13, 0, 16, 16).n().uv(3, 0, 0, 16).s().uv(0, 0, 3, 16).w().uv(16, 0, 0, 16).e().uv(0, 0, 16, 16).noCull().rotate(getRotation(state.getValue(FACING), state.getValue(OPEN) ? 1 : 0));
    		}
    		else
    		{
    			return new Model(top).add(0, 0, 0, 3, 16, 16).u(bottom).uv(13, 0, 16, 16).n().uv(3, 0, 0, 16).s().uv(0, 0, 3, 16).w().uv(0, 0, 16, 16).e().uv(16, 0, 0, 16).noCull().rotate(getRotation(state.getValue(FACING), state.getValue(OPEN) ? 3 : 0));
    		}
    	}
    }
    
    @Override
	public boolean isMagnetic()
	{
		return this.magnetic;
	}

	@Override
	public ItemWeight getWeight()
	{
		return ItemWeight.L;
	}

	@Override
	public boolean place(ItemStack stack, Living playerIn, World worldIn, LocalPos pos, Side side, float hitX, float hitY, float hitZ)
	{
		// Doors are only placed on the top face of a block. If the clicked block can't be
		// replaced, the door goes in the block above it, and canPlace is then checked at that
		// spot.
		if (pos == null)
		{
			return false;
		}
		else if (side != Side.UP)
		{
			return false;
		}
		else
		{
			State blockState = worldIn.getState(pos);
			Block block = blockState.getBlock();

			if (block != BlockMap.air && !block.canReplace(worldIn, pos))
			{
				pos = pos.offset(side);
			}

			if (!this.canPlace(worldIn, pos))
			{
				return false;
			}
			else
			{
				// Facing comes from the player's yaw. One item is consumed only after a successful
				// placement.
				placeDoor(worldIn, pos, Side.fromAngle(playerIn.rotYaw), this, true);
				stack.decrSize();

				playerIn.swingItem();
				return true;
			}
		}
	}

	@Override
	public boolean canBlockLiquids()
	{
		return true;
	}
	
	/**
	 * Counts the cube blocks at the two positions beside the door on each side, and notes whether
	 * either side already has a door of the same block. Both halves are written without updates,
	 * then neighbours of each half are notified only when update is set.
	 */
	public static void placeDoor(World worldIn, LocalPos pos, Side facing, Block door, boolean update)
	{
		LocalPos rightPos = pos.offset(facing.rotateY());
		LocalPos leftPos = pos.offset(facing.rotateYCCW());
		int leftCubes = (worldIn.getState(leftPos).getBlock().isCube() ? 1 : 0) + (worldIn.getState(leftPos.up()).getBlock().isCube() ? 1 : 0);
		int rightCubes = (worldIn.getState(rightPos).getBlock().isCube() ? 1 : 0) + (worldIn.getState(rightPos.up()).getBlock().isCube() ? 1 : 0);
		boolean leftIsDoor = worldIn.getState(leftPos).getBlock() == door || worldIn.getState(leftPos.up()).getBlock() == door;
		boolean rightIsDoor = worldIn.getState(rightPos).getBlock() == door || worldIn.getState(rightPos.up()).getBlock() == door;
		boolean hingeRight = false;

		// hinge on the right when a door stands only to the left or more solid blocks are on the right
		if (leftIsDoor && !rightIsDoor || rightCubes > leftCubes)
		{
			hingeRight = true;
		}

		LocalPos upperPos = pos.up();
		State doorState = door.getState().withProperty(FACING, facing).withProperty(HINGE, hingeRight ? DoorHinge.RIGHT : DoorHinge.LEFT);

		worldIn.setState(pos, doorState.withProperty(HALF, DoorHalf.LOWER), false);
		worldIn.setState(upperPos, doorState.withProperty(HALF, DoorHalf.UPPER), false);

		if (update)
		{
			worldIn.notifyNeighborsOfStateChange(pos, door);
			worldIn.notifyNeighborsOfStateChange(upperPos, door);
		}
	}
}
