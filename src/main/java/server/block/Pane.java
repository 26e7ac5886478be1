/*
 * Shares an axis property for panes, limited to the X and Z axes.
 */
package server.block;

import common.data.PropertyEnum;
import common.util.Axis;

public interface Pane
{
    PropertyEnum<Axis> AXIS = PropertyEnum.create("axis", Axis.class, new Axis[] {Axis.X, Axis.Z});
}
