/*
 * One shared FACING property whose states are NORTH, SOUTH, WEST and EAST, in that order.
 */
package common.data;

import common.util.Side;

public interface Rotatable{

	PropertyEnum<Side> FACING = PropertyEnum.create("facing", Side.class, new Side[] {
			Side.NORTH, Side.SOUTH, Side.WEST, Side.EAST
	});

}
