/*
 * An item stack is carried as the projectile, and its launch speed and impact behaviour come from
 * the stack's item. On any impact, the item's thrown handler is called with the thrower, the world
 * and the current position, and the entity is then removed. The stack is saved under "Item". When
 * it is read back, a missing stack removes the entity.
 */
package server.entity.projectile;

import server.entity.living.Living;
import server.init.ItemMap;
import server.item.ItemStack;
import server.tags.TagObject;
import server.world.HitPosition;
import server.world.World;

public class ThrownItem extends Thrown {
	
	private ItemStack stack;
	
	public ThrownItem(World world) { super(world); }
	
	public ThrownItem(World world, Living thrower, ItemStack item) {
		// The pitch offset is zero, so the item leaves along the thrower's exact facing.
		super(world, thrower, item.getItem().getThrownVelocity(), 0.0f);
		stack = item;
	}
	
	public ThrownItem(World world, double x, double y, double z, ItemStack item) {
		super(world, x, y, z);
		stack = item;
	}

	@Override
	protected void onImpact(HitPosition position) {
		if (stack != null) stack.getItem().getThrownHandler().impact(this, stack, getThrower(), worldObj, posX, posY, posZ, position);
		// The entity is removed even when no stack is present and no handler runs.
		setDead();
	}
	
	@Override
	public void writeEntity(TagObject nbt) {
		super.writeEntity(nbt);
		if (stack != null) nbt.setObject("Item", stack.writeTags(new TagObject()));
	}
	
	@Override
	public void readEntity(TagObject nbt) {
		super.readEntity(nbt);
		stack = ItemStack.readFromTag(nbt.getObject("Item"));
		if (stack == null) setDead();
	}
	
	@Override
	public int getPacketData() { return ItemMap.getId(stack == null ? null : stack.getItem()); }
	
	@Override
	public String getName() { return "Geworfener Gegenstand"; }
	
}
