/*
 * Lists three ways an item is wielded: TOOL, TOOL_FLIP, RANGED.
 */
package common.data;

import common.util.BaseEnum;

public enum WieldType implements BaseEnum<WieldType> {

	TOOL, TOOL_FLIP, RANGED

}
