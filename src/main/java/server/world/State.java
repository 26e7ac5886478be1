/*
 * Holds one block's combination of property values, compared by identity, so two states are equal
 * only when they are the same object. buildTable must run once per state before withProperty is
 * asked for a different value: it fills a per-property lookup from every other value to the state
 * holding it, taken from a map keyed by full property maps. withProperty and cycleProperty then
 * move between states by lookup rather than building new ones. Collision boxes and block bounds
 * are stored for setters called from outside, and two text ids are built from the property values.
 */
package server.world;

import common.data.Property;
import common.util.BoundingBox;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import server.block.Block;
import server.init.BlockMap;

public class State
{
    private final Block block;
    private final Map<Property, Comparable> properties;
    private Map<Property, Map<Comparable, State>> map;
    /**
     * Starts as an empty array rather than null, so callers can iterate it before setCollisions
     * runs.
     */
    private BoundingBox[] collisions = new BoundingBox[0];
    private BoundingBox collision = null;

    /**
     * Public bounds, written together by setBlockBounds.
     */
    public double minX, minY, minZ, maxX, maxY, maxZ;

    public State(Block block, Map<Property, Comparable> properties)
    {
        this.block = block;
        this.properties = properties;
    }

    /**
     * Walks the property's values to the current one and returns the state with the next value,
     * wrapping to the first after the last; for values [north, south, east] on east it returns
     * north.
     */
    public <T extends Comparable<T>> State cycleProperty(Property<T> property)
    {
        Collection<T> values = property.getStates();
        T value = this.getValue(property);
        Iterator<T> iterator = values.iterator();

        while (iterator.hasNext())
            if (!iterator.next().equals(value))
                continue;
            else
            if (iterator.hasNext())
                return this.withProperty(property, iterator.next());
            else
                return this.withProperty(property, values.iterator().next());

        return this.withProperty(property, iterator.next());
    }

    public Collection<Property> getPropertyNames()
    {
        return Collections.unmodifiableCollection(this.properties.keySet());
    }

    public <T extends Comparable<T>> T getValue(Property<T> property)
    {
        if (!this.properties.containsKey(property))
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this.block);
        else
            return (T) property.getType().cast(this.properties.get(property));
    }

    /**
     * Unknown properties and disallowed values throw; the current value, matched by reference,
     * returns this; any other allowed value is read from the table filled by buildTable.
     */
    public <T extends Comparable<T>, V extends T> State withProperty(Property<T> property, V value)
    {
        if (!this.properties.containsKey(property))
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + this.block);
        else if (!property.getStates().contains(value))
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on block " + BlockMap.getName(this.block) + ", it is not an allowed value");
        else if (this.properties.get(property) == value)
            return this;
        else
            return this.map.get(property).get(value);
    }

    public Map<Property, Comparable> getProperties()
    {
        return this.properties;
    }

    public Block getBlock()
    {
        return this.block;
    }

    /**
     * Identity equality while hashCode hashes the property map, so distinct states with equal maps
     * share a hash but are never equal.
     */
    @Override
    public boolean equals(Object o)
    {
        return o == this;
    }

    @Override
    public int hashCode()
    {
        return this.properties.hashCode();
    }

    // Links every other value of each property to the matching state from the given map
    public void buildTable(Map<Map<Property, Comparable>, State> map)
    {
        // A second call throws, so the table is filled exactly once.
        if (this.map != null)
            throw new IllegalStateException();

        this.map = new HashMap<>();

        for (Property<? extends Comparable> prop : properties.keySet())
        {
            Map<Comparable, State> sub = null;

            for (Comparable value : prop.getStates())
            {
                // The state's own value gets no entry, which withProperty covers by returning
                // this; a property with only one value gets no sub-map at all.
                if (value == properties.get(prop))
                    continue;

                Map<Property, Comparable> props = new HashMap<>(properties);
                props.put(prop, value);

                if (sub == null)
                    this.map.put(prop, sub = new HashMap<>());

                // Each neighbour is found by copying this state's properties with one value
                // replaced; for values {0, 1, 2} and current 0, the sub-map holds 1 and 2.
                sub.put(value, map.get(props));
            }
        }
    }

    /**
     * Block name followed by ",name=value" for the properties the block saves, in the property
     * map's iteration order.
     */
    public String getId()
    {
        StringBuilder ret = new StringBuilder(BlockMap.getName(this.getBlock()));

        for (Map.Entry<Property, Comparable> entry : this.getProperties().entrySet())
        {
            if (this.getBlock().getSavedProperties().contains(entry.getKey()))
                ret.append(',').append(entry.getKey().getName()).append('=').append(entry.getKey().getName(entry.getValue()));
        }

        return ret.toString();
    }

    /**
     * Lists every property without the block name, or returns "default" when there are none.
     */
    public String getFullId()
    {
        if (this.getProperties().isEmpty())
            return "default";

        StringBuilder ret = new StringBuilder();

        for (Map.Entry<Property, Comparable> entry : this.getProperties().entrySet())
        {
            if (ret.length() > 0)
                ret.append(',');

            ret.append(entry.getKey().getName()).append('=').append(entry.getKey().getName(entry.getValue()));
        }

        return ret.toString();
    }

    public void setCollisions(BoundingBox[] collisions)
    {
        this.collisions = collisions;
    }

    public BoundingBox[] getCollisions()
    {
        return this.collisions;
    }

    public void setCollision(BoundingBox collision)
    {
        this.collision = collision;
    }

    public BoundingBox getCollision()
    {
        return this.collision;
    }

    public void setBlockBounds(double minX, double minY, double minZ, double maxX, double maxY, double maxZ)
    {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }
}
