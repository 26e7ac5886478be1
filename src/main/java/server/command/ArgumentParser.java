/*
 * Base for named parsers that turn one command word into a value and supply defaults, completions
 * and a type. Static helpers split a command line into commands and words, and escape text so it
 * survives that split as one word.
 */
package server.command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class ArgumentParser
{
	private final String name;

	public static String escape(String str)
	{
		// Backslashes are escaped first so the backslashes added for the other characters are not
		// doubled.
		return str.replace("\\", "\\\\").replace(" ", "\\ ").replace("\"", "\\\"").replace(";", "\\;");
	}

	/**
	 * Returns one word array per command; for example a "b c";d yields {{a, b c}, {d}}.
	 */
	public static String[][] splitString(String str)
	{
		int last = 0;
		// space means no word is open; a quote clears it, so an empty pair "" still yields an
		// empty word.
		boolean space = true, quote = false, escape = false;
		String arg = "";
		List<String> args = new ArrayList<>();
		List<String[]> cmds = new ArrayList<>();
		for (int pos = 0;pos < str.length();pos++)
		{
			char c = str.charAt(pos);
			if (escape)
			{
				escape = false;
				switch (c)
				{
					case '\\': case '"': case ' ': case ';': break;
					// Only backslash, quote, space and semicolon may follow a backslash.
					default: throw new RunException("Unbekannte Sequenz bei Zeichen %d: '\\%c'", pos + 1, c);
				}
				arg += c;
			}
			else
			{
				if (c == '\\')
				{
					space = false;
					escape = true;
				}
				else if (c == '"')
				{
					space = false;
					quote = !quote;
					// Updated on every quote, so for an unclosed quote it points at the opening
					// one in the error.
					last = pos;
				}
				else if (c == ' ' && !quote)
				{
					if (!space)
					{
						args.add(arg);
						arg = "";
					}
					space = true;
				}
				else if (c == ';' && !quote)
				{
					if (!space)
					{
						args.add(arg);
						arg = "";
					}
					space = true;
					// A semicolon with no words before it adds no command, so ";;" yields none.
					if (!args.isEmpty())
					{
						cmds.add(args.toArray(new String[args.size()]));
						args.clear();
					}
				}
				else
				{
					space = false;
					arg += c;
				}
			}
		}
		if (escape)
			throw new RunException("Unvollst\u00e4ndige Sequenz bei Zeichen %d", str.length() + 1);
		if (quote)
			throw new RunException("Nicht geschlossenes Anf\u00fchrungszeichen bei %d", last + 1);
		if (!space)
			args.add(arg);
		if (!args.isEmpty())
		{
			cmds.add(args.toArray(new String[args.size()]));
			args.clear();
		}
		return cmds.toArray(new String[cmds.size()][]);
	}

	public ArgumentParser(String name)
	{
		this.name = name;
	}

	public abstract Object parse(CommandEnvironment env, String value);

	public abstract Object getDefault(CommandEnvironment env);

	public abstract Collection<String> getCompletions(CommandEnvironment env, String pre);

	public abstract Class<?> getTypeClass(boolean required);

	public final String getName()
	{
		return this.name;
	}

	@Override
	public final String toString()
	{
		return this.name;
	}
}
