/*
 * Client-side living entity that either mirrors state pushed from the server or, once
 * setController has attached a ClientPlayer, is driven by local input and reports its movement
 * back as packets. Shared state sits mostly in the data watcher: slot 0 is a bit field read by
 * getFlag and setFlag, slots 1 to 9 hold name, arrows, health, age, alignment, parts, height, mana
 * and moisture, and each character stat takes a slot counting down from 31. Each tick onUpdate
 * sends controlled entities through updatePlayer and packet sync and the others through updateNpc.
 * Both paths reach onLivingUpdate, onNpcUpdate and moveEntityWithHeading, then finish in
 * updatePost. setController must run before any inventory method, because itemInv and armorInv
 * stay null until then.
 */
package client.entity.living;

import client.audio.Sound;
import client.block.BlockClient;
import client.entity.EntityClient;
import client.entity.item.MinecartClient;
import client.init.BlockMapping;
import client.init.EffectMapping;
import client.init.ItemTagClient;
import client.init.PartMapping;
import client.init.StatusEffectClient;
import client.inventory.ContainerClient;
import client.inventory.IInventoryClient;
import client.item.ItemStackClient;
import client.living.SpeciesClient;
import client.network.ClientPlayer;
import client.packet.CPacketAction;
import client.packet.CPacketInput;
import client.packet.CPacketPlayer;
import client.packet.CPacketPlayerLook;
import client.packet.CPacketPlayerPosLook;
import client.packet.CPacketPlayerPosition;
import client.world.StateClient;
import client.world.WorldClient;

import common.assets.ModelType;
import common.assets.Part;
import common.assets.PartInfo;
import common.assets.PartSlot;
import common.assets.Sounds;
import common.data.Alignment;
import common.data.CharacterStat;
import common.data.Color;
import common.data.CommonFlag;
import common.data.Energy;
import common.data.Equipment;
import common.data.ItemControl;
import common.data.ParticleType;
import common.data.PlayerAction;
import common.data.StatusType;
import common.util.ExtMath;
import common.util.LocalPos;
import common.util.Vec3;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Map;

public final class LivingClient extends EntityClient implements IInventoryClient
{
	/**
	 * Active status effects keyed by their mapping instance; each is advanced once per tick in
	 * updateEffects, and adding an effect for the same mapping replaces the old one.
	 */
	public final Map<EffectMapping, StatusEffectClient> effects = new IdentityHashMap<>();
	/**
	 * One PartInfo per slot, rebuilt from watcher slot 6 by deserializeParts; a later part mapped
	 * to the same slot overwrites an earlier one.
	 */
	public final Map<PartSlot, PartInfo> parts = new IdentityHashMap<>();
	/**
	 * Head yaw of the previous tick, copied in doBaseTick and used by getLook to interpolate
	 * between frames.
	 */
	public float prevHeadYaw;
	public float headYaw;
	/**
	 * Counts down in onNpcUpdate and emits a GROW particle on every tick divisible by 4; the
	 * GROWING status sets it to 40 only when it is zero.
	 */
	public int particleTimer;
	public float limbSwing;
	/**
	 * Cooldown after a ground jump: set to 10 on jumping and cleared to 0 on any tick without jump
	 * input.
	 */
	public int jumpTimer;
	public boolean jumping;
	public int hurtTime;
	public int maxHurtTime;
	/**
	 * Ticks spent with health at or below zero; onDeathUpdate removes the entity when it reaches
	 * 20.
	 */
	public int deathTime;
	/**
	 * Added to rotYaw in onDeath to choose the direction of the death knockback; the ATTACKED
	 * status resets it to 0.
	 */
	public float attackedYaw;
	/**
	 * Camera tilt from vertical speed, eased toward its target in onPlayerUpdate; prevCamPitch is
	 * copied in doBaseTick for interpolation.
	 */
	public float prevCamPitch;
	public float camPitch;
	
	/**
	 * The three lastReported values and the two below are the last ones sent by syncMovement; the
	 * Y value is the bounding box bottom, not posY.
	 */
	public float lastReportedYaw;
	public float lastReportedPitch;
	public double lastReportedPosY;
	/**
	 * Last sneak and sprint states sent, so that syncMovement sends an action packet only when a
	 * state changes.
	 */
	public boolean serverSneakState;
	public boolean serverSprintState;
	/**
	 * Counts ticks while mating; a heart particle appears each time it reaches 10, and it resets
	 * to 0 when mating stops.
	 */
	public int heartTimer;
	
	/**
	 * Leash state is only changed for entities without a controller, see setLeashedTo and
	 * clearLeashed.
	 */
	public boolean			leashed;
	public EntityClient		leashedTo;
	/**
	 * Body yaw, kept separate from headYaw; updateRenderAngles or updateDistance keeps it within
	 * 75 degrees of the head or look direction.
	 */
	public float			prevYawOffset;
	public float			yawOffset;
	
	/**
	 * Air acceleration passed to moveFlying while off the ground; the prev copy is what a rideable
	 * entity restores once it is no longer ridden.
	 */
	public float prevJumpMovement	= 0.02F;
	public float jumpMovement		= 0.02F;
	/**
	 * Step height restored by moveEntityWithHeading after riding raised it to 1.
	 */
	public float prevStepHeight;
	/**
	 * Movement speed from setAIMoveSpeed; for a controller it also scales vertical flight speed
	 * and the flying acceleration in moveHeading.
	 */
	public float landMovement;
	public float prevGroundFactor;
	/**
	 * Eases toward 1 while moving on the ground and toward 0 otherwise, 30% of the gap per tick in
	 * updateNpc; riding forces it to 0.
	 */
	public float groundFactor;
	/**
	 * Accumulated walking distance from updateNpc, negative increments when moving backwards.
	 */
	public float movedDist;
	public float prevMovedDist;
	/**
	 * Movement input, multiplied by 0.98 each tick in onNpcUpdate before being applied.
	 */
	public float moveStrafe;
	public float moveForward;
	/**
	 * Ticks left to glide toward newX, newY, newZ, newYaw and newPitch; setClientPosition sets it
	 * to 3.
	 */
	public int moveIncrements;
	public double newX;
	public double newY;
	public double newZ;
	public double newYaw;
	public double newPitch;
	/**
	 * Smoothed limb swing speed in the range 0 to 1, added to limbSwing each tick.
	 */
	public float prevLswingAmount;
	public float lswingAmount;
	/**
	 * swingingItem marks a running arm swing and swingTimer counts its ticks up to
	 * getArmSwingAnimationEnd.
	 */
	public boolean swingingItem;
	public int swingTimer;
	/**
	 * swingTimer divided by 6, so 0 to 5/6; prevSwingFactor is captured before the base tick for
	 * getSwingProgress.
	 */
	public float prevSwingFactor;
	public float swingFactor;
	
	/**
	 * Base (unscaled) size; -1 means no size has been set yet, which setSize uses to apply scale 1
	 * on its first call.
	 */
	public float ageWidth	= -1;
	public float ageHeight;
	/**
	 * Final multiplier in getMovementSpeed.
	 */
	public float modSpeed	= 1.0F;
	public final SpeciesClient			species;
	/**
	 * Worn equipment indexed by Equipment.getIndex, set by setArmor; separate from armorInv, which
	 * backs the container inventory.
	 */
	public final ItemStackClient[]	armor	= new ItemStackClient[Equipment.ARMOR_SLOTS];
	public ItemStackClient item;
	/**
	 * armorInv and itemInv are null until setController; getStack and setStack address them as one
	 * index space with items first.
	 */
	public ItemStackClient[] armorInv;
	public ItemStackClient[] itemInv;
	/**
	 * Non-null marks the locally controlled entity; most methods branch on it through isController
	 * or isTicked.
	 */
	public ClientPlayer controller;
	public ContainerClient openContainer;
	public ContainerClient inventoryContainer;
	/**
	 * Local flight toggle; onLivingUpdate clears it when flight is not permitted and when landing
	 * without noclip.
	 */
	public boolean flying;
	public boolean noclip;
	/**
	 * Double-tap window for toggling flight with jump; armed to 7 and counted down in
	 * onPlayerUpdate.
	 */
	public int flyToggleTimer;
	/**
	 * View bob amount from horizontal speed, eased in onPlayerUpdate and cleared while riding.
	 */
	public float cameraYaw;
	public float prevCameraYaw;
	/**
	 * Chasing position trails the real position by 25% of the gap per tick and snaps to it when
	 * more than 10 blocks behind on an axis.
	 */
	public double prevChasingPosX;
	public double prevChasingPosY;
	public double prevChasingPosZ;
	public double chasingPosX;
	public double chasingPosY;
	public double chasingPosZ;
	public int experienceTotal;
	public float experience;
	public int experienceLevel;
	public int enchSeed;
	/**
	 * Base air acceleration copied into jumpMovement each controlled tick; sprinting adds 30%.
	 */
	public float speedInAir					= 0.02F;
	/** Used to identify the index in the hotbar the player is holding. */
	public int currentItem					= -1;
	
	public double lastReportedPosX;
	public double lastReportedPosZ;
	/**
	 * Ticks since the last position packet; syncMovement forces a position report once it reaches
	 * 20.
	 */
	public int positionUpdateTicks;
	/**
	 * False until the first setPlayerSPHealth call, which takes the value without treating a drop
	 * as damage.
	 */
	public boolean hasValidHealth;
	/**
	 * Double-tap forward window for sprinting, armed to 7 and counted down each controlled tick.
	 */
	public int sprintToggleTimer;
	/**
	 * Sprint budget: setSprinting(true) on a controller sets 600 ticks, and sprinting stops when
	 * it runs out.
	 */
	public int sprintingTicksLeft;
	/**
	 * Arm render angles lag the look angles, closing half the gap per tick in
	 * updateEntityActionState.
	 */
	public float renderArmYaw;
	public float renderArmPitch;
	public float prevRenderArmYaw;
	public float prevRenderArmPitch;
	/**
	 * Jump charge counter while riding: counts up while jump is held and is set to -10 after
	 * release, then counts back to 0.
	 */
	public int horseJumpPowerCounter;
	public float horseJumpPower;
	
	/**
	 * Ticks the head has stayed within 15 degrees of prevRenderYawHead while standing still, used
	 * by updateRenderAngles.
	 */
	public int rotationTickCounter;
	public float prevRenderYawHead;
	/**
	 * Last hover state sent to the server by syncMovement.
	 */
	public boolean serverHoverState;
	/**
	 * Squish values animate SLIMY species: squishAmount is kicked on landing and takeoff,
	 * squishFactor eases toward it.
	 */
	public float squishAmount;
	public float squishFactor;
	public float prevSquishFactor;
	/**
	 * Ground state of the previous tick for SLIMY species; jumpHeight is the stored slime jump
	 * strength, zero meaning roll a new one.
	 */
	public boolean	wasOnGround;
	public double	jumpHeight;
	/**
	 * Used when this entity is a ridden rideable: jumpPower is consumed by one jump, horseJumping
	 * blocks another until landing.
	 */
	public boolean horseJumping;
	public float jumpPower;
	
	// Bird update
	public float wingRotation;
	/**
	 * Wing animation state for the CHICKEN model, advanced in onLivingUpdate.
	 */
	public float lastWingRotation;
	public float destPos;
	public float lastDestPos;
	public float wingRotDelta					= 1.0F;
	
	/**
	 * Rejects species that have subtypes, then sets a random facing, a step height of 0.6, the
	 * species size, full health and the species display name.
	 */
	public LivingClient(WorldClient worldIn, SpeciesClient species)
	{
		super(worldIn);
		if (!species.subTypes.isEmpty())
		{
			throw new IllegalArgumentException("Kann keine Instanz einer Grundspezies erstellen");
		}
		this.setPosition(this.posX, this.posY, this.posZ);
		this.rotYaw = (float) (Math.random() * Math.PI * 2.0D);
		this.headYaw = this.rotYaw;
		this.stepHeight = 0.6F;
		this.prevStepHeight = 0.6F;
		this.species = species;
		// ageWidth is still -1 here, so the overridden setSize also applies the size at scale 1
		// through setScale.
		this.setSize(this.species.model.width, this.species.model.height);
		// getMaxHealth reads the MAXIMUM_HEALTH stat, and setHealth clamps to it, so this yields
		// exactly the stat total.
		this.setHealth(this.getMaxHealth());
		this.setDisplayName(this.species.display);
	}
	
	/**
	 * Turns the entity into the locally controlled one: allocates 256 item slots plus the armor
	 * slots, and makes the player container the open one.
	 */
	public final void setController(ClientPlayer connection)
	{
		this.armorInv = new ItemStackClient[Equipment.ARMOR_SLOTS];
		this.itemInv = new ItemStackClient[256];
		this.inventoryContainer = new ContainerPlayerClient();
		this.openContainer = this.inventoryContainer;
		this.controller = connection;
	}
	
	public final boolean isController()
	{
		if (this.controller != null)
		{
			return true;
		}
		return false;
	}

	/**
	 * Reads the species flag set, which is fixed per species, unlike the per-entity bits read by
	 * getFlag.
	 */
	public final boolean hasFlag(CommonFlag flag)
	{
		return this.species.flags.contains(flag);
	}

	/**
	 * Each stat is an int pair in watcher slot 31 minus its ordinal, index 0 the base and index 1
	 * the modifier; the stat with ordinal 0 lives in slot 31.
	 */
	public int getStatBase(CharacterStat stat)
	{
		return this.dataWatcher.getWatchableObjectIntArray(31 - stat.ordinal())[0];
	}

	public int getStatModifier(CharacterStat stat)
	{
		return this.dataWatcher.getWatchableObjectIntArray(31 - stat.ordinal())[1];
	}

	/**
	 * Base plus modifier, for example a base of 20 with a modifier of 5 gives 25.
	 */
	public int getStatTotal(CharacterStat stat)
	{
		final int[] data = this.dataWatcher.getWatchableObjectIntArray(31 - stat.ordinal());
		return data[0] + data[1];
	}
	
	/**
	 * Writes the array back through updateObject so the watcher registers the change; the modifier
	 * is left as it was.
	 */
	private void setStatBase(CharacterStat stat, int value)
	{
		final int[] data = this.dataWatcher.getWatchableObjectIntArray(31 - stat.ordinal());
		data[0] = value;
		this.dataWatcher.updateObject(31 - stat.ordinal(), data);
	}
	
	public int getAttackDamageBase()
	{
		return this.getStatTotal(CharacterStat.MELEE_ATTACK_DAMAGE);
	}
	
	public int getDamageResistance()
	{
		return this.getStatTotal(CharacterStat.DAMAGE_RESISTANCE);
	}
	
	public int getInventoryCapacity()
	{
		return this.getStatTotal(CharacterStat.INVENTORY_CAPACITY);
	}
	
	public int getMaxHealth()
	{
		return this.getStatTotal(CharacterStat.MAXIMUM_HEALTH);
	}
	
	public int getMaxMana()
	{
		return this.getStatTotal(CharacterStat.MANA_CAPACITY);
	}
	
	/**
	 * The stat is stored in hundredths, so a MOVE_SPEED total of 10 yields 0.1.
	 */
	public float getSpeedBase()
	{
		return this.getStatTotal(CharacterStat.MOVE_SPEED) * 0.01F;
	}

	public final float getVisionBrightness()
	{
		return this.hasFlag(CommonFlag.NIGHT_VISION) ? 0.35F : 0.1F;
	}
	
	/**
	 * Bit 3 of the flag field in slot 0.
	 */
	public final boolean isAttacking()
	{
		return this.getFlag(3);
	}
	
	public final void setAttacking(boolean atk)
	{
		this.setFlag(3, atk);
	}
	
	public final boolean isMating()
	{
		return this.getFlag(5);
	}
	
	public final boolean hasArmsRaised()
	{
		if (this.hasFlag(CommonFlag.RAISE_ARMS_ON_ATTACK) && this.isAttacking())
		{
			return true;
		}
		return false;
	}
	
	public final boolean isCharged()
	{
		return this.getFlag(7);
	}
	
	public final void setCharged(boolean power)
	{
		this.setFlag(7, power);
	}
	
	/**
	 * Blinks while the explode state is set: true on ticks 0 to 3 of every 8, false on ticks 4 to
	 * 7.
	 */
	public final boolean isGlowing()
	{
		if (this.getExplodeState() && (this.ticksExisted & 7) < 4)
		{
			return true;
		}
		return false;
	}
	
	public final boolean isBoss()
	{
		return this.hasFlag(CommonFlag.BOSS);
	}
	
	public final boolean getExplodeState()
	{
		return this.getFlag(10);
	}

	/** Set whether the living entity is about to explode */
	public final void setExplodeState(boolean state)
	{
		this.setFlag(10, state);
	}
	
	public final boolean isGhost()
	{
		return this.hasFlag(CommonFlag.GHOST);
	}
	
	public final boolean isBesideClimbableBlock()
	{
		// A controller in noclip never counts as climbing; otherwise bit 8 from the server
		// decides.
		if ((this.isController() && this.noclip) || !this.getFlag(8))
		{
			return false;
		}
		return true;
	}
	
	public final void setBesideClimbableBlock(boolean climb)
	{
		this.setFlag(8, climb);
	}
	
	public final int getMoisture()
	{
		return this.dataWatcher.getWatchableObjectInt(9);
	}
	
	/**
	 * Sneaking only changes the pose for walking species whose model allows it.
	 */
	public final boolean isSneakingVisually()
	{
		if (this.isSneaking() && !this.hasFlag(CommonFlag.FLYING)
				&& !this.hasFlag(CommonFlag.HOVERING)
				&& this.species.model.sneakable)
		{
			return true;
		}
		return false;
	}

	public final boolean hasIgnited()
	{
		return this.getFlag(9);
	}
	
	public final void ignite()
	{
		this.setFlag(9, true);
	}

	public final boolean hasInvulTime()
	{
		return this.getFlag(11);
	}
	
	public final void setInvulTime(boolean invul)
	{
		this.setFlag(11, invul);
	}
	
	/** Called frequently so the entity can update its state every tick as required */
	private void onNpcUpdate()
	{
		if (this.jumpTimer > 0)
		{
			--this.jumpTimer;
		}
		
		if (this.moveIncrements > 0)
		{
			final double x = this.posX + (this.newX - this.posX) / this.moveIncrements;
			final double y = this.posY + (this.newY - this.posY) / this.moveIncrements;
			final double z = this.posZ + (this.newZ - this.posZ) / this.moveIncrements;
			final double yawDiff = ExtMath.wrapd(this.newYaw - this.rotYaw);
			this.rotYaw = (float) (this.rotYaw + yawDiff / this.moveIncrements);
			this.rotPitch = (float) (this.rotPitch + (this.newPitch - this.rotPitch) / this.moveIncrements);
			--this.moveIncrements;
			this.setPosition(x, y, z);
			this.setRotation(this.rotYaw, this.rotPitch);
		}
		else if (!this.isTicked())
		{
			// Only entities without a controller and without a pending glide get this drag.
			this.motionX *= 0.98D;
			this.motionY *= 0.98D;
			this.motionZ *= 0.98D;
		}
		
		// Motion components below 0.005 snap to zero so slow drift stops.
		if (Math.abs(this.motionX) < 0.005D)
		{
			this.motionX = 0.0D;
		}
		
		if (Math.abs(this.motionY) < 0.005D)
		{
			this.motionY = 0.0D;
		}
		
		if (Math.abs(this.motionZ) < 0.005D)
		{
			this.motionZ = 0.0D;
		}
		
		// Dead entities and ridden rideables take no input of their own; only a controlled entity
		// reads input here.
		if (this.isMovementBlocked())
		{
			this.jumping = false;
			this.moveStrafe = 0.0F;
			this.moveForward = 0.0F;
		}
		else if (this.isTicked())
		{
			this.updateEntityActionState();
		}
		
		if (this.jumping)
		{
			// In liquid jumping swims upward by 0.04 per tick, in molten blocks by handleJumpLava,
			// and on the ground it jumps at most once every 10 ticks.
			if (this.isInLiquid())
			{
				this.updateAITick();
			}
			else if (this.isInMolten())
			{
				this.handleJumpLava();
			}
			else if (this.onGround && this.jumpTimer == 0)
			{
				this.jump();
				this.jumpTimer = 10;
			}
		}
		else
		{
			this.jumpTimer = 0;
		}
		
		this.moveStrafe *= 0.98F;
		this.moveForward *= 0.98F;
		this.moveEntityWithHeading(this.moveStrafe, this.moveForward);
		
		if (this.particleTimer > 0)
		{
			if (this.particleTimer % 4 == 0)
			{
				this.worldObj.clientParticle(ParticleType.GROW,
						this.posX + this.rand.floatv() * this.width * 2.0F - this.width, this.posY + 0.5D + this.rand.floatv() * this.height,
						this.posZ + this.rand.floatv() * this.width * 2.0F - this.width);
			}
			--this.particleTimer;
		}

		// Recomputes scale from height and age each tick; it has no effect for the controller.
		this.setScaleForAge();

		if (this.isMating())
		{
			++this.heartTimer;
			if (this.heartTimer == 10)
			{
				this.heartTimer = 0;
				this.worldObj.clientParticle(ParticleType.HEART,
						this.posX + this.rand.floatv() * this.width * 2.0F - this.width, this.posY + 0.5D + this.rand.floatv() * this.height,
						this.posZ + this.rand.floatv() * this.width * 2.0F - this.width);
			}
		}
		else
		{
			this.heartTimer = 0;
		}
	}

	public void setAlignment(Alignment align)
	{
		// Stored as the ordinal in a byte.
		this.dataWatcher.updateObject(5, (byte) align.ordinal());
	}
	
	public Alignment getAlignment()
	{
		// The modulo keeps values past the last alignment inside the array.
		return Alignment.values()[this.dataWatcher.getWatchableObjectByte(5) % Alignment.values().length];
	}
	
	public void setHeight(float height)
	{
		// Height is clamped to 0.2 through 10, so 12 is stored as 10; changes to slot 7 are
		// handled in onDataWatcherUpdate.
		this.dataWatcher.updateObject(7, ExtMath.clampf(height, 0.2F, 10.0F));
	}

	public float getHeight()
	{
		return this.dataWatcher.getWatchableObjectFloat(7);
	}
	
	public SpeciesClient getSpecies()
	{
		return this.species;
	}
	
	public SpeciesClient getBaseSpecies()
	{
		// Falls back to this species when it has no base.
		return this.species.base != null ? this.species.base : this.species;
	}
	
	public int getLeashColor()
	{
		// ANIMAL is checked before MONSTER, so a species with both gets the animal color.
		return this.hasFlag(CommonFlag.ANIMAL) ? 0x7F6A4C : (this.hasFlag(CommonFlag.MONSTER) ? 0x42270A : 0x202020);
	}
	
	public int getManaPoints()
	{
		return this.dataWatcher.getWatchableObjectInt(8);
	}
	
	@Override
	public final boolean canBeCollidedWith()
	{
		if (!this.hasFlag(CommonFlag.CAMERA) && !this.dead)
		{
			return true;
		}
		return false;
	}
	
	@Override
	public final boolean isBurning()
	{
		// Bit 0 from the server, or a species that burns permanently or while attacking.
		if (this.getFlag(0) || this.hasFlag(CommonFlag.BURNING_ALWAYS)
				|| (this.hasFlag(CommonFlag.BURNING_ON_ATTACK) && this.isAttacking()))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Picks a color by health fraction: 30 of 40 is 0.75 and gives GREEN, 3 of 40 is 0.075 and
	 * gives DARK_RED.
	 */
	public static Color getHealthColor(int health, int max)
	{
		final float perc = (float) health / (float) max;
		return perc >= 1.0F ? Color.DARK_GREEN
				: (perc >= 0.75F ? Color.GREEN
						: (perc >= 0.5F ? Color.YELLOW : (perc >= 0.25F ? Color.ORANGE : (perc >= 0.1F ? Color.RED : Color.DARK_RED))));
	}
	
	/**
	 * Picks a color by maximum health band: 20 gives NEON, 120 gives MAGENTA, 2000 or more gives
	 * BLACK.
	 */
	public static Color getMaxHpColor(int max)
	{
		return max >= 2000 ? Color.BLACK
				: (max >= 500 ? Color.DARK_MAGENTA
						: (max >= 120 ? Color.MAGENTA : (max >= 40 ? Color.CYAN : (max >= 15 ? Color.NEON : (max >= 5 ? Color.BLUE : Color.LIGHT_GRAY)))));
	}
	
	/**
	 * Colors are concatenated into the format string and only the two health numbers fill the
	 * placeholders; the mana part is omitted when mana is 0.
	 */
	public String formatStats()
	{
		return String.format(this.getAlignment().prefix + " "
				+ getHealthColor(this.getHealth(), this.getMaxHealth()) + "%d"
				+ Color.GRAY + "" + "/" + getMaxHpColor(this.getMaxHealth()) + "%d", this.getHealth(), this.getMaxHealth())
				+ (this.getManaPoints() == 0 ? ""
						: Color.GRAY + " ["
								+ Color.MIDNIGHT + this.getManaPoints() + Color.GRAY + "]");
	}
	
	@Override
	public String getInfo(LivingClient player)
	{
		return String.format(this.getAlignment().color + this.getAlignment().display
				+ Color.DARK_GRAY + " | " + getHealthColor(this.getHealth(), this.getMaxHealth()) + "%d" + Color.GRAY + " / "
				+ getMaxHpColor(this.getMaxHealth()) + "%d" + Color.RED + " HP", this.getHealth(),
				this.getMaxHealth())
				+ (this.getManaPoints() == 0 ? ""
						: Color.DARK_GRAY + " | "
								+ Color.BLUE + this.getManaPoints() + Color.MIDNIGHT + " Mana");
	}
	
	/**
	 * Runs the base update and onLivingUpdate, then derives a body yaw target from this tick's
	 * horizontal movement and wraps all previous angles for interpolation.
	 */
	private void updateNpc()
	{
		// Update NPC
		super.onUpdate();
		this.onLivingUpdate();
		final double dx = this.posX - this.prevX;
		final double dz = this.posZ - this.prevZ;
		final float distSq = (float) (dx * dx + dz * dz);
		float targetYaw = this.yawOffset;
		float dist = 0.0F;
		this.prevGroundFactor = this.groundFactor;
		float groundTarget = 0.0F;
		
		// 0.0025 is 0.05 squared, so only movement above 0.05 blocks per tick counts; dist is
		// three times the distance moved.
		if (distSq > 0.0025000002F)
		{
			groundTarget = 1.0F;
			dist = (float) Math.sqrt(distSq) * 3.0F;
			targetYaw = (float) ExtMath.atan2(dz, dx) * 180.0F / (float) Math.PI - 90.0F;
		}
		
		// While an arm swing is in progress the body turns toward the look direction instead of
		// the walking direction.
		if (this.swingFactor > 0.0F)
		{
			targetYaw = this.rotYaw;
		}
		
		if (!this.onGround)
		{
			groundTarget = 0.0F;
		}
		
		// Eases 30% of the gap per tick: starting from 0 while walking on the ground it goes 0.3,
		// 0.51, 0.657.
		this.groundFactor += (groundTarget - this.groundFactor) * 0.3F;
		dist = this.updateDistance(targetYaw, dist);
		
		// Each previous angle is shifted by 360 until it lies within 180 of the current one, so
		// interpolation takes the short way: prevYaw 350 with rotYaw 10 becomes -10.
		while (this.rotYaw - this.prevYaw < -180.0F)
		{
			this.prevYaw -= 360.0F;
		}
		
		while (this.rotYaw - this.prevYaw >= 180.0F)
		{
			this.prevYaw += 360.0F;
		}
		
		while (this.yawOffset - this.prevYawOffset < -180.0F)
		{
			this.prevYawOffset -= 360.0F;
		}
		
		while (this.yawOffset - this.prevYawOffset >= 180.0F)
		{
			this.prevYawOffset += 360.0F;
		}
		
		while (this.rotPitch - this.prevPitch < -180.0F)
		{
			this.prevPitch -= 360.0F;
		}
		
		while (this.rotPitch - this.prevPitch >= 180.0F)
		{
			this.prevPitch += 360.0F;
		}
		
		while (this.headYaw - this.prevHeadYaw < -180.0F)
		{
			this.prevHeadYaw -= 360.0F;
		}
		
		while (this.headYaw - this.prevHeadYaw >= 180.0F)
		{
			this.prevHeadYaw += 360.0F;
		}
		
		this.movedDist += dist;
	}
	
	@Override
	public void mountEntity(EntityClient entityIn)
	{
		// Dismounting only unlinks both sides locally without calling the base method; any other
		// case goes to the base mountEntity.
		final EntityClient entity = this.vehicle;
		
		if (this.vehicle != null && entityIn == null)
		{
			if (this.vehicle != null)
			{
				this.vehicle.passenger = null;
			}
			
			this.vehicle = null;
		}
		else
		{
			super.mountEntity(entityIn);
		}
		
		// Only the controlled entity plays the sound, and only when mounting a minecart.
		if (this.controller != null)
		{
			if (entityIn instanceof MinecartClient)
			{
				this.controller.playSound(new Sound(Sounds.CART_INSIDE, this, entityIn));
			}
		}
	}
	
	@Override
	public void onUpdate()
	{
		// The squish animation eases halfway toward squishAmount before the rest of the tick runs.
		if (this.hasFlag(CommonFlag.SLIMY))
		{
			this.prevSquishFactor = this.squishFactor;
			this.squishFactor += (this.squishAmount - this.squishFactor) * 0.5F;
		}
		
		if (this.controller != null)
		{
			
			// The controlled path runs only while the column under the entity is loaded;
			// updatePost runs either way.
			if (this.worldObj.isBlockLoaded(new LocalPos(this.posX, 0.0D, this.posZ)))
			{
				this.updatePlayer();
				
				if (this.controller.isRenderViewEntity(this))
				{
					// The viewed entity sends look and input while riding, otherwise the full
					// movement sync.
					if (this.isRiding())
					{
						this.controller.sendPacket(new CPacketPlayerLook(this.rotYaw, this.rotPitch, this.onGround));
						this.controller.sendPacket(new CPacketInput(this.moveStrafe, this.moveForward, this.controller.isJumping(), this.controller.isSneaking(), false));
					}
					else
					{
						this.syncMovement();
					}
				}
				else if (this.vehicle == null)
				{
					// When not the view entity, only the ground flag is sent, or a position-look
					// packet carrying motion values while riding.
					this.controller.sendPacket(new CPacketPlayer(this.onGround));
				}
				else
				{
					this.controller.sendPacket(new CPacketPlayerPosLook(this.motionX, -99999999.0D, this.motionZ,
							this.rotYaw, this.rotPitch, this.onGround));
				}
			}
			
			this.updatePost();
			
			return;
		}

		this.updateNpc();
		this.updatePost();
	}
	
	/**
	 * Runs after every update: removes uncontrolled CAMERA species and drives the slime squish.
	 */
	private void updatePost()
	{
		if (this.hasFlag(CommonFlag.CAMERA) && !this.isController())
		{
			this.setDead();
		}
		
		if (this.hasFlag(CommonFlag.SLIMY))
		{
			// Landing squashes to -0.5 and clears jumpHeight so the next jump rolls a new
			// strength; leaving the ground stretches to 1.0, and the amount then decays by 0.6 per
			// tick.
			if (this.onGround && !this.wasOnGround)
			{
				this.jumpHeight = 0.0D;
				this.squishAmount = -0.5F;
			}
			else if (!this.onGround && this.wasOnGround)
			{
				this.squishAmount = 1.0F;
			}
			
			this.wasOnGround = this.onGround;
			this.squishAmount *= 0.6F;
		}
	}
	
	@Override
	public void doBaseTick()
	{
		// The swing snapshot must be taken before the base tick, while the angle and distance
		// snapshots at the end become the baselines for the next tick.
		this.prevSwingFactor = this.swingFactor;
		super.doBaseTick();
		this.prevCamPitch = this.camPitch;
		
		if (this.hurtTime > 0)
		{
			--this.hurtTime;
		}
		
		// While health is 0 or less, onDeathUpdate counts toward removal.
		if (this.getHealth() <= 0)
		{
			this.onDeathUpdate();
		}
		
		this.updateEffects();
		
		this.prevMovedDist = this.movedDist;
		this.prevYawOffset = this.yawOffset;
		this.prevHeadYaw = this.headYaw;
		this.prevYaw = this.rotYaw;
		this.prevPitch = this.rotPitch;
	}
	
	private void updatePlayer()
	{
		// Copies noclip into the base noClip field that movement reads; noclip also keeps the
		// entity off the ground.
		this.noClip = this.noclip;
		
		if (this.noclip)
		{
			this.onGround = false;
		}
		
		this.updateNpc();
		this.prevChasingPosX = this.chasingPosX;
		this.prevChasingPosY = this.chasingPosY;
		this.prevChasingPosZ = this.chasingPosZ;
		double dx = this.posX - this.chasingPosX;
		double dy = this.posY - this.chasingPosY;
		double dz = this.posZ - this.chasingPosZ;
		// Snaps per axis: chasingPosX at -12 with posX 0 gives a gap of 12 and snaps; a gap of 4
		// instead closes by 1.
		double maxGap = 10.0D;
		
		if (dx > maxGap)
		{
			this.prevChasingPosX = this.chasingPosX = this.posX;
		}
		
		if (dz > maxGap)
		{
			this.prevChasingPosZ = this.chasingPosZ = this.posZ;
		}
		
		if (dy > maxGap)
		{
			this.prevChasingPosY = this.chasingPosY = this.posY;
		}
		
		if (dx < -maxGap)
		{
			this.prevChasingPosX = this.chasingPosX = this.posX;
		}
		
		if (dz < -maxGap)
		{
			this.prevChasingPosZ = this.chasingPosZ = this.posZ;
		}
		
		if (dy < -maxGap)
		{
			this.prevChasingPosY = this.chasingPosY = this.posY;
		}
		
		this.chasingPosX += dx * 0.25D;
		this.chasingPosZ += dz * 0.25D;
		this.chasingPosY += dy * 0.25D;
		
		// Clamps the horizontal position to ±1535, so posX 1600 becomes 1535.
		double border = 1535.0D;
		double clampedX = ExtMath.clampd(this.posX, -border, border);
		double clampedZ = ExtMath.clampd(this.posZ, -border, border);
		
		if (clampedX != this.posX || clampedZ != this.posZ)
		{
			this.setPosition(clampedX, this.posY, clampedZ);
		}
	}
	
	/**
	 * Needs a selected slot; it only sends the THROW action and leaves the local inventory
	 * unchanged.
	 */
	public void throwItem()
	{
		if (this.getSelectedIndex() < 0)
		{
			return;
		}
		
		if (this.controller != null)
		{
			this.controller.sendPacket(new CPacketAction(PlayerAction.THROW));
		}
	}
	
	/** Used for dropping items */
	public void dropOneItem(boolean dropAll)
	{
		if (this.getSelectedIndex() < 0)
		{
			return;
		}
		
		if (this.controller != null)
		{
			// dropAll goes out as 1, a single item as 0.
			this.controller.sendPacket(new CPacketAction(PlayerAction.DROP, dropAll ? 1 : 0));
		}
	}
	
	/**
	 * Records a new base size and applies it unscaled; for the controller the step height follows
	 * as a third of the height, so 1.8 gives 0.6.
	 */
	protected void changeSize(float width, float height)
	{
		this.ageWidth = width;
		this.ageHeight = height;
		super.setSize(width, height);
		if (this.controller != null)
		{
			this.prevStepHeight = this.stepHeight = height / 3.0F;
		}
	}
	
	@Override
	protected void setSize(float width, float height)
	{
		final boolean set = this.ageWidth > 0.0F;
		this.ageWidth = width;
		this.ageHeight = height;
		if (!set)
		{
			this.setScale(1.0F);
		}
	}
	
	/**
	 * Scales the base size, for example 0.6 by 1.8 at scale 0.5 gives 0.3 by 0.9.
	 */
	protected final void setScale(float scale)
	{
		super.setSize(this.ageWidth * scale, this.ageHeight * scale);
	}
	
	@Override
	protected boolean pushOutOfBlocks(double x, double y, double z)
	{
		if (this.controller == null)
		{
			return super.pushOutOfBlocks(x, y, z);
		}
		else if (this.noClip)
		{
			return false;
		}
		else
		{
			final LocalPos blockpos = new LocalPos(x, y, z);
			final double fracX = x - (double) blockpos.getX();
			final double fracZ = z - (double) blockpos.getZ();
			
			// When the entity is inside a full block, it is nudged at 0.1 towards the nearest open
			// side among west, east, north and south. fracX and fracZ are the fractional offsets inside
			// the block. For the controller this always returns false.
			if (!this.isOpenBlockSpace(blockpos))
			{
				// Side codes 0, 1, 4 and 5 stand for west, east, north and south; a side wins only
				// with a strictly smaller distance, so ties keep the earlier side. With fracX 0.2,
				// fracZ 0.1 and both west and north open, north wins and motionZ becomes -0.1.
				int dir = -1;
				// Start value larger than any fraction, so the first open side is always accepted.
				double nearest = 9999.0D;
				
				if (this.isOpenBlockSpace(blockpos.west()) && fracX < nearest)
				{
					nearest = fracX;
					dir = 0;
				}
				
				if (this.isOpenBlockSpace(blockpos.east()) && 1.0D - fracX < nearest)
				{
					nearest = 1.0D - fracX;
					dir = 1;
				}
				
				if (this.isOpenBlockSpace(blockpos.north()) && fracZ < nearest)
				{
					nearest = fracZ;
					dir = 4;
				}
				
				if (this.isOpenBlockSpace(blockpos.south()) && 1.0D - fracZ < nearest)
				{
					nearest = 1.0D - fracZ;
					dir = 5;
				}
				
				final float push = 0.1F;
				
				if (dir == 0)
				{
					this.motionX = -push;
				}
				
				if (dir == 1)
				{
					this.motionX = push;
				}
				
				if (dir == 4)
				{
					this.motionZ = -push;
				}
				
				if (dir == 5)
				{
					this.motionZ = push;
				}
			}
			
			return false;
		}
	}
	
	@Override
	public boolean isSneaking()
	{
		// The viewed controller uses its live sneak input; everyone else uses bit 1 from the
		// server.
		return this.controller != null && this.controller.isRenderViewEntity(this) ? this.controller.isSneaking() : this.getFlag(1);
	}
	
	public void setSneaking(boolean sneaking)
	{
		this.setFlag(1, sneaking);
	}
	
	public boolean isSprinting()
	{
		return this.getFlag(2);
	}
	
	public void setSprinting(boolean sprinting)
	{
		// On a controller, turning sprint on grants 600 ticks, after which onLivingUpdate turns it
		// off.
		this.setFlag(2, sprinting);
		if (this.controller != null)
		{
			this.sprintingTicksLeft = sprinting ? 600 : 0;
		}
	}
	
	public boolean isTicked()
	{
		if (this.controller != null)
		{
			return true;
		}
		
		return false;
	}
	
	public void onCriticalHit(EntityClient entityHit)
	{
		if (this.controller != null)
		{
			this.controller.spawnCritParticles(entityHit);
		}
	}
	
	/**
	 * Only the controller acts here: it advances the swing, snaps the head to the body yaw and
	 * reads input when it is the view entity.
	 */
	public void updateEntityActionState()
	{
		if (!this.isController())
		{
			return;
		}
		else
		{
			this.updateArmSwingProgress();
			this.headYaw = this.rotYaw;
			
			if (this.controller != null)
			{
				if (this.controller.isRenderViewEntity(this))
				{
					this.moveStrafe = this.controller.getMoveStrafe();
					this.moveForward = this.controller.getMoveForward();
					this.jumping = this.controller.isJumping();
					this.prevRenderArmYaw = this.renderArmYaw;
					this.prevRenderArmPitch = this.renderArmPitch;
					// Arm angles close half the gap per tick, so a pitch of 0 aimed at 30 becomes
					// 15.
					this.renderArmPitch = (float) (this.renderArmPitch + (this.rotPitch - this.renderArmPitch) * 0.5D);
					this.renderArmYaw = (float) (this.renderArmYaw + (this.rotYaw - this.renderArmYaw) * 0.5D);
				}
				else
				{
					// An unviewed controlled entity gets no input and stops sprinting.
					this.moveStrafe = 0.0F;
					this.moveForward = 0.0F;
					this.jumping = false;
					this.setSprinting(false);
				}
			}

			// Slimes on the ground get no horizontal input; they move through their jumps.
			if (this.hasFlag(CommonFlag.SLIMY) && this.onGround)
			{
				this.moveStrafe = 0.0F;
				this.moveForward = 0.0F;
			}
		}
	}

	/**
	 * Applies species effects and fall damping, then for the controller processes sprint, flight
	 * and riding input before moving; NPCs advance the swing and move through onNpcUpdate.
	 */
	public final void onLivingUpdate()
	{
		if (this.species.model == ModelType.CHICKEN)
		{
			this.lastWingRotation = this.wingRotation;
			this.lastDestPos = this.destPos;
			// destPos rises by 1.2 per airborne tick and falls by 0.3 on the ground, clamped to 0
			// through 1.
			this.destPos = (float) (this.destPos + (this.onGround ? -1 : 4) * 0.3D);
			this.destPos = ExtMath.clampf(this.destPos, 0.0F, 1.0F);
			// Taking off restores wingRotDelta to 1, after which it decays by 0.9 per tick and
			// drives the wing angle.
			if (!this.onGround && this.wingRotDelta < 1.0F)
			{
				this.wingRotDelta = 1.0F;
			}
			
			this.wingRotDelta = (float) (this.wingRotDelta * 0.9D);
			this.wingRotation += this.wingRotDelta * 2.0F;
		}

		if (this.hasFlag(CommonFlag.BURNING_ALWAYS) || (this.hasFlag(CommonFlag.BURNING_ON_ATTACK) && this.isAttacking()))
		{
			// Fire sounds play occasionally, two smoke particles every tick.
			if (this.rand.chance(24))
			{
				this.worldObj.clientSound(Sounds.FIRE,
						this.posX + 0.5D, this.posY + 0.5D, this.posZ + 0.5D,
						1.0F + this.rand.floatv());
			}
			
			for (int i = 0; i < 2; ++i)
			{
				this.worldObj.clientParticle(ParticleType.SMOKE,
						this.posX + (this.rand.doublev() - 0.5D) * this.width,
						this.posY + this.rand.doublev() * this.height,
						this.posZ + (this.rand.doublev() - 0.5D) * this.width);
			}
		}
		
		if (this.hasFlag(CommonFlag.SMOKING))
		{
			for (int i = 0; i < 5; ++i)
			{
				this.worldObj.clientParticle(ParticleType.SMOKE,
						this.posX + this.rand.gaussian() * 0.30000001192092896D,
						this.posY + this.height + this.rand.gaussian() * 0.30000001192092896D,
						this.posZ + this.rand.gaussian() * 0.30000001192092896D);
			}
		}
		
		if (this.hasFlag(CommonFlag.INVULNERABILITY) && this.hasInvulTime())
		{
			for (int i = 0; i < 3; ++i)
			{
				this.worldObj.clientParticle(ParticleType.CRIT,
						this.posX + this.rand.gaussian() * 1.0D,
						this.posY + this.rand.floatv() * 3.3F,
						this.posZ + this.rand.gaussian() * 1.0D);
			}
		}
		
		if (this.hasFlag(CommonFlag.HOVERING))
		{
			if (this.controller != null && this.controller.isRenderViewEntity(this))
			{
				// Jump and sprint together with no horizontal input start hovering; flying, or
				// sneaking on the ground without jump, ends it.
				if (this.controller.isJumping() && this.controller.isSprinting()
						&& this.controller.getMoveForward() == 0.0F && this.controller.getMoveStrafe() == 0.0F)
				{
					this.setHovering(true);
				}
				
				if (this.isFlying() || !this.controller.isJumping() && this.controller.isSneaking() && this.onGround)
				{
					this.setHovering(false);
				}
			}
			
			// Falling is slowed for every NPC of a hovering species, but for the controller only
			// while hovering without flying or jumping; a sneaking controller sinks at a fixed
			// 0.1.
			if (!this.onGround && this.motionY < 0.0D && (!this.isController() || (!this.isFlying() && this.isHovering() && !this.jumping)))
			{
				if (this.isController() && this.isSneaking())
				{
					this.motionY = -0.1D;
				}
				else
				{
					this.motionY *= 0.6D;
				}
			}
			
			if (!this.onGround && this.isController() && !this.isFlying() && !this.isSneaking() && this.isHovering())
			{
				// A hovering controller in the air gets a fixed vertical speed, 0.1 up while
				// jumping and 0.025 down otherwise, replacing the damping above.
				this.motionY = this.jumping ? 0.1D : -0.025D;
			}
		}
		
		if (this.hasFlag(CommonFlag.SLOW_FALLING) && !this.onGround && this.motionY < 0.0D)
		{
			// Falling speed shrinks by 0.6 per tick, so -0.5 becomes -0.3.
			this.motionY *= 0.6D;
		}
		
		if (this.controller != null)
		{
			if (this.sprintingTicksLeft > 0)
			{
				--this.sprintingTicksLeft;
				if (this.sprintingTicksLeft == 0)
				{
					this.setSprinting(false);
				}
			}

			if (this.sprintToggleTimer > 0)
			{
				--this.sprintToggleTimer;
			}
			
			// Input is captured before updatePlayerMoveState so presses can be detected by
			// comparing old and new values.
			final boolean jump = this.controller.isJumping();
			final boolean sneak = this.controller.isSneaking();
			final float minForward = 0.8F;
			final boolean wasForward = this.controller.getMoveForward() >= minForward;
			this.controller.updatePlayerMoveState();
			final boolean current = this.controller.isRenderViewEntity(this);
			// Probes the four corners at 35% of the width, half a block above the feet, nudging
			// the entity out of solid blocks.
			this.pushOutOfBlocks(this.posX - this.width * 0.35D, this.getEntityBoundingBox().minY + 0.5D, this.posZ + this.width * 0.35D);
			this.pushOutOfBlocks(this.posX - this.width * 0.35D, this.getEntityBoundingBox().minY + 0.5D, this.posZ - this.width * 0.35D);
			this.pushOutOfBlocks(this.posX + this.width * 0.35D, this.getEntityBoundingBox().minY + 0.5D, this.posZ - this.width * 0.35D);
			this.pushOutOfBlocks(this.posX + this.width * 0.35D, this.getEntityBoundingBox().minY + 0.5D, this.posZ + this.width * 0.35D);
			final boolean canSprint = true;
			
			// A fresh forward press on the ground arms a 7-tick window; a second press inside it,
			// or pressing with the sprint key held, starts sprinting.
			if (current && this.onGround && !sneak && !wasForward && this.controller.getMoveForward() >= minForward && !this.isSprinting()
					&& canSprint && !this.hasEffect(EffectMapping.blindness))
			{
				if (this.sprintToggleTimer <= 0 && !this.controller.isSprinting())
				{
					this.sprintToggleTimer = 7;
				}
				else
				{
					this.setSprinting(true);
				}
			}
			
			if (current && !this.isSprinting() && this.controller.getMoveForward() >= minForward && canSprint
					&& !this.hasEffect(EffectMapping.blindness) && this.controller.isSprinting())
			{
				this.setSprinting(true);
			}
			
			// Sprinting ends when forward input drops below 0.8 or the entity hits a wall.
			if (current && this.isSprinting() && (this.controller.getMoveForward() < minForward || this.collidedHorizontally || !canSprint))
			{
				this.setSprinting(false);
			}
			
			// Flight is allowed by the flying or floating effect, noclip, or a CAMERA or FLYING
			// species; noclip forces flight on, otherwise a double jump within 7 ticks toggles it.
			if (!this.hasEffect(EffectMapping.flying) && !this.hasEffect(EffectMapping.floating) && !this.noclip && !this.canNaturallyFly())
			{
				this.flying = false;
			}
			else if (this.noclip)
			{
				if (!this.flying)
				{
					this.flying = true;
					this.controller.sendPacket(new CPacketAction(PlayerAction.FLY, 1));
				}
			}
			else if (current && !jump && this.controller.isJumping())
			{
				if (this.flyToggleTimer == 0)
				{
					this.flyToggleTimer = 7;
				}
				else
				{
					this.flying = !this.flying;
					this.controller.sendPacket(new CPacketAction(PlayerAction.FLY, this.flying ? 1 : 0));
					this.flyToggleTimer = 0;
				}
			}
			
			if (current && this.isFlying())
			{
				if (this.controller.isSneaking())
				{
					// Vertical flight speed is half of landMovement, tripled with the flying
					// effect: landMovement 0.1 gives 0.05 or 0.15 per tick.
					this.motionY -= this.landMovement * 0.5F * (this.canFlyFullSpeed() ? 3.0F : 1.0F);
				}
				
				if (this.controller.isJumping())
				{
					this.motionY += this.landMovement * 0.5F * (this.canFlyFullSpeed() ? 3.0F : 1.0F);
				}
			}
			
			if (current && this.isRidingVehicle())
			{
				if (this.horseJumpPowerCounter < 0)
				{
					++this.horseJumpPowerCounter;
					
					if (this.horseJumpPowerCounter == 0)
					{
						this.horseJumpPower = 0.0F;
					}
				}
				
				// Releasing jump sends the charged power and starts a 10-tick cooldown through the
				// negative counter; a fresh press starts charging from zero.
				if (jump && !this.controller.isJumping())
				{
					this.horseJumpPowerCounter = -10;
					this.sendHorseJump();
				}
				else if (!jump && this.controller.isJumping())
				{
					this.horseJumpPowerCounter = 0;
					this.horseJumpPower = 0.0F;
				}
				else if (jump)
				{
					++this.horseJumpPowerCounter;
					
					if (this.horseJumpPowerCounter < 10)
					{
						// Charge grows 0.1 per tick to 0.9 at 9, jumps to 1.0 at 10, then decays
						// toward 0.8: 0.9 at 11, 0.82 at 19.
						this.horseJumpPower = this.horseJumpPowerCounter * 0.1F;
					}
					else
					{
						this.horseJumpPower = 0.8F + 2.0F / (this.horseJumpPowerCounter - 9) * 0.1F;
					}
				}
			}
			else
			{
				this.horseJumpPower = 0.0F;
			}
			
			// Movement runs after all input handling, so the new sprint and flight states apply
			// this tick.
			this.onPlayerUpdate();
			
			// Touching the ground ends flight unless noclip is on, and the server is told.
			if (this.onGround && this.flying && !this.noclip)
			{
				this.flying = false;
				this.controller.sendPacket(new CPacketAction(PlayerAction.FLY, 0));
			}
			
			return;
		}
		else
		{
			this.updateArmSwingProgress();
			this.onNpcUpdate();
		}
	}
	
	/**
	 * Advances the fly toggle timer, moves through onNpcUpdate, then resets air acceleration and
	 * updates view bob and tilt for the next frame.
	 */
	private void onPlayerUpdate()
	{
		if (this.flyToggleTimer > 0)
		{
			--this.flyToggleTimer;
		}
		
		this.prevCameraYaw = this.cameraYaw;
		this.onNpcUpdate();
		this.prevJumpMovement = this.jumpMovement = this.speedInAir;
		if (this.isSprinting())
		{
			// Sprinting raises air acceleration by 30%, so 0.02 becomes 0.026.
			this.prevJumpMovement = this.jumpMovement += this.speedInAir * 0.3D;
		}
		
		this.setAIMoveSpeed(this.getMovementSpeed() / 3.0F);
		// Bob follows horizontal speed capped at 0.1 and is zero in the air or when dead; tilt
		// follows vertical speed and is zero on the ground.
		float bob = ExtMath.sqrtd(this.motionX * this.motionX + this.motionZ * this.motionZ);
		float tilt = (float) (Math.atan(-this.motionY * 0.20000000298023224D) * 15.0D);
		
		if (bob > 0.1F)
		{
			bob = 0.1F;
		}
		
		if (!this.onGround || this.getHealth() <= 0)
		{
			bob = 0.0F;
		}
		
		if (this.onGround || this.getHealth() <= 0)
		{
			tilt = 0.0F;
		}
		
		this.cameraYaw += (bob - this.cameraYaw) * 0.4F;
		this.camPitch += (tilt - this.camPitch) * 0.8F;
	}
	
	/**
	 * Sends hover, sprint and sneak only when they differ from the last sent value, then the
	 * smallest packet that covers the position and rotation change.
	 */
	public void syncMovement()
	{
		if (this.hasFlag(CommonFlag.HOVERING))
		{
			final boolean hover = this.isHovering();
			if (hover != this.serverHoverState)
			{
				this.controller.sendPacket(new CPacketAction(PlayerAction.HOVER, hover ? 1 : 0));
				this.serverHoverState = hover;
			}
		}
		
		boolean flag1 = this.isSprinting();
		
		if (flag1 != this.serverSprintState)
		{
			this.controller.sendPacket(new CPacketAction(PlayerAction.SPRINT, flag1 ? 1 : 0));
			this.serverSprintState = flag1;
		}
		
		boolean sneaking = this.isSneaking();
		
		if (sneaking != this.serverSneakState)
		{
			this.controller.sendPacket(new CPacketAction(PlayerAction.SNEAK, sneaking ? 1 : 0));
			this.serverSneakState = sneaking;
		}
		
		final double dx = this.posX - this.lastReportedPosX;
		final double dy = this.getEntityBoundingBox().minY - this.lastReportedPosY;
		final double dz = this.posZ - this.lastReportedPosZ;
		final double dYaw = this.rotYaw - this.lastReportedYaw;
		final double dPitch = this.rotPitch - this.lastReportedPitch;
		// flag1 is reused: a move of more than 0.03 blocks (0.03 squared is 9e-4) or 20 ticks
		// since the last report marks the position as due.
		flag1 = dx * dx + dy * dy + dz * dz > 9.0E-4D || this.positionUpdateTicks >= 20;
		final boolean rotated = dYaw != 0.0D || dPitch != 0.0D;

		if (this.vehicle == null)
		{
			if (flag1 && rotated)
			{
				this.controller.sendPacket(new CPacketPlayerPosLook(this.posX, this.getEntityBoundingBox().minY, this.posZ, this.rotYaw, this.rotPitch, this.onGround));
			}
			else if (flag1)
			{
				this.controller.sendPacket(new CPacketPlayerPosition(this.posX, this.getEntityBoundingBox().minY, this.posZ, this.onGround));
			}
			else if (rotated)
			{
				this.controller.sendPacket(new CPacketPlayerLook(this.rotYaw, this.rotPitch, this.onGround));
			}
			else
			{
				this.controller.sendPacket(new CPacketPlayer(this.onGround));
			}
		}
		else
		{
			// While riding, motion values go out with a fixed -99999999 Y, and the position does
			// not count as reported.
			this.controller.sendPacket(new CPacketPlayerPosLook(this.motionX, -99999999.0D, this.motionZ, this.rotYaw, this.rotPitch, this.onGround));
			flag1 = false;
		}
		
		++this.positionUpdateTicks;
		
		// Only a sent position resets the report baseline and the tick counter.
		if (flag1)
		{
			this.lastReportedPosX = this.posX;
			this.lastReportedPosY = this.getEntityBoundingBox().minY;
			this.lastReportedPosZ = this.posZ;
			this.positionUpdateTicks = 0;
		}
		
		if (rotated)
		{
			this.lastReportedYaw = this.rotYaw;
			this.lastReportedPitch = this.rotPitch;
		}
	}
	
	/**
	 * The first call takes the value as is; later, a drop from 20 to 14 is applied as 6 damage and
	 * starts a 10-tick hurt flash, while a CAMERA species keeps its health but still flashes.
	 */
	public void setPlayerSPHealth(int health)
	{
		if (this.hasValidHealth)
		{
			final int damage = this.getHealth() - health;
			
			if (damage <= 0)
			{
				this.setHealth(health);
			}
			else
			{
				this.setHealth(this.getHealth());
				if (!this.hasFlag(CommonFlag.CAMERA))
				{
					this.setHealth(this.getHealth() - damage);
				}
				this.maxHurtTime = 10;
				this.hurtTime = this.maxHurtTime;
			}
		}
		else
		{
			this.setHealth(health);
			this.hasValidHealth = true;
		}
	}
	
	protected void sendHorseJump()
	{
		// Power is sent as a whole percentage, truncated, so 0.82 becomes 82.
		this.controller.sendPacket(new CPacketAction(PlayerAction.RIDE_JUMP, (int) (this.getHorseJumpPower() * 100.0F)));
	}
	
	private boolean isOpenBlockSpace(LocalPos pos)
	{
		// Open means not a full cube, and for entities taller than one block the block above must
		// also not be a cube.
		return !this.worldObj.getState(pos).getBlock().isCube()
				&& (this.height <= 1.0F || !this.worldObj.getState(pos.up()).getBlock().isCube());
	}
	
	public void setXPStats(float currentXP, int maxXP, int level)
	{
		this.experience = currentXP;
		this.experienceTotal = maxXP;
		this.experienceLevel = level;
	}

	public boolean isRidingVehicle()
	{
		EntityClient vehicle;
		// True only when the vehicle is a rideable living with something in its CHESTPLATE slot,
		// the same test moveEntityWithHeading uses on the ridden side.
		if (this.vehicle != null && (vehicle = this.vehicle) instanceof LivingClient
				&& ((LivingClient) vehicle).hasFlag(CommonFlag.RIDEABLE)
				&& ((LivingClient) vehicle).getArmor(Equipment.CHESTPLATE) != null)
		{
			return true;
		}
		return false;
	}
	
	public float getHorseJumpPower()
	{
		return this.horseJumpPower;
	}
	
	@Override
	public void setClientPosition(double x, double y, double z, float yaw, float pitch, boolean teleport)
	{
		// The new position is not applied at once; onNpcUpdate glides to it over the 3 ticks set
		// below.
		this.newX = x;
		this.newY = y;
		this.newZ = z;
		this.newYaw = yaw;
		this.newPitch = pitch;
		this.moveIncrements = 3;
	}
	
	public final int getHotbarSize()
	{
		// Matches the length of itemInv, so every hotbar index is an item slot.
		return 256;
	}
	
	public int getSelectedIndex()
	{
		return this.currentItem;
	}
	
	public void setSelectedIndex(int index)
	{
		this.currentItem = index;
	}
	
	public void setItem(ItemStackClient stack)
	{
		this.item = stack;
	}
	
	public void setArmor(Equipment slot, ItemStackClient stack)
	{
		this.armor[slot.getIndex()] = stack;
	}
	
	/** Returns the item that this living is holding, if any. */
	public ItemStackClient getItem()
	{
		return this.item;
	}
	
	public ItemStackClient getArmor(Equipment slot)
	{
		return this.armor[slot.getIndex()];
	}
	
	public ItemStackClient getHeldItem()
	{
		// Valid only for indices 0 through 255; the default -1 yields null.
		return this.getSelectedIndex() < this.getHotbarSize() && this.getSelectedIndex() >= 0 ? this
				.getStack(this.getSelectedIndex()) : null;
	}
	
	public final void clearHeldItem()
	{
		if (this.getSelectedIndex() >= 0)
		{
			this.setStack(this.getSelectedIndex(), null);
		}
	}

	public int getInventoryWeight()
	{
		int total = 0;
		
		// Sums stack size times item weight over items and worn containers: 16 items of weight 2
		// plus one of weight 5 gives 37.
		for (final ItemStackClient item : itemInv)
		{
			if (item != null)
			{
				total += item.getSize() * item.getItem().getWeight();
			}
		}
		
		for (final ItemStackClient item : armorInv)
		{
			if (item != null)
			{
				total += item.getSize() * item.getItem().getWeight();
			}
		}
		
		return total;
	}
	
	public final boolean hasArmorSlot(Equipment slot)
	{
		return this.species.slots.contains(slot);
	}
	
	public void updateEnchSeed()
	{
		this.enchSeed = this.rand.intv();
	}
	
	/**
	 * Only the controller reacts: it shrinks to 0.2, pops up by 0.1 and slides 0.1 away from the
	 * hit angle, so an angle of 0 gives motionX -0.1 and motionZ 0.
	 */
	public void onDeath()
	{
		if (!this.isController())
		{
			return;
		}
		this.changeSize(0.2F, 0.2F);
		this.setPosition(this.posX, this.posY, this.posZ);
		this.motionY = 0.10000000149011612D;
		this.motionX = -ExtMath.cos((this.attackedYaw + this.rotYaw) * (float) Math.PI / 180.0F) * 0.1F;
		this.motionZ = -ExtMath.sin((this.attackedYaw + this.rotYaw) * (float) Math.PI / 180.0F) * 0.1F;
	}
	
	@Override
	protected final void updateFallState()
	{
		// Water handling runs only for non-flying species not already in liquid.
		if (!this.hasFlag(CommonFlag.FLYING) && !this.isInLiquid())
		{
			this.handleWaterMovement();
		}
	}
	
	public final boolean isOnLadder()
	{
		// FLYING and NO_LADDERS species never climb. Others climb on a ladder at their feet (not a
		// controller in noclip), or as CLIMBING species by pushing into a wall as the controller
		// or by the server's bit 8 as an NPC.
		if (!this.hasFlag(CommonFlag.FLYING) && !this.hasFlag(CommonFlag.NO_LADDERS) && (((!this.isController() || !this.noclip)
				&& this.isLadder()) || (this.hasFlag(CommonFlag.CLIMBING) && (this.controller != null ?
						(this.collidedHorizontally && !this.noclip) : this.isBesideClimbableBlock()))))
		{
			return true;
		}
		return false;
	}
	
	private boolean isLadder()
	{
		// Floors the feet position to the block that must be a ladder.
		final int x = ExtMath.floord(this.posX);
		final int y = ExtMath.floord(this.getEntityBoundingBox().minY);
		final int z = ExtMath.floord(this.posZ);
		return this.worldObj.getState(new LocalPos(x, y, z)).getBlock().isLadder();
	}
	
	public final int getMaxMoisture()
	{
		return 500;
	}
	
	@Override
	protected void entityInit()
	{
		this.dataWatcher.addObject(0, 0);
		this.dataWatcher.addObject(1, "");
		this.dataWatcher.addObject(2, (byte) 0);
		this.dataWatcher.addObject(3, 1);
		this.dataWatcher.addObject(4, 0);
		this.dataWatcher.addObject(5, (byte) Alignment.NEUTRAL.ordinal());
		this.dataWatcher.addObject(6, new int[0]);
		this.dataWatcher.addObject(7, 1.0F);
		this.dataWatcher.addObject(8, 0);
		this.dataWatcher.addObject(9, this.getMaxMoisture());
		// Each stat holds its base value and its modifier
		for (final CharacterStat stat : CharacterStat.values())
		{
			this.dataWatcher.addObject(31 - stat.ordinal(), new int[] { stat.getDefault(), 0 });
		}
	}
	
	@Override
	public void onDataWatcherUpdate(int data)
	{
		if (this.isController() && data == 7)
		{
			this.updateSize();
		}
		else if (data == 6)
		{
			this.deserializeParts();
		}
	}
	
	public void handleStatusUpdate(StatusType id)
	{
		switch (id)
		{
			case SWINGING:
				// A new swing starts unless one is still in its first half (timer 0 to 2); -1
				// makes the next updateArmSwingProgress step land on 0.
				if (!this.swingingItem || this.swingTimer >= this.getArmSwingAnimationEnd() / 2 || this.swingTimer < 0)
				{
					this.swingTimer = -1;
					this.swingingItem = true;
				}
				break;
			case MATING:
				this.spawnParticles(ParticleType.HEART);
				break;
			case AGGREVATED:
				this.spawnParticles(ParticleType.SMOKE);
				break;
			case ATTACKED:
				this.lswingAmount = 1.5F;
				this.hurtTime = this.maxHurtTime = 10;
				this.attackedYaw = 0.0F;
				break;
			case DEATH:
				this.setHealth(0);
				this.onDeath();
				break;
			case DISINTEGRATE:
				this.spawnExplosionParticle();
				break;
			case GROWING:
				// Only starts the particle countdown when none is running, so repeated statuses do
				// not extend it.
				if (this.particleTimer == 0)
				{
					this.particleTimer = 40;
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void updateRidden()
	{
		// Riding zeroes the ground factor; the controller also clears its view bob.
		if (!this.isController())
		{
			super.updateRidden();
			this.prevGroundFactor = this.groundFactor;
			this.groundFactor = 0.0F;

			return;
		}
		final double oldX = this.posX;
		final double oldY = this.posY;
		final double oldZ = this.posZ;
		final float oldYaw = this.rotYaw;
		final float oldPitch = this.rotPitch;
		super.updateRidden();
		this.prevGroundFactor = this.groundFactor;
		this.groundFactor = 0.0F;
		this.prevCameraYaw = this.cameraYaw;
		this.cameraYaw = 0.0F;
	}
	
	/**
	 * The controller also resizes to its watched height, heals fully and resets the death counter;
	 * others only search for free space.
	 */
	public void preparePlayerToSpawn()
	{
		if (this.isController())
		{
			this.updateSize();
			this.prepareSpawn();
			this.setHealth(this.getMaxHealth());
			this.deathTime = 0;
		}
		else
		{
			this.prepareSpawn();
		}
	}
	
	private void prepareSpawn()
	{
		if (this.worldObj != null)
		{
			// Moves up one block at a time until the box collides with nothing or Y leaves the
			// range 0 to 512; 64 blocked becomes 65, and so on.
			while (this.posY > 0.0D && this.posY < 512.0D)
			{
				this.setPosition(this.posX, this.posY, this.posZ);
				
				if (this.worldObj.getCollidingBoundingBoxes(this, this.getEntityBoundingBox()).isEmpty())
				{
					break;
				}
				
				++this.posY;
			}
			
			this.motionZ = this.motionY = this.motionX = 0.0D;
			this.rotPitch = 0.0F;
		}
	}
	
	private void updateSize()
	{
		// Keeps the model's width-to-height ratio: a 0.6 by 1.8 model at height 0.9 gets width
		// 0.3.
		this.changeSize(this.getHeight() / this.species.model.height * this.species.model.width, this.getHeight());
	}
	
	public double getReachDistance()
	{
		// Five blocks at height 1.8, scaled with height and never below 1.5: height 0.9 gives 2.5,
		// height 0.3 gives 1.5.
		return Math.max(1.5D, 5.0D * this.height / 1.8D);
	}
	
	public float getRenderScale()
	{
		return 0.9375F * this.height / this.species.model.height;
	}

	protected void handleJumpLava()
	{
		// At height 1.8 this is 0.04 times 4/4, exactly 0.04 per tick.
		this.motionY += 0.03999999910593033D * (this.height + 2.2F) / 4.0D;
	}
	
	protected float getJumpUpwardsMotion()
	{
		// Heights under 1.9 count as 1.9: 0.42 times 4.1/4 is about 0.43, while height 3.8 gives
		// 0.42 times 1.5 = 0.63.
		return (this.hasFlag(CommonFlag.HIGH_JUMP) ? 0.51F : 0.42F) * ((this.height < 1.9F ? 1.9F : this.height) + 2.2F) / 4.0F;
	}
	
	public void setAIMoveSpeed(float speedIn)
	{
		this.landMovement = speedIn;
		
		// NPCs also take the speed as their forward input.
		if (!this.isController())
		{
			this.setMoveForward(speedIn);
		}
	}
	
	public boolean canHarvestBlock(BlockClient block)
	{
		// Blocks without a mining tool, or the punching effect, need no tool.
		if (block.getMiningTool() == null || this.hasEffect(EffectMapping.punching))
		{
			return true;
		}

		ItemTagClient tag;
		if (this.getHeldItem() != null && (tag = this.getHeldItem().getItem().getTag()) instanceof ItemTagClient.ToolInfo)
		{
			final ItemTagClient.ToolInfo tool = (ItemTagClient.ToolInfo) tag;
			// The held tool must be the required type and, for levelled types, at least the
			// block's mining level.
			if (block.getMiningTool() == tool.type()
					&& (!tool.type().isLevelled() || tool.level() >= block.getMiningLevel()))
			{
				return true;
			}
		}
		
		return false;
	}
	
	public final int getTotalArmorValue()
	{
		// Resistance stat plus armor reductions from armorInv: 2 plus reductions 3 and 5 gives 10.
		int value = this.getDamageResistance();
		ItemTagClient tag;
		for (final ItemStackClient stack : this.armorInv)
		{
			if (stack != null && (tag = stack.getItem().getTag()) instanceof ItemTagClient.ArmorInfo)
			{
				final ItemTagClient.ArmorInfo armor = (ItemTagClient.ArmorInfo) tag;
				value += armor.reduction();
			}
		}
		return value;
	}
	
	@Override
	public double getYOffset()
	{
		return -0.35D;
	}
	
	/** Moves the entity based on the specified heading. */
	public void moveEntityWithHeading(float strafe, float forward)
	{
		// A ridden rideable with something in its CHESTPLATE slot is steered by its rider: it
		// copies the rider's look, halves strafe and quarters backward input, so -1 becomes -0.25.
		if (this.hasFlag(CommonFlag.RIDEABLE) && this.passenger != null && this.passenger instanceof LivingClient
				&& this.getArmor(Equipment.CHESTPLATE) != null)
		{
			this.prevYaw = this.rotYaw = this.passenger.rotYaw;
			this.rotPitch = this.passenger.rotPitch * 0.5F;
			this.setRotation(this.rotYaw, this.rotPitch);
			this.headYaw = this.yawOffset = this.rotYaw;
			strafe = ((LivingClient) this.passenger).moveStrafe * 0.5F;
			forward = ((LivingClient) this.passenger).moveForward;

			if (forward <= 0.0F)
			{
				forward *= 0.25F;
			}

			// A pending jump launches at 0.45 times jumpPower (0.9 with HIGH_JUMP_PASSENGER), plus
			// 0.1 per jump effect level, and pushes 0.4 times jumpPower along the facing when
			// moving forward.
			if (this.jumpPower > 0.0F && !this.horseJumping && this.onGround)
			{
				this.motionY = (this.hasFlag(CommonFlag.HIGH_JUMP_PASSENGER) ? 0.9D : 0.45D) * this.jumpPower;

				if (this.hasEffect(EffectMapping.jump))
				{
					this.motionY += (this.getEffect(EffectMapping.jump).getAmplifier() + 1) * 0.1F;
				}

				this.horseJumping = true;

				if (forward > 0.0F)
				{
					final float sinYaw = ExtMath.sin(this.rotYaw * (float) Math.PI / 180.0F);
					final float cosYaw = ExtMath.cos(this.rotYaw * (float) Math.PI / 180.0F);
					this.motionX += -0.4F * sinYaw * this.jumpPower;
					this.motionZ += 0.4F * cosYaw * this.jumpPower;
				}

				this.jumpPower = 0.0F;
			}
			
			// Ridden entities step full blocks; the values saved in prevStepHeight and
			// prevJumpMovement are restored once riding stops.
			this.stepHeight = 1.0F;
			this.jumpMovement = this.getAIMoveSpeed() * 0.1F;
			
			if (this.onGround)
			{
				this.jumpPower = 0.0F;
				this.horseJumping = false;
			}
			
			this.prevLswingAmount = this.lswingAmount;
			final double dx = this.posX - this.prevX;
			final double dz = this.posZ - this.prevZ;
			// Limb swing is computed here because this branch skips moveEntityHeading, which
			// normally calls updateLimbSwing.
			float swing = ExtMath.sqrtd(dx * dx + dz * dz) * 4.0F;
			
			if (swing > 1.0F)
			{
				swing = 1.0F;
			}
			
			this.lswingAmount += (swing - this.lswingAmount) * 0.4F;
			this.limbSwing += this.lswingAmount;
		}
		else
		{
			if (this.hasFlag(CommonFlag.RIDEABLE))
			{
				this.stepHeight = this.prevStepHeight;
				this.jumpMovement = this.prevJumpMovement;
			}

			this.moveHeading(strafe, forward);
		}
	}
	
	private void moveHeading(float strafe, float forward)
	{
		// NPCs of FLYING species use the gravity-free flying physics.
		if (!this.isController())
		{
			if (this.hasFlag(CommonFlag.FLYING))
			{
				this.moveEntityWithHeadingFlying(strafe, forward);
			}
			else
			{
				this.moveEntityHeading(strafe, forward);
			}
			
			return;
		}
		else
		{
			final double oldX = this.posX;
			final double oldY = this.posY;
			final double oldZ = this.posZ;
			
			if (this.isFlying() && this.vehicle == null)
			{
				final double oldMotionY = this.motionY;
				final float oldJumpMovement = this.jumpMovement;
				// Temporarily swaps in flight acceleration: landMovement 0.1 without the flying
				// effect while sprinting gives 0.1 times 0.2 times 1.3 = 0.026; vertical motion is
				// restored from before the move, damped by 0.6, and the air acceleration is put
				// back.
				this.prevJumpMovement = this.jumpMovement = this.landMovement * (this.canFlyFullSpeed() ? 0.5F : 0.2F)
						* (this.isSprinting() ? (this.canFlyFullSpeed() ? 2.0F : 1.3F) : 1.0F);
				this.moveEntityHeading(strafe, forward);
				this.motionY = oldMotionY * 0.6D;
				this.jumpMovement = oldJumpMovement;
				this.prevJumpMovement = oldJumpMovement;
			}
			else
			{
				this.moveEntityHeading(strafe, forward);
			}
			return;
		}
	}
	
	private void moveEntityHeading(float strafe, float forward)
	{
		// Only a controlled entity moves itself; the others only update limb swing from the
		// positions the server gives them.
		if (this.isTicked())
		{
			// A flying controller ignores liquid and molten physics and uses the normal air and
			// ground branch.
			if (!this.isInLiquid() || (this.isController() && this.flying))
			{
				if (!this.isInMolten() || (this.isController() && this.flying))
				{
					float friction = 0.91F;
					
					if (this.onGround)
					{
						friction = this.worldObj.getState(new LocalPos(ExtMath.floord(this.posX),
								ExtMath.floord(this.getEntityBoundingBox().minY) - 1, ExtMath.floord(this.posZ)))
								.getBlock().getSlipperiness() * 0.91F;
					}
					
					// friction is 0.546 on a block of slipperiness 0.6, which makes accel about 1.0. On a
					// slipperiness of 0.98, friction is about 0.892 and accel about 0.229, so ground
					// acceleration drops on slippery blocks.
					final float accel = 0.16277136F / (friction * friction * friction);
					float speed;
					
					if (this.onGround)
					{
						// On the ground speed scales with block slipperiness, in the air it is the
						// flat air acceleration.
						speed = this.getAIMoveSpeed() * accel;
					}
					else
					{
						speed = this.jumpMovement;
					}
					
					this.moveFlying(strafe, forward, speed);
					friction = 0.91F;
					
					if (this.onGround)
					{
						friction = this.worldObj.getState(new LocalPos(ExtMath.floord(this.posX),
								ExtMath.floord(this.getEntityBoundingBox().minY) - 1, ExtMath.floord(this.posZ)))
								.getBlock().getSlipperiness() * 0.91F;
					}
					
					if (this.isOnLadder()) // LADDERS
					{
						// On a ladder horizontal speed is capped at 0.15 and falling at 0.15; a
						// sneaking controller does not slide down.
						final float maxSpeed = 0.15F;
						this.motionX = ExtMath.clampd(this.motionX, -maxSpeed, maxSpeed);
						this.motionZ = ExtMath.clampd(this.motionZ, -maxSpeed, maxSpeed);

						if (this.motionY < -0.15D)
						{
							this.motionY = -0.15D;
						}
						
						final boolean sneakingOnLadder = this.isSneaking() && this.isController();
						
						if (sneakingOnLadder && this.motionY < 0.0D)
						{
							this.motionY = 0.0D;
						}
					}
					
					this.moveEntity(this.motionX, this.motionY, this.motionZ);
					
					if (this.collidedHorizontally && this.isOnLadder()) // LADDERS
					{
						// Walking into a wall while on a ladder climbs at 0.2 per tick.
						this.motionY = 0.2D;
					}
					
					// Gravity applies in a loaded, non-dummy chunk or for the controller;
					// otherwise the entity sinks at 0.1 above Y 0 and stops below it.
					if (this.worldObj.isBlockLoaded(new LocalPos((int) this.posX, 0, (int) this.posZ))
							&& !this.worldObj.getChunk(new LocalPos((int) this.posX, 0, (int) this.posZ)).isDummy() || this.isController())
					{
						// With world gravity 1, motionY drops by 0.08 and is then multiplied by
						// 0.98.
						this.motionY -= 0.08D * this.worldObj.getGravity();
					}
					else
					{
						this.motionY = this.posY > 0.0D ? -0.1D : 0.0D;
					}

					this.motionY *= 0.9800000190734863D;
					this.motionX *= friction;
					this.motionZ *= friction;
				}
				else
				{
					// Molten blocks halve all motion each tick with light gravity.
					final double startY = this.posY;
					this.moveFlying(strafe, forward, 0.02F);
					this.moveEntity(this.motionX, this.motionY, this.motionZ);
					this.motionX *= 0.5D;
					this.motionY *= 0.5D;
					this.motionZ *= 0.5D;
					this.motionY -= 0.02D * this.worldObj.getGravity();
					// Bumping a wall lifts the entity by 0.3 when the spot 0.6 higher is still
					// liquid, letting it climb out at the edge.
					if (this.collidedHorizontally
							&& this.isOffsetPositionInLiquid(this.motionX, this.motionY + 0.6000000238418579D - this.posY + startY,
									this.motionZ))
					{
						this.motionY = 0.30000001192092896D;
					}
				}
			}
			else
			{
				final double startY = this.posY;
				float friction = 0.8F;
				float speed = 0.02F;
				float ramp = 3.0F;
				
				if (!this.onGround)
				{
					ramp *= 0.5F;
				}
				
				if (ramp > 0.0F)
				{
					// With ramp at 3 on the ground, drag friction becomes 0.546 and acceleration becomes
					// the full AI speed. Off the ground ramp is 1.5, giving friction = 0.673 and half the
					// ramp.
					friction += (0.54600006F - friction) * ramp / 3.0F;
					speed += (this.getAIMoveSpeed() * 1.0F - speed) * ramp / 3.0F;
				}
				
				this.moveFlying(strafe, forward, speed);
				this.moveEntity(this.motionX, this.motionY, this.motionZ);
				this.motionX *= friction;
				this.motionY *= 0.800000011920929D;
				this.motionZ *= friction;
				this.motionY -= 0.02D * this.worldObj.getGravity();
				// Same edge lift as in molten blocks.
				if (this.collidedHorizontally
						&& this.isOffsetPositionInLiquid(this.motionX, this.motionY + 0.6000000238418579D - this.posY + startY, this.motionZ))
				{
					this.motionY = 0.30000001192092896D;
				}
			}
		}
		
		this.updateLimbSwing();
	}
	
	/**
	 * Gravity-free movement: vertical motion decays with the same friction as horizontal, and
	 * ground acceleration is 0.1 times the slipperiness factor.
	 */
	public void moveEntityWithHeadingFlying(float strafe, float forward)
	{
		if (this.isInLiquid())
		{
			this.moveFlying(strafe, forward, 0.02F);
			this.moveEntity(this.motionX, this.motionY, this.motionZ);
			this.motionX *= 0.800000011920929D;
			this.motionY *= 0.800000011920929D;
			this.motionZ *= 0.800000011920929D;
		}
		else if (this.isInMolten())
		{
			this.moveFlying(strafe, forward, 0.02F);
			this.moveEntity(this.motionX, this.motionY, this.motionZ);
			this.motionX *= 0.5D;
			this.motionY *= 0.5D;
			this.motionZ *= 0.5D;
		}
		else
		{
			float friction = 0.91F;
			
			if (this.onGround)
			{
				friction = this.worldObj.getState(new LocalPos(ExtMath.floord(this.posX),
						ExtMath.floord(this.getEntityBoundingBox().minY) - 1, ExtMath.floord(this.posZ))).getBlock()
						.getSlipperiness() * 0.91F;
			}
			
			final float accel = 0.16277136F / (friction * friction * friction);
			this.moveFlying(strafe, forward, this.onGround ? 0.1F * accel : 0.02F);
			friction = 0.91F;
			
			if (this.onGround)
			{
				friction = this.worldObj.getState(new LocalPos(ExtMath.floord(this.posX),
						ExtMath.floord(this.getEntityBoundingBox().minY) - 1, ExtMath.floord(this.posZ))).getBlock()
						.getSlipperiness() * 0.91F;
			}
			
			this.moveEntity(this.motionX, this.motionY, this.motionZ);
			this.motionX *= friction;
			this.motionY *= friction;
			this.motionZ *= friction;
		}
		
		this.updateLimbSwing();
	}
	
	public float getAIMoveSpeed()
	{
		// The controller derives speed from its stats and effects, NPCs use the value given to
		// setAIMoveSpeed.
		return this.isController() ? this.getMovementSpeed() / 3.0F : this.landMovement;
	}
	
	@Override
	protected void onEnterLiquid()
	{
		// A controller in noclip skips liquid entry handling.
		if (!this.isController() || !this.noclip)
		{
			super.onEnterLiquid();
		}
	}
	
	@Override
	public void setInWeb()
	{
		// A flying controller and NO_WEB_STICKYNESS species are not slowed by webs.
		if (this.isController() && this.flying || this.hasFlag(CommonFlag.NO_WEB_STICKYNESS))
		{
			return;
		}
		super.setInWeb();
	}
	
	public double getJumpMovement()
	{
		// Slime jump strength: 0.3 sneaking, 0.8 sprinting, 0.55 otherwise for the controller,
		// random 0.3 to 0.8 for NPCs, times height and clamped to 0.2 through 1; height 2
		// sprinting gives 1.6, clamped to 1.
		return ExtMath.clampd((this.isController() ? (this.isSneaking() ? 0.3D : (this.isSprinting() ? 0.8D : 0.55D))
				: this.rand.drange(0.3D, 0.8D)) * this.height, 0.2D, 1.0D);
	}
	
	public void jump()
	{
		if (this.hasFlag(CommonFlag.SLIMY))
		{
			// A stored strength is reused until updatePost clears it on landing.
			if (this.jumpHeight == 0.0D)
			{
				this.motionY = this.jumpHeight = this.getJumpMovement();
			}
			else
			{
				this.motionY = this.jumpHeight;
			}
		}
		else
		{
			this.motionY = this.getJumpUpwardsMotion();
			
			if (this.hasEffect(EffectMapping.jump))
			{
				this.motionY += (float) (this.getEffect(EffectMapping.jump).getAmplifier() + 1) * 0.1F;
			}
			
			// Sprint jumps add 0.2 horizontal speed along the facing; the factor converts degrees
			// to radians.
			if (this.isSprinting())
			{
				final float yaw = this.rotYaw * 0.017453292F;
				this.motionX -= ExtMath.sin(yaw) * 0.2F;
				this.motionZ += ExtMath.cos(yaw) * 0.2F;
			}
		}
	}
	
	public int xpBarCap()
	{
		// Level 0 needs 7, level 14 needs 35, level 15 needs 37, level 30 needs 112 and level 31
		// needs 121.
		return this.experienceLevel >= 30 ? 112 + (this.experienceLevel - 30) * 9
				: (this.experienceLevel >= 15 ? 37 + (this.experienceLevel - 15) * 5 : 7 + this.experienceLevel * 2);
	}
	
	@Override
	protected boolean canTriggerWalking()
	{
		if (this.isController() && this.flying)
		{
			return false;
		}

		return true;
	}
	
	@Override
	public final boolean isPushedByWater()
	{
		if (!this.hasFlag(CommonFlag.SWIMMING) && (!this.isController() || !this.flying))
		{
			return true;
		}
		return false;
	}
	
	@Override
	public String getName()
	{
		// Prefixed species show the species name before the display name, all in the alignment
		// color.
		return this.getAlignment().color + (this.species.hasFlag(CommonFlag.PREFIXED) ?
				this.species.display + " " : "") + this.getDisplayName();
	}
	
	@Override
	public String getActionDesc(ItemControl action)
	{
		// Indexed by action ordinal into the species action table.
		return this.species.actions[action.ordinal()];
	}
	
	@Override
	public final float getEyeHeight()
	{
		// CAMERA eyes sit at the feet; the LOW, MID and HIGH eye flags are checked in that order
		// before the default.
		if (this.hasFlag(CommonFlag.CAMERA))
		{
			return 0.0F;
		}
		else if (this.hasFlag(CommonFlag.LOW_EYES))
		{
			return 0.625F * this.height;
		}
		else if (this.hasFlag(CommonFlag.MID_EYES))
		{
			return 0.5F * this.height;
		}
		else if (this.hasFlag(CommonFlag.HIGH_EYES))
		{
			return this.height;
		}

		// Default eyes at 0.9 of height, 1.62 at height 1.8; sneaking lowers them to 1.54.
		float eyeHeight = 1.62F * this.height / 1.8F;

		if (this.isSneakingVisually())
		{
			eyeHeight -= 0.08F * this.height / 1.8F;
		}

		return eyeHeight;
	}
	
	/** This method returns true if the player should use fly-like physics. */
	public final boolean isFlying()
	{
		// Zero world gravity puts every entity on flying physics, as does a FLYING species without
		// a controller or the local flight toggle.
		if ((this.hasFlag(CommonFlag.FLYING) && !this.isController()) || this.flying || this.worldObj.getGravity() == 0.0D)
		{
			return true;
		}
		return false;
	}
	
	public final boolean canNaturallyFly()
	{
		if (this.hasFlag(CommonFlag.CAMERA) || this.hasFlag(CommonFlag.FLYING))
		{
			return true;
		}
		return false;
	}
	
	public final boolean canFlyFullSpeed()
	{
		return this.hasEffect(EffectMapping.flying);
	}
	
	public final float getArmRotation()
	{
		// FLYING takes precedence over GHOST, and GHOST over SWIMMING.
		return this.hasFlag(CommonFlag.FLYING) ? 0.0F
				: (this.hasFlag(CommonFlag.GHOST) ? 0.1F : (this.hasFlag(CommonFlag.SWIMMING) ? 0.5F : 1.0F));
	}
	
	public final float getLegRotation()
	{
		return this.hasFlag(CommonFlag.FLYING) || this.hasFlag(CommonFlag.GHOST) ? 0.2F
				: (this.hasFlag(CommonFlag.SWIMMING) ? 0.6F : 1.4F);
	}
	
	public int getEnergy(Energy type)
	{
		// Returns zero for every energy type.
		return 0;
	}
	
	public int getEnergyCap(Energy type)
	{
		return 0;
	}
	
	public boolean hasEnergyEffect(Energy type)
	{
		return false;
	}
	
	public boolean isEnergyDrawn(Energy type)
	{
		return false;
	}
	
	public void setMoveForward(float forward)
	{
		this.moveForward = forward;
	}
	
	public void setLeashedTo(EntityClient entity, boolean pkt)
	{
		// Leash state is only tracked for entities without a controller.
		if (!this.isController())
		{
			this.leashed = true;
			this.leashedTo = entity;
		}
	}
	
	public void clearLeashed(boolean pkt, boolean dropLead)
	{
		if (!this.isController() && this.leashed)
		{
			this.leashed = false;
			this.leashedTo = null;
		}
	}
	
	public boolean getLeashed()
	{
		return this.leashed;
	}
	
	public EntityClient getLeashedTo()
	{
		return this.leashedTo;
	}
	
	protected void spawnParticles(ParticleType particleType)
	{
		for (int i = 0; i < 5; ++i)
		{
			// Five particles spread across twice the width, starting one block above the feet.
			this.worldObj.clientParticle(particleType,
					this.posX + this.rand.floatv() * this.width * 2.0F - this.width, this.posY + 1.0D + this.rand.floatv() * this.height,
					this.posZ + this.rand.floatv() * this.width * 2.0F - this.width);
		}
	}
	
	public void spawnExplosionParticle()
	{
		for (int i = 0; i < 20; ++i)
		{
			// Twenty particles, each with a small Gaussian offset multiplied by 10.
			final double jitterX = this.rand.gaussian() * 0.02D;
			final double jitterY = this.rand.gaussian() * 0.02D;
			final double jitterZ = this.rand.gaussian() * 0.02D;
			final double jitterScale = 10.0D;
			this.worldObj.clientParticle(ParticleType.EXPLOSION_NORMAL,
					this.posX + this.rand.floatv() * this.width * 2.0F - this.width - jitterX * jitterScale,
					this.posY + this.rand.floatv() * this.height - jitterY * jitterScale,
					this.posZ + this.rand.floatv() * this.width * 2.0F - this.width - jitterZ * jitterScale);
		}
	}

	/**
	 * Body and head rules for NPCs: while moving the body follows rotYaw and the head stays within
	 * 75 degrees of it; while still the body lets the head turn freely for 10 ticks.
	 */
	private void updateRenderAngles()
	{
		final double dx = this.posX - this.prevX;
		final double dz = this.posZ - this.prevZ;
		// The threshold is about 0.0005 squared, so almost any horizontal movement counts.
		if (dx * dx + dz * dz > 2.500000277905201E-7D)
		{
			this.yawOffset = this.rotYaw;
			this.headYaw = this.computeAngleWithBound(this.yawOffset, this.headYaw, 75.0F);
			this.prevRenderYawHead = this.headYaw;
			this.rotationTickCounter = 0;
		}
		else
		{
			float maxDiff = 75.0F;
			
			if (Math.abs(this.headYaw - this.prevRenderYawHead) > 15.0F)
			{
				this.rotationTickCounter = 0;
				this.prevRenderYawHead = this.headYaw;
			}
			else
			{
				++this.rotationTickCounter;
				final int delay = 10;
				
				if (this.rotationTickCounter > delay)
				{
					// After 10 still ticks the allowed gap shrinks: 37.5 degrees at tick 15 and 0
					// at tick 20, pulling the body in line with the head.
					maxDiff = Math.max(1.0F - (this.rotationTickCounter - delay) / (float) delay, 0.0F) * 75.0F;
				}
			}
			
			this.yawOffset = this.computeAngleWithBound(this.headYaw, this.yawOffset, maxDiff);
		}
	}
	
	/**
	 * Returns the angle nearest to offset that lies within maxDiff of yaw; with a wrapped
	 * difference of 100 and maxDiff 75, the result is yaw minus 75.
	 */
	private float computeAngleWithBound(float yaw, float offset, float maxDiff)
	{
		float diff = ExtMath.wrapf(yaw - offset);
		
		if (diff < -maxDiff)
		{
			diff = -maxDiff;
		}
		
		if (diff >= maxDiff)
		{
			diff = maxDiff;
		}
		
		return yaw - diff;
	}
	
	private float updateDistance(float yaw, float dist)
	{
		if (!this.isController())
		{
			this.updateRenderAngles();
			return dist;
		}
		
		// For the controller the body eases 30% toward the movement yaw, then is kept within 75
		// degrees of the look yaw, with an extra 20% pull once the gap exceeds 50 degrees.
		float diff = ExtMath.wrapf(yaw - this.yawOffset);
		this.yawOffset += diff * 0.3F;
		diff = ExtMath.wrapf(this.rotYaw - this.yawOffset);
		// Moving more than 90 degrees away from the look direction counts as backwards, so the
		// walk animation runs in reverse.
		final boolean backwards = diff < -90.0F || diff >= 90.0F;
		
		if (diff < -75.0F)
		{
			diff = -75.0F;
		}
		
		if (diff >= 75.0F)
		{
			diff = 75.0F;
		}
		
		this.yawOffset = this.rotYaw - diff;
		
		if (diff * diff > 2500.0F)
		{
			this.yawOffset += diff * 0.2F;
		}
		
		if (backwards)
		{
			dist *= -1.0F;
		}
		
		return dist;
	}
	
	public void setScaleForAge()
	{
		if (!this.isController())
		{
			// Scale is the height ratio times an age factor truncated to hundredths: age -12000
			// gives 0.7, age -24000 or lower gives 0.4.
			this.setScale((int) (100.0F * (this.getHeight() / this.species.model.height) *
					(this.getGrowingAge() < 0 ? 1.0F + Math.max(-24000, this.getGrowingAge()) / 24000.0F * 0.6F : 1.0F))
					/ 100.0F);
		}
	}
	
	/** Returns the age value of this living; negative while it is still growing. */
	public int getGrowingAge()
	{
		return this.dataWatcher.getWatchableObjectInt(4);
	}
	
	public final int getColor()
	{
		return this.species.color;
	}
	
	public final boolean isHovering()
	{
		return this.getFlag(6);
	}
	
	public final void setHovering(boolean hover)
	{
		// Ignored for species without the HOVERING flag.
		if (this.hasFlag(CommonFlag.HOVERING))
		{
			this.setFlag(6, hover);
		}
	}
	
	public void setDisplayName(String name)
	{
		// An empty name falls back to the species display name.
		name = name.isEmpty() ? this.species.display : name;
		this.dataWatcher.updateObject(1, name);
	}
	
	public String getDisplayName()
	{
		return this.dataWatcher.getWatchableObjectString(1);
	}
	
	// Inventory
	
	@Override
	public void setStack(int index, ItemStackClient stack)
	{
		// Indices 0 to 255 address items and higher ones address armor, so 257 is armor slot 1.
		ItemStackClient[] stacks = this.itemInv;
		if (index >= stacks.length)
		{
			index -= stacks.length;
			stacks = this.armorInv;
		}
		stacks[index] = stack;
	}
	
	@Override
	public int getInventorySize()
	{
		return 256 + Equipment.ARMOR_SLOTS;
	}
	
	@Override
	public ItemStackClient getStack(int index)
	{
		ItemStackClient[] stacks = this.itemInv;
		if (index >= stacks.length)
		{
			index -= stacks.length;
			stacks = this.armorInv;
		}
		return stacks[index];
	}
	
	protected void onDeathUpdate()
	{
		// Removes the entity with a burst of 20 explosion particles exactly on the 20th tick.
		++this.deathTime;
		if (this.deathTime == 20)
		{
			this.setDead();
			
			for (int i = 0; i < 20; ++i)
			{
				this.worldObj.clientParticle(ParticleType.EXPLOSION_NORMAL,
						this.posX + this.rand.floatv() * this.width * 2.0F - this.width, this.posY + this.rand.floatv() * this.height,
						this.posZ + this.rand.floatv() * this.width * 2.0F - this.width);
			}

			return;
		}
	}
	
	protected void updateEffects()
	{
		for (final EffectMapping potion : this.effects.keySet())
		{
			final StatusEffectClient potioneffect = this.effects.get(potion);
			potioneffect.onUpdate();
		}
	}
	
	public Collection<StatusEffectClient> getEffects()
	{
		return this.effects.values();
	}
	
	public boolean hasEffect(EffectMapping potionIn)
	{
		return this.effects.containsKey(potionIn);
	}
	
	public StatusEffectClient getEffect(EffectMapping potionIn)
	{
		return this.effects.get(potionIn);
	}
	
	public void addEffect(StatusEffectClient potioneffectIn)
	{
		// Keyed by the effect's own mapping, replacing any effect of the same kind.
		this.effects.put(potioneffectIn.getPotion(), potioneffectIn);
	}
	
	public void removeEffectClient(EffectMapping potionId)
	{
		this.effects.remove(potionId);
	}
	
	public final int getHealth()
	{
		return this.dataWatcher.getWatchableObjectInt(3);
	}
	
	public void setHealth(int health)
	{
		// Clamped to 0 through the maximum, so 25 with a maximum of 20 stores 20 and -3 stores 0.
		this.dataWatcher.updateObject(3, ExtMath.clampi(health, 0, this.getMaxHealth()));
	}
	
	@Override
	public boolean isEntityAlive()
	{
		if (!this.dead && this.getHealth() > 0)
		{
			return true;
		}
		return false;
	}
	
	public final int getArrowCountInEntity()
	{
		return this.dataWatcher.getWatchableObjectByte(2);
	}
	
	private int getArmSwingAnimationEnd()
	{
		return 6;
	}
	
	/** Updates the arm swing progress counters and animation progress. */
	protected void updateArmSwingProgress()
	{
		// The timer runs 0 to 5 and resets when it reaches 6; swingFactor follows as timer over 6,
		// for example 3 gives 0.5.
		final int swingEnd = this.getArmSwingAnimationEnd();
		
		if (this.swingingItem)
		{
			++this.swingTimer;
			
			if (this.swingTimer >= swingEnd)
			{
				this.swingTimer = 0;
				this.swingingItem = false;
			}
		}
		else
		{
			this.swingTimer = 0;
		}
		
		this.swingFactor = (float) this.swingTimer / (float) swingEnd;
	}
	
	protected boolean isMovementBlocked()
	{
		// Dead entities, and rideables carrying a passenger with something in their CHESTPLATE
		// slot, take no input of their own.
		if (this.getHealth() <= 0 || this.hasFlag(CommonFlag.RIDEABLE) && this.passenger != null
				&& this.getArmor(Equipment.CHESTPLATE) != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	protected void updateAITick()
	{
		this.motionY += 0.03999999910593033D;
	}
	
	private void updateLimbSwing()
	{
		// Update limb swing
		this.prevLswingAmount = this.lswingAmount;
		final double dx = this.posX - this.prevX;
		final double dz = this.posZ - this.prevZ;
		// Target swing is four times the horizontal distance, capped at 1, and closes 40% of the
		// gap per tick: a 0.1 move targets 0.4.
		float swing = ExtMath.sqrtd(dx * dx + dz * dz) * 4.0F;
		
		if (swing > 1.0F)
		{
			swing = 1.0F;
		}
		
		this.lswingAmount += (swing - this.lswingAmount) * 0.4F;
		this.limbSwing += this.lswingAmount;
	}
	
	public float getMovementSpeed()
	{
		// Base 0.1 sprinting gives 0.13, a level 0 speed effect raises it by 20% to 0.156, and
		// slowness takes 15% per level, never below 0.
		float speed = this.getSpeedBase() * (this.isSprinting() ? 1.3F : 1.0F);
		if (this.hasEffect(EffectMapping.speed))
		{
			speed *= 1.0F + (this.getEffect(EffectMapping.speed).getAmplifier() + 1) * 0.2F;
		}
		
		if (this.hasEffect(EffectMapping.slowness))
		{
			speed *= Math.max(1.0F - (this.getEffect(EffectMapping.slowness).getAmplifier() + 1) * 0.15F, 0.0F);
		}
		
		return Math.max(this.modSpeed * speed, 0.0F);
	}
	
	@Override
	public Vec3 getLook(float partialTicks)
	{
		// Uses head yaw rather than body yaw, interpolated unless the full tick is requested.
		if (partialTicks == 1.0F)
		{
			return this.getVectorForRotation(this.rotPitch, this.headYaw);
		}
		else
		{
			final float pitch = this.prevPitch + (this.rotPitch - this.prevPitch) * partialTicks;
			final float yaw = this.prevHeadYaw + (this.headYaw - this.prevHeadYaw) * partialTicks;
			return this.getVectorForRotation(pitch, yaw);
		}
	}
	
	/** Returns where in the swing animation the living entity is (from 0 to 1). Args: partialTickTime */
	public float getSwingProgress(float partialTickTime)
	{
		// When a swing restarts the factor drops, so adding 1 keeps progress moving forward: 5/6
		// to 0 gives a delta of 1/6.
		float delta = this.swingFactor - this.prevSwingFactor;
		
		if (delta < 0.0F)
		{
			++delta;
		}
		
		return this.prevSwingFactor + delta * partialTickTime;
	}
	
	@Override
	public boolean canBePushed()
	{
		// A rideable carrying a passenger and a dead entity cannot be pushed.
		if (this.hasFlag(CommonFlag.RIDEABLE) && this.passenger != null || this.dead)
		{
			return false;
		}
		return true;
	}
	
	@Override
	public float getRotationYawHead()
	{
		return this.headYaw;
	}
	
	@Override
	public void setRotationYawHead(float rotation)
	{
		this.headYaw = rotation;
	}
	
	@Override
	public void spawnRunningParticles()
	{
		if (this.isSprinting() && !this.isInLiquid())
		{
			this.createRunningParticles();
		}
	}
	
	private void createRunningParticles()
	{
		// Samples the block 0.2 below the feet and emits one crack particle of its state unless it
		// is air.
		final int x = ExtMath.floord(this.posX);
		final int y = ExtMath.floord(this.posY - 0.20000000298023224D);
		final int z = ExtMath.floord(this.posZ);
		final LocalPos pos = new LocalPos(x, y, z);
		final StateClient state = this.worldObj.getState(pos);
		final BlockClient block = state.getBlock();

		if (block != BlockMapping.air)
		{
			this.worldObj.clientParticle(ParticleType.BLOCK_CRACK,
					this.posX + (this.rand.floatv() - 0.5D) * this.width,
					this.getEntityBoundingBox().minY + 0.1D,
					this.posZ + (this.rand.floatv() - 0.5D) * this.width,
					BlockMapping.getId(state));
		}
	}
	
	protected boolean getFlag(int flag)
	{
		// Flag bits in slot 0: 0 burning, 1 sneaking, 2 sprinting, 3 attacking, 5 mating, 6
		// hovering, 7 charged, 8 climbing, 9 ignited, 10 about to explode, 11 invulnerable.
		if ((this.dataWatcher.getWatchableObjectInt(0) & 1 << flag) != 0)
		{
			return true;
		}
		return false;
	}
	
	protected void setFlag(int flag, boolean set)
	{
		// Read, modify and write back: setting bit 1 on 0b0101 gives 0b0111, clearing bit 0 on
		// that gives 0b0110.
		final int data = this.dataWatcher.getWatchableObjectInt(0);
		if (set)
		{
			this.dataWatcher.updateObject(0, data | 1 << flag);
		}
		else
		{
			this.dataWatcher.updateObject(0, data & ~(1 << flag));
		}
	}
	
	/** Rebuilds the part map from the serialized part data. */
	private void deserializeParts()
	{
		// Each part is an id followed by one int per color and one each for the movable X, Y and Z
		// axes; for a part with two colors and movable X the run is id, c1, c2, x.
		final int[] data = this.dataWatcher.getWatchableObjectIntArray(6);
		this.parts.clear();
		
		for (int z = 0; z < data.length; ++z)
		{
			final Part part = PartMapping.byId(data[z]);
			
			// An id with no matching part consumes only its own int.
			if (part != null)
			{
				PartInfo info;
				info = new PartInfo(part);
				
				for (int n = 0; n < part.colors; ++n)
				{
					info.colors[n] = data[++z];
				}
				
				if (part.moveableX)
				{
					info.xPos = data[++z];
				}
				
				if (part.moveableY)
				{
					info.yPos = data[++z];
				}
				
				if (part.moveableZ)
				{
					info.zPos = data[++z];
				}
				
				this.parts.put(PartMapping.getSlot(part), info);
			}
		}
	}
	/**
	 * Player container filled with this entity's slots; setController creates it and makes it the
	 * open container.
	 */
	private class ContainerPlayerClient extends ContainerClient
	{
		private ContainerPlayerClient()
		{
			this.addPlayerSlots(LivingClient.this);
		}
	}
}
