/*
 * Represents both players and NPCs. State that must be synchronized lives in the data watcher: a
 * flag bitfield, display name, arrow count, health, growing age, alignment, serialized parts,
 * height, mana, moisture, and one base/modifier pair per character stat. The inventory is a
 * 256-slot array plus armor, and active status effects are kept in a map keyed by effect. Each
 * tick, onUpdate runs the explosion fuse, calls the AI node's pre-update, then runs either the
 * connection's updateEntity or the NPC path updateNpc, and both paths end in updatePost. Setting
 * connection through setServerPlayer is what turns the entity into a player, and many methods
 * branch on that. Most non-physics behaviour is handed to the LivingAi node, which exists only
 * when a world was given, so node calls are null-checked.
 */
package server.entity.living;

import common.assets.Part;
import common.assets.PartInfo;
import common.assets.PartSlot;
import common.data.Alignment;
import common.data.CharacterStat;
import common.data.Color;
import common.data.CommonFlag;
import common.data.Energy;
import common.data.Equipment;
import common.data.ItemAction;
import common.data.ItemControl;
import common.data.ParticleType;
import common.data.StatusType;
import common.util.BoundingBox;
import common.util.ExtMath;
import common.util.LocalPos;
import common.util.Random;
import common.util.Vec3;

import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import server.ai.LivingAi;
import server.block.Block;
import server.effect.Effect;
import server.effect.StatusEffect;
import server.enchantment.Enchantment;
import server.enchantment.EnchantmentHelper;
import server.entity.DamageSource;
import server.entity.Entity;
import server.entity.EntityType;
import server.entity.effect.Lightning;
import server.entity.item.Drop;
import server.entity.projectile.Hook;
import server.init.BlockMap;
import server.init.ItemMap;
import server.init.ItemTag;
import server.init.Items;
import server.init.PartMap;
import server.init.RaceMap;
import server.init.SoundsAll;
import server.inventory.Container;
import server.inventory.ContainerPlayer;
import server.inventory.IInventory;
import server.inventory.InventoryWarpChest;
import server.item.Item;
import server.item.ItemStack;
import server.item.ToolMaterial;
import server.living.AiFlag;
import server.living.CharacterData;
import server.living.LivingClass;
import server.living.LivingInfo;
import server.living.Species;
import server.living.SpeciesFlag;
import server.network.Player;
import server.packet.SPacketEntityAttach;
import server.packet.SPacketEntityVelocity;
import server.tags.TagObject;
import server.vars.Vars;
import server.world.Position;
import server.world.State;
import server.world.World;

/**
 * As an IInventory it exposes the 256 inventory slots as indices 0 to 255 and the armor slots as
 * the indices after them; every slot accessor below subtracts the inventory length to reach armor.
 */
public final class Living extends Entity implements IInventory {
    /**
     * The step height to restore when a rideable entity stops being steered, because steering sets
     * stepHeight to 1.
     */
    public float prevStepHeight;
    /**
     * Set when a ridden jump starts and cleared once the entity is back on the ground, so a held
     * jump does not repeat in mid-air.
     */
    public boolean horseJumping;
    /**
     * Ridden jump strength between 0.4 and 1, written by setJumpPower and consumed and zeroed by
     * the next ridden jump.
     */
    public float jumpPower;
    /**
     * Target squish for SLIMY species: updatePost sets it to -0.5 on landing and 1 on leaving the
     * ground, then shrinks it by 0.6 each tick.
     */
    public float squishAmount;
    /**
     * Eases halfway toward squishAmount every onUpdate, so the visible squish trails the target.
     */
    public float squishFactor;
    public float prevSquishFactor;
    /**
     * Ground state from the previous updatePost, used to detect the single tick of landing or
     * take-off.
     */
    public boolean wasOnGround;
    /**
     * Cached vertical launch speed for SLIMY jumps; zero means jump() computes it again from
     * getJumpMovement, and landing resets it to zero.
     */
    public double jumpHeight;
    /**
     * At most one StatusEffect per effect type; addEffect combines a new effect with an existing
     * one of the same type.
     */
    public final Map<Effect, StatusEffect> effects = new HashMap<>();
    /**
     * Keyed by slot identity; serializeParts flattens its values into data watcher slot 6.
     */
    public final Map<PartSlot, PartInfo> parts = new IdentityHashMap<>();
    /**
     * Counts up every base tick; the chance of a living sound grows with it, and after a sound it
     * restarts at minus the talk interval.
     */
    public int soundTimer;
    public boolean leashed;
    public Entity leashedTo;
    public float prevCamPitch;
    public float camPitch;
    public float yawOffset;
    public float prevYawOffset;
    public float headYaw;
    public float prevHeadYaw;
    /**
     * Air acceleration used by moveEntityHeading while off the ground; ridden movement and flight
     * overwrite it temporarily.
     */
    public float prevJumpMovement = 0.02f;
    public float jumpMovement = 0.02f;
    /**
     * AI move speed stored by setAIMoveSpeed; getAIMoveSpeed returns it for NPCs.
     */
    public float landMovement;
    public float prevGroundFactor;
    /**
     * Eases toward 1 while walking on the ground and toward 0 otherwise, closing 30 percent of the
     * gap each tick.
     */
    public float groundFactor;
    /**
     * Sum of per-tick movement amounts from updateNpc; for players the amount is negated while the
     * body faces away from the travel direction.
     */
    public float movedDist;
    public float prevMovedDist;
    public boolean jumping;
    public float moveStrafe;
    public float moveForward;
    public float randomYawVelo;
    /**
     * Ticks left to reach newX, newY, newZ, newYaw and newPitch; onNpcUpdate covers one share of
     * the remaining distance per tick.
     */
    public int moveIncrements;
    public double newX;
    public double newY;
    public double newZ;
    public double newYaw;
    public double newPitch;
    /**
     * Cooldown in ticks between ground jumps while jumping stays set; onNpcUpdate sets it to 10
     * after each jump.
     */
    public int jumpTimer;
    public boolean swingingItem;
    /**
     * Set to -1 by swingItem so the next updateArmSwingProgress raises it to 0, and the animation
     * then runs to 6.
     */
    public int swingTimer;
    public float prevSwingFactor;
    public float swingFactor;
    public int hurtTime;
    public int maxHurtTime;
    public int deathTime;
    /**
     * Negative values mark a child and positive values a cooldown; onNpcUpdate moves the value one
     * step toward zero each tick.
     */
    public int growingAge;
    /**
     * Base width before age scaling; -1 means setSize has not run yet, which makes the first
     * setSize apply scale 1.
     */
    public float ageWidth = -1;
    public float ageHeight;
    /**
     * Multiplier applied last in getMovementSpeed.
     */
    public float modSpeed = 1.0f;
    public final Species species;
    public final ItemStack[] armor = new ItemStack[Equipment.ARMOR_SLOTS];
    public final ItemStack[] items = new ItemStack[256];
    public Alignment alignment = Alignment.NEUTRAL;
    /**
     * A non-null value makes this entity a player for every isPlayer check.
     */
    public Player connection;
    public InventoryWarpChest warpChest;
    public ContainerPlayer inventoryContainer;
    public Container openContainer;
    public boolean flying, noclip;
    public int flyToggleTimer;
    public float prevCameraYaw;
    public float cameraYaw;
    /**
     * The six chasing coordinates trail the position by a quarter of the gap per tick and snap to
     * it once an axis falls more than 10 blocks behind.
     */
    public double prevChasingPosX;
    public double prevChasingPosY;
    public double prevChasingPosZ;
    public double chasingPosX;
    public double chasingPosY;
    public double chasingPosZ;
    public int experienceLevel;
    public int experienceTotal;
    public float experience;
    public float speedInAir = 0.02f;
    public int lastXPSound;
    public Hook fishEntity;
    public int sinceLastAttack;
    /**
     * Selected inventory index; -1 means nothing is held, and getHeldItem then returns null.
     */
    public int currentItem;
    public int numLeashed;
    /**
     * Distance moved, in hundredths of a block, from addMovement, addMountedMovement and falls.
     */
    public long movedDistance;
    public Living matingByPlayer;
    public Living talkingPlayer;
    /**
     * Ticks spent standing with a steady head; after 10, updateRenderAngles narrows how far the
     * body may lag the head.
     */
    public int rotationTickCounter;
    public float prevRenderYawHead;
    public LivingAi node;
    /**
     * Fuse progress in ticks; onUpdate explodes the entity when it reaches fuseTime.
     */
    public int timeSinceIgnited;
    public int fuseTime = 30;

    /**
     * Species that have sub types are only groupings and cannot be spawned, so the constructor
     * rejects them before any state is set.
     */
    public Living(World worldIn, Species species) {
        super(worldIn);
        if(!species.subTypes.isEmpty())
            throw new IllegalArgumentException("Kann keine Instanz einer Grundspezies erstellen");
        this.isBlocking = true;
        this.setPosition(this.posX, this.posY, this.posZ);
        // Random starting yaw in degrees (0 to 2π times the radian value, taken as degrees),
        // copied to the head so both start aligned.
        this.rotYaw = (float) (Math.random() * Math.PI * 2.0F);
        this.headYaw = rotYaw;
        this.stepHeight = 0.6f;
        this.prevStepHeight = 0.6f;

        this.species = species;
        // Entity size comes from the species model; the overridden setSize stores it as the base
        // size and applies scale 1 on this first call.
        this.setSize(this.species.model.width, this.species.model.height);
        // With no world there is no AI node, so every node-dependent method below falls back to
        // its null branch.
        if(worldIn != null)
            this.node = new LivingAi(this);
        // setHealth clamps to the maximum-health stat, so the entity starts at full health.
        this.setHealth(getMaxHealth());

        // Index -1 makes getHeldItem return null, and setHeldItem refuses items for NO_HANDS NPCs.
        if(this.hasFlag(SpeciesFlag.NO_HANDS))
            this.setSelectedIndex(-1);
        this.setDisplayName(this.species.display);
    }

    /**
     * Turns the entity into a player: it gets its own inventory container, which also serves as
     * the open container, a start position, a fire resistance value and no selection. Step height
     * and its saved copy are both zeroed so the ridden-movement restore does not bring 0.6 back.
     */
    public final void setServerPlayer(Player connection) {
        this.inventoryContainer = new ContainerPlayer(this);
        this.openContainer = this.inventoryContainer;
        this.setLocationAndAngles(0.5, 1, 0.5, 0.0F, 0.0F);
        this.fireResistance = 20;
        this.setSelectedIndex(-1);

        this.connection = connection;

        this.stepHeight = 0.0f;
        this.prevStepHeight = 0.0f;
    }

    @Override
    public final boolean isPlayer() {
        // Player status depends only on the connection set in setServerPlayer.
        return connection != null;
    }

    /* Flags */

    public boolean hasTag(String tag) {
        // Tags live on the AI node, so an entity without a node has no tags.
        return this.node != null && this.node.tags.contains(tag);
    }

    public final boolean hasFlag(CommonFlag flag) {
        return this.species.commonFlags.contains(flag);
    }

    public final boolean hasFlag(SpeciesFlag flag) {
        return this.species.flags.contains(flag);
    }

    public final boolean hasFlag(AiFlag flag) {
        return this.node != null && this.node.hasFlag(flag);
    }

    public final LivingClass getLivingClass() {
        return this.node != null ? this.node.clazz : null;
    }

    public final int getMoisture() {
        // Slot 9 holds moisture, created by entityInit at getMaxMoisture (500) and drained or
        // refilled in doBaseTick.
        return this.dataWatcher.getWatchableObjectInt(9);
    }

    public final void setMoisture(int maxMoisture) {
        this.dataWatcher.updateObject(9, maxMoisture);
    }

    /* Stats */

    public int getStatBase(CharacterStat stat) {
        // Each stat sits in data watcher slot 31 minus its ordinal, as an array of base and
        // modifier; ordinal 0 uses slot 31 and ordinal 1 uses slot 30.
        return this.dataWatcher.getWatchableObjectIntArray(31 - stat.ordinal())[0];
    }

    public int getStatModifier(CharacterStat stat) {
        return this.dataWatcher.getWatchableObjectIntArray(31 - stat.ordinal())[1];
    }

    public int getStatTotal(CharacterStat stat) {
        // The effective stat value is base plus modifier.
        int[] data = this.dataWatcher.getWatchableObjectIntArray(31 - stat.ordinal());
        return data[0] + data[1];
    }

    public void setStatBase(CharacterStat stat, int value) {
        // Only element 0 changes, so the modifier survives. The array is written back and the slot
        // marked watched, so the new value is synchronized.
        int[] data = this.dataWatcher.getWatchableObjectIntArray(31 - stat.ordinal());
        data[0] = value;
        this.dataWatcher.updateObject(31 - stat.ordinal(), data);
        this.dataWatcher.setObjectWatched(31 - stat.ordinal());
    }

    public void setStatModifier(CharacterStat stat, int value) {
        int[] data = this.dataWatcher.getWatchableObjectIntArray(31 - stat.ordinal());
        data[1] = value;
        this.dataWatcher.updateObject(31 - stat.ordinal(), data);
        this.dataWatcher.setObjectWatched(31 - stat.ordinal());
    }

    public int getAttackDamageBase() {
        // Returns base plus modifier, while setAttackDamageBase writes only the base part.
        return (int) this.getStatTotal(CharacterStat.MELEE_ATTACK_DAMAGE);
    }

    public void setAttackDamageBase(int value) {
        this.setStatBase(CharacterStat.MELEE_ATTACK_DAMAGE, value);
    }

    public int getDamageResistance() {
        return this.getStatTotal(CharacterStat.DAMAGE_RESISTANCE);
    }

    public void setDamageResistance(int resistance) {
        this.setStatBase(CharacterStat.DAMAGE_RESISTANCE, resistance);
    }

    public int getInventoryCapacity() {
        return this.getStatTotal(CharacterStat.INVENTORY_CAPACITY);
    }

    public void setInventoryCapacity(int capacity) {
        this.setStatBase(CharacterStat.INVENTORY_CAPACITY, capacity);
    }

    public int getMaxHealth() {
        return getStatTotal(CharacterStat.MAXIMUM_HEALTH);
    }

    public void setMaxHealth(int max) {
        setStatBase(CharacterStat.MAXIMUM_HEALTH, max);
    }

    public int getMaxMana() {
        return getStatTotal(CharacterStat.MANA_CAPACITY);
    }

    public void setMaxMana(int mana) {
        this.setStatBase(CharacterStat.MANA_CAPACITY, mana);
    }

    public float getSpeedBase() {
        // Speed is stored as whole hundredths: a stat of 25 gives 0.25, and setSpeedBase(0.257)
        // stores 25 because the cast truncates.
        return getStatTotal(CharacterStat.MOVE_SPEED) * 0.01f;
    }

    public void setSpeedBase(float value) {
        this.setStatBase(CharacterStat.MOVE_SPEED, (int) (value * 100f));
    }

    /* Spezies */

    public final boolean canSpawnInLiquid() {
        return this.hasFlag(SpeciesFlag.SPAWN_LIQUID);
    }

    public final float getVisionBrightness() {
        return this.hasFlag(CommonFlag.NIGHT_VISION) ? 0.35F : 0.1F;
    }

    public double getReachDistance() {
        // Scales a 5-block reach by height relative to 1.8 with a floor of 1.5: height 0.9 gives
        // 2.5 and height 3.6 gives 10.
        return Math.max(1.5, 5 * this.height / 1.8);
    }

    /**
     * Gibt aus, ob die Spezies schwebt
     */
    public final boolean isFlying() {
        // A FLYING species counts only for NPCs; players fly through the flying field. Zero world
        // gravity makes every living entity count as flying.
        return (this.hasFlag(CommonFlag.FLYING) && !this.isPlayer()) || this.flying || this.worldObj.getGravity() == 0.0;
    }

    /**
     * Gibt aus, ob die Spezies natürlich schweben kann
     */
    public final boolean canNaturallyFly() {
        return this.hasFlag(CommonFlag.CAMERA) || this.hasFlag(CommonFlag.FLYING);
    }

    /**
     * Gibt aus, ob die Spezies schneller schweben kann
     */
    public final boolean canFlyFullSpeed() {
        return this.hasEffect(Effect.FLYING);
    }

    public final float getArmRotation() {
        // Checks run in order FLYING, GHOST, SWIMMING, so a flying swimmer gets 0.
        return this.hasFlag(CommonFlag.FLYING) ? 0.0f : this.hasFlag(CommonFlag.GHOST) ? 0.1f : this.hasFlag(CommonFlag.SWIMMING) ? 0.5f : 1.0f;
    }

    public final float getLegRotation() {
        return this.hasFlag(CommonFlag.FLYING) || this.hasFlag(CommonFlag.GHOST) ? 0.2f : this.hasFlag(CommonFlag.SWIMMING) ? 0.6f : 1.4f;
    }

    @Override
    public final boolean isVisibleTo(Living living) {
        return !this.hasFlag(CommonFlag.CAMERA);
    }

    @Override
    public final boolean canBeCollidedWith() {
        return !this.hasFlag(CommonFlag.CAMERA) && !this.dead;
    }

    /**
     * Gibt aus, ob die Spezies Feuer fängt
     */
    private boolean onFire() {
        return !this.isImmuneToFire() && this.hasFire();
    }

    /**
     * Gibt aus, ob die Spezies brennt
     */
    public final boolean isBurning() {
        // && binds tighter than ||, so BURNING_ON_ATTACK shows flames only while the attacking
        // flag is set.
        return this.onFire() || this.hasFlag(CommonFlag.BURNING_ALWAYS) || this.hasFlag(CommonFlag.BURNING_ON_ATTACK) && this.isAttacking();
    }

    public final boolean isSneakingVisually() {
        return this.isSneaking() && !this.hasFlag(CommonFlag.FLYING) && !this.hasFlag(CommonFlag.HOVERING) && this.species.model.sneakable;
    }

    public final boolean arePotionsInverted() {
        return this.hasFlag(SpeciesFlag.INVERT_HEAL_POTIONS);
    }

    /**
     * Gibt aus, ob die Spezies immun vor Feuer ist
     */
    @Override
    public final boolean isImmuneToFire() {
        return this.hasFlag(SpeciesFlag.IMMUNITY_FIRE) || this.hasEffect(Effect.FIRE_RESISTANCE);
    }

    /**
     * Gibt aus, ob die Spezies ferngesteuert werden kann
     */
    public boolean canBeSteered() {
        return false;
    }

    public final boolean isGhost() {
        return this.hasFlag(CommonFlag.GHOST);
    }

    public final int getMaxMoisture() {
        return 500;
    }

    public final int getPathingRange() {
        // Base range by movement type plus 8 for EXTENDED_PATHING: a hovering species with that
        // flag gets 32 + 8 = 40.
        return (this.hasFlag(CommonFlag.FLYING) ? 48 : this.hasFlag(CommonFlag.HOVERING) ? 32 : 20) + (this.hasFlag(SpeciesFlag.EXTENDED_PATHING) ? 8 : 0);
    }

    /* Misc */

    @Override
    protected void entityInit() {
        // Fixed slots: 0 flag bits, 1 display name, 2 arrow count, 3 health, 4 growing age, 5
        // alignment, 6 serialized parts, 7 height, 8 mana, 9 moisture.
        this.dataWatcher.addObject(0, 0);
        this.dataWatcher.addObject(1, "");
        this.dataWatcher.addObject(2, (byte) 0);
        this.dataWatcher.addObject(3, 1);
        this.dataWatcher.addObject(4, 0);
        this.dataWatcher.addObject(5, (byte) Alignment.NEUTRAL.ordinal());
        this.dataWatcher.addObject(6, new int[0]);
        this.dataWatcher.addObject(7, 1.0f);
        this.dataWatcher.addObject(8, 0);
        this.dataWatcher.addObject(9, this.getMaxMoisture());
        // Stat slots count down from 31, one per CharacterStat, each starting at the stat default
        // with a zero modifier; they stay clear of slots 0 to 9 as long as there are no more than
        // 22 stats.
        for(CharacterStat stat : CharacterStat.values())
            this.dataWatcher.addObject(31 - stat.ordinal(), new int[] { stat.getDefault() , 0 });
    }

    @Override
    public void onDataWatcherUpdate(int data) {
        // Only players resize when the height slot changes; NPC scale is set through
        // setScaleForAge instead.
        if(this.isPlayer() && data == 7)
            this.updateSize();
    }

    public void setAlignment(Alignment align) {
        this.alignment = align;
        // The field and the synchronized byte are both written, while getAlignment reads only the
        // byte.
        this.dataWatcher.updateObject(5, (byte) align.ordinal());
    }

    public Alignment getAlignment() {
        // The modulo keeps any stored byte inside the enum, so an out-of-range value maps to some
        // alignment instead of throwing.
        return Alignment.values()[this.dataWatcher.getWatchableObjectByte(5) % Alignment.values().length];
    }

    public void setHeight(float height) {
        // Height is clamped to 0.2 through 10 before it is stored in slot 7.
        this.dataWatcher.updateObject(7, ExtMath.clampf(height, 0.2f, 10f));
    }

    public float getHeight() {
        return this.dataWatcher.getWatchableObjectFloat(7);
    }

    public Species getSpecies() {
        return this.species;
    }

    public Species getBaseSpecies() {
        // Species without a base species count as their own base.
        return this.species.base != null ? this.species.base : this.species;
    }

    public void setTalking(Living player) {
        this.talkingPlayer = player;
    }

    public Living getTalking() {
        return this.talkingPlayer;
    }

    public boolean isTalking() {
        return this.talkingPlayer != null;
    }


    protected void collideWithEntity(Entity entityIn) {
        entityIn.applyEntityCollision(this);
    }

    public boolean isNotColliding() {
        // Spawn check: no other entity in the box, no block collision, and no liquid unless the
        // species may spawn in liquid.
        return this.worldObj.checkNoEntityCollision(this.getEntityBoundingBox(), this) && this.worldObj.getCollidingBoundingBoxes(this, this.getEntityBoundingBox()).isEmpty() && (this.canSpawnInLiquid() || !this.worldObj.isAnyLiquid(this.getEntityBoundingBox()));
    }

    /**
     * Lässt die Spezies explodieren und entfernt sie
     */
    private void explode() {
        // Blocks are destroyed only when the mob grief setting is on.
        boolean destroyBlocks = Vars.mobGrief;
        // Charged entities make a separate roll from range(3, 5) and add an eighth of it to the
        // factor: a roll of 4 gives 1.5. A second roll then sets the base strength, and setDead
        // follows the explosion.
        float factor = 1.0f + (isCharged() ? this.rand.range(3, 5) : 0) / 8.0f;
        this.worldObj.explode(this, this, this.posX, this.posY, this.posZ, this.rand.range(3, 5) * factor, false, destroyBlocks, true);
        this.setDead();
    }

    public void faceEntity(Entity entity, float maxYaw, float maxPitch) {
        // Points pitch at the eyes of a Living and at the vertical middle of the bounding box for
        // other entities.
        double dx = entity.posX - this.posX;
        double dz = entity.posZ - this.posZ;
        double dy;
        if (entity instanceof Living) {
            Living living = (Living) entity;
            dy = living.posY + living.getEyeHeight() - (this.posY + this.getEyeHeight());
        } else
            dy = (entity.getEntityBoundingBox().minY + entity.getEntityBoundingBox().maxY) / 2.0 - (this.posY + this.getEyeHeight());

        double horizontalDist = ExtMath.sqrtd(dx * dx + dz * dz);
        // atan2 gives the angle from +X, and subtracting 90 degrees matches the yaw convention of
        // getVectorForRotation, where yaw 0 faces +Z. A target straight along +Z gives atan2(1, 0)
        // = 90, so the yaw is 0.
        float yaw = (float) (ExtMath.atan2(dz, dx) * 180.0 / Math.PI) - 90.0f;
        float pitch = (float) -(ExtMath.atan2(dy, horizontalDist) * 180.0 / Math.PI);
        this.rotPitch = this.updateRotation(this.rotPitch, pitch, maxPitch);
        this.rotYaw = this.updateRotation(this.rotYaw, yaw, maxYaw);
    }

    private float updateRotation(float current, float diff, float max) {
        // Turns toward the target along the shorter way, limited to max degrees. From 170 toward
        // -170 the wrapped delta is 20, so with max 10 the result is 180.
        float delta = ExtMath.wrapf(diff - current);
        if (delta > max)
            delta = max;
        if (delta < -max)
            delta = -max;
        return current + delta;
    }

    /**
     * Gibt aus, ob die Spezies gecharged ist
     */
    public final boolean isCharged() {
        // Flag bits in slot 0 used here: 0 fire, 1 sneaking, 2 sprinting, 3 attacking, 5 mating, 6
        // hovering, 7 charged, 8 climbable, 9 ignited, 10 explode state, 11 invulnerability time.
        return this.getFlag(7);
    }

    public final void setCharged(boolean power) {
        this.setFlag(7, power);
    }

    public final boolean hasIgnited() {
        return this.getFlag(9);
    }

    public final void ignite() {
        this.setFlag(9, true);
    }

    @Override
    public final void onStruckByLightning(Lightning lightningBolt) {
        // A lightning strike can charge an entity even when the species is immune to lightning
        // damage; immunity only skips the base reaction.
        if (this.hasFlag(SpeciesFlag.CHARGEABLE) && Vars.chargeNpc)
            this.setCharged(true);
        if (!this.hasFlag(SpeciesFlag.IMMUNITY_LIGHTNING))
            super.onStruckByLightning(lightningBolt);
    }

    public final boolean isGlowing() {
        // While the explode state is set, the entity glows on ticks 0 to 3 of every 8-tick cycle.
        return this.getExplodeState() && (this.ticksExisted & 7) < 4;
    }

    @Override
    public final boolean isMagnetic() {
        return this.hasFlag(SpeciesFlag.MAGNETIC);
    }

    public final boolean isBoss() {
        return this.hasFlag(CommonFlag.BOSS);
    }

    @Override
    public boolean isImmuneToExplosions() {
        return this.hasFlag(SpeciesFlag.IMMUNITY_EXPLOSION);
    }

    public final boolean getExplodeState() {
        return this.getFlag(10);
    }

    public final void setExplodeState(boolean state) {
        this.setFlag(10, state);
    }

    public final boolean isBesideClimbableBlock() {
        // Noclip players ignore the climbable flag.
        return (!this.isPlayer() || !this.noclip) && this.getFlag(8);
    }

    public final void setBesideClimbableBlock(boolean climb) {
        this.setFlag(8, climb);
    }

    @Override
    public double getYOffset() {
        return -0.35;
    }

    // A set of functions for handling creature's statuses

    public final boolean isAttacking() {
        return this.getFlag(3);
    }

    public final void setAttacking(boolean atk) {
        this.setFlag(3, atk);
    }

    public final boolean isMating() {
        return this.getFlag(5);
    }

    public final void setMating(boolean mating) {
        this.setFlag(5, mating);
        // Ending the mating state also forgets which player started it.
        if(!mating)
            this.matingByPlayer = null;
    }

    public Living getMatingByPlayer() {
        return this.matingByPlayer;
    }

    /**
     * Gibt aus, ob die Spezies Arme bewegen kann
     */
    public final boolean hasArmsRaised() {
        return this.hasFlag(CommonFlag.RAISE_ARMS_ON_ATTACK) && this.isAttacking();
    }

    protected void updateAITick() {
        // Called while jumping in liquid; adds 0.04 upward motion per tick.
        this.motionY += 0.04f;
    }

    public float getMovementSpeed() {
        // Sprinting multiplies the base by 1.3; base 0.25 becomes 0.325.
        float speed = this.getSpeedBase() * (this.isSprinting() ? 1.3f : 1.0f);
        if (this.hasEffect(Effect.SPEED))
            speed *= 1.0f + (this.getEffect(Effect.SPEED).getAmplifier() + 1) * 0.2f;
        if (this.hasEffect(Effect.SLOWNESS))
            speed *= Math.max(1.0f - (this.getEffect(Effect.SLOWNESS).getAmplifier() + 1) * 0.15f, 0.0f);
        return Math.max(this.modSpeed * speed, 0.0f);
    }

    protected void collideWithNearbyEntities() {
        // Checks a box grown by 0.2 horizontally, and every pushable entity found gets
        // applyEntityCollision with this entity as the pusher.
        List<Entity> list = this.worldObj.getEntitiesInAABBexcluding(this, this.getEntityBoundingBox().expand(0.20000000298023224, 0.0, 0.20000000298023224), new Predicate<Entity>() {
            @Override
            public boolean test(Entity entity) {
                return entity.canBePushed();
            }
        });

        if(!list.isEmpty())
            for (int i = 0; i < list.size(); ++i) {
                Entity entity = (Entity) list.get(i);
                this.collideWithEntity(entity);
            }
    }

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    public boolean canEntityBeSeen(Entity entityIn) {
        // Traces blocks from eye to eye; a null hit means nothing blocks the line.
        return this.worldObj.rayTraceBlocks(new Vec3(this.posX, this.posY + this.getEyeHeight(), this.posZ), new Vec3(entityIn.posX, entityIn.posY + entityIn.getEyeHeight(), entityIn.posZ)) == null;
    }

    @Override
    public Vec3 getLookVec() {
        return this.getLook(1f);
    }

    private static Vec3 getVectorForRotation(float pitch, float yaw) {
        // 0.017453292 converts degrees to radians. Yaw 0, pitch 0 gives (0, 0, 1), and pitch 90
        // gives (0, -1, 0), so a positive pitch looks down.
        float cosYaw = ExtMath.cos(-yaw * 0.017453292f - (float) Math.PI);
        float sinYaw = ExtMath.sin(-yaw * 0.017453292f - (float) Math.PI);
        float cosPitch = -ExtMath.cos(-pitch * 0.017453292f);
        float sinPitch = ExtMath.sin(-pitch * 0.017453292f);
        return new Vec3(sinYaw * cosPitch, sinPitch, cosYaw * cosPitch);
    }

    public Vec3 getLook(float partialTicks) {
        // At a full tick the current head yaw and pitch are used directly; otherwise both are
        // interpolated from the previous tick's values.
        if (partialTicks == 1.0f)
            return getVectorForRotation(this.rotPitch, this.headYaw);
        else {
            float pitch = this.prevPitch + (this.rotPitch - this.prevPitch) * partialTicks;
            float yaw = this.prevHeadYaw + (this.headYaw - this.prevHeadYaw) * partialTicks;
            return getVectorForRotation(pitch, yaw);
        }
    }

    @Override
    public boolean canBePushed() {
        // A rideable entity carrying a passenger cannot be pushed, and neither can a dead one.
        return !(this.hasFlag(CommonFlag.RIDEABLE) && this.passenger != null) && !this.dead;
    }

    @Override
    public final float getEyeHeight() {
        // Eye-height flags are checked before the default in this order: CAMERA, LOW_EYES,
        // MID_EYES, HIGH_EYES.
        if(this.hasFlag(CommonFlag.CAMERA)) return 0f;
        else if(this.hasFlag(CommonFlag.LOW_EYES)) return 0.625f * this.height;
        else if(this.hasFlag(CommonFlag.MID_EYES)) return 0.5f * this.height;
        else if(this.hasFlag(CommonFlag.HIGH_EYES)) return this.height;

        // The default keeps the 1.62-of-1.8 ratio; height 1.8 gives 1.62, and visible sneaking
        // lowers it by 0.08 to 1.54.
        float eyeHeight = 1.62f * this.height / 1.8f;
        if (this.isSneakingVisually())
            eyeHeight -= 0.08f * this.height / 1.8f;
        return eyeHeight;
    }

    @Override
    public float getRotationYawHead() {
        return this.headYaw;
    }

    @Override
    public void setRotationYawHead(float rotation) {
        this.headYaw = rotation;
    }


    @Override
    public void setRenderYawOffset(float offset) {
        this.yawOffset = offset;

    }

    public void setJumpPower(int jumpPowerIn) {
        // Only rideable entities wearing a chestplate, which makes them steerable, accept jump
        // power.
        if(this.hasFlag(CommonFlag.RIDEABLE) && this.getArmor(Equipment.CHESTPLATE) != null) {
            if (jumpPowerIn < 0)
                jumpPowerIn = 0;
            // 0 to 89 maps linearly from 0.4 to 0.8, and 90 or more gives 1: 45 gives 0.6, and
            // negative input is treated as 0.
            this.jumpPower = jumpPowerIn >= 90 ? 1f : 0.4f + 0.4f * jumpPowerIn / 90f;
        }
    }

    @Override
    public String getInfo(Living player) {
        // The color codes are joined into the format string and the two %d placeholders are filled
        // with current and maximum health; the mana part appears only when mana is not zero.
        return String.format(this.getAlignment().color + this.getAlignment().display + Color.DARK_GRAY + " | " + getHealthColor(this.getHealth(), this.getMaxHealth()) + "%d" + Color.GRAY + " / " + getMaxHpColor(this.getMaxHealth()) + "%d" + Color.RED + " HP", this.getHealth(), this.getMaxHealth()) + (this.getManaPoints() == 0 ? "" : Color.DARK_GRAY + " | " + Color.BLUE + this.getManaPoints() + Color.MIDNIGHT + " Mana");
    }

    @Override
    public final boolean attackEntityFrom(DamageSource source, int amount) {
        // All incoming damage goes through the AI node; without a node nothing is dealt and false
        // is returned.
        return this.node != null && this.node.attack(source, amount);
    }

    public final void onKillEntity(Living entity) {
        if(this.node != null)
            this.node.onEntityKill(entity);
    }

    public void heal(int healAmount) {
        // Dead entities (health 0) cannot be healed; setHealth caps the result at maximum health.
        int health = this.getHealth();
        if (health > 0)
            this.setHealth(health + healAmount);
    }

    @Override
    public void mountEntity(Entity entityIn) {
        // Dismounting moves this entity next to the vehicle with dismountEntity, then unlinks both
        // sides; mounting goes to the base class.
        Entity previous = this.vehicle;
        if(this.vehicle != null && entityIn == null) {
            this.dismountEntity(this.vehicle);
            if(this.vehicle != null)
                this.vehicle.passenger = null;
            this.vehicle = null;
        } else
            super.mountEntity(entityIn);
        // The player's connection hears about it only when the new vehicle differs from the
        // previous one.
        if(this.connection != null && entityIn != previous)
            this.connection.mountEntity(entityIn);
    }

    public final int getArrowCountInEntity() {
        return this.dataWatcher.getWatchableObjectByte(2);
    }

    public final void setArrowCountInEntity(int count) {
        this.dataWatcher.updateObject(2, (byte)count);
    }

    public void swingItem() {
        // A swing restarts when none is running, when the current one is at least halfway (3 of 6
        // ticks), or when the timer is still at -1.
        if(!this.swingingItem || this.swingTimer >= this.getArmSwingAnimationEnd() / 2 || this.swingTimer < 0) {
            // -1 lets the next updateArmSwingProgress start the animation at 0.
            this.swingTimer = -1;
            this.swingingItem = true;

            if(this.worldObj != null)
                this.worldObj.setEntityState(this, StatusType.SWINGING);
        }
    }

    /**
     * Gibt aus, ob die Spezies schleicht
     */
    @Override
    public boolean isSneaking() {
        return this.getFlag(1);
    }

    public void setSneaking(boolean sneaking) {
        this.setFlag(1, sneaking);
    }

    /**
     * Gibt aus, ob die Spezies rennt
     */
    public boolean isSprinting() {
        return this.getFlag(2);
    }

    public void setSprinting(boolean sprinting) {
        this.setFlag(2, sprinting);
    }

    /**
     * Gibt aus, ob Entität ticken
     */
    public boolean isTicked() {
        // NPC movement runs only while the mob tick setting is on; players always tick.
        return Vars.mobTick || this.connection != null;
    }

    public void updateEntityActionState() {
        // NPCs only run their AI node here; player input is handled below.
        if (!this.isPlayer()) {
            if(this.node != null)
                this.node.update();
            return;
        }
        this.updateArmSwingProgress();
        this.headYaw = this.rotYaw;
        // SLIMY players lose movement input while on the ground, so they move only by jumping.
        if(this.hasFlag(CommonFlag.SLIMY) && this.onGround) {
            moveStrafe = 0f;
            moveForward = 0f;
        }
    }

    public final void onLivingUpdate() {
        // The node's living update runs before hovering and fall physics, so those act on the
        // motion it leaves behind.
        if(this.node != null)
            this.node.updateLiving();

        if(this.hasFlag(CommonFlag.HOVERING)) {
            // A falling sneaking player sinks at a fixed 0.1 per tick; everyone else keeps 60
            // percent of the fall speed each tick.
            if (!this.onGround && this.motionY < 0.0 && (!this.isPlayer() || !(this.isFlying() || !this.isHovering() || this.jumping))) {
                if (!this.isPlayer() || !this.isSneaking())
                    this.motionY *= 0.6;
                else
                    this.motionY = -0.1;
            }

            // A hovering player in the air rises at 0.1 while jumping and drifts down at 0.025
            // otherwise.
            if (!this.onGround && this.isPlayer() && !this.isFlying() && !this.isSneaking() && this.isHovering())
                this.motionY = this.jumping ? 0.1 : -0.025;
        }

        // SLOW_FALLING keeps 60 percent of the downward speed each tick, regardless of hovering.
        if(this.hasFlag(CommonFlag.SLOW_FALLING) && !this.onGround && this.motionY < 0.0)
            this.motionY *= 0.6;


        // Players swing their arm in updateEntityActionState, which onPlayerUpdate reaches through
        // onNpcUpdate, so only the NPC branch updates the swing here.
        if (this.connection != null)
            this.onPlayerUpdate();
        else {
            this.updateArmSwingProgress();
            this.onNpcUpdate();
        }
    }

    private void onNpcUpdate() {
        // The jump cooldown runs down every tick, whether or not jumping is held.
        if (this.jumpTimer > 0)
            this.jumpTimer--;
        // Moves a fraction of the remaining distance each tick: with 3 increments it covers one
        // third, then half of what remains, then the rest.
        if (this.moveIncrements > 0) {
            double nextX = this.posX + (this.newX - this.posX) / this.moveIncrements;
            double nextY = this.posY + (this.newY - this.posY) / this.moveIncrements;
            double nextZ = this.posZ + (this.newZ - this.posZ) / this.moveIncrements;
            double yawDelta = ExtMath.wrapd(this.newYaw - this.rotYaw);
            this.rotYaw = (float) (this.rotYaw + yawDelta / this.moveIncrements);
            this.rotPitch = (float) (this.rotPitch + (this.newPitch - this.rotPitch) / this.moveIncrements);
            --this.moveIncrements;
            this.setPosition(nextX, nextY, nextZ);
            this.setRotation(this.rotYaw, this.rotPitch);
        } else if (!this.isTicked()) {
            // Entities that do not tick get no physics, only a 2 percent decay of their motion per
            // tick.
            this.motionX *= 0.98;
            this.motionY *= 0.98;
            this.motionZ *= 0.98;
        }
        // Motion below 0.005 on an axis is zeroed so tiny leftovers do not keep the entity
        // drifting.
        if (Math.abs(this.motionX) < 0.005)
            this.motionX = 0.0;
        if (Math.abs(this.motionY) < 0.005)
            this.motionY = 0.0;
        if (Math.abs(this.motionZ) < 0.005)
            this.motionZ = 0.0;

        // Blocked movement clears all input; otherwise ticked entities get fresh input from the AI
        // or the player.
        if (this.isMovementBlocked()) {
            this.jumping = false;
            this.moveStrafe = 0.0f;
            this.moveForward = 0.0f;
            this.randomYawVelo = 0.0f;
        } else if (this.isTicked())
            this.updateEntityActionState();
        // In liquid, jumping swims up; in molten blocks it uses the lava push; on the ground it
        // jumps once per 10-tick cooldown. Releasing jump clears the cooldown so the next press
        // jumps at once.
        if (this.jumping) {
            if (this.isInLiquid())
                this.updateAITick();
            else if (this.isInMolten())
                this.handleJumpLava();
            else if (this.onGround && this.jumpTimer == 0) {
                this.jump();
                this.jumpTimer = 10;
            }
        } else
            this.jumpTimer = 0;
        // Movement input decays 2 percent per tick and random turning 10 percent.
        this.moveStrafe *= 0.98f;
        this.moveForward *= 0.98f;
        this.randomYawVelo *= 0.9f;

        this.moveEntityWithHeading(this.moveStrafe, this.moveForward);
        this.collideWithNearbyEntities();

        // Growing age moves one step toward zero per tick, so a child at -24000 becomes an adult
        // after 24000 ticks.
        int age = this.getGrowingAge();
        if(age < 0)
            this.setGrowingAge(++age);
        else if(age > 0)
            this.setGrowingAge(--age);
        // Item pickup runs after movement so it sees the new position.
        if(this.node != null)
            this.node.pickupItems();

        // Mating is cancelled while the entity is a child or on cooldown.
        if(this.getGrowingAge() != 0)
            this.setMating(false);
    }

    private void updateNpc() {
        // Runs held items, the base entity update, combat, and then the living update, before
        // movement is measured against the previous position.
        if(this.node != null)
            this.node.updateItems();
        super.onUpdate();
        if(this.node != null)
            this.node.updateCombat();
        this.onLivingUpdate();
        // Movement under 0.05 blocks per tick (squared 0.0025) counts as standing; faster movement
        // sets the ground target to 1 and points yaw along the travel direction.
        double dx = this.posX - this.prevX;
        double dz = this.posZ - this.prevZ;
        float distSq = (float) (dx * dx + dz * dz);
        float yaw = this.yawOffset;
        float move = 0.0f;
        this.prevGroundFactor = this.groundFactor;
        float ground = 0.0f;
        // Move amount is three times the distance: 0.2 blocks in a tick adds 0.6 to movedDist.
        if(distSq > 0.0025000002f) {
            ground = 1.0f;
            move = (float) Math.sqrt(distSq) * 3.0f;
            yaw = (float) ExtMath.atan2(dz, dx) * 180.0f / (float) Math.PI - 90.0f;
        }
        // While swinging, the body follows the facing yaw instead of the travel direction.
        if(this.swingFactor > 0.0f)
            yaw = this.rotYaw;
        if(!this.onGround)
            ground = 0.0f;
        // Closes 30 percent of the gap per tick, so groundFactor rises from 0 to 0.3, then 0.51.
        this.groundFactor += (ground - this.groundFactor) * 0.3f;
        // Also updates the body yaw; for players a backward walk comes back negated.
        move = this.updateDistance(yaw, move);
        // Moves each previous angle by whole turns so it lies within 180 degrees of the current
        // one, which keeps interpolation from spinning the long way: current 179 with previous
        // -179 makes the previous 181.
        while(this.rotYaw - this.prevYaw < -180.0f)
            this.prevYaw -= 360.0f;
        while(this.rotYaw - this.prevYaw >= 180.0f)
            this.prevYaw += 360.0f;
        while(this.yawOffset - this.prevYawOffset < -180.0f)
            this.prevYawOffset -= 360.0f;
        while(this.yawOffset - this.prevYawOffset >= 180.0f)
            this.prevYawOffset += 360.0f;
        while(this.rotPitch - this.prevPitch < -180.0f)
            this.prevPitch -= 360.0f;
        while(this.rotPitch - this.prevPitch >= 180.0f)
            this.prevPitch += 360.0f;
        while(this.headYaw - this.prevHeadYaw < -180.0f)
            this.prevHeadYaw -= 360.0f;
        while(this.headYaw - this.prevHeadYaw >= 180.0f)
            this.prevHeadYaw += 360.0f;
        // The leash update runs after movement so it acts on the new position.
        this.movedDist += move;
        if(this.node != null)
            this.node.updateLeashed();
    }

    @Override
    public void onUpdate() {
        // The visible squish closes half of the gap to squishAmount each tick.
        if(this.hasFlag(CommonFlag.SLIMY)) {
            this.prevSquishFactor = this.squishFactor;
            this.squishFactor += (this.squishAmount - this.squishFactor) * 0.5f;
        }
        // Only living explosive entities run the fuse.
        if(this.hasFlag(AiFlag.ATTACK_EXPLOSION) && this.isEntityAlive()) {
            // Ignition forces the explode state on, and nothing here turns it off again.
            if(this.hasIgnited())
                this.setExplodeState(true);
            boolean explode = this.getExplodeState();
            if(explode && this.timeSinceIgnited == 0)
                playSound(SoundsAll.FUSE, 1.0F);
            // The fuse counts up while armed and back down otherwise, never below 0; the sound
            // plays on the tick arming starts from zero.
            this.timeSinceIgnited += explode ? 1 : -1;
            if(this.timeSinceIgnited < 0)
                this.timeSinceIgnited = 0;
            // With the default 30 the entity explodes 30 ticks after arming and is removed by
            // explode.
            if(this.timeSinceIgnited >= this.fuseTime) {
                this.timeSinceIgnited = this.fuseTime;
                this.explode();
            }
        }
        // Pre Update
        if(this.node != null)
            this.node.updatePre();
        // Players get their per-tick update from the connection and NPCs from updateNpc; both
        // finish with updatePost.
        if(this.connection != null) {
            this.connection.updateEntity();
            updatePost();
        } else {
            this.updateNpc();
            updatePost();
        }
    }

    private void updatePost() {
        // Climbing species mark themselves beside a climbable block whenever they bump into
        // something horizontally.
        if(this.hasFlag(CommonFlag.CLIMBING))
            this.setBesideClimbableBlock(this.collidedHorizontally);

        // CAMERA species cannot exist as NPCs and are removed on their first update.
        if (this.hasFlag(CommonFlag.CAMERA) && !this.isPlayer())
            this.setDead();
        if(this.hasFlag(CommonFlag.SLIMY)) {
            // Landing scatters particles and plays a sound; width 0.5 gives 8 particles. It also
            // clears the cached slime jump so the next jump rolls a new height.
            if (this.onGround && !this.wasOnGround) {
                int i = (int) (this.width * 16);
                int id = ItemMap.getId(Items.slime_blob);
                for(int j = 0; j < i; ++j) {
                    float angle = this.rand.floatv() * (float)Math.PI * 2.0f;
                    float radiusScale = this.rand.floatv() * 0.5f + 0.5f;
                    float offsetX = ExtMath.sin(angle) * this.width * radiusScale;
                    float offsetZ = ExtMath.cos(angle) * this.width * radiusScale;
                    double particleX = this.posX + offsetX;
                    double particleZ = this.posZ + offsetZ;
                    this.worldObj.spawnParticles(ParticleType.ITEM_CRACK, particleX, this.getEntityBoundingBox().minY, particleZ, id);
                }
                this.playSound(SoundsAll.SLIME, this.getSoundVolume());
                this.jumpHeight = 0.0D;
                this.squishAmount = -0.5F;
            } else if (!this.onGround && this.wasOnGround)
                this.squishAmount = 1.0F;
            // Stored after the comparison, so landing and take-off each fire for one tick only.
            this.wasOnGround = this.onGround;
            this.squishAmount *= 0.6F;
        }
    }

    @Override
    public void doBaseTick() {
        // The previous swing factor must be saved before the base tick, so interpolation sees last
        // tick's value.
        this.prevSwingFactor = this.swingFactor;
        super.doBaseTick();

        // Schadwand
        if (this.isEntityAlive() && Vars.damageWall && this.isEntityInsideOpaqueBlock())
            this.attackEntityFrom(DamageSource.inWall, 1);

        // General
        this.setFlag(0, this.hasFire());
        // Flag 0 mirrors the fire state every tick; fire-immune or wet living entities are then
        // put out.
        if (isImmuneToFire())
            this.extinguish();
        if (this.isEntityAlive() && this.isWet())
            this.extinguish();
        prevCamPitch = camPitch;
        // Hurt flash time counts down by one each tick until it reaches 0.
        if (this.hurtTime > 0)
            --this.hurtTime;
        // Runs every tick while health is 0 or below, so deathTime counts up to removal.
        if (this.getHealth() <= 0)
            this.onDeathUpdate();

        if(this.node != null)
            this.node.updateRadiation();

        // Effects update before the previous angles are saved, and the saved angles become this
        // tick's baseline for updateNpc and interpolation.
        this.updateEffects();
        this.prevMovedDist = this.movedDist;
        this.prevYawOffset = this.yawOffset;
        this.prevHeadYaw = this.headYaw;
        this.prevYaw = this.rotYaw;
        this.prevPitch = this.rotPitch;

        // Each tick the chance is soundTimer in 1000 and soundTimer grows by one, so a sound
        // becomes likely as time passes. After a sound the timer restarts at -80, giving at least
        // 80 silent ticks.
        if(this.isEntityAlive() && this.rand.zrange(1000) < this.soundTimer++) {
            this.soundTimer = -this.getTalkInterval();
            this.playLivingSound();
        }

        // Out of liquid, moisture drops one per tick, so a full 500 lasts 500 ticks; back in
        // liquid it refills one per tick up to 500.
        if(this.hasFlag(CommonFlag.MOISTURED) && this.isEntityAlive()) {
            int moisture = this.getMoisture();
            if(!this.isInLiquid()) {
                if(moisture > 0)
                    setMoisture(moisture - 1);
                else {
                    // A dried-out entity takes 2 damage at random moments, only when the
                    // dry-damage setting is on.
                    if(Vars.waterMobDry && this.rand.chance(30))
                        attackEntityFrom(DamageSource.dry, 2);
                }
            } else if(moisture < this.getMaxMoisture())
                setMoisture(moisture + 1);
        }
    }

    private void onPlayerUpdate() {
        // The check stops sinceLastAttack from overflowing past Integer.MAX_VALUE.
        if (this.flyToggleTimer > 0)
            this.flyToggleTimer--;
        if (this.sinceLastAttack < Integer.MAX_VALUE)
            this.sinceLastAttack++;
        this.prevCameraYaw = this.cameraYaw;

        // Players share the NPC movement step and add camera and collision handling around it.
        this.onNpcUpdate();

        // Air control resets to speedInAir each tick, and sprinting adds 30 percent: 0.02 becomes
        // 0.026.
        this.prevJumpMovement = this.jumpMovement = this.speedInAir;

        if (this.isSprinting())
            this.prevJumpMovement = this.jumpMovement = (float) (this.jumpMovement + this.speedInAir * 0.3);
        // Ground speed is a third of the movement speed; getAIMoveSpeed returns the same value for
        // players.
        this.setAIMoveSpeed(this.getMovementSpeed() / 3f);

        // Camera bob follows horizontal speed capped at 0.1 and is zero in the air or when dead.
        // Camera tilt follows falling speed through atan(-motionY times 0.2) times 15 and is zero
        // on the ground. Both ease toward their targets.
        float twd = ExtMath.sqrtd(this.motionX * this.motionX + this.motionZ * this.motionZ);
        float magic = (float) (Math.atan(-this.motionY * 0.2f) * 15f);
        if (twd > 0.1f)
            twd = 0.1f;
        if (!this.onGround || this.getHealth() <= 0)
            twd = 0.0f;
        if (this.onGround || this.getHealth() <= 0)
            magic = 0.0f;
        this.cameraYaw += (twd - this.cameraYaw) * 0.4f;
        this.camPitch += (magic - this.camPitch) * 0.8f;

        // Living, non-noclip players touch entities near them; each one that is not dead receives
        // onCollideWithPlayer.
        if (this.getHealth() > 0 && !this.noclip) {
            BoundingBox box = null;

            // While riding, the search covers the vehicle's box too, so entities touching the
            // mount also count.
            if (this.vehicle != null && !this.vehicle.dead)
                box = this.getEntityBoundingBox().union(this.vehicle.getEntityBoundingBox()).expand(1.0, 0.0, 1.0);
            else
                box = this.getEntityBoundingBox().expand(1.0, 0.5, 1.0);

            List<Entity> list = this.worldObj.getEntitiesWithinAABBExcludingEntity(this, box);
            for (int i = 0; i < list.size(); ++i) {
                Entity entity = list.get(i);
                if (!entity.dead)
                    this.collideWithPlayer(entity);
            }
        }
    }

    public void setXPStats(float currentXP, int maxXP, int level) {
        this.experience = currentXP;
        this.experienceTotal = maxXP;
        this.experienceLevel = level;
    }

    public final int getHotbarSize() {
        // The whole 256-slot inventory counts as hotbar, so any inventory index can be selected.
        return 256;
    }

    public int getSelectedIndex() {
        return this.currentItem;
    }

    @Override
    public void interactFirst(Living player, ItemControl action) {
        // Only the primary action goes to the base entity; every other action is handled by the AI
        // node.
        if(action != ItemControl.PRIMARY) {
            if(this.node != null)
                this.node.interact(player, action);
            return;
        }
        super.interactFirst(player, action);
    }

    public void setSelectedIndex(int index) {
        this.currentItem = index;
    }

    public ItemStack getHeldItem() {
        // Any index outside 0 to 255, including -1, yields no held item.
        return this.getSelectedIndex() < this.getHotbarSize() && this.getSelectedIndex() >= 0 ? this.getStackInSlot(this.getSelectedIndex()) : null;
    }

    public ItemStack[] getArmor() {
        return this.armor;
    }

    public ItemStack[] getInventory() {
        return this.items;
    }

    public ItemStack getArmor(Equipment slot) {
        return this.getArmor()[slot.getIndex()];
    }

    public void setHeldItem(ItemStack stack) {
        // An NPC always holds slot 0, and the selection is forced there first; NO_HANDS NPCs take
        // nothing.
        if (!isPlayer()) {
            if (this.hasFlag(SpeciesFlag.NO_HANDS))
                return;
            this.setSelectedIndex(0);
        }

        // A player with no selection (-1) cannot receive a held item this way.
        if(this.getSelectedIndex() >= 0)
            this.setInventorySlotContents(this.getSelectedIndex(), stack);
    }

    public final void clearHeldItem() {
        this.setHeldItem(null);
    }

    public void setArmor(Equipment slot, ItemStack stack) {
        this.getArmor()[slot.getIndex()] = stack;
    }

    public int getInventorySlotContainItem(Item itemIn) {
        // Returns the first slot holding the item regardless of data, or -1.
        for (int i = 0; i < 256; ++i)
            if (this.getInventory()[i] != null && this.getInventory()[i].getItem() == itemIn)
                return i;
        return -1;
    }

    private int storeItemStack(ItemStack itemStackIn) {
        // Returns the first slot with the same item and equal data, meaning a stack the new items
        // can join, or -1.
        for(int i = 0; i < 256; ++i)
            if(this.getInventory()[i] != null && this.getInventory()[i].getItem() == itemStackIn.getItem() && ItemStack.dataEquals(this.getInventory()[i], itemStackIn))
                return i;
        return -1;
    }

    public int getFirstEmptyStack() {
        for (int i = 0; i < 256; ++i)
            if (this.getInventory()[i] == null) {
                return i;
            }
        return -1;
    }

    private int storePartialItemStack(ItemStack itemStackIn) {
        // Returns the count that could not be stored: the whole size when there is neither a
        // matching slot nor an empty one, and otherwise 0, because the whole count goes into the
        // one chosen slot.
        Item item = itemStackIn.getItem();
        int i = itemStackIn.getSize();
        // A matching stack is preferred; an empty slot is used only when none exists.
        int j = this.storeItemStack(itemStackIn);
        if(j < 0)
            j = this.getFirstEmptyStack();
        if(j < 0)
            return i;
            // An empty slot first gets a zero-size stack carrying the incoming data, so the size
            // added below has the right data.
            if(this.getInventory()[j] == null) {
                this.getInventory()[j] = new ItemStack(item, 0);
                this.getInventory()[j].copyData(itemStackIn);
            }
            // A zero-size input returns early, which the loop in addItemStackToInventory treats as
            // no progress.
            int k = i;
            if(k == 0) return i;
            i -= k;
            this.getInventory()[j].incrSize(k);
        return i;
    }

    public boolean consumeInventoryItem(Item itemIn) {
        // Removes a single item from the first stack of that item; decrSize returning true means
        // the stack ran out, so the slot is cleared.
        int i = this.getInventorySlotContainItem(itemIn);
        if(i < 0)
            return false;
        if(this.getInventory()[i].decrSize())
            this.getInventory()[i] = null;
        return true;
    }

    public boolean hasItem(Item itemIn) {
        int i = this.getInventorySlotContainItem(itemIn);
        return i >= 0;
    }

    public boolean addItemStackToInventory(ItemStack itemStackIn) {
        // Repeats while items remain and the last pass stored some. It returns true when the final
        // pass shrank the stack: size 5 with room goes to 0 and returns true, while a full
        // inventory returns 5 and false.
        if (itemStackIn != null && !itemStackIn.isEmpty() && itemStackIn.getItem() != null) {
            int i;
            do {
                i = itemStackIn.getSize();
                itemStackIn.setSize(this.storePartialItemStack(itemStackIn));
            } while (!itemStackIn.isEmpty() && itemStackIn.getSize() < i);

            // i holds the size before the final pass, so this reports whether that pass made
            // progress.
            return itemStackIn.getSize() < i;
        } else
            return false;
    }

    public ItemStack addStack(ItemStack stack) {
        // Works on a copy, so the caller's stack is never changed, and returns the leftover copy,
        // or null when everything was placed.
        stack = stack.copy();
        for(int i = 0; i < 256; ++i) {
            ItemStack slotStack = this.getInventory()[i];

            // Slots are scanned in order, so an empty slot that comes before a matching stack
            // takes the whole copy.
            if(slotStack == null) {
                this.getInventory()[i] = stack;
                return null;
            }
            // A matching stack takes the whole count; decrSize(k) returning true means nothing is
            // left.
            if(ItemStack.itemEquals(slotStack, stack)) {
                int k = stack.getSize();
                if(k > 0) {
                    slotStack.incrSize(k);
                    if(stack.decrSize(k))
                        return null;
                }
            }
        }
        return stack;
    }

    public boolean hasItemStack(ItemStack itemStackIn) {
        // Armor is searched before the inventory; the match uses itemEquals, not stack size.
        for(ItemStack stack : this.getArmor())
            if(stack != null && stack.itemEquals(itemStackIn))
                return true;
        for(int i = 0; i < 256; ++i)
            if(this.getInventory()[i] != null && this.getInventory()[i].itemEquals(itemStackIn))
                return true;
        return false;
    }

    public int getInventoryWeight() {
        int total = 0;
        // Weight is stack size times item weight, summed over inventory and armor.
        for(ItemStack stack : this.getInventory())
            if(stack != null)
                total += stack.getSize() * stack.getItem().getWeight();
        for(ItemStack stack : this.getArmor())
            if(stack != null)
                total += stack.getSize() * stack.getItem().getWeight();
        return total;
    }

    /**
     * Gibt aus, ob Entity Rüstung Slot hat
     */
    public final boolean hasArmorSlot(Equipment slot) {
        return this.species.slots.contains(slot);
    }

    private void addExperienceLevel(int levels) {
        // A negative level resets level, progress and total to zero.
        this.experienceLevel += levels;
        if(this.experienceLevel < 0) {
            this.experienceLevel = 0;
            this.experience = 0F;
            this.experienceTotal = 0;
        }
        // Every fifth level gained plays a sound, at most once per 100 ticks; volume is level over
        // 30, capped at 1, times 0.75, so level 15 plays at 0.375.
        if(levels > 0 && this.experienceLevel % 5 == 0 && lastXPSound < this.ticksExisted - 100.0f) {
            float volume = this.experienceLevel > 30 ? 1 : this.experienceLevel / 30f;
            worldObj.playSoundAtEntity(this, SoundsAll.LEVELUP, volume * 0.75F);
            lastXPSound = this.ticksExisted;
        }

        if(this.connection != null)
            this.connection.resetLastExperience();
    }

    public void onDeath(DamageSource cause) {
        // Players handle death through the connection and NPCs through the AI node.
        if(this.connection != null)
            this.connection.onEntityDeath();
        else if(this.node != null)
            this.node.doDeath(cause);
    }

    @Override
    public void teleport(double x, double y, double z, float yaw, float pitch) {
        // Player teleports go through the connection.
        if(this.connection != null)
            this.connection.teleport(x, y, z, yaw, pitch);
        else
            super.teleport(x, y, z, yaw, pitch);
    }

    public void onItemPickup(Object entity, int amount) {
        if(this.connection != null)
            this.connection.onItemPickup(entity, amount);
    }

    public void addMoved(int amount) {
        this.movedDistance += amount;
    }

    public long getMovedDistance() {
        return this.movedDistance;
    }

    protected void onNewEffect(StatusEffect id) {
        // Effect modifiers are applied before the player is told.
        id.getPotion().addModifiers(this, id.getAmplifier());
        if(this.connection != null)
            this.connection.onNewEffect(id);
    }

    protected void onChangedEffect(StatusEffect id, boolean added) {
        // For a combined effect the modifiers are removed and applied again using the current
        // amplifier, so the stats match the merged strength.
        if(added) {
            id.getPotion().removeModifiers(this, id.getAmplifier());
            id.getPotion().addModifiers(this, id.getAmplifier());
        }
        if(this.connection != null)
            this.connection.onChangedEffect(id, added);
    }

    protected void onFinishedEffect(StatusEffect effect) {
        effect.getPotion().removeModifiers(this, effect.getAmplifier());
        // When a player's flight effect ends, flight stops unless noclip or natural flight still
        // allows it.
        if(this.isPlayer() && (effect.getPotion() == Effect.FLYING || effect.getPotion() == Effect.FLOATING) && !this.noclip && !this.canNaturallyFly())
            this.flying = false;
        if(this.connection != null)
            this.connection.onFinishedEffect(effect);
    }

    @Override
    public void setPositionAndUpdate(double x, double y, double z) {
        // For players the connection moves the entity; setPositionUpdate below runs the base move
        // directly.
        if(this.connection != null)
            this.connection.setPositionAndUpdate(x, y, z);
        else
            super.setPositionAndUpdate(x, y, z);
    }

    public void setPositionUpdate(double x, double y, double z) {
        // Runs the base position update without going through the connection.
        super.setPositionAndUpdate(x, y, z);
    }

    public void onUpdateEntity() {
        this.updatePlayer();
    }

    private void updatePlayer() {
        // The base noClip field copies the player's noclip, and a noclip player is never on the
        // ground.
        this.noClip = this.noclip;
        if (this.noclip)
            this.onGround = false;

        // Players run the same update as NPCs: movement, collisions and body angles.
        this.updateNpc();

        // An open container that the player can no longer use is closed by showing nothing.
        if (this.openContainer != null && !this.openContainer.canInteractWith(this))
            this.connection.show(null);

        // When the gap on an axis is over 10 blocks, the chasing position snaps to the entity;
        // otherwise it closes a quarter of the gap. A gap of 4 becomes 3 after one tick.
        this.prevChasingPosX = this.chasingPosX;
        this.prevChasingPosY = this.chasingPosY;
        this.prevChasingPosZ = this.chasingPosZ;
        double diffX = this.posX - this.chasingPosX;
        double diffY = this.posY - this.chasingPosY;
        double diffZ = this.posZ - this.chasingPosZ;
        double threshold = 10.0;
        if(diffX > threshold)
            this.prevChasingPosX = this.chasingPosX = this.posX;
        if(diffZ > threshold)
            this.prevChasingPosZ = this.chasingPosZ = this.posZ;
        if(diffY > threshold)
            this.prevChasingPosY = this.chasingPosY = this.posY;
        if(diffX < -threshold)
            this.prevChasingPosX = this.chasingPosX = this.posX;
        if(diffZ < -threshold)
            this.prevChasingPosZ = this.chasingPosZ = this.posZ;
        if(diffY < -threshold)
            this.prevChasingPosY = this.chasingPosY = this.posY;
        this.chasingPosX += diffX * 0.25;
        this.chasingPosZ += diffZ * 0.25;
        this.chasingPosY += diffY * 0.25;

        {
            // Players are held within ±1535 on X and Z; only the clamped axes change.
            double max = 1535.0;
            double clampedX = ExtMath.clampd(this.posX, -max, max);
            double clampedZ = ExtMath.clampd(this.posZ, -max, max);
            if (clampedX != this.posX || clampedZ != this.posZ)
                this.setPosition(clampedX, this.posY, clampedZ);
        }
    }

    public void dropOneItem(boolean dropAll) {
        // With no selection there is nothing to drop.
        if(this.getSelectedIndex() < 0)
            return;
        // Drops the whole held stack when dropAll is set and one item otherwise; the last argument
        // makes dropItem send the throw message through the connection.
        this.dropItem(this.decrStackSize(this.getSelectedIndex(), dropAll && this.getHeldItem() != null ? this.getHeldItem().getSize() : 1), false, true);
    }

    protected void changeSize(float width, float height) {
        // Sets the base size and applies it without scaling.
        this.ageWidth = width;
        this.ageHeight = height;
        super.setSize(width, height);
    }

    @Override
    protected void setSize(float width, float height) {
        // Stores the new base size; scale 1 is applied only on the first call, while ageWidth is
        // still -1. Later calls keep the current size until setScale runs.
        boolean set = this.ageWidth > 0.0f;
        this.ageWidth = width;
        this.ageHeight = height;
        if(!set)
            this.setScale(1.0f);
    }

    protected final void setScale(float scale) {
        // The actual size is the base size times the scale.
        super.setSize(this.ageWidth * scale, this.ageHeight * scale);
    }

    private void updateFall(double y, boolean onGroundIn, Block blockIn, LocalPos pos) {
        // Water movement is rechecked only when not already in liquid.
        if (!this.isInLiquid())
            this.handleWaterMovement();
        if (this.fallDistance > 3.0f && onGroundIn)
            this.makeLandingParticles(pos);
        super.updateFallState(y, onGroundIn, blockIn, pos);
    }

    public void makeLandingParticles(LocalPos pos) {
        // Players who are noclip or in zero gravity make no landing particles.
        if ((!this.isPlayer() || (!this.noclip && this.worldObj.getGravity() != 0.0))) {
            State state = this.worldObj.getState(pos);
            Block block = state.getBlock();
            // Fall beyond 3 blocks, rounded up; the scale is 0.2 plus a fifteenth of it, capped at
            // 2.5.
            float extraFall = ExtMath.ceilf(this.fallDistance - 3.0f);

            if (block != BlockMap.air) {
                // A 6-block fall gives extra 3, scale 0.4 and 6 particles; 15 times the 2.5 cap
                // gives at most 37.
                double scale = Math.min(0.2f + extraFall / 15.0f, 10.0f);
                if (scale > 2.5)
                    scale = 2.5;
                int i = (int) (15.0 * scale);

                for (int z = 0; z < i; ++z) {
                    this.worldObj.spawnParticles(ParticleType.BLOCK_CRACK, this.posX, this.posY, this.posZ, BlockMap.getId(state));
                }
            }
        }

    }

    @Override
    final protected void updateFallState(double y, boolean onGroundIn, Block state, LocalPos pos) {
        // Players and FLYING species skip fall handling here; updateEntityFall skips only FLYING.
        if(this.connection != null)
            return;

        if(this.hasFlag(CommonFlag.FLYING))
            return;

        this.updateFall(y, onGroundIn, state, pos);
    }

    public final boolean isOnLadder() {
        // FLYING and NO_LADDERS species never climb. Others climb on a ladder block at their feet,
        // unless they are noclip players, or when a CLIMBING species is beside a climbable block.
        return (!this.hasFlag(CommonFlag.FLYING) && !this.hasFlag(CommonFlag.NO_LADDERS)) && (((!this.isPlayer() || !this.noclip) && this.isLadder()) || (this.hasFlag(CommonFlag.CLIMBING) && this.isBesideClimbableBlock()));
    }

    private boolean isLadder() {
        // Looks at the block containing the bottom of the bounding box.
        int x = ExtMath.floord(this.posX);
        int y = ExtMath.floord(this.getEntityBoundingBox().minY);
        int z = ExtMath.floord(this.posZ);
        return this.worldObj.getState(new LocalPos(x, y, z)).getBlock().isLadder();
    }

    @Override
    protected void onEnterLiquid() {
        if (!this.isPlayer() || !this.noclip)
            super.onEnterLiquid();
    }

    @Override
    public void setInWeb() {
        // Flying players and species with NO_WEB_STICKYNESS are not slowed by webs.
        if((!this.isPlayer() || !this.flying) && !this.hasFlag(CommonFlag.NO_WEB_STICKYNESS))
            super.setInWeb();
    }

    public int getVerticalFaceSpeed() {
        return this.hasFlag(CommonFlag.SLIMY) ? 0 : 40;
    }

    @Override
    public final boolean isPushedByWater() {
        // SWIMMING species and flying players ignore water currents.
        return !this.hasFlag(CommonFlag.SWIMMING) && (!this.isPlayer() || !this.flying);
    }

    public void jump() {
        // A SLIMY species computes its jump height once and reuses it until landing clears it in
        // updatePost.
        if(this.hasFlag(CommonFlag.SLIMY)) {
            if (this.jumpHeight == 0.0D) {
                this.motionY = this.jumpHeight = this.getJumpMovement();
            } else {
                this.motionY = this.jumpHeight;
            }
        } else {
            this.motionY = this.getJumpUpwardsMotion();
            // Jump boost adds 0.1 per level to the launch speed.
            if (this.hasEffect(Effect.JUMP))
                this.motionY += (float) (this.getEffect(Effect.JUMP).getAmplifier() + 1) * 0.1F;
            // A sprint jump adds 0.2 horizontal push along the facing yaw.
            if (this.isSprinting()) {
                float yawRad = this.rotYaw * 0.017453292F;
                this.motionX -= ExtMath.sin(yawRad) * 0.2F;
                this.motionZ += ExtMath.cos(yawRad) * 0.2F;
            }
        }
    }

    protected float getJumpUpwardsMotion() {
        // Heights under 1.9 count as 1.9: a normal jump is 0.42 times 4.1 over 4, about 0.43;
        // height 3 gives 0.546; HIGH_JUMP at 1.9 gives about 0.523.
        float height = this.height < 1.9F ? 1.9F : this.height;
        return (this.hasFlag(CommonFlag.HIGH_JUMP) ? 0.51f : 0.42f) * (2.2f + height) / 4.0f;
    }

    protected void handleJumpLava() {
        // Height 1.8 gives 0.04 times 4 over 4, so 0.04 per tick.
        this.motionY += 0.03999999910593033 * (this.height + 2.2f) / 4.0;
    }

    public double getJumpMovement() {
        // Players use 0.3 sneaking, 0.8 sprinting and 0.55 otherwise; NPCs roll between 0.3 and
        // 0.8. The value is times height and clamped to 0.2 through 1: a walking player of height
        // 1 gets 0.55, and a sprinter of height 2 gets 1.6, capped to 1.
        return ExtMath.clampd((this.isPlayer() ? this.isSneaking() ? 0.3 : this.isSprinting() ? 0.8 : 0.55 : this.rand.drange(0.3, 0.8)) * this.height, 0.2, 1.0);
    }

    @Override
    public void applyEntityCollision(Entity entityIn) {
        super.applyEntityCollision(entityIn);
        // Only non-player Living entities pushing into this one take touch damage here; players
        // are hurt through onCollideWithPlayer.
        if(this.hasFlag(SpeciesFlag.DAMAGE_TOUCHING) && entityIn instanceof Living && !entityIn.isPlayer() && this.node != null)
            this.node.damageOnCollision((Living) entityIn);
    }

    @Override
    public void onCollideWithPlayer(Living entityIn) {
        // Called from a player's collision pass, so touching players take touch damage too.
        if(this.hasFlag(SpeciesFlag.DAMAGE_TOUCHING) && this.node != null)
            this.node.damageOnCollision(entityIn);
    }

    private void collideWithPlayer(Entity entity) {
        entity.onCollideWithPlayer(this);
    }

    public final void dropItem(ItemStack stack, boolean message) {
        this.dropItem(stack, false, message);
    }

    public void dropItem(ItemStack stack, boolean death, boolean message) {
        // Empty stacks and items whose isDmItem is set are never dropped.
        if(stack == null || stack.isEmpty() || stack.getItem() == null || stack.getItem().isDmItem())
            return;
        // Sending the message needs a connection, so message may be true only for players.
        if(message)
            this.connection.sendThrowMessage(stack);
        // Death drops start near the eyes and fly up to 0.5 per tick with 0.2 upward motion;
        // normal drops start 0.1 above the feet, move slowly and fall at 0.2.
        double y = death ? this.posY - 0.3 + this.getEyeHeight() : this.posY + 0.1;
        Drop drop = new Drop(this.worldObj, this.posX, y, this.posZ, stack);
        // The drop cannot be picked up for 40 ticks, so the dropper does not grab it straight
        // back.
        drop.setPickupDelay(40);
        float speed = this.rand.floatv() * (death ? 0.5f : 0.05f);
        float angle = this.rand.floatv() * (float) Math.PI * 2.0f;
        drop.motionX = -ExtMath.sin(angle) * speed;
        drop.motionZ = ExtMath.cos(angle) * speed;
        drop.motionY = death ? 0.2 : -0.2;
        this.worldObj.spawnEntityInWorld(drop);
    }

    public boolean canHarvestBlock(Block block) {
        // Blocks with no mining tool can always be harvested, and the punching effect harvests
        // anything.
        if(block.getMiningTool() == null || this.hasEffect(Effect.PUNCHING))
            return true;
        // The held tool must be of the block's tool type, and for levelled types its material
        // level must be at least the block's mining level.
        if(this.getHeldItem() != null && this.getHeldItem().getItem().getTag() instanceof ItemTag.ToolInfo tool)
            return block.getMiningTool() == tool.type() && (!tool.type().isLevelled() || tool.material().getHarvestLevel() >= block.getMiningLevel());
        return false;
    }

    public static int getAttackDamageBonus(ToolMaterial mat, Equipment type, ItemStack stack) {
        // Equipment with negative damage adds no bonus; otherwise the bonus is material damage
        // plus type damage plus the enchantment modifier.
        return type.getDamage() >= 0 ? mat.getDamage() + type.getDamage() + EnchantmentHelper.getDamageModifier(stack) : 0;
    }

    public int getAttackDamage() {
        int base = this.getAttackDamageBase();
        int bonus = 0;
        if(this.getHeldItem() != null && this.getHeldItem().getItem().getTag() instanceof ItemTag.ToolInfo tool)
            bonus = getAttackDamageBonus(tool.material(), tool.type(), this.getHeldItem());
        int damage = base + bonus;
        // Strength adds half the damage per level and weakness subtracts a fifth per level, both
        // with integer division. Damage 7 with strength amplifier 0 gives 10; with weakness
        // amplifier 1 it gives 7 - 2 = 5. The result never goes below 0.
        return Math.max(0, damage + (this.hasEffect(Effect.STRENGTH) ? damage / 2 * (this.getEffect(Effect.STRENGTH).getAmplifier() + 1) : 0) - (this.hasEffect(Effect.WEAKNESS) ? damage / 5 * (this.getEffect(Effect.WEAKNESS).getAmplifier() + 1) : 0));
    }

    public void attackTargetEntityWithCurrentItem(Entity targetEntity) {
        // Attacks within the attack delay are ignored and do not reset the timer.
        if(this.sinceLastAttack < Vars.attackDelay)
            return;
        this.sinceLastAttack = 0;
        if(targetEntity.canAttackWithItem() && !targetEntity.hitByEntity(this)) {
            int damage = this.getAttackDamage();
            int knockback = EnchantmentHelper.getKnockbackModifier(this);
            if(this.isSprinting())
                ++knockback;
            if(damage > 0) {
                // A critical hit needs falling, not climbing, no liquid, no blindness, no vehicle
                // and a Living target; it deals 1.5 times damage, truncated.
                boolean critical = this.fallDistance > 0.0F && !this.onGround && !this.isOnLadder() && !this.isInLiquid() && !this.hasEffect(Effect.BLINDNESS) && this.vehicle == null && targetEntity instanceof Living;
                if(critical)
                    damage = (int) (damage * 1.5F);
                boolean ignited = false;
                // A target that is not burning is set on fire for 1 before the hit; a failed hit
                // puts that fire out again.
                int fireAspect = EnchantmentHelper.getFireAspectModifier(this);
                if(targetEntity instanceof Living && fireAspect > 0 && !((Living) targetEntity).isBurning()) {
                    ignited = true;
                    targetEntity.setFire(1);
                }
                // The target's motion is saved so the knockback sent to a player target can be
                // undone on the server copy afterwards.
                double prevMotionX = targetEntity.motionX;
                double prevMotionY = targetEntity.motionY;
                double prevMotionZ = targetEntity.motionZ;
                // Damage is applied only when the attack setting allows it.
                boolean hit = Vars.attack && targetEntity.attackEntityFrom(DamageSource.causeMobDamage(this), damage);
                if(hit) {
                    // Knockback comes from enchantment plus one for sprinting; after knocking
                    // back, the attacker slows to 60 percent and stops sprinting.
                    if(knockback > 0) {
                        targetEntity.addKnockback(-ExtMath.sin(this.rotYaw * (float) Math.PI / 180.0F) * knockback * 0.5F, 0.1, ExtMath.cos(this.rotYaw * (float) Math.PI / 180.0F) * knockback * 0.5F);
                        this.motionX *= 0.6;
                        this.motionZ *= 0.6;
                        this.setSprinting(false);
                    }
                    // A player target gets the knockback velocity as a packet; then its
                    // server-side motion returns to the saved values.
                    if(targetEntity.isPlayer() && targetEntity.veloChanged) {
                        ((Living) targetEntity).connection.sendPacket(new SPacketEntityVelocity(targetEntity));
                        targetEntity.veloChanged = false;
                        targetEntity.motionX = prevMotionX;
                        targetEntity.motionY = prevMotionY;
                        targetEntity.motionZ = prevMotionZ;
                    }
                    if(critical && targetEntity instanceof Living)
                        this.worldObj.setEntityState((Living) targetEntity, StatusType.CRITICAL);
                    // The AI remembers the target, then the thorns and arthropod enchantments
                    // apply.
                    if(this.node != null)
                        this.node.setLastAttack(targetEntity);
                    if(targetEntity instanceof Living)
                        EnchantmentHelper.applyThornEnchantments((Living) targetEntity, this);
                    EnchantmentHelper.applyArthropodEnchantments(this, targetEntity);
                    // The held item takes wear from the hit and is removed from the hand once its
                    // stack is empty.
                    ItemStack stack = this.getHeldItem();
                    if(stack != null && targetEntity instanceof Living) {
                        stack.getItem().getDamagedHandler().hitEntity(stack, (Living) targetEntity, this);
                        if(stack.isEmpty())
                            this.clearHeldItem();
                    }
                    // A successful fire-aspect hit sets the fire length to 4 per level.
                    if(targetEntity instanceof Living && fireAspect > 0)
                        targetEntity.setFire(fireAspect * 4);
                } else if(ignited)
                    targetEntity.extinguish();
            }
        }
    }

    protected boolean isMovementBlocked() {
        // Movement is blocked when dead, or when a rideable entity with a chestplate carries a
        // passenger, since the passenger steers it.
        return !(this.getHealth() > 0 && (!this.hasFlag(CommonFlag.RIDEABLE) || this.passenger == null || this.getArmor(Equipment.CHESTPLATE) == null));
    }

    public void dismountEntity(Entity entityIn) {
        // Defaults to standing on top of the vehicle's box.
        double dismountX = entityIn.posX;
        double dismountY = entityIn.getEntityBoundingBox().minY + entityIn.height;
        double dismountZ = entityIn.posZ;
        int i = 1;

        // Checks offsets from -1 to 1 on X and -1 to 0 on Z around this entity's position,
        // skipping the center. A spot one block up whose space is clear and whose block at the
        // current height is solid is used at once.
        for(int j = -i; j <= i; ++j)
            for(int k = -i; k < i; ++k)
                if(j != 0 || k != 0) {
                    int blockX = (int) (this.posX + j);
                    int blockZ = (int) (this.posZ + k);
                    BoundingBox box = this.getEntityBoundingBox().offset(j, 1.0, k);

                    if(this.worldObj.getCollisionBoxes(box).isEmpty()) {
                        if(this.worldObj.isBlockSolid(new LocalPos(blockX, (int)this.posY, blockZ))) {
                            this.setPositionAndUpdate(this.posX + j, this.posY + 1.0, this.posZ + k);
                            return;
                        }

                        // Otherwise the last checked clear spot above a solid block or cold liquid
                        // becomes the fallback.
                        if(this.worldObj.isBlockSolid(new LocalPos(blockX, (int)this.posY - 1, blockZ)) || this.worldObj.getState(new LocalPos(blockX, (int)this.posY - 1, blockZ)).getBlock().isColdLiquid()) {
                            dismountX = this.posX + j;
                            dismountY = this.posY + 1.0;
                            dismountZ = this.posZ + k;
                        }
                    }
                }
        // Without any suitable spot, the entity goes on top of the vehicle.
        this.setPositionAndUpdate(dismountX, dismountY, dismountZ);
    }

    public void moveEntityWithHeading(float strafe, float forward) {
        // Steered mode: a rideable entity with a chestplate and a Living passenger turns with the
        // passenger's yaw and half the pitch, and uses the passenger's input.
        if(this.hasFlag(CommonFlag.RIDEABLE) && this.passenger != null && this.passenger instanceof Living && this.getArmor(Equipment.CHESTPLATE) != null) {
            this.prevYaw = this.rotYaw = this.passenger.rotYaw;
            this.rotPitch = this.passenger.rotPitch * 0.5f;
            this.setRotation(this.rotYaw, this.rotPitch);
            this.headYaw = this.yawOffset = this.rotYaw;
            // Strafing is halved and moving backward is quartered.
            strafe = ((Living)this.passenger).moveStrafe * 0.5f;
            forward = ((Living)this.passenger).moveForward;

            if (forward <= 0.0f)
                forward *= 0.25f;
            // A ridden jump launches at 0.45 times jumpPower, or 0.9 with HIGH_JUMP_PASSENGER,
            // plus 0.1 per jump boost level. Moving forward adds 0.4 times jumpPower along the
            // yaw; power 1 adds 0.4.
            if (this.jumpPower > 0.0F && !this.horseJumping && this.onGround) {
                this.motionY = (this.hasFlag(CommonFlag.HIGH_JUMP_PASSENGER) ? 0.9 : 0.45) * this.jumpPower;
                if (this.hasEffect(Effect.JUMP))
                    this.motionY += (float) (this.getEffect(Effect.JUMP).getAmplifier() + 1) * 0.1F;
                this.horseJumping = true;
                if (forward > 0.0F) {
                    float sinYaw = ExtMath.sin(this.rotYaw * (float) Math.PI / 180.0F);
                    float cosYaw = ExtMath.cos(this.rotYaw * (float) Math.PI / 180.0F);
                    this.motionX += (-0.4f * sinYaw * this.jumpPower);
                    this.motionZ += (0.4f * cosYaw * this.jumpPower);
                }
                this.jumpPower = 0.0f;
            }
            // While steered it steps up full blocks, and air control is a tenth of the AI speed
            // before setAIMoveSpeed updates it.
            this.stepHeight = 1.0F;
            this.jumpMovement = this.getAIMoveSpeed() * 0.1F;
            this.setAIMoveSpeed(this.getMovementSpeed());
            this.moveHeading(strafe, forward);
            if (this.onGround) {
                this.jumpPower = 0.0F;
                this.horseJumping = false;
            }
        } else {
            // Without a rider, rideable entities get back their saved step height and air control.
            if (this.hasFlag(CommonFlag.RIDEABLE)) {
                this.stepHeight = this.prevStepHeight;
                this.jumpMovement = this.prevJumpMovement;
            }
            this.moveHeading(strafe, forward);
        }
    }

    private void moveHeading(float strafe, float forward) {
        // NPCs of FLYING species use the gravity-free model; all others use the normal one.
        if(!this.isPlayer()) {
            if (this.hasFlag(CommonFlag.FLYING))
                this.moveEntityWithHeadingFlying(strafe, forward);
            else
                this.moveEntityHeading(strafe, forward);
        } else {
            // Players measure their displacement so addMovement can add it to the moved distance.
            double startX = this.posX;
            double startY = this.posY;
            double startZ = this.posZ;

            // Air control while flying is landMovement times 0.5 with the full-speed flight effect
            // and 0.2 without, with sprinting doubling full-speed flight and multiplying the other
            // by 1.3. landMovement 0.1 with full speed and sprinting gives 0.1.
            if (this.isFlying() && this.vehicle == null) {
                double savedMotionY = this.motionY;
                float savedJump = this.jumpMovement;
                this.prevJumpMovement = this.jumpMovement = this.landMovement * (this.canFlyFullSpeed() ? 0.5f : 0.2f) * (this.isSprinting() ? this.canFlyFullSpeed() ? 2 : 1.3f : 1);
                this.moveEntityHeading(strafe, forward);
                // Vertical motion returns to the value before the step, times 0.6, so gravity
                // applied during the step has no effect and vertical speed decays by 40 percent
                // per tick.
                this.motionY = savedMotionY * 0.6;
                this.jumpMovement = savedJump;
                this.prevJumpMovement = savedJump;
            } else {
                this.moveEntityHeading(strafe, forward);
            }
            // Counts all movement, including gravity and collision results.
            this.addMovement(this.posX - startX, this.posY - startY, this.posZ - startZ);
        }
    }

    private void moveEntityHeading(float strafe, float forward) {
        // Entities that do not tick do not move here at all.
        if(this.isTicked()) {
            // Flying players skip liquid physics and use the ground and air model.
            if(this.isInLiquid() && (!this.isPlayer() || !this.flying)) {
                double startY = this.posY;
                float drag = 0.8F;
                float push = 0.02F;
                float blend = 3;

                if(!this.onGround)
                    blend *= 0.5F;
                if(blend > 0.0F) {
                    // In liquid, drag blends from 0.8 toward 0.546 and the push moves toward the
                    // AI speed. On the ground the blend is complete (blend = 3, drag 0.546); off the
                    // ground it is half done (drag about 0.673).
                    drag += (0.54600006F - drag) * blend / 3.0F;
                    push += (this.getAIMoveSpeed() * 1.0F - push) * blend / 3F;
                }
                this.moveFlying(strafe, forward, push);
                this.moveEntity(this.motionX, this.motionY, this.motionZ);
                this.motionX *= (double)drag;
                this.motionY *= 0.800000011920929D;
                this.motionZ *= (double)drag;
                this.motionY -= 0.02D * this.worldObj.getGravity();
                // When the entity runs into a wall and isOffsetPositionInLiquid holds for the spot
                // 0.6 above the start height, vertical motion becomes 0.3.
                if(this.collidedHorizontally && this.isOffsetPositionInLiquid(this.motionX, this.motionY + 0.6000000238418579D - this.posY + startY, this.motionZ))
                    this.motionY = 0.30000001192092896D;
            } else if(this.isInMolten() && (!this.isPlayer() || !this.flying)) {
                // Molten blocks halve motion on every axis each tick, with a fixed small push.
                double startY = this.posY;
                this.moveFlying(strafe, forward, 0.02F);
                this.moveEntity(this.motionX, this.motionY, this.motionZ);
                this.motionX *= 0.5D;
                this.motionY *= 0.5D;
                this.motionZ *= 0.5D;
                this.motionY -= 0.02D * this.worldObj.getGravity();
                if(this.collidedHorizontally && this.isOffsetPositionInLiquid(this.motionX, this.motionY + 0.6000000238418579D - this.posY + startY, this.motionZ))
                    this.motionY = 0.30000001192092896D;
            } else {
                // Air uses 0.91; on the ground the block under the feet sets the slip.
                float slip = 0.91F;
                if(this.onGround)
                    slip = this.worldObj.getState(new LocalPos(ExtMath.floord(this.posX), ExtMath.floord(this.getEntityBoundingBox().minY) - 1, ExtMath.floord(this.posZ))).getBlock().getSlipperiness() * 0.91F;
                // 0.16277136 is 0.546 cubed, so on a block with slipperiness 0.6 (slip = 0.546) the
                // push factor is about 1. A higher slipperiness gives a larger slip and a smaller
                // push, while drag is lower.
                float pushFactor = 0.16277136F / (slip * slip * slip);
                float push;
                if(this.onGround)
                    push = this.getAIMoveSpeed() * pushFactor;
                else
                    push = this.jumpMovement;
                this.moveFlying(strafe, forward, push);
                slip = 0.91F;
                if(this.onGround)
                    slip = this.worldObj.getState(new LocalPos(ExtMath.floord(this.posX), ExtMath.floord(this.getEntityBoundingBox().minY) - 1, ExtMath.floord(this.posZ))).getBlock().getSlipperiness() * 0.91F;

                // On a ladder, horizontal speed is capped at 0.15, fall distance resets, and
                // descent is limited to 0.15 per tick.
                if(this.isOnLadder()) {
                    float limit = 0.15F;
                    this.motionX = ExtMath.clampd(this.motionX, (double)(-limit), (double)limit);
                    this.motionZ = ExtMath.clampd(this.motionZ, (double)(-limit), (double)limit);
                    this.fallDistance = 0.0F;
                    if(this.motionY < -0.15D)
                        this.motionY = -0.15D;
                    // A sneaking player on a ladder holds still instead of sliding down.
                    boolean clinging = this.isSneaking() && this.isPlayer();

                    if(clinging && this.motionY < 0.0D)
                        this.motionY = 0.0D;
                }
                this.moveEntity(this.motionX, this.motionY, this.motionZ);

                // Pushing against a wall while on a ladder climbs at 0.2 per tick.
                if(this.collidedHorizontally && this.isOnLadder())
                    this.motionY = 0.2D;
                // Gravity adds 0.08 times world gravity downward, then vertical speed keeps 98
                // percent and horizontal speed keeps slip.
                this.motionY -= 0.08D * this.worldObj.getGravity();
                this.motionY *= 0.9800000190734863D;
                this.motionX *= (double)slip;
                this.motionZ *= (double)slip;
            }
        }
    }

    public void moveEntityWithHeadingFlying(float strafe, float forward) {
        // Liquid keeps 80 percent of motion per tick and molten blocks keep half; no gravity is
        // applied in either case.
        if(this.isInLiquid()) {
            this.moveFlying(strafe, forward, 0.02F);
            this.moveEntity(this.motionX, this.motionY, this.motionZ);
            this.motionX *= 0.800000011920929D;
            this.motionY *= 0.800000011920929D;
            this.motionZ *= 0.800000011920929D;
        } else if(this.isInMolten()) {
            this.moveFlying(strafe, forward, 0.02F);
            this.moveEntity(this.motionX, this.motionY, this.motionZ);
            this.motionX *= 0.5D;
            this.motionY *= 0.5D;
            this.motionZ *= 0.5D;
        } else {
            // Slip scales all three axes, so vertical motion decays like horizontal motion and the
            // entity never falls under gravity.
            float slip = 0.91F;

            if(this.onGround) {
                slip = this.worldObj.getState(new LocalPos(ExtMath.floord(this.posX), ExtMath.floord(this.getEntityBoundingBox().minY) - 1, ExtMath.floord(this.posZ))).getBlock().getSlipperiness() * 0.91F;
            }
            float pushFactor = 0.16277136F / (slip * slip * slip);
            // Ground push is 0.1 times the slip factor; in the air it is 0.02.
            this.moveFlying(strafe, forward, this.onGround ? 0.1F * pushFactor : 0.02F);
            slip = 0.91F;

            if(this.onGround)
                slip = this.worldObj.getState(new LocalPos(ExtMath.floord(this.posX), ExtMath.floord(this.getEntityBoundingBox().minY) - 1, ExtMath.floord(this.posZ))).getBlock().getSlipperiness() * 0.91F;
            this.moveEntity(this.motionX, this.motionY, this.motionZ);
            // Slip 0.91 in the air: a speed of 1 drops to 0.91, then 0.83.
            this.motionX *= (double)slip;
            this.motionY *= (double)slip;
            this.motionZ *= (double)slip;
        }
    }

    public float getAIMoveSpeed() {
        // Players derive speed from movement speed; NPCs use the value stored by setAIMoveSpeed.
        return this.isPlayer() ? this.getMovementSpeed() / 3f : this.landMovement;
    }

    public void addMovement(double x, double y, double z) {
        // Only movement on foot counts, in hundredths of a block.
        if (this.vehicle == null)
            if (this.isInsideOfLiquid()) {
                // Fully submerged movement counts in all three dimensions; at the surface only
                // horizontally.
                int dist = Math.round(ExtMath.sqrtd(x * x + y * y + z * z) * 100.0F);
                if (dist > 0)
                {
                    this.addMoved(dist);
                }
            } else if (this.isInLiquid()) {
                int dist = Math.round(ExtMath.sqrtd(x * x + z * z) * 100.0F);
                if (dist > 0)
                {
                    this.addMoved(dist);
                }
            } else if (this.isOnLadder()) {
                // On a ladder only upward climbing counts.
                if (y > 0.0D)
                {
                    this.addMoved((int)Math.round(y * 100.0D));
                }
            } else if (this.onGround) {
                int dist = Math.round(ExtMath.sqrtd(x * x + z * z) * 100.0F);
                if (dist > 0)
                {
                    this.addMoved(dist);
                }
            } else {
                int dist = Math.round(ExtMath.sqrtd(x * x + z * z) * 100.0F);
                // In the air, horizontal movement counts only above 25, that is 0.25 blocks in one
                // tick.
                if (dist > 25)
                {
                    this.addMoved(dist);
                }
            }
    }

    private void addMountedMovement(double x, double y, double z) {
        // While riding, the full 3D distance counts.
        if (this.vehicle != null) {
            int dist = Math.round(ExtMath.sqrtd(x * x + y * y + z * z) * 100.0F);
            if (dist > 0)
            {
                this.addMoved(dist);
            }
        }
    }

    @Override
    public void fall(float distance, float damageMultiplier) {
        // FLYING and HOVERING species ignore falls entirely, including fall tracking and fuse
        // effects.
        if(this.hasFlag(CommonFlag.FLYING) || this.hasFlag(CommonFlag.HOVERING))
            return;
        // IMMUNITY_FALLING ends here too, before the fuse adjustment.
        if(this.hasFlag(SpeciesFlag.IMMUNITY_FALLING)) return;

        // Creature
        if (!this.isPlayer()) {
            // NPCs always take fall damage.
            this.fallDamage(distance, damageMultiplier);
        }

        // Players take fall damage only without noclip and with gravity; falls of 2 or more count
        // toward moved distance, and flight effects cancel the damage.
        if (this.isPlayer() && !this.noclip && this.worldObj.getGravity() != 0.0) {
            if(distance >= 2.0F)
                this.addMoved((int)Math.round((double)distance * 100.0D));
            if(!this.hasEffect(Effect.FLYING) && !this.hasEffect(Effect.FLOATING))
                this.fallDamage(distance, damageMultiplier);
        }

        // Explosive entities advance their fuse by 1.5 ticks per block fallen, capped at fuseTime
        // minus 5 (25 by default), so a fall alone cannot make them explode.
        if(this.hasFlag(AiFlag.ATTACK_EXPLOSION)) {
            this.timeSinceIgnited = (int) (this.timeSinceIgnited + distance * 1.5F);
            if(this.timeSinceIgnited > this.fuseTime - 5)
                this.timeSinceIgnited = this.fuseTime - 5;
        }
    }

    private void fallDamage(float distance, float damageMultiplier) {
        // Lower gravity reduces the multiplier by 1.65 times the missing gravity, floored at 0:
        // gravity 1 leaves it unchanged, and gravity 0.5 takes 0.825 off a multiplier of 1.
        damageMultiplier = Math.max(0f, damageMultiplier - (1.65f - (float) this.worldObj.getGravity() * 1.65f));
        super.fall(distance, damageMultiplier);
        StatusEffect potioneffect = this.getEffect(Effect.JUMP);
        float jumpBoost = potioneffect != null ? potioneffect.getAmplifier() + 1 : 0;
        // Damage is fall minus 3 minus jump boost levels, times the multiplier, rounded up: 7.5
        // blocks at multiplier 1 gives 5, which uses the big fall sound.
        int damage = ExtMath.ceilf((distance - 3.0f - jumpBoost) * damageMultiplier);

        if(damage > 0) {
            if(Vars.damageFall) {
                playSound(damage > 4 ? SoundsAll.FALL_BIG : SoundsAll.FALL_SMALL, 1.0F);
                this.attackEntityFrom(DamageSource.fall, damage);
            }

            int blockX = ExtMath.floord(this.posX);
            int blockY = ExtMath.floord(this.posY - 0.20000000298023224D);
            int blockZ = ExtMath.floord(this.posZ);
            Block block = this.worldObj.getState(new LocalPos(blockX, blockY, blockZ)).getBlock();

            // The block below plays its sound, with glass swapped for stone; air and liquids play
            // nothing.
            if(block != BlockMap.air && !block.isLiquid())
                playSound(block.getSound().equals(SoundsAll.GLASS) ? SoundsAll.STONE : block.getSound(), 0.5F);
        }
    }

    @Override
    protected void playStepSound(LocalPos pos, Block id) {
        // No step sounds while the feet are in a ladder block.
        if(!this.isLadder())
            super.playStepSound(pos, id);
    }

    public int getMaxChunkSpawns() {
        return 4;
    }

    public void setAIMoveSpeed(float speedIn) {
        // NPCs also use the speed as forward input, so setting a speed makes them walk.
        this.landMovement = speedIn;

        if(!this.isPlayer())
            this.setMoveForward(speedIn);
    }

    protected String getLivingSound() {
        return null;
    }

    public int getTalkInterval() {
        return 80;
    }

    public void playLivingSound() {
        // getLivingSound returns null here, so no living sound plays.
        String s = this.getLivingSound();

        if(s != null)
            this.playSound(s, this.getSoundVolume());
    }

    @Override
    protected boolean canTriggerWalking() {
        // Flying players do not trigger walking effects.
        if(this.isPlayer() && this.flying)
            return false;
        return true;
    }

    public float getSoundVolume() {
        return 1.0f;
    }

    @Override
    public boolean isEntityAlive() {
        // Alive means not removed and health above 0.
        return !this.dead && this.getHealth() > 0;
    }

    public final int getTotalArmorValue() {
        // The damage resistance stat is the starting value; each armor piece adds its material's
        // reduction for its type.
        int value = this.getDamageResistance();
        for(ItemStack stack : this.getArmor())
            if(stack != null && stack.getItem().getTag() instanceof ItemTag.ArmorInfo) {
                ItemTag.ArmorInfo armor = (ItemTag.ArmorInfo) stack.getItem().getTag();
                value += armor.material().getDamageReduction(armor.type());
            }
        return value;
    }

    public int applyArmorCalculations(DamageSource source, int damage) {
        // Unblockable damage skips both armor wear and reduction.
        if(!source.isUnblockable()) {
            for(Equipment slot : Equipment.ARMOR) {
                // Schaden Rüstungstück
                ItemStack stack = this.getArmor(slot);
                if(stack != null && stack.getItem().getTag() instanceof ItemTag.ArmorInfo) {
                    // Each armor piece takes wear equal to the incoming damage, and pieces worn
                    // down to empty are removed before the armor value is computed.
                    this.damageItem(stack, damage, true);
                    if(stack.isEmpty())
                        this.setArmor(slot, null);
                }
            }
            // Up to 20 armor scales damage by (25 - armor) / 25, so 10 armor turns 10 damage into
            // 6. Above 20 it divides by 5 + (armor - 20) * 0.2, so 30 armor divides by 7. At 20
            // both give one fifth, and results are truncated.
            int armor = getTotalArmorValue();
            if(armor <= 20)
                damage = (int) (damage * (25F - armor) / 25f);
            else
                damage = (int) (damage / (5 + (armor - 20) * 0.2));
        }

        return damage;
    }

    public int applyPotionDamageCalculations(DamageSource source, int damage) {
        // Resistance removes 5 of 25 parts per level: amplifier 0 leaves 20/25, amplifier 4 leaves
        // nothing, and larger amplifiers turn the result negative, which the next line clamps to
        // 0. Void damage bypasses it.
        if(this.hasEffect(Effect.RESISTANCE) && source != DamageSource.outOfWorld) {
            int resistancePercent = (this.getEffect(Effect.RESISTANCE).getAmplifier() + 1) * 5;
            int remaining = 25 - resistancePercent;
            float scaled = (float) damage * remaining;
            damage = (int) (scaled / 25f);
        }

        damage = damage < 0 ? 0 : damage;
        if(damage > 0) {
            // The enchantment modifier is capped at 20 and removes that many 25ths: 10 turns 10
            // damage into 6.
            int enchantMod = EnchantmentHelper.getEnchantmentModifierDamage(this.getArmor(), source);
            if(enchantMod > 20) enchantMod = 20;
            if(enchantMod > 0 && enchantMod <= 20) {
                int remaining = 25 - enchantMod;
                float scaled = (float) damage * remaining;
                damage = (int) (scaled / 25f);
            }
        }

        // Magische resistenz Wenn es eine magische beschädigung ist
        if (source.isMagicDamage()) {
            // Magic damage an entity deals to itself is ignored; other magic damage is cut by the
            // node's magic resistance in percent, and never below zero.
            damage = source.getEntity() == this ? 0 : (int) (damage * Math.max(0.0, (1.0 - 0.01 * (this.node == null ? 0 : this.node.getMagicResistance()))));
        }

        return damage;
    }

    public int getManaPoints() {
        return this.dataWatcher.getWatchableObjectInt(8);
    }

    public void setManaPoints(int pts) {
        // Mana is clamped to 0 through the maximum mana stat.
        this.dataWatcher.updateObject(8, ExtMath.clampi(pts, 0, this.getMaxMana()));
    }

    public void healMana(int amount) {
        // Healing goes through the same clamp, so a negative amount drains mana without going
        // below 0.
        this.setManaPoints(ExtMath.clampi(this.getManaPoints() + amount, 0, this.getMaxMana()));
    }

    public boolean useMana(int pts) {
        // Mana is spent only when there is enough, and the return value tells the caller whether
        // it was spent.
        int mana = this.getManaPoints();
        if(mana >= pts)
            this.setManaPoints(mana - pts);
        return mana >= pts;
    }

    public static Color getHealthColor(int health, int max) {
        // Color by health fraction: full is dark green, then the bands start at 75, 50, 25 and 10
        // percent.
        float p = health / (float) max;
        return p >= 1.0f ? Color.DARK_GREEN : p >= 0.75f ? Color.GREEN : p >= 0.5f ? Color.YELLOW : p >= 0.25f ? Color.ORANGE : p >= 0.1f ? Color.RED : Color.DARK_RED;
    }

    public static Color getMaxHpColor(int max) {
        // Larger maximum health gets a more distinct color, starting at 5 and stepping up at 15,
        // 40, 120, 500 and 2000.
        return max >= 2000 ? Color.BLACK : max >= 500 ? Color.DARK_MAGENTA : max >= 120 ? Color.MAGENTA : max >= 40 ? Color.CYAN : max >= 15 ? Color.NEON : max >= 5 ? Color.BLUE : Color.LIGHT_GRAY;
    }

    public String formatStats() {
        // Same layout as getInfo but shorter: alignment prefix, health over maximum, and mana in
        // brackets only when not zero.
        return String.format(this.getAlignment().prefix + " " + getHealthColor(this.getHealth(), this.getMaxHealth()) + "%d" + Color.GRAY + "/" + getMaxHpColor(this.getMaxHealth()) + "%d", this.getHealth(), this.getMaxHealth()) + (this.getManaPoints() == 0 ? "" : Color.GRAY + " [" + Color.MIDNIGHT + this.getManaPoints() + Color.GRAY + "]");
    }

    public void damageItem(ItemStack stack, int damage, boolean remove) {
        // Unbreakable items are skipped, and the durability enchantment may reduce the damage to
        // nothing.
        if (stack != null && stack.getItem().canBeDamaged()) {
            damage = this.calcDamage(damage, stack);

            if (damage <= 0)
                return;

            // A damaged copy decides the outcome: when it breaks and removal is allowed, one item
            // is used up with a break sound; otherwise splitModified applies the new data.
            ItemStack damaged = stack.copy();
            damaged.damage(damage);
            if(remove && damaged.isBroken()) {
                stack.decrSize();
                playSound(SoundsAll.BREAK, 1.0f);
            } else this.splitModified(stack, damaged);
        }
    }

    public void splitModified(ItemStack old, ItemStack stack) {
        // A stack whose data changed keeps a single item with the new data. For more than one item
        // the others split off unchanged and go back into the inventory, or are dropped when there
        // is no room. Damaging a stack of 5 leaves 1 damaged item here and re-adds 4.
        if(!old.isEmpty() && !stack.dataEquals(old)) {
            ItemStack split = old.getSize() <= 1 ? null : old.split(old.getSize() - 1);
            old.setSize(1);
            old.copyData(stack);
            if(split != null && !this.addItemStackToInventory(split.copy()))
                this.dropItem(split.copy(), false);
        }
    }

    public int calcDamage(int damage, ItemStack stack) {
        // Each durability level saves a fifteenth of the damage, up to all of it, with random
        // jitter of 10 percent of the saving. Level 3 saves about 0.2, so 10 damage becomes about
        // 8 after truncation.
        int durability = stack.getEnchantmentLevel(Enchantment.DURABILITY);
        if(durability > 0) {
            float save = Math.min(durability / 15f, 1f);
            save += this.rand.frange(-0.1f * save, 0.1f * save);
            damage = (int) (damage * ExtMath.clampf(1f - save, 0f, 1f));
        }
        return damage;
    }

    public final void setInvulTime(boolean invul) {
        // Bit 11 of the flag word stores invulnerability time.
        this.setFlag(11, invul);
    }

    public final boolean hasInvulTime() {
        return this.getFlag(11);
    }

    public void addRadiation(float rad) {
        if(this.node != null)
            this.node.addRadiation(rad);
    }

    public void setMoveForward(float forward) {
        this.moveForward = forward;
    }

    public final boolean isHovering() {
        return this.getFlag(6);
    }

    public final void setHovering(boolean hover) {
        // Only HOVERING species can enter the hovering state; for others the call is ignored.
        if(this.hasFlag(CommonFlag.HOVERING))
            this.setFlag(6, hover);
    }

    public void increaseExperience(int value) {
        // Plays the pickup sound and reports the gained amount as an item pickup before adding it.
        this.worldObj.playSoundAtEntity(this, SoundsAll.ORB, 0.1F);
        this.onItemPickup(this, value);
        // The total is capped so it cannot pass Integer.MAX_VALUE.
        if(value > Integer.MAX_VALUE - this.experienceTotal)
            value = Integer.MAX_VALUE - this.experienceTotal;
        this.experience += (float) value / this.xpBarCap();
        this.experienceTotal += value;
        // experience is the filled fraction of the current bar, and each overflow is turned back
        // into points at the old cap and divided by the next cap. From level 0 (cap 7), 10 points
        // give 1.43, leaving 3 points; at level 1 (cap 9) that is 0.33.
        while(this.experience >= 1.0F) {
            this.experience = (this.experience - 1.0F) * this.xpBarCap();
            this.addExperienceLevel(1);
            this.experience /= this.xpBarCap();
        }
    }

    public void setExperience(int points) {
        // Resets level and progress first, so the given points build the levels from zero.
        this.setXPStats(0.0f, 0, 0);
        this.addExperience(points);
    }

    public void addExperience(int amount) {
        int i = Integer.MAX_VALUE - this.experienceTotal;
        if(amount > i) amount = i;
        this.experience += (float) amount / (float) this.xpBarCap();
        this.experienceTotal += amount;
        while(this.experience >= 1.0F) {
            this.experience = (this.experience - 1.0F) * this.xpBarCap();
            this.addExperienceLevel(1);
            this.experience /= this.xpBarCap();
        }
    }

    public int xpBarCap() {
        // Bar size per level: 7 + 2 per level below 15, 37 + 5 per level from 15, and 112 + 9 per
        // level from 30. Level 14 needs 35, level 15 needs 37, level 30 needs 112.
        return this.experienceLevel >= 30 ? 112 + (this.experienceLevel - 30) * 9 : (this.experienceLevel >= 15 ? 37 + (this.experienceLevel - 15) * 5 : 7 + this.experienceLevel * 2);
    }

    public InventoryWarpChest getWarpChest() {
        return this.warpChest;
    }

    public void setWarpChest(InventoryWarpChest warpChest) {
        this.warpChest = warpChest;
    }

    @Override
    public String getName() {
        // PREFIXED species show their species name before the display name, colored by alignment.
        return this.getAlignment().color + (this.species.hasFlag(CommonFlag.PREFIXED) ? this.species.display + " " : "") + this.getDisplayName();
    }

    /**
     * Spawnt Partikel für Lebendige NPC
     */
    public void spawnExplosionParticle() {
        this.worldObj.setEntityState(this, StatusType.DISINTEGRATE);
    }

    public int getEnergy(Energy type) {
        // Energy is not tracked here: all four energy queries return zero or false.
        return 0;
    }

    public int getEnergyCap(Energy type) {
        return 0;
    }

    public boolean hasEnergyEffect(Energy type) {
        return false;
    }

    public boolean isEnergyDrawn(Energy type) {
        return false;
    }

    public final void copyCharacter(LivingInfo info) {
        // Character setup goes through the AI node; without a node nothing is copied.
        if(this.node != null)
            this.node.initialize(info);
    }

    public final void copyEntity(Living entity) {
        if(this.node != null)
            this.node.initialize(entity);
    }

    private void updateRenderAngles() {
        // Movement over about 0.0005 blocks per tick (squared 2.5e-7) turns the body to the facing
        // yaw and keeps the head within 75 degrees of it.
        double dx = this.posX - this.prevX;
        double dz = this.posZ - this.prevZ;
        if(dx * dx + dz * dz > 2.500000277905201e-07) {
            this.yawOffset = this.rotYaw;
            this.headYaw = this.computeAngleWithBound(this.yawOffset, this.headYaw, 75.0f);
            this.prevRenderYawHead = this.headYaw;
            this.rotationTickCounter = 0;
        } else {
            // Standing still: a head turn over 15 degrees from the reference resets the counter;
            // otherwise, after 10 steady ticks, the allowed head-body gap shrinks by 7.5 degrees
            // per tick and reaches 0 at 20. At 15 ticks it is 37.5.
            float max = 75.0f;
            if(Math.abs(this.headYaw - this.prevRenderYawHead) > 15.0f) {
                this.rotationTickCounter = 0;
                this.prevRenderYawHead = this.headYaw;
            } else {
                ++this.rotationTickCounter;
                int i = 10;
                if(this.rotationTickCounter > 10)
                    max = Math.max(1.0f - (this.rotationTickCounter - 10) / 10.0f, 0.0f) * 75.0f;
            }
            // The body is pulled to within max degrees of the head.
            this.yawOffset = this.computeAngleWithBound(this.headYaw, this.yawOffset, max);
        }
    }

    private float computeAngleWithBound(float yaw, float offset, float max) {
        // Returns offset moved to within max degrees of yaw: yaw 100, offset 0, max 75 gives 25.
        float delta = ExtMath.wrapf(yaw - offset);
        if(delta < -max)
            delta = -max;
        if(delta >= max)
            delta = max;
        return yaw - delta;
    }

    private float updateDistance(float yaw, float movement) {
        // NPCs compute body yaw from movement and head direction and keep the movement amount
        // positive.
        if(!this.isPlayer()) {
            this.updateRenderAngles();
            return movement;
        }
        // Player bodies turn 30 percent of the way toward the travel direction each tick, then
        // stay within 75 degrees of the facing yaw.
        float delta = ExtMath.wrapf(yaw - this.yawOffset);
        this.yawOffset += delta * 0.3f;
        float offset = ExtMath.wrapf(this.rotYaw - this.yawOffset);
        // Travelling more than 90 degrees away from the facing direction counts as walking
        // backward, and the movement amount is negated.
        boolean backwards = offset < -90.0f || offset >= 90.0f;
        if(offset < -75.0f)
            offset = -75.0f;
        if(offset >= 75.0f)
            offset = 75.0f;
        this.yawOffset = this.rotYaw - offset;
        // Past 50 degrees of lag, the body turns a further fifth of the gap toward the facing yaw.
        if(offset * offset > 2500.0f)
            this.yawOffset += offset * 0.2f;
        if(backwards)
            movement *= -1.0f;
        return movement;
    }

    public void setScaleForAge() {
        // Scale is height over model height, times a child factor from 0.4 at age -24000 to 1 at
        // age 0, truncated to hundredths. Model height at age -12000 gives 0.7.
        if(!this.isPlayer())
            this.setScale((int) (100.0f * (this.getHeight() / this.species.model.height) * (this.getGrowingAge() < 0 ? 1.0f + Math.max(-24000, this.getGrowingAge()) / 24000.0f * 0.6f : 1.0f)) / 100.0f);
    }

    public int getGrowingAge() {
        return this.growingAge;
    }

    public void grow(int amount) {
        // Each unit of amount is 20 ticks, and the result never goes above 0, so growing ends at
        // adulthood.
        int age = this.getGrowingAge() + amount * 20;
        this.setGrowingAge(age > 0 ? 0 : age);
        this.worldObj.setEntityState(this, StatusType.GROWING);
    }

    public void setGrowingAge(int age) {
        // The synchronized value is clamped to -24000 through 1 while the field keeps the exact
        // age; the scale updates right away.
        this.dataWatcher.updateObject(4, ExtMath.clampi(age, -24000, 1));
        this.growingAge = age;
        this.setScaleForAge();
    }

    public Living createChild(Living ageable) {
        // The child takes the other parent's species when one is given and rand.chance() holds,
        // and this entity's species otherwise; its character comes from that parent through the AI
        // node.
        Living template = ageable != null && this.worldObj.rand.chance() ? ageable : this;
        Living entity = new Living(this.worldObj, template.species);
        entity.copyEntity(template);
        return entity;
    }

    public void setDisplayName(String name) {
        // An empty name falls back to the species name, so the name slot is never blank.
        name = name.isEmpty() ? this.species.display : name;
        this.dataWatcher.updateObject(1, name);
    }

    public String getDisplayName() {
        return this.dataWatcher.getWatchableObjectString(1);
    }

    public void setGodMode(boolean god) {
        // Fall distance is cleared in both directions so toggling cannot cause fall damage.
        this.fallDistance = 0.0F;

        // Disabling removes the five effects that enabling adds, including any of the same kind
        // added by other means.
        if(!god) {
            this.removeEffect(Effect.PUNCHING);
            this.removeEffect(Effect.RESISTANCE);
            this.removeEffect(Effect.FIRE_RESISTANCE);
            this.removeEffect(Effect.FLYING);
            this.removeEffect(Effect.MANA_GENERATION);
        } else {
            // Enabling puts out fire, restores health and mana, clears every effect, then adds
            // five effects of maximum duration.
            this.extinguish();
            this.setHealth(this.getMaxHealth());
            this.setManaPoints(this.getMaxMana());
            this.clearEffects(false);
            this.addEffect(new StatusEffect(Effect.PUNCHING, Integer.MAX_VALUE, 255));
            this.addEffect(new StatusEffect(Effect.RESISTANCE, Integer.MAX_VALUE, 255));
            this.addEffect(new StatusEffect(Effect.FIRE_RESISTANCE, Integer.MAX_VALUE, 0));
            this.addEffect(new StatusEffect(Effect.FLYING, Integer.MAX_VALUE, 0));
            this.addEffect(new StatusEffect(Effect.MANA_GENERATION, Integer.MAX_VALUE, 255));
        }
    }

    public void setNoclip(boolean noclip) {
        // Entering noclip dismounts first.
        if(noclip)
            this.mountEntity(null);
        this.noclip = noclip;
        // Flight stays on only while a flight effect, noclip or natural flight allows it; the
        // player is then sent the new abilities.
        this.flying &= this.hasEffect(Effect.FLYING) || this.hasEffect(Effect.FLOATING) || this.noclip || this.canNaturallyFly();
        this.fallDistance = 0.0F;
        if(this.connection != null)
            this.connection.sendAbilities();
    }

    @Override
    public ItemStack decrStackSize(int index, int count) {
        // Indices past the inventory select armor slots.
        ItemStack[] slots = this.getInventory();
        if(index >= slots.length) {
            index -= slots.length;
            slots = this.getArmor();
        }
        if(slots[index] != null) {
            // Asking for at least the stack size takes the whole stack and empties the slot;
            // otherwise the requested count splits off.
            if(slots[index].getSize() <= count) {
                ItemStack removed = slots[index];
                slots[index] = null;
                return removed;
            } else {
                ItemStack split = slots[index].split(count);
                if(slots[index].isEmpty()) slots[index] = null;
                return split;
            }
        }
        return null;
    }

    @Override
    public void setInventorySlotContents(int index, ItemStack stack) {
        ItemStack[] slots = this.getInventory();
        if(index >= slots.length) {
            index -= slots.length;
            slots = this.getArmor();
        }
        slots[index] = stack;
    }

    @Override
    public int getSizeInventory() {
        // 256 inventory slots plus the armor slots.
        return this.getInventory().length + this.getArmor().length;
    }

    @Override
    public ItemStack getStackInSlot(int index) {
        ItemStack[] slots = this.getInventory();
        if(index >= slots.length) {
            index -= slots.length;
            slots = this.getArmor();
        }
        return slots[index];
    }

    @Override
    public boolean isUseableByPlayer(Living player) {
        // Usable by players within 8 blocks (64 squared) while not dead.
        return this.dead ? false : player.getDistanceSqToEntity(this) <= 64.0;
    }

    public void clear() {
        // Empties all inventory and armor slots.
        for(int i = 0; i < 256; ++i)
            this.getInventory()[i] = null;
        for(Equipment slot : Equipment.ARMOR)
            this.setArmor(slot, null);
    }

    protected void onDeathUpdate() {
        // After 20 ticks at zero health the node finishes the death and the entity is removed.
        ++this.deathTime;
        if(this.deathTime == 20) {
            if(this.node != null)
                this.node.onFinishDeath();
            this.setDead();
        }
    }

    public Random getRNG() {
        return this.rand;
    }

    protected void updateEffects() {
        // The iterator's remove lets expired effects leave the map during the loop.
        Iterator<Effect> iterator = effects.keySet().iterator();
        while(iterator.hasNext()) {
            Effect potion = iterator.next();
            StatusEffect potioneffect = effects.get(potion);

            // An effect whose update returns false has expired and its modifiers are removed; a
            // running effect sends a change notice whenever its remaining time is a multiple of
            // 600.
            if(!potioneffect.onUpdate(this)) {
                iterator.remove();
                onFinishedEffect(potioneffect);
            } else if(potioneffect.getRemaining() % 600 == 0)
                onChangedEffect(potioneffect, false);
        }
    }

    public void clearEffects(boolean negative) {
        // With negative set, only bad effects are removed; otherwise all are.
        Iterator<Effect> iterator = effects.keySet().iterator();
        while(iterator.hasNext()) {
            Effect potion = iterator.next();
            StatusEffect potioneffect = effects.get(potion);

            if(!negative || potioneffect.getPotion().isBadEffect()) {
                iterator.remove();
                onFinishedEffect(potioneffect);
            }
        }
    }

    public Collection<StatusEffect> getEffects() {
        return this.effects.values();
    }

    public boolean hasEffect(Effect potionIn) {
        return this.effects.containsKey(potionIn);
    }

    public StatusEffect getEffect(Effect potionIn) {
        return this.effects.get(potionIn);
    }

    public void addEffect(StatusEffect potioneffectIn) {
        // Instant effects are never stored, and effects the species cannot take are dropped.
        if(!potioneffectIn.getPotion().isInstant() && isPotionApplicable(potioneffectIn.getPotion(), potioneffectIn.getAmplifier()))
            if(this.effects.containsKey(potioneffectIn.getPotion())) {
                this.effects.put(potioneffectIn.getPotion(), this.effects.get(potioneffectIn.getPotion()).combine(potioneffectIn));
                this.onChangedEffect(this.effects.get(potioneffectIn.getPotion()), true);
            } else {
                this.effects.put(potioneffectIn.getPotion(), potioneffectIn);
                this.onNewEffect(potioneffectIn);
            }
    }

    public void removeEffectClient(Effect potionId) {
        // Removes the effect without running onFinishedEffect, so its modifiers and notifications
        // are not touched.
        this.effects.remove(potionId);
    }

    public void removeEffect(Effect potion) {
        StatusEffect potioneffect = this.effects.remove(potion);
        if(potioneffect != null)
            this.onFinishedEffect(potioneffect);
    }

    public boolean isPotionApplicable(Effect potion, int amplifier) {
        // IMMUNITY_POTION blocks every effect, and FLYING species cannot receive the floating
        // effect.
        return !this.hasFlag(SpeciesFlag.IMMUNITY_POTION) && (!this.hasFlag(CommonFlag.FLYING) || potion != Effect.FLOATING);
    }

    public final int getHealth() {
        return this.dataWatcher.getWatchableObjectInt(3);
    }

    public void setHealth(int health) {
        // Health stays within 0 and the maximum-health stat.
        this.dataWatcher.updateObject(3, ExtMath.clampi(health, 0, this.getMaxHealth()));
    }

    public final float getKnockBackFactor() {
        // KNOCKBACK_DECREASED lowers the factor from 0.18 to 0.11.
        return this.hasFlag(SpeciesFlag.KNOCKBACK_DECREASED) ? 0.11f : 0.18f;
    }

    public void knockBack(Entity source, float damage, double xfactor, double zfactor) {
        // Stability or a zero factor prevents knockback.
        if (!this.hasEffect(Effect.STABILITY) && this.getKnockBackFactor() > 0.0f) {
            float div = ExtMath.sqrtd(xfactor * xfactor + zfactor * zfactor);
            float mult = this.getKnockBackFactor() * Vars.knockback;
            this.motionX /= 2.0;
            this.motionY /= 2.0;
            this.motionZ /= 2.0;
            // Motion is first halved, then pushed away from the source along the normalized
            // direction and raised by the same strength, with upward speed capped at 0.4.
            this.motionX -= xfactor / div * mult;
            this.motionY += mult;
            this.motionZ -= zfactor / div * mult;
            if (this.motionY > 0.4000000059604645)
                this.motionY = 0.4000000059604645;
        }
    }

    @Override
    public EntityType getType() {
        // ANIMAL is checked before MONSTER; species with neither count as NPC.
        return this.hasFlag(CommonFlag.ANIMAL) ? EntityType.ANIMAL : this.hasFlag(CommonFlag.MONSTER) ? EntityType.MONSTER : EntityType.NPC;
    }

    @Override
    public void setBeenAttacked() {
        // Velocity is marked changed only when knockback could apply, matching the checks in
        // knockBack.
        this.veloChanged = !this.hasEffect(Effect.STABILITY) && this.getKnockBackFactor() > 0.0f;
    }

    public String getHurtSound() {
        return SoundsAll.HIT;
    }

    public String getDeathSound() {
        return SoundsAll.HIT;
    }

    private int getArmSwingAnimationEnd() {
        return 6;
    }

    @Override
    public void kill() {
        // Killing uses maximum void damage, and only when the void damage setting is on.
        if(Vars.damageVoid)
            this.attackEntityFrom(DamageSource.outOfWorld, Integer.MAX_VALUE);
    }

    protected void updateArmSwingProgress() {
        // A swing lasts 6 ticks; swingFactor goes 0, 1/6 up to 5/6, then back to 0.
        int end = this.getArmSwingAnimationEnd();
        if(this.swingingItem) {
            ++this.swingTimer;
            if(this.swingTimer >= end) {
                this.swingTimer = 0;
                this.swingingItem = false;
            }
        } else
            this.swingTimer = 0;
        this.swingFactor = (float) this.swingTimer / end;
    }

    public boolean isBlocking() {
        // Blocking depends only on holding an item whose item action is BLOCK.
        return this.getHeldItem() != null && this.getHeldItem().getItem().getItemPosition() == ItemAction.BLOCK;
    }

    @Override
    public void updateRidden() {
        // Riding NPCs follow the base update with ground sway and fall distance cleared.
        if (!this.isPlayer()) {
            super.updateRidden();
            this.prevGroundFactor = this.groundFactor;
            this.groundFactor = 0.0F;
            this.fallDistance = 0.0F;
        } else if (this.isSneaking()) {
            this.mountEntity(null);
            this.setSneaking(false);
        } else {
            // A riding player's position change is measured around the base update and added as
            // mounted distance; camera bob is cleared.
            double startX = this.posX;
            double startY = this.posY;
            double startZ = this.posZ;
            float startYaw = this.rotYaw;
            float startPitch = this.rotPitch;
            super.updateRidden();
            this.prevGroundFactor = this.groundFactor;
            this.groundFactor = 0.0F;
            this.fallDistance = 0.0F;
            this.prevCameraYaw = this.cameraYaw;
            this.cameraYaw = 0.0F;
            this.addMountedMovement(this.posX - startX, this.posY - startY, this.posZ - startZ);
        }
    }

    public void preparePlayerToSpawn() {
        // Players also resize, heal fully and reset the death timer.
        if (this.isPlayer()) {
            this.updateSize();
            this.prepareSpawn();
            this.setHealth(this.getMaxHealth());
            this.deathTime = 0;
        } else {
            this.prepareSpawn();
        }
    }

    private void prepareSpawn() {
        if (this.worldObj != null) {
            // Raises the entity one block at a time until its box is free or it leaves the range 0
            // to 512, then clears motion and pitch.
            while (this.posY > 0.0 && this.posY < 512.0) {
                this.setPosition(this.posX, this.posY, this.posZ);
                if (this.worldObj.getCollidingBoundingBoxes(this, this.getEntityBoundingBox()).isEmpty())
                    break;
                ++this.posY;
            }

            this.motionZ = 0.0;
            this.motionY = 0.0;
            this.motionX = 0.0;
            this.rotPitch = 0.0F;
        }
    }

    public float getRenderScale() {
        // At model height the scale is 0.9375, and it grows in proportion to height.
        return 0.9375f * this.height / this.species.model.height;
    }

    private void updateSize() {
        // Width grows with height in the model's ratio.
        this.changeSize(this.getHeight() / this.species.model.height * this.species.model.width, this.getHeight());
    }

    public void setLeashedTo(Entity entity, boolean pkt) {
        // Players cannot be leashed. The old holder's leash count goes down and the new holder's
        // goes up, so each Living holder counts the leashes attached to it.
        if(!this.isPlayer()) {
            this.leashed = true;
            // The old holder is released before the new one is stored.
            if(this.leashedTo instanceof Living) {
                Living holder = (Living) this.leashedTo;
                --holder.numLeashed;
            }

            this.leashedTo = entity;

            if(this.leashedTo instanceof Living) {
                Living holder = (Living) this.leashedTo;
                ++holder.numLeashed;
            }

            if(pkt && this.worldObj != null)
                this.worldObj.sendToAllTrackingEntity(this, new SPacketEntityAttach(true, this, leashedTo));
        }
    }

    public void clearLeashed(boolean pkt, boolean dropLead) {
        // Only a leashed NPC can be released, and the Living holder's count goes down. A
        // non-Living holder drops a lead item when dropLead is set.
        if(!this.isPlayer() && this.leashed) {
            this.leashed = false;
            if(this.leashedTo instanceof Living) {
                Living living = (Living) this.leashedTo;
                living.numLeashed--;
            } else if(dropLead)
                this.dropItem(Items.leash, 1);
            this.leashedTo = null;
            if(pkt && this.worldObj != null)
                this.worldObj.sendToAllTrackingEntity(this, new SPacketEntityAttach(true, this, null));
        }
    }

    public boolean getLeashed() {
        return this.leashed;
    }

    public Entity getLeashedTo() {
        return this.leashedTo;
    }

    public void setLeashedTo(Entity leash) {
        this.leashedTo = leash;
    }

    public final void updateEntityFall(double y, boolean onGroundIn, Block state, LocalPos pos) {
        // Public fall entry for callers; unlike updateFallState it also runs for players.
        if (!this.hasFlag(CommonFlag.FLYING))
            this.updateFall(y, onGroundIn, state, pos);
    }

    @Override
    public void setDead() {
        // A SPLIT_ON_DEATH entity at least 1.5 tall that died with zero health, with both mob
        // settings on, splits into 2 to 4 copies before removal.
        float min = 1.0f;
        float max = 4.0f;
        if (this.hasFlag(SpeciesFlag.SPLIT_ON_DEATH) && this.getHeight() >= min * 1.5f && this.getHealth() <= 0 && Vars.mobs && Vars.splitNpc) {
            int i = 1;
            int j = this.rand.range(2, 4);
            float size = this.getHeight() / 2.0F;
            for (int k = 0; k < j; ++k) {
                // Copies sit on a 2 by 2 grid 0.125 blocks from the center: k 0 to 3 gives (-,-),
                // (+,-), (-,+), (+,+).
                float offsetX = ((float)(k % 2) - 0.5f) * i / 4.0f;
                float offsetZ = ((float)(k / 2) - 0.5f) * i / 4.0f;
                Living split = new Living(this.worldObj, this.species);
                split.setLocationAndAngles(posX + offsetX, posY + 0.5, posZ + offsetZ, this.rand.floatv() * 360.0f, 0.0F);
                split.copyEntity(this);
                // Each copy is about half the parent's height, within 20 percent either way, and
                // clamped to 1 through 4.
                split.setHeight(ExtMath.clampf(this.rand.frange(size * 0.8f, size * 1.2f), min, max));
                // Maximum health scales with height, at least 1: a parent 3 tall with 30 maximum
                // gives a copy 1.5 tall with 15.
                split.setMaxHealth(Math.max(1, (int)((float)this.getMaxHealth() / this.getHeight() * split.getHeight())));
                split.setHealth(split.getMaxHealth());
                this.worldObj.spawnEntityInWorld(split);
            }
        }
        // Removal runs after splitting, and players then close their inventory and any open
        // container.
        super.setDead();
        if (this.isPlayer()) {
            this.inventoryContainer.onContainerClosed(this);
            if (this.openContainer != null)
                this.openContainer.onContainerClosed(this);
        }
    }

    /**
     * Speichern der Spieler Position Drehung Vektor Rotation
     */
    public void write(CharacterData data) {
        // Saves position, rotation, motion, ground state, fall distance and fire; the node adds
        // its own data.
        data.position = new Position(this.posX, this.posY, this.posZ, this.rotYaw, this.rotPitch);
        data.motion = new Vec3(this.motionX, this.motionY, this.motionZ);
        data.onGround = this.onGround;
        data.fallDistance = this.fallDistance;
        data.fire = this.fire;
        if(this.node != null)
            this.node.write(data);
    }

    /**
     * Laden der Spieler Position Drehung Bewegung Rotation
     */
    public void read(CharacterData data) {
        // Bewegung
        this.motionX = data.motion.x;
        // Loaded motion over 10 on any axis is zeroed.
        this.motionY = data.motion.y;
        this.motionZ = data.motion.z;
        // Each axis is checked on its own, so only the excessive one is reset.
        if(Math.abs(this.motionX) > 10)
            this.motionX = 0;
        if(Math.abs(this.motionY) > 10)
            this.motionY = 0;
        if(Math.abs(this.motionZ) > 10)
            this.motionZ = 0;

        // Position Drehung Rotation
        this.prevX = this.lastTickPosX = this.posX = data.position.x();
        // Previous, last tick and current position are set to the same value, so no interpolation
        // runs from the old position.
        this.prevY = this.lastTickPosY = this.posY = data.position.y();
        this.prevZ = this.lastTickPosZ = this.posZ = data.position.z();
        this.prevYaw = this.rotYaw = data.position.yaw();
        this.prevPitch = this.rotPitch = data.position.pitch();
        this.setRotationYawHead(this.rotYaw);
        this.setRenderYawOffset(this.rotYaw);

        this.onGround = data.onGround;
        this.fallDistance = data.fallDistance;
        this.fire = data.fire;

        // The bounding box is rebuilt from the loaded position before the node reads its data.
        this.setPosition(this.posX, this.posY, this.posZ);
        this.setRotation(this.rotYaw, this.rotPitch);
        if(this.node != null)
            this.node.read(data);
        // Some entities need their position set again after the node has read its data.
        if(this.shouldSetPosAfterLoading())
            this.setPosition(this.posX, this.posY, this.posZ);
    }

    @Override
    public void readEntity(TagObject compound) {
        // Tag data is read and written only by the AI node.
        if(this.node != null)
            this.node.read(compound);
    }

    @Override
    public void writeEntity(TagObject compound) {
        if(this.node != null)
            this.node.write(compound);
    }

    public Living getAttackingEntity() {
        // Without a node no attacker is known.
        return this.node != null ? this.node.getAttackingEntity() : null;
    }

    @Override
    public boolean writeMount(TagObject tag) {
        // Dead entities and players are not saved as mounts; others save under their species name.
        if (!this.dead && !this.isPlayer()) {
            tag.setString("id", RaceMap.getName(this.species));
            writeTags(tag);
            return true;
        }
        return false;
    }

    @Override
    public boolean writeOptional(TagObject tag) {
        // Also skipped when a non-player rides this entity.
        if (!this.dead && !this.isPlayer() && (this.passenger == null || this.passenger.isPlayer())) {
            tag.setString("id", RaceMap.getName(this.species));
            writeTags(tag);
            return true;
        }
        return false;
    }

    protected boolean getFlag(int flag) {
        // Each flag is one bit of the int in slot 0: flag 7 tests mask 128.
        if((this.dataWatcher.getWatchableObjectInt(0) & 1 << flag) != 0)
            return true;
        return false;
    }

    protected void setFlag(int flag, boolean set) {
        // Setting ORs the bit in and clearing ANDs with its inverse; other flags stay unchanged.
        int data = this.dataWatcher.getWatchableObjectInt(0);
        if(set)
            this.dataWatcher.updateObject(0, data | (1 << flag));
        else
            this.dataWatcher.updateObject(0, data & (~(1 << flag)));
    }

    public void serializeParts() {
        // Each part takes one id, its colors, and its dimensions; the array size assumes
        // dimensions equals the number of moveable axes written below.
        int size = 0;
        for(PartInfo part : this.parts.values())
            size += 1 + part.part.colors + part.part.dimensions;
        int[] data = new int[size];
        int pos = 0;
        // Both passes iterate the same map in the same order, so the positions line up with the
        // precomputed size.
        for(PartInfo info : this.parts.values()) {
            Part part = info.part;
            data[pos++] = PartMap.getId(part);
            for(int z = 0; z < part.colors; z++)
                data[pos++] = info.colors[z];
            if(part.moveableX)
                data[pos++] = info.xPos;
            if(part.moveableY)
                data[pos++] = info.yPos;
            if(part.moveableZ)
                data[pos++] = info.zPos;
        }
        this.dataWatcher.updateObject(6, data);
    }
}
