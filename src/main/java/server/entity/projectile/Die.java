/*
 * A thrown die that settles on its first impact. It rolls a value using sides, or 6 when sides is
 * not positive, and stops. The value and a colour live in data watcher slots 16 and 17. A non-zero
 * value marks the die as landed: it then drops with simple gravity and drag instead of the thrown
 * flight, and becomes collidable. A secondary interaction picks it up, handing over any stored
 * item; any damage drops the stored item and removes the die.
 */
package server.entity.projectile;

import common.data.ItemControl;

import server.entity.DamageSource;
import server.entity.living.Living;
import server.init.SoundsAll;
import server.item.ItemStack;
import server.tags.TagObject;
import server.world.HitPosition;
import server.world.World;

public class Die extends Thrown {
    /**
     * Number of faces; 0 or less falls back to 6 when rolling, and it is sent as packet data.
     */
    private int sides;
    /**
     * Optional item handed to whoever picks the die up, or dropped when it is destroyed; can be
     * null.
     */
    private ItemStack stored;

    public Die(World world) {
        super(world);
        setSize(0.1F, 0.1F);
    }

    public Die(World world, Living thrower, int sides) {
        super(world, thrower, 0.3F, 0.0F);
        setSize(0.1F, 0.1F);
        this.sides = sides;
    }

    public Die(World world, double x, double y, double z, int sides) {
        super(world, x, y, z);
        setSize(0.1F, 0.1F);
        this.sides = sides;
    }

    protected void onImpact(HitPosition pos) {
    	setValue(rand.roll(sides <= 0 ? 6 : sides));
        // Clearing the motion makes the landed die start falling from rest in onUpdate.
        this.motionZ = this.motionY = this.motionX = 0.0D;
    }

    protected void entityInit() {
    	super.entityInit();
        dataWatcher.addObject(16, 0);
        // The colour starts as 0xffffff, and readEntity masks loaded values to the same 24 bits.
        dataWatcher.addObject(17, 0xffffff);
    }

    public void setValue(int value) {
        dataWatcher.updateObject(16, value);
    }
    
    public int getValue() {
        return dataWatcher.getWatchableObjectInt(16);
    }

    public void setDieColor(int color) {
        dataWatcher.updateObject(17, color);
    }
    
    public int getDieColor() {
        return dataWatcher.getWatchableObjectInt(17);
    }

    public void setStoredItem(ItemStack stack) {
        this.stored = stack;
    }
    
    public ItemStack getStoredItem() {
        return this.stored;
    }

    public int getSides() {
        return this.sides;
    }

    public void writeEntity(TagObject tag) {
        super.writeEntity(tag);
        tag.setInt("Sides", sides);
        tag.setInt("Value", getValue());
        tag.setInt("Color", getDieColor());
        if(stored != null)
        	tag.setObject("Item", stored.writeTags(new TagObject()));
    }

    public void readEntity(TagObject tag) {
        super.readEntity(tag);
        sides = tag.getInt("Sides");
        setValue(tag.getInt("Value"));
        setDieColor(tag.getInt("Color") & 0xffffff);
        stored = ItemStack.readFromTag(tag.getObject("Item"));
    }

	public int getPacketData() {
		return sides;
	}

	/**
	 * Once landed, it applies 0.04 gravity, lets moveEntity handle collisions and damps motion by
	 * 0.98 each tick, skipping the thrown update that would detect impacts again. Before landing,
	 * the superclass flight runs.
	 */
	public void onUpdate() {
		if(getValue() != 0) {
			prevX = posX;
			prevY = posY;
			prevZ = posZ;
	        this.motionY -= 0.04F;
	        this.moveEntity(this.motionX, this.motionY, this.motionZ);
	        this.motionX *= 0.98F;
	        this.motionY *= 0.98F;
	        this.motionZ *= 0.98F;
		}else super.onUpdate();
    }
	
	public boolean canBeCollidedWith() {
		if(getValue() != 0) 
			return true;
		return false;
	}

    public void interactFirst(Living living, ItemControl control) {
    	if(control == ItemControl.SECONDARY) {
    		// Pickup only succeeds if there is no stored item or the inventory accepted it; if the
    		// inventory is full, the die stays put.
    		if(stored == null || living.addItemStackToInventory(stored)) {
    			living.worldObj.playSoundAtEntity(living, SoundsAll.POP, 0.2f);
    			living.onItemPickup(this, 1);
    			this.setDead();
    		}
    	}else super.interactFirst(living, control);
	}

    public String getActionDesc(ItemControl action) {
	    return action == ItemControl.PRIMARY ? "Entfernen" : action == ItemControl.SECONDARY ? "Auflesen" : null;
	}

    /**
     * Reports success even when already dead; the stored item can only drop once, because it is
     * guarded by the dead flag.
     */
    public boolean attackEntityFrom(DamageSource source, int value) {
        if (!dead) {
        	if(stored != null)
        		entityDropItem(stored, 0.0F);
            this.setDead();
        }
        return true;
    }

	public String getName() {
		return "W\u00fcrfel";
	}
}
