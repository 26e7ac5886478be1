/*
 * Keeps one entity's state in step with the players who can see it. Each call to sendChangesTo
 * refreshes which of the given players track the entity, but only on the first call or after a
 * move of more than 4 blocks. It then compares the current fixed-point position, rotation, head
 * yaw, motion and metadata with the last values sent, and sends the smallest packet that covers
 * the change to every tracking player. sendTo adds a player and sends the full spawn data, or
 * removes a player who can no longer see the entity. The tracking set and the last-sent values are
 * shared by all of these methods.
 */
package server.world;

import common.data.Equipment;
import common.log.Log;
import common.network.PacketOutgoing;
import common.util.ExtMath;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import server.ai.LivingAi;
import server.effect.StatusEffect;
import server.entity.DataWatcher;
import server.entity.Entity;
import server.entity.living.Living;
import server.entity.projectile.Arrow;
import server.item.ItemStack;
import server.packet.SPacketEntityAttach;
import server.packet.SPacketEntityEffect;
import server.packet.SPacketEntityEquipment;
import server.packet.SPacketEntityHeadLook;
import server.packet.SPacketEntityLook;
import server.packet.SPacketEntityLookMove;
import server.packet.SPacketEntityMetadata;
import server.packet.SPacketEntityRelMove;
import server.packet.SPacketEntityTeleport;
import server.packet.SPacketEntityVelocity;
import server.packet.SPacketSpawnMob;
import server.packet.SPacketSpawnObject;

public class EntityTrackerEntry {
	public final Entity tracked;
	/**
	 * Players who got the spawn packets and now get updates; only sendTo and
	 * removeFromTrackedPlayers change it.
	 */
	private final Set<Living> tracking = new HashSet<>();
	/**
	 * Vehicle last announced, compared by reference.
	 */
	private Entity lastRiding;
	/**
	 * Last position sent, in the same 1/32 units; unmounted it changes only when a move crosses
	 * the threshold.
	 */
	private int encodedPosX;
	private int encodedPosY;
	private int encodedPosZ;
	private int encodedRotationYaw;
	private int encodedRotationPitch;
	/**
	 * Last head yaw sent, in 1/256 turns.
	 */
	private int lastHeadMotion;
	/**
	 * Last velocity sent; changes are measured against it.
	 */
	private double lastTrackedEntityMotionX;
	private double lastTrackedEntityMotionY;
	private double lastTrackedEntityMotionZ;
	/**
	 * Counts calls to sendChangesTo; every 60th call forces a movement update and, while riding,
	 * an attach resend.
	 */
	private int updateCounter;
	/**
	 * Position at the last visibility refresh, not the last position sent.
	 */
	private double lastTrackedEntityPosX;
	private double lastTrackedEntityPosY;
	private double lastTrackedEntityPosZ;
	private boolean firstUpdateDone;
	/**
	 * Unmounted calls since the last teleport; above 400 a full teleport replaces relative
	 * packets.
	 */
	private int ticksSinceLastForcedTeleport;
	/**
	 * True if the previous call ran the riding branch; forces a teleport on the first call after
	 * dismounting.
	 */
	private boolean ridingEntity;
	/**
	 * Ground flag last sent; any change forces a teleport.
	 */
	private boolean onGround;

	public EntityTrackerEntry(Entity entity) {
		this.tracked = entity;
		// positions in 1/32 block units, angles in 1/256 of a full turn
		this.encodedPosX = ExtMath.floord(entity.posX * 32.0D);
		this.encodedPosY = ExtMath.floord(entity.posY * 32.0D);
		this.encodedPosZ = ExtMath.floord(entity.posZ * 32.0D);
		// Example: a yaw of 90 degrees gives floor(90 * 256 / 360) = 64.
		this.encodedRotationYaw = ExtMath.floorf((entity.rotYaw * 256.0F) / 360.0F);
		this.encodedRotationPitch = ExtMath.floorf((entity.rotPitch * 256.0F) / 360.0F);
		this.lastHeadMotion = ExtMath.floorf((entity.getRotationYawHead() * 256.0F) / 360.0F);
		this.onGround = entity.onGround;
	}

	/**
	 * Two entries are equal when they track the same entity id, matching hashCode, so a hash set
	 * holds one entry per entity.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof EntityTrackerEntry entry && entry.tracked.getId() == tracked.getId();
	}

	@Override
	public int hashCode() {
		return tracked.getId();
	}

	/**
	 * Returns true only if the tracked entity is a player and the visibility refresh ran during
	 * this call.
	 */
	public boolean sendChangesTo(List<Living> players) {
		boolean playerSent = false;

		// Refresh on the first call or after moving more than 4 blocks from the last refresh
		// point; moving 3 blocks on x and 3 on z gives 18 > 16 and refreshes.
		if (!this.firstUpdateDone || this.tracked.getDistanceSq(this.lastTrackedEntityPosX, this.lastTrackedEntityPosY, this.lastTrackedEntityPosZ) > 16.0D) {
			this.lastTrackedEntityPosX = this.tracked.posX;
			this.lastTrackedEntityPosY = this.tracked.posY;
			this.lastTrackedEntityPosZ = this.tracked.posZ;
			this.firstUpdateDone = true;

			if (this.tracked.isPlayer()) {
				playerSent = true;
			}

			for (Living player : players) {
				sendTo(player);
			}
		}

		// Fires on any change of vehicle, including to null, which announces the dismount, and
		// every 60 calls while riding.
		if (this.lastRiding != this.tracked.vehicle || (this.tracked.vehicle != null && this.updateCounter % 60 == 0)) {
			this.lastRiding = this.tracked.vehicle;
			this.sendPacketToTrackedPlayers(new SPacketEntityAttach(false, this.tracked, this.tracked.vehicle));
		}

		if (this.tracked.vehicle == null) {
			++this.ticksSinceLastForcedTeleport;

			int posX = ExtMath.floord(this.tracked.posX * 32.0D);
			int posY = ExtMath.floord(this.tracked.posY * 32.0D);
			int posZ = ExtMath.floord(this.tracked.posZ * 32.0D);
			int yaw = ExtMath.floorf((this.tracked.rotYaw * 256.0F) / 360.0F);
			int pitch = ExtMath.floorf((this.tracked.rotPitch * 256.0F) / 360.0F);

			int dx = posX - this.encodedPosX;
			int dy = posY - this.encodedPosY;
			int dz = posZ - this.encodedPosZ;

			PacketOutgoing packet = null;
			// The move threshold is 4 units, an eighth of a block, and every 60th call counts as
			// moved anyway.
			boolean moved = Math.abs(dx) >= 4 || Math.abs(dy) >= 4 || Math.abs(dz) >= 4 || this.updateCounter % 60 == 0;
			// The turn threshold is 4 of 256 steps, about 5.6 degrees.
			boolean rotated = Math.abs(yaw - this.encodedRotationYaw) >= 4 || Math.abs(pitch - this.encodedRotationPitch) >= 4;

			// On the first call the counter is 0, so no movement packet is built, except for
			// arrows.
			if (this.updateCounter > 0 || this.tracked instanceof Arrow) {
				// Relative packets carry each delta as a signed byte, so it must lie in -128..127,
				// about 4 blocks; dx = 130, a long gap, a dismount or a ground change sends an
				// absolute teleport instead.
				if (dx >= -128 && dx < 128 && dy >= -128 && dy < 128 && dz >= -128 && dz < 128 && this.ticksSinceLastForcedTeleport <= 400 && !this.ridingEntity && this.onGround == this.tracked.onGround) {
					// A lone move or lone turn gets its own smaller packet; arrows, or a move and
					// turn together, use the combined one; with neither, packet stays null.
					if ((!moved || !rotated) && !(this.tracked instanceof Arrow)) {
						if (moved) {
							// The delta casts lose nothing thanks to the range check; angle casts
							// wrap modulo 256, so 200 becomes -56, the same angle.
							packet = new SPacketEntityRelMove(this.tracked.getId(), (byte) dx, (byte) dy, (byte) dz, this.tracked.onGround);
						} else if (rotated) {
							packet = new SPacketEntityLook(this.tracked.getId(), (byte) yaw, (byte) pitch, this.tracked.onGround);
						}
					} else {
						packet = new SPacketEntityLookMove(this.tracked.getId(), (byte) dx, (byte) dy, (byte) dz, (byte) yaw, (byte) pitch, this.tracked.onGround);
					}
				} else {
					this.onGround = this.tracked.onGround;
					this.ticksSinceLastForcedTeleport = 0;
					packet = new SPacketEntityTeleport(this.tracked.getId(), posX, posY, posZ, (byte) yaw, (byte) pitch, this.tracked.onGround);
				}
			}

			// Players get no velocity here. A change larger than 0.02 is sent, as is any change
			// that ends at zero motion: going from 0.01 to 0 gives 0.0001, below 0.0004, but is
			// sent so the stop is shown.
			if (!this.tracked.isPlayer()) {
				double deltaX = this.tracked.motionX - this.lastTrackedEntityMotionX;
				double deltaY = this.tracked.motionY - this.lastTrackedEntityMotionY;
				double deltaZ = this.tracked.motionZ - this.lastTrackedEntityMotionZ;
				double threshold = 0.02D;
				double deltaSq = deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ;
				if (deltaSq > threshold * threshold || (deltaSq > 0.0D && this.tracked.motionX == 0.0D && this.tracked.motionY == 0.0D && this.tracked.motionZ == 0.0D)) {
					this.lastTrackedEntityMotionX = this.tracked.motionX;
					this.lastTrackedEntityMotionY = this.tracked.motionY;
					this.lastTrackedEntityMotionZ = this.tracked.motionZ;
					this.sendPacketToTrackedPlayers(new SPacketEntityVelocity(this.tracked.getId(), this.lastTrackedEntityMotionX, this.lastTrackedEntityMotionY, this.lastTrackedEntityMotionZ));
				}
			}

			// The movement packet is sent after the velocity packet.
			if (packet != null) {
				this.sendPacketToTrackedPlayers(packet);
			}

			// Metadata changes also go to the tracked player itself.
			DataWatcher dataWatcher = this.tracked.getDataWatcher();
			if (dataWatcher.hasObjectChanged()) {
				this.sendPacketToTrackedAndSelf(new SPacketEntityMetadata(this.tracked.getId(), dataWatcher, false));
			}

			// Last-sent values move only when a threshold is crossed, so small drifts add up until
			// they reach 4 units instead of being dropped.
			if (moved) {
				this.encodedPosX = posX;
				this.encodedPosY = posY;
				this.encodedPosZ = posZ;
			}

			if (rotated) {
				this.encodedRotationYaw = yaw;
				this.encodedRotationPitch = pitch;
			}

			this.ridingEntity = false;
		} else {
			// While riding, only rotation and metadata are sent; the position is noted silently.
			int yaw = ExtMath.floorf((this.tracked.rotYaw * 256.0F) / 360.0F);
			int pitch = ExtMath.floorf((this.tracked.rotPitch * 256.0F) / 360.0F);
			boolean rotated = Math.abs(yaw - this.encodedRotationYaw) >= 4 || Math.abs(pitch - this.encodedRotationPitch) >= 4;
			if (rotated) {
				this.sendPacketToTrackedPlayers(new SPacketEntityLook(this.tracked.getId(), (byte) yaw, (byte) pitch, this.tracked.onGround));
				this.encodedRotationYaw = yaw;
				this.encodedRotationPitch = pitch;
			}

			this.encodedPosX = ExtMath.floord(this.tracked.posX * 32.0D);
			this.encodedPosY = ExtMath.floord(this.tracked.posY * 32.0D);
			this.encodedPosZ = ExtMath.floord(this.tracked.posZ * 32.0D);
			DataWatcher dataWatchernew = this.tracked.getDataWatcher();
			if (dataWatchernew.hasObjectChanged()) {
				this.sendPacketToTrackedAndSelf(new SPacketEntityMetadata(this.tracked.getId(), dataWatchernew, false));
			}

			this.ridingEntity = true;
		}

		// Head yaw is checked in both branches with the same 4-step threshold.
		int headYaw = ExtMath.floorf((this.tracked.getRotationYawHead() * 256.0F) / 360.0F);
		if (Math.abs(headYaw - this.lastHeadMotion) >= 4) {
			this.sendPacketToTrackedPlayers(new SPacketEntityHeadLook(this.tracked, (byte) headYaw));
			this.lastHeadMotion = headYaw;
		}

		// Incremented after all checks, so the first call sees 0.
		++this.updateCounter;
		// A velocity change flagged on the entity is sent once, also to itself, then the flag is
		// cleared.
		if (this.tracked.veloChanged) {
			this.sendPacketToTrackedAndSelf(new SPacketEntityVelocity(this.tracked));
			this.tracked.veloChanged = false;
		}
		
		return playerSent;
	}

	/**
	 * The tracked entity is never in the set, because sendTo skips it.
	 */
	public void sendPacketToTrackedPlayers(PacketOutgoing packet) {
		for (Living player : this.tracking) {
			player.connection.sendPacket(packet);
		}
	}

	public void sendPacketToTrackedAndSelf(PacketOutgoing packet) {
		this.sendPacketToTrackedPlayers(packet);

		if (this.tracked.isPlayer()) {
			((Living) this.tracked).connection.sendPacket(packet);
		}
	}

	/**
	 * Tells every tracking player to remove the entity but leaves the set unchanged.
	 */
	public void sendDestroyEntityPacketToTrackedPlayers() {
		for (Living player : this.tracking) {
			player.connection.removeEntity(this.tracked);
		}
	}

	/**
	 * Does nothing for a player not tracking, so a repeat call sends no second removal.
	 */
	public void removeFromTrackedPlayers(Living player) {
		if (this.tracking.contains(player)) {
			player.connection.removeEntity(this.tracked);
			this.tracking.remove(player);
		}
	}

	/**
	 * Does nothing when the player is the tracked entity itself, or is visible and already
	 * tracking.
	 */
	public void sendTo(Living player) {
		if (player != this.tracked) {
			if (this.tracked.isVisibleTo(player)) {
				if (this.tracking.contains(player)) {
					return;
				}

				this.tracking.add(player);

				// The warning is only logged; the spawn packets are still sent.
				if (this.tracked.dead)
					Log.TICK.warn("Erstelle Spawn-Paket f\u00fcr entferntes Objekt");

				if (this.tracked instanceof Living living) {
					// Resets the shared head-yaw baseline so the next update does not resend it.
					this.lastHeadMotion = ExtMath.floorf((this.tracked.getRotationYawHead() * 256.0F) / 360.0F);
					player.connection.sendPacket(new SPacketSpawnMob(living));
				} else {
					player.connection.sendPacket(new SPacketSpawnObject(this.tracked));
				}

				if (!this.tracked.getDataWatcher().isBlank()) {
					player.connection.sendPacket(new SPacketEntityMetadata(this.tracked.getId(), this.tracked.getDataWatcher(), true));
				}

				// Resets the velocity baseline to what this player is about to get.
				this.lastTrackedEntityMotionX = this.tracked.motionX;
				this.lastTrackedEntityMotionY = this.tracked.motionY;
				this.lastTrackedEntityMotionZ = this.tracked.motionZ;

				// Only non-living entities get an explicit velocity packet here.
				if (!(this.tracked instanceof Living)) {
					player.connection.sendPacket(new SPacketEntityVelocity(this.tracked.getId(), this.tracked.motionX, this.tracked.motionY, this.tracked.motionZ));
				}

				if (this.tracked.vehicle != null) {
					player.connection.sendPacket(new SPacketEntityAttach(false, this.tracked, this.tracked.vehicle));
				}

				// The leash attach sets the flag to true; riding attaches use false.
				if (this.tracked instanceof Living && ((Living) this.tracked).getLeashedTo() != null) {
					player.connection.sendPacket(new SPacketEntityAttach(true, this.tracked, ((Living) this.tracked).getLeashedTo()));
				}

				if (this.tracked instanceof Living) {
					ItemStack heldItems = ((Living)this.tracked).getHeldItem();
					if(heldItems != null) {
						// The held item goes in slot 0 and armor in slot index + 1, shown through
						// LivingAi.getDisplayedArmor.
						player.connection.sendPacket(new SPacketEntityEquipment(this.tracked.getId(), 0, heldItems));
					}

					for (Equipment slot : Equipment.ARMOR) {
						ItemStack itemstack = ((Living) this.tracked).getArmor(slot);

						if (itemstack != null) {
							player.connection.sendPacket(new SPacketEntityEquipment(this.tracked.getId(), slot.getIndex()+1, LivingAi.getDisplayedArmor(itemstack)));
						}
					}
				}
				
				if (this.tracked instanceof Living) {
					Living living = (Living) this.tracked;
					
					// Each active status effect is sent on its own.
					for (StatusEffect effect : living.getEffects()) {
						player.connection.sendPacket(new SPacketEntityEffect(tracked.getId(), effect));
					}
				}
			} else if (this.tracking.contains(player)) {
				// The player can no longer see the entity, so they stop tracking it and are told
				// to remove it.
				this.tracking.remove(player);
				player.connection.removeEntity(this.tracked);
			}
		}
	}
}
