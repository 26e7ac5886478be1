/*
 * Client mimic holding a block state from the low 16 bits of the spawn data, or air for an unknown
 * id, exposed through getBlock. It applies no motion of its own: onUpdate only records the current
 * position as the previous one. It is collidable and pushable, with its eyes at 0.8.
 */
package client.entity.item;

import client.entity.EntityClient;
import client.init.BlockMapping;
import client.world.StateClient;
import client.world.WorldClient;

public class MimicClient extends EntityClient {
    private StateClient chestState;

    public MimicClient(WorldClient worldIn, double x, double y, double z, int data) {
        super(worldIn);
        this.setSize(0.875F, 0.875F);
        this.setPosition(x, y, z);
        this.chestState = BlockMapping.byId(data & 65535);
        this.chestState = this.chestState == null ? BlockMapping.air.getState() : this.chestState;
    }

    @Override
    protected void entityInit() {
    }

    public void onUpdate() {
        this.prevX = this.posX;
        this.prevY = this.posY;
        this.prevZ = this.posZ;
    }

    public boolean canBeCollidedWith() {
        return true;
    }

    public boolean canBePushed() {
        return true;
    }

    public float getEyeHeight() {
        return 0.8F;
    }

    public StateClient getBlock() {
        return this.chestState;
    }
}
