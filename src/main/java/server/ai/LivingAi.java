/*
 * Holds the AI and combat state of one Living entity and drives its per-tick behaviour. It keeps
 * stat modifiers, AI flags and stats, a combat log, movement helpers and two task schedulers, one
 * for choosing targets and one for behaviours. The constructor links itself into the entity's node
 * field, builds the helpers and calls setupTasks. Per tick, update runs sensing, target tasks,
 * behaviour tasks, navigation and the movement helpers, while updateItems keeps stat modifiers in
 * step with equipment. Damage enters through attack and attackEntity, which log hits for
 * getAttacking and the death message. initialize, both read methods and setupTasks must run in
 * that order because task setup depends on flags those methods load.
 */
package server.ai;

import common.assets.Part;
import common.assets.PartInfo;
import common.assets.PartSlot;
import common.data.Alignment;
import common.data.CharacterStat;
import common.data.Color;
import common.data.CommonFlag;
import common.data.Equipment;
import common.data.ItemControl;
import common.data.ParticleType;
import common.data.StatusType;
import common.util.ExtMath;
import common.util.LocalPos;
import common.util.Pair;
import common.util.Vec3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.function.Predicate;

import server.ai.pathfinding.PathNavigate;
import server.ai.pathfinding.PathNavigateClimber;
import server.ai.pathfinding.PathNavigateGround;
import server.ai.task.AIFireAttack;
import server.ai.task.AIFireballAttack;
import server.ai.task.AIFlyingBoxAttack;
import server.ai.task.AILookAround;
import server.ai.task.AIRaidFarm;
import server.ai.task.AIRandomFly;
import server.ai.task.AISlimeAttack;
import server.ai.task.AISlimeFaceRandom;
import server.ai.task.AISlimeFloat;
import server.ai.task.AISlimeHop;
import server.ai.task.AISmallFireballAttack;
import server.ai.task.EntityAIAttack;
import server.ai.task.EntityAIAvoidEntity;
import server.ai.task.EntityAIBase;
import server.ai.task.EntityAIExplode;
import server.ai.task.EntityAIFollowParent;
import server.ai.task.EntityAIHurt;
import server.ai.task.EntityAILeapAtTarget;
import server.ai.task.EntityAILookAtTalkingPlayer;
import server.ai.task.EntityAILookIdle;
import server.ai.task.EntityAIMoveTowardsRestriction;
import server.ai.task.EntityAINearestAttackableTarget;
import server.ai.task.EntityAINpcInteract;
import server.ai.task.EntityAINpcMate;
import server.ai.task.EntityAIOpenDoor;
import server.ai.task.EntityAIPanic;
import server.ai.task.EntityAIPlay;
import server.ai.task.EntityAISwimNavigate;
import server.ai.task.EntityAISwimming;
import server.ai.task.EntityAITakePlace;
import server.ai.task.EntityAITasks;
import server.ai.task.EntityAITempt;
import server.ai.task.EntityAIWander;
import server.ai.task.EntityAIWatchClosest;
import server.ai.task.EntityAIWatchClosest2;
import server.block.Block;
import server.effect.Effect;
import server.effect.StatusEffect;
import server.enchantment.Enchantment;
import server.enchantment.EnchantmentHelper;
import server.entity.DamageSource;
import server.entity.Entity;
import server.entity.EntityDamageSource;
import server.entity.item.Drop;
import server.entity.living.Living;
import server.init.Blocks;
import server.init.ItemHandlers;
import server.init.ItemTag;
import server.init.ItemTag.ArmorInfo;
import server.init.ItemTag.BowInfo;
import server.init.ItemTag.ConsumableInfo;
import server.init.ItemTag.GunInfo;
import server.init.ItemTag.PotionInfo;
import server.init.ItemTag.ToolInfo;
import server.init.Items;
import server.init.PartMap;
import server.init.RaceMap;
import server.init.SoundsAll;
import server.inventory.Container;
import server.item.Item;
import server.item.ItemStack;
import server.item.ToolMaterial;
import server.living.AiFlag;
import server.living.AiStat;
import server.living.CharacterData;
import server.living.LivingClass;
import server.living.LivingInfo;
import server.living.Species;
import server.living.SpeciesFlag;
import server.network.Player;
import server.packet.SPacketEntityEquipment;
import server.tags.TagObject;
import server.vars.Vars;
import server.world.State;

/**
 * There is one instance per Living; since the constructor stores itself into entity.node,
 * predicates and helpers reach another entity's AI through its node field.
 */
public class LivingAi {
	
	/**
	 * The entity this AI drives; every stat, health, item and position change made here goes
	 * through it.
	 */
	public final Living entity;

	/**
	 * Holds one StatModifier per CharacterStat, filled for every enum value in the constructor;
	 * addModifiers and removeModifiers look entries up without null checks, so entries must never
	 * be removed. Slot keys are 0 for the held item, 1 to 256 for inventory slots and negative
	 * numbers for armor.
	 */
	public final Map<CharacterStat, StatModifier> statModifiers = new HashMap<CharacterStat, StatModifier>();
	/**
	 * Free-form string tags, replaced wholesale by setStats and both read methods and written out
	 * only when the set is non-empty.
	 */
	public final Set<String> tags = new HashSet<String>();
	/**
	 * Behaviour switches read by hasFlag(AiFlag); setupTasks chooses tasks from them, so a change
	 * takes effect only after setupTasks runs again.
	 */
	public final Set<AiFlag> aiFlags = new HashSet<AiFlag>();
	/**
	 * Only stats with a non-null id name are stored, so getStat unboxes null and throws for any
	 * other stat.
	 */
	public final Map<AiStat, Integer> aiStats = new HashMap<AiStat, Integer>();
	/**
	 * Damage history appended by trackDamage and cleared by resetCombat after a quiet period;
	 * getAttacking and the death message read it.
	 */
	public final List<CombatEntry> combat = new ArrayList<CombatEntry>();

	/**
	 * Movement helpers consumed at the end of update(); the constructor may replace moveHelper
	 * with a flying or slime variant.
	 */
	public EntityLookHelper lookHelper;
	public EntityMoveHelper moveHelper;
	public EntityJumpHelper jumpHelper;
	public PathNavigate navigator;
	/**
	 * Two separate schedulers: targets chooses whom to fight and tasks runs behaviours; update
	 * ticks targets first so behaviour tasks see the fresh target.
	 */
	public final EntityAITasks tasks;
	public final EntityAITasks targets;
	/**
	 * Current attack target, null when idle; both avoid tasks and the target predicate clear it
	 * when fleeing starts.
	 */
	public Living target;
	public EntitySenses senses;
	
	/**
	 * Set by both avoid tasks and by the target predicate; while true the target predicate rejects
	 * every candidate, and only the priority-3 avoid task's resetTask sets it back to false.
	 */
	public boolean fleeing;
	public boolean playing;
	
	/**
	 * Move-towards-restriction task that is registered only while the entity is leashed;
	 * isMovementAITaskSet records whether it is currently in tasks so it is added and removed
	 * once.
	 */
	public final EntityAIBase aiBase;
	public boolean isMovementAITaskSet;
	
	/**
	 * Makes the first updateRadiation call skip the radiation effect and only clear this flag.
	 */
	public boolean firstEffectUpdate = true;
	/**
	 * Accumulated external radiation; it shrinks by 5% per updateRadiation call and snaps to zero
	 * below 0.005.
	 */
	public float radiation;
	
	/**
	 * Snapshots of the last seen held item, armor and inventory; updateItems compares against them
	 * to find changes and to undo the old stack's stat modifiers.
	 */
	public ItemStack prevHeldItem;
	public final ItemStack[] prevArmor, prevItems;
	/**
	 * Last player that hit this entity; kept while recentlyHit is above zero and used by
	 * onFinishDeath to award experience.
	 */
	public Living playerAttacker;
	// Ticks left during which the last player attacker is remembered
	public int recentlyHit;
	/**
	 * Last living attacker and the tick of that hit; updateRadiation forgets it after 100 ticks or
	 * when it dies.
	 */
	public Living attackedBy;
	public int lastAttacked;
	/**
	 * Entity this one last attacked, with lastAttackTime holding the tick of that attack.
	 */
	public Living attacker;
	public int lastAttackTime;

	/**
	 * lastDamaged is the tick of the latest logged hit; arrowTimer counts down until one stuck
	 * arrow is removed.
	 */
	public int lastDamaged, arrowTimer;
	/**
	 * damaged marks a non-empty combat log; attacked marks that a living source is in it, which
	 * stretches the reset timeout from 100 to 300 ticks.
	 */
	public boolean attacked, damaged;
	/**
	 * Damage of the hit that opened the current hurt-resistance window; later hits in the window
	 * deal only their excess over it.
	 */
	public int lastDamage;
	/**
	 * Counts down once per updateRadiation call for non-players; while above half of hurtCooldown,
	 * attackEntity treats hits as part of the same window.
	 */
	public int hurtResistance;
	public int hurtCooldown = 20;
	
	/**
	 * When true, pickupItems does nothing; the constructor sets it from the NO_PICKUP species
	 * flag.
	 */
	public boolean noPickup;

	public String blockType; // Where the fall started

	/**
	 * Counts qualifying regeneration ticks; one health point is healed when it reaches 80.
	 */
	public int healTimer;
	/**
	 * maximumHomeDistance of -1 means no home, and every position then counts as within range of
	 * homePosition.
	 */
	public LocalPos homePosition = LocalPos.ORIGIN;
	public float maximumHomeDistance = -1.0F;
	public String description;
	/**
	 * Spawn point set by updateSpawn and saved only for players in write(CharacterData).
	 */
	public LocalPos spawnPos;
	public LivingClass clazz;
	/**
	 * angerLevel counts down one per tick in updateAITasks; angerTarget is the entity id
	 * re-acquired as attacker while angry.
	 */
	public int angerLevel;
	public int angerTarget;
	/**
	 * While drinking is true, attackTimer counts the ticks until the held potion takes effect.
	 */
	public int attackTimer;
	public boolean drinking;

	/**
	 * Hovering entities rise when the target's eyes are above their own plus this offset; it is
	 * redrawn every 100 ticks.
	 */
	public float heightOffset = 0.5F;
	public int heightOffsetUpdateTime;
	/**
	 * Ticks until the next egg drop for LAYING_EGGS species.
	 */
	public int eggTimer;
	/**
	 * Must be zero for canEatMore to allow eating; consumeBlock sets it and updateAITasks wears it
	 * down randomly.
	 */
	public int foodCooldown;
	/**
	 * Remaining invulnerable ticks for INVULNERABILITY entities; attack rejects most damage while
	 * it is positive.
	 */
	public int invulTime;
	
	public boolean isAngry() {
		return angerLevel > 0;
	}
	
	/**
	 * Compares held item, inventory and armor with the stored snapshots; on each change it removes
	 * the old stack's modifiers, adds the new stack's modifiers scaled by size, and stores a copy.
	 * Held item and armor changes are also sent to tracking clients. Running it every tick keeps
	 * the modifier totals matched to equipment.
	 */
	public void updateItems() {

		final ItemStack prevHeld = prevHeldItem;
		final ItemStack held = entity.getHeldItem();
		if (!ItemStack.allEquals(held, prevHeld)) {
			entity.worldObj.sendToAllTrackingAndSelf(entity, new SPacketEntityEquipment(entity.getId(), 0, held));
			// Players still get the equipment packet, but no modifiers under the held-item key 0.
			if (!isPlayer() && !(ItemStack.allEquals(held, prevHeld))) {
				if (prevHeld != null)
					removeModifiers(prevHeld.getAttributeModifiers(), 0);
				if (held != null)
					addModifiers(held.getAttributeModifiers(), 0, held.getSize());
			}
			// A null held item stays null, so the next comparison is null against null and counts
			// as unchanged.
			prevHeldItem = held == null ? null : held.copy();
		}

		// Walks a fixed 256 slots, and prevItems is sized from the inventory length, so the
		// inventory must have at least 256 slots; inventory slot n uses modifier key n + 1 so it
		// never clashes with the held-item key 0.
		for (int index = 0; index < 256; ++index) {
			final ItemStack last = prevItems[index];
			final ItemStack current = entity.getStackInSlot(index);
			if (!ItemStack.allEquals(current, last)) {
				if (last != null)
					removeModifiers(last.getAttributeModifiers(), index + 1);
				if (current != null)
					addModifiers(current.getAttributeModifiers(), index + 1, current.getSize());
				prevItems[index] = current == null ? null : current.copy();
			}
		}
		
		// Armor uses modifier key -1 - index (index 0 gives -1, index 1 gives -2), apart from held
		// and inventory keys; clients get slot index + 1 and the displayed form of the piece.
		for (final Equipment slot : Equipment.ARMOR) {
			final ItemStack last = prevArmor[slot.getIndex()];
			final ItemStack current = entity.getArmor(slot);
			if (!ItemStack.allEquals(current, last)) {
				entity.worldObj.sendToAllTrackingAndSelf(entity, new SPacketEntityEquipment(entity.getId(), slot.getIndex() + 1, getDisplayedArmor(current)));
				if (last != null)
					removeModifiers(ToolMaterial.getArmorModifiers(last.getItem(), entity, slot), -1 - slot.getIndex());
				if (current != null)
					addModifiers(ToolMaterial.getArmorModifiers(current.getItem(), entity, slot), -1 - slot.getIndex(), current.getSize());
				prevArmor[slot.getIndex()] = current == null ? null : current.copy();
			}
		}
	}

	/**
	 * Returns what clients should see for an armor stack: null for non-armor and for types not
	 * drawn as a layer, the stack itself when visible, and for hidden animal armor a substitute.
	 */
	public static ItemStack getDisplayedArmor(ItemStack stack) {
		final ItemTag tag;
		if (stack == null || !((tag = stack.getItem().getTag()) instanceof ArmorInfo))
			return null;
		
		final ArmorInfo armor = (ArmorInfo) tag;
		if (!armor.type().isRenderedLayer())
			return null;

		// Any VANITY enchantment level above zero hides the piece.
		final boolean visible = EnchantmentHelper.getEnchantmentLevel(Enchantment.VANITY, stack) <= 0;
		if (!visible && armor.type().isAnimalArmor()) {
			Item item = null;
			if (armor.type() == Equipment.HORSE_ARMOR)
				item = Items.cloth_horse_armor;
			// Only horse armor has a substitute, plain cloth horse armor; other hidden animal
			// armor shows nothing.
			return item == null ? null : new ItemStack(item);
		}
		return visible ? stack : null;
	}
	
	public LocalPos getSpawnPoint() {
		return spawnPos;
	}

	public void setSpawnPoint(LocalPos pos) {
		spawnPos = pos;
	}
	
	public boolean isPlayer() {
		return entity.isPlayer();
	}
	
	public boolean hasFlag(CommonFlag flag) {
		return entity.hasFlag(flag);
	}
	
	public boolean hasFlag(SpeciesFlag flag) {
		return entity.hasFlag(flag);
	}
	
	/**
	 * AI flags are kept here, while common and species flags are answered by the entity.
	 */
	public boolean hasFlag(AiFlag flag) {
		return aiFlags.contains(flag);
	}
	
	/**
	 * Throws for stats without an id name, because they are never put into aiStats.
	 */
	public int getStat(AiStat stat) {
		return aiStats.get(stat);
	}
	
	public boolean hasTag(String tag) {
		return tags.contains(tag);
	}
	
	/**
	 * Returns true exactly when the SWIMMING common flag is absent; setupTasks then picks the
	 * plain swimming task and the ground navigator avoids water.
	 */
	public final boolean canSwim() {
		return !hasFlag(CommonFlag.SWIMMING);
	}
	
	public void setPlaying(boolean playing) {
		this.playing = playing;
	}
	
	public boolean isPlaying() {
		return playing;
	}
	
	public boolean isFleeing() {
		return fleeing;
	}
	
	public boolean hasPath() {
		return !navigator.noPath();
	}
	
	public Living getAttackTarget() {
		return target;
	}
	
	public void setAttackTarget(Living newTarget) {
		target = newTarget;
	}
	 
	/**
	 * Prefers the attacker picked from the combat log, then the remembered player attacker, then
	 * the last attackedBy; null when none is known.
	 */
	public Living getAttackingEntity() {
		return (getAttacking() != null) ? getAttacking() : (playerAttacker != null) ? playerAttacker : (attackedBy != null) ? attackedBy : null;
	}
	
	public Living getAttackedBy() {
		return attackedBy;
	}
	
	public int getAttackedTime() {
		return lastAttacked;
	}
	
	public Living getLastAttack() {
		return attacker;
	}
	
	public int getLastAttackTime() {
		return lastAttackTime;
	}
	
	/**
	 * A non-living target clears the remembered attack target but still stamps the current tick.
	 */
	public void setLastAttack(Entity entity) {
		if (entity instanceof Living)
			attacker = (Living) entity;
		else
			attacker = null;
		lastAttackTime = this.entity.ticksExisted;
	}
	
	/**
	 * Players and entities without a target accept a 3-block drop; with a target the extra height
	 * is the health above a third of max. Example: 30 of 30 health gives 30 - 9.9 = 20.1, cast to
	 * 20, so 23 blocks; 8 of 30 goes negative, clamps to 0, so 3 blocks.
	 */
	public int getMaxFallHeight() {
		if (isPlayer() || getAttackTarget() == null)
			return 3;
		int i = (int) (entity.getHealth() - entity.getMaxHealth() * 0.33F);
		if (i < 0) {
			i = 0;
		}
		return i + 3;
	}
	
	public final boolean canPlay() {
		// Only non-player young entities with a growing age at or below -14000, without
		// NO_PLAYING, may play, and not while the photo behaviour applies.
		if (!hasFlag(SpeciesFlag.NO_PLAYING) && !isPlayer() && entity.getGrowingAge() <= -14000 && !canTakePhotos())
			return true;
		return false;
	}
	
	/**
	 * Requires the PHOTO_EASTER_EGG AI flag and one of two fixed display names, compared without
	 * case.
	 */
	private final boolean canTakePhotos() {
		if (hasFlag(AiFlag.PHOTO_EASTER_EGG) && ("Grell".equalsIgnoreCase(entity.getDisplayName()) || "Grelle".equalsIgnoreCase(entity.getDisplayName())))
			return true;
		return false;
	}

	public void addRadiation(float rad) {
		radiation += rad;
	}
	
	public void clearRadiation() {
		radiation = 0;
	}

	/**
	 * Besides radiation it also ticks down hurt resistance and recentlyHit and drops dead or stale
	 * attackers, so it must be called once per tick.
	 */
	public void updateRadiation() {
		if (hurtResistance > 0 && !isPlayer()) {
			hurtResistance--;
		}

		// When recentlyHit runs out the player attacker is forgotten, so onFinishDeath no longer
		// awards experience to them.
		if (this.recentlyHit > 0) {
			this.recentlyHit--;
		} else {
			this.playerAttacker = null;
		}

		if (this.attacker != null && !this.attacker.isEntityAlive()) {
			this.attacker = null;
		}

		if (this.attackedBy != null) {
			if (!this.attackedBy.isEntityAlive()) {
				this.setAttackedBy(null);
			} else if (this.entity.ticksExisted - this.lastAttacked > 100) {
				this.setAttackedBy(null);
			}
		}

		// The dose is stored radiation plus the RADIATION stat minus resistance; a dose of 100
		// gives duration 500 and amplifier 5. Duration is clamped to 10 to 32766 and amplifier to
		// 0 to 255.
		if (!firstEffectUpdate && Vars.radiation) {
			float radiation = this.radiation + getBaseRadiation();
			radiation -= getRadiationResistance();
			if (radiation > 0)
				this.entity.addEffect(new StatusEffect(Effect.RADIATION, ExtMath.clampi((int) (radiation * 5), 10, Short.MAX_VALUE - 1), ExtMath.clampi((int) (radiation / 20), 0, 255)));
		} else {
			firstEffectUpdate = false;
		}

		// Decay works on the field, not on the local dose, so the stat part never decays; a value
		// of 1.0 falls below 0.005 after 104 calls.
		if (radiation > 0) {
			radiation *= 0.95F;
		}
		if (radiation < 0.005F) {
			radiation = 0;
		}
	}
	
	/**
	 * For each stat the stack affects, drops this slot key's share and pushes the new total to the
	 * entity; the StatModifier must exist, which the constructor ensures for every stat.
	 */
	private void removeModifiers(Map<CharacterStat, Integer> modifiers, int slot) {
		for (final Entry<CharacterStat, Integer> entry : modifiers.entrySet()) {
			final StatModifier stat = statModifiers.get(entry.getKey());
			stat.remove(slot);
			entity.setStatModifier(entry.getKey(), stat.getValue());
		}
	}
	
	/**
	 * Scales each modifier by stack size, so a stack of 3 giving +2 to a stat contributes 6 under
	 * this slot key.
	 */
	private void addModifiers(Map<CharacterStat, Integer> modifiers, int slot, int amount) {
		for (final Entry<CharacterStat, Integer> entry : modifiers.entrySet()) {
			final StatModifier stat = statModifiers.get(entry.getKey());
			stat.apply(slot, entry.getValue() * amount);
			entity.setStatModifier(entry.getKey(), stat.getValue());
		}
	}

	/**
	 * Checks if this entity should flee from the given entity
	 */
	public final boolean shouldFlee(Living entity) {
		// Stays put when health is above a quarter of max and it may counter the other, when the
		// other is null, or when the other cannot attack it and is not its current attacker able
		// to counter; otherwise it flees. Example: at 10 of 40 health an attacker that can attack
		// it causes flight.
		if ((this.entity.getHealth() > this.entity.getMaxHealth() / 4 && canCounter(entity)) || entity == null || !entity.node.canAttack(this.entity) && !(entity == this.getAttackedBy() && entity.node.canCounter(this.entity)))
			return false;
		return true;
	}

	/**
	 * Sets node first, then fills every CharacterStat modifier and named AiStat default before
	 * anything reads them, builds helpers and navigator before setupTasks registers tasks that use
	 * them, and creates aiBase afterwards.
	 */
	public LivingAi(Living entity) {
		this.entity = entity;
		this.entity.node = this;
		for (final CharacterStat stat : CharacterStat.values()) {
			statModifiers.put(stat, new StatModifier());
		}
		for (final AiStat stat : AiStat.values()) {
			if (stat.getIdName() != null) {
				aiStats.put(stat, stat.getDefault());
			}
		}

		prevArmor = new ItemStack[this.entity.getArmor().length];
		prevItems = new ItemStack[this.entity.getInventory().length];
		tasks = new EntityAITasks();
		targets = new EntityAITasks();
		lookHelper = new EntityLookHelper(this.entity);
		moveHelper = new EntityMoveHelper(this.entity);
		jumpHelper = new EntityJumpHelper(this.entity);
		senses = new EntitySenses(this.entity);
		// Climbers get a climbing navigator; others get a ground navigator that may break doors
		// and avoids water whenever canSwim is true.
		navigator = hasFlag(CommonFlag.CLIMBING) ? new PathNavigateClimber(this.entity, this.entity.worldObj) : new PathNavigateGround(this.entity, this.entity.worldObj);
		if (getNavigator() instanceof PathNavigateGround) {
			((PathNavigateGround) getNavigator()).setBreakDoors(true);
			((PathNavigateGround) getNavigator()).setAvoidsWater(canSwim());
		}
		// FLYING takes precedence over SLIMY when both flags are set.
		if (hasFlag(CommonFlag.FLYING))
			moveHelper = new FlyMoveHelper(this.entity);
		else if (hasFlag(CommonFlag.SLIMY))
			moveHelper = new SlimeMoveHelper(this.entity);
		setupTasks();

		aiBase = new EntityAIMoveTowardsRestriction(this.entity, 1.0);
		noPickup = hasFlag(SpeciesFlag.NO_PICKUP);
		if (hasFlag(SpeciesFlag.LAYING_EGGS)) {
			// With Vars.eggTimer at or below zero the first timer is 1000 ticks, else it is drawn
			// by rand.excl between eggTimer and twice that.
			eggTimer = Vars.eggTimer <= 0 ? 1000 : this.entity.rand.excl(Vars.eggTimer, Vars.eggTimer * 2);
		}
	}
	
	/**
	 * Clears both schedulers and registers tasks from the current flags; initialize and both read
	 * methods call it last. It also clears isMovementAITaskSet, so a leashed entity re-adds aiBase
	 * on the next updateLeashed call.
	 */
	public void setupTasks() {
		isMovementAITaskSet = false;
		tasks.reset();
		targets.reset();

		// canSwim true selects the swimming task, false the swim-navigate task, both at priority
		// 0.
		if (canSwim())
			tasks.addTask(0, new EntityAISwimming(this.entity));
		else
			tasks.addTask(0, new EntityAISwimNavigate(this.entity));

		tasks.addTask(1, new EntityAINpcMate(this.entity, hasFlag(SpeciesFlag.FAST_MATING)));

		// This priority-2 avoid task only switches state: starting clears the target and sets
		// fleeing, continueExecuting is always false and updateTask is empty, so it never moves
		// the entity.
		tasks.addTask(2, new EntityAIAvoidEntity<Living>(this.entity, new Predicate<Living>() {
			@Override
			public boolean test(Living entity) {
				if (entity != LivingAi.this.entity && shouldFlee(entity))
					return true;
				return false;
			}
		}, 8.0F, 1.1, 1.1) {
			{
				// Mutex bits of zero, set in the instance initializer.
				setMutexBits(0);
			}

			@Override
			public void startExecuting() {
				setAttackTarget(null);
				fleeing = true;
			}

			@Override
			public boolean continueExecuting() {
				return false;
			}

			@Override
			public void updateTask() {
			}
		});

		tasks.addTask(3, new EntityAIAttack(this.entity));

		// The priority-3 avoid task keeps the base avoid behaviour and adds the state changes; its
		// resetTask is the only place that clears fleeing.
		tasks.addTask(3, new EntityAIAvoidEntity<Living>(this.entity, new Predicate<Living>() {
			@Override
			public boolean test(Living entity) {
				if (entity != LivingAi.this.entity && shouldFlee(entity))
					return true;
				return false;
			}
		}, 8.0F, 1.1, 1.1) {
			@Override
			public void startExecuting() {
				super.startExecuting();
				LivingAi.this.setAttackTarget(null);
				fleeing = true;
			}

			@Override
			public void resetTask() {
				super.resetTask();
				fleeing = false;
			}
		});

		if (!hasFlag(SpeciesFlag.NO_DOOR_OPENING))
			tasks.addTask(4, new EntityAIOpenDoor(this.entity, true));

		tasks.addTask(5, new EntityAILookAtTalkingPlayer(this.entity));

		// While watching a nearby entity within 3 blocks, the entity may crouch for a while; a
		// target cancels and blocks crouching.
		tasks.addTask(6, new EntityAIWatchClosest2(this.entity, null, 3.0F, 1.0F) {

			private int sneakTime;

			@Override
			public void updateTask() {
				super.updateTask();
				// closestEntity is used without a null check, so this relies on the base task
				// having one while running.
				final boolean sneakingPlayer = closestEntity.isPlayer() && closestEntity.isSneaking();
				if (sneakTime > 0) {
					if (--sneakTime == 0)
						LivingAi.this.entity.setSneaking(false);
				} else if (getAttackTarget() == null && LivingAi.this.entity.getRNG().chance(sneakingPlayer ? 5 : 200)) {
					// Only sneakable models without a passenger actually crouch, but the timer
					// runs either way and ends with setSneaking(false).
					LivingAi.this.entity.setSneaking(LivingAi.this.entity.species.model.sneakable && LivingAi.this.entity.passenger == null);
					sneakTime = LivingAi.this.entity.getRNG().range(60, sneakingPlayer ? 160 : 120);
				} else if (getAttackTarget() != null) {
					LivingAi.this.entity.setSneaking(false);
					sneakTime = 0;
				}
			}

			@Override
			public void resetTask() {
				super.resetTask();
				LivingAi.this.entity.setSneaking(false);
			}
		});

		tasks.addTask(7, new EntityAINpcInteract(this.entity));
		tasks.addTask(8, new EntityAIWander(this.entity, 1.0D));
		tasks.addTask(8, new EntityAIPlay(this.entity, 1.1));
		tasks.addTask(9, new EntityAIWatchClosest(this.entity, Living.class, 8.0F));

		targets.addTask(1, new EntityAIHurt(this.entity));

		// A candidate worth fleeing from is rejected and, as a side effect, clears the target and
		// sets fleeing; otherwise a candidate is accepted only when not fleeing, ambushable and
		// attackable.
		targets.addTask(2, new EntityAINearestAttackableTarget<Living>(this.entity, 10, true, false, new Predicate<Living>() {
			@Override
			public boolean test(Living entity) {
				if (entity != null && entity != LivingAi.this.entity && shouldFlee(entity)) {
					setAttackTarget(null);
					fleeing = true;
					return false;
				}
				return (entity != null && entity != LivingAi.this.entity && !fleeing && canAmbush(entity) && canAttack(entity));
			}
		}));

		// Attack tasks chosen by AI flags are added after the base set and share priority numbers
		// with base tasks.
		if (hasFlag(AiFlag.ATTACK_FIREBALL))
			tasks.addTask(7, new AIFireballAttack(this.entity, 3, 7, 64, 2.0));
		if (hasFlag(AiFlag.ATTACK_FIRE))
			tasks.addTask(7, new AIFireAttack(this.entity, 4, 16, 64, 1.5));
		if (hasFlag(AiFlag.ATTACK_SMALL_FIREBALL))
			tasks.addTask(7, new AISmallFireballAttack(this.entity));
		if (hasFlag(AiFlag.ATTACK_EXPLOSION))
			tasks.addTask(2, new EntityAIExplode(this.entity));
		if (hasFlag(SpeciesFlag.ATTACK_LEAPING))
			tasks.addTask(3, new EntityAILeapAtTarget(this.entity, 0.4F));

		if (hasFlag(CommonFlag.FLYING)) {
			tasks.addTask(5, new AIRandomFly(this.entity));
			tasks.addTask(7, new AILookAround(this.entity));
		}

		// Both photo tasks require canTakePhotos; the watch task gives the entity a camera on
		// start, sets the held item to null on reset, and on chance(100) swings it with a click
		// sound.
		if (hasFlag(AiFlag.PHOTO_EASTER_EGG)) {
			tasks.addTask(2, new EntityAITempt(this.entity, 1.0, null, 10, 32, false) {
				@Override
				public boolean shouldExecute() {
					if (!canTakePhotos() || !super.shouldExecute()) {
						return false;
					}
					return true;
				}
			});

			tasks.addTask(5, new EntityAIWatchClosest2(this.entity, null, 32.0F, 1.0F) {
				@Override
				public boolean shouldExecute() {
					if (!canTakePhotos() || !super.shouldExecute()) {
						return false;
					}
					return true;
				}
				@Override
				public boolean continueExecuting() {
					if (!canTakePhotos() || !super.continueExecuting()) {
						return false;
					}
					return true;
				}
				@Override
				public void updateTask() {
					super.updateTask();
					if (LivingAi.this.entity.getRNG().chance(100) && LivingAi.this.entity.getHeldItem() != null && LivingAi.this.entity.getHeldItem().getItem() == Items.camera) {
						LivingAi.this.entity.swingItem();
						LivingAi.this.entity.worldObj.playSoundAtEntity(LivingAi.this.entity, SoundsAll.CLICK, 1);
					}
				}

				@Override
				public void startExecuting() {
					super.startExecuting();
					LivingAi.this.entity.setHeldItem(new ItemStack(Items.camera));
				}

				@Override
				public void resetTask() {
					super.resetTask();
					LivingAi.this.entity.setHeldItem(null);
				}
			});
		}
		if (hasFlag(AiFlag.FLOWER_PLACING)) {
			tasks.addTask(10, new EntityAITakePlace(this.entity));
		}

		if (hasFlag(AiFlag.ATTACK_BOX)) {
			tasks.addTask(7, new AIFlyingBoxAttack(this.entity));
		}

		// Slime entities get float, attack, random facing and hop tasks on top of the base set.
		if (hasFlag(CommonFlag.SLIMY)) {
			tasks.addTask(1, new AISlimeFloat(this.entity));
			tasks.addTask(2, new AISlimeAttack(this.entity));
			tasks.addTask(3, new AISlimeFaceRandom(this.entity));
			tasks.addTask(5, new AISlimeHop(this.entity));
		}
		if (hasFlag(SpeciesFlag.TEMPTABLE)) {
			// Tempting uses the species breeding predicate, so items that breed the species also
			// lure it.
			tasks.addTask(3, new EntityAITempt(this.entity, 1.0, entity.getSpecies().breeding, hasFlag(SpeciesFlag.TEMPT_SCARED_BY_MOVE)));
		}
		if (hasFlag(SpeciesFlag.PANICKABLE)) {
			tasks.addTask(1, new EntityAIPanic(this.entity, 1.4));
		}

		if (hasFlag(SpeciesFlag.LOOK_IDLE))
			tasks.addTask(7, new EntityAILookIdle(this.entity));

		if (hasFlag(SpeciesFlag.FOLLOW_PARENTS)) {
			tasks.addTask(4, new EntityAIFollowParent(this.entity, 1.1));
		}
		if (hasFlag(SpeciesFlag.CONSUME_PLANTS))
			tasks.addTask(4, new AIRaidFarm(this.entity));
	}
	
	/**
	 * Checks if the alignment of an entity allows this entity to fight back against them (same species)
	 */
	public final boolean canInfight(Alignment align) {
		// Chaotic entities always may fight their own species; lawful non-chaotic ones never do;
		// others only when good faces evil or evil faces good. Example: a neutral good entity
		// against an evil one gives true, a lawful good one gives false.
		if (!entity.alignment.chaotic && (entity.alignment.lawful || !(entity.alignment.good && align.evil) && !(entity.alignment.evil && align.good)))
			return false;
		return true;
	}
	
	/**
	 * Checks if the alignment of an entity allows this entity to attack them (same species)
	 */
	public final boolean canMurder(Alignment align) {
		// True only for chaotic entities facing the opposite moral side, such as chaotic good
		// against evil.
		if (entity.alignment.chaotic && ((entity.alignment.good && align.evil) || (entity.alignment.evil && align.good)))
			return true;
		return false;
	}
	
	/**
	 * Checks if this entity may fight back against the given entity
	 */
	public final boolean canCounter(Living entity) {
		// Same base species is decided by canInfight on the other's alignment; another species is
		// refused only when the peaceful rule matches. A null entity counts as counterable.
		if (entity != null && (this.entity.getBaseSpecies() == entity.getBaseSpecies() ? !canInfight(entity.alignment) : isPeaceful(entity))) {
			return false;
		}
		return true;
	}
	
	/**
	 * Checks if this entity is hostile to the other entity
	 */
	public final boolean canAttack(Living entity) {
		// Same base species uses canMurder and other species isAggressive; a null entity is never
		// attackable.
		if (entity != null && (this.entity.getBaseSpecies() == entity.getBaseSpecies() ? canMurder(entity.alignment) : isAggressive(entity))) {
			return true;
		}
		return false;
	}
	
	public final boolean canAmbush(Living entity) {
		return this.entity.species.ambush.test(this.entity, entity);
	}
	
	public final boolean isAggressive(Living target) {
		// An angry entity attacks any entity of another exact species it is not peaceful toward;
		// otherwise the species' aggressive rule decides.
		if ((isAngry() && target.species != this.entity.species && !isPeaceful(target)) || this.entity.species.aggressive.test(this.entity, target))
			return true;
		return false;
	}
	
	public final boolean isPeaceful(Living target) {
		return this.entity.species.peaceful.test(this.entity, target);
	}

	public float getBaseRadiation() {
		return entity.getStatTotal(CharacterStat.RADIATION);
	}

	public float getRadiationResistance() {
		return entity.getStatTotal(CharacterStat.RADIATION_RESISTANCE);
	}

	public float getMagicResistance() {
		return entity.getStatTotal(CharacterStat.MAGIC_RESISTANCE);
	}
	
	public final void setSpeedMod(float value) {
		entity.modSpeed = value;
	}

	/**
	 * Per-tick upkeep run by update after navigation: food cooldown, hovering lift, anger decay
	 * and re-targeting, mating reset for non-adults, then invulnerability or self-healing.
	 */
	protected final void updateAITasks() {
		if (hasFlag(SpeciesFlag.CONSUME_PLANTS) && foodCooldown > 0) {
			// The cooldown drops by a random rand.zrange(3) amount per tick and is clamped at
			// zero.
			foodCooldown -= entity.rand.zrange(3);
			if (foodCooldown < 0)
				foodCooldown = 0;
		}

		if (hasFlag(CommonFlag.HOVERING)) {
			--heightOffsetUpdateTime;
			if (heightOffsetUpdateTime <= 0) {
				heightOffsetUpdateTime = 100;
				// Redrawn every 100 ticks as 0.5 plus three times a Gaussian sample.
				heightOffset = 0.5F + (float) entity.rand.gaussian() * 3.0F;
			}
			
			final Living currentTarget = getAttackTarget();
			if (currentTarget != null && currentTarget.posY + currentTarget.getEyeHeight() > entity.posY + entity.getEyeHeight() + heightOffset) {
				// Moves vertical speed 30% of the way toward 0.3 each tick, so from 0 it becomes
				// 0.09.
				entity.motionY += (0.30000001192092896D - entity.motionY) * 0.30000001192092896D;
			}
		}
		
		// Angry mob-aggression entities move at speed 1.05 and lose one anger point per tick; calm
		// ones are reset to 1.0.
		if (hasFlag(SpeciesFlag.MOB_AGGRESSION)) {
			if (isAngry()) {
				setSpeedMod(1.05F);
				--angerLevel;
			} else
				setSpeedMod(1.0F);

			// While angry without an attacker, the stored id is resolved and becomes attackedBy; a
			// player target also becomes the remembered player attacker.
			if (angerLevel > 0 && angerTarget != 0 && getAttackedBy() == null) {
				final Entity entity = this.entity.worldObj.getEntityByID(angerTarget);
				if (entity instanceof Living)
					setAttackedBy((Living) entity);
				if (entity != null && entity.isPlayer())
					playerAttacker = (Living) entity;
				recentlyHit = getAttackedTime();
			}
		}

		// Any non-zero growing age, baby or cooling down, cancels mating.
		if (entity.getGrowingAge() != 0) {
			entity.setMating(false);
		}
		
		// During the invulnerable phase the entity's invulnerable state stays on while invulTime
		// is positive and 10 health is healed every 10th tick; self-healing of 1 every 20th tick
		// applies only outside that phase.
		if (hasFlag(CommonFlag.INVULNERABILITY) && invulTime > 0) {
			--invulTime;
			entity.setInvulTime(invulTime > 0);
			if (entity.ticksExisted % 10 == 0)
				entity.heal(10);
		} else if (hasFlag(SpeciesFlag.SELF_HEAL) && entity.ticksExisted % 20 == 0) {
			entity.heal(1);
		}
	}

	/**
	 * Returns the helper that handles the entity's look-related methods
	 */
	public EntityLookHelper getLookHelper() {
		return this.lookHelper;
	}

	/**
	 * Returns the helper that handles the entity's move-related methods
	 */
	public EntityMoveHelper getMoveHelper() {
		return this.moveHelper;
	}

	/**
	 * Returns the helper that handles the entity's jump-related methods
	 */
	public EntityJumpHelper getJumpHelper() {
		return this.jumpHelper;
	}

	/**
	 * Returns the entity's path navigator
	 */
	public PathNavigate getNavigator() {
		return this.navigator;
	}

	/**
	 * Returns the sensing utility used by this entity
	 */
	public EntitySenses getEntitySenses() {
		return this.senses;
	}

	/**
	 * Hits only the current target, when visible and with squared distance below (0.6 * 2 * width)
	 * squared; width 1 gives 1.44, so centres closer than 1.2. Enchantment effects apply only if
	 * the damage call succeeds.
	 */
	public void damageOnCollision(Living target) {
		final double range = this.entity.width * 2;
		if (Vars.damageMobs && this.entity.canEntityBeSeen(target) && this.entity.getDistanceSqToEntity(target) < 0.6 * range * 0.6 * range && this.getAttackTarget() == target && target.attackEntityFrom(DamageSource.causeMobDamage(this.entity), this.entity.getAttackDamage())) {
			this.entity.applyEnchantments(this.entity, target);
		}
	}

	/**
	 * Non-players lose the leash when dead, when the holder is gone or dead, or when a holding
	 * player no longer holds a leash item. While leashed in the same world, home is the holder
	 * with radius 5, pathing starts beyond 4, pulling beyond 6 and the leash breaks beyond 10.
	 * Regeneration is handled here for all entities.
	 */
	public void updateLeashed() {
		if (!this.isPlayer()) {
			if (this.entity.getLeashed()) {
				if (!this.entity.isEntityAlive()) {
					this.entity.clearLeashed(true, true);
				}

				if (this.entity.getLeashedTo() != null && !this.entity.getLeashedTo().dead) {
					if (this.entity.getLeashedTo() instanceof Living) {
						final Living living = (Living) this.entity.getLeashedTo();
						if (living.isPlayer() && (living.getHeldItem() == null || living.getHeldItem().getItem() != Items.leash))
							this.entity.clearLeashed(true, true);
					}
				} else {
					this.entity.clearLeashed(true, true);
				}
			}

			if (this.entity.getLeashed() && this.entity.getLeashedTo() != null && this.entity.getLeashedTo().worldObj == this.entity.worldObj) {
				final Entity entity = this.entity.getLeashedTo();
				this.setHomePosAndDistance(new LocalPos((int) entity.posX, (int) entity.posY, (int) entity.posZ), 5);
				final float dist = this.entity.getDistanceToEntity(entity);

				// aiBase is registered once and water avoidance is switched off while leashed.
				if (!isMovementAITaskSet) {
					tasks.addTask(2, aiBase);
					if (getNavigator() instanceof PathNavigateGround)
						((PathNavigateGround) getNavigator()).setAvoidsWater(false);

					isMovementAITaskSet = true;
				}

				if (dist > 4.0F)
					this.getNavigator().tryMoveToEntityLiving(entity, 1.0);

				if (dist > 6.0F) {
					final double dirX = (entity.posX - this.entity.posX) / dist;
					final double dirY = (entity.posY - this.entity.posY) / dist;
					final double dirZ = (entity.posZ - this.entity.posZ) / dist;
					// Each axis gains dir * abs(dir) * 0.4, so a unit component adds 0.4 and a 0.5
					// component only 0.1.
					this.entity.motionX += dirX * Math.abs(dirX) * 0.4D;
					this.entity.motionY += dirY * Math.abs(dirY) * 0.4D;
					this.entity.motionZ += dirZ * Math.abs(dirZ) * 0.4D;
				}

				if (dist > 10.0F)
					this.entity.clearLeashed(true, true);
			} else if (!this.entity.getLeashed() && isMovementAITaskSet) {
				// On release aiBase is removed, water avoidance is set to true and the home is
				// detached.
				isMovementAITaskSet = false;
				tasks.removeTask(aiBase);
				if (getNavigator() instanceof PathNavigateGround)
					((PathNavigateGround) getNavigator()).setAvoidsWater(true);
				this.detachHome();
			}
		}

		// Heals 1 point once 80 ticks have passed shouldHeal; shouldHeal can only be true for
		// players.
		if (Vars.regeneration && shouldHeal()) {
			++this.healTimer;
			if (this.healTimer >= 80) {
				this.entity.heal(1);
				this.healTimer = 0;
			}
		}
	}
	
	protected final boolean canRegenerateHealth() {
		return isPlayer();
	}

	protected boolean shouldHeal() {
		if (canRegenerateHealth() && Vars.healChance > 0 && entity.getHealth() > 0 && entity.getHealth() < entity.getMaxHealth() && entity.rand.chance(Vars.healChance))
			return true;
		return false;
	}
	
	/**
	 * Adds score to a player attacker, tells the source entity about the kill, sends death
	 * messages while the combat log is still intact, then lets resetCombat clear it, drops every
	 * inventory stack if loot drops are on, and broadcasts the death state.
	 */
	public void doDeath(final DamageSource cause) {
		final Living atk = getAttackingEntity();
		if (atk != null && atk.isPlayer())
			atk.connection.addToPlayerScore(entity);

		final Entity entity = cause.getEntity();
		if (entity instanceof Living)
			((Living) entity).onKillEntity(this.entity);

		sendDeathMessage();
		resetCombat();

		if (Vars.dropLoot) {
			int looting = 0;

			if (entity != null && entity.isPlayer()) {
				looting = EnchantmentHelper.getLootingModifier((Living) entity);
			}

			for (int z = 0; z < this.entity.getSizeInventory(); z++) {
				final ItemStack stack = this.entity.getStackInSlot(z);
				if (stack != null)
					this.entity.entityDropItem(stack, 0.0f);
			}
		}

		this.entity.worldObj.setEntityState(this.entity, StatusType.DEATH);
	}
	
	/**
	 * Fixed per-tick order: the sensing cache is cleared so checks see fresh data, target tasks
	 * run before behaviour tasks, navigation and upkeep follow, and moving, looking and jumping
	 * are applied last.
	 */
	public void update() {
		senses.clearSensingCache();
		targets.onUpdateTasks();
		tasks.onUpdateTasks();
		navigator.onUpdateNavigation();
		updateAITasks();
		moveHelper.onUpdateMoveHelper();
		lookHelper.onUpdateLook();
		jumpHelper.doJump();
	}

	/**
	 * Logs a hit before health changes: stale log entries are cleared first, the spot is noted as
	 * ladder, vine or liquid, and the fall distance is stored, with the largest float for
	 * out-of-world damage so that entry wins any fall comparison.
	 */
	public void trackDamage(DamageSource source, int amount) {
		this.resetCombat();

		blockType = null;
		if (entity.isOnLadder()) {
			Block block = entity.worldObj.getState(new LocalPos(entity.posX, entity.getEntityBoundingBox().minY, entity.posZ)).getBlock();
			if (block == Blocks.ladder)
				blockType = "von einer Leiter";
			else if (block == Blocks.vine)
				blockType = "von Ranken";
		} else if (this.entity.isInLiquid()) {
			blockType = "aus dem Wasser";
		}

		// blockType here is the value just computed, or null when none of the spots matched.
		CombatEntry entry = new CombatEntry(source, amount, blockType, source == DamageSource.outOfWorld ? Float.MAX_VALUE : entity.fallDistance);
		combat.add(entry);
		lastDamaged = entity.ticksExisted;
		damaged = true;

		// attacked is set once per log, by the first hit from a living source while alive.
		if (entry.source().getEntity() instanceof Living && !attacked && entity.isEntityAlive())
			attacked = true;
	}

	public final void sendDeathMessage() {
		// Natural-cause text is allowed only for players; broadcasting to all players applies to
		// players or entities that are neither animals nor monsters, each behind its own setting.
		if (Vars.deathMessages)
			sendDeathMessage(isPlayer() && Vars.deathMessagesNatural, (isPlayer() || (!hasFlag(CommonFlag.ANIMAL) && !hasFlag(CommonFlag.MONSTER))) && Vars.deathMessagesGlobal);
	}
	
	/**
	 * Builds two texts: a short kill line for the responsible player and a full line for everyone
	 * else. With an empty log only a natural death line is possible; otherwise the log is scanned
	 * for the biggest fall and the hardest climbing or liquid hit.
	 */
	private void sendDeathMessage(boolean natural, boolean forAll) {
		String kill;
		String msg;
		Player receiver = null;

		if (combat.size() == 0)
			msg = kill = natural ? String.format("%s starb", entity.getEnclosedName(Color.LIGHT_GRAY)) : null;
		else {
			CombatEntry strong = null;
			CombatEntry block = null;
			int min = 0;
			float max = 0.0F;

			for (int z = 0; z < combat.size(); z++) {
				CombatEntry entry = combat.get(z);
				CombatEntry last = z > 0 ? combat.get(z - 1) : null;

				// For a fall-like entry it keeps the entry before it when there is one, else the
				// entry itself, and records the fall distance as the new maximum.
				if ((entry.source() == DamageSource.fall || entry.source() == DamageSource.outOfWorld) && entry.fallDistance() > 0 && (strong == null || entry.fallDistance() > max)) {
					if (z > 0)
						strong = last;
					else
						strong = entry;
					max = entry.fallDistance();
				}
				// Entries with a blockType keep the one with the highest damage.
				if (entry.blockType() != null && (block == null || entry.damage() > min)) {
					block = entry;
					min = entry.damage();
				}
			}

			// A fall above 5 blocks is notable; failing that, a block entry with more than 5
			// damage is used. Example: a 12-block fall right after a sword hit selects the sword
			// hit.
			CombatEntry fall = max > 5.0F && strong != null ? strong : min > 5 && block != null ? block : null;
			CombatEntry last = combat.get(combat.size() - 1);
			Entity lastEnt = last.source().getEntity();

			if (fall != null && last.source() == DamageSource.fall) { // Died from falling after a notable fall or climb
				if (fall.source() == DamageSource.fall || fall.source() == DamageSource.outOfWorld) { // The notable entry was a fall itself
					msg = kill = natural ? String.format("%s fiel " + (fall.blockType() == null ? "aus zu großer Höhe" : fall.blockType()), entity.getEnclosedName(Color.NEON)) : null;
				} else {
					Entity fallEnt = fall.source().getEntity();
					// Credit goes to the entity behind the notable entry when it differs from the
					// last hitter, naming its held item if any.
					if (fallEnt != null && (lastEnt == null || fallEnt != lastEnt)) { // Target is another entity than the one making the last hit
						ItemStack fallItem = fallEnt instanceof Living ? ((Living) fallEnt).getHeldItem() : null;
						receiver = fallEnt.isPlayer() ? ((Living) fallEnt).connection : null;
						if (fallItem != null) {
							msg = String.format("%s wurde von %s mit %s zum Fallen verdammt", entity.getEnclosedName(Color.CYAN), fallEnt.getEnclosedName(Color.CYAN), fallItem.getColoredName(Color.CYAN));
							kill = String.format(Color.CYAN + "* %s mit %s zum Fallen verdammt", entity.getEnclosedName(Color.CYAN), fallItem.getColoredName(Color.CYAN));
						} else {
							msg = String.format("%s wurde von %s zum Fallen verdammt", entity.getEnclosedName(Color.CYAN), fallEnt.getEnclosedName(Color.CYAN));
							kill = String.format(Color.CYAN + "* %s zum Fallen verdammt", entity.getEnclosedName(Color.CYAN));
						}
					} else if (lastEnt != null) {
						ItemStack lastItem = lastEnt instanceof Living ? ((Living) lastEnt).getHeldItem() : null;
						receiver = lastEnt.isPlayer() ? ((Living) lastEnt).connection : null;
						if (lastItem != null) {
							msg = String.format("%s fiel zu tief und wurde von %s mit %s erledigt", entity.getEnclosedName(Color.BLUE), lastEnt.getEnclosedName(Color.BLUE), lastItem.getColoredName(Color.BLUE));
							kill = String.format(Color.BLUE + "* %s mit %s erledigt", entity.getEnclosedName(Color.BLUE), lastItem.getColoredName(Color.BLUE));
						} else {
							msg = String.format("%s fiel zu tief und wurde von %s erledigt", entity.getEnclosedName(Color.BLUE), lastEnt.getEnclosedName(Color.BLUE));
							kill = String.format(Color.BLUE + "%s erledigt", entity.getEnclosedName(Color.BLUE));
						}
					} else // No attacking entity is known
						msg = kill = natural ? String.format("%s wurde zum Fallen verdammt", entity.getEnclosedName(Color.CYAN)) : null;
				}
			} else {
				// Other deaths use the source's own texts; without the natural flag the message is
				// dropped when no responsible entity is known.
				receiver = last.source().getEntity() != null && last.source().getEntity().isPlayer() ? ((Living) last.source().getEntity()).connection : null;
				msg = !natural && (last.source() instanceof EntityDamageSource ? last.source().getEntity() == null : getAttackingEntity() == null) ? null : last.source().getDeathMessage(entity);
				kill = msg == null ? null : last.source().getKillMessage(entity);
			}
		}

		if (msg == null)
			return;

		// The receiver gets only the kill line and is skipped in the broadcast.
		if (receiver != null)
			receiver.addFeed(kill);

		if (forAll) {
			for (final Player player : entity.worldObj.getServer().getPlayers()) {
				if (player != receiver)
					player.addFeed(msg);
			}
		}
	}

	/**
	 * Finds the biggest single hit by any living source and the biggest by a player; the player
	 * wins when their best hit is at least a third of the overall best. Example: player 4 against
	 * 12 gives the player, since 12 / 3 = 4; player 3 gives the other. Ties keep the earlier
	 * entry.
	 */
	public Living getAttacking() {
		Living entity = null;
		Living player = null;
		int edmg = 0, pdmg = 0;

		for (CombatEntry entry : combat) {
			if (entry.source().getEntity() != null && entry.source().getEntity().isPlayer() && (player == null || entry.damage() > pdmg)) {
				pdmg = entry.damage();
				player = (Living) entry.source().getEntity();
			}

			if (entry.source().getEntity() instanceof Living && (entity == null || entry.damage() > edmg)) {
				edmg = entry.damage();
				entity = (Living) entry.source().getEntity();
			}
		}

		return player != null && pdmg >= edmg / 3 ? player : entity;
	}

	public void resetCombat() {
		// Clears the log 100 ticks after the last damage, 300 if a living source hit, or at once
		// when the entity is dead; nothing happens while damaged is false.
		int timeout = attacked ? 300 : 100;

		if (damaged && (!entity.isEntityAlive() || entity.ticksExisted - lastDamaged > timeout)) {
			damaged = false;
			attacked = false;
			combat.clear();
		}
	}

	/**
	 * Tries to equip one item: armor tries each allowed slot, anything else only the hand, shown
	 * as a null slot. An empty slot always accepts; the rules below compare the new stack with the
	 * old one. A replaced item goes to the player, with leftovers dropped, or is dropped when
	 * there is no player. Returns true after equipping a single item; the caller shrinks the
	 * stack.
	 */
	private boolean takeItem(ItemStack stack, Living player) {
		final ItemTag tag;
		final Equipment[] possibleSlots;
		if ((tag = stack.getItem().getTag()) instanceof ArmorInfo) {
			final ArmorInfo armor = (ArmorInfo) tag;
			possibleSlots = Container.getPossibleSlots(armor.type(), entity);
		} else
			possibleSlots = new Equipment[1];

		for (final Equipment slot : possibleSlots) {
			boolean accept = true;
			// A null slot means the hand, so the old item is the held item.
			final ItemStack old = slot == null ? entity.getHeldItem() : entity.getArmor(slot);
			if (old != null)
				if (slot == null) {
					// A weapon replaces any non-weapon; between weapons the higher attack bonus
					// wins, and on a tie an enchanted one beats a plain one.
					if (stack.getItem().getTag() instanceof ToolInfo && ((ToolInfo) stack.getItem().getTag()).type().isWeapon() && !(old.getItem().getTag() instanceof ToolInfo && ((ToolInfo) old.getItem().getTag()).type().isWeapon())) {
						accept = true;
					} else if (stack.getItem().getTag() instanceof ToolInfo && ((ToolInfo) stack.getItem().getTag()).type().isWeapon() && old.getItem().getTag() instanceof ToolInfo && ((ToolInfo) old.getItem().getTag()).type().isWeapon()) {
						final ToolInfo swordInfo = (ToolInfo) stack.getItem().getTag();
						final ToolInfo oldSwordInfo = (ToolInfo) old.getItem().getTag();
						if (Living.getAttackDamageBonus(swordInfo.material(), swordInfo.type(), stack) != Living.getAttackDamageBonus(oldSwordInfo.material(), oldSwordInfo.type(), old))
							accept = Living.getAttackDamageBonus(swordInfo.material(), swordInfo.type(), stack) > Living.getAttackDamageBonus(oldSwordInfo.material(), oldSwordInfo.type(), old);
						else
							accept = stack.isItemEnchanted() && !old.isItemEnchanted();
					} else if (stack.getItem().getTag() instanceof BowInfo && old.getItem().getTag() instanceof BowInfo) {
						accept = stack.isItemEnchanted() && !old.isItemEnchanted();
					} else if (stack.getItem().getTag() instanceof GunInfo && !(old.getItem().getTag() instanceof BowInfo)) {
						accept = true;
					} else if (stack.getItem().getTag() instanceof BowInfo && !(old.getItem().getTag() instanceof BowInfo)) {
						if (old.getItem().getTag() instanceof ToolInfo && ((ToolInfo) old.getItem().getTag()).type().isWeapon())
							accept = false;
						else
							accept = true;
					} else
						accept = false;
				} else if (stack.getItem().getTag() instanceof ArmorInfo && !(old.getItem().getTag() instanceof ArmorInfo)) {
					accept = true;
				} else if (stack.getItem().getTag() instanceof ArmorInfo && old.getItem().getTag() instanceof ArmorInfo) {
					final ArmorInfo stackArmor = (ArmorInfo) stack.getItem().getTag();
					final ArmorInfo oldArmor = (ArmorInfo) old.getItem().getTag();
					if (stackArmor.material().getDamageReduction(stackArmor.type()) != oldArmor.material().getDamageReduction(oldArmor.type()))
						accept = stackArmor.material().getDamageReduction(stackArmor.type()) > oldArmor.material().getDamageReduction(oldArmor.type());
					else
						accept = stack.isItemEnchanted() && !old.isItemEnchanted();
				} else
					accept = false;
			
			if (accept) {
				if (old != null) {
					if (player == null)
						entity.entityDropItem(old, 0.0F);
					else {
						final ItemStack drop = old.copy();
						if (player != null)
							player.addItemStackToInventory(drop);
						if (!drop.isEmpty()) {
							// If the player has no room.
							entity.entityDropItem(drop.copy(), 0.0F);
						}
					}
				}
				// copy(1) equips exactly one item from the stack.
				if (slot == null)
					entity.setHeldItem(stack.copy(1));
				else
					entity.setArmor(slot, stack.copy(1));
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Equips the dropped item if it is better than the current one, or picks it up if it is wanted
	 */
	private void updateEquipmentIfNeeded(Drop itemEntity) {
		ItemStack stack = itemEntity.getEntityItem();
		if (stack.getItem().getRadiation(stack) > 0)
			return;
		if (takeItem(stack, null)) {
			// decrSize reports whether the stack became empty, as its use in interact also relies
			// on.
			if (stack.decrSize())
				itemEntity.setDead();
			else
				itemEntity.setEntityItemStack(stack);
		} else if (canPickUpExtraItem(stack.getItem())) {
			ItemStack remain = entity.addStack(stack);
			if (remain == null)
				itemEntity.setDead();
			else {
				stack.setSize(remain.getSize());
				itemEntity.setEntityItemStack(stack);
			}
		}
	}

	/**
	 * Returns true if the item can be put into the inventory without being equipped
	 */
	private boolean canPickUpExtraItem(Item itemIn) {
		if (itemIn == Items.sugar)
			return true;
		return false;
	}

	public void updateCombat() {
		// One stuck arrow is removed every 20 * (30 - n) ticks with n arrows stuck, so 10 arrows
		// take 400 ticks per removal.
		int i = entity.getArrowCountInEntity();

		if (i > 0) {
			if (arrowTimer <= 0) {
				arrowTimer = 20 * (30 - i);
			}
			--arrowTimer;
			if (arrowTimer <= 0) {
				entity.setArrowCountInEntity(i - 1);
			}
		}
		// Every 20th tick the combat log gets a chance to expire.
		if (entity.ticksExisted % 20 == 0) {
			resetCombat();
		}

		// The entity's attacking state mirrors whether a target is set.
		entity.setAttacking(getAttackTarget() != null);
	}

	/**
	 * Picks up Items lying nearby, if they are of interest
	 */
	public void pickupItems() {
		// Players, NO_PICKUP entities and worlds without mob griefing pick up nothing.
		if (isPlayer() || noPickup || !Vars.mobGrief)
			return;

		// Scans drops within one block horizontally of the bounding box.
		for (final Drop entityitem : entity.worldObj.getEntitiesWithinAABB(Drop.class, entity.getEntityBoundingBox().expand(1.0D, 0.0D, 1.0D))) {
			if (!entityitem.dead && entityitem.getEntityItem() != null && !entityitem.cannotPickup())
				updateEquipmentIfNeeded(entityitem);
		}
	}

	/**
	 * Tries to damage this entity
	 */
	private final boolean damageEntity(DamageSource damageSrc, int damageAmount) {
		// CAMERA entities take no damage at all.
		if (hasFlag(CommonFlag.CAMERA))
			return false;
		// A blocking player takes half of a blockable hit, rounded up: 5 becomes 3.
		if (isPlayer() && !damageSrc.isUnblockable() && entity.isBlocking() && damageAmount > 0)
			damageAmount = (1 + damageAmount) / 2;
		// Armor and potion reductions follow; a hit reduced to 0 is neither logged nor applied.
		damageAmount = entity.applyArmorCalculations(damageSrc, damageAmount);
		damageAmount = entity.applyPotionDamageCalculations(damageSrc, damageAmount);
		if (damageAmount != 0) {
			int hp = entity.getHealth() - damageAmount;
			// Logged while the entity still lives, so the killing hit doesn't clear the log.
			trackDamage(damageSrc, damageAmount);
			// Players never drop below 1 health here, yet the method still returns true when the
			// computed health is at most zero.
			entity.setHealth(Math.max(hp, isPlayer() ? 1 : 0));
			if (hp <= 0)
				return true;
		} else
			return false;
		return false;
	}

	/**
	 * Called when the mob is attacked.
	 */
	public boolean attackEntity(DamageSource source, int amount) {
		if (entity.getHealth() <= 0)
			return false;

		if (source.isFireDamage() && entity.isImmuneToFire())
			return false;

		boolean hurt = true;
		boolean dead = false;

		// Inside the window only the excess applies, with no hurt animation, knockback or hurt
		// sound: a 6 after a 4 deals 2, a 3 is ignored. Integer.MAX_VALUE damage always skips the
		// window.
		if (hurtResistance > hurtCooldown / 2.0F && amount < Integer.MAX_VALUE) {
			if (amount <= lastDamage)
				return false;

			dead = damageEntity(source, amount - lastDamage);
			lastDamage = amount;
			hurt = false;
		} else {
			// A fresh hit deals full damage and restarts the window at Vars.hurtDelay, also stored
			// as hurtCooldown.
			lastDamage = amount;
			hurtResistance = hurtCooldown = Vars.hurtDelay;
			dead = damageEntity(source, amount);
			entity.maxHurtTime = 10;
			entity.hurtTime = 10;
		}

		// Any living source becomes attackedBy; a player source is also remembered for 100 ticks
		// for experience.
		final Entity entity = source.getEntity();
		if (entity != null) {
			if (entity instanceof Living)
				setAttackedBy((Living) entity);
			if (entity.isPlayer()) {
				recentlyHit = 100;
				playerAttacker = (Living) entity;
			}
		}

		if (hurt) {
			this.entity.worldObj.setEntityState(this.entity, StatusType.ATTACKED);
			this.entity.setBeenAttacked();

			if (entity != null) {
				double dx = entity.posX - this.entity.posX;
				double dz = entity.posZ - this.entity.posZ;

				// Both standing on the same spot would give no direction, so a tiny random one is
				// drawn until it is non-zero.
				while (dx * dx + dz * dz < 0.0001D) {
					dx = (Math.random() - Math.random()) * 0.01D;
					dz = (Math.random() - Math.random()) * 0.01D;
				}

				this.entity.knockBack(entity, amount, dx, dz);
			}
		}

		// The death sound plays only for a full hit, but onDeath runs either way.
		if (dead) {
			if (hurt) {
				final String deathSound = this.entity.getDeathSound();
				if (deathSound != null)
					this.entity.playSound(deathSound, this.entity.getSoundVolume());
			}
			this.entity.onDeath(source);
		} else if (hurt) {
			final String hurtSound = this.entity.getHurtSound();
			if (hurtSound != null)
				this.entity.playSound(hurtSound, this.entity.getSoundVolume());
		}

		return true;
	}

	/**
	 * Entry point for incoming damage: mob-aggression species get angry at a living source even if
	 * the hit is then refused; invulnerability except out-of-world, explosion immunity and death
	 * of a connected entity refuse it, and entities without a connection stop mating.
	 */
	public final boolean attack(DamageSource source, int amount) {
		if (hasFlag(SpeciesFlag.MOB_AGGRESSION)) {
			final Entity entity = source.getEntity();
			if (entity instanceof Living)
				this.becomeAngryAt(entity);
		}
		if (hasFlag(CommonFlag.INVULNERABILITY) && invulTime > 0 && source != DamageSource.outOfWorld) {
			return false;
		}
		if (hasFlag(SpeciesFlag.IMMUNITY_EXPLOSION) && source.isExplosion())
			return false;
		if (entity.connection != null) {
			if (entity.getHealth() <= 0)
				return false;
		} else {
			// Being attacked resets the mating status.
			entity.setMating(false);
		}
		
		final boolean hit = attackEntity(source, amount);

		if (hit && hasFlag(SpeciesFlag.REINFORCEMENTS)) {
			Living target = getAttackTarget();
			if (target == null && source.getEntity() instanceof Living)
				target = (Living) source.getEntity();

			// Reinforcements need a target or a living source, mobs enabled and a
			// chance(Vars.spawnMoreNpc) roll.
			if (target != null && Vars.mobs && Vars.spawnMoreNpc > 0 && entity.getRNG().chance(Vars.spawnMoreNpc)) {
				final int i = ExtMath.floord(entity.posX);
				final int j = ExtMath.floord(entity.posY);
				final int k = ExtMath.floord(entity.posZ);
				// One new entity of the same species is created and moved between tries; it is
				// spawned at most once.
				final Living added = new Living(this.entity.worldObj, entity.species);

				for (int l = 0; l < 50; ++l) {
					// Each axis offset is range(7, 40) times range(-1, 1), so a zero factor keeps
					// that axis at the current block.
					int x = i + entity.rand.range(7, 40) * entity.rand.range(-1, 1);
					int y = j + entity.rand.range(7, 40) * entity.rand.range(-1, 1);
					int z = k + entity.rand.range(7, 40) * entity.rand.range(-1, 1);

					if (entity.worldObj.isBlockSolid(new LocalPos(x, y - 1, z))) {
						added.setPosition(x, y, z);

						// A spot needs solid ground, no player within 7 blocks, no entity or block
						// collision and no liquid; the helper then gets the target and copies this
						// entity.
						if (!entity.worldObj.isAnyPlayerWithinRangeAt(x, y, z, 7.0D) && entity.worldObj.checkNoEntityCollision(added.getEntityBoundingBox(), added) && entity.worldObj.getCollidingBoundingBoxes(added, added.getEntityBoundingBox()).isEmpty() && !entity.worldObj.isAnyLiquid(added.getEntityBoundingBox())) {
							entity.worldObj.spawnEntityInWorld(added);
							added.node.setAttackTarget(target);
							added.copyEntity(this.entity);
							break;
						}
					}
				}
			}
		}

		return hit;
	}

	public final void onEntityKill(Living entity) {
		// Converting species replace a killed convertible non-player with a new entity of their
		// own species at the victim's position, copying this entity, when conversion is enabled.
		if (this.hasFlag(SpeciesFlag.CONVERTING) && entity instanceof Living) {
			Living npc = ((Living) entity);
			if (npc.hasFlag(SpeciesFlag.CONVERTABLE) && !entity.isPlayer() && Vars.convertNpc) {
				Living converted = new Living(this.entity.worldObj, this.entity.species);
				converted.copyLocationAndAnglesFrom(entity);
				this.entity.worldObj.removeEntity(entity);
				converted.copyEntity(this.entity);
				this.entity.worldObj.spawnEntityInWorld(converted);
				this.entity.worldObj.playSoundAtEntity(this.entity, SoundsAll.FIREBALL, 2.0f);
			}
		}

	}

	public void setAttackedBy(Living livingBase) {
		// The aggravated state is sent only when a new, counterable living attacker appears for a
		// living non-player and mob attacks are enabled; the attacker and tick are recorded in
		// every case, including null.
		if (livingBase != null && entity.isEntityAlive() && canCounter(livingBase) && getAttackedBy() != livingBase && Vars.mobAttacks && !isPlayer())
			entity.worldObj.setEntityState(entity, StatusType.AGGREVATED);
		this.attackedBy = livingBase;
		lastAttacked = entity.ticksExisted;

		// Mob-aggression species keep the attacker id so updateAITasks can re-acquire it while
		// angry.
		if (hasFlag(SpeciesFlag.MOB_AGGRESSION) && livingBase != null) {
			angerTarget = livingBase.getId();
		}
	}
	
	public void becomeAngryAt(Entity entity) {
		// Anger is set to a value drawn by excl between 400 and 800 and counts down one per tick.
		angerLevel = this.entity.getRNG().excl(400, 800);

		if (entity instanceof Living)
			setAttackedBy((Living) entity);
	}
	private int getExperiencePoints() {
		return isPlayer() ? 0 : entity.worldObj.rand.range(getStat(AiStat.EXPERIENCE_VALUE_MIN), getStat(AiStat.EXPERIENCE_VALUE_MAX));
	}

	public void onFinishDeath() {
		// Experience goes to the remembered player attacker when it hit within the recentlyHit
		// window, or when this entity is a player, and only with npcXp enabled; players yield 0.
		if (recentlyHit > 0 || isPlayer()) {
			if (playerAttacker != null && Vars.npcXp) {
				playerAttacker.increaseExperience(getExperiencePoints());
			}
		}
	}
	
	public void updatePre() {
		// Teleporting entities not in an explosion countdown try on chance(20) to jump toward a
		// target at least 10 blocks away, a squared distance of 100.
		if (hasFlag(AiFlag.TELEPORT_TO_TARGET) && (!hasFlag(AiFlag.ATTACK_EXPLOSION) || !entity.getExplodeState()) && entity.getRNG().chance(20)) {
			Living target = getAttackTarget();
			if (target != null && entity.getDistanceSqToEntity(target) >= 100)
				teleportToEntity(target);
		}
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String desc) {
		this.description = desc;
	}

	/**
	 * Teleports the entity to another entity
	 */
	protected boolean teleportToEntity(Entity entity) {
		// The unit vector from the target to this entity is subtracted 16 times, so the spot lies
		// 16 blocks from this entity toward the target, plus up to 4 blocks of jitter on x and z
		// and excl(-8, 8) on y. A target 30 blocks east gives a spot about 16 blocks east.
		Vec3 offset = new Vec3(this.entity.posX - entity.posX,
				this.entity.getEntityBoundingBox().minY + this.entity.height / 2.0F - entity.posY + entity.getEyeHeight(),
				this.entity.posZ - entity.posZ);
		offset = offset.normalize();
		double dist = 16.0d;
		double x = this.entity.posX + (this.entity.getRNG().doublev() - 0.5) * 8.0D - offset.x * dist;
		double y = this.entity.posY + this.entity.getRNG().excl(-8, 8) - offset.y * dist;
		double z = this.entity.posZ + (this.entity.getRNG().doublev() - 0.5) * 8.0D - offset.z * dist;
		return teleportTo(x, y, z);
	}

	/**
	 * Teleports the entity by up to +/- 32 blocks
	 */
	protected boolean teleportRandomly() {
		// Picks a spot up to 32 blocks away on each axis.
		double x = entity.posX + (entity.rand.doublev() - 0.5) * 64.0D;
		double y = entity.posY + entity.rand.excl(-32, 32);
		double z = entity.posZ + (entity.rand.doublev() - 0.5) * 64.0D;

		return teleportTo(x, y, z);
	}

	/**
	 * Teleport the entity
	 */
	public boolean teleportTo(double x, double y, double z) {
		// The old position is kept so a failed attempt can restore it.
		final double ox = entity.posX;
		final double oy = entity.posY;
		final double oz = entity.posZ;
		entity.posX = x;
		entity.posY = y;
		entity.posZ = z;

		boolean done = false;
		LocalPos pos = new LocalPos(entity.posX, entity.posY, entity.posZ);

		// Only loaded positions are tried; the entity then sinks block by block until a blocking
		// block lies below, stopping at y 0 without ground.
		if (entity.worldObj.isBlockLoaded(pos)) {
			boolean ground = false;
			while (!ground && pos.getY() > 0) {
				LocalPos down = pos.down();
				Block block = entity.worldObj.getState(down).getBlock();

				if (block.isBlocking())
					ground = true;
				else {
					--entity.posY;
					pos = down;
				}
			}

			if (ground) {
				entity.setPositionUpdate(entity.posX, entity.posY, entity.posZ);

				// The landing spot must be free of block collisions and liquid.
				if (entity.worldObj.getCollidingBoundingBoxes(entity, entity.getEntityBoundingBox()).isEmpty() && !entity.worldObj.isAnyLiquid(entity.getEntityBoundingBox()))
					done = true;
			}
		}

		if (!done) {
			entity.setPosition(ox, oy, oz);
			return false;
		} else {
			// On success sounds and 8 particles mark both the start and the landing point.
			entity.worldObj.sendSound(SoundsAll.TELEPORT_REV, ox, oy, oz, 0.5f);

			for (int n = 0; n < 8; ++n) {
				entity.worldObj.spawnParticles(ParticleType.TELEPORT, ox + (entity.rand.doublev() - 0.5) * entity.width * 2, oy + entity.rand.doublev() * entity.height, oz + (entity.rand.doublev() - 0.5) * entity.width * 2);
			}

			entity.worldObj.playSoundAtEntity(entity, SoundsAll.TELEPORT, 10.0f);

			for (int n = 0; n < 8; ++n) {
				entity.worldObj.spawnParticles(ParticleType.TELEPORT, entity.posX + (entity.rand.doublev() - 0.5) * entity.width * 2, entity.posY + entity.rand.doublev() * entity.height, entity.posZ + (entity.rand.doublev() - 0.5) * entity.width * 2);
			}

			return true;
		}
	}
	
	public void updateLiving() {
		// Potion behaviour applies only to non-players with DRINK_POTION or ATTACK_POTION.
		if ((hasFlag(AiFlag.DRINK_POTION) || hasFlag(AiFlag.ATTACK_POTION)) && !isPlayer()) {
			if (hasFlag(AiFlag.DRINK_POTION) && drinking) {
				// Drinking starts with attackTimer 20, so the potion takes effect on the 21st
				// call; instant potions act at once, others become a new effect, and speed returns
				// to 1.0.
				if (attackTimer-- <= 0) {
					drinking = false;
					ItemStack held = entity.getHeldItem();
					entity.clearHeldItem();
					final ItemTag tag;
					if (held != null && (tag = held.getItem().getTag()) instanceof PotionInfo) {
						PotionInfo potion = (PotionInfo) tag;
						StatusEffect potionEffect = potion.effect();
						if (potionEffect != null) {

							if (potionEffect.getPotion().isInstant())
								potionEffect.getPotion().onImpact(null, null, entity, potionEffect.getAmplifier(), 1.0);
							else
								entity.addEffect(new StatusEffect(potionEffect.getPotion(), potionEffect.getDuration(), potionEffect.getAmplifier()));
						}
					}
					setSpeedMod(1.0F);
				}
			} else {
				Item potionItem = null;

				if (hasFlag(AiFlag.DRINK_POTION)) {
					// Each branch rolls its own number, so health is only considered after the
					// fire-resistance roll fails; speed needs a target farther than 11 blocks, a
					// squared distance of 121.
					if (entity.getRNG().floatv() < 0.15F && entity.isBurning() && !entity.hasEffect(Effect.FIRE_RESISTANCE)) {
						potionItem = Items.potion_fire_resistance;
					} else if (entity.getRNG().floatv() < 0.05F && entity
							.getHealth() < entity.getMaxHealth()) {
						potionItem = Items.potion_health;
					} else if ((entity.getRNG().floatv() < 0.25F) && (getAttackTarget() != null) && !entity.hasEffect(Effect.SPEED) && (getAttackTarget().getDistanceSqToEntity(entity) > 121.0D)) {
						potionItem = Items.potion_speed;
					} else if ((entity.getRNG().floatv() < 0.25F) && (getAttackTarget() != null) && !entity.hasEffect(Effect.SPEED) && (getAttackTarget().getDistanceSqToEntity(entity) > 121.0D)) {
						potionItem = Items.potion_speed;
					}
				}

				// Starting to drink holds the potion for 20 ticks and slows the entity to 0.165
				// speed.
				if (potionItem != null) {
					entity.setHeldItem(new ItemStack(potionItem));
					attackTimer = 20;
					drinking = true;
					setSpeedMod(0.165F);
				} else if (hasFlag(AiFlag.ATTACK_POTION) && entity.getRNG().chance(80)) {
					boolean far = getAttackTarget() != null && getAttackTarget().getDistanceSqToEntity(entity) >= 256.0D;
					if (far || entity.getRNG().chance()) {
						Living target = getAttackTarget();
						if (target == null) {
							entity.setHeldItem(new ItemStack(Items.potion_poison));
						} else {
							// Aims at where the target will be after one tick of its current
							// motion.
							double dx = target.posX + target.motionX - entity.posX;
							double dz = target.posZ + target.motionZ - entity.posZ;
							float dist = ExtMath.sqrtd(dx * dx + dz * dz);
							// Slowness for targets 8 or more blocks away and not slowed, poison
							// for targets with at least 8 health and no poison, weakness within 3
							// blocks on a 25% roll, else harming; without a target it holds
							// poison.
							if (dist >= 8 && !target.hasEffect(Effect.SLOWNESS)) {
								entity.setHeldItem(new ItemStack(Items.potion_slowness));
							} else if (target.getHealth() >= 8 && !target.hasEffect(Effect.POISON)) {
								entity.setHeldItem(new ItemStack(Items.potion_poison));
							} else if (dist <= 3 && !target.hasEffect(Effect.WEAKNESS) && entity.getRNG().floatv() < 0.25F) {
								entity.setHeldItem(new ItemStack(Items.potion_weakness));
							} else {
								entity.setHeldItem(new ItemStack(Items.potion_damage));
							}
						}
					} else {
						entity.clearHeldItem();
					}
				}
			}
		}

		// Adults drop an egg when the timer runs out, then redraw it between eggTimer and twice
		// that; a non-positive Vars.eggTimer stops this.
		if (hasFlag(SpeciesFlag.LAYING_EGGS) && Vars.eggTimer > 0 && entity.getGrowingAge() >= 0 && --eggTimer <= 0) {
			entity.playSound(SoundsAll.PLOP, 1.0F);
			entity.dropItem(Items.egg, 1);
			eggTimer = entity.rand.excl(Vars.eggTimer, Vars.eggTimer * 2);
		}
	}

	public boolean performMeleeAttack(Living target) {
		if (hasFlag(SpeciesFlag.NO_MELEE))
			return false;
		if (!Vars.damageMobs)
			return false;
		
		// Knockback pushes the target along this entity's facing by level * 0.5 and cuts the
		// attacker's horizontal speed to 60%.
		int i = EnchantmentHelper.getKnockbackModifier(entity);
		boolean hit = target.attackEntityFrom(DamageSource.causeMobDamage(entity), entity.getAttackDamage());

		if (hit) {
			if (i > 0) {
				target.addKnockback((-ExtMath.sin(entity.rotYaw * (float) Math.PI / 180.0F) * (float) i * 0.5F), 0.1, ExtMath.cos(entity.rotYaw * (float) Math.PI / 180.0F) * (float) i * 0.5F);
				entity.motionX *= 0.6D;
				entity.motionZ *= 0.6D;
			}

			// Fire aspect sets the target on fire for 4 per level.
			int j = EnchantmentHelper.getFireAspectModifier(entity);
			if (j > 0) {
				target.setFire(j * 4);
			}

			this.entity.applyEnchantments(this.entity, target);

			// Poisonous species poison on chance(50) for range(14, 35) * 20 ticks at amplifier 0.
			if (this.hasFlag(SpeciesFlag.POISONOUS) && this.entity.getRNG().chance(50))
				target.addEffect(new StatusEffect(Effect.POISON, this.entity.getRNG().range(14, 35) * 20, 0));
		}

		return hit;
	}

	public boolean canEatMore() {
		if (foodCooldown == 0) {
			return true;
		}
		return false;
	}

	public void consumeBlock(LocalPos pos, State state) {
		// The cooldown is drawn by excl between 10 and 20 for babies and between 10 and 50 for
		// adults.
		foodCooldown = this.entity.rand.excl(10, this.entity.getGrowingAge() < 0 ? 20 : 50);

		// Babies eating also grow by 250 to 350.
		if (this.entity.getGrowingAge() < 0) {
			this.entity.grow(this.entity.rand.range(250, 350));
		}
		// Make it mate after eating something
		if (this.hasFlag(SpeciesFlag.MATE_ON_CONSUME) && Vars.consumeMateChance > 0 && this.entity.rand.chance(Vars.consumeMateChance) && this.entity.getGrowingAge() == 0 && !this.entity.isMating() && !this.entity.worldObj.getEntitiesWithinAABB(Living.class, this.entity.getEntityBoundingBox().expand(15.0D, 15.0D, 15.0D), (entity) -> {
			// Mating needs another adult of the same base species within 15 blocks, on top of the
			// species flag, the chance roll and being an adult not already mating.
			if (entity != this.entity && entity.getBaseSpecies() == this.entity.getBaseSpecies() && entity.getGrowingAge() == 0) {
				return true;
			}
			return false;
		}).isEmpty())
			this.entity.setMating(true);

		// Blue mushrooms grant speed for 400 to 2600 ticks, with its amplifier from rand.chance(0,
		// 1, 5).
		if (state.getBlock() == Blocks.blue_mushroom)
			this.entity.addEffect(new StatusEffect(Effect.SPEED, this.entity.rand.range(400, 2600), this.entity.rand.chance(0, 1, 5)));
		this.entity.worldObj.destroyBlock(pos, false, false);
	}

	public boolean canMateWith(Living mate) {
		// Neither rider nor vehicle may be set on this entity, and both must agree on the animal
		// and monster flags; MATING_SAME_SPECIES also requires the same base species.
		if (this.entity.passenger == null && this.entity.vehicle == null && mate.hasFlag(CommonFlag.ANIMAL) == this.hasFlag(CommonFlag.ANIMAL) && mate.hasFlag(CommonFlag.MONSTER) == this.hasFlag(CommonFlag.MONSTER)) {
			if (this.hasFlag(SpeciesFlag.MATING_SAME_SPECIES))
				return mate.getBaseSpecies() == this.entity.getBaseSpecies();
			return true;
		}
		return false;
	}

	/**
	 * PREFER_SOIL species weigh a spot above grass at 10 and any other at 0.5; other species weigh
	 * every spot 0.
	 */
	public float getBlockPathWeight(LocalPos pos) {
		// Prefers walking on grass
		return (hasFlag(SpeciesFlag.PREFER_SOIL)) ? (this.entity.worldObj.getState(pos.down()).getBlock() == Blocks.grass ? 10.0F : 0.5F) : 0;
	}
	
	public void initialize(LivingInfo data) {
		setStats(data);

		// Health scales with height against the model height, with a minimum of 1: 1.5 times the
		// model height gives 1.5 times max health.
		if (hasFlag(SpeciesFlag.HEALTH_SCALE_SIZE)) {
			entity.setMaxHealth(Math.max(1, (int) (entity.getMaxHealth() * entity.getHeight() / entity.species.model.height)));
			entity.setHealth(entity.getMaxHealth());
		}

		// Entities created from a template always start as adults, and tasks are rebuilt because
		// flags changed.
		entity.setGrowingAge(0);
		setupTasks();
	}

	public void initialize(Living entity) {
		setStats(entity);
		if (hasFlag(SpeciesFlag.HEALTH_SCALE_SIZE)) // if the entity is scaled up or down, update health and max health accordingly
		{
			this.entity.setMaxHealth(Math.max(1, (int) (this.entity.getMaxHealth() * this.entity.getHeight() / this.entity.species.model.height)));
			this.entity.setHealth(this.entity.getMaxHealth());
		}
		// Unlike the template path, the growing age is copied from the source entity.
		this.entity.setGrowingAge(entity.getGrowingAge());
		// The tasks and ai must be resetup since the entity data can now contain extra tasks or targets.
		setupTasks();
	}
	
	private void setStats(LivingInfo info) {
		clazz = info.clazz;
		for (final CharacterStat stat : CharacterStat.values()) {
			// Each stat base is rolled from its range in the template, then health is set to the
			// new maximum.
			entity.setStatBase(stat, info.charStats.get(stat).select(entity.rand));
		}
		entity.setHealth(entity.getMaxHealth());
		entity.setManaPoints(0);
		
		// Tags, AI flags and named AI stats are replaced, not merged.
		tags.clear();
		aiFlags.clear();
		tags.addAll(info.tags);
		aiFlags.addAll(info.aiFlags);
		for (final AiStat stat : AiStat.values()) {
			if (stat.getIdName() != null)
				aiStats.put(stat, info.aiStats.get(stat));
		}
		
		// Parts are randomized from the template and re-serialized.
		entity.parts.clear();
		for (final PartInfo part : info.parts) {
			entity.parts.put(PartMap.getSlot(part.part), part.randomize(entity.rand));
		}
		entity.serializeParts();
		
		// Without a name type the fixed display name is used; otherwise the generator gets a
		// length of 5 or 4 after a chance(40) roll, else 3 or 2.
		entity.setDisplayName(info.nameType == null ? info.display : info.nameType.generate(entity.rand, entity.rand.chance(40) ? (entity.rand.chance(15) ? 5 : 4) : (entity.rand.chance() ? 3 : 2)));
		entity.setAlignment(info.alignSelector.apply(entity.rand));
		// Height is rolled in hundredths, so a range of 170 to 190 gives 1.7 to 1.9.
		entity.setHeight(entity.rand.range(info.minHeight, info.maxHeight) * 0.01F);
		
		// The inventory is cleared, a held item picked and all armor emptied before loot is added.
		entity.clear();
		entity.setHeldItem(info.held.apply(entity.rand));
		for (final Equipment slot : Equipment.ARMOR)
			entity.setArmor(slot, null);
		// Between the min and max loot stat rolls are made, each adding its stacks; a null roll
		// stops early.
		final int items = entity.rand.range(info.aiStats.get(AiStat.LOOT_AMOUNT_MIN), info.aiStats.get(AiStat.LOOT_AMOUNT_MAX));
		for (int z = 0; z < items; ++z) {
			ItemStack[] stacks = info.loot.apply(entity.rand);
			if (stacks == null)
				break;
			for (final ItemStack stack : stacks)
				entity.addStack(stack);
		}
	}
	
	private void setStats(Living entity) {
		// Copies class, stat bases, tags, flags and AI stats from another entity; parts are
		// re-randomized from the source's parts.
		clazz = entity.node.clazz;
		for (final CharacterStat stat : CharacterStat.values()) {
			this.entity.setStatBase(stat, entity.getStatBase(stat));
		}
		this.entity.setHealth(this.entity.getMaxHealth());
		this.entity.setManaPoints(0);
		
		tags.clear();
		aiFlags.clear();
		tags.addAll(entity.node.tags);
		aiFlags.addAll(entity.node.aiFlags);
		for (final AiStat stat : AiStat.values()) {
			if (stat.getIdName() != null)
				aiStats.put(stat, entity.node.aiStats.get(stat));
		}
		
		this.entity.parts.clear();
		for (final PartInfo part : entity.parts.values()) {
			this.entity.parts.put(PartMap.getSlot(part.part), part.randomize(this.entity.rand));
		}
		this.entity.serializeParts();

		this.entity.setDisplayName(entity.getDisplayName());
		this.entity.setAlignment(entity.getAlignment());
		this.entity.setHeight(entity.getHeight());
		
		this.entity.clear();
		// Held item and armor are copied first, so the inventory loop skips the source's selected
		// slot.
		this.entity.setHeldItem(entity.getHeldItem() == null ? null : entity.getHeldItem().copy());
		for (final Equipment slot : Equipment.ARMOR)
			this.entity.setArmor(slot, entity.getArmor(slot) == null ? null : entity.getArmor(slot).copy());
		for (int z = 0; z < 256; ++z)
			if (z != entity.getSelectedIndex() && entity.getStackInSlot(z) != null)
				this.entity.addStack(entity.getStackInSlot(z).copy());
	}
	
	public boolean isWithinHomeDistanceCurrentPosition() {
		return isWithinHomeDistanceFromPosition(new LocalPos(entity.posX, entity.posY, entity.posZ));
	}

	public boolean isWithinHomeDistanceFromPosition(LocalPos pos) {
		// The test is strict: with radius 5 a squared distance of 25 counts as outside.
		return this.maximumHomeDistance == -1.0F ? true : this.homePosition.distanceSq(pos) < this.maximumHomeDistance * this.maximumHomeDistance;
	}

	public void setHomePosAndDistance(LocalPos pos, int distance) {
		this.homePosition = pos;
		this.maximumHomeDistance = (float) distance;
	}

	public LocalPos getHomePosition() {
		return this.homePosition;
	}

	public float getMaximumHomeDistance() {
		return this.maximumHomeDistance;
	}

	public void detachHome() {
		this.maximumHomeDistance = -1.0F;
	}

	public boolean hasHome() {
		return maximumHomeDistance != -1.0f;
	}
	
	public void updateSpawn(LocalPos pos) {
		// The spawn moves only when the living entity stands within 3 blocks horizontally and 2
		// vertically of the spot; the hotbar message needs a connection.
		if (entity.isEntityAlive() && Math.abs(entity.posX - pos.getX()) <= 3.0D && Math.abs(entity.posY - pos.getY()) <= 2.0D && Math.abs(entity.posZ - pos.getZ()) <= 3.0D) {
			setSpawnPoint(pos);
			entity.connection.addHotbar(Color.DARK_GREEN + "Dein Einstiegspunkt wurde auf [%s, %s, %s] gesetzt", getSpawnPoint().getX(), getSpawnPoint().getY(), getSpawnPoint().getZ());
		}
	}
	
	public void setPart(PartSlot slot, PartInfo info) {
		// Slots the model does not use, parts that belong to another slot and removal from a
		// required slot are all ignored; any accepted change re-serializes the parts.
		if (!slot.models.contains(entity.species.model))
			return;
		if (info != null && slot != PartMap.getSlot(info.part))
			return;
		if (info == null && slot.required)
			return;
		if (info == null)
			entity.parts.remove(slot);
		else
			entity.parts.put(slot, info);
		entity.serializeParts();
	}

	private String getDialog(Living player) {
		// Monsters growl, animals say nothing and everyone else shows an ellipsis.
		if (hasFlag(CommonFlag.MONSTER))
			return Color.RED + "Grrrrrrrrrr...";
		if (hasFlag(CommonFlag.ANIMAL))
			return null;
		
		return Color.GREEN + "...";
	}
	
	private void talkTo(Living player) {
		if (hasFlag(SpeciesFlag.TALKING)) {
			// Talking species refuse while already talking or fighting; entities of other species
			// skip this check, and any non-null line is sent to the player's chat.
			if (entity.isTalking() || getAttackTarget() != null)
				return;
			entity.setTalking(player);
		}

		String lines = getDialog(player);
		if (lines != null)
			player.connection.addChat("%s %s", entity.getEnclosedName(null), lines);
	}

	public void interact(Living player, ItemControl action) {
		ItemStack stack = player.getHeldItem();
		switch (action) {
			case SECONDARY: {
				// Adult rideable entities without a passenger are mounted; otherwise living
				// non-players are talked to.
				if (hasFlag(CommonFlag.RIDEABLE) && entity.getGrowingAge() >= 0 && entity.passenger == null)
					mountTo(player);
				else if (!isPlayer() && entity.isEntityAlive()) {
					talkTo(player);
				}
				break;
			}
			case TERTIARY: {
				if (stack == null)
					return;
				if (hasFlag(CommonFlag.MONSTER) || hasFlag(CommonFlag.ANIMAL)) {
					// A breeding item puts an idle adult into mating credited to the player, or
					// makes a baby grow by 200 to 250; feedable species consume other consumables.
					if (!isPlayer() && entity.species.breeding.test(stack) && entity.getGrowingAge() == 0 && !entity.isMating()) {
						boolean emptied = stack.decrSize();
						if (emptied)
							player.clearHeldItem();
						entity.setMating(true);
						entity.matingByPlayer = player;
						entity.worldObj.setEntityState(entity, StatusType.MATING);
					} else if (!isPlayer() && entity.species.breeding.test(stack) && entity.getGrowingAge() < 0) {
						boolean emptied = stack.decrSize();
						if (emptied)
							player.clearHeldItem();
						entity.grow(entity.rand.range(200, 250));
					} else {
						final ItemTag tag;
						if (hasFlag(SpeciesFlag.FEEDABLE) && ((tag = stack.getItem().getTag()) instanceof ConsumableInfo)) {
							final ConsumableInfo info = (ConsumableInfo) tag;
							ItemHandlers.consumeItem(info, entity);
						}
					}
				} else {
					// Entities that are neither animals nor monsters take non-radioactive items
					// through takeItem, and the player's stack shrinks by one on success.
					if (stack.getItem().getRadiation(stack) <= 0.0F && takeItem(stack, player)) {
						stack.decrSize();
					}
				}
				break;
			}
			case QUARTERNARY: {
				// Takes one chest armor item off an animal, dropping it at the player when the
				// inventory is full, and clears the slot once the armor stack empties.
				if (hasFlag(CommonFlag.ANIMAL) && entity.hasArmorSlot(Equipment.CHESTPLATE) && entity.getArmor(Equipment.CHESTPLATE) != null) {
					if (!player.addItemStackToInventory(entity.getArmor(Equipment.CHESTPLATE).copy(1)))
						player.dropItem(entity.getArmor(Equipment.CHESTPLATE).copy(1), false);
					if (entity.getArmor(Equipment.CHESTPLATE).decrSize())
						entity.setArmor(Equipment.CHESTPLATE, null);
				}
				break;
			}
			default: {
				break;
			}
		}
	}

	public static String getActionDesc(Species species, ItemControl action) {
		// Labels for each interaction key; null means the species offers no action for it.
		return switch (action) {
			case PRIMARY -> "Angreifen";
			case SECONDARY -> species.hasFlag(CommonFlag.RIDEABLE) ? "Reiten" : species.hasFlag(CommonFlag.MONSTER) ? "Beschwören" : species.hasFlag(CommonFlag.ANIMAL) ? "Streicheln" : "Reden";
			case TERTIARY -> (species.hasFlag(CommonFlag.MONSTER) || species.hasFlag(CommonFlag.ANIMAL)) ? (species.hasFlag(SpeciesFlag.FEEDABLE) ? "Füttern" : null) : "Gegenstand geben";
			case QUARTERNARY -> (species.hasFlag(CommonFlag.ANIMAL) && species.slots.contains(Equipment.CHESTPLATE)) ? "Rüstung abnehmen" : null;
		};
	}

	public void mountTo(Living player) {
		entity.setSneaking(false);
		// The player takes the entity's rotation before mounting.
		player.rotYaw = entity.rotYaw;
		player.rotPitch = entity.rotPitch;
		player.mountEntity(entity);
	}
	
	public static void loadParts(Map<PartSlot, PartInfo> partMap, TagObject tag) {
		// The map is cleared first, so a tag without a parts list leaves it empty.
		partMap.clear();
		if (!tag.hasList("parts")) return;
		List<TagObject> parts = tag.getList("parts");
		for (TagObject spart : parts) {
			// Entries without an id or naming an unknown part are skipped.
			if (!spart.hasString("id")) continue;
			Part part = PartMap.byName(spart.getString("id"));
			if (part == null) continue;
			PartInfo info = new PartInfo(part);
			if (part.hasColor && spart.hasIntArray("color")) {
				int[] colors = spart.getIntArray("color");
				// Colors are copied only when the stored array length matches the part's color
				// count; position bytes only for movable axes.
				if (colors.length == part.colors)
					System.arraycopy(colors, 0, info.colors, 0, part.colors);
			}
			if (part.moveableX && spart.hasByte("x")) info.xPos = spart.getByte("x");
			if (part.moveableY && spart.hasByte("y")) info.yPos = spart.getByte("y");
			if (part.moveableZ && spart.hasByte("z")) info.zPos = spart.getByte("z");
			partMap.put(PartMap.getSlot(part), info);
		}
	}
	
	public void read(CharacterData data) {
		// Restores the full character record; tasks are rebuilt at the end with the AI flags
		// already in place.
		clazz = data.clazz;
		entity.setDisplayName(data.name);

		// Instant effects are not restored.
		for (final StatusEffect effect : data.effects) {
			if (!effect.getPotion().isInstant()) {
				entity.effects.put(effect.getPotion(), new StatusEffect(effect.getPotion(), effect.getDuration(), effect.getAmplifier()).setRemaining(effect.getRemaining()));
			}
		}

		entity.ignoreFall = data.ignoreFall;
		entity.hurtTime = data.hurtTime;
		entity.deathTime = data.deathTime;
		lastAttacked = data.lastAttacked;

		radiation = data.radiation;
		description = data.description;
		// An empty description is stored as null.
		if (description != null && description.isEmpty()) {
			description = null;
		}

		// At most 256 stacks are restored into consecutive slots, and no slot is selected
		// afterwards.
		entity.clear();
		int pos = 0;
		for (final ItemStack stack : data.items) {
			entity.setInventorySlotContents(pos++, stack.copy());
			if (pos >= 256)
				break;
		}
		entity.setSelectedIndex(-1);

		for (final Pair<Equipment, ItemStack> armorEntry : data.armor) {
			entity.setArmor(armorEntry.first(), armorEntry.second().copy());
		}
		
		entity.parts.clear();
		for (final PartInfo part : data.parts) {
			final PartSlot slot = PartMap.getSlot(part.part);
			// Parts for slots the current model does not use are dropped.
			if (slot.models.contains(entity.species.model)) {
				PartInfo info = new PartInfo(part.part);
				info.copy(part);
				entity.parts.put(slot, info);
			}
		}
		entity.serializeParts();
		
		entity.setMating(data.mating);
		entity.setAlignment(data.align);
		for (int z = 0; z < CharacterStat.values().length; ++z) {
			// Stats are restored by enum order and clamped at 0.
			entity.setStatBase(CharacterStat.values()[z], Math.max(0, data.stats[z]));
		}
		entity.setHealth(data.health);
		entity.setManaPoints(data.mana);

		tags.clear();
		Collections.addAll(tags, data.tags);

		entity.setHeight(data.height);
		// The growing age always resets to adult.
		entity.setGrowingAge(0);
		healTimer = data.healTimer;

		entity.experience = data.progress;
		entity.experienceLevel = data.level;
		entity.experienceTotal = data.experience;
		spawnPos = data.spawn;
		// Flight is kept only when a FLYING or FLOATING effect or natural flight allows it.
		entity.flying = data.flying && (entity.hasEffect(Effect.FLYING) || entity.hasEffect(Effect.FLOATING) || entity.canNaturallyFly());
		entity.noclip = data.noclip;
		pos = 0;
		entity.warpChest.clear();
		for (final ItemStack stack : data.warpItems) {
			entity.warpChest.setInventorySlotContents(pos++, stack.copy());
			if (pos >= entity.warpChest.getSizeInventory())
				break;
		}
		entity.movedDistance = data.moved;
		
		// Anger and food cooldown start at zero instead of being restored, and explosive entities
		// get a fuse of 30.
		if (hasFlag(SpeciesFlag.MOB_AGGRESSION))
			angerLevel = 0;
		if (hasFlag(SpeciesFlag.CHARGEABLE))
			entity.setCharged(data.charged);
		if (hasFlag(AiFlag.ATTACK_EXPLOSION))
			entity.fuseTime = 30;
		if (hasFlag(CommonFlag.MOISTURED))
			entity.setMoisture(data.moisture);
		if (hasFlag(CommonFlag.INVULNERABILITY))
			invulTime = data.invulTime;
		if (hasFlag(CommonFlag.SLIMY))
			entity.wasOnGround = data.wasOnGround;
		if (hasFlag(SpeciesFlag.LAYING_EGGS))
			eggTimer = data.eggTimer;
		if (hasFlag(SpeciesFlag.CONSUME_PLANTS))
			foodCooldown = 0;
		
		setupTasks();
	}

	public void write(CharacterData data) {
		data.clazz = clazz;
		data.name = entity.getDisplayName();
		data.ignoreFall = entity.ignoreFall;
		data.hurtTime = entity.hurtTime;
		data.lastAttacked = lastAttacked;
		data.radiation = radiation;
		data.deathTime = entity.deathTime;

		// Effects are written as new objects carrying the remaining time.
		data.effects = new StatusEffect[entity.effects.size()];
		int pos = 0;
		for (final StatusEffect effect : entity.effects.values()) {
			data.effects[pos++] = new StatusEffect(effect.getPotion(), effect.getDuration(), effect.getAmplifier()).setRemaining(effect.getRemaining());
		}

		data.description = description;
		// Arrays are sized by counting non-null entries first and then filled with copies, so they
		// hold no gaps.
		pos = 0;
		for (int z = 0; z < 256; ++z) {
			if (entity.getStackInSlot(z) != null)
				++pos;
		}
		
		data.items = new ItemStack[pos];
		pos = 0;
		for (int z = 0; z < 256; ++z) {
			if (entity.getStackInSlot(z) != null)
				data.items[pos++] = entity.getStackInSlot(z).copy();
		}
		
		pos = 0;
		for (final Equipment slot : Equipment.ARMOR) {
			if (entity.getArmor(slot) != null)
				++pos;
		}
		
		data.armor = new Pair[pos];
		pos = 0;
		for (final Equipment slot : Equipment.ARMOR) {
			if (entity.getArmor(slot) != null)
				data.armor[pos++] = new Pair<>(slot, entity.getArmor(slot).copy());
		}
		
		data.parts = new PartInfo[entity.parts.size()];
		pos = 0;
		for (final PartInfo info : entity.parts.values()) {
			PartInfo part = data.parts[pos++] = new PartInfo(info.part);
			part.copy(info);
		}
		
		data.mating = entity.isMating();
		data.align = entity.alignment;
		data.height = entity.getHeight();
		
		data.stats = new int[CharacterStat.values().length];
		for (int z = 0; z < CharacterStat.values().length; ++z)
			data.stats[z] = entity.getStatBase(CharacterStat.values()[z]);
		data.health = entity.getHealth();
		data.mana = entity.getManaPoints();
		
		data.tags = new String[tags.size()];
		pos = 0;
		for (final String etag : tags) {
			data.tags[pos++] = etag;
		}
		data.healTimer = healTimer;
		
		// Experience, spawn, flight, noclip, warp chest and movement distance are saved only for
		// players.
		if (isPlayer()) {
			data.progress = entity.experience;
			data.level = entity.experienceLevel;
			data.experience = entity.experienceTotal;
			data.spawn = spawnPos;
			data.flying = entity.flying;
			data.noclip = entity.noclip;
			pos = 0;
			for (int z = 0; z < entity.warpChest.getSizeInventory(); ++z) {
				if (entity.warpChest.getStackInSlot(z) != null)
					++pos;
			}
			data.warpItems = new ItemStack[pos];
			pos = 0;
			for (int z = 0; z < entity.warpChest.getSizeInventory(); ++z) {
				if (entity.warpChest.getStackInSlot(z) != null)
					data.warpItems[pos++] = entity.warpChest.getStackInSlot(z).copy();
			}
			data.moved = entity.movedDistance;
		}
		if (hasFlag(SpeciesFlag.CHARGEABLE))
			data.charged = entity.isCharged();
		if (hasFlag(CommonFlag.MOISTURED))
			data.moisture = entity.getMoisture();
		if (hasFlag(CommonFlag.INVULNERABILITY))
			data.invulTime = invulTime;
		if (hasFlag(CommonFlag.SLIMY))
			data.wasOnGround = entity.wasOnGround;
		if (hasFlag(SpeciesFlag.LAYING_EGGS))
			data.eggTimer = eggTimer;
	}
	
	public void read(TagObject tag) {
		// An absent class string loads as null.
		clazz = tag.hasString("Class") ? RaceMap.classByName(tag.getString("Class")) : null;
		// Missing AI stats fall back to their defaults and negative values are clamped to 0.
		for (final AiStat stat : AiStat.values()) {
			if (stat.getIdName() != null)
				aiStats.put(stat, tag.hasInt(stat.getIdName()) ? Math.max(0, tag.getInt(stat.getName())) : stat.getDefault());
		}
		// Unknown AI flag names are skipped.
		aiFlags.clear();
		if (tag.hasStringArray("AiFlags")) {
			for (final String stag : tag.getStringArray("AiFlags")) {
				final AiFlag flag = AiFlag.getByName(stag);
				if (flag != null)
					aiFlags.add(flag);
			}
		}

		entity.setDisplayName(tag.getString("DisplayName"));

		if (tag.hasList("ActiveEffects")) {
			List<TagObject> tagList = tag.getList("ActiveEffects");
			for (int i = 0; i < tagList.size(); ++i) {
				TagObject data = tagList.get(i);
				StatusEffect potionEffect = StatusEffect.fromTags(data);
				if (potionEffect != null && !potionEffect.getPotion().isInstant()) {
					entity.effects.put(potionEffect.getPotion(), potionEffect);
				}
			}
		}

		entity.ignoreFall = tag.getBool("IgnoreFall");
		entity.hurtTime = tag.getShort("HurtTime");
		entity.deathTime = tag.getShort("DeathTime");
		lastAttacked = tag.getInt("HurtByTimestamp");
		radiation = tag.getFloat("Radiation");
		List<TagObject> list = tag.getList("items");
		entity.clear();
		// Stacks go into slots in list order, so gaps left by the writer's skipped empty slots are
		// closed on load; at most 256 are read.
		for (int z = 0; z < list.size() && z < 256; ++z) {
			TagObject item = list.get(z);
			ItemStack stack = ItemStack.readFromTag(item);
			if (stack != null)
				entity.setInventorySlotContents(z, stack);
		}
		// NO_HANDS entities have no selected slot; others select slot 0.
		entity.setSelectedIndex(hasFlag(SpeciesFlag.NO_HANDS) ? -1 : 0);

		for (final Equipment slot : Equipment.ARMOR)
			entity.setArmor(slot, ItemStack.readFromTag(tag.getObject(slot.getName())));
		
		// Parts are rebuilt from the tag, then re-serialized.
		loadParts(entity.parts, tag);
		entity.serializeParts();
		
		entity.setMating(tag.getBool("Mating"));
		entity.setAlignment(Alignment.getByName(tag.getString("Align")));
		// Missing stats fall back to defaults and negatives are clamped to 0; health defaults to
		// the maximum.
		for (final CharacterStat stat : CharacterStat.values()) {
			entity.setStatBase(stat, tag.hasInt(stat.getName()) ? Math.max(0, tag.getInt(stat.getName())) : stat.getDefault());
		}
		
		entity.setHealth(tag.hasInt("Health") ? tag.getInt("Health") : entity.getMaxHealth());
		entity.setManaPoints(tag.getInt("Mana"));
		
		tags.clear();
		if (tag.hasStringArray("Tags")) {
			for (final String stag : tag.getStringArray("Tags")) {
				tags.add(stag);
			}
		}
		
		// Height defaults to the model height.
		entity.setHeight(tag.hasFloat("Height") ? tag.getFloat("Height") : entity.species.model.height);
		entity.setGrowingAge(tag.getInt("Age"));
		healTimer = tag.getInt("healTimer");
		if (hasFlag(SpeciesFlag.MOB_AGGRESSION))
			angerLevel = tag.getShort("Anger");
		
		if (hasFlag(SpeciesFlag.CHARGEABLE))
			entity.setCharged(tag.getBool("Charge"));
		if (hasFlag(AiFlag.ATTACK_EXPLOSION)) {
			entity.fuseTime = tag.getShort("Fuse");
			// An ignited explosive restarts its ignition on load.
			if (tag.getBool("ignited"))
				entity.ignite();
		}
		if (hasFlag(CommonFlag.MOISTURED))
			entity.setMoisture(tag.getInt("Moisture"));
		if (hasFlag(CommonFlag.INVULNERABILITY))
			invulTime = tag.getInt("Invul");
		if (hasFlag(CommonFlag.SLIMY))
			entity.wasOnGround = tag.getBool("wasOnGround");
		if (hasFlag(SpeciesFlag.LAYING_EGGS))
			eggTimer = tag.getInt("eggTime");
		if (hasFlag(SpeciesFlag.CONSUME_PLANTS))
			foodCooldown = tag.getInt("foodTimer");
		// Tasks are rebuilt last because the AI flags read above decide them.
		setupTasks();
	}

	public void write(TagObject tag) {
		// Class, AI flags, fall immunity, effects, parts, tags and charge are written only when
		// set.
		if (clazz != null)
			tag.setString("Class", RaceMap.getName(clazz));

		for (final AiStat stat : AiStat.values()) {
			if (stat.getIdName() != null)
				tag.setInt(stat.getIdName(), getStat(stat));
		}

		if (!aiFlags.isEmpty()) {
			String[] flags = new String[aiFlags.size()];
			int pos = 0;
			for (final AiFlag flag : aiFlags) {
				flags[pos++] = flag.getName();
			}

			tag.setStringArray("AiFlags", flags);
		}

		tag.setString("DisplayName", entity.getDisplayName());

		if (entity.ignoreFall)
			tag.setBool("IgnoreFall", entity.ignoreFall);

		tag.setShort("HurtTime", (short) entity.hurtTime);
		tag.setInt("HurtByTimestamp", lastAttacked);
		tag.setFloat("Radiation", radiation);
		tag.setShort("DeathTime", (short) entity.deathTime);

		if (!entity.effects.isEmpty()) {
			List<TagObject> effectTags = new ArrayList<TagObject>();

			for (final StatusEffect potionEffect : entity.effects.values()) {
				effectTags.add(potionEffect.toTags());
			}

			tag.setList("ActiveEffects", effectTags);
		}

		tag.setInt("Age", entity.getGrowingAge());
		List<TagObject> list = new ArrayList<TagObject>();
		TagObject item;
		// Only non-empty slots are written, in slot order.
		for (int z = 0; z < 256; ++z) {
			if (entity.getStackInSlot(z) != null) {
				item = new TagObject();
				entity.getStackInSlot(z).writeTags(item);
				list.add(item);
			}
		}
		
		tag.setList("items", list);
		
		// Every armor slot is written, using an empty object for an empty slot.
		for (final Equipment slot : Equipment.ARMOR) {
			item = new TagObject();
			if (entity.getArmor(slot) != null)
				entity.getArmor(slot).writeTags(item);
			tag.setObject(slot.getName(), item);
		}
		
		if (!entity.parts.isEmpty()) {
			TagObject pt;
			List<TagObject> parts = new ArrayList<TagObject>();
			for (final PartInfo info : entity.parts.values()) {
				Part part = info.part;
				pt = new TagObject();
				pt.setString("id", PartMap.getName(part));
				// Colors and position bytes are stored only where the part supports them, matching
				// loadParts.
				if (part.hasColor)
					pt.setIntArray("color", info.colors);
				if (part.moveableX)
					pt.setByte("x", (byte)info.xPos);
				if (part.moveableY)
					pt.setByte("y", (byte)info.yPos);
				if (part.moveableZ)
					pt.setByte("z", (byte)info.zPos);
				parts.add(pt);
			}
			tag.setList("parts", parts);
		}
		
		tag.setBool("Mating", entity.isMating());
		tag.setString("Align", entity.alignment.name);
		tag.setFloat("Height", entity.getHeight());
		for (final CharacterStat stat : CharacterStat.values()) {
			tag.setInt(stat.getName(), entity.getStatBase(stat));
		}
		
		tag.setInt("Health", entity.getHealth());
		tag.setInt("Mana", entity.getManaPoints());
		if (!tags.isEmpty()) {
			String[] tags = new String[this.tags.size()];
			int pos = 0;
			for (final String etag : this.tags) {
				tags[pos++] = etag;
			}
			tag.setStringArray("Tags", tags);
		}
		
		tag.setInt("healTimer", healTimer);
		if (hasFlag(SpeciesFlag.MOB_AGGRESSION))
			tag.setShort("Anger", (short) angerLevel);
		// The charge key is written only when charged.
		if (hasFlag(SpeciesFlag.CHARGEABLE) && entity.isCharged())
			tag.setBool("Charge", true);
		if (hasFlag(AiFlag.ATTACK_EXPLOSION)) {
			tag.setShort("Fuse", (short) entity.fuseTime);
			tag.setBool("ignited", entity.hasIgnited());
		}
		if (hasFlag(CommonFlag.MOISTURED))
			tag.setInt("Moisture", entity.getMoisture());
		if (hasFlag(CommonFlag.INVULNERABILITY))
			tag.setInt("Invul", invulTime);
		if (hasFlag(CommonFlag.SLIMY))
			tag.setBool("wasOnGround", entity.wasOnGround);
		if (hasFlag(SpeciesFlag.LAYING_EGGS))
			tag.setInt("eggTime", eggTimer);
		if (hasFlag(SpeciesFlag.CONSUME_PLANTS))
			tag.setInt("foodTimer", foodCooldown);
	}
}
