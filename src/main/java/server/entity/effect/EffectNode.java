/*
 * Base for effect entities that have no data of their own: initialization, loading and saving are
 * final no-ops, and every subclass reports type OBJECT.
 */
package server.entity.effect;

import server.entity.Entity;
import server.entity.EntityType;
import server.tags.TagObject;
import server.world.World;

public abstract class EffectNode extends Entity
{
	public EffectNode(World world)
	{
		super(world);
	}

	@Override
	protected final void entityInit()
	{
	}

	@Override
	protected final void readEntity(TagObject tagCompund)
	{
	}

	@Override
	protected final void writeEntity(TagObject tagCompound)
	{
	}

	@Override
	public final EntityType getType()
	{
		return EntityType.OBJECT;
	}
}
