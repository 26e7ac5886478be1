/*
 * Limits a property to a fixed list of Enumerable values and keeps the caller's order. The states
 * sit in a LinkedHashSet, which getStates returns and which decides equality and hashing.
 * getValues hands back the very array passed to create, and each state's name comes from its own
 * getName.
 */
package common.data;

import common.util.Enumerable;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class PropertyEnum<T extends Enumerable<T>> extends Property<T> {

	@SafeVarargs
	public static <T extends Enumerable<T>> PropertyEnum<T> create(String name, Class<T> clazz, T... values) {
		return new PropertyEnum<>(name, clazz, values);
	}

	private final T[] values;
	private final Set<T> states;

	private PropertyEnum(String name, Class<T> type, T[] states) {
		super(name, type);
		// Rejects the list if two values share a name, since names tell states apart. The set is
		// needed only for this check.
		Set<String> check = new HashSet<>();
		for (T state : states) {
			String id = state.getName();
			if (check.contains(id)) {
				throw new IllegalArgumentException("Mehrere Werte haben den Namen '" + id + "'");
			} else {
				check.add(id);
			}
		}
		check.clear();
		this.states = new LinkedHashSet<>(states.length);
		Collections.addAll(this.states, states);
		this.values = states;
	}

	@Override
	public Collection<T> getStates() {
		return states;
	}

	@Override
	public String getName(T value) {
		return value.getName();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || this.getClass() != obj.getClass()) return false;
		if (!super.equals(obj)) return false;
		PropertyEnum<?> other = (PropertyEnum<?>) obj;
		// Equal only when the base property matches and both hold the same states. Order is
		// ignored, as with any Set.
		return this.states.equals(other.states);
	}

	@Override
	public int hashCode() {
		int i = super.hashCode();
		i = 31 * i + this.states.hashCode();
		return i;
	}

	public T[] getValues() {
		return this.values;
	}

}
