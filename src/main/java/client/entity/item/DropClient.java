/*
 * Client item drop that simulates its own motion: it spawns with a random yaw, a small random
 * horizontal push and an upward kick, then each tick applies gravity, collision, friction and a
 * ground bounce. The displayed stack lives in watched slot 10, which stays null until synced data
 * arrives, and getName builds the label from it.
 */
package client.entity.item;

import client.entity.EntityClient;
import client.item.ItemStackClient;
import client.world.WorldClient;

import common.data.Color;
import common.util.ExtMath;
import common.util.LocalPos;

public class DropClient extends EntityClient {

    public DropClient(WorldClient worldIn, double x, double y, double z, int data) {
        super(worldIn);
        this.setSize(0.25F, 0.25F);
        this.setPosition(x, y, z);
        this.rotYaw = (float) (Math.random() * 360.0);
        // Horizontal speed on each axis is uniform in roughly minus 0.1 to plus 0.1.
        this.motionX = (float) (Math.random() * 0.2F - 0.10000000149011612F);
        this.motionY = 0.20000000298023224F;
        this.motionZ = (float) (Math.random() * 0.2F - 0.10000000149011612F);
    }

    protected boolean canTriggerWalking() {
        return false;
    }

    protected void entityInit() {
        // Registers slot 10 with type code 5, the item stack code, and no value; getEntityItem
        // reads this slot.
        this.getDataWatcher().addObjectByDataType(10, 5);
    }

    public void onUpdate() {
        super.onUpdate();
        this.prevX = this.posX;
        this.prevY = this.posY;
        this.prevZ = this.posZ;
        this.motionY -= (double) 0.04F;
        // noClip takes the result of pushOutOfBlocks, tested at the vertical centre of the
        // bounding box.
        this.noClip = this.pushOutOfBlocks(this.posX, (this.getEntityBoundingBox().minY + this.getEntityBoundingBox().maxY) / 2.0, this.posZ);
        this.moveEntity(this.motionX, this.motionY, this.motionZ);
        // The hot liquid check runs only when the truncated int coordinates changed or on every
        // 25th tick.
        boolean moved = (int) this.prevX != (int) this.posX || (int) this.prevY != (int) this.posY || (int) this.prevZ != (int) this.posZ;
        if (moved || this.ticksExisted % 25 == 0) {
            // In a hot liquid the drop is thrown up again with a fresh random horizontal push.
            if (this.worldObj.getState(new LocalPos(this.posX, this.posY, this.posZ)).getBlock().isHotLiquid()) {
                this.motionY = 0.20000000298023224F;
                this.motionX = (this.rand.floatv() - this.rand.floatv()) * 0.2F;
                this.motionZ = (this.rand.floatv() - this.rand.floatv()) * 0.2F;
            }
        }

        // Airborne drag is 0.98; on ground it is the slipperiness of the block under the box times
        // 0.98, so slipperiness 0.6 gives 0.588.
        float friction = 0.98F;
        if (this.onGround) {
            friction = this.worldObj.getState(new LocalPos(ExtMath.floord(this.posX), ExtMath.floord(this.getEntityBoundingBox().minY) - 1, ExtMath.floord(this.posZ))).getBlock().getSlipperiness() * 0.98F;
        }

        this.motionX *= friction;
        this.motionY *= 0.9800000190734863F;
        this.motionZ *= friction;
        // Landing reverses and halves the vertical speed after drag.
        if (this.onGround) {
            this.motionY *= -0.5;
        }

        this.handleWaterMovement();
    }

    /**
     * Sets inLiquid from the world's liquid acceleration check, calling onEnterLiquid only on the
     * tick the drop first enters and never on the first update.
     */
    public boolean handleWaterMovement() {
        if (this.worldObj.handleLiquidAcceleration(this.getEntityBoundingBox(), this)) {
            if (!this.inLiquid && !this.firstUpdate) {
                this.onEnterLiquid();
            }

            this.inLiquid = true;
        } else {
            this.inLiquid = false;
        }

        return this.inLiquid;
    }

    @Override
    public String getName() {
        ItemStackClient stack = this.getEntityItem();
        // Prefixes a yellow count when the stack size is not 1, so size 3 gives "3x " before the
        // coloured name; falls back to the default name while slot 10 is empty.
        return stack == null ? super.getName() : (stack.getSize() != 1 ? (Color.YELLOW + "" + stack.getSize() + "x ") : "") + stack.getColoredName();
    }


    public ItemStackClient getEntityItem() {
        return this.getDataWatcher().getWatchableObjectItemStack(10);
    }

    @Override
    public boolean hasSpawnVelocity() {
        return true;
    }

    public boolean canBePointed() {
        return true;
    }
}
