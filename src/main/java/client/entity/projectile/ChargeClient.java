/*
 * Client-side projectile with a 0.3125-block hitbox. It keeps the item looked up from its spawn
 * data id and returns it from getItem. Its impact does nothing, and it reports that it cannot be
 * collided with.
 */
package client.entity.projectile;

import client.init.ItemMapping;
import client.item.ItemClient;
import client.world.HitPositionClient;
import client.world.WorldClient;

public class ChargeClient extends ProjectileClient
{
	private final ItemClient item;

    public ChargeClient(WorldClient worldIn, double x, double y, double z, int data)
    {
        super(worldIn, x, y, z);
        this.setSize(0.3125F, 0.3125F);
        this.item = ItemMapping.byId(data);
    }

    @Override
    protected void onImpact(HitPositionClient movingObject) {}

    public ItemClient getItem()
    {
        return this.item;
    }

	@Override
	public boolean canBeCollidedWith() {
		return false;
	}
}
