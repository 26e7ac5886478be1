/*
 * Declares one shared enum property, FACING, whose allowed values are every Side constant.
 */
package common.data;

import common.util.Side;

public interface Directional
{
    public static final PropertyEnum<Side> FACING = PropertyEnum.<Side>create("facing", Side.class, Side.values());
}
