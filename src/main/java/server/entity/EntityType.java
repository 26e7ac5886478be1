/*
 * Categories of entities, each with a lowercase key and a German display label, plus a lookup from
 * key to constant.
 */
package server.entity;

import common.util.BaseEnum;

import java.util.HashMap;
import java.util.Map;

public enum EntityType implements BaseEnum<EntityType>
{
    OBJECT("object", "Objekt"),
    VEHICLE("vehicle", "Fahrzeug"),
    PROJECTILE("projectile", "Projektil"),
    EXPLOSIVE("explosive", "Sprengstoff"),
    ANIMAL("animal", "Tier"),
    MONSTER("monster", "Monster"),
    NPC("npc", "NPC");

    private static final Map<String, EntityType> LOOKUP = new HashMap<>();
    private final String name;
    private final String display;

    static {
        // Runs after every constant exists and indexes each by its key; getByName returns null for
        // a key not listed here.
        for (EntityType type : values())
        {
            LOOKUP.put(type.name, type);
        }
    }

    private EntityType(String name, String display)
    {
        this.name = name;
        this.display = display;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public String getDisplay()
    {
        return display;
    }

    public static EntityType getByName(String name)
    {
        return LOOKUP.get(name);
    }
}
