package server.ai.task;

import common.util.ExtMath;
import common.util.LocalPos;
import common.util.Random;
import common.util.Vec3;

import server.entity.living.Living;

/**
 * Picks random destinations around a creature for the wandering, fleeing and homing tasks. Of ten
 * tries the position with the best path weight wins. Positions outside a home the creature is in
 * are skipped.
 */
final class RandomPos
{
    private RandomPos()
    {
    }

    /**
     * Anywhere within xz blocks horizontally and y blocks vertically.
     */
    static Vec3 findTarget(Living entity, int xz, int y)
    {
        return find(entity, xz, y, null);
    }

    /**
     * A position on the side of the creature facing the target.
     */
    static Vec3 findTargetTowards(Living entity, int xz, int y, Vec3 target)
    {
        return find(entity, xz, y, new Vec3(target.x - entity.posX, target.y - entity.posY, target.z - entity.posZ));
    }

    /**
     * A position on the side of the creature facing away from the source.
     */
    static Vec3 findTargetAwayFrom(Living entity, int xz, int y, Vec3 source)
    {
        return find(entity, xz, y, new Vec3(entity.posX - source.x, entity.posY - source.y, entity.posZ - source.z));
    }

    private static Vec3 find(Living entity, int xz, int y, Vec3 direction)
    {
        Random rand = entity.getRNG();
        boolean restricted = entity.node.hasHome() && entity.node.isWithinHomeDistanceCurrentPosition();
        LocalPos best = null;
        float bestWeight = -99999.0F;

        for(int n = 0; n < 10; ++n)
        {
            int dx = rand.range(-xz, xz);
            int dy = rand.range(-y, y);
            int dz = rand.range(-xz, xz);

            // Only offsets pointing the same way as the direction count.
            if(direction != null && dx * direction.x + dz * direction.z < 0.0D)
                continue;

            LocalPos pos = new LocalPos(ExtMath.floord(entity.posX) + dx, ExtMath.floord(entity.posY) + dy, ExtMath.floord(entity.posZ) + dz);
            if(restricted && !entity.node.isWithinHomeDistanceFromPosition(pos))
                continue;

            float weight = entity.node.getBlockPathWeight(pos);
            if(weight > bestWeight)
            {
                bestWeight = weight;
                best = pos;
            }
        }

        return best == null ? null : new Vec3(best.getX() + 0.5D, best.getY(), best.getZ() + 0.5D);
    }
}
