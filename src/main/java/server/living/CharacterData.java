/*
 * Turns a player character into a plain record of fields and back. The constructor fills the
 * species defaults: name, model height and every stat. initialize then gives a new character its
 * place, look and full health. copy and copyAs make deep copies of the stacks, effects, armor and
 * parts. read and write map each field to a fixed tag key and must use matching keys. read builds
 * on the constructor's defaults, so a missing key keeps a default value, while an unknown species
 * makes the whole record null.
 */
package server.living;

import common.assets.PartInfo;
import common.assets.PartSlot;
import common.data.Alignment;
import common.data.CharacterStat;
import common.data.Equipment;
import common.util.LocalPos;
import common.util.Pair;
import common.util.Vec3;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.ai.LivingAi;
import server.effect.StatusEffect;
import server.init.PartMap;
import server.init.RaceMap;
import server.item.ItemStack;
import server.tags.TagObject;
import server.world.Position;
import server.world.World;

/**
 * Saved state of one player character while no entity holds it: in the character list, in the
 * editor and in the save file. Living.write and LivingAi.write fill it, Living.read and
 * LivingAi.read build an entity from it. The arrays are never null.
 */
public class CharacterData {
	/**
	 * Fixed for the life of the object; copyAs is the way to move a character to another species.
	 * The species sets the default name, the height and the parts.
	 */
	public final Species species;

	/**
	 * Stays the zero point until initialize, resetPositions or read replaces it.
	 */
	public Position position = new Position(0.0, 0.0, 0.0, 0.0f, 0.0f);
	public Vec3 motion = new Vec3(0.0, 0.0, 0.0);
	public boolean onGround;
	public float fallDistance;
	public int fire;

	/**
	 * May be null; write then leaves out the Class key, and read gives null when that key is
	 * missing.
	 */
	public LivingClass clazz;
	public String name;
	public String description;
	public boolean ignoreFall;
	public int hurtTime;
	public int lastAttacked;
	public float radiation;
	public int deathTime;
	public StatusEffect[] effects = new StatusEffect[0];
	public ItemStack[] items = new ItemStack[0];
	/**
	 * Java cannot create a generic array, so a raw Pair array is made. Each pair joins an armor
	 * slot with the stack worn there, and only slots that hold a stack appear.
	 */
	@SuppressWarnings("unchecked")
	public Pair<Equipment, ItemStack>[] armor = new Pair[0];
	public PartInfo[] parts = new PartInfo[0];
	public boolean mating;
	public Alignment align = Alignment.NEUTRAL;
	public float height;
	/**
	 * One entry per CharacterStat, indexed by its ordinal.
	 */
	public int[] stats;
	public int health;
	public int mana;
	public String[] tags = new String[0];
	public int healTimer;

	public float progress;
	public int level;
	public int experience;
	/**
	 * Null means no home point. It is written only when set, and read only when all three
	 * coordinates are present.
	 */
	public LocalPos spawn;
	public boolean flying;
	public boolean noclip;
	public ItemStack[] warpItems = new ItemStack[0];
	public long moved;

	public boolean charged;
	public int moisture;
	public int invulTime;
	public boolean wasOnGround;
	public int eggTimer;

	/**
	 * Like a new entity, a new character is named after its species, since names are never empty
	 * (an empty name marks an empty slot in the character list).
	 */
	public CharacterData(Species species) {
		this.species = species;
		this.name = species.display;
		this.height = species.model.height;
		// Sized to the stat count and filled in ordinal order, so stats[stat.ordinal()] is valid
		// in read, write and initialize.
		this.stats = new int[CharacterStat.values().length];
		for(int z = 0; z < this.stats.length; z++) {
			this.stats[z] = CharacterStat.values()[z].getDefault();
		}
	}

	/**
	 * Copies of the parts of the species' first character, or none if it has no characters.
	 */
	private static PartInfo[] getDefaultParts(Species species) {
		if(species.chars.isEmpty())
			return new PartInfo[0];
		// The first character of the species acts as the template for the default look.
		List<PartInfo> list = species.chars.get(0).parts;
		PartInfo[] parts = new PartInfo[list.size()];
		for(int z = 0; z < parts.length; z++) {
			// Each part is a new PartInfo object, so the character never holds the same part
			// objects as the species' template.
			parts[z] = new PartInfo(list.get(z).part);
			parts[z].copy(list.get(z));
		}
		return parts;
	}

	/**
	 * Sets up a new character: it stands at a spawn position of the world, has the look of the
	 * species' first character and full health.
	 */
	public void initialize(World world) {
		this.resetPositions(world);
		this.parts = getDefaultParts(this.species);
		this.height = this.species.model.height;
		// Uses the maximum-health stat as it stands at call time, for example the default from the
		// constructor.
		this.health = this.stats[CharacterStat.MAXIMUM_HEALTH.ordinal()];
	}

	/**
	 * Moves the character to a random spawn position around the origin of the world and clears
	 * its motion and home point, as when the world is replaced. Without a world the position is
	 * the zero point.
	 */
	public void resetPositions(World world) {
		// getRandomSpawnPosition is given the world origin as its centre.
		this.position = world == null ? new Position(0.0, 0.0, 0.0, 0.0f, 0.0f) : world.getRandomSpawnPosition(world.getOrigin());
		this.motion = new Vec3(0.0, 0.0, 0.0);
		this.onGround = false;
		this.fallDistance = 0.0f;
		this.fire = 0;
		// Clearing spawn drops the home point, so a reset character has no home point that points
		// into the old world.
		this.spawn = null;
	}

	public CharacterData copy() {
		return this.copyAs(this.species);
	}

	/**
	 * Deep copy under another species. If the body model differs, the parts are taken from the
	 * new species' first character, since the old ones may not fit the model.
	 */
	@SuppressWarnings("unchecked")
	public CharacterData copyAs(Species species) {
		CharacterData data = new CharacterData(species);
		// Position and motion objects are reused in the copy rather than duplicated;
		// resetPositions replaces these objects and never changes them.
		data.position = this.position;
		data.motion = this.motion;
		data.onGround = this.onGround;
		data.fallDistance = this.fallDistance;
		data.fire = this.fire;
		data.clazz = this.clazz;
		data.name = this.name;
		data.description = this.description;
		data.ignoreFall = this.ignoreFall;
		data.hurtTime = this.hurtTime;
		data.lastAttacked = this.lastAttacked;
		data.radiation = this.radiation;
		data.deathTime = this.deathTime;
		data.effects = new StatusEffect[this.effects.length];
		for(int z = 0; z < this.effects.length; z++) {
			StatusEffect effect = this.effects[z];
			// The copy is rebuilt from the potion, duration and amplifier, and then gets the
			// remaining time, so a half-run effect keeps its progress.
			data.effects[z] = new StatusEffect(effect.getPotion(), effect.getDuration(), effect.getAmplifier()).setRemaining(effect.getRemaining());
		}
		data.items = copyStacks(this.items);
		data.armor = new Pair[this.armor.length];
		for(int z = 0; z < this.armor.length; z++) {
			// The slot is reused and the stack is copied.
			data.armor[z] = new Pair<>(this.armor[z].first(), this.armor[z].second().copy());
		}
		// The models are compared by reference, so two species count as the same only when they
		// share one model object.
		if(species.model != this.species.model) {
			data.parts = getDefaultParts(species);
		}
		else {
			data.parts = new PartInfo[this.parts.length];
			for(int z = 0; z < this.parts.length; z++) {
				data.parts[z] = new PartInfo(this.parts[z].part);
				data.parts[z].copy(this.parts[z]);
			}
		}
		data.mating = this.mating;
		data.align = this.align;
		data.height = this.height;
		data.stats = this.stats.clone();
		data.health = this.health;
		data.mana = this.mana;
		data.tags = this.tags.clone();
		data.healTimer = this.healTimer;
		data.progress = this.progress;
		data.level = this.level;
		data.experience = this.experience;
		data.spawn = this.spawn;
		data.flying = this.flying;
		data.noclip = this.noclip;
		data.warpItems = copyStacks(this.warpItems);
		data.moved = this.moved;
		data.charged = this.charged;
		data.moisture = this.moisture;
		data.invulTime = this.invulTime;
		data.wasOnGround = this.wasOnGround;
		data.eggTimer = this.eggTimer;
		return data;
	}

	/**
	 * The entries must not be null, because each one is copied through stack.copy().
	 */
	private static ItemStack[] copyStacks(ItemStack[] stacks) {
		ItemStack[] copy = new ItemStack[stacks.length];
		for(int z = 0; z < stacks.length; z++) {
			copy[z] = stacks[z].copy();
		}
		return copy;
	}

	private static List<TagObject> writeStacks(ItemStack[] stacks) {
		List<TagObject> list = new ArrayList<>();
		for(ItemStack stack : stacks) {
			list.add(stack.writeTags(new TagObject()));
		}
		return list;
	}

	/**
	 * Unreadable stacks are left out.
	 */
	private static ItemStack[] readStacks(List<TagObject> list) {
		List<ItemStack> stacks = new ArrayList<>();
		for(TagObject tag : list) {
			// readFromTag returns null for a stack it cannot read, so a damaged entry drops out
			// and the array gets shorter.
			ItemStack stack = ItemStack.readFromTag(tag);
			if(stack != null)
				stacks.add(stack);
		}
		return stacks.toArray(new ItemStack[stacks.size()]);
	}

	/**
	 * Returns null when the species is unknown, so the character is dropped.
	 */
	@SuppressWarnings("unchecked")
	public static CharacterData read(TagObject tag) {
		Species species = RaceMap.byName(tag.getString("Species"));
		// An unknown species name drops the whole character.
		if(species == null)
			return null;
		// The constructor's defaults stay for any stat or height the tag lacks.
		CharacterData data = new CharacterData(species);

		data.position = new Position(tag.getDouble("PosX"), tag.getDouble("PosY"), tag.getDouble("PosZ"), tag.getFloat("Yaw"), tag.getFloat("Pitch"));
		data.motion = new Vec3(tag.getDouble("MotionX"), tag.getDouble("MotionY"), tag.getDouble("MotionZ"));
		data.onGround = tag.getBool("OnGround");
		data.fallDistance = tag.getFloat("FallDistance");
		data.fire = tag.getShort("Fire");

		data.clazz = tag.hasString("Class") ? RaceMap.classByName(tag.getString("Class")) : null;
		data.name = tag.getString("DisplayName");
		data.description = tag.hasString("Description") ? tag.getString("Description") : null;
		data.ignoreFall = tag.getBool("IgnoreFall");
		data.hurtTime = tag.getShort("HurtTime");
		data.lastAttacked = tag.getInt("HurtByTimestamp");
		data.radiation = tag.getFloat("Radiation");
		data.deathTime = tag.getShort("DeathTime");

		List<StatusEffect> effects = new ArrayList<>();
		for(TagObject effect : tag.getList("ActiveEffects")) {
			// Effects that fromTags cannot read are skipped in the same way as unreadable stacks.
			StatusEffect potion = StatusEffect.fromTags(effect);
			if(potion != null)
				effects.add(potion);
		}
		data.effects = effects.toArray(new StatusEffect[effects.size()]);

		data.items = readStacks(tag.getList("items"));
		List<Pair<Equipment, ItemStack>> armor = new ArrayList<>();
		for(Equipment slot : Equipment.ARMOR) {
			ItemStack stack = tag.hasObject(slot.getName()) ? ItemStack.readFromTag(tag.getObject(slot.getName())) : null;
			if(stack != null)
				armor.add(new Pair<>(slot, stack));
		}
		data.armor = armor.toArray(new Pair[armor.size()]);

		// Parts are keyed by slot, so a duplicate slot keeps a single part, and the array follows
		// the map's insertion order.
		Map<PartSlot, PartInfo> parts = new LinkedHashMap<>();
		LivingAi.loadParts(parts, tag);
		data.parts = parts.values().toArray(new PartInfo[parts.size()]);

		data.mating = tag.getBool("Mating");
		Alignment align = Alignment.getByName(tag.getString("Align"));
		// A missing or unknown alignment name falls back to NEUTRAL.
		data.align = align == null ? Alignment.NEUTRAL : align;
		data.height = tag.hasFloat("Height") ? tag.getFloat("Height") : species.model.height;
		for(CharacterStat stat : CharacterStat.values()) {
			// Stored stats below zero are raised to 0, so -5 becomes 0; a missing stat takes its
			// default.
			data.stats[stat.ordinal()] = tag.hasInt(stat.getName()) ? Math.max(0, tag.getInt(stat.getName())) : stat.getDefault();
		}
		// Without a Health key the character starts at its maximum health, as initialize does.
		data.health = tag.hasInt("Health") ? tag.getInt("Health") : data.stats[CharacterStat.MAXIMUM_HEALTH.ordinal()];
		data.mana = tag.getInt("Mana");
		data.tags = tag.getStringArray("Tags");
		data.healTimer = tag.getInt("healTimer");

		data.progress = tag.getFloat("XpP");
		data.level = tag.getInt("XpLevel");
		data.experience = tag.getInt("XpTotal");
		// If any of the three coordinates is missing, there is no home point.
		data.spawn = tag.hasInt("SpawnX") && tag.hasInt("SpawnY") && tag.hasInt("SpawnZ") ? new LocalPos(tag.getInt("SpawnX"), tag.getInt("SpawnY"), tag.getInt("SpawnZ")) : null;
		data.flying = tag.getBool("flying");
		data.noclip = tag.getBool("noclip");
		data.warpItems = readStacks(tag.getList("WarpItems"));
		data.moved = tag.getLong("MovedDist");

		data.charged = tag.getBool("Charge");
		data.moisture = tag.getInt("Moisture");
		data.invulTime = tag.getInt("Invul");
		data.wasOnGround = tag.getBool("wasOnGround");
		data.eggTimer = tag.getInt("eggTime");
		return data;
	}

	public static void write(CharacterData data, TagObject tag) {
		tag.setString("Species", RaceMap.getName(data.species));

		tag.setDouble("PosX", data.position.x());
		tag.setDouble("PosY", data.position.y());
		tag.setDouble("PosZ", data.position.z());
		tag.setFloat("Yaw", data.position.yaw());
		tag.setFloat("Pitch", data.position.pitch());
		tag.setDouble("MotionX", data.motion.x);
		tag.setDouble("MotionY", data.motion.y);
		tag.setDouble("MotionZ", data.motion.z);
		tag.setBool("OnGround", data.onGround);
		tag.setFloat("FallDistance", data.fallDistance);
		// Fire is stored as a short, so values outside the short range wrap around: 40000 is
		// stored and read back as -25536. The same holds for HurtTime and DeathTime.
		tag.setShort("Fire", (short)data.fire);

		if(data.clazz != null)
			tag.setString("Class", RaceMap.getName(data.clazz));
		tag.setString("DisplayName", data.name);
		if(data.description != null)
			tag.setString("Description", data.description);
		// Written only when true.
		if(data.ignoreFall)
			tag.setBool("IgnoreFall", data.ignoreFall);
		tag.setShort("HurtTime", (short)data.hurtTime);
		tag.setInt("HurtByTimestamp", data.lastAttacked);
		tag.setFloat("Radiation", data.radiation);
		tag.setShort("DeathTime", (short)data.deathTime);

		// The effect list is left out entirely when there are no effects.
		if(data.effects.length > 0) {
			List<TagObject> effects = new ArrayList<>();
			for(StatusEffect effect : data.effects) {
				effects.add(effect.toTags());
			}
			tag.setList("ActiveEffects", effects);
		}

		// Items and warp items are always written, even when the lists are empty.
		tag.setList("items", writeStacks(data.items));
		for(Pair<Equipment, ItemStack> armor : data.armor) {
			tag.setObject(armor.first().getName(), armor.second().writeTags(new TagObject()));
		}

		// Same layout as LivingAi writes and loadParts reads.
		if(data.parts.length > 0) {
			List<TagObject> parts = new ArrayList<>();
			for(PartInfo info : data.parts) {
				TagObject pt = new TagObject();
				pt.setString("id", PartMap.getName(info.part));
				// The flags on the part decide which fields are stored. Positions are cast to a
				// byte, so each must fit in -128 to 127.
				if(info.part.hasColor)
					pt.setIntArray("color", info.colors);
				if(info.part.moveableX)
					pt.setByte("x", (byte)info.xPos);
				if(info.part.moveableY)
					pt.setByte("y", (byte)info.yPos);
				if(info.part.moveableZ)
					pt.setByte("z", (byte)info.zPos);
				parts.add(pt);
			}
			tag.setList("parts", parts);
		}

		tag.setBool("Mating", data.mating);
		// Stored by the alignment's name, which read resolves again through Alignment.getByName.
		tag.setString("Align", data.align.name);
		tag.setFloat("Height", data.height);
		for(CharacterStat stat : CharacterStat.values()) {
			// Every stat is written under its own name, the key that read checks with hasInt.
			tag.setInt(stat.getName(), data.stats[stat.ordinal()]);
		}
		tag.setInt("Health", data.health);
		tag.setInt("Mana", data.mana);
		// Tags are left out when the array is empty.
		if(data.tags.length > 0)
			tag.setStringArray("Tags", data.tags);
		tag.setInt("healTimer", data.healTimer);

		tag.setFloat("XpP", data.progress);
		tag.setInt("XpLevel", data.level);
		tag.setInt("XpTotal", data.experience);
		if(data.spawn != null) {
			tag.setInt("SpawnX", data.spawn.getX());
			tag.setInt("SpawnY", data.spawn.getY());
			tag.setInt("SpawnZ", data.spawn.getZ());
		}
		tag.setBool("flying", data.flying);
		tag.setBool("noclip", data.noclip);
		tag.setList("WarpItems", writeStacks(data.warpItems));
		tag.setLong("MovedDist", data.moved);

		// Charge and wasOnGround are written only when true.
		if(data.charged)
			tag.setBool("Charge", data.charged);
		tag.setInt("Moisture", data.moisture);
		tag.setInt("Invul", data.invulTime);
		if(data.wasOnGround)
			tag.setBool("wasOnGround", data.wasOnGround);
		tag.setInt("eggTime", data.eggTimer);
	}
}
