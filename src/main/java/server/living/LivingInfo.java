package server.living;

import common.assets.PartInfo;
import common.data.Alignment;
import common.data.CharacterStat;
import common.data.StatInfo;
import common.util.Random;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import server.init.Names;
import server.item.ItemStack;

/**
 * One character of a species: its look, name, alignment, height, stats, held item and loot. New
 * creatures are rolled from it by LivingAi.initialize. The setters return this so Races can
 * chain them. The dna key names the character globally; dnaDisplay is shown on its DNA sample
 * and display is its fixed name, used unless a name generator is set.
 */
public class LivingInfo {
	public final Species species;
	public final String dna;
	public final int color;
	public final int color2;
	public final List<PartInfo> parts;

	public final Map<CharacterStat, StatInfo> charStats = new EnumMap<>(CharacterStat.class);
	public final Map<AiStat, Integer> aiStats = new EnumMap<>(AiStat.class);
	public final Set<AiFlag> aiFlags = new HashSet<>();
	/**
	 * The tag objects for item tooltips, and their names as the creature carries them.
	 */
	public final Set<Tag> btags = new HashSet<>();
	public final Set<String> tags = new HashSet<>();

	public LivingClass clazz;
	public String display;
	public String dnaDisplay;
	public Names nameType;
	public Alignment align = Alignment.NEUTRAL;
	public Function<Random, Alignment> alignSelector = r -> this.align;
	/**
	 * Heights are in centimetres. height is the middle of the range and is what the character
	 * editor offers.
	 */
	public int minHeight;
	public int maxHeight;
	public int height;
	public Function<Random, ItemStack> held = r -> null;
	public Function<Random, ItemStack[]> loot = r -> null;

	/**
	 * Starts with the default of every stat, the species name as display text and the model
	 * height of the species.
	 */
	public LivingInfo(Species species, String dna, int color, int color2, List<PartInfo> parts) {
		this.species = species;
		this.dna = dna;
		this.color = color;
		this.color2 = color2;
		this.parts = parts;
		this.display = this.dnaDisplay = species.display;
		this.minHeight = this.maxHeight = this.height = (int)(species.model.height * 100.0f);
		for(CharacterStat stat : CharacterStat.values()) {
			this.charStats.put(stat, new StatInfo(stat, stat.getDefault()));
		}
		for(AiStat stat : AiStat.values()) {
			this.aiStats.put(stat, stat.getDefault());
		}
	}

	public LivingInfo setHeight(int height) {
		return this.setHeight(height, height);
	}

	public LivingInfo setHeight(int min, int max) {
		if(min > max)
			throw new IllegalArgumentException("Mindestgröße ist größer als Höchstgröße");
		this.minHeight = min;
		this.maxHeight = max;
		this.height = (min + max) / 2;
		return this;
	}

	/**
	 * Fixed name, also shown on the DNA sample.
	 */
	public LivingInfo setDisplay(String display) {
		return this.setDisplay(display, display);
	}

	/**
	 * The first text is shown on the DNA sample, the second is the fixed name.
	 */
	public LivingInfo setDisplay(String dnaDisplay, String display) {
		this.dnaDisplay = dnaDisplay;
		this.display = display;
		this.nameType = null;
		return this;
	}

	/**
	 * Each creature gets a generated name; the display texts stay as they are.
	 */
	public LivingInfo setDisplay(Names names) {
		this.nameType = names;
		return this;
	}

	public LivingInfo setDisplay(String display, Names names) {
		this.dnaDisplay = this.display = display;
		this.nameType = names;
		return this;
	}

	public LivingInfo setAlignment(Alignment align) {
		this.align = align;
		this.alignSelector = r -> align;
		return this;
	}

	/**
	 * The given alignment is the one offered in the character editor; creatures roll theirs with
	 * the selector.
	 */
	public LivingInfo setAlignSelector(Alignment align, Function<Random, Alignment> selector) {
		this.align = align;
		this.alignSelector = selector;
		return this;
	}

	public LivingInfo setStat(CharacterStat stat, int value) {
		return this.setStat(stat, value, 0);
	}

	/**
	 * Creatures roll a value from base to base + add.
	 */
	public LivingInfo setStat(CharacterStat stat, int base, int add) {
		this.charStats.put(stat, new StatInfo(stat, base, add));
		return this;
	}

	public LivingInfo setStat(AiStat stat, int value) {
		this.aiStats.put(stat, value);
		return this;
	}

	public LivingInfo setClass(LivingClass clazz) {
		this.clazz = clazz;
		return this;
	}

	public LivingInfo addFlags(AiFlag... flags) {
		Collections.addAll(this.aiFlags, flags);
		return this;
	}

	public LivingInfo addTags(Tag... tags) {
		for(Tag tag : tags) {
			this.btags.add(tag);
			this.tags.add(tag.getName());
		}
		return this;
	}

	/**
	 * The function may return null for an empty hand.
	 */
	public LivingInfo setHeld(Function<Random, ItemStack> held) {
		this.held = held;
		return this;
	}

	/**
	 * Called once per loot item; a null result ends the loot early.
	 */
	public LivingInfo setLoot(Function<Random, ItemStack> loot) {
		this.loot = r -> {
			ItemStack stack = loot.apply(r);
			return stack == null ? null : new ItemStack[] {stack};
		};
		return this;
	}
}
