/*
 * Names six kinds of property, from BOOLEAN and INT to GENERIC.
 */
package common.data;

import common.util.BaseEnum;

public enum PropertyType implements BaseEnum<PropertyType> {

	BOOLEAN, INT, ROTATABLE, DIRECTIONAL, RAIL_DIRECTION, GENERIC;

}
