/*
 * Translates between Java strings and an internal character set whose codes stay below 0x100,
 * using two lookup tables filled once by the static block. The block maps every code below 0x100
 * to itself, then reassigns some internal codes to other Unicode characters, routes some Unicode
 * input to a substitute code, and marks some codes to decode as '?'. encode reads
 * UNICODE_TO_INTERNAL and decode reads INTERNAL_TO_UNICODE; in both, a table entry of zero drops
 * the character.
 */
package common.data;

public abstract class Encoding
{
    public static final char[] UNICODE_TO_INTERNAL = new char[0x10000];
    /**
     * Indexed by internal code, so every code passed to mapChar or mapSpecial must be below 0x100.
     */
    public static final char[] INTERNAL_TO_UNICODE = new char[0x100];
    
    static
    {
        //Standard
        for (char cp = 0; cp < 0x100; ++cp)
        {
            // Identity baseline: unless remapped below, a code under 0x100 survives both ways.
            // Entry 0 stays zero and is dropped both ways, and every higher Unicode entry starts
            // at zero, so encode drops it.
            UNICODE_TO_INTERNAL[cp] = cp;
            INTERNAL_TO_UNICODE[cp] = cp;
        }
        
        //Cyrillic
        mapChar((char)0x01, (char)0x0410);
        mapChar((char)0x02, (char)0x0411);
        mapChar((char)0x03, (char)0x0412);
        mapChar((char)0x04, (char)0x0413);
        mapChar((char)0x05, (char)0x0414);
        mapChar((char)0x06, (char)0x0415);
        mapChar((char)0x07, (char)0x0401);
        mapChar((char)0x08, (char)0x0416);
        // Code 0x09 is remapped, yet encode handles a tab input before reading the table, so tabs
        // still become four spaces; only decoding of internal 0x09 changes.
        mapChar((char)0x09, (char)0x0417);
        // 0x0A is skipped, so newline keeps its identity mapping and decode emits it unchanged.
        mapChar((char)0x0B, (char)0x0418);
        mapChar((char)0x0C, (char)0x0419);
        mapChar((char)0x0D, (char)0x041A);
        mapChar((char)0x0E, (char)0x041B);
        mapChar((char)0x0F, (char)0x041C);
        mapChar((char)0x10, (char)0x041D);
        mapChar((char)0x11, (char)0x041E);
        mapChar((char)0x12, (char)0x041F);
        mapChar((char)0x13, (char)0x0420);
        mapChar((char)0x14, (char)0x0421);
        mapChar((char)0x15, (char)0x0422);
        mapChar((char)0x16, (char)0x0423);
        mapChar((char)0x17, (char)0x0424);
        mapChar((char)0x18, (char)0x0425);
        mapChar((char)0x19, (char)0x0426);
        mapChar((char)0x1A, (char)0x0427);
        mapChar((char)0x1B, (char)0x0428);
        mapChar((char)0x1C, (char)0x0429);
        mapChar((char)0x1D, (char)0x042A);
        mapChar((char)0x1E, (char)0x042B);
        mapChar((char)0x1F, (char)0x042C);
        // Unicode 0x24 now encodes to 0xAD, and internal 0x24 decodes to '?', so that character
        // does not survive a round trip.
        mapSpecial((char)0x24, (char)0x00AD);
        // Encode drops 0x7F and decode turns it into '?'; Constants.StringValidator also rejects
        // it.
        mapSpecial((char)0x7F);
        mapChar((char)0x80, (char)0x042D);
        mapChar((char)0x81, (char)0x042E);
        mapChar((char)0x82, (char)0x042F);
        mapChar((char)0x83, (char)0x0490);
        mapChar((char)0x84, (char)0x0404);
        mapChar((char)0x85, (char)0x0406);
        mapChar((char)0x86, (char)0x0407);
        mapChar((char)0x87, (char)0x0430);
        mapChar((char)0x88, (char)0x0431);
        mapChar((char)0x89, (char)0x0432);
        mapChar((char)0x8A, (char)0x0433);
        mapChar((char)0x8B, (char)0x0434);
        mapChar((char)0x8C, (char)0x0435);
        mapChar((char)0x8D, (char)0x0451);
        mapChar((char)0x8E, (char)0x0436);
        mapChar((char)0x8F, (char)0x0437);
        mapChar((char)0x90, (char)0x0438);
        mapChar((char)0x91, (char)0x0439);
        mapChar((char)0x92, (char)0x043A);
        mapChar((char)0x93, (char)0x043B);
        mapChar((char)0x94, (char)0x043C);
        mapChar((char)0x95, (char)0x043D);
        mapChar((char)0x96, (char)0x043E);
        mapChar((char)0x97, (char)0x043F);
        mapChar((char)0x98, (char)0x0440);
        mapChar((char)0x99, (char)0x0441);
        mapChar((char)0x9A, (char)0x0442);
        mapChar((char)0x9B, (char)0x0443);
        mapChar((char)0x9C, (char)0x0444);
        mapChar((char)0x9D, (char)0x0445);
        mapChar((char)0x9E, (char)0x0446);
        mapChar((char)0x9F, (char)0x0447);
        mapSpecial((char)0xA0);
        // With a nonzero convert, the raw Unicode 0xA2 encodes to 0xAD instead of being dropped,
        // while internal 0xA2 decodes to U+0448.
        mapChar((char)0xA2, (char)0x00AD, (char)0x0448);
        mapChar((char)0xA3, (char)0x00AD, (char)0x0449);
        mapChar((char)0xA4, (char)0x00AD, (char)0x044A);
        mapChar((char)0xA5, (char)0x00AD, (char)0x044B);
        mapChar((char)0xA8, (char)0x044C);
        mapChar((char)0xA9, (char)0x00AD, (char)0x044D);
        // Unicode 0xAD is dropped by encode, and internal 0xAD decodes to '?', so every character
        // routed to 0xAD elsewhere comes back as '?'.
        mapSpecial((char)0xAD);
        mapChar((char)0xAE, (char)0x00AD, (char)0x044E);
        mapChar((char)0xAF, (char)0x044F);
        
        //Ukrainian
        mapChar((char)0xB8, (char)0x0491);
        mapChar((char)0xBC, (char)0x0454);
        mapChar((char)0xBD, (char)0x0456);
        mapChar((char)0xBE, (char)0x0457);
        
        //Currency symbols
        for (char c = 0x20A0; c <= 0x20C1; ++c)
        {
            // The range includes 0x20C1; only the encode direction changes, since these code
            // points lie beyond INTERNAL_TO_UNICODE.
            mapConvert((char)c, (char)0x00AD);
        }
    }
    
    private static void mapConvert(char code, char convert)
    {
        UNICODE_TO_INTERNAL[code] = convert;
    }
    
    /**
     * Unlike mapChar, the decode side yields '?' rather than a Unicode partner.
     */
    private static void mapSpecial(char code, char convert)
    {
        UNICODE_TO_INTERNAL[code] = convert;
        INTERNAL_TO_UNICODE[code] = '?';
    }
    
    private static void mapSpecial(char code)
    {
        mapSpecial(code, (char)0);
    }
    
    /**
     * code is the internal character, convert is what the unicode
     * character code itself gets encoded to (zero drops it),
     * inputOutput is the unicode character represented by code.
     */
    private static void mapChar(char code, char convert, char inputOutput)
    {
        // For mapChar(0x01, 0x0410): U+0410 encodes to 0x01, 0x01 decodes to U+0410, and a raw
        // 0x01 in encode input finds zero and is dropped.
        UNICODE_TO_INTERNAL[code] = convert;
        UNICODE_TO_INTERNAL[inputOutput] = code;
        INTERNAL_TO_UNICODE[code] = inputOutput;
    }
    
    private static void mapChar(char code, char inputOutput)
    {
        mapChar(code, (char)0, inputOutput);
    }
    
    /**
     * Newline and tab are checked before the table, so their table entries never affect encoding.
     * With newl false, "a\tb\nc" gives "a    b c". Empty input yields an empty string.
     */
    public static String encode(String s, boolean newl)
    {
        StringBuilder sb = new StringBuilder();
        
        for (int i = 0; i < s.length(); ++i)
        {
            char c = s.charAt(i);
            
            if (c == '\n')
            {
                sb.append(newl ? '\n' : ' ');
            }
            else if (c == '\t')
            {
                for (int z = 0; z < 4; ++z)
                {
                    sb.append(' ');
                }
            }
            else if (UNICODE_TO_INTERNAL[c] != 0)
            {
                sb.append(UNICODE_TO_INTERNAL[c]);
            }
        }
        
        return sb.toString();
    }
    
    /**
     * Reads only positions off to off+len-1, so output can be shorter than len when characters are
     * skipped. A len of 0 gives an empty string, and an off or len reaching past the end makes
     * charAt throw StringIndexOutOfBoundsException.
     */
    public static String decode(String s, int off, int len)
    {
        StringBuilder sb = new StringBuilder();
        
        for (int i = off; i < off + len; ++i)
        {
            char c = s.charAt(i);
            
            // The range check guards the 0x100-entry table; a wider char is skipped instead of
            // raising ArrayIndexOutOfBoundsException.
            if ((c < 0x100) && (INTERNAL_TO_UNICODE[c] != 0))
            {
                sb.append(INTERNAL_TO_UNICODE[c]);
            }
        }
        
        return sb.toString();
    }
}
