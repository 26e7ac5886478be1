/*
 * Declares three field-less constants, WORLD, CREATE and LOADING, typed through BaseEnum.
 */
package common.data;

import common.util.BaseEnum;

public enum PlayMode implements BaseEnum<PlayMode>
{
    WORLD, CREATE, LOADING;
}
