/*
 * Integer parser for colors that accepts a named color or a six-digit code with an optional
 * leading '#', offering Color.VALUES as completions by default.
 */
package server.command;

import common.data.Color;

public class ColorParser extends IntParser {

    public ColorParser(String name, Integer def, Object... completions) {
        super(name, true, def, null, null, completions);
    }

    public ColorParser(String name, Integer def) { this(name, def, Color.VALUES); }

    @Override
    public Integer parse(CommandEnvironment env, String input) {
        // A '#' prefix skips the name lookup; an unknown name falls through unchanged, so
        // "#ff8800" parses as "ff8800" while an unknown three-letter name fails the length check.
        if (input.startsWith("#")) {
            input = input.substring(1);
        } else {
            final Color color = Color.getExact(input);
            if (color != null) { return color.getColor(); }
        }

        if (input.length() != 6) { throw new RunException("Der Farbcode muss 6 Stellen haben, habe %d ('%s')", input.length(), input); }

        return super.parse(env, input);
    }

}
