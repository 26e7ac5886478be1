package common.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of enum-like classes whose constants are plain objects. Each constant built with a name
 * only is numbered in construction order within its declaring class and can be read back with
 * values(Class); constants built with an explicit ordinal are not registered.
 */
public abstract class Enumeration<T extends Enumeration<T>> implements Enumerable<T> {
    private static final Map<Class<?>, List<Enumeration<?>>> REGISTRY = new HashMap<>();

    /**
     * Returns every registered constant of the class in ordinal order. Call this below the last
     * constant, because static fields initialize in declaration order.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Enumeration<T>> T[] values(Class<T> clazz) {
        synchronized(REGISTRY) {
            List<Enumeration<?>> list = REGISTRY.get(clazz);
            T[] values = (T[])Array.newInstance(clazz, list == null ? 0 : list.size());
            return list == null ? values : list.toArray(values);
        }
    }

    public final String name;
    public final String display;
    private final int ordinal;

    protected Enumeration(String name, String display) {
        this.name = name;
        this.display = display;
        synchronized(REGISTRY) {
            List<Enumeration<?>> list = REGISTRY.computeIfAbsent(this.getDeclaringClass(), key -> new ArrayList<>());
            this.ordinal = list.size();
            list.add(this);
        }
    }

    protected Enumeration(int ordinal, String name, String display) {
        this.name = name;
        this.display = display;
        this.ordinal = ordinal;
    }

    /**
     * The direct subclass of Enumeration, so constants with their own anonymous bodies still
     * count as their declaring class.
     */
    @SuppressWarnings("unchecked")
    public Class<T> getDeclaringClass() {
        Class<?> clazz = this.getClass();
        while(clazz.getSuperclass() != Enumeration.class) {
            clazz = clazz.getSuperclass();
        }
        return (Class<T>)clazz;
    }

    public final int ordinal() {
        return this.ordinal;
    }

    public String getName() {
        return this.name;
    }

    public String getDisplay() {
        return this.display;
    }

    public final int compareTo(T other) {
        return this.ordinal - other.ordinal();
    }

    public String toString() {
        return this.name;
    }
}
