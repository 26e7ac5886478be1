package server.ai.task;

import common.util.LocalPos;

import server.entity.living.Living;
import server.world.World;

/*******************************************************************************************************************
 * EntityAIMoveToBlock
 *<p>
 * Searches the area around the creature for a block the subclass accepts, nearest first, and walks on top of it.
 * The walk is given up after a minute without arriving.
 *
 *******************************************************************************************************************/
public abstract class EntityAIMoveToBlock extends EntityAIBase
{
    private final Living entity;
    private final double speed;
    private final int searchLength;
    /** Updates until the next search */
    protected int runDelay;
    protected LocalPos destinationBlock = LocalPos.ORIGIN;
    private int timeoutCounter;
    private boolean isAboveDestination;

    /**
     * @param searchLength How far to search horizontally, in blocks
     */
    public EntityAIMoveToBlock(Living entity, double speed, int searchLength)
    {
        super(entity.node);
        this.entity = entity;
        this.speed = speed;
        this.searchLength = searchLength;
        this.setMutexBits(5);
    }

    public boolean shouldExecute()
    {
        if(this.runDelay > 0)
        {
            --this.runDelay;
            return false;
        }
        this.runDelay = this.entity.getRNG().excl(200, 400);
        return this.searchForDestination();
    }

    public boolean continueExecuting()
    {
        return this.timeoutCounter <= 1200;
    }

    public void startExecuting()
    {
        this.moveToDestination();
        this.timeoutCounter = 0;
        this.isAboveDestination = false;
    }

    public void updateTask()
    {
        if(this.entity.getDistanceSqToCenter(this.destinationBlock.up()) > 1.0D)
        {
            this.isAboveDestination = false;
            // The path is searched again every two seconds.
            if(++this.timeoutCounter % 40 == 0)
                this.moveToDestination();
        }
        else
        {
            this.isAboveDestination = true;
            --this.timeoutCounter;
        }
    }

    private void moveToDestination()
    {
        this.node.getNavigator().tryMoveToXYZ(this.destinationBlock.getX() + 0.5D, this.destinationBlock.getY() + 1, this.destinationBlock.getZ() + 0.5D, this.speed);
    }

    protected boolean getIsAboveDestination()
    {
        return this.isAboveDestination;
    }

    /**
     * Scans square rings of growing size around the creature, each on its own height, one above and one
     * below, and takes the first accepted block within the home distance.
     */
    protected boolean searchForDestination()
    {
        LocalPos origin = new LocalPos(this.entity.posX, this.entity.posY, this.entity.posZ);
        World world = this.entity.worldObj;

        for(int r = 0; r <= this.searchLength; ++r)
        {
            for(int dy : new int[] {0, 1, -1})
            {
                for(int dx = -r; dx <= r; ++dx)
                {
                    // Inner rows of a ring hold only its two edge positions.
                    for(int dz = -r; dz <= r; dz += (dx == -r || dx == r) ? 1 : 2 * r)
                    {
                        LocalPos pos = origin.add(dx, dy, dz);
                        if(this.node.isWithinHomeDistanceFromPosition(pos) && this.shouldMoveTo(world, pos))
                        {
                            this.destinationBlock = pos;
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Whether the creature wants to go to the block at this position.
     */
    protected abstract boolean shouldMoveTo(World world, LocalPos pos);
}
