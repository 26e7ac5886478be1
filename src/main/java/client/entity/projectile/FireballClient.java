/*
 * Client-side projectile with a 0.45-block hitbox that keeps the item looked up from its spawn
 * data id for getItem. Its impact does nothing.
 */
package client.entity.projectile;

import client.init.ItemMapping;
import client.item.ItemClient;
import client.world.HitPositionClient;
import client.world.WorldClient;

public class FireballClient extends ProjectileClient
{
	private final ItemClient item;

    public FireballClient(WorldClient worldIn, double x, double y, double z, int data)
    {
        super(worldIn, x, y, z);
        this.setSize(0.45F, 0.45F);
        this.item = ItemMapping.byId(data);
    }

    @Override
    protected void onImpact(HitPositionClient movingObject) {}

    public ItemClient getItem()
    {
        return this.item;
    }
}
