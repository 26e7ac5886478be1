package client.entity;

import client.block.BlockClient;
import client.entity.living.LivingClient;
import client.init.ObjectMapping;
import client.init.RegistryDeserializer;
import client.world.HitPositionClient;
import client.world.StateClient;
import client.world.WorldClient;

import common.data.IBlockLiquid;
import common.data.ItemControl;
import common.data.ParticleType;
import common.util.BoundingBox;
import common.util.ExtMath;
import common.util.LocalPos;
import common.util.MutablePos;
import common.util.Random;
import common.util.Side;
import common.util.Vec3;

import java.util.List;

/**
 * Base of every entity the client holds. The server decides what happens to an entity; the client
 * moves it between the updates it receives, collides it with the blocks it knows and draws it.
 */
public abstract class EntityClient {
    private static final BoundingBox ZERO_AABB = new BoundingBox(0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D);

    public final DataWatcherClient dataWatcher;
    public final Random rand = new Random();

    public WorldClient worldObj;
    public EntityClient passenger;
    public EntityClient vehicle;

    public double prevX;
    public double prevY;
    public double prevZ;
    public double posX;
    public double posY;
    public double posZ;
    public double motionX;
    public double motionY;
    public double motionZ;
    public double lastTickPosX;
    public double lastTickPosY;
    public double lastTickPosZ;

    public float rotYaw;
    public float rotPitch;
    public float prevYaw;
    public float prevPitch;

    public float width;
    public float height;
    public float stepHeight;
    /**
     * Horizontal distance walked, times 0.6; the view bobs along it.
     */
    public float walkDistMod;
    public float prevWalkDistMod;

    public boolean onGround;
    public boolean collidedHorizontally;
    public boolean inWeb;
    public boolean inLiquid;
    public boolean noClip;
    public boolean dead;
    public boolean firstUpdate = true;

    public int ticksExisted;

    /**
     * Position as last sent by the server, in 1/32 of a block. Relative moves are added to it.
     */
    public int serverPosX;
    public int serverPosY;
    public int serverPosZ;

    /**
     * Chunk and section the entity was last filed under. Only valid while addedToChunk is set.
     */
    public boolean addedToChunk;
    public int chunkCoordX;
    public int chunkCoordY;
    public int chunkCoordZ;

    public double renderDistWeight = 1.0D;
    public boolean noFrustumCheck;

    private int eid;
    private BoundingBox bbox = ZERO_AABB;

    /**
     * As on the server, width and height are set before setPosition builds the box, and
     * entityInit runs before any field initializer of a subclass.
     */
    public EntityClient(WorldClient worldIn) {
        this.width = 0.6F;
        this.height = 1.8F;
        this.worldObj = worldIn;
        this.setPosition(0.0D, 0.0D, 0.0D);
        this.dataWatcher = new DataWatcherClient(this);
        this.entityInit();
    }

    protected abstract void entityInit();

    public int getId() {
        return this.eid;
    }

    public void setId(int id) {
        this.eid = id;
    }

    public final DataWatcherClient getDataWatcher() {
        return this.dataWatcher;
    }

    public void setDead() {
        this.dead = true;
    }

    public boolean isEntityAlive() {
        return !this.dead;
    }

    /**
     * The box grows from its min corner. A wider entity is moved back by the difference so it
     * stays centred, except before its first update.
     */
    protected void setSize(float width, float height) {
        if (width != this.width || height != this.height) {
            float oldWidth = this.width;
            this.width = width;
            this.height = height;
            BoundingBox bb = this.getEntityBoundingBox();
            this.setEntityBoundingBox(new BoundingBox(bb.minX, bb.minY, bb.minZ, bb.minX + this.width, bb.minY + this.height, bb.minZ + this.width));

            if (this.width > oldWidth && !this.firstUpdate) {
                this.moveEntity(oldWidth - this.width, 0.0D, oldWidth - this.width);
            }
        }
    }

    protected void setRotation(float yaw, float pitch) {
        this.rotYaw = yaw % 360.0F;
        this.rotPitch = pitch % 360.0F;
    }

    public void setPosition(double x, double y, double z) {
        this.posX = x;
        this.posY = y;
        this.posZ = z;
        float hw = this.width / 2.0F;
        this.setEntityBoundingBox(new BoundingBox(x - hw, y, z - hw, x + hw, y + this.height, z + hw));
    }

    /**
     * Mouse input scaled by 0.15, pitch held within [-90, 90]. The previous angles move along so
     * interpolation does not jump.
     */
    public void setAngles(float yaw, float pitch) {
        float oldPitch = this.rotPitch;
        float oldYaw = this.rotYaw;
        this.rotYaw = (float)(this.rotYaw + yaw * 0.15D);
        this.rotPitch = (float)(this.rotPitch - pitch * 0.15D);
        this.rotPitch = ExtMath.clampf(this.rotPitch, -90.0F, 90.0F);
        this.prevPitch += this.rotPitch - oldPitch;
        this.prevYaw += this.rotYaw - oldYaw;
    }

    public void onUpdate() {
        this.doBaseTick();
    }

    public void doBaseTick() {
        if (this.vehicle != null && this.vehicle.dead) {
            this.vehicle = null;
        }

        this.prevWalkDistMod = this.walkDistMod;
        this.prevX = this.posX;
        this.prevY = this.posY;
        this.prevZ = this.posZ;
        this.prevPitch = this.rotPitch;
        this.prevYaw = this.rotYaw;
        this.spawnRunningParticles();
        this.handleWaterMovement();
        this.firstUpdate = false;
    }

    public void spawnRunningParticles() {
    }

    /**
     * Called by the world for a position update from the server. The entity is put there at once
     * and lifted onto the highest block box it would overlap.
     */
    public void setClientPosition(double x, double y, double z, float yaw, float pitch, boolean teleport) {
        this.setPosition(x, y, z);
        this.setRotation(yaw, pitch);
        List<BoundingBox> list = this.worldObj.getCollidingBoundingBoxes(this, this.getEntityBoundingBox().contract(0.03125D, 0.0D, 0.03125D));

        if (!list.isEmpty()) {
            double top = 0.0D;

            for (BoundingBox bb : list) {
                if (bb.maxY > top) {
                    top = bb.maxY;
                }
            }

            y += top - this.getEntityBoundingBox().minY;
            this.setPosition(x, y, z);
        }
    }

    public void setVelocity(double x, double y, double z) {
        this.motionX = x;
        this.motionY = y;
        this.motionZ = z;
    }

    public boolean isOffsetPositionInLiquid(double x, double y, double z) {
        BoundingBox bb = this.getEntityBoundingBox().offset(x, y, z);
        return this.worldObj.getCollidingBoundingBoxes(this, bb).isEmpty() && !this.worldObj.isAnyLiquid(bb);
    }

    /**
     * Collisions are resolved one axis at a time: Y, then X, then Z, each against the boxes along
     * the whole requested move. A blocked horizontal move is tried again lifted by stepHeight.
     */
    public void moveEntity(double x, double y, double z) {
        if (this.noClip) {
            this.setEntityBoundingBox(this.getEntityBoundingBox().offset(x, y, z));
            this.resetPositionToBB();
            return;
        }

        double startX = this.posX;
        double startZ = this.posZ;

        if (this.inWeb) {
            this.inWeb = false;
            x *= 0.25D;
            y *= 0.05000000074505806D;
            z *= 0.25D;
            this.motionX = 0.0D;
            this.motionY = 0.0D;
            this.motionZ = 0.0D;
        }

        double reqX = x;
        double reqY = y;
        double reqZ = z;
        boolean edge = this.onGround && this.isSneaking();

        // A sneaking entity on the ground does not walk off an edge: each horizontal delta shrinks
        // in steps of 0.05 while nothing lies within one block below the shifted box.
        if (edge) {
            double step = 0.05D;

            for (; x != 0.0D && this.worldObj.getCollidingBoundingBoxes(this, this.getEntityBoundingBox().offset(x, -1.0D, 0.0D)).isEmpty(); reqX = x) {
                x = x < step && x >= -step ? 0.0D : (x > 0.0D ? x - step : x + step);
            }

            for (; z != 0.0D && this.worldObj.getCollidingBoundingBoxes(this, this.getEntityBoundingBox().offset(0.0D, -1.0D, z)).isEmpty(); reqZ = z) {
                z = z < step && z >= -step ? 0.0D : (z > 0.0D ? z - step : z + step);
            }

            for (; x != 0.0D && z != 0.0D && this.worldObj.getCollidingBoundingBoxes(this, this.getEntityBoundingBox().offset(x, -1.0D, z)).isEmpty(); reqZ = z) {
                x = x < step && x >= -step ? 0.0D : (x > 0.0D ? x - step : x + step);
                reqX = x;
                z = z < step && z >= -step ? 0.0D : (z > 0.0D ? z - step : z + step);
            }
        }

        List<BoundingBox> list = this.worldObj.getCollidingBoundingBoxes(this, this.getEntityBoundingBox().addCoord(x, y, z));
        BoundingBox start = this.getEntityBoundingBox();

        for (BoundingBox bb : list) {
            y = bb.calculateYOffset(this.getEntityBoundingBox(), y);
        }

        this.setEntityBoundingBox(this.getEntityBoundingBox().offset(0.0D, y, 0.0D));
        // Stepping up needs ground under the entity, or a downward move stopped this tick.
        boolean canStep = this.onGround || reqY != y && reqY < 0.0D;

        for (BoundingBox bb : list) {
            x = bb.calculateXOffset(this.getEntityBoundingBox(), x);
        }

        this.setEntityBoundingBox(this.getEntityBoundingBox().offset(x, 0.0D, 0.0D));

        for (BoundingBox bb : list) {
            z = bb.calculateZOffset(this.getEntityBoundingBox(), z);
        }

        this.setEntityBoundingBox(this.getEntityBoundingBox().offset(0.0D, 0.0D, z));

        if (this.stepHeight > 0.0F && canStep && (reqX != x || reqZ != z)) {
            double plainX = x;
            double plainY = y;
            double plainZ = z;
            BoundingBox plain = this.getEntityBoundingBox();
            this.setEntityBoundingBox(start);
            y = this.stepHeight;
            List<BoundingBox> steps = this.worldObj.getCollidingBoundingBoxes(this, this.getEntityBoundingBox().addCoord(reqX, y, reqZ));

            // First candidate: lifted as far as the whole horizontal sweep allows.
            BoundingBox sweep = this.getEntityBoundingBox();
            BoundingBox sweepArea = sweep.addCoord(reqX, 0.0D, reqZ);
            double sweepY = y;

            for (BoundingBox bb : steps) {
                sweepY = bb.calculateYOffset(sweepArea, sweepY);
            }

            sweep = sweep.offset(0.0D, sweepY, 0.0D);
            double sweepX = reqX;

            for (BoundingBox bb : steps) {
                sweepX = bb.calculateXOffset(sweep, sweepX);
            }

            sweep = sweep.offset(sweepX, 0.0D, 0.0D);
            double sweepZ = reqZ;

            for (BoundingBox bb : steps) {
                sweepZ = bb.calculateZOffset(sweep, sweepZ);
            }

            sweep = sweep.offset(0.0D, 0.0D, sweepZ);

            // Second candidate: lifted as far as the start box alone allows.
            BoundingBox lift = this.getEntityBoundingBox();
            double liftY = y;

            for (BoundingBox bb : steps) {
                liftY = bb.calculateYOffset(lift, liftY);
            }

            lift = lift.offset(0.0D, liftY, 0.0D);
            double liftX = reqX;

            for (BoundingBox bb : steps) {
                liftX = bb.calculateXOffset(lift, liftX);
            }

            lift = lift.offset(liftX, 0.0D, 0.0D);
            double liftZ = reqZ;

            for (BoundingBox bb : steps) {
                liftZ = bb.calculateZOffset(lift, liftZ);
            }

            lift = lift.offset(0.0D, 0.0D, liftZ);

            // The candidate covering more horizontal distance wins and is lowered back down.
            if (sweepX * sweepX + sweepZ * sweepZ > liftX * liftX + liftZ * liftZ) {
                x = sweepX;
                z = sweepZ;
                y = -sweepY;
                this.setEntityBoundingBox(sweep);
            } else {
                x = liftX;
                z = liftZ;
                y = -liftY;
                this.setEntityBoundingBox(lift);
            }

            for (BoundingBox bb : steps) {
                y = bb.calculateYOffset(this.getEntityBoundingBox(), y);
            }

            this.setEntityBoundingBox(this.getEntityBoundingBox().offset(0.0D, y, 0.0D));

            if (plainX * plainX + plainZ * plainZ >= x * x + z * z) {
                x = plainX;
                y = plainY;
                z = plainZ;
                this.setEntityBoundingBox(plain);
            }
        }

        this.resetPositionToBB();
        this.collidedHorizontally = reqX != x || reqZ != z;
        // Only a stopped downward move counts as ground; a ceiling does not.
        this.onGround = reqY != y && reqY < 0.0D;
        // The block 0.2 below the feet decides landing and walking effects.
        LocalPos pos = new LocalPos(ExtMath.floord(this.posX), ExtMath.floord(this.posY - 0.20000000298023224D), ExtMath.floord(this.posZ));
        BlockClient block = this.worldObj.getState(pos).getBlock();
        this.updateFallState();

        if (reqX != x) {
            this.motionX = 0.0D;
        }

        if (reqZ != z) {
            this.motionZ = 0.0D;
        }

        if (reqY != y) {
            block.onLandMove(this);
        }

        // Sneaking along an edge and riding do not count as walking.
        if (this.canTriggerWalking() && !edge && this.vehicle == null) {
            double dx = this.posX - startX;
            double dz = this.posZ - startZ;

            if (this.onGround) {
                block.onCollideMove(pos, this);
            }

            this.walkDistMod = (float)(this.walkDistMod + ExtMath.sqrtd(dx * dx + dz * dz) * 0.6D);
        }

        this.doBlockCollisions();
    }

    private void resetPositionToBB() {
        BoundingBox bb = this.getEntityBoundingBox();
        this.posX = (bb.minX + bb.maxX) / 2.0D;
        this.posY = bb.minY;
        this.posZ = (bb.minZ + bb.maxZ) / 2.0D;
    }

    /**
     * The box is pulled in by 0.001 so a box only touching a face does not reach the next block.
     */
    protected void doBlockCollisions() {
        BoundingBox bb = this.getEntityBoundingBox();
        LocalPos from = new LocalPos(bb.minX + 0.001D, bb.minY + 0.001D, bb.minZ + 0.001D);
        LocalPos to = new LocalPos(bb.maxX - 0.001D, bb.maxY - 0.001D, bb.maxZ - 0.001D);

        if (!this.worldObj.isAreaLoaded(from, to, true)) {
            return;
        }

        for (int x = from.getX(); x <= to.getX(); ++x) {
            for (int y = from.getY(); y <= to.getY(); ++y) {
                for (int z = from.getZ(); z <= to.getZ(); ++z) {
                    this.worldObj.getState(new LocalPos(x, y, z)).getBlock().onCollideUpdate(this);
                }
            }
        }
    }

    /**
     * Falls are judged by the server; the client only hooks in here after each move.
     */
    protected void updateFallState() {
    }

    protected boolean canTriggerWalking() {
        return true;
    }

    public boolean isInLiquid() {
        return this.inLiquid;
    }

    public boolean isInMolten() {
        return this.worldObj.isMaterialInMolten(this.getEntityBoundingBox().expand(-0.10000000149011612D, -0.4000000059604645D, -0.10000000149011612D));
    }

    /**
     * Entering a liquid splashes, except on the first update, so entities spawned in liquid stay
     * quiet.
     */
    public boolean handleWaterMovement() {
        if (this.worldObj.handleLiquidAcceleration(this.getEntityBoundingBox().expand(0.0D, -0.4000000059604645D, 0.0D).contract(0.001D, 0.001D, 0.001D), this)) {
            if (!this.inLiquid && !this.firstUpdate) {
                this.onEnterLiquid();
            }

            this.inLiquid = true;
        } else {
            this.inLiquid = false;
        }

        return this.inLiquid;
    }

    /**
     * The sound comes from the server; the client adds the splash, more of it for wider entities.
     */
    protected void onEnterLiquid() {
        double y = ExtMath.floord(this.getEntityBoundingBox().minY) + 1.0D;

        for (int n = 0; n < 1.0F + this.width * 20.0F; ++n) {
            double x = (this.rand.floatv() * 2.0F - 1.0F) * this.width;
            double z = (this.rand.floatv() * 2.0F - 1.0F) * this.width;
            this.worldObj.clientParticle(ParticleType.SPLASH, this.posX + x, y, this.posZ + z);
        }
    }

    /**
     * True when the eyes are below the liquid surface, taken from the liquid level less 1/9.
     */
    public boolean isInsideOfLiquid() {
        double eyes = this.posY + this.getEyeHeight();
        LocalPos pos = new LocalPos(this.posX, eyes, this.posZ);
        StateClient state = this.worldObj.getState(pos);

        if (state.getBlock().isColdLiquid()) {
            float level = RegistryDeserializer.BlockLiquidClient.getLiquidHeightPercent(state.getValue(IBlockLiquid.LEVEL)) - 0.11111111F;
            return eyes < pos.getY() + 1 - level;
        }

        return false;
    }

    /**
     * Input longer than 1 is normalised so diagonal moves are not faster. Input with a squared
     * length under 1.0E-4 is ignored.
     */
    public void moveFlying(float strafe, float forward, float friction) {
        float len = strafe * strafe + forward * forward;

        if (len >= 1.0E-4F) {
            len = ExtMath.sqrtf(len);

            if (len < 1.0F) {
                len = 1.0F;
            }

            len = friction / len;
            strafe *= len;
            forward *= len;
            float sin = ExtMath.sin(this.rotYaw * (float)Math.PI / 180.0F);
            float cos = ExtMath.cos(this.rotYaw * (float)Math.PI / 180.0F);
            this.motionX += strafe * cos - forward * sin;
            this.motionZ += forward * cos + strafe * sin;
        }
    }

    public void setPositionAndRotation(double x, double y, double z, float yaw, float pitch) {
        this.prevX = this.posX = x;
        this.prevY = this.posY = y;
        this.prevZ = this.posZ = z;
        this.prevYaw = this.rotYaw = yaw;
        this.prevPitch = this.rotPitch = pitch;
        double diff = this.prevYaw - yaw;

        if (diff < -180.0D) {
            this.prevYaw += 360.0F;
        }

        if (diff >= 180.0D) {
            this.prevYaw -= 360.0F;
        }

        this.setPosition(this.posX, this.posY, this.posZ);
        this.setRotation(yaw, pitch);
    }

    public void setLocationAndAngles(double x, double y, double z, float yaw, float pitch) {
        this.lastTickPosX = this.prevX = this.posX = x;
        this.lastTickPosY = this.prevY = this.posY = y;
        this.lastTickPosZ = this.prevZ = this.posZ = z;
        this.rotYaw = yaw;
        this.rotPitch = pitch;
        this.setPosition(this.posX, this.posY, this.posZ);
    }

    public double getDistanceSqToEntity(EntityClient entity) {
        double x = this.posX - entity.posX;
        double y = this.posY - entity.posY;
        double z = this.posZ - entity.posZ;
        return x * x + y * y + z * z;
    }

    public boolean canBeCollidedWith() {
        return false;
    }

    public boolean canBePointed() {
        return this.canBeCollidedWith();
    }

    public boolean canBePushed() {
        return false;
    }

    public boolean canAttackWithItem() {
        return true;
    }

    public boolean hasSpawnVelocity() {
        return false;
    }

    public float getCollisionBorderSize() {
        return 0.1F;
    }

    /**
     * The name the server gave for this object type, or a generic one if it sent none.
     */
    public String getName() {
        ObjectMapping.ObjectInfo info = ObjectMapping.getInfo(this.getClass());
        return info == null ? "Objekt" : info.display();
    }

    public String getActionDesc(ItemControl action) {
        ObjectMapping.ObjectInfo info = ObjectMapping.getInfo(this.getClass());
        return info == null ? null : info.actions()[action.ordinal()];
    }

    public String getInfo(LivingClient player) {
        return null;
    }

    /**
     * Samples the 8 corners of a small box around the eyes, skipping repeats of the same block.
     */
    public boolean isEntityInsideOpaqueBlock() {
        if (this.noClip) {
            return false;
        }

        MutablePos pos = new MutablePos(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);

        for (int n = 0; n < 8; ++n) {
            int y = ExtMath.floord(this.posY + ((n >> 0) % 2 - 0.5F) * 0.1F + this.getEyeHeight());
            int x = ExtMath.floord(this.posX + ((n >> 1) % 2 - 0.5F) * this.width * 0.8F);
            int z = ExtMath.floord(this.posZ + ((n >> 2) % 2 - 0.5F) * this.width * 0.8F);

            if (pos.getX() != x || pos.getY() != y || pos.getZ() != z) {
                pos.set(x, y, z);

                if (this.worldObj.getState(pos).getBlock().isOpaque()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Must only be called while vehicle is set. Own motion is cleared, so the rider only moves
     * with its vehicle.
     */
    public void updateRidden() {
        if (this.vehicle.dead) {
            this.vehicle = null;
        } else {
            this.motionX = 0.0D;
            this.motionY = 0.0D;
            this.motionZ = 0.0D;
            this.onUpdate();

            if (this.vehicle != null) {
                this.vehicle.updateRiderPosition();
            }
        }
    }

    public void updateRiderPosition() {
        if (this.passenger != null) {
            this.passenger.setPosition(this.posX, this.posY + this.getMountedYOffset() + this.passenger.getYOffset(), this.posZ);
        }
    }

    public double getYOffset() {
        return 0.0D;
    }

    public double getMountedYOffset() {
        return this.height * 0.75D;
    }

    /**
     * null dismounts and puts the entity on top of its old vehicle. An entity that already rides
     * this one, directly or further down, is not mounted, so no loop forms.
     */
    public void mountEntity(EntityClient entity) {
        if (entity == null) {
            if (this.vehicle != null) {
                this.setLocationAndAngles(this.vehicle.posX, this.vehicle.getEntityBoundingBox().minY + this.vehicle.height, this.vehicle.posZ, this.rotYaw, this.rotPitch);
                this.vehicle.passenger = null;
            }

            this.vehicle = null;
        } else {
            if (this.vehicle != null) {
                this.vehicle.passenger = null;
            }

            for (EntityClient other = entity.vehicle; other != null; other = other.vehicle) {
                if (other == this) {
                    return;
                }
            }

            this.vehicle = entity;
            entity.passenger = this;
        }
    }

    public boolean isRiding() {
        return this.vehicle != null;
    }

    public boolean isSneaking() {
        return false;
    }

    /**
     * Burning is only known for living entities, from their watched flags.
     */
    public boolean isBurning() {
        return false;
    }

    public boolean isPushedByWater() {
        return true;
    }

    public void setInWeb() {
        this.inWeb = true;
    }

    public void onDataWatcherUpdate(int id) {
    }

    public float getRotationYawHead() {
        return 0.0F;
    }

    public void setRotationYawHead(float rotation) {
    }

    /**
     * One of the 4 horizontal sides; & 3 wraps negative and large yaws.
     */
    public Side getHorizontalFacing() {
        return Side.getHorizontal(ExtMath.floord(this.rotYaw * 4.0F / 360.0F + 0.5D) & 3);
    }

    public final BoundingBox getEntityBoundingBox() {
        return this.bbox;
    }

    public final void setEntityBoundingBox(BoundingBox bb) {
        this.bbox = bb;
    }

    public float getEyeHeight() {
        return this.height * 0.85F;
    }

    /**
     * Lifted by 0.5, so the block is taken from inside the entity and not at its feet.
     */
    public final LocalPos getPosition() {
        return new LocalPos(this.posX, this.posY + 0.5D, this.posZ);
    }

    public Vec3 getPositionEyes(float partialTicks) {
        if (partialTicks == 1.0F) {
            return new Vec3(this.posX, this.posY + this.getEyeHeight(), this.posZ);
        } else {
            double x = this.prevX + (this.posX - this.prevX) * partialTicks;
            double y = this.prevY + (this.posY - this.prevY) * partialTicks + this.getEyeHeight();
            double z = this.prevZ + (this.posZ - this.prevZ) * partialTicks;
            return new Vec3(x, y, z);
        }
    }

    public Vec3 getLook(float partialTicks) {
        if (partialTicks == 1.0F) {
            return this.getVectorForRotation(this.rotPitch, this.rotYaw);
        } else {
            float pitch = this.prevPitch + (this.rotPitch - this.prevPitch) * partialTicks;
            float yaw = this.prevYaw + (this.rotYaw - this.prevYaw) * partialTicks;
            return this.getVectorForRotation(pitch, yaw);
        }
    }

    /**
     * Unit vector for the given angles in degrees: yaw 0 looks along +Z, pitch 90 straight down.
     */
    protected final Vec3 getVectorForRotation(float pitch, float yaw) {
        float yc = ExtMath.cos(-yaw * 0.017453292F - (float)Math.PI);
        float ys = ExtMath.sin(-yaw * 0.017453292F - (float)Math.PI);
        float pc = -ExtMath.cos(-pitch * 0.017453292F);
        float ps = ExtMath.sin(-pitch * 0.017453292F);
        return new Vec3(ys * pc, ps, yc * pc);
    }

    /**
     * Traces blocks from the eyes along the look vector. A miss reports the last block passed.
     */
    public HitPositionClient rayTrace(double distance, float partialTicks, boolean liquids) {
        Vec3 eyes = this.getPositionEyes(partialTicks);
        Vec3 look = this.getLook(partialTicks);
        Vec3 end = eyes.add(look.x * distance, look.y * distance, look.z * distance);
        return this.worldObj.rayTraceBlocks(eyes, end, liquids, false, true);
    }

    /**
     * Counts as full when the collision box's average edge is at least one block.
     */
    private boolean isBlockFullCube(LocalPos pos) {
        StateClient state = this.worldObj.getState(pos);
        BoundingBox bb = state.getBlock().getCollision(pos, state);
        return bb != null && bb.getAverageEdgeLength() >= 1.0D;
    }

    /**
     * Pushes toward the nearest open side among west, east, up, north and south, never down, at
     * a random speed of 0.1 to 0.3. If no side is open it pushes up.
     */
    protected boolean pushOutOfBlocks(double x, double y, double z) {
        LocalPos pos = new LocalPos(x, y, z);
        double dx = x - pos.getX();
        double dy = y - pos.getY();
        double dz = z - pos.getZ();
        List<BoundingBox> list = this.worldObj.getCollidingBoundingBoxes(this, this.getEntityBoundingBox());

        if (list.isEmpty() && !this.isBlockFullCube(pos)) {
            return false;
        }

        int side = 3;
        double dist = 9999.0D;

        if (!this.isBlockFullCube(pos.west()) && dx < dist) {
            dist = dx;
            side = 0;
        }

        if (!this.isBlockFullCube(pos.east()) && 1.0D - dx < dist) {
            dist = 1.0D - dx;
            side = 1;
        }

        if (!this.isBlockFullCube(pos.up()) && 1.0D - dy < dist) {
            dist = 1.0D - dy;
            side = 3;
        }

        if (!this.isBlockFullCube(pos.north()) && dz < dist) {
            dist = dz;
            side = 4;
        }

        if (!this.isBlockFullCube(pos.south()) && 1.0D - dz < dist) {
            dist = 1.0D - dz;
            side = 5;
        }

        float speed = this.rand.floatv() * 0.2F + 0.1F;

        if (side == 0) {
            this.motionX = -speed;
        }

        if (side == 1) {
            this.motionX = speed;
        }

        if (side == 3) {
            this.motionY = speed;
        }

        if (side == 4) {
            this.motionZ = -speed;
        }

        if (side == 5) {
            this.motionZ = speed;
        }

        return true;
    }
}
