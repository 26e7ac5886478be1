/*
 * Describes a species: display text, color, action names, a flag set and the equipment slots it
 * can use, plus lists of its character entries and subtypes. Its base species and model type stay
 * assignable, with the model defaulting to humanoid, and hasFlag is a lookup in the flag set.
 */
package client.living;

import common.assets.ModelType;
import common.data.CommonFlag;
import common.data.Equipment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SpeciesClient {
	public final Set<CommonFlag> flags = new HashSet<>();
	public final Set<Equipment> slots = new HashSet<>();
	public final String display;
	public final int color;
	public final String[] actions;
	public final List<LivingInfoClient> chars = new ArrayList<>();
	public final List<SpeciesClient> subTypes = new ArrayList<>();

	public SpeciesClient base;
	public ModelType model = ModelType.HUMANOID;

	public SpeciesClient(String display, int color, String[] actions) {
		this.display = display;
		this.color = color;
		this.actions = actions;
		// Each new species starts with every armor slot in its slot set.
		Collections.addAll(slots, Equipment.ARMOR);
	}

	public boolean hasFlag(CommonFlag flag) {
		return flags.contains(flag);
	}
}
