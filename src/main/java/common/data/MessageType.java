/*
 * Pairs each message kind with a length limit and an argument flag. Four limits come from
 * Constants, and ITEM alone uses 30 and is the only kind with hasArg set.
 */
package common.data;

import common.util.BaseEnum;

public enum MessageType implements BaseEnum<MessageType>
{
    COMMAND(Constants.MAX_CMD_LENGTH),
    CHAT(Constants.MAX_CMD_LENGTH),
    DISPLAY(Constants.MAX_NICK_LENGTH),
    INFO(Constants.MAX_INFO_LENGTH),
    ITEM(30, true);
    
    public final int length;
    public final boolean hasArg;
    
    private MessageType(int length, boolean hasArg)
    {
        this.length = length;
        this.hasArg = hasArg;
    }
    
    private MessageType(int length)
    {
        this(length, false);
    }
}
