package common.util;

/**
 * Decides which characters a string may contain.
 */
public interface CharValidator {
    boolean valid(char ch);

    /**
     * A string is valid when every one of its characters is.
     */
    default boolean valid(String str) {
        for(int z = 0; z < str.length(); z++) {
            if(!this.valid(str.charAt(z)))
                return false;
        }
        return true;
    }
}
