/*
 * Declares the stair block state properties as shared constants: FACING holds the four horizontal
 * sides, while HALF and SHAPE take every value of the two nested enums. Each enum keeps one
 * lowercase string that serves as its toString, its name and its display text.
 */
package common.data;

import common.util.Enumerable;
import common.util.Side;

/**
 * Stair block state properties: horizontal facing, half and the shape derived from neighbouring
 * stairs.
 */
public interface IBlockStairs
{
    /**
     * Only the four horizontal sides are listed, so DOWN and UP are never facing values.
     */
    public static final PropertyEnum<Side> FACING = PropertyEnum.create("facing", Side.class, Side.NORTH, Side.SOUTH, Side.WEST, Side.EAST);
    public static final PropertyEnum<StairHalf> HALF = PropertyEnum.create("half", StairHalf.class, StairHalf.values());
    public static final PropertyEnum<StairShape> SHAPE = PropertyEnum.create("shape", StairShape.class, StairShape.values());

    public static enum StairHalf implements Enumerable<StairHalf>
    {
        TOP("top"),
        BOTTOM("bottom");

        /**
         * The one string returned by toString, getName and getDisplay.
         */
        private final String name;

        private StairHalf(String name)
        {
            this.name = name;
        }

        @Override
        public String toString()
        {
            return this.name;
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
    }

    public static enum StairShape implements Enumerable<StairShape>
    {
        STRAIGHT("straight"),
        INNER_LEFT("inner_left"),
        INNER_RIGHT("inner_right"),
        OUTER_LEFT("outer_left"),
        OUTER_RIGHT("outer_right");

        /**
         * The one string returned by toString, getName and getDisplay, the same as for StairHalf.
         */
        private final String name;

        private StairShape(String name)
        {
            this.name = name;
        }

        @Override
        public String toString()
        {
            return this.name;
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
    }
}
