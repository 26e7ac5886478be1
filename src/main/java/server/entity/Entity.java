/*
 * Holds the shared physical state of a world object: position, motion, rotation, bounding box,
 * fire, liquid and fall state, and the rider/vehicle links. Each tick, onUpdate runs doBaseTick,
 * which saves the previous position and rotation, handles liquid contact, counts fire down, and
 * reacts to molten material and the deep void. moveEntity moves the entity. It clips the requested
 * deltas against world boxes, may step up, and then updates the collision flags, fall distance,
 * block callbacks, step sounds and fire. Position and box are kept in step: setPosition builds the
 * box from posX/Y/Z and width/height, and resetPositionToBB derives the position back from the
 * box. Saving and loading go through writeTags/readTags, which call the subclass hooks
 * writeEntity/readEntity.
 */
package server.entity;

import common.data.Color;
import common.data.IBlockLiquid;
import common.data.ItemControl;
import common.util.BoundingBox;
import common.util.ExtMath;
import common.util.LocalPos;
import common.util.MutablePos;
import common.util.Random;
import common.util.Side;
import common.util.Vec3;

import java.util.List;

import server.block.Block;
import server.block.BlockLiquid;
import server.block.natural.BlockSnow;
import server.enchantment.Enchantment;
import server.enchantment.EnchantmentHelper;
import server.entity.effect.Lightning;
import server.entity.item.Drop;
import server.entity.living.Living;
import server.init.BlockMap;
import server.init.Objects;
import server.init.SoundsAll;
import server.item.Item;
import server.item.ItemStack;
import server.tags.TagObject;
import server.vars.Vars;
import server.world.PortalType;
import server.world.Position;
import server.world.State;
import server.world.World;

public abstract class Entity {

	/**
	 * Initial box for every instance; the constructor's setPosition call replaces it before any
	 * other code sees the entity.
	 */
	private static final BoundingBox ZERO_AABB = new BoundingBox(0, 0, 0, 0, 0, 0);

	/**
	 * One counter shared by all entities. Each construction takes the next value, so ids stay
	 * distinct only until resetNextId sets it back to zero.
	 */
	private static int nextID = 0;

	/**
	 * This id is the entity's identity for equals and hashCode, so two instances with the same eid
	 * compare equal.
	 */
	public int eid = nextID++;

	public static void resetNextId() {
		nextID = 0;
	}

	/**
	 * Consumes a value, so the next constructed entity receives an id one higher than the value
	 * returned here.
	 */
	public static int getNextId() {
		return nextID++;
	}

	public int getId() {
		return eid;
	}

	/**
	 * Changing the id changes hashCode, so an entity already stored in a hash-based collection
	 * stays filed under its old hash.
	 */
	public void setId(int id) {
		eid = id;
	}

	public final DataWatcher dataWatcher;
	public final Random rand = new Random();

	public World worldObj;
	public BoundingBox bbox = ZERO_AABB;

	public Entity passenger;
	public Entity vehicle;

	public boolean isBlocking;
	public boolean ignoreFall;

	public double prevX;
	public double prevY;
	public double prevZ;
	public double posX;
	public double posY;
	public double posZ;
	public double motionX;
	public double motionY;
	public double motionZ;

	public float rotYaw;
	public float rotPitch;
	public float prevYaw;
	public float prevPitch;

	public boolean onGround;
	public boolean collidedHorizontally;
	public boolean collidedVertically;
	public boolean collided;

	public boolean veloChanged;
	public boolean inWeb;
	public boolean outsideBorder;
	public boolean dead;

	public float width;
	public float height;

	public float stepDistMod;
	public float fallDistance;
	public int nextStepDist = 1;

	public double lastTickPosX;
	public double lastTickPosY;
	public double lastTickPosZ;
	public float stepHeight;

	public boolean noClip;

	public int ticksExisted;

	public int fireResistance = 1;
	public int fire;
	public boolean inLiquid;

	public boolean firstUpdate = true;
	public boolean addedToChunk;
	public int chunkCoordX;
	public int chunkCoordZ;

	public PortalType inPortal;

	/**
	 * Width and height are set before setPosition because the box is built from them. The
	 * DataWatcher is created before entityInit so subclasses can register entries there.
	 * entityInit runs inside this constructor, before any subclass field initializers have run.
	 */
	public Entity(World worldIn) {
		width = 0.6F;
		height = 1.8F;

		worldObj = worldIn;
		setPosition(0.0D, 0.0D, 0.0D);
		dataWatcher = new DataWatcher(this);
		entityInit();
	}

	protected abstract void entityInit();

	public final DataWatcher getDataWatcher() {
		return dataWatcher;
	}

	/**
	 * Equality depends only on eid, whatever the class or other state.
	 */
	@Override
	public final boolean equals(Object obj) {
		return obj instanceof Entity ? ((Entity) obj).eid == eid : false;
	}

	@Override
	public final int hashCode() {
		return eid;
	}

	public void setDead() {
		dead = true;
	}

	/**
	 * The new box keeps the old minimum corner, so it grows toward +X and +Z. After the first
	 * tick, a wider entity is moved back through collision by the width gain on X and Z. For
	 * example, a change from 0.6 to 0.9 moves it by -0.3, -0.3, and moveEntity's resetPositionToBB
	 * then centres the position on the box again.
	 */
	protected void setSize(float width, float height) {
		if (width != this.width || height != this.height) {
			float oldWidth = this.width;
			this.width = width;
			this.height = height;
			setEntityBoundingBox(new BoundingBox(getEntityBoundingBox().minX, getEntityBoundingBox().minY, getEntityBoundingBox().minZ, getEntityBoundingBox().minX + this.width, getEntityBoundingBox().minY + this.height, getEntityBoundingBox().minZ + this.width));

			if (this.width > oldWidth && !firstUpdate) {
				moveEntity((oldWidth - this.width), 0.0D, (oldWidth - this.width));
			}
		}
	}

	/**
	 * Java's % keeps the sign of the dividend, so -450 becomes -90 rather than 270.
	 */
	protected void setRotation(float yaw, float pitch) {
		rotYaw = yaw % 360.0F;
		rotPitch = pitch % 360.0F;
	}

	/**
	 * The box is centred on x and z and rests on y. For example, width 0.6 at x=10 gives minX 9.7
	 * and maxX 10.3.
	 */
	public void setPosition(double x, double y, double z) {
		posX = x;
		posY = y;
		posZ = z;
		float hw = width / 2.0F;
		float hh = height;
		setEntityBoundingBox(new BoundingBox(x - hw, y, z - hw, x + hw, y + hh, z + hw));
	}

	/**
	 * The deltas are scaled by 0.15, pitch is subtracted, and the result is clamped to [-90, 90].
	 * prev angles are shifted by the change actually applied, so interpolation between prev and
	 * current does not jump. For example, pitch 80 with a delta of -100 gives 95, which is clamped
	 * to 90, and prevPitch rises by 10.
	 */
	public void setAngles(float yaw, float pitch) {
		float oldPitch = rotPitch;
		float oldYaw = rotYaw;
		rotYaw = ((float) (rotYaw + yaw * 0.15D));
		rotPitch = ((float) (rotPitch - pitch * 0.15D));
		rotPitch = ExtMath.clampf(rotPitch, -90.0f, 90.0f);
		prevPitch += rotPitch - oldPitch;
		prevYaw += rotYaw - oldYaw;
	}

	public void onUpdate() {
		doBaseTick();
	}

	protected void checkPortal() {
		// Clears the portal marker only when the entity neither rides nor carries anything and the
		// portals variable is on.
		if (inPortal != null && vehicle == null && passenger == null && Vars.portals) {
			inPortal = null;
		}
	}

	public void doBaseTick() {
		// Drops a link to a dead vehicle before anything else uses it.
		if (vehicle != null && vehicle.dead) {
			vehicle = null;
		}
		// These snapshots must come before any movement this tick, because they are the
		// interpolation start and the reference for how far the entity moved.
		prevX = posX;
		prevY = posY;
		prevZ = posZ;
		prevPitch = rotPitch;
		prevYaw = rotYaw;
		checkPortal();
		// Runs before the fire countdown, because being in liquid zeroes fire.
		handleWaterMovement();

		// Fire-immune entities burn down four ticks at a time. Other entities take 1 damage
		// whenever fire is a multiple of 20, then lose one tick. For example, fire=40 deals damage
		// at 40 and at 20, then stops at 0.
		if (fire > 0) {
			if (isImmuneToFire()) {
				fire -= 4;

				if (fire < 0) {
					fire = 0;
				}
			} else {
				if (Vars.damageFire && fire % 20 == 0) {
					attackEntityFrom(DamageSource.onFire, 1);
				}
				fire--;
			}
		}

		// Molten contact ignites the entity and halves the fall distance. Otherwise, downfall at a
		// position where canBurnAt holds, or in a world with hot liquid, counts as molten contact.
		if (isInMolten()) {
			setOnFireFromLava();
			fallDistance *= 0.5F;
		} else if ((worldObj.canBurnAt(getPosition()) || worldObj.hasHotLiquid()) && isInDownfall()) {
			setOnFireFromMolten();
		}

		// Below -1600 the void hook runs, which kills by default.
		if (posY < -1600.0D) {
			onVoidUpdate();
		}
		// Cleared last, so handleWaterMovement and setSize can tell the first tick apart during
		// it.
		firstUpdate = false;
	}

	protected void onVoidUpdate() {
		kill();
	}

	/**
	 * Each call deals 4 damage when enabled and ensures at least 15 seconds of burning.
	 */
	public void setOnFireFromLava() {
		if (!isImmuneToFire()) {
			if (Vars.damageLava) {
				attackEntityFrom(DamageSource.hotLiquid, 4);
			}
			setFire(15);
		}
	}

	public void setOnFireFromMolten() {
		if (!isImmuneToFire()) {
			if (Vars.damageMolten) {
				attackEntityFrom(DamageSource.molten, 2);
			}
			setFire(10);
		}
	}

	public void setOnFireFromObject(int ticks) {
		if (!isImmuneToFire()) {
			setFire(ticks);
		}
	}

	/**
	 * Converts seconds to ticks (×20) and lets enchantments adjust the value. The duration only
	 * ever extends: 15 seconds gives 300 ticks, and an entity already at 400 keeps 400.
	 */
	public void setFire(int seconds) {
		int duration = seconds * 20;
		duration = Enchantment.getFireTimeForEntity(this, duration);

		if (fire < duration) {
			fire = duration;
		}
	}

	public void extinguish() {
		fire = 0;
	}

	public void kill() {
		setDead();
	}

	public boolean isOffsetPositionInLiquid(double x, double y, double z) {
		// Tests the box shifted by the given offset without moving the entity.
		BoundingBox box = getEntityBoundingBox().offset(x, y, z);
		return isLiquidPresentInAABB(box);
	}

	/**
	 * Returns true only when the box overlaps no collision boxes and the world reports no liquid
	 * in it.
	 */
	private boolean isLiquidPresentInAABB(BoundingBox bb) {
		return worldObj.getCollidingBoundingBoxes(this, bb).isEmpty() && !worldObj.isAnyLiquid(bb);
	}

	/**
	 * Non-clipping moves resolve collisions one axis at a time: Y first, then X, then Z. Each axis
	 * is clipped against the boxes found along the whole requested sweep. The reqX/reqY/reqZ copies keep
	 * the requested deltas so later code can tell which axes were blocked.
	 */
	public void moveEntity(double x, double y, double z) {
		// noClip moves the box directly. No flags, fall state, callbacks or fire handling are
		// updated.
		if (noClip) {
			setEntityBoundingBox(getEntityBoundingBox().offset(x, y, z));
			resetPositionToBB();
		} else {
			// Start coordinates are kept to measure the distance walked for step sounds.
			double startX = posX;
			double startY = posY;
			double startZ = posZ;

			// Webs scale the deltas (0.25 horizontally, about 0.05 vertically) and stop all
			// motion. The flag is consumed here, so setInWeb must be called again on every tick
			// the entity stays inside.
			if (inWeb) {
				inWeb = false;
				x *= 0.25D;
				y *= 0.05000000074505806D;
				z *= 0.25D;
				motionX = 0.0D;
				motionY = 0.0D;
				motionZ = 0.0D;
			}
			double reqX = x;
			double reqY = y;
			double reqZ = z;
			boolean sneakingOnGround = onGround && isSneaking();

			// A sneaking entity on the ground will not walk off an edge. Each horizontal delta
			// shrinks toward zero in 0.05 steps while the box shifted by it has nothing under it
			// within one block. reqX/reqZ follow the shrunk value, so the cut does not count as a
			// horizontal collision.
			if (sneakingOnGround) {
				double step;
				// Example: x=0.12 with no support gives 0.07, then 0.02. The value 0.02 lies
				// within ±0.05, so it becomes 0 and the loop ends.
				for (step = 0.05D; x != 0.0D && worldObj.getCollidingBoundingBoxes(this, getEntityBoundingBox().offset(x, -1.0D, 0.0D)).isEmpty(); reqX = x) {
					if (x < step && x >= -step) {
						x = 0.0D;
					} else if (x > 0.0D) {
						x -= step;
					} else {
						x += step;
					}
				}

				for (; z != 0.0D && worldObj.getCollidingBoundingBoxes(this, getEntityBoundingBox().offset(0.0D, -1.0D, z)).isEmpty(); reqZ = z) {
					if (z < step && z >= -step) {
						z = 0.0D;
					} else if (z > 0.0D) {
						z -= step;
					} else {
						z += step;
					}
				}

				// The diagonal is probed separately, because each axis alone can find support
				// while the combined corner has none. The loop ends as soon as either axis reaches
				// zero.
				for (; x != 0.0D && z != 0.0D && worldObj.getCollidingBoundingBoxes(this, getEntityBoundingBox().offset(x, -1.0D, z)).isEmpty(); reqZ = z) {
					if (x < step && x >= -step) {
						x = 0.0D;
					} else if (x > 0.0D) {
						x -= step;
					} else {
						x += step;
					}
					reqX = x;

					if (z < step && z >= -step) {
						z = 0.0D;
					} else if (z > 0.0D) {
						z -= step;
					} else {
						z += step;
					}
				}
			}
			// One list serves all three axes and the step attempt's plain result. It is collected
			// for the box stretched over the whole requested delta.
			List<BoundingBox> list = worldObj.getCollidingBoundingBoxes(this, getEntityBoundingBox().addCoord(x, y, z));
			BoundingBox startBox = getEntityBoundingBox();

			for (BoundingBox box : list) {
				// Each box may reduce y in turn, so the final y fits past every box in the list.
				y = box.calculateYOffset(getEntityBoundingBox(), y);
			}
			setEntityBoundingBox(getEntityBoundingBox().offset(0.0D, y, 0.0D));
			// Stepping is allowed when the entity started on the ground, or when this downward
			// move was cut short, that is, when it just landed.
			boolean canStep = onGround || reqY != y && reqY < 0.0D;

			for (BoundingBox box : list) {
				x = box.calculateXOffset(getEntityBoundingBox(), x);
			}
			setEntityBoundingBox(getEntityBoundingBox().offset(x, 0.0D, 0.0D));

			for (BoundingBox box : list) {
				z = box.calculateZOffset(getEntityBoundingBox(), z);
			}
			setEntityBoundingBox(getEntityBoundingBox().offset(0.0D, 0.0D, z));

			// Step-up is tried only when horizontal movement was clipped. The plain result is
			// saved so it can be restored if stepping gains nothing.
			if (stepHeight > 0.0F && canStep && (reqX != x || reqZ != z)) {
				double plainX = x;
				double plainY = y;
				double plainZ = z;
				BoundingBox plainBox = getEntityBoundingBox();
				// Restarts from the pre-move box lifted by stepHeight. Two lifts are tried: one
				// against the box stretched over the whole horizontal sweep, so it cannot rise
				// into something partway along, and one against the start box only.
				setEntityBoundingBox(startBox);
				y = stepHeight;
				List<BoundingBox> stepBoxes = worldObj.getCollidingBoundingBoxes(this, getEntityBoundingBox().addCoord(reqX, y, reqZ));
				BoundingBox sweptBox = getEntityBoundingBox();
				BoundingBox sweep = sweptBox.addCoord(reqX, 0.0D, reqZ);
				double sweptLift = y;

				for (BoundingBox box : stepBoxes) {
					sweptLift = box.calculateYOffset(sweep, sweptLift);
				}
				sweptBox = sweptBox.offset(0.0D, sweptLift, 0.0D);
				double sweptX = reqX;

				for (BoundingBox box : stepBoxes) {
					sweptX = box.calculateXOffset(sweptBox, sweptX);
				}
				sweptBox = sweptBox.offset(sweptX, 0.0D, 0.0D);
				double sweptZ = reqZ;

				for (BoundingBox box : stepBoxes) {
					sweptZ = box.calculateZOffset(sweptBox, sweptZ);
				}
				sweptBox = sweptBox.offset(0.0D, 0.0D, sweptZ);
				BoundingBox directBox = getEntityBoundingBox();
				double directLift = y;

				for (BoundingBox box : stepBoxes) {
					directLift = box.calculateYOffset(directBox, directLift);
				}
				directBox = directBox.offset(0.0D, directLift, 0.0D);
				double directX = reqX;

				for (BoundingBox box : stepBoxes) {
					directX = box.calculateXOffset(directBox, directX);
				}
				directBox = directBox.offset(directX, 0.0D, 0.0D);
				double directZ = reqZ;

				for (BoundingBox box : stepBoxes) {
					directZ = box.calculateZOffset(directBox, directZ);
				}
				directBox = directBox.offset(0.0D, 0.0D, directZ);
				double sweptDistSq = sweptX * sweptX + sweptZ * sweptZ;
				double directDistSq = directX * directX + directZ * directZ;

				// The candidate covering more horizontal distance wins. y is set to the negative
				// of its lift so the settle loop below lowers it back onto the surface.
				if (sweptDistSq > directDistSq) {
					x = sweptX;
					z = sweptZ;
					y = -sweptLift;
					setEntityBoundingBox(sweptBox);
				} else {
					x = directX;
					z = directZ;
					y = -directLift;
					setEntityBoundingBox(directBox);
				}

				for (BoundingBox box : stepBoxes) {
					y = box.calculateYOffset(getEntityBoundingBox(), y);
				}
				setEntityBoundingBox(getEntityBoundingBox().offset(0.0D, y, 0.0D));

				// A plain move at least as long as the stepped one is kept. For example, a plain x
				// of 0 against a one-block ledge loses to a stepped x of 0.2.
				if (plainX * plainX + plainZ * plainZ >= x * x + z * z) {
					x = plainX;
					y = plainY;
					z = plainZ;
					setEntityBoundingBox(plainBox);
				}
			}
			resetPositionToBB();
			// Flags come from comparing requested and actual deltas. onGround holds only when a
			// downward move was cut: for example, reqY -0.08 clipped to 0 sets both
			// collidedVertically and onGround.
			collidedHorizontally = reqX != x || reqZ != z;
			collidedVertically = reqY != y;
			onGround = collidedVertically && reqY < 0.0D;
			collided = collidedHorizontally || collidedVertically;
			int blockX = ExtMath.floord(posX);
			// Probing 0.2 below the feet finds the block being stood on. posY 64.0 gives
			// floor(63.8)=63 rather than the air cell at 64.
			int blockY = ExtMath.floord(posY - 0.20000000298023224D);
			int blockZ = ExtMath.floord(posZ);
			LocalPos groundPos = new LocalPos(blockX, blockY, blockZ);
			Block groundBlock = worldObj.getState(groundPos).getBlock();
			// Called before motion is zeroed, with the clipped y.
			updateFallState(y, onGround, groundBlock, groundPos);

			// Each blocked axis loses its motion, so the entity does not keep pushing into the
			// wall.
			if (reqX != x) {
				motionX = 0.0D;
			}

			if (reqZ != z) {
				motionZ = 0.0D;
			}

			// This also fires when an upward move hits a ceiling, since any vertical clip counts.
			if (reqY != y) {
				groundBlock.onLandMove(this);
			}

			// Distance is scaled by 0.6, and vertical movement counts only on ladders. Once the
			// total passes nextStepDist, that threshold moves to the next whole number and a sound
			// plays. For example, 2.9 plus 0.5 gives 3.4, which exceeds 3, so the threshold
			// becomes 4.
			if (canTriggerWalking() && !sneakingOnGround && vehicle == null) {
				double movedX = posX - startX;
				double movedY = posY - startY;
				double movedZ = posZ - startZ;

				if (!groundBlock.isLadder()) {
					movedY = 0.0D;
				}
				if (groundBlock != null && onGround) {
					groundBlock.onCollideMove(groundPos, this);
				}
				stepDistMod = ((float) (stepDistMod + ExtMath.sqrtd(movedX * movedX + movedY * movedY + movedZ * movedZ) * 0.6D));
				if (stepDistMod > nextStepDist && groundBlock != BlockMap.air) {
					nextStepDist = ((int) stepDistMod + 1);
					if (isInLiquid()) {
						float volume = ExtMath.sqrtd(motionX * motionX * 0.20000000298023224D + motionY * motionY + motionZ * motionZ * 0.20000000298023224D) * 0.35F;
						if (volume > 1.0F) {
							volume = 1.0F;
						}
					}
					playStepSound(groundPos, groundBlock);
				}
			}
			// Runs after the position is final, so blocks see where the entity ended up.
			doBlockCollisions();
			boolean wet = isWet();

			// Flames deal 1 damage per move. When the entity is dry, fire counts up from
			// -fireResistance, and reaching exactly 0 ignites it for 8 seconds; with
			// fireResistance 1, that takes one move in flames. Away from flames, a non-burning
			// entity is reset to that negative grace value.
			if (worldObj.isFlammableWithin(getEntityBoundingBox().contract(0.001D, 0.001D, 0.001D))) {
				dealFireDamage(1);

				if (!wet) {
					fire++;

					if (fire == 0) {
						setFire(8);
					}
				}
			} else if (fire <= 0) {
				fire = -fireResistance;
			}

			// Wetness puts out burning and restores the grace value.
			if (wet && fire > 0) {
				worldObj.playSoundAtEntity(this, SoundsAll.FIZZ, 0.7F);
				fire = -fireResistance;
			}
		}
	}

	private void resetPositionToBB() {
		// The inverse of setPosition: X and Z are taken from the box centre and Y from its bottom.
		posX = (getEntityBoundingBox().minX + getEntityBoundingBox().maxX) / 2.0D;
		posY = getEntityBoundingBox().minY;
		posZ = (getEntityBoundingBox().minZ + getEntityBoundingBox().maxZ) / 2.0D;
	}

	protected void doBlockCollisions() {
		// Insetting by 0.001 excludes blocks merely touching a face. For example, maxX 11.0
		// becomes 10.999, so only block column 10 is visited.
		LocalPos min = new LocalPos(getEntityBoundingBox().minX + 0.001D, getEntityBoundingBox().minY + 0.001D, getEntityBoundingBox().minZ + 0.001D);
		LocalPos max = new LocalPos(getEntityBoundingBox().maxX - 0.001D, getEntityBoundingBox().maxY - 0.001D, getEntityBoundingBox().maxZ - 0.001D);

		// Nothing is triggered when any part of the region is not loaded.
		if (!worldObj.isAreaLoaded(min, max)) {
			return;
		}

		for (int i = min.getX(); i <= max.getX(); ++i) {
			for (int j = min.getY(); j <= max.getY(); ++j) {
				for (int k = min.getZ(); k <= max.getZ(); ++k) {
					LocalPos pos = new LocalPos(i, j, k);
					State state = worldObj.getState(pos);
					// For every overlapped block, onCollideUpdate runs first, then onCollide.
					state.getBlock().onCollideUpdate(this);
					state.getBlock().onCollide(worldObj, pos, state, this);
				}
			}
		}
	}

	protected void playStepSound(LocalPos pos, Block blockIn) {
		// A snow block directly above the ground block takes over the sound. Glass is played as
		// stone, and air and liquids make no sound.
		Block block = worldObj.getState(pos.up()).getBlock();

		if (block instanceof BlockSnow) {
			BlockSnow blocksnow = (BlockSnow) block;
			playSound(blocksnow.getSound(), 0.15F);
		} else if (blockIn != BlockMap.air && !blockIn.isLiquid()) {
			playSound(blockIn.getSound().equals(SoundsAll.GLASS) ? SoundsAll.STONE : blockIn.getSound(), 0.15F);
		}
	}

	public void playSound(String name, float volume) {
		worldObj.playSoundAtEntity(this, name, volume);
	}

	protected boolean canTriggerWalking() {
		return true;
	}

	/**
	 * While airborne, a negative y adds its magnitude to fallDistance; three moves of -0.5 give
	 * 1.5. On landing, ignoreFall absorbs one landing. Otherwise a non-null block handles it
	 * through onLandUpdate, or fall is called directly. The distance then resets.
	 */
	protected void updateFallState(double y, boolean onGroundIn, Block blockIn, LocalPos pos) {
		if (onGroundIn) {
			if (fallDistance > 0.0F) {
				if (ignoreFall) {
					ignoreFall = false;
				} else if (blockIn != null) {
					blockIn.onLandUpdate(pos, this, fallDistance);
				} else {
					fall(fallDistance, 1.0F);
				}
				fallDistance = 0.0F;
			}
		} else if (y < 0.0D) {
			fallDistance = ((float) (fallDistance - y));
		}
	}

	public BoundingBox getOwnCollision(Entity entityIn) {
		return null;
	}

	public BoundingBox getOtherCollision(Entity entityIn) {
		return null;
	}

	protected void dealFireDamage(int amount) {
		if (!isImmuneToFire() && Vars.damageFire) {
			attackEntityFrom(DamageSource.inFire, amount);
		}
	}

	public boolean isImmuneToFire() {
		return false;
	}

	public void fall(float distance, float damageMultiplier) {
		// The base version only passes the fall on to a passenger.
		if (passenger != null) {
			passenger.fall(distance, damageMultiplier);
		}
	}

	public boolean isWet() {
		// The true flag is passed for wetness and false for downfall. Both check the block at the
		// feet and the block at head height.
		return inLiquid || worldObj.isRainingAt(new LocalPos(posX, posY, posZ), true) || worldObj.isRainingAt(new LocalPos(posX, posY + height, posZ), true);
	}

	public boolean isInDownfall() {
		return worldObj.isRainingAt(new LocalPos(posX, posY, posZ), false) || worldObj.isRainingAt(new LocalPos(posX, posY + height, posZ), false);
	}

	public boolean isInLiquid() {
		return inLiquid;
	}

	public boolean handleWaterMovement() {
		// The box is reduced vertically by 0.4 through expand and contracted by 0.001 before the
		// liquid test. A splash plays only on entry and not on the first tick. Staying in liquid
		// halves fallDistance every tick and keeps fire at 0.
		if (worldObj.handleLiquidAcceleration(getEntityBoundingBox().expand(0.0D, -0.4000000059604645D, 0.0D).contract(0.001D, 0.001D, 0.001D), this)) {
			if (!inLiquid && !firstUpdate) {
				onEnterLiquid();
			}
			fallDistance *= 0.5F;
			inLiquid = true;
			fire = 0;
		} else {
			inLiquid = false;
		}
		return inLiquid;
	}

	protected void onEnterLiquid() {
		// Horizontal speed is weighted by 0.2. A straight drop at motionY -1 gives volume 0.2,
		// capped at 1.
		float volume = ExtMath.sqrtd(motionX * motionX * 0.20000000298023224D + motionY * motionY + motionZ * motionZ * 0.20000000298023224D) * 0.2F;
		if (volume > 1.0F) {
			volume = 1.0F;
		}
		playSound(SoundsAll.SPLASH, volume);
	}

	public boolean isInsideOfLiquid() {
		// Checks the block at eye height. The eyes count as submerged only when they are below the
		// liquid surface computed from its level; for example, block Y 64 with f 0.2 puts the
		// surface at 64.8.
		double eyeY = posY + getEyeHeight();
		LocalPos pos = new LocalPos(posX, eyeY, posZ);
		State state = worldObj.getState(pos);
		Block block = state.getBlock();
		if (block.isColdLiquid()) {
			float f = BlockLiquid.getLiquidHeightPercent(state.getValue(IBlockLiquid.LEVEL)) - 0.11111111F;
			float surfaceY = pos.getY() + 1 - f;
			if (eyeY < surfaceY) {
				return true;
			}
			return false;
		}
		return false;
	}

	public boolean isInMolten() {
		// The box is shrunk by 0.1 horizontally and 0.4 vertically before testing, so grazing
		// contact does not count.
		return worldObj.isMaterialInMolten(getEntityBoundingBox().expand(-0.10000000149011612D, -0.4000000059604645D, -0.10000000149011612D));
	}

	public void moveFlying(float strafe, float forward, float friction) {
		// The input length is raised to at least 1 before dividing, so combined strafe and forward
		// input is no faster than a single direction. Inputs whose squared length is below 1e-4
		// are ignored. For example, forward=1 with friction 0.1 at yaw 0 adds 0.1 to motionZ, and
		// at yaw 90 it subtracts 0.1 from motionX.
		float f = strafe * strafe + forward * forward;

		if (f >= 1.0E-4F) {
			f = ExtMath.sqrtf(f);
			if (f < 1.0F) {
				f = 1.0F;
			}
			f = friction / f;
			strafe *= f;
			forward *= f;
			float sinYaw = ExtMath.sin(rotYaw * 3.1415927F / 180.0F);
			float cosYaw = ExtMath.cos(rotYaw * 3.1415927F / 180.0F);
			motionX += (strafe * cosYaw - forward * sinYaw);
			motionZ += (forward * cosYaw + strafe * sinYaw);
		}
	}

	public void setWorld(World worldIn) {
		worldObj = worldIn;
	}

	public void setPositionAndRotation(double x, double y, double z, float yaw, float pitch) {
		// Setting prev equal to current removes interpolation, so the entity appears at the new
		// place immediately.
		posX = x;
		prevX = x;
		posY = y;
		prevY = y;
		posZ = z;
		prevZ = z;
		rotYaw = yaw;
		prevYaw = yaw;
		rotPitch = pitch;
		prevPitch = pitch;
		double yawDiff = prevYaw - yaw;

		if (yawDiff < -180.0D) {
			prevYaw += 360.0F;
		}
		if (yawDiff >= 180.0D) {
			prevYaw -= 360.0F;
		}
		setPosition(posX, posY, posZ);
		setRotation(yaw, pitch);
	}

	/**
	 * Also resets lastTickPos, which setPositionAndRotation leaves alone. Rotation is stored
	 * without being wrapped.
	 */
	public void setLocationAndAngles(double x, double y, double z, float yaw, float pitch) {
		posX = x;
		prevX = x;
		lastTickPosX = x;
		posY = y;
		prevY = y;
		lastTickPosY = y;
		posZ = z;
		prevZ = z;
		lastTickPosZ = z;
		rotYaw = yaw;
		rotPitch = pitch;
		setPosition(posX, posY, posZ);
	}

	/**
	 * Computed in float precision, unlike the double-based distance methods below.
	 */
	public float getDistanceToEntity(Entity entityIn) {
		float dx = (float) (posX - entityIn.posX);
		float dy = (float) (posY - entityIn.posY);
		float dz = (float) (posZ - entityIn.posZ);
		return ExtMath.sqrtf(dx * dx + dy * dy + dz * dz);
	}

	public double getDistanceSq(double x, double y, double z) {
		double dx = posX - x;
		double dy = posY - y;
		double dz = posZ - z;
		return dx * dx + dy * dy + dz * dz;
	}

	public double getDistanceSq(LocalPos pos) {
		return pos.distanceSq(posX, posY, posZ);
	}

	public double getDistanceSqToCenter(LocalPos pos) {
		return pos.distanceSqCenter(posX, posY, posZ);
	}

	public double getDistance(double x, double y, double z) {
		double dx = posX - x;
		double dy = posY - y;
		double dz = posZ - z;
		return ExtMath.sqrtd(dx * dx + dy * dy + dz * dz);
	}

	public double getDistanceSqToEntity(Entity entityIn) {
		double dx = posX - entityIn.posX;
		double dy = posY - entityIn.posY;
		double dz = posZ - entityIn.posZ;
		return dx * dx + dy * dy + dz * dz;
	}

	public void onCollideWithPlayer(Living entityIn) {
	}

	public void applyEntityCollision(Entity entityIn) {
		// Pushes two entities apart along X and Z, using the larger axis gap. Example: a gap of 4
		// on X has square root 2, giving 2; scaled by min(1, 1/2) this becomes 1, and ×0.05 gives
		// 0.05, applied in opposite directions to each. Gaps below 0.01 push nothing, and an
		// entity carrying a passenger is not moved.
		if (entityIn.passenger != this && entityIn.vehicle != this && !entityIn.noClip && !noClip) {
			double dx = entityIn.posX - posX;
			double dz = entityIn.posZ - posZ;
			double absX = dx < 0.0D ? -dx : dx;
			double absZ = dz < 0.0D ? -dz : dz;
			double dist = absX > absZ ? absX : absZ;
			if (dist >= 0.009999999776482582D) {
				dist = ExtMath.sqrtd(dist);
				dx /= dist;
				dz /= dist;
				double scale = 1.0D / dist;
				if (scale > 1.0D) {
					scale = 1.0D;
				}
				dx *= scale;
				dz *= scale;
				dx *= 0.05000000074505806D;
				dz *= 0.05000000074505806D;
				if (passenger == null) {
					addVelocity(-dx, 0.0D, -dz);
				}

				if (entityIn.passenger == null) {
					entityIn.addVelocity(dx, 0.0D, dz);
				}
			}
		}
	}

	public void addVelocity(double x, double y, double z) {
		motionX += x;
		motionY += y;
		motionZ += z;
	}

	public void addKnockback(double x, double y, double z) {
		// Every knockback component is multiplied by the global knockback factor.
		float mult = Vars.knockback;
		addVelocity(x * mult, y * mult, z * mult);
	}

	protected void setBeenAttacked() {
		veloChanged = true;
	}

	/**
	 * The base version only flags a velocity change and reports that no damage was taken.
	 */
	public boolean attackEntityFrom(DamageSource source, int amount) {
		setBeenAttacked();
		return false;
	}

	public boolean canBeCollidedWith() {
		return false;
	}

	public boolean canBePointed() {
		return canBeCollidedWith();
	}

	public boolean canBePushed() {
		return false;
	}

	/**
	 * Saves a vehicle nested inside its rider. It needs a registered name and a living entity.
	 */
	public boolean writeMount(TagObject compound) {
		String s = Objects.getName(getClass());
		if (dead || s == null) {
			return false;
		}
		compound.setString("id", s);
		writeTags(compound);
		return true;
	}

	public boolean writeOptional(TagObject compound) {
		String s = Objects.getName(getClass());

		// Unlike writeMount, this refuses an entity carrying a non-player passenger. Such an
		// entity is written by its rider under "Riding" instead.
		if (dead || s == null || passenger != null && !passenger.isPlayer()) {
			return false;
		}
		compound.setString("id", s);
		writeTags(compound);
		return true;
	}

	public void writeTags(TagObject compound) {
		compound.setDouble("PosX", posX);
		compound.setDouble("PosY", posY);
		compound.setDouble("PosZ", posZ);
		compound.setDouble("MotionX", motionX);
		compound.setDouble("MotionY", motionY);
		compound.setDouble("MotionZ", motionZ);
		compound.setFloat("Yaw", rotYaw);
		compound.setFloat("Pitch", rotPitch);
		compound.setFloat("FallDistance", fallDistance);
		// Fire is stored as a short, so the tick count is truncated to 16 bits.
		compound.setShort("Fire", (short) fire);
		compound.setBool("OnGround", onGround);
		writeEntity(compound);

		// Players do not save their vehicle. For other entities, the vehicle is nested under
		// "Riding" only when writeMount accepts it.
		if (vehicle != null && !isPlayer()) {
			TagObject tag = new TagObject();
			if (vehicle.writeMount(tag)) {
				compound.setObject("Riding", tag);
			}
		}
	}

	public void readTags(TagObject compound) {
		motionX = compound.getDouble("MotionX");
		motionY = compound.getDouble("MotionY");
		motionZ = compound.getDouble("MotionZ");

		// A stored motion component above 10 in magnitude is discarded as 0.
		if (Math.abs(motionX) > 10.0D) {
			motionX = 0.0D;
		}
		if (Math.abs(motionY) > 10.0D) {
			motionY = 0.0D;
		}
		if (Math.abs(motionZ) > 10.0D) {
			motionZ = 0.0D;
		}

		double x = compound.getDouble("PosX");
		// The position is written into current, last-tick and previous values, so the loaded
		// entity does not interpolate from the origin.
		posX = x;
		lastTickPosX = x;
		prevX = x;
		double y = compound.getDouble("PosY");
		posY = y;
		lastTickPosY = y;
		prevY = y;
		double z = compound.getDouble("PosZ");
		posZ = z;
		lastTickPosZ = z;
		prevZ = z;
		prevYaw = rotYaw = compound.getFloat("Yaw");
		prevPitch = rotPitch = compound.getFloat("Pitch");
		setRotationYawHead(rotYaw);
		setRenderYawOffset(rotYaw);
		fallDistance = compound.getFloat("FallDistance");
		fire = compound.getShort("Fire");
		onGround = compound.getBool("OnGround");
		setPosition(posX, posY, posZ);
		setRotation(rotYaw, rotPitch);
		// The subclass data is read after the base fields. The position is applied again
		// afterward, so a size change made in readEntity is reflected in the box.
		readEntity(compound);

		if (shouldSetPosAfterLoading()) {
			setPosition(posX, posY, posZ);
		}
	}

	protected boolean shouldSetPosAfterLoading() {
		return true;
	}

	protected abstract void readEntity(TagObject tag);

	protected abstract void writeEntity(TagObject tag);

	public void dropItem(Item itemIn, int size) {
		dropItemWithOffset(itemIn, size, 0.0F);
	}

	public void dropItemWithOffset(Item itemIn, int size, float offsetY) {
		entityDropItem(new ItemStack(itemIn, size), offsetY);
	}

	public void entityDropItem(ItemStack itemStackIn, float offsetY) {
		// Empty stacks and stacks whose item is null or isDmItem produce nothing. Otherwise a Drop
		// spawns at the feet, raised by offsetY, with the default pickup delay.
		if (!itemStackIn.isEmpty()) {
			if (itemStackIn.getItem() == null || itemStackIn.getItem().isDmItem()) {
				return;
			}
			Drop drop = new Drop(worldObj, posX, posY + offsetY, posZ, itemStackIn);
			drop.setDefaultPickupDelay();
			worldObj.spawnEntityInWorld(drop);
		}
	}

	public abstract String getName();

	public final String getRawName() {
		return Color.stripCodes(getName());
	}

	public final String getEnclosedName(Color reset) {
		// The name is wrapped in dark gray brackets and followed by the given reset, or by a fixed
		// character when reset is null.
		return Color.DARK_GRAY + "[" + getName() + Color.DARK_GRAY + "]" + (reset == null ? (Object) Character.valueOf('\uf000') : (Object) reset);
	}

	public boolean isEntityAlive() {
		return !dead;
	}

	public boolean isEntityInsideOpaqueBlock() {
		if (noClip) {
			return false;
		}
		// Starting at Integer.MIN_VALUE guarantees the first sample is tested. After that, a
		// sample in the same block as the previous one is skipped.
		MutablePos pos = new MutablePos(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);

		for (int i = 0; i < 8; ++i) {
			// Bits 0, 1 and 2 of i select the sign of the Y, X and Z offsets. The eight corners
			// lie ±0.05 around eye height and ±0.4·width horizontally; width 0.6 gives ±0.24.
			int y = ExtMath.floord(posY + ((i >> 0) % 2 - 0.5F) * 0.1F + getEyeHeight());
			int x = ExtMath.floord(posX + ((i >> 1) % 2 - 0.5F) * width * 0.8F);
			int z = ExtMath.floord(posZ + ((i >> 2) % 2 - 0.5F) * width * 0.8F);

			if (pos.getX() != x || pos.getY() != y || pos.getZ() != z) {
				pos.set(x, y, z);

				if (worldObj.getState(pos).getBlock().isOpaque()) {
					return true;
				}
			}
		}
		return false;
	}

	public void interactFirst(Living player, ItemControl action) {
		// A primary action from a different entity makes it swing and attack this one.
		if (action == ItemControl.PRIMARY && canAttackWithItem() && this != player) {
			player.swingItem();
			player.attackTargetEntityWithCurrentItem(this);
		}
	}

	public String getActionDesc(ItemControl action) {
		return null;
	}

	/**
	 * The vehicle must be non-null when this is called. Motion is zeroed so the rider does not
	 * drift, its own tick runs, and then the vehicle repositions it.
	 */
	public void updateRidden() {
		if (vehicle.dead) {
			vehicle = null;
		} else {
			motionX = 0.0D;
			motionY = 0.0D;
			motionZ = 0.0D;
			onUpdate();

			if (vehicle != null) {
				vehicle.updateRiderPosition();
			}
		}
	}

	public void updateRiderPosition() {
		if (passenger != null) {
			// The passenger sits at the vehicle's Y plus mountedYOffset (0.75 of its height) plus
			// the passenger's own offset.
			passenger.setPosition(posX, posY + getMountedYOffset() + passenger.getYOffset(), posZ);
		}
	}

	public double getYOffset() {
		return 0.0D;
	}

	public double getMountedYOffset() {
		return height * 0.75D;
	}

	public void teleport(double x, double y, double z, float yaw, float pitch) {
		// X and Z are clamped to ±1535; Y is not clamped. Both rider links are cleared before the
		// entity moves.
		double t = 1535.0D;
		x = ExtMath.clampd(x, -t, t);
		z = ExtMath.clampd(z, -t, t);
		unmount();
		setLocationAndAngles(x, y, z, yaw, pitch);
		setRotationYawHead(yaw);
	}

	public final void teleport(Position pos) {
		teleport(pos.x(), pos.y(), pos.z(), pos.yaw(), pos.pitch());
	}

	public void mountEntity(Entity entityIn) {
		// Passing null dismounts: the entity is placed on top of the vehicle's box and both links
		// are cleared.
		if (entityIn == null) {
			if (vehicle != null) {
				setLocationAndAngles(vehicle.posX, vehicle.getEntityBoundingBox().minY + vehicle.height, vehicle.posZ, rotYaw, rotPitch);
				vehicle.passenger = null;
			}
			vehicle = null;
		} else {
			if (vehicle != null) {
				vehicle.passenger = null;
			}
			if (entityIn != null) {
				// Mounting is refused when this entity already appears in the target's vehicle
				// chain, since that would make a loop.
				for (Entity entity = entityIn.vehicle; entity != null; entity = entity.vehicle) {
					if (entity == this) {
						return;
					}
				}
			}
			vehicle = entityIn;
			entityIn.passenger = this;
		}
	}

	public float getCollisionBorderSize() {
		return 0.1F;
	}

	public abstract EntityType getType();

	public Vec3 getLookVec() {
		return null;
	}

	public void setPortal(PortalType dim) {
		unmount();
		inPortal = dim;
	}

	public void unmount() {
		// The passenger is dismounted first, then this entity leaves its own vehicle.
		if (passenger != null) {
			passenger.mountEntity(null);
		}
		mountEntity(null);
	}

	public boolean hasFire() {
		if (fire > 0) {
			return true;
		}
		return false;
	}

	public boolean isRiding() {
		if (vehicle != null) {
			return true;
		}
		return false;
	}

	public boolean isSneaking() {
		return false;
	}

	public void setPositionAndUpdate(double x, double y, double z) {
		setLocationAndAngles(x, y, z, rotYaw, rotPitch);
	}

	public void onDataWatcherUpdate(int dataID) {
	}

	public Side getHorizontalFacing() {
		// Yaw is converted to quarter turns, rounded, and masked to 0–3. For example, yaw 100
		// gives floor(1.61)=1, and yaw -90 gives floor(-0.5)=-1, which masks to 3.
		return Side.getHorizontal(ExtMath.floord(rotYaw * 4.0F / 360.0F + 0.5D) & 3);
	}

	public boolean isVisibleTo(Living player) {
		return true;
	}

	public final BoundingBox getEntityBoundingBox() {
		return bbox;
	}

	public final void setEntityBoundingBox(BoundingBox bb) {
		bbox = bb;
	}

	public float getEyeHeight() {
		return height * 0.85F;
	}

	public boolean isOutsideBorder() {
		return outsideBorder;
	}

	public void setOutsideBorder(boolean outsideBorder) {
		this.outsideBorder = outsideBorder;
	}

	public final LocalPos getPosition() {
		// Raised half a block before conversion to a block position.
		return new LocalPos(posX, posY + 0.5D, posZ);
	}

	public boolean isImmuneToExplosions() {
		return false;
	}

	public void onStruckByLightning(Lightning bolt) {
		// The damage is drawn between bolt.damage and bolt.damage*3/2 using integer division, so
		// damage 5 gives an upper bound of 7. Fire uses the same count-up-to-zero rule as contact
		// with flames.
		if (Vars.damageLightning && bolt.damage > 0) {
			attackEntityFrom(DamageSource.causeLightningDamage(bolt.summoner), worldObj.rand.range(bolt.damage, bolt.damage * 3 / 2));
		}

		if (bolt.fire) {
			fire++;

			if (fire == 0) {
				setFire(8);
			}
		}
	}

	public void applyEnchantments(Living entityLivingBaseIn, Entity entityIn) {
		if (entityIn instanceof Living) {
			EnchantmentHelper.applyThornEnchantments((Living) entityIn, entityLivingBaseIn);
		}
		EnchantmentHelper.applyArthropodEnchantments(entityLivingBaseIn, entityIn);
	}

	/**
	 * Counts as full when the block's collision box has an average edge length of at least 1.
	 */
	private boolean isBlockFullCube(LocalPos pos) {
		State state = worldObj.getState(pos);
		BoundingBox box = state.getBlock().getCollision(pos, state);
		if (box != null && box.getAverageEdgeLength() >= 1.0d) {
			return true;
		}
		return false;
	}

	/**
	 * Returns false when nothing collides and the containing cell is not full. Otherwise it
	 * chooses the nearest open face among west, east, up, north and south by the entity's fraction
	 * within the cell. Strict comparisons give ties to the earlier face, and up is the default
	 * when none is open. For example, fracX 0.2 with the west neighbour open and no nearer face
	 * sets motionX to -speed, where speed is 0.1–0.3.
	 */
	protected boolean pushOutOfBlocks(double x, double y, double z) {
		LocalPos pos = new LocalPos(x, y, z);
		double fracX = x - pos.getX();
		double fracY = y - pos.getY();
		double fracZ = z - pos.getZ();
		List<BoundingBox> list = worldObj.getCollisionBoxes(getEntityBoundingBox());

		if (list.isEmpty() && !isBlockFullCube(pos)) {
			return false;
		}
		int dir = 3;
		double nearest = 9999.0D;

		if (!isBlockFullCube(pos.west()) && fracX < nearest) {
			nearest = fracX;
			dir = 0;
		}

		if (!isBlockFullCube(pos.east()) && 1.0D - fracX < nearest) {
			nearest = 1.0D - fracX;
			dir = 1;
		}

		if (!isBlockFullCube(pos.up()) && 1.0D - fracY < nearest) {
			nearest = 1.0D - fracY;
			dir = 3;
		}

		if (!isBlockFullCube(pos.north()) && fracZ < nearest) {
			nearest = fracZ;
			dir = 4;
		}

		if (!isBlockFullCube(pos.south()) && 1.0D - fracZ < nearest) {
			nearest = 1.0D - fracZ;
			dir = 5;
		}

		float speed = rand.floatv() * 0.2F + 0.1F;

		if (dir == 0) {
			motionX = -speed;
		}

		if (dir == 1) {
			motionX = speed;
		}

		if (dir == 3) {
			motionY = speed;
		}

		if (dir == 4) {
			motionZ = -speed;
		}

		if (dir == 5) {
			motionZ = speed;
		}
		return true;
	}

	public void setInWeb() {
		// Fall distance resets at once. The flag is consumed by the next moveEntity call.
		inWeb = true;
		fallDistance = 0.0F;
	}

	public float getRotationYawHead() {
		return 0.0F;
	}

	public void setRotationYawHead(float rotation) {
	}

	public void setRenderYawOffset(float offset) {
	}

	public boolean canAttackWithItem() {
		return true;
	}

	public boolean hitByEntity(Entity entityIn) {
		return false;
	}

	public void copyLocationAndAnglesFrom(Entity entityIn) {
		setLocationAndAngles(entityIn.posX, entityIn.posY, entityIn.posZ, entityIn.rotYaw, entityIn.rotPitch);
	}

	public void copyDataFromOld(Entity entityIn) {
		// Copies through a tag round trip, so subclass writeEntity and readEntity data transfer
		// too, along with the base fields.
		TagObject nbtTagCompound = new TagObject();
		entityIn.writeTags(nbtTagCompound);
		readTags(nbtTagCompound);
	}

	public boolean isPushedByWater() {
		return true;
	}

	public boolean isMagnetic() {
		return false;
	}

	public boolean hasSpawnVelocity() {
		return false;
	}

	public int getPacketData() {
		return 0;
	}

	public boolean isPlayer() {
		return false;
	}

	public Position getPos() {
		// A new snapshot; later movement does not change it.
		return new Position(posX, posY, posZ, rotYaw, rotPitch);
	}

	public String getInfo(Living player) {
		return null;
	}
}
