/*
 * Lists the camera modes, from static to free.
 */
package common.data;

import common.util.BaseEnum;

public enum CameraType implements BaseEnum<CameraType> {
	STATIC, ROTATABLE, MOVEABLE, PLANE, FREE
}
