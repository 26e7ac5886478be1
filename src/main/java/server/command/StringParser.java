/*
 * Validates a string argument against an empty check, an optional length range and an optional
 * character validator, and supplies completions either from a fixed list or from a
 * StringCompleter. The checks run in that order, and the first failing check throws a
 * RunException.
 */
package server.command;

import common.util.CharValidator;

import java.util.Collection;

public class StringParser extends DefaultingParser
{
	private final boolean allowEmpty;
	private final Integer minLength;
	private final Integer maxLength;
	private final CharValidator validator;
	/**
	 * Null when the fixed-completions constructor was used, in which case the superclass's list is
	 * offered.
	 */
	private final StringCompleter completer;
	
	public StringParser(String name, String def, boolean allowEmpty, Integer minLength, Integer maxLength, CharValidator validator, Object... completions)
	{
		super(name, def, completions);
		this.allowEmpty = allowEmpty;
		this.minLength = minLength;
		this.maxLength = maxLength;
		this.validator = validator;
		this.completer = null;
	}
	
	public StringParser(String name, String def, boolean allowEmpty, Integer minLength, Integer maxLength, CharValidator validator, StringCompleter completer)
	{
		super(name, def);
		this.allowEmpty = allowEmpty;
		this.minLength = minLength;
		this.maxLength = maxLength;
		this.validator = validator;
		this.completer = completer;
	}
	
	@Override
	public String parse(CommandEnvironment env, String input)
	{
		// Runs before the length checks, so an empty string is reported as empty and not as too
		// short.
		if (!allowEmpty && input.isEmpty()) throw new RunException("Die Zeichenkette darf nicht leer sein");
		
		// allowEmpty does not override minLength: with allowEmpty true and minLength 1, an empty
		// input still fails here.
		if (minLength != null && input.length() < minLength)
		{
			// With both bounds set, the message names the whole range; for example min 3, max 8
			// and input "ab" reports 3 .. 8 with length 2.
			if (maxLength != null)
				throw new RunException("Die Zeichenkette muss zwischen %d .. %d Zeichen lang sein, habe %d ('%s')", minLength, maxLength, input.length(), input);
			else
				throw new RunException("Die Zeichenkette muss mindestens %d Zeichen lang sein, habe %d ('%s')", minLength, input.length(), input);
		}
		
		if (maxLength != null && input.length() > maxLength)
		{
			if (minLength != null)
				throw new RunException("Die Zeichenkette muss zwischen %d .. %d Zeichen lang sein, habe %d ('%s')", minLength, maxLength, input.length(), input);
			else
				throw new RunException("Die Zeichenkette darf höchstens %d Zeichen lang sein, habe %d ('%s')", maxLength, input.length(), input);
		}
		
		// The validator only sees strings that have passed every length check.
		if (validator != null && !validator.valid(input)) throw new RunException("Die Zeichenkette '%s' enthält ungültige Zeichen", input);
		
		return input;
	}
	
	@Override
	public Class<?> getTypeClass(boolean required)
	{
		return String.class;
	}
	
	@Override
	public Collection<String> getCompletions(CommandEnvironment env, String last)
	{
		// A completer replaces the fixed list entirely; the two are never combined.
		return completer != null ? completer.complete(env, last) : super.getCompletions(env, last);
	}
}
