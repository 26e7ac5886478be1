/*
 * Stationary client crystal entity: each tick records its position as the previous one and
 * advances innerRotation by one.
 */
package client.entity.item;

import client.entity.EntityClient;
import client.world.WorldClient;

public class CrystalClient extends EntityClient {
    public int innerRotation;

    public CrystalClient(WorldClient worldIn, double x, double y, double z, int data) {
        super(worldIn);
        this.setSize(2.0F, 2.0F);
        // Starts innerRotation at a random value drawn from rand.zrange.
        this.innerRotation = this.rand.zrange(100000);
        this.setPosition(x, y, z);
    }

    protected boolean canTriggerWalking() {
        return false;
    }

    @Override
    protected void entityInit() {
    }

    public void onUpdate() {
        this.prevX = this.posX;
        this.prevY = this.posY;
        this.prevZ = this.posZ;
        ++this.innerRotation;
    }

    public boolean canBeCollidedWith() {
        return true;
    }
}
