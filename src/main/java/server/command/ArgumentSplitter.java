/*
 * Parses command words into named arguments for a cached executable and offers tab completions.
 * Each word after the command name is either a flag (--name, or - with one non-digit character, so
 * -5 stays a value) or is given to the next unfilled positional parameter. Each parameter then
 * takes one word per parser. A lone -- turns off flag recognition for the rest. parseArgs also
 * fills defaults and checks needed parameters unless run leniently with a null command string,
 * which completion uses to read what is typed so far.
 */
package server.command;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public record ArgumentSplitter(Map<String, Argument> arguments, String command, CommandEnvironment env)
{
	/**
	 * Formats items as 'a', 'b', 'c'; the length check is > 1 because the builder already starts
	 * with one quote.
	 */
	private static <T> String joinArgs(Iterable<T> iter)
	{
		StringBuilder sb = new StringBuilder("'");
		for (T obj : iter)
		{
			if (sb.length() > 1)
				sb.append("', '");
			sb.append(String.valueOf(obj));
		}
		return sb.append("'").toString();
	}

	public static ArgumentSplitter parseArgs(CommandEnvironment env, String str, String[] argv,
		CachedExecutable cached)
	{
		// Lenient mode ignores the final word still being typed, stops at a parameter lacking
		// inputs, and returns without defaults or required checks.
		boolean lenient = (str == null);

		Map<String, Parameter> parameters = cached.parameters();
		List<Parameter> positionals = new ArrayList<>(cached.positionals());
		Map<String, Argument> args = new HashMap<>();

		int ppos = 0;
		boolean parse = true;
		int length = lenient ? argv.length - 1 : argv.length;
		// Index 0 is the command name.
		for (int z = 1;z < length;)
		{
			String arg = argv[z];
			Parameter param = null;
			boolean pos = false;
			if (parse && arg.equals("--"))
			{
				parse = false;
			}
			else
			{
				if (parse && (arg.startsWith("--") ||
					(arg.startsWith("-") && arg.length() == 2 && (arg.charAt(1) < '0' || arg.charAt(1) > '9'))))
				{
					param   = parameters.get(arg.substring(arg.startsWith("--") ? 2 : 1));
					// Naming a positional parameter by flag takes it out of the queue, so later
					// bare words fill the following positionals.
					if (param != null && param.positional() && !args.containsKey(param.name()))
					{
						for (int n = 0;n < positionals.size();n++)
						{
							if (param == positionals.get(n))
							{
								positionals.remove(n);
								break;
							}
						}
					}
				}
				else
				{
					if (ppos >= positionals.size())
						throw new RunException("Position %d: Parameter '%s' ist \u00fcberfl\u00fcssig", z, arg);
					param = positionals.get(ppos++);
					pos = true;
				}

				if (param == null)
					throw new RunException("Position %d: Argument '%s' ist unbekannt", z, arg);
				if (args.containsKey(param.name()))
					throw new RunException("Position %d: Parameter '%s' mehrfach angegeben", z, param.name());

				int nargs = param.parsers().size();
				// A flag needs its own word plus nargs inputs, while a positional uses its own
				// word as the first input; a flag with two parsers at z=2 needs words 2 to 4, so
				// length must be at least 5.
				if (z + (pos ? 0 : 1) + nargs > length)
				{
					if (lenient)
						break;
					// The short message is used when the single parser shares the parameter's
					// name.
					if (nargs == 1 && param.name().equals(param.parsers().get(0).getName()))
						throw new RunException("Position %d: Argument '%s' ben\u00f6tigt einen Parameter", z, param.name());
					else
						throw new RunException("Position %d: Argument '%s' ben\u00f6tigt %d Parameter (%s)", z, param.name(), nargs, joinArgs(param.parsers()));
				}

				Map<String, Object> params = new HashMap<>(nargs);
				// For a flag, slot 0 holds the flag word, filled after the loop, and values start
				// at 1.
				String[] inputs = new String[nargs + (pos ? 0 : 1)];

				// n indexes words from z, apos indexes the parameter's parsers.
				for (int n = pos ? 0 : 1, apos = 0;n < nargs + (pos ? 0 : 1);apos++,n++)
				{
					String par = inputs[n] = argv[z + n];
					ArgumentParser parser = param.parsers().get(apos);
					// While flags are recognized, a word that looks like one cannot serve as a
					// value.
					if (parse && (par.startsWith("--") ||
						(par.startsWith("-") && par.length() == 2 && (par.charAt(1) < '0' || par.charAt(1) > '9'))))
					{
						if (nargs == 1 && param.name().equals(parser.getName()))
							throw new RunException("Position %d: Argument '%s': '%s' als Parameter verwendet", z + n, param.name(), par);
						else
							throw new RunException("Position %d: Argument '%s': '%s' als Parameter '%s' (#%d) verwendet", z + n, param.name(), par, parser.getName(), apos + 1);
					}
					// Any failure in the parser is rethrown with the word position and parser.
					try { params.put(parser.getName(), parser.parse(env, par)); }
					catch (Throwable e)
					{
						if (nargs == 1 && param.name().equals(parser.getName()))
							throw new RunException(e, "Position %d: Argument '%s': Parameter konnte nicht interpretiert werden", z + n, param.name());
						else
							throw new RunException(e, "Position %d: Argument '%s': Parameter '%s' (#%d) konnte nicht interpretiert werden", z + n, param.name(), parser.getName(), apos + 1);
					}
				}
				if (!pos)
					inputs[0] = arg;
				args.put(param.name(), new Argument(param, z, inputs, params));
				// With the z++ below, a one-parser positional advances one word and a two-parser
				// flag advances three.
				z += nargs - (pos ? 1 : 0);
			}
			z++;
		}
		if (lenient)
		{
			return new ArgumentSplitter(args, str, env);
		}
		// Each parameter not given either fails when needed in this environment, or, when it has
		// parsers, gets each parser's default at position -1 with null inputs.
		for (Parameter param : parameters.values())
		{
			if (!args.containsKey(param.name()))
			{
				if (param.neededIn(env))
					throw new RunException("Argument '%s' muss angegeben werden", param.name());
				else if (param.parsers().isEmpty())
					continue;
				Map<String, Object> params = new HashMap<>(param.parsers().size());
				for (ArgumentParser parser : param.parsers())
					params.put(parser.getName(), parser.getDefault(env));
				args.put(param.name(), new Argument(param, -1, null, params));
			}
		}
		return new ArgumentSplitter(args, str, env);
	}

	/**
	 * Walks the words like parseArgs, but returns null instead of failing, to find which parser
	 * the last word feeds and return that parser's completions. null means no value applies, as
	 * for an unknown or repeated parameter or a flag-like word among inputs.
	 */
	private static Iterable<String> getParam(CommandEnvironment env, String[] argv, CachedExecutable cached, String last)
	{
		ArgumentSplitter parsed;
		// The lenient parse lets custom completions see earlier arguments; if it throws, they get
		// an empty set.
		try { parsed = parseArgs(env, null, argv, cached); }
		catch (Throwable t) { parsed = new ArgumentSplitter(new HashMap<>(), null, env); }

		Map<String, Parameter> parameters = cached.parameters();
		List<Parameter> positionals = new ArrayList<>(cached.positionals());
		Set<String> args = new HashSet<>();
		Executable exec = cached.executable();

		int ppos = 0;
		boolean parse = true;
		for (int z = 1;z < argv.length;)
		{
			String arg = argv[z];
			Parameter param = null;
			boolean pos = false;
			// The last word begins a new item: complete the next positional's first parser, or
			// return null so parseComplete offers flag names.
			if (z == argv.length - 1)
			{
				if (ppos < positionals.size())
				{
					param = positionals.get(ppos);
					if (param.parsers().isEmpty())
						return null;
					// Custom completions from the executable win when not null.
					Iterable<String> custom = exec.getCustomCompletions(env, env.getExecutor(), parsed, param.name(), param.parsers().get(0).getName(), last);
					return (custom != null) ? custom : param.parsers().get(0).getCompletions(env, last);
				}
				return null;
			}
			else if (parse && arg.equals("--"))
			{
				parse = false;
			}
			else
			{
				if (parse && (arg.startsWith("--") ||
					(arg.startsWith("-") && arg.length() == 2 && (arg.charAt(1) < '0' || arg.charAt(1) > '9'))))
				{
					param   = parameters.get(arg.substring(arg.startsWith("--") ? 2 : 1));
					if (param != null && param.positional() && !args.contains(param.name()))
					{
						for (int n = 0;n < positionals.size();n++)
						{
							if (param == positionals.get(n))
							{
								positionals.remove(n);
								break;
							}
						}
					}
				}
				else
				{
					if (ppos >= positionals.size())
						return null;
					param = positionals.get(ppos++);
					pos = true;
				}

				if (param == null || args.contains(param.name()))
					return null;

				int nargs = param.parsers().size();
				for (int n = pos ? 0 : 1, apos = 0;n < nargs + (pos ? 0 : 1);apos++,n++)
				{
					// The last word is one of this parameter's inputs, so the parser for that slot
					// completes it.
					if (z + n == argv.length - 1)
					{
						Iterable<String> custom = exec.getCustomCompletions(env, env.getExecutor(), parsed, param.name(), param.parsers().get(apos).getName(), last);
						return (custom != null) ? custom : param.parsers().get(apos).getCompletions(env, last);
					}
					String par = argv[z + n];
					if (parse && (par.startsWith("--") ||
						(par.startsWith("-") && par.length() == 2 && (par.charAt(1) < '0' || par.charAt(1) > '9'))))
					{
						return null;
					}
				}
				args.add(param.name());
				z += nargs - (pos ? 1 : 0);
			}
			z++;
		}
		return null;
	}

	/**
	 * Without value completions, offers parameter names as sorted flags: one-letter names as -x
	 * always, longer names as --name only once the typed word starts with --.
	 */
	public static Iterable<String> parseComplete(CommandEnvironment env, String[] argv, CachedExecutable cached, String last)
	{
		Iterable<String> comp = getParam(env, argv, cached, last);
		if (comp == null)
		{
			Set<String> params = new TreeSet<>();
			boolean all = last.startsWith("--");
			for (String param : cached.parameters().keySet())
			{
				if (all || param.length() == 1)
					params.add((param.length() == 1) ? "-" + param : "--" + param);
			}
			return params;
		}
		return comp;
	}

	public boolean has(String name)
	{
		return this.arguments.containsKey(name);
	}

	@SuppressWarnings("unchecked")
	public <T> T get(String name, String par)
	{
		Argument arg = this.arguments.get(name);
		if (arg == null)
			return null;
		Object value = arg.values().get(par);
		return (T)((value == null) ? null : value);
	}

	/**
	 * For parameters whose single parser shares the parameter's name.
	 */
	public <T> T get(String name)
	{
		return get(name, name);
	}
}
