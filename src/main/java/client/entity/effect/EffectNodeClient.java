/*
 * Abstract base for effect entities that register no watched data, because entityInit is final and
 * empty, and that must supply their own name.
 */
package client.entity.effect;

import client.entity.EntityClient;
import client.world.WorldClient;

public abstract class EffectNodeClient extends EntityClient {

    public EffectNodeClient(WorldClient world) {
        super(world);
    }

    protected final void entityInit() {
    }

    @Override
    public abstract String getName();
}
