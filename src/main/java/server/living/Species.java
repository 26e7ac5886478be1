/*
 * Describes a mob race: its flag sets, equipment slots, model, behaviour predicates and its list
 * of variant infos, each built by decoding a flat argument array of parts, colours and positions.
 * The setters return this, so a species is configured by chained calls. Some calls depend on
 * order: guard flags must come before the flags they gate, FEEDABLE before setBreeding, and
 * getSubClass only works before any variant is added. Registered subclasses point back to their
 * parent through base.
 */
package server.living;

import common.assets.ModelType;
import common.assets.Part;
import common.assets.PartInfo;
import common.data.Alignment;
import common.data.CommonFlag;
import common.data.Equipment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Predicate;

import server.entity.living.Living;
import server.init.RaceMap;
import server.item.ItemStack;

/**
 * Jede Rasse der Mobs hat ein Pack an verschiedenen Eigenschaften und
 * Speziesymbolen um ihr Verhalten, Aussehen und seine Variationen zu bestimmen.
 * Diese Klasse fasst diese Komponenten zusammen.
 */
public class Species {

	public final Set<CommonFlag> commonFlags = new HashSet<>();
	public final Set<SpeciesFlag> flags = new HashSet<>();
	/**
	 * Starts with the armor slots from the constructor, so removeSlots and setSlots shape it from
	 * there.
	 */
	public final Set<Equipment> slots = new HashSet<>();
	public final String display;
	public final int color;

	public final List<LivingInfo> chars = new ArrayList<>();
	public final List<Species> subTypes = new ArrayList<>();
	/**
	 * Set only by a registering getSubClass call; when it is null, getBase returns the species
	 * itself.
	 */
	public Species base;
	
	public ModelType model = ModelType.HUMANOID;
	/**
	 * By default no item counts for breeding, and by default no pair of entities is aggressive or
	 * peaceful.
	 */
	public Predicate<ItemStack> breeding = s -> false;
	public BiPredicate<Living, Living> ambush = AmbushMode.ALWAYS.getPredicate();
	public BiPredicate<Living, Living> aggressive = (e, t) -> false;
	public BiPredicate<Living, Living> peaceful = (e, t) -> false;
	
	/**
	 * Reads a sequence such as Part, its colour ints, its position ints, then optional int[]
	 * alternative colour sets, and repeats that per part. Each part's PartInfo is finished and
	 * added when the next Part or the end of the array is reached.
	 */
	private static List<PartInfo> getPartList(Object[] parts) {
		List<PartInfo> nparts = new ArrayList<>();
		PartInfo info = null;
		int tpos = 0;

		// Runs one step past the end with a null object so the last part is checked and added like
		// the others.
		for(int index = 0;index <= parts.length;index++) {
			Object obj = index == parts.length ? null : parts[index];
			if(obj == null && index < parts.length)
				throw new NullPointerException("parts[" + index + "]");

			if(obj instanceof Integer) {
				Integer prop = (Integer)obj;
				if(info == null)
					throw new IllegalArgumentException("Ein Teil muss als Argument vor der Eigenschaft vorangestellt werden");

				Part part = info.part;
				// A part takes exactly colors plus dimensions ints, so after an int[] any further
				// int is rejected here.
				if(tpos >= part.colors + part.dimensions)
					throw new IllegalArgumentException("Es wurden zu viele Eigenschaften für " + part.texture + " angegeben");

				// The first colors ints are colours, and each one's alpha byte must be non-zero
				// exactly where alphaMask is set.
				if(tpos < part.colors) {
					if(part.alphaMask[tpos] != ((prop.intValue() & 0xFF_000000) != 0))
						throw new IllegalArgumentException("Farbe " + (tpos + 1) + " " + (part.alphaMask[tpos] ? "muss" : "darf kein") + " Alpha enthalten");

					info.colors[tpos] = prop.intValue();
				} else {
					if(prop.intValue() < -0x80 || prop.intValue() > 0x7F)
						throw new IllegalArgumentException("Position muss im Bereich -128 .. 127 liegen");

					// Position ints fill only the axes the part can move on. For example, with
					// moveableX false and moveableY true, the first position goes to yPos. With
					// only moveableX, a second position skips y and goes to zPos.
					int ppos = tpos - part.colors;
					if(ppos == 0 && !part.moveableX)
						ppos = part.moveableY ? 1 : 2;
					else if(ppos == 1 && (!part.moveableX || !part.moveableY))
						ppos = 2;

					switch(ppos) {
					case 0x0: info.xPos = prop; break;
					case 0x1: info.yPos = prop; break;
					case 0x2: info.zPos = prop; break;
					}
				}

				tpos++;
			} else if(obj instanceof int[]) {
				int[] colors = (int[])obj;
				if(info == null)
					throw new IllegalArgumentException("Ein Teil muss als Argument vor den Farben vorangestellt werden");

				Part part = info.part;
				// Alternative colour sets are accepted only after all of the part's single
				// properties are given.
				if(tpos < part.colors + part.dimensions)
					throw new IllegalArgumentException("Es wurden nicht alle Eigenschaften für " + part.texture + " vor den Farben angegeben");

				if(colors.length != part.colors)
					throw new IllegalArgumentException("Es wurde die falsche Anzahl an Farben für " + part.texture + " angegeben");

				for(int colorIndex = 0;colorIndex < part.colors;colorIndex++) {
					if(part.alphaMask[colorIndex] != ((colors[colorIndex] & 0xFF_000000) != 0))
						throw new IllegalArgumentException("Farbe " + (colorIndex + 1) + " " + (part.alphaMask[colorIndex] ? "muss" : "darf kein") + " Alpha enthalten");
				}

				if(info.randomColors == null)
					info.randomColors = new ArrayList<>();

				// The first alternative also stores the base colours as entry zero, so
				// randomColors holds every option.
				if(info.randomColors.isEmpty())
					info.randomColors.add(info.colors);
				info.randomColors.add(colors);
			} else {
				if(info != null) {
					if(tpos < info.part.colors + info.part.dimensions)
						throw new IllegalArgumentException("Das Teil " + info.part.texture + " benötigt " + info.part.colors + " Farbe(n) und " + info.part.dimensions + " Position(en)");

					nparts.add(info);
					tpos = 0;
				}

				if(obj instanceof Part) {
					info = new PartInfo((Part)obj);
				} else if(obj != null) {
					throw new IllegalArgumentException("Argument muss ein Teil, int oder int[] sein");
				}
			}
		}

		return nparts;
	}

	public Species(String display, int color) {
		this.display = display;
		this.color = color;
		// Every new species starts with all armor slots.
		Collections.addAll(slots, Equipment.ARMOR);
	}

	/**
	 * Copies configuration, not variants; the predicates are shared objects. Without register, the
	 * result has no base and is not listed in subTypes.
	 */
	public Species getSubClass(String display, int color, boolean register) {
		if(!chars.isEmpty())
			throw new IllegalStateException("Kann keine Unterklasse einer Spezies mit Charakteren festlegen");

		Species sub = new Species(display, color);
		sub.commonFlags.addAll(commonFlags);
		sub.flags.addAll(flags);
		// Clears the armor defaults from the constructor so the parent's slot set is copied
		// exactly.
		sub.slots.clear();
		sub.slots.addAll(slots);
		sub.model = model;
		sub.ambush = ambush;
		sub.breeding = breeding;
		sub.aggressive = aggressive;
		sub.peaceful = peaceful;
		if(register) {
			sub.base = this;
			subTypes.add(sub);
		}
		return sub;
	}

	public LivingInfo addPrimary(Object... parts) {
		// The second colour is each RGB channel halved, with alpha dropped. For example, 0xFF8040
		// shifts to 0x7FC020, and the mask keeps 0x7F4020.
		return addDna(RaceMap.getName(this), color, (color >>> 1) & 0x7f_7f_7f, parts);
	}

	public LivingInfo addDna(String dna, int color, int color2, Object... parts) {
		LivingInfo info = new LivingInfo(this, dna, color, color2, getPartList(parts));
		chars.add(info);
		return info;
	}

	public Species setModel(ModelType model) {
		this.model = model;
		return this;
	}

	public Species addFlags(Object... flags) {
		for(Object flag : flags) {
			if(flag instanceof CommonFlag) {
				commonFlags.add((CommonFlag)flag);
			} else if(flag instanceof SpeciesFlag) {
				this.flags.add((SpeciesFlag)flag);
			} else {
				throw new IllegalArgumentException("Alle Parameter müssen entweder gemeinsame Flags oder Server-Flags sein");
			}

			// These checks run after the flag is added and look at all flags so far, so ANIMAL or
			// MONSTER must come earlier in the same call or in a previous one.
			if(flag == CommonFlag.RIDEABLE && !hasFlag(CommonFlag.ANIMAL))
				throw new IllegalArgumentException("Nur Tiere können geritten werden");
			if(flag == SpeciesFlag.LEASHABLE && (!hasFlag(CommonFlag.ANIMAL) && !hasFlag(CommonFlag.MONSTER)))
				throw new IllegalArgumentException("Nur Tiere oder Monster können angeleint werden");
			if(flag == SpeciesFlag.FISHABLE && (!hasFlag(CommonFlag.ANIMAL) && !hasFlag(CommonFlag.MONSTER)))
				throw new IllegalArgumentException("Nur Tiere oder Monster können geangelt werden");
			if(flag == SpeciesFlag.FEEDABLE && (!hasFlag(CommonFlag.ANIMAL) && !hasFlag(CommonFlag.MONSTER)))
				throw new IllegalArgumentException("Nur Tiere oder Monster können gefüttert werden");
		}

		return this;
	}

	public Species setStat(Object... u) { // TODO
		return this;
	}

	public Species setBreeding(Predicate<ItemStack> breeding) {
		// FEEDABLE must already be added through addFlags.
		if(!hasFlag(SpeciesFlag.FEEDABLE))
			throw new IllegalArgumentException("Muss fütterbar sein");
		this.breeding = breeding;
		return this;
	}

	public Species setAmbushAt(BiPredicate<Living, Living> mode) {
		ambush = mode;
		return this;
	}

	public Species setAmbushMode(AmbushMode mode) {
		return setAmbushAt(mode.getPredicate());
	}

	public Species setAggressiveAt(BiPredicate<Living, Living> aggressive) {
		this.aggressive = aggressive;
		return this;
	}

	public Species setAggressive(BiPredicate<Alignment, Species> aggressive) {
		// Tests the first entity's alignment against the second entity's species.
		return setAggressiveAt((e, t) -> aggressive.test(e.alignment, t.species));
	}

	public Species setPeacefulAt(BiPredicate<Living, Living> peaceful) {
		this.peaceful = peaceful;
		return this;
	}

	public Species setPeaceful(BiPredicate<Alignment, Species> peaceful) {
		return setPeacefulAt((e, t) -> peaceful.test(e.alignment, t.species));
	}

	public Species removeSlots(Equipment... slots) {
		for(Equipment slot : slots)
			this.slots.remove(slot);
		return this;
	}

	public Species setSlots(Equipment... slots) {
		// Also removes the default armor slots, so only the given slots remain.
		this.slots.clear();
		for(Equipment slot : slots)
			this.slots.add(slot);
		return this;
	}

	public boolean hasFlag(CommonFlag flag) {
		return commonFlags.contains(flag);
	}

	public boolean hasFlag(SpeciesFlag flag) {
		return flags.contains(flag);
	}

	public Species getBase() {
		// Returns this species or its parent; getSubClass sets only one parent, so a registered
		// subclass of a registered subclass yields its own parent.
		return base != null ? base : this;
	}

}
