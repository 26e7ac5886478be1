/*
 * Gathers shared size limits and two character validators. StringValidator accepts any char from 1
 * to 0xFF except 0x7F. UserValidator accepts lowercase ASCII letters, digits, underscore and
 * hyphen. isValidString and isValidUser pass whole strings to the shared instances through
 * CharValidator's string overload.
 */
package common.data;

import common.util.CharValidator;

public abstract class Constants
{
    public static final int MAX_SIZE = 1536;
    public static final float ABSOLUTE_ZERO = -273.15f;
    
    public static final int MAX_USER_LENGTH = 16;
    public static final int MAX_NICK_LENGTH = 32;
    
    public static final int MAX_CMD_LENGTH = 1024;
    public static final int MAX_INFO_LENGTH = 4096;
    
    public static class StringValidator implements CharValidator
    {
        @Override
        public boolean valid(char cp)
        {
            // Rejects 0, 0x7F and anything from 0x100 up, so 0xE9 passes while U+0410 fails.
            if ((cp == 0) || (cp == 0x7F) || (cp >= 0x100))
            {
                return false;
            }
            else
            {
                return true;
            }
        }
    }
    
    public static class UserValidator implements CharValidator
    {
        @Override
        public boolean valid(char cp)
        {
            // Because && binds tighter than ||, this reads as four alternatives; uppercase letters
            // such as 'A' fail.
            if ((cp >= 'a') && (cp <= 'z') || (cp >= '0') && (cp <= '9') || (cp == '_') || (cp == '-'))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
    }
    
    public static final CharValidator VALID_STRING = new StringValidator();
    public static final CharValidator VALID_USER = new UserValidator();
    
    public static boolean isValidString(String string)
    {
        return VALID_STRING.valid(string);
    }
    
    public static boolean isValidUser(String name)
    {
        return VALID_USER.valid(name);
    }
}
