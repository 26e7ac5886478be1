package common.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A named block state property with a fixed, ordered set of values.
 */
public abstract class Property<T extends Comparable<T>> {
	/**
	 * Keeps the given order, which becomes the order of the states and of their ids.
	 */
	public static List<Property> getPropertyList(Property[] properties) {
		return Collections.unmodifiableList(new ArrayList<>(Arrays.asList(properties)));
	}

	/**
	 * Like getPropertyList, but leaves out the excluded properties.
	 */
	public static List<Property> getPropertyList(Property[] properties, Property[] excluded) {
		List<Property> list = new ArrayList<>(Arrays.asList(properties));
		list.removeAll(Arrays.asList(excluded));
		return Collections.unmodifiableList(list);
	}

	public static List<Collection<Comparable>> getAllowedValues(List<Property> properties) {
		List<Collection<Comparable>> list = new ArrayList<>(properties.size());
		for(Property prop : properties) {
			list.add(prop.getStates());
		}
		return list;
	}

	/**
	 * Every combination with one value from each collection. The last collection changes fastest,
	 * so the first combination holds the first value of each. No collections give one empty
	 * combination.
	 */
	public static List<List<Comparable>> cartesianProduct(List<Collection<Comparable>> sets) {
		List<List<Comparable>> product = new ArrayList<>();
		product.add(new ArrayList<>());
		for(Collection<Comparable> set : sets) {
			List<List<Comparable>> next = new ArrayList<>(product.size() * set.size());
			for(List<Comparable> combination : product) {
				for(Comparable value : set) {
					List<Comparable> list = new ArrayList<>(combination.size() + 1);
					list.addAll(combination);
					list.add(value);
					next.add(list);
				}
			}
			product = next;
		}
		return product;
	}

	/**
	 * Pairs each property with the value at the same index, keeping the property order.
	 */
	public static Map<Property, Comparable> createMap(List<Property> properties, List<Comparable> values) {
		Map<Property, Comparable> map = new LinkedHashMap<>(properties.size());
		for(int z = 0; z < properties.size(); z++) {
			map.put(properties.get(z), values.get(z));
		}
		return map;
	}

	private final Class<T> type;
	private final String name;

	protected Property(String name, Class<T> type) {
		this.type = type;
		this.name = name;
	}

	public abstract Collection<T> getStates();

	public abstract String getName(T value);

	public String getName() {
		return this.name;
	}

	public Class<T> getType() {
		return this.type;
	}

	public String toString() {
		return this.name;
	}

	public boolean equals(Object obj) {
		if(this == obj) return true;
		if(obj == null || this.getClass() != obj.getClass()) return false;
		Property<?> other = (Property<?>)obj;
		return this.type.equals(other.type) && this.name.equals(other.name);
	}

	public int hashCode() {
		return 31 * this.type.hashCode() + this.name.hashCode();
	}
}
