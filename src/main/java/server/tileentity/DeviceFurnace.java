/*
 * Furnace device with two inputs (item to smelt in slot 0, fuel in slot 1) and two outputs (result
 * in slot 2, fuel container leftovers in slot 3). Resource 0 counts remaining heat down, resource
 * 1 counts smelting progress up toward the cook time. Each executeFunction tick burns one heat
 * unit, ignites new fuel when cold and smeltable input is present, advances progress while hot,
 * and calls smeltItem when progress reaches its capacity; progress cools by 5 per tick when there
 * is no heat and no way to refuel. When burning starts or stops, the block is switched through
 * BlockFurnace.setState.
 */
package server.tileentity;

import common.data.Color;
import common.util.ExtMath;
import common.util.Pair;
import common.util.Side;

import server.block.Block;
import server.block.tech.BlockFurnace;
import server.init.SmeltMap;
import server.item.Item;
import server.item.ItemStack;
import server.vars.Vars;
import server.world.State;

public class DeviceFurnace extends Device
{
	private static final int SLOT_INPUT = 0;
	private static final int SLOT_FUEL = 1;
	private static final int SLOT_OUTPUT = 2;
	private static final int SLOT_GARBAGE = 3;

	private static final int RES_HEAT = 0;
	private static final int RES_PROGRESS = 1;

	private final int burnTime;
	private final int fuelEfficiency;

	/**
	 * burnTime is the cook time per item in ticks; fuelEfficiency scales fuel values as a
	 * percentage in getItemBurnTime.
	 */
	public DeviceFurnace(int burnTime, int fuelEfficiency)
	{
		super(2, 2,
				"Brennzeit", "t",
				"Fortschritt", "t");
		this.burnTime = burnTime;
		this.fuelEfficiency = fuelEfficiency;
	}

	public void setInventorySlotContents(int index, ItemStack stack)
	{
		// Computed before the slot is replaced: only clearing slot 0 or putting in a stack whose
		// item or data differs from the current one restarts progress, so topping up the same item
		// keeps it.
		boolean inputChanged = index == 0 && (stack == null || !stack.itemEquals(getStackInSlot(0)) || !ItemStack.dataEquals(stack, getStackInSlot(0)));
		super.setInventorySlotContents(index, stack);

		// Needs a world, so slots filled before setWorld leave progress untouched.
		if (inputChanged && world != null)
		{
			setCapacity(RES_PROGRESS, getCookTime(stack));
			setValue(RES_PROGRESS, 0);
        }
    }

	@Override
    public String formatDisplay()
    {
		return isBurning() && canSmelt() ? (Color.ORANGE + "Schmelze " + getStackInSlot(SLOT_INPUT).getDisplayName()) : (Color.DARK_GRAY + "Untätig");
    }

	public boolean isBurning()
	{
		return getValue(RES_HEAT) > 0 ? true : false;
	}

	public void executeFunction()
	{
		boolean wasBurning = isBurning();

		if (isBurning())
		{
			take(RES_HEAT, 1);
		}
		else
		{
			// When cold, heat capacity drops to 0 so the heat bar reads empty rather than a stale
			// maximum.
			setCapacity(RES_HEAT, 0);
		}

		if (!isBurning() && (getStackInSlot(SLOT_FUEL) == null || getStackInSlot(SLOT_INPUT) == null || this.getItemBurnTime(getStackInSlot(SLOT_FUEL)) <= 0))
		{
			if (!isBurning() && getValue(RES_PROGRESS) > 0)
			{
				// Cools progress by 5 per tick, clamped to the range 0 to capacity. Example:
				// progress 12 goes 7, 2, 0, and at 0 its capacity is cleared too.
				setValue(RES_PROGRESS, ExtMath.clampi(getValue(RES_PROGRESS) - 5, 0, getCapacity(RES_PROGRESS)));

				if (getValue(RES_PROGRESS) <= 0)
					setCapacity(RES_PROGRESS, 0);
			}
			else if (!isBurning())
			{
				setCapacity(RES_PROGRESS, 0);
			}
		}
		else
		{
			if (!isBurning() && canSmelt())
			{
				// Capacity and value are both set to the scaled fuel amount, so heat starts full.
				int fuel = getItemBurnTime(getStackInSlot(SLOT_FUEL));
				setCapacity(RES_HEAT, fuel);
				setValue(RES_HEAT, fuel);

				// Fuel is consumed only if it actually produced heat.
				if (isBurning() && getStackInSlot(SLOT_FUEL) != null)
				{
					if (getStackInSlot(SLOT_FUEL).isEmpty())
					{
						setInventorySlotContents(SLOT_FUEL, null);
					}
					else
					{
						// With item explosions enabled, explosive fuel blows up the furnace
						// instead of burning; strength grows with stack size capped at 20, from 1x
						// for one item to about 1.79x for 20 (1 + 19/24), and the method returns
						// since the block is gone.
						if (Vars.itemExplosion && getStackInSlot(SLOT_FUEL).getItem().getExplosive() > 0)
						{
							world.setBlockToAir(getPos());
							world.explode(null, null, (double)this.getXPos(), (double)this.getYPos(), (double)this.getZPos(), getStackInSlot(SLOT_FUEL).getItem().getExplosive() * (1.0F + (float)(Math.min(getStackInSlot(SLOT_FUEL).getSize(), 20) - 1) / 24F), true, true, true);
							setInventorySlotContents(SLOT_FUEL, null);
							return;
						}

						// A container left by the fuel goes into slot 3 when it is empty or holds
						// the same item, otherwise it is dropped in front of the furnace.
						Item item = getStackInSlot(SLOT_FUEL).getItem().getContainerItem();

						if (item != null)
						{
							if (getStackInSlot(SLOT_GARBAGE) == null)
								setInventorySlotContents(SLOT_GARBAGE, new ItemStack(item));
							else if (getStackInSlot(SLOT_GARBAGE).getItem() == item)
								getStackInSlot(SLOT_GARBAGE).incrSize();
							else
								Block.dropItem(world, pos.offset(getRotation()), new ItemStack(item), null);
						}

						if (getStackInSlot(SLOT_FUEL).decrSize())
							setInventorySlotContents(SLOT_FUEL, null);
					}
				}
			}

			if (isBurning() && canSmelt())
			{
				setValue(RES_PROGRESS, getValue(RES_PROGRESS) + 1);

				// On reaching the cook time, progress restarts and its capacity is recalculated
				// from the current input before smeltItem consumes one batch.
				if (getValue(RES_PROGRESS) >= getCapacity(RES_PROGRESS))
				{
					setValue(RES_PROGRESS, 0);
					setCapacity(RES_PROGRESS, getCookTime(getStackInSlot(SLOT_INPUT)));
					smeltItem();
				}
			}
			else
			{
				// Without heat or smeltable input, progress resets at once instead of cooling
				// gradually as in the branch above.
				setValue(RES_PROGRESS, 0);
                setCapacity(RES_PROGRESS, 0);
			}
		}

		// The block is updated only on a transition between burning and cold, not every tick.
		if (wasBurning != isBurning())
		{
			Block block = getState().getBlock();

			if (block instanceof BlockFurnace)
				((BlockFurnace)block).setState(isBurning(), world, pos);
		}
    }

	public int getCookTime(ItemStack stack)
	{
		// The cook time doesn't depend on the item: any non-empty stack takes burnTime ticks.
		return stack == null ? 0 : (stack.isEmpty() ? 0 : burnTime);
	}

	private boolean canSmelt()
	{
		return getStackInSlot(SLOT_INPUT) == null ? false : SmeltMap.getResult(getStackInSlot(SLOT_INPUT)) != null;
	}

	public void smeltItem()
	{
		if (canSmelt())
		{
			// result.first() is how many input items one smelt uses, result.second() the stack it
			// produces.
			Pair<Integer, ItemStack> result = SmeltMap.getResult(getStackInSlot(SLOT_INPUT));
            if (getStackInSlot(SLOT_OUTPUT) == null)
                setInventorySlotContents(SLOT_OUTPUT, result.second().copy());
            else if (getStackInSlot(SLOT_OUTPUT).getItem() == result.second().getItem())
            	getStackInSlot(SLOT_OUTPUT).incrSize(result.second().getSize());
			else
				Block.dropItem(world, pos.offset(getRotation()), result.second().copy(), null);
			if (getStackInSlot(SLOT_INPUT).decrSize(result.first()))
				setInventorySlotContents(SLOT_INPUT, null);
		}
	}

	public int getItemBurnTime(ItemStack stack)
	{
		// Integer percentage scaling with truncation: fuel 1600 at efficiency 50 gives 800 ticks,
		// fuel 3 at 50 gives 1.
		return stack != null ? stack.getItem().getFuelAmount() * fuelEfficiency / 100 : 0;
	}

	public static boolean isItemFuel(ItemStack stack)
	{
		return stack == null ? false : stack.getItem().getFuelAmount() > 0;
	}

	public Side getRotation()
	{
		State state = getState();
		// Falls back to NORTH when the block here isn't a furnace.
		return state.getBlock() instanceof BlockFurnace ? state.getValue(BlockFurnace.FACING) : Side.NORTH;
	}
}
