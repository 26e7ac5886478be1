/*
 * Declares three field-less constants, BEGIN, REPEAT and END, typed through BaseEnum.
 */
package common.data;

import common.util.BaseEnum;

public enum Interaction implements BaseEnum<Interaction>
{
    BEGIN,
    REPEAT,
    END;
}
