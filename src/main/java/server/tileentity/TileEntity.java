/*
 * Base for objects bound to a block position in a world, holding the world, the position, an
 * invalid flag and a lazily cached block state. getState reads the world only when nothing is
 * cached, resetState drops the cache and updateCachedState reloads it at once, so the world must
 * be set before either read. readTags, writeTags and getDescriptionPacket are empty defaults for
 * subclasses.
 */
package server.tileentity;

import common.network.PacketOutgoing;
import common.util.LocalPos;

import server.block.Block;
import server.tags.TagObject;
import server.world.State;
import server.world.World;

public abstract class TileEntity
{
    protected World       world;
    /**
     * Stays at LocalPos.ORIGIN until setPos assigns the real position.
     */
    protected LocalPos pos   = LocalPos.ORIGIN;

    private boolean       invalid;
    private State state = null;
    private Block block = null;

    public final World getWorld()
    {
        return this.world;
    }

    public final void setWorld(World world)
    {
        this.world = world;
    }

    public final State getState()
    {
    	// Cached until resetState or updateCachedState, so a block change isn't seen through this
    	// getter before then.
    	if (this.state == null)
    	{
    		this.state = this.world.getState(pos);
    	}

        return this.state;
    }

    public final void resetState()
    {
    	this.state = null;
    }

    public final void updateCachedState()
    {
    	this.state = this.world.getState(pos);
    }

    public final LocalPos getPos()
    {
        return this.pos;
    }

    /**
     * Centre of the block: each coordinate plus 0.5.
     */
    public final double getXPos() { return (double)pos.getX() + 0.5D; }

	public final double getYPos() { return (double)pos.getY() + 0.5D; }

	public final double getZPos() { return (double)pos.getZ() + 0.5D; }

    /**
     * Returns true if the tile entity is invalid and should be deleted
     */
    public final boolean isInvalid()
    {
        return this.invalid;
    }

    /**
     * Invalidates a tile entity
     */
    public final void invalidate()
    {
        this.invalid = true;
    }

    /**
     * Validates a tile entity
     */
    public final boolean validate()
    {
    	// Clears the flag and returns false on every call.
    	this.invalid = false;
    	return false;
    }

    public final void setPos(LocalPos posIn)
    {
        this.pos = posIn;
    }

    public void readTags(TagObject compound)
    {
    }

    public void writeTags(TagObject compound)
    {
    }

    public PacketOutgoing getDescriptionPacket()
    {
        return null;
    }
}
