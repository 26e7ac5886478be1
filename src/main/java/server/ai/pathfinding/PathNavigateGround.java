package server.ai.pathfinding;

import common.util.ExtMath;
import common.util.LocalPos;
import common.util.Vec3;

import server.entity.living.Living;
import server.world.World;

/*******************************************************************************************************************
 * PathNavigateGround
 *<p>
 * Navigator for walking entities. Paths are searched over a {@link PathCache} of the area within the search
 * range, with the door and water settings given here.
 *
 *******************************************************************************************************************/
public class PathNavigateGround extends PathNavigate
{
    private boolean breakDoors;
    private boolean avoidsWater;

    public PathNavigateGround(Living entity, World world)
    {
        super(entity, world);
    }

    /**
     * Closed doors that are not magnetic are planned through, to be opened on the way.
     */
    public void setBreakDoors(boolean breakDoors)
    {
        this.breakDoors = breakDoors;
    }

    public void setAvoidsWater(boolean avoidsWater)
    {
        this.avoidsWater = avoidsWater;
    }

    protected PathEntity findPath(double x, double y, double z)
    {
        float range = this.getPathSearchRange();
        LocalPos start = new LocalPos(this.entity.getEntityBoundingBox().minX, this.getPathableY(), this.entity.getEntityBoundingBox().minZ);
        int margin = (int)range + 8;
        PathCache cache = new PathCache(this.world, start.add(-margin, -margin, -margin), start.add(margin, margin, margin));
        // A creature already in water may swim out through it.
        PathFinder finder = new PathFinder(cache, this.entity, this.breakDoors, this.avoidsWater && !this.entity.isInLiquid());
        // The target node is the one whose footprint centre lies nearest to the target.
        double offset = (finder.getSizeX() - 1) * 0.5D;
        return finder.findPath(start.getX(), start.getY(), start.getZ(), ExtMath.floord(x - offset), ExtMath.floord(y), ExtMath.floord(z - offset), range);
    }

    protected boolean canNavigate()
    {
        return this.entity.onGround || this.entity.isInLiquid() || this.entity.vehicle != null;
    }

    protected Vec3 getEntityPosition()
    {
        return new Vec3(this.entity.posX, this.getPathableY(), this.entity.posZ);
    }

    /**
     * The height the entity walks at. A swimming entity counts as on the surface of the water it is in.
     */
    private int getPathableY()
    {
        int y = ExtMath.floord(this.entity.getEntityBoundingBox().minY + 0.5D);

        if(this.entity.isInLiquid())
        {
            y = ExtMath.floord(this.entity.getEntityBoundingBox().minY);
            int x = ExtMath.floord(this.entity.posX);
            int z = ExtMath.floord(this.entity.posZ);

            // Up to 16 blocks of water above the entity are climbed.
            for(int n = 0; n < 16 && this.world.getState(new LocalPos(x, y + 1, z)).getBlock().isColdLiquid(); ++n)
            {
                ++y;
            }
        }

        return y;
    }
}
