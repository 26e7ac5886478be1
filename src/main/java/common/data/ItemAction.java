/*
 * Declares three field-less constants, NONE, BLOCK and AIM, typed through BaseEnum.
 */
package common.data;

import common.util.BaseEnum;

public enum ItemAction implements BaseEnum<ItemAction>
{
    NONE, BLOCK, AIM;
}
