/*
 * Keeps two-way maps between string names and entity classes, and gives numeric ids to the classes
 * added through register. register lists every class; ids count up from 1 in call order, while
 * explosion is added by name only and has no id. Lookups return null, or 0 for ids, for anything
 * not registered.
 */
package server.init;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import server.entity.Entity;
import server.entity.item.Boat;
import server.entity.item.Crystal;
import server.entity.item.Drop;
import server.entity.item.Explosion;
import server.entity.item.Falling;
import server.entity.item.Mimic;
import server.entity.item.Minecart;
import server.entity.item.Nuke;
import server.entity.item.Tnt;
import server.entity.projectile.Arrow;
import server.entity.projectile.Box;
import server.entity.projectile.Bullet;
import server.entity.projectile.Charge;
import server.entity.projectile.Die;
import server.entity.projectile.Fireball;
import server.entity.projectile.Hook;
import server.entity.projectile.ThrownItem;

public abstract class Objects {

    private static final Map<String, Class<? extends Entity>> BY_NAME = new HashMap<>();
    private static final Map<Class<? extends Entity>, String> NAMES = new HashMap<>();
    private static final Map<Class<? extends Entity>, Integer> IDS = new HashMap<>();

    /**
     * Adding the same name twice throws; a class added under a second name is not checked, and
     * NAMES would then hold the later name.
     */
    private static void registerLocal(String name,
                                      Class<? extends Entity> clazz) {
        if (BY_NAME.containsKey(name))
            throw new IllegalArgumentException("Klasse ist bereits registriert: " + name);
        BY_NAME.put(name, clazz);
        NAMES.put(clazz, name);
    }

    private static void register(String name,
                                 Class<? extends Entity> clazz) {
        registerLocal(name, clazz);
        // Ids follow call order starting at 1: drop is 1, thrown 2, and mimic, the sixteenth call,
        // is 16; reordering the calls shifts every later id.
        IDS.put(clazz, IDS.size() + 1);
    }

    public static String getName(Class<? extends Entity> clazz) {
        return NAMES.get(clazz);
    }

    public static Class<? extends Entity> byName(String name) {
        return BY_NAME.get(name);
    }

    /**
     * Includes explosion, unlike synced; the key set is a live view of the map.
     */
    public static Set<Class<? extends Entity>> classes() {
        return NAMES.keySet();
    }

    public static int getId(Class<? extends Entity> clazz) {
        Integer id = IDS.get(clazz);
        // 0 means no id, as for explosion or an unregistered class.
        return id == null ? 0 : id;
    }

    /**
     * Holds only classes added through register, so explosion is left out.
     */
    public static Set<Class<? extends Entity>> synced() {
        return IDS.keySet();
    }

    public static void register() {
        register("drop", Drop.class);
        register("thrown", ThrownItem.class);
        register("die", Die.class);
        register("arrow", Arrow.class);
        register("fireball", Fireball.class);
        register("charge", Charge.class);
        register("box", Box.class);
        register("tnt", Tnt.class);
        register("falling", Falling.class);
        register("boat", Boat.class);
        register("minecart", Minecart.class);
        register("hook", Hook.class);
        register("nuke", Nuke.class);
        register("crystal", Crystal.class);
        register("bullet", Bullet.class);
        register("mimic", Mimic.class);

        registerLocal("explosion", Explosion.class);
    }
}
