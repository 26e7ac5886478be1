/*
 * Declares four field-less constants, PRIMARY through QUARTERNARY, typed through BaseEnum.
 */
package common.data;

import common.util.BaseEnum;

public enum ItemControl implements BaseEnum<ItemControl>
{
    PRIMARY,
    SECONDARY,
    TERTIARY,
    QUARTERNARY;
}
