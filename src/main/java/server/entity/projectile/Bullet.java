/*
 * A straight-flying bullet with no gravity or drag that lives at most 200 ticks. Each tick,
 * onUpdate ray-traces this tick's motion against blocks and nearby entities, and passes the
 * nearest hit to onHitEntity or onHitBlock. An optional explosive strength is held in data watcher
 * slot 0; explode detonates it on impact, or in flight once age passes the fuse. The constructors
 * place the bullet either aimed at a target or along the shooter's view, and setThrowableHeading
 * turns the direction into a jittered motion of the requested speed. The shooter is spared from
 * hits for the first 5 moved ticks and is not saved with the entity, so a reloaded bullet has no
 * shooter.
 */
package server.entity.projectile;

import common.util.BoundingBox;
import common.util.ExtMath;
import common.util.LocalPos;
import common.util.Vec3;

import java.util.List;

import server.enchantment.EnchantmentHelper;
import server.entity.DamageSource;
import server.entity.Entity;
import server.entity.EntityType;
import server.entity.living.Living;
import server.init.SoundsAll;
import server.tags.TagObject;
import server.vars.Vars;
import server.world.HitPosition;
import server.world.State;
import server.world.World;

public class Bullet extends Entity {
    /**
     * Can be null; it is credited with the damage and the explosion and is sent as packet data.
     */
    protected Living shooter;

    /**
     * Counts ticks that reached the hit test; it gates whether the shooter itself can be hit.
     */
    private int ticksMoved;
    /**
     * Removes the bullet at 200, and is compared against fuse for in-flight detonation.
     */
    private int age;
    /**
     * Damage per unit of speed; onHitEntity multiplies it by the current speed.
     */
    private int damage = 5;
    /**
     * Ticks of age after which an explosive bullet detonates in flight; it is only saved when the
     * explosive strength is above zero.
     */
    private int fuse;
    private boolean flames;

    public Bullet(World world) {
        super(world);
        setSize(0.5F, 0.5F);
    }

    public Bullet(World world, double x, double y, double z) {
        super(world);
        setSize(0.5F, 0.5F);
        setPosition(x, y, z);
    }

    /**
     * Rebuilds the shooter from the id that getPacketData sends; if that id is not a Living,
     * shooter stays null.
     */
    public Bullet(World world, double x, double y, double z, int data) {
        this(world, x, y, z);
        Entity entity = world.getEntityByID(data);
        if (entity instanceof Living)
            this.shooter = (Living) entity;
    }

    /**
     * Starts 0.1 below the shooter's eye height and aims at 70% of the target's height above the
     * bottom of its bounding box, spawning one block horizontally toward the target. When the
     * target is almost straight above or below (horizontal distance under 1e-7), only posY is set
     * and no heading is given.
     */
    public Bullet(World world, Living source, Living target, int fuse, boolean flames, float velocity, float inaccuracy) {
        super(world);
        this.fuse = fuse;
        this.flames = flames;
        this.shooter = source;
        this.posY = source.posY + (double) source.getEyeHeight() - 0.10000000149011612D;
        double xd = target.posX - source.posX;
        double yd = target.getEntityBoundingBox().minY + (double) (target.height * 0.7F) - this.posY;
        double zd = target.posZ - source.posZ;
        double xzd = ExtMath.sqrtd(xd * xd + zd * zd);

        if (xzd >= 1.0E-7D) {
            // atan2 of z over x, minus 90 degrees, gives the yaw; a target straight along +x has
            // atan2 = 0, so the yaw is -90.
            float yaw = (float) (ExtMath.atan2(zd, xd) * 180.0D / Math.PI) - 90.0F;
            float pitch = (float) (-(ExtMath.atan2(yd, xzd) * 180.0D / Math.PI));
            double x = xd / xzd;
            double z = zd / xzd;
            this.setLocationAndAngles(source.posX + x, this.posY, source.posZ + z, yaw, pitch);
            this.setThrowableHeading(xd, yd, zd, velocity, inaccuracy);
        }
    }

    /**
     * Starts at the shooter's eye, moved 0.16 sideways perpendicular to the yaw and 0.1 down, and
     * takes the unit view vector from yaw and pitch as its direction, with a fixed inaccuracy of
     * 0.5. For example, yaw 0 and pitch 0 give motion (0, 0, 1) and shift x by -0.16.
     */
    public Bullet(World world, Living source, int fuse, boolean flames, float velocity) {
        super(world);
        this.fuse = fuse;
        this.flames = flames;
        this.shooter = source;
        this.setSize(0.5F, 0.5F);
        this.setLocationAndAngles(source.posX, source.posY + (double) source.getEyeHeight(), source.posZ, source.rotYaw, source.rotPitch);
        this.posX -= ExtMath.cos(this.rotYaw / 180.0F * (float) Math.PI) * 0.16F;
        this.posY -= 0.10000000149011612D;
        this.posZ -= ExtMath.sin(this.rotYaw / 180.0F * (float) Math.PI) * 0.16F;
        this.setPosition(this.posX, this.posY, this.posZ);
        this.motionX = (double) (-ExtMath.sin(this.rotYaw / 180.0F * (float) Math.PI) * ExtMath.cos(this.rotPitch / 180.0F * (float) Math.PI));
        this.motionZ = (double) (ExtMath.cos(this.rotYaw / 180.0F * (float) Math.PI) * ExtMath.cos(this.rotPitch / 180.0F * (float) Math.PI));
        this.motionY = (double) (-ExtMath.sin(this.rotPitch / 180.0F * (float) Math.PI));
        this.setThrowableHeading(this.motionX, this.motionY, this.motionZ, velocity, 0.5F);
    }

    protected void entityInit() {
        // Slot 0 holds the explosive strength as a float; 0 means the bullet is not explosive.
        this.dataWatcher.addObject(0, 0.0f);
    }

    /**
     * Scales the direction to unit length, adds Gaussian noise of random sign times 0.0075 times
     * inaccuracy to each axis, then multiplies by velocity, so the speed stays close to velocity.
     * With inaccuracy 1 and a Gaussian draw of 1, an axis moves by 0.0075. The direction must not
     * be zero, because it is divided by its own length. Yaw and pitch come from the final motion.
     */
    public void setThrowableHeading(double x, double y, double z, float velocity, float inaccuracy) {
        float sq = ExtMath.sqrtd(x * x + y * y + z * z);
        x = x / (double) sq;
        y = y / (double) sq;
        z = z / (double) sq;
        x = x + this.rand.gaussian() * (double)(this.rand.chance() ? -1 : 1) * 0.007499999832361937D * (double) inaccuracy;
        y = y + this.rand.gaussian() * (double)(this.rand.chance() ? -1 : 1) * 0.007499999832361937D * (double) inaccuracy;
        z = z + this.rand.gaussian() * (double)(this.rand.chance() ? -1 : 1) * 0.007499999832361937D * (double) inaccuracy;
        x *= (double) velocity;
        y *= (double) velocity;
        z *= (double) velocity;
        this.motionX = x;
        this.motionY = y;
        this.motionZ = z;
        float xz = ExtMath.sqrtd(x * x + z * z);
        this.prevYaw = this.rotYaw = (float) (ExtMath.atan2(x, z) * 180.0D / Math.PI);
        this.prevPitch = this.rotPitch = (float) (ExtMath.atan2(y, xz) * 180.0D / Math.PI);
    }

    public void setVelocity(double x, double y, double z) {
        this.motionX = x;
        this.motionY = y;
        this.motionZ = z;

        // Rotation is derived from the new velocity only while both previous angles are still
        // zero, meaning no heading has been set yet.
        if (this.prevPitch == 0.0F && this.prevYaw == 0.0F) {
            float xz = ExtMath.sqrtd(x * x + z * z);
            this.prevYaw = this.rotYaw = (float) (ExtMath.atan2(x, z) * 180.0D / Math.PI);
            this.prevPitch = this.rotPitch = (float) (ExtMath.atan2(y, xz) * 180.0D / Math.PI);
            this.prevPitch = this.rotPitch;
            this.prevYaw = this.rotYaw;
            this.setLocationAndAngles(this.posX, this.posY, this.posZ, this.rotYaw, this.rotPitch);
        }
    }

    /**
     * Marks the bullet dead before exploding, then sets the strength to zero, so a later call in
     * the same tick, such as a hit after the fuse, cannot detonate it a second time.
     */
    protected void explode() {
        if (getExplosive() > 0f) {
            setDead();
            worldObj.explode(shooter, this, posX, posY, posZ, getExplosive(), flames, true, false);
            setExplosive(0f);
        }
    }

    public void onUpdate() {
        super.onUpdate();

        if (this.prevPitch == 0.0F && this.prevYaw == 0.0F) {
            float xz = ExtMath.sqrtd(motionX * motionX + motionZ * motionZ);

            this.prevYaw = this.rotYaw = (float) (ExtMath.atan2(motionX, motionZ) * 180.0D / Math.PI);
            this.prevPitch = this.rotPitch = (float) (ExtMath.atan2(motionY, xz) * 180.0D / Math.PI);
        }
        // The age check returns before any movement, so a bullet neither moves nor hits anything
        // on the tick it expires.
        if (++this.age >= 200) {
            setDead();
            return;
        }
        ticksMoved++;
        Vec3 start = new Vec3(posX, posY, posZ);
        Vec3 end = new Vec3(posX + motionX, posY + motionY, posZ + motionZ);
        // Traces blocks along this tick's motion; on a hit, end is cut short at the block so
        // entities behind it are not considered.
        HitPosition hit = worldObj.rayTraceBlocks(start, end, false, true, false);
        start = new Vec3(posX, posY, posZ);
        end = new Vec3(posX + motionX, posY + motionY, posZ + motionZ);
        
        if (hit != null) 
            end = new Vec3(hit.vec.x, hit.vec.y, hit.vec.z);
        Entity entity = null;
        // Candidates are taken from the bounding box swept by the motion and grown by 1 in each
        // direction, and are then tested exactly against the segment.
        List<Entity> list = worldObj.getEntitiesWithinAABBExcludingEntity(this, getEntityBoundingBox().addCoord(motionX, motionY, motionZ).expand(1.0D, 1.0D, 1.0D));
        double min = 0.0D;

        for (int i = 0; i < list.size(); ++i) {
            Entity ent = list.get(i);
            // Skipping the shooter for the first 5 ticks keeps a bullet that spawns inside or near
            // its shooter from hitting it.
            if (ent.canBeCollidedWith() && (ent != shooter || ticksMoved >= 5)) {
                float expand = 0.3F;
                // Each candidate's box is grown by 0.3 so that near misses still count.
                BoundingBox bb = ent.getEntityBoundingBox().expand(expand, expand, expand);
                Vec3 entityHit = bb.calculateIntercept(start, end);
                if (entityHit != null) {
                    double dist = start.distanceSq(entityHit);
                    // A min of 0 stands for no hit yet; after that, only a smaller squared
                    // distance replaces the chosen entity, so the nearest one wins.
                    if (dist < min || min == 0.0D) {
                        entity = ent;
                        min = dist;
                    }
                }
            }
        }

        // An entity hit takes priority over the block hit, because the block hit already limited
        // the segment.
        if (entity != null) 
            hit = new HitPosition(entity);

        if (hit != null) {
	        if (hit.entity != null) {
	            this.onHitEntity(hit.entity);
	        } else {
	            this.onHitBlock(hit.block);
	        }
        }

        // The bullet moves its full motion even on a tick with a hit; bullets that survive the
        // hit, or that a block did not stop, keep flying.
        this.posX += motionX;
        this.posY += motionY;
        this.posZ += motionZ;
        float xzMotion = ExtMath.sqrtd(motionX * motionX + motionZ * motionZ);
        this.rotYaw = (float) (ExtMath.atan2(motionX, motionZ) * 180.0D / Math.PI);

        // These loops shift the previous angles by 360 degrees until the difference lies within
        // -180 to 180, and the next lines then ease the rotation 20% toward the new angle. For
        // example, previous yaw 170 and new yaw -170 become previous -190, then -190 + 20 × 0.2 =
        // -186.
        for (this.rotPitch = (float) (ExtMath.atan2(motionY, xzMotion) * 180.0D / Math.PI); this.rotPitch - this.prevPitch < -180.0F; this.prevPitch -= 360.0F) ;

        while (this.rotPitch - this.prevPitch >= 180.0F)
            this.prevPitch += 360.0F;

        while (this.rotYaw - this.prevYaw < -180.0F)
            this.prevYaw -= 360.0F;

        while (this.rotYaw - this.prevYaw >= 180.0F)
            this.prevYaw += 360.0F;

        this.rotPitch = this.prevPitch + (this.rotPitch - this.prevPitch) * 0.2F;
        this.rotYaw = this.prevYaw + (this.rotYaw - this.prevYaw) * 0.2F;
        this.setPosition(this.posX, this.posY, this.posZ);

        // Age is counted up before this check, so a fuse of 0 detonates on the first update.
        if (getExplosive() > 0f && this.age > fuse) {
            this.explode();
        }
    }

    /**
     * Explodes first, if explosive. The block's onShot then decides whether the bullet stops, with
     * a sound and removal; if it returns false, the bullet flies on. A null position counts as a
     * stop.
     */
    protected void onHitBlock(LocalPos pos) {
        this.explode();
        State state = pos != null ? worldObj.getState(pos) : null;
        if (state == null || state.getBlock().onShot(worldObj, pos, state, this)) {
	        playSound(SoundsAll.METALHIT, 0.5F);
	        setDead();
        }
    }

    protected void onHitEntity(Entity entity) {
        this.explode();
        DamageSource source;
        float velo = ExtMath.sqrtd(motionX * motionX + motionY * motionY + motionZ * motionZ);
        // The damage is the ceiling of speed times damage; speed 3 with damage 5 gives 15, and
        // speed 2.1 gives ceil(10.5) = 11.
        int damage = ExtMath.ceild((double) velo * this.damage);
        // Without a shooter, the bullet itself is credited as the attacker.
        if (this.shooter == null) {
            source = DamageSource.causeShotDamage(this, this);
        } else {
            source = DamageSource.causeShotDamage(this, this.shooter);
        }
        if (Vars.damageBullet && entity.attackEntityFrom(source, damage)) {
            // Thorn and arthropod enchantments only take effect when the hit landed and both sides
            // are Living.
            if (entity instanceof Living && this.shooter instanceof Living) {
                Living living = (Living) entity;
                EnchantmentHelper.applyThornEnchantments(living, this.shooter);
                EnchantmentHelper.applyArthropodEnchantments(this.shooter, living);
            }
            
            playSound(SoundsAll.METALHIT, 0.2f);
        }

        // The bullet is removed after any entity hit, even when the damage was refused.
        this.setDead();
    }

    public void writeEntity(TagObject tag) {
        tag.setInt("damage", damage);
        tag.setFloat("explosive", getExplosive());
        tag.setInt("age", age);
        // Fuse and flames are written only for explosive bullets, so readEntity restores a
        // non-explosive bullet with fuse 0 and flames false.
        if (getExplosive() > 0f) {
            tag.setInt("fuse", fuse);
            tag.setBool("flames", flames);
        }
    }

    public void readEntity(TagObject tag) {
        damage = tag.getInt("damage");
        setExplosive(tag.getFloat("explosive"));
        age = tag.getInt("age");
        if (getExplosive() > 0f) {
            fuse = tag.getInt("fuse");
            flames = tag.getBool("flames");
        }
    }

    protected boolean canTriggerWalking() {
        return false;
    }

    public void setDamage(int damage) {
        this.damage = damage;
    }

    public int getDamage() {
        return damage;
    }

    public void setExplosive(float explosive) {
        dataWatcher.updateObject(0, explosive);
    }
    
    public float getExplosive() {
        return dataWatcher.getWatchableObjectFloat(0);
    }

    public boolean canAttackWithItem() {
        return false;
    }

    public float getEyeHeight() {
        return 0.0F;
    }

    /**
     * Sends the shooter's id, or the bullet's own id if there is no shooter; the int-data
     * constructor resolves this back to a shooter.
     */
    public int getPacketData() {
        return shooter != null ? shooter.getId() : getId();
    }

    public boolean hasSpawnVelocity() {
        return true;
    }

    public EntityType getType() {
        return EntityType.EXPLOSIVE;
    }

    public Entity getShooter() {
        return this.shooter;
    }

    public String getName() {
        return "Projektil";
    }
}
