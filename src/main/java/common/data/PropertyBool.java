/*
 * A Boolean property whose only states are true and false. getStates yields them in that insertion
 * order, and each state's name is its toString.
 */
package common.data;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class PropertyBool extends Property<Boolean>{

	public static PropertyBool create(String name) {
		return new PropertyBool(name);
	}

	private final Set<Boolean> bools;

	private PropertyBool(String name) {
		super(name, Boolean.class);
		bools = new LinkedHashSet<>(2);
		bools.add(true);
		bools.add(false);
	}

	@Override
	public Collection<Boolean> getStates() {
		return bools;
	}

	@Override
	public String getName(Boolean value) {
		return value.toString();
	}

}
