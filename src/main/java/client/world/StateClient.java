/*
 * Represents one block together with one fixed set of property values. States are compared by
 * identity, and buildTable precomputes every single-property neighbour, so withProperty becomes a
 * map lookup. Render model, bounds and collision boxes are public or settable and filled in
 * elsewhere. getId gives the block name plus only its saved properties, while getFullId lists
 * every property, or "default" when there are none.
 */
package client.world;

import client.block.BlockClient;
import client.init.BlockMapping;
import client.renderer.data.BlockModel;

import common.data.Property;
import common.util.BoundingBox;

import java.util.HashMap;
import java.util.Map;

public class StateClient
{
    private final BlockClient block;
    private final Map<Property, Comparable> properties;
    /**
     * Null until buildTable runs; withProperty with a changed value needs it built.
     */
    private Map<Property, Map<Comparable, StateClient>> map;
    private BoundingBox[] collisions = new BoundingBox[0];
    private BoundingBox collision = null;
    public double minX;
    public double minY;
    public double minZ;
    public double maxX;
    public double maxY;
    public double maxZ;
    public BlockModel model;

    public StateClient(BlockClient block, Map<Property, Comparable> properties)
    {
        this.block = block;
        this.properties = properties;
    }

    public <T extends Comparable<T>> T getValue(Property<T> property)
    {
        if (!this.properties.containsKey(property))
        {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this.block);
        }
        else
        {
            // The stored value is cast through the property's declared type, so a mismatched
            // stored value fails here.
            return (T)property.getType().cast(this.properties.get(property));
        }
    }

    public <T extends Comparable<T>, V extends T> StateClient withProperty(Property<T> property, V value)
    {
        if (!this.properties.containsKey(property))
        {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + this.block);
        }
        else if (!property.getStates().contains(value))
        {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on block " + BlockMapping.getName(this.block) + ", it is not an allowed value");
        }
        else
        {
            // Values are compared with ==, so passing the current value returns this; any other
            // allowed value returns the prebuilt neighbour.
            return this.properties.get(property) == value ? this : this.map.get(property).get(value);
        }
    }

    public Map<Property, Comparable> getProperties()
    {
        return this.properties;
    }

    public BlockClient getBlock()
    {
        return this.block;
    }

    /**
     * Identity only; this stays consistent with hashCode because one instance always has one
     * property map.
     */
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        return false;
    }

    public int hashCode()
    {
        return this.properties.hashCode();
    }

    /**
     * May run only once per state, as a second call throws. For each property it maps each other
     * allowed value to the state in map whose properties match after that single change. For
     * example, four facings and two powered values give 3 + 1 entries.
     */
    public void buildTable(Map<Map<Property, Comparable>, StateClient> map)
    {
        if (this.map != null)
        {
            throw new IllegalStateException();
        }
        else
        {
            this.map = new HashMap<Property, Map<Comparable, StateClient>>();

            for (Property<? extends Comparable> prop : this.properties.keySet())
            {
                Map<Comparable, StateClient> sub = null;

                for (Comparable value : prop.getStates())
                {
                    // Compared by reference, so the current value is skipped and a property with
                    // only one allowed value gets no sub-map.
                    if (value != this.properties.get(prop))
                    {
                        Map<Property, Comparable> props = new HashMap<Property, Comparable>(this.properties);
                        props.put(prop, value);

                        if (sub == null)
                        {
                            this.map.put(prop, sub = new HashMap<Comparable, StateClient>());
                        }

                        sub.put(value, map.get(props));
                    }
                }
            }
        }
    }

    public String getId()
    {
        StringBuilder sb = new StringBuilder(BlockMapping.getName(this.getBlock()));

        for (Map.Entry<Property, Comparable> entry : this.getProperties().entrySet())
        {
            // Only saved properties are appended, giving the block name followed by ",key=value"
            // pairs in the map's iteration order.
            if (this.getBlock().getSavedProperties().contains(entry.getKey()))
            {
                sb.append(',').append(entry.getKey().getName()).append('=').append(entry.getKey().getName(entry.getValue()));
            }
        }

        return sb.toString();
    }

    public String getFullId()
    {
        if (this.getProperties().isEmpty())
        {
            return "default";
        }
        else
        {
            StringBuilder sb = new StringBuilder();

            for (Map.Entry<Property, Comparable> entry : this.getProperties().entrySet())
            {
                if (sb.length() > 0)
                {
                    sb.append(',');
                }

                sb.append(entry.getKey().getName()).append('=').append(entry.getKey().getName(entry.getValue()));
            }

            return sb.toString();
        }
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
}
