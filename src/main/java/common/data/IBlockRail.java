/*
 * Declares a shared SHAPE property whose values are every RailDirection. Each RailDirection pairs
 * a lowercase name with a facing Side and a BaseShape. canApply accepts another direction only
 * when it has the same BaseShape: straight with straight, ascending with ascending, turned with
 * turned.
 */
package common.data;

import common.util.BaseEnum;
import common.util.DirectionVec;
import common.util.Enumerable;
import common.util.Side;

public interface IBlockRail
{
    public static final PropertyEnum<RailDirection> SHAPE = PropertyEnum.<RailDirection>create("shape", RailDirection.class, RailDirection.values());

    public static enum BaseShape implements BaseEnum<BaseShape>
    {
        STRAIGHT, ASCENDING, TURNED;
    }

    public static enum RailDirection implements Enumerable<RailDirection>, DirectionVec<RailDirection>
    {
        NORTH_SOUTH("north_south", Side.SOUTH, BaseShape.STRAIGHT),
        EAST_WEST("east_west", Side.EAST, BaseShape.STRAIGHT),
        ASCENDING_EAST("ascending_east", Side.EAST, BaseShape.ASCENDING),
        ASCENDING_WEST("ascending_west", Side.WEST, BaseShape.ASCENDING),
        ASCENDING_NORTH("ascending_north", Side.NORTH, BaseShape.ASCENDING),
        ASCENDING_SOUTH("ascending_south", Side.SOUTH, BaseShape.ASCENDING),
        /**
         * For turned layouts the facing is one of the two sides in the name: SOUTH_EAST faces
         * EAST, but SOUTH_WEST faces SOUTH.
         */
        SOUTH_EAST("south_east", Side.EAST, BaseShape.TURNED),
        SOUTH_WEST("south_west", Side.SOUTH, BaseShape.TURNED),
        NORTH_WEST("north_west", Side.WEST, BaseShape.TURNED),
        NORTH_EAST("north_east", Side.NORTH, BaseShape.TURNED);

        private final String name;
        private final Side facing;
        private final BaseShape shape;

        private RailDirection(String name, Side facing, BaseShape shape)
        {
            this.name = name;
            this.facing = facing;
            this.shape = shape;
        }

        @Override
        public String toString()
        {
            return this.name;
        }

        public boolean isAscending()
        {
            // Matches exactly the four constants built with BaseShape.ASCENDING, so it agrees with
            // a shape check.
            return (this == ASCENDING_NORTH) || (this == ASCENDING_EAST) || (this == ASCENDING_SOUTH) || (this == ASCENDING_WEST);
        }

        @Override
        public String getName()
        {
            return this.name;
        }

        @Override
        public String getDisplay()
        {
            return this.name;
        }

        public Side getFacing()
        {
            return this.facing;
        }

        /**
         * Returns the same Side as getFacing; isAxis below reports false for every constant.
         */
        @Override
        public Side getVector()
        {
            return this.facing;
        }

        @Override
        public boolean isAxis()
        {
            return false;
        }

        @Override
        public boolean canApply(RailDirection dir)
        {
            // ASCENDING_EAST accepts ASCENDING_NORTH, but NORTH_SOUTH rejects SOUTH_EAST because
            // STRAIGHT differs from TURNED.
            return this.shape == dir.shape;
        }
    }
}
