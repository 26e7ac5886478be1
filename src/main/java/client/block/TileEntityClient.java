package client.block;

import client.world.StateClient;
import client.world.WorldClient;

import common.util.LocalPos;

/**
 * Client equivalent of TileEntity
 */
public abstract class TileEntityClient
{
	
	/** The world this block currently is in. */
	protected WorldClient world;
	
	/** The coordinates of this block. */
	protected LocalPos pos = LocalPos.ORIGIN;

	/** If this block is no longer valid. */
	private boolean invalid;
	
	/** Standard caching for faster access. */
    private StateClient	state = null;
	
	/** The color of this block. */
	public abstract int getColor();
	
    /** Returns the world this block is in. */
    public final WorldClient getWorld()
    {
    	return this.world;
    }
    
    /** Sets the world this block is in. */
    public final void setWorld(WorldClient world)
    {
    	this.world = world;
    }
    
	/** Returns the state this block is in. */
    public final StateClient getState()
    {
    	// The state is loaded on first access and then cached. The world must be set by then, or
    	// dereferencing it throws.
    	if(this.state == null)
        	this.state = this.world.getState(this.pos);
    	return this.state;
    }
    
    /** Returns the coordinates of this block. */
    public final LocalPos getPos()
    {
    	return this.pos;
    }
    
    /** Tells whether this block is removed. */
    public final boolean isInvalid()
    {
    	return this.invalid;
    }

    /** Invalidate the current block in the tile entity. */
    public final void invalidate()
    {
        this.invalid = true;
    }
    
    /** Validate the current block in the tile entity. */
    public final boolean validate()
    {
        this.invalid = false;
        return false;
    }
	
    /** Update the cached state for this block. */
	public final void markDirty()
	{
		// Reloads the state right away. With no world set, the cached state is left as it was.
		if(this.world != null)
	    	this.state = this.world.getState(this.pos);
	}
    
    /** To be called on block update. */
	public final void resetBlock()
	{
		// Only drops the cache. The next getState() reads the world again.
		this.state = null;
	}
	
	/** Sets the coordinates of this block. */
	public final void setPos(LocalPos posIn)
	{
		// The cached state is kept; call resetBlock() or markDirty() after moving.
		this.pos = posIn;
	}
	
}
