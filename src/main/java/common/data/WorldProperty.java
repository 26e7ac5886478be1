/*
 * Lists four world quantities: rain, darkness, fog and temperature.
 */
package common.data;

import common.util.BaseEnum;

public enum WorldProperty implements BaseEnum<WorldProperty>{

	RAIN_STRENGTH, DARKNESS, FOG_STRENGTH, TEMPERATURE

}
