/*
 * Client falling block: the state comes from the low 16 bits of the spawn data, and each tick the
 * entity falls under gravity 0.04 with 0.98 drag on every axis and no ground bounce.
 */
package client.entity.item;

import client.block.BlockClient;
import client.entity.EntityClient;
import client.init.BlockMapping;
import client.world.StateClient;
import client.world.WorldClient;

public class FallingClient extends EntityClient {
    private StateClient fallTile;

    public FallingClient(WorldClient worldIn, double x, double y, double z, int data) {
        super(worldIn);
        this.fallTile = BlockMapping.byId(data & 65535);
        // An unknown id falls back to air, which makes the first onUpdate mark the entity dead.
        this.fallTile = this.fallTile == null ? BlockMapping.air.getState() : this.fallTile;
        this.setSize(0.98F, 0.98F);
        this.setPosition(x, y, z);
        this.motionX = 0.0;
        this.motionY = 0.0;
        this.motionZ = 0.0;
        this.prevX = x;
        this.prevY = y;
        this.prevZ = z;
    }

    protected boolean canTriggerWalking() {
        return false;
    }

    @Override
    protected void entityInit() {
    }

    public boolean canBeCollidedWith() {
        return !this.dead;
    }

    public void onUpdate() {
        BlockClient block = this.fallTile.getBlock();
        // An air state ends the entity at once and skips movement.
        if (block == BlockMapping.air) {
            this.setDead();
        } else {
            this.prevX = this.posX;
            this.prevY = this.posY;
            this.prevZ = this.posZ;
            this.motionY -= (double) 0.04F;            
            this.moveEntity(this.motionX, this.motionY, this.motionZ);
            this.motionX *= 0.9800000190734863F;
            this.motionY *= 0.9800000190734863F;
            this.motionZ *= 0.9800000190734863F;
        }
    }

    public StateClient getBlock() {
        return this.fallTile;
    }
}
