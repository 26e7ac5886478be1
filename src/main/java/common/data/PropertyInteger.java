/*
 * An integer property whose states are every value from min to max inclusive, held in ascending
 * order. The set of values also decides equality and hashing.
 */
package common.data;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class PropertyInteger extends Property<Integer> {

	public static PropertyInteger create(String name, int min, int max) {
		return new PropertyInteger(name, min, max);
	}

	private final int min, max;
	private final Set<Integer> values;

	private PropertyInteger(String name, int min, int max) {
		super(name, Integer.class);
		// min must be 0 or more and max strictly above it, so there are always at least two
		// states. For example, min 2 and max 5 gives 2, 3, 4, 5.
		if (min < 0) {
			throw new IllegalArgumentException("Mindestwert von " + name + " muss 0 oder höher sein");
		} else if (max <= min) {
			throw new IllegalArgumentException("Maximalwert von " + name + " muss größer als der Mindestwert sein (" + min + ")");
		}
		Set<Integer> set = new LinkedHashSet<>(1 + max - min);
		for (int z = min; z <= max; z++) {
			set.add(z);
		}
		this.values = set;
		this.min = min;
		this.max = max;
	}

	@Override
	public Collection<Integer> getStates() {
		return this.values;
	}

	@Override
	public String getName(Integer value) {
		return value.toString();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || this.getClass() != obj.getClass()) return false;
		if (!super.equals(obj)) return false;
		PropertyInteger other = (PropertyInteger) obj;
		// Two properties with the same base and the same range compare equal, because their value
		// sets then match.
		return this.values.equals(other.values);
	}

	@Override
	public int hashCode() {
		int i = super.hashCode();
		i = 31 * i + this.values.hashCode();
		return i;
	}

	public int getMin() {
		return this.min;
	}

	public int getMax() {
		return this.max;
	}

}
