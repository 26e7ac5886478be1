package server.ai.task;

import common.util.LocalPos;

import server.ai.pathfinding.PathEntity;
import server.ai.pathfinding.PathPoint;
import server.block.Block;
import server.block.tech.BlockDoor;
import server.entity.living.Living;

/**
 * Opens a door the creature's path leads through once it comes within 1.5 blocks of it. Magnetic
 * and locked doors stay shut. With closeDoor set, the door is closed again a second later.
 */
public class EntityAIOpenDoor extends EntityAIBase
{
    private final Living entity;
    private final boolean closeDoor;
    private LocalPos doorPos;
    private BlockDoor door;
    private int closeDelay;

    public EntityAIOpenDoor(Living entity, boolean closeDoor)
    {
        super(entity.node);
        this.entity = entity;
        this.closeDoor = closeDoor;
    }

    public boolean shouldExecute()
    {
        PathEntity path = this.node.getNavigator().getPath();
        if(path == null || path.isFinished())
            return false;

        // The next two points of the path are checked at foot and head height.
        for(int i = path.getCurrentPathIndex(); i < Math.min(path.getCurrentPathIndex() + 2, path.getCurrentPathLength()); ++i)
        {
            PathPoint point = path.getPathPointFromIndex(i);
            for(int dy = 0; dy <= 1; ++dy)
            {
                LocalPos pos = new LocalPos(point.x, point.y + dy, point.z);
                Block block = this.entity.worldObj.getState(pos).getBlock();
                if(block instanceof BlockDoor door && this.entity.getDistanceSqToCenter(pos) <= 2.25D)
                {
                    if(door.isMagnetic() || door.isLocked(this.entity.worldObj, pos))
                        return false;
                    this.door = door;
                    this.doorPos = pos;
                    return true;
                }
            }
        }

        return false;
    }

    public boolean continueExecuting()
    {
        return this.closeDoor && this.closeDelay > 0;
    }

    public void startExecuting()
    {
        this.closeDelay = 20;
        this.door.toggleDoor(this.entity.worldObj, this.doorPos, true);
    }

    public void resetTask()
    {
        if(this.closeDoor)
            this.door.toggleDoor(this.entity.worldObj, this.doorPos, false);
    }

    public void updateTask()
    {
        --this.closeDelay;
    }
}
