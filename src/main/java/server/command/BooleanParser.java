/*
 * Parses true or false; reports primitive boolean unless optional with no default, where the boxed
 * type keeps null possible.
 */
package server.command;

public class BooleanParser extends EnumParser<Boolean>
{
	public BooleanParser(String name, Boolean def)
	{
		super(name, Boolean.class, def, new Boolean[] { true, false });
	}

	@Override
	public Class<?> getTypeClass(boolean required)
	{
		return ((!hasDefault()) && (!required)) ? Boolean.class : Boolean.TYPE;
	}
}
