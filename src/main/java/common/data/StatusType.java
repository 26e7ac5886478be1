/*
 * Lists eight status kinds, such as SWINGING, CRITICAL and DEATH.
 */
package common.data;

import common.util.BaseEnum;

public enum StatusType implements BaseEnum<StatusType>{

	SWINGING, CRITICAL, MATING, AGGREVATED, ATTACKED, DEATH, DISINTEGRATE, GROWING

}
