/*
 * Client primed nuke: it spawns with an upward kick of 0.1 and a horizontal push of 0.005 in a
 * random direction, then each tick falls with gravity 0.04 and 0.98 drag, is slowed and bounced on
 * ground, handles water and emits a flame particle. The block state from the low 16 bits of the
 * spawn data, or air for an unknown id, is exposed through getBlock.
 */
package client.entity.item;

import client.entity.EntityClient;
import client.init.BlockMapping;
import client.world.StateClient;
import client.world.WorldClient;

import common.data.ParticleType;

public class NukeClient extends EntityClient {
    private StateClient block;

    public NukeClient(WorldClient worldIn, double x, double y, double z, int data) {
        super(worldIn);
        this.setSize(0.98F, 0.98F);
        this.setPosition(x, y, z);
        // Random angle in 0 to 2π; sin and cos give a unit direction scaled to 0.005.
        float f = (float) (Math.random() * 3.141592653589793 * 2.0);
        this.motionX = (-(float) Math.sin(f) * 0.005F);
        this.motionY = 0.1;
        this.motionZ = (-(float) Math.cos(f) * 0.005F);
        this.prevX = x;
        this.prevY = y;
        this.prevZ = z;
        this.block = BlockMapping.byId(data & 65535);
        this.block = this.block == null ? BlockMapping.air.getState() : this.block;
    }

    protected void entityInit() {
    }

    protected boolean canTriggerWalking() {
        return false;
    }

    public boolean canBeCollidedWith() {
        return !this.dead;
    }

    public void onUpdate() {
        this.prevX = this.posX;
        this.prevY = this.posY;
        this.prevZ = this.posZ;
        this.motionY -= (double) 0.04F;
        this.moveEntity(this.motionX, this.motionY, this.motionZ);
        this.motionX *= 0.9800000190734863F;
        this.motionY *= 0.9800000190734863F;
        this.motionZ *= 0.9800000190734863F;
        // On ground horizontal speed keeps 70 percent and vertical speed flips sign and halves.
        if (this.onGround) {
            this.motionX *= 0.699999988079071;
            this.motionZ *= 0.699999988079071;
            this.motionY *= -0.5;
        }

        this.handleWaterMovement();
        // Emits one flame particle each tick, 1.1 above the entity's position.
        this.worldObj.clientParticle(ParticleType.FLAME, this.posX, this.posY + 1.1, this.posZ);
    }

    public float getEyeHeight() {
        return 0.0F;
    }

    public StateClient getBlock() {
        return this.block;
    }
}
