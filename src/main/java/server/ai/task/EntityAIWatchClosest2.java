package server.ai.task;

import server.entity.Entity;
import server.entity.living.Living;

/**
 * Watches the closest entity like {@link EntityAIWatchClosest}, but also keeps the creature from
 * walking away meanwhile.
 */
public class EntityAIWatchClosest2 extends EntityAIWatchClosest
{
    public EntityAIWatchClosest2(Living entity, Class<? extends Entity> watchTarget, float maxDistance, float chance)
    {
        super(entity, watchTarget, maxDistance, chance);
        this.setMutexBits(3);
    }
}
