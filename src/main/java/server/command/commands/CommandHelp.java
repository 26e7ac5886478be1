/*
 * Prints usage lines for commands. With no argument it prints every executable; with a name it
 * prints that command, or throws if the name is unknown. formatCommand first turns the flag-style
 * parameters into tokens, then the positional ones, wrapping each token in <> when neededIn says
 * it is required in this environment and in [] otherwise.
 */
package server.command.commands;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import server.command.ArgumentParser;
import server.command.CachedExecutable;
import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.command.Parameter;
import server.command.RunException;
import server.command.StringCompleter;

public class CommandHelp extends Command {
	public CommandHelp() {
		super("help");

		setParamsOptional();

		// Completion offers the names of all known executables.
		addString("command", false, new StringCompleter() {
			@Override
			public Collection<String> complete(CommandEnvironment env, String last) {
				return env.getExecutables().keySet();
			}
		});
	}

	private void formatCommand(CommandEnvironment env, Executor exec, CachedExecutable cmd) {
		List<String> list = new ArrayList<>();

		for(Map.Entry<String, Parameter> entry : cmd.parameters().entrySet()) {
			Parameter param = entry.getValue();

			boolean required = param.neededIn(env);

			// Only map entries with a one-character key that are non-positional and shorthand
			// become flag tokens. A flag with no parsers gives "[-a (all)]". A single parser named
			// like the parameter gives "[-n <amount>]". Anything else gives "-x (name)" followed
			// by each parser in angle brackets.
			if(entry.getKey().length() == 1 && !param.positional() && param.shorthand())
				list.add((required ? "<" : "[") + "-" + param.shortName() + (param.parsers().isEmpty() ? " ("
						+ param.name() + ")" : param.parsers().size() == 1
								&& param.parsers().get(0).getName().equals(param.name()) ? " <" + param.name() + ">" :
								" (" + param.name() + ")" + join(" ", new Function<ArgumentParser, String>() {
									@Override
									public String apply(ArgumentParser parser) {
										return "<" + parser.getName() + ">";
									}
								}, param.parsers())) + (required ? ">" : "]"));
		}

		for(Parameter param : cmd.positionals()) {
			boolean required = param.neededIn(env);

			// A positional with a single parser named like itself shows just its name. Otherwise
			// it shows "(name)" followed by each parser in angle brackets.
			list.add((required ? "<" : "[") + (param.parsers().size() == 1 && param.parsers().get(0).getName().equals(
					param.name()) ? param.name() : "(" + param.name() + ") " + join(" ", new Function<ArgumentParser,
							String>() {

						@Override
						public String apply(ArgumentParser parser) {
							return "<" + parser.getName() + ">";
						}
					}, param.parsers())) + (required ? ">" : "]"));
		}

		// The usage line is the command name followed by all tokens joined with spaces.
		exec.log("%s %s", cmd.name(), join(" ", list));
	}

	public void exec(CommandEnvironment env, Executor exec, String command) {
		if(command == null) {
			for(CachedExecutable cmd : env.getExecutables().values())
				formatCommand(env, exec, cmd);

			return;
		}

		// The lookup needs an exact key match.
		CachedExecutable cmd = env.getExecutables().get(command);

		if(cmd != null)
			formatCommand(env, exec, cmd);
		else
			throw new RunException("Befehl '%s' ist nicht bekannt", command);
	}
}
