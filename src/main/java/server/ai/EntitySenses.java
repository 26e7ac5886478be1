package server.ai;

import java.util.HashSet;
import java.util.Set;

import server.entity.Entity;
import server.entity.living.Living;

/**
 * Caches the line of sight checks of one update, so several tasks asking for the same entity
 * trace only once.
 */
public class EntitySenses {
    private final Living entity;
    private final Set<Entity> seen = new HashSet<Entity>();
    private final Set<Entity> unseen = new HashSet<Entity>();

    public EntitySenses(Living entity) {
        this.entity = entity;
    }

    public void clearSensingCache() {
        this.seen.clear();
        this.unseen.clear();
    }

    public boolean canSee(Entity target) {
        if(this.seen.contains(target))
            return true;
        else if(this.unseen.contains(target))
            return false;
        boolean visible = this.entity.canEntityBeSeen(target);
        (visible ? this.seen : this.unseen).add(target);
        return visible;
    }
}
