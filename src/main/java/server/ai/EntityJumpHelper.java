package server.ai;

import server.entity.living.Living;

/**
 * Collects jump requests of the tasks during an update and hands them to the entity at its end.
 */
public class EntityJumpHelper {
    private final Living entity;
    private boolean jumping;

    public EntityJumpHelper(Living entity) {
        this.entity = entity;
    }

    public void setJumping() {
        this.jumping = true;
    }

    public void doJump() {
        this.entity.setJumping(this.jumping);
        this.jumping = false;
    }
}
