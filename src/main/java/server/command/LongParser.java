/*
 * Parses a decimal long, checked against optional inclusive bounds, with the default and
 * completions left to DefaultingParser.
 */
package server.command;

public class LongParser extends DefaultingParser {
	
	private final Long min, max;
	
	public LongParser (String name, Long def, Long min, Long max, Object ... completions) {
		super(name, def, completions);
		
		this.min = min;
		this.max = max;
	}
	
	public Long parse (CommandEnvironment env, String input) {
		long value;
		
		try {
			// Long.parseLong accepts a leading sign but no hex digits, and values outside the long
			// range end in the invalid-number error.
			value = Long.parseLong(input);
		} catch (NumberFormatException e) {
			throw new RunException("Ungültige Ganzzahl '%s'", input);
		}
		
		// A value below min reports the full range when max is also set, otherwise only the lower
		// bound; the max case mirrors this.
		if ((min != null) && (value < min)) {
			if (max != null)
				throw new RunException("Die Zahl muss im Bereich %d .. %d liegen, habe %d", min, max, value);
			else
				throw new RunException("Die Zahl muss mindestens %d betragen, habe %d", min, value);
		} else if ((max != null) && (value > max)) {
			if (min != null)
				throw new RunException("Die Zahl muss im Bereich %d .. %d liegen, habe %d", min, max, value);
			else
				throw new RunException("Die Zahl darf höchstens %d betragen, habe %d", max, value);
		}
		
		return value;
	}
	
	public Class<?> getTypeClass (boolean required) {
		// Boxed Long when the argument may be absent without a default, so null can be passed;
		// primitive long otherwise.
		return !hasDefault() && !required ? Long.class : long.class;
	}
	
}
