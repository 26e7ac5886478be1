package common.util;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A set of values that also keeps one list per class, from each value's own class up to the base
 * class. Iteration runs over the base class list in insertion order.
 */
public class InheritanceMultiMap<T> extends AbstractSet<T> {
    private final Map<Class<?>, List<T>> map = new HashMap<>();
    private final Class<T> base;
    private final List<T> values;

    public InheritanceMultiMap(Class<T> base) {
        this.base = base;
        this.values = new ArrayList<>();
        this.map.put(base, this.values);
    }

    public boolean add(T value) {
        for(Class<?> clazz = value.getClass(); clazz != null && this.base.isAssignableFrom(clazz); clazz = clazz.getSuperclass()) {
            this.map.computeIfAbsent(clazz, key -> new ArrayList<>()).add(value);
        }
        return true;
    }

    public boolean remove(Object value) {
        boolean removed = false;
        for(Class<?> clazz = value.getClass(); clazz != null && this.base.isAssignableFrom(clazz); clazz = clazz.getSuperclass()) {
            List<T> list = this.map.get(clazz);
            if(list != null && list.remove(value))
                removed = true;
        }
        return removed;
    }

    public Iterator<T> iterator() {
        return this.values.isEmpty() ? Collections.emptyIterator() : Collections.unmodifiableList(this.values).iterator();
    }

    public int size() {
        return this.values.size();
    }
}
