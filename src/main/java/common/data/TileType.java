/*
 * Lists eight tile kinds, from NORMAL and the liquids to DISPLAY.
 */
package common.data;

import common.util.BaseEnum;

public enum TileType implements BaseEnum<TileType>{

	NORMAL, LIQUID_STATIC, LIQUID_DYNAMIC, FIRE, STAIRS, RAIL, SIGN, DISPLAY;

}
