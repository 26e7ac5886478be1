/*
 * Base for machine-like tile entities that combine an item inventory with a set of integer
 * resources, each with an amount, a capacity, a name and a unit label, and tick through update.
 * Slots are split into inputs first and outputs after, and the constructor takes the resources as
 * name/unit pairs. Each update refreshes the cached block state, runs the subclass's
 * executeFunction, refreshes the state again so changes made during the step are seen, and then
 * rebuilds the display string from formatDisplay. readTags and writeTags persist the occupied
 * slots under Items with their slot index and the resources by position under Resources.
 */
package server.tileentity;

import java.util.ArrayList;
import java.util.List;

import server.entity.living.Living;
import server.inventory.IInventory;
import server.item.ItemStack;
import server.tags.TagObject;

public abstract class Device extends TileEntity implements IInventory, ITickable
{
	/**
	 * Indices 0 to inputs-1 are input slots, the rest outputs; null marks an empty slot.
	 */
	protected final ItemStack[] inventory;
	/**
	 * Addressed by index in every accessor; an index outside the array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	protected final Resource[] resources;
	protected final int inputs;

	private class Resource
	{
		private final String name;
		private final String unit;
		private int amount;
		private int capacity;

		private Resource(String name, String unit)
		{
			this.name = name;
			this.unit = unit;
		}
	}

	/**
	 * Text returned by getDisplay; update overwrites it with formatDisplay after each step.
	 */
	protected String display = "";

	protected Device(int inputs, int outputs, String... resources)
	{
		// Strings come as name, unit pairs, so an odd count would leave a name without a unit and
		// is refused. Example: ("a", "t", "b", "t") yields two resources.
		if ((resources.length & 1) == 1)
			throw new IllegalArgumentException("Es muss eine gerade Anzahl Zeichenketten angegeben werden");
		inventory = new ItemStack[inputs + outputs];
		this.inputs = inputs;
		this.resources = new Resource[resources.length / 2];
		for (int z = 0; z < this.resources.length; ++z)
			this.resources[z] = new Resource(resources[z * 2 + 0], resources[z * 2 + 1]);
	}

	protected abstract void executeFunction();

	public void setValue(int resource, int value)
	{
		// No clamping to capacity; the amount is stored as given.
		resources[resource].amount = value;
	}

	public void setCapacity(int resource, int value)
	{
		resources[resource].capacity = value;
	}

	public boolean take(int resource, int value)
	{
		// All or nothing: with fewer than value units present nothing is removed and false is
		// returned.
		if (resources[resource].amount < value)
			return false;
		resources[resource].amount -= value;
		return true;
	}

	public int add(int resource, int value)
	{
		// Returns the overflow that didn't fit. Example: amount 8, capacity 10, add 5 leaves 10
		// stored and returns 3.
		int amount = resources[resource].amount + value;
		int cap = resources[resource].capacity;
		resources[resource].amount = Math.min(amount, cap);
		return amount > cap ? amount - cap : 0;
	}

	public int getValue(int resource)
	{
		return resources[resource].amount;
	}

	public int getCapacity(int resource)
	{
		return resources[resource].capacity;
	}

	public String getName(int resource)
	{
		return resources[resource].name;
	}

	public String getUnit(int resource)
	{
		return resources[resource].unit;
	}

	public int getNumResources()
	{
		return resources.length;
	}

	public String getDisplay()
	{
		return display;
	}

	public void setDisplay(String display)
	{
		this.display = display;
	}

	@Override public void readTags(TagObject tag)
	{
		super.readTags(tag);
		List<TagObject> list = tag.getList("Items");
		// Every slot is emptied first so slots absent from the tag end up null rather than keeping
		// earlier items.
		clear();
		for (int i = 0; i < list.size(); i++)
		{
			TagObject slot = list.get(i);
			int j = slot.getByte("Slot");
			// Slot indices outside the inventory are skipped.
			if (j >= 0 && j < inventory.length)
				inventory[j] = ItemStack.readFromTag(slot);
		}
		list = tag.getList("Resources");
		// Resources are matched by position; extra list entries are ignored and resources beyond
		// the list keep their current values.
		for (int i = 0; i < list.size() && i < resources.length; ++i)
		{
			TagObject res = list.get(i);
			resources[i].amount = res.getInt("Amount");
			resources[i].capacity = res.getInt("Capacity");
		}
	}

	@Override public void writeTags(TagObject tag)
	{
		super.writeTags(tag);
		List<TagObject> list = new ArrayList<>();
		for (int i = 0; i < inventory.length; i++)
			if (inventory[i] != null)
			{
				TagObject slot = new TagObject();
				// The slot index is stored as a byte, which readTags reads back with getByte.
				slot.setByte("Slot", (byte) i);
				inventory[i].writeTags(slot);
				list.add(slot);
			}
		tag.setList("Items", list);
		list = new ArrayList<>();
		for (int z = 0; z < resources.length; ++z)
		{
			TagObject res = new TagObject();
			res.setInt("Amount", resources[z].amount);
			res.setInt("Capacity", resources[z].capacity);
			list.add(res);
		}
		tag.setList("Resources", list);
	}

	/**
	 * Returns the number of slots in the inventory.
	 */
	public int getSizeInventory()
	{
		return inventory.length;
	}

	/**
	 * Returns the stack in slot i
	 */
	public ItemStack getStackInSlot(int index)
	{
		return inventory[index];
	}

	/**
	 * Decrease the size of the stack in slot (first int arg) by the amount of the second int arg. Returns the removed
	 * stack.
	 */
	public ItemStack decrStackSize(int index, int count)
	{
		if (inventory[index] != null)
		{
			// A request for at least the whole stack hands over the stack object itself and
			// empties the slot.
			if (inventory[index].getSize() <= count)
			{
				ItemStack whole = inventory[index];
				inventory[index] = null;
				return whole;
			}
			else
			{
				ItemStack part = inventory[index].split(count);

				if (inventory[index].isEmpty())
				{
					inventory[index] = null;
				}

				return part;
			}
		}
		else
		{
			return null;
		}
	}

	public void setInventorySlotContents(int index, ItemStack stack)
	{
		inventory[index] = stack;
	}

	public boolean isUseableByPlayer(Living player)
	{
		// Usable only while the world still maps this position to this exact object and the player
		// is within 8 blocks of the block centre (squared distance 64).
		return world.getTileEntity(pos) != this ? false : player.getDistanceSq((double)pos.getX() + 0.5D, (double)pos.getY() + 0.5D, (double)pos.getZ() + 0.5D) <= 64.0D;
	}

    public void update()
    {
    	// Skipped entirely until setWorld has been called, since the state refresh reads from the
    	// world.
    	if (world != null)
    	{
    		updateCachedState();
    		executeFunction();
    		updateCachedState();
    		display = formatDisplay();
    	}
    }

	public final boolean isInput(int slot)
	{
		if (slot < inputs)
			return true;
		return false;
	}

	public final int getInputs()
	{
		return inputs;
	}

	public final boolean hasInput(int slot, int amount)
	{
		if (inventory[slot] != null && inventory[slot].getSize() >= amount)
			return true;
		return false;
	}

	public void clear()
	{
		for (int i = 0; i < inventory.length; i++)
			inventory[i] = null;
	}

	/**
	 * Default empty text; subclasses override it to describe what the device is doing.
	 */
	public String formatDisplay()
    {
    	return "";
    }
}
