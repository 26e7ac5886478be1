/*
 * Shares an axis property for pillars that accepts every Axis value.
 */
package server.block;

import common.data.PropertyEnum;
import common.util.Axis;

public interface Pillar
{
    PropertyEnum<Axis> AXIS = PropertyEnum.create("axis", Axis.class, Axis.values());
}
