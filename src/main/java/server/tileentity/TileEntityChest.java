/*
 * Stores a fixed number of item slots and adds an optional custom display name and a mimic level
 * to the lock state it inherits. The slot array is sized once from the constructor's capacity, and
 * readTags rebuilds it at that same size. writeTags saves only occupied slots, each tagged with
 * its index, and writes the name and mimic level only when they are set, so the defaults on load
 * match. A player may use the chest only while this tile is still the one at its position, the
 * block there is an open BlockChest, and the player is near enough.
 */
package server.tileentity;

import java.util.ArrayList;
import java.util.List;

import server.block.tech.BlockChest;
import server.entity.living.Living;
import server.inventory.IInventory;
import server.item.ItemStack;
import server.tags.TagObject;

public class TileEntityChest extends TileEntityRestricted implements IInventory
{
    /**
     * Fixed slot count. Every reallocation of chestContents uses it, so a saved slot at or beyond
     * this index is dropped on load.
     */
    private final int capacity;
    private ItemStack[] chestContents;
    private String chestName;
    private int mimicLevel;

    public TileEntityChest(int capacity)
    {
        this.capacity = capacity;
        this.chestContents = new ItemStack[this.capacity];
    }

    /**
     * Returns the number of slots in the inventory.
     */
    public int getSizeInventory()
    {
        return this.capacity;
    }

    /**
     * Returns the stack in slot i
     */
    public ItemStack getStackInSlot(int index)
    {
        return this.chestContents[index];
    }

    /**
     * Removes up to a specified number of items from an inventory slot and returns them in a new stack.
     */
    public ItemStack decrStackSize(int index, int count)
    {
        // An empty slot yields null. An index outside 0..capacity-1 throws
        // ArrayIndexOutOfBoundsException from the array access.
        if (this.chestContents[index] != null)
        {
            // If the slot holds no more than count, the stored stack object itself is handed out
            // and the slot is emptied. For example, 5 items with count 8 returns that stack of 5
            // and leaves the slot null.
            if (this.chestContents[index].getSize() <= count)
            {
                ItemStack whole = this.chestContents[index];
                this.chestContents[index] = null;
                return whole;
            }
            else
            {
                // Otherwise split takes count items off the stored stack. For example, 10 items
                // with count 3 returns a stack of 3 and leaves 7 in the slot.
                ItemStack part = this.chestContents[index].split(count);

                // If the split leaves nothing behind, the slot is nulled so that no empty stack
                // stays in it.
                if (this.chestContents[index].isEmpty())
                {
                    this.chestContents[index] = null;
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
        this.chestContents[index] = stack;
    }

    public String getName()
    {
        // A null or empty custom name falls back to the block's display name from the parent.
        return this.chestName == null || this.chestName.isEmpty() ? super.getName() : this.chestName;
    }

    /**
     * Set a custom name for this chest.
     */
    public void setChestName(String name)
    {
        this.chestName = name;
    }

    public boolean hasMimic()
    {
        // Any positive level counts as having a mimic, and zero or a negative value does not.
        return this.mimicLevel > 0;
    }

    public int getMimicLevel()
    {
        return this.mimicLevel;
    }

    public void setMimicLevel(int level)
    {
        this.mimicLevel = level;
    }

    /**
     * Reads the contents, the custom name and the mimic level from the given tag compound
     */
    public void readTags(TagObject compound)
    {
    	super.readTags(compound);
        List<TagObject> list = compound.getList("Items");
        // The slots are replaced before loading, so any slot missing from the Items list ends up
        // empty.
        this.chestContents = new ItemStack[this.getSizeInventory()];

        // Without a ChestName key the current name is left as it is, not cleared.
        if (compound.hasString("ChestName"))
        {
            this.chestName = compound.getString("ChestName");
        }

        for (int i = 0; i < list.size(); ++i)
        {
            TagObject tag = (TagObject)list.get(i);
            int j = tag.getShort("Slot");

            // Slot indexes outside the array are skipped, not stored.
            if (j >= 0 && j < this.chestContents.length)
            {
                this.chestContents[j] = ItemStack.readFromTag(tag);
            }
        }

        // A tag without a Mimic key resets the level to 0.
        this.mimicLevel = compound.hasInt("Mimic") ? compound.getInt("Mimic") : 0;
    }

    /**
     * Writes this TileEntity data into the passed in tag compound, with the contents under the "Items" key
     */
    public void writeTags(TagObject compound)
    {
    	super.writeTags(compound);
        List<TagObject> list = new ArrayList<TagObject>();

        for (int i = 0; i < this.chestContents.length; ++i)
        {
            if (this.chestContents[i] != null)
            {
                TagObject tag = new TagObject();
                // The index is saved as a short next to the stack data so that readTags can put
                // the stack back in the same slot.
                tag.setShort("Slot", (short)i);
                this.chestContents[i].writeTags(tag);
                list.add(tag);
            }
        }

        compound.setList("Items", list);

        if (this.chestName != null && !this.chestName.isEmpty())
        {
            compound.setString("ChestName", this.chestName);
        }

        if (this.mimicLevel > 0)
        {
            compound.setInt("Mimic", this.mimicLevel);
        }
    }

    public boolean isUseableByPlayer(Living player)
    {
        // Use is refused if another tile now sits at this position, if the block is not a chest,
        // or if the chest's OPEN property is false.
        if (this.world.getTileEntity(this.pos) != this || !(this.getState().getBlock() instanceof BlockChest) || !getState().getValue(BlockChest.OPEN))
        {
            return false;
        }
        else
        {
            // 64 is a squared distance, so the player must be within 8 blocks of the block's
            // centre, which is pos plus 0.5 on each axis.
            return player.getDistanceSq((double)this.pos.getX() + 0.5D, (double)this.pos.getY() + 0.5D, (double)this.pos.getZ() + 0.5D) <= 64.0D;
        }
    }

    /**
     * Clears the chest contents
     */
    public void clear()
    {
        // Only the slots are emptied. The custom name, the mimic level and the lock are kept.
        for (int i = 0; i < this.chestContents.length; ++i)
        {
            this.chestContents[i] = null;
        }
    }
}
