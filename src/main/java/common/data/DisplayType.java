/*
 * Lists twelve constants typed through BaseEnum; the enum declares no fields, so each carries only
 * its name and ordinal.
 */
package common.data;

import common.util.BaseEnum;

public enum DisplayType implements BaseEnum<DisplayType>
{
    DEPTH,
    SMOKE_TOP,
    SMOKE_RANDOM,
    SMOKE_FACING,
    PORTAL,
    SPORES,
    TORCH_SMOKE,
    TORCH_DUST,
    MYSTIC,
    LIQUID_FLOW,
    LIQUID_POP,
    FIRE_SMOKE
}
