package server.ai.pathfinding;

import common.util.LocalPos;

import server.entity.Entity;
import server.entity.living.Living;
import server.world.World;

/*******************************************************************************************************************
 * PathNavigateClimber
 *<p>
 * Navigator for entities that climb walls. When no path to an entity is found, it heads straight for the
 * entity's position instead and climbs whatever is in the way.
 *
 *******************************************************************************************************************/
public class PathNavigateClimber extends PathNavigateGround
{
    /** Position walked to straight, while there is no path */
    private LocalPos targetPosition;

    public PathNavigateClimber(Living entity, World world)
    {
        super(entity, world);
    }

    public boolean tryMoveToEntityLiving(Entity target, double speed)
    {
        if(super.tryMoveToEntityLiving(target, speed))
        {
            this.targetPosition = null;
            return true;
        }

        this.targetPosition = new LocalPos(target.posX, target.getEntityBoundingBox().minY, target.posZ);
        this.speed = speed;
        return true;
    }

    public void onUpdateNavigation()
    {
        if(!super.noPath())
        {
            super.onUpdateNavigation();
        }
        else if(this.targetPosition != null)
        {
            double reach = Math.max((double)this.entity.width, 1.0D);
            double dx = this.targetPosition.getX() + 0.5D - this.entity.posX;
            double dz = this.targetPosition.getZ() + 0.5D - this.entity.posZ;

            // Arrived once within the width horizontally, whatever the height.
            if(dx * dx + dz * dz < reach * reach)
                this.targetPosition = null;
            else
                this.entity.node.getMoveHelper().setMoveTo(this.targetPosition.getX() + 0.5D, this.targetPosition.getY(), this.targetPosition.getZ() + 0.5D, this.speed);
        }
    }

    public boolean noPath()
    {
        return super.noPath() && this.targetPosition == null;
    }

    public void clearPathEntity()
    {
        super.clearPathEntity();
        this.targetPosition = null;
    }
}
