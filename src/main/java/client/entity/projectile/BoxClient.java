/*
 * Client-side projectile with a 0.3125-block square hitbox. Its impact does nothing, it reports
 * that it cannot be collided with, and its spawn data is unused.
 */
package client.entity.projectile;

import client.world.HitPositionClient;
import client.world.WorldClient;

public class BoxClient extends ProjectileClient
{
    public BoxClient(WorldClient worldIn, double x, double y, double z, int data)
    {
        super(worldIn, x, y, z);
        this.setSize(0.3125F, 0.3125F);
    }

    @Override
    protected void onImpact(HitPositionClient movingObject) {}

	@Override
	public boolean canBeCollidedWith() {
		return false;
	}
}
