/*
 * Parses an argument as tag data using TagObject's own parser and turns a parse failure into a
 * RunException that names the input.
 */
package server.command;

import server.tags.TagObject;

public class TagParser extends DefaultingParser
{
	public TagParser(String name, TagObject def, Object... completions)
	{
		super(name, def, completions);
	}
	
	@Override
	public TagObject parse(CommandEnvironment env, String input)
	{
		try
		{
			TagObject nbt = TagObject.parse(input);
			return nbt;
		}
		catch (IllegalArgumentException e)
		{
			// Only IllegalArgumentException is wrapped, keeping it as the cause; any other
			// exception from the parser propagates unchanged.
			throw new RunException(e, "Ungültiger Tag '%s'", input);
		}
	}
	
	@Override
	public Class<?> getTypeClass(boolean required)
	{
		return TagObject.class;
	}
}
