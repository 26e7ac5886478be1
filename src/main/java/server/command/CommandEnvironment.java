/*
 * Holds the server's command registry and runs command lines for an executor. Each registered
 * executable is stored by name and also becomes a "%(name ...)" substitution that runs the
 * enclosed text as a command, while variables such as "!" are exact "%(name)" substitutions. A
 * line is substituted, split into commands, optionally assigned with "v=command", its arguments
 * parsed and mapped onto the executable's parameters, and the method invoked reflectively. The
 * executor, last output and user variables are shared fields: public execute saves and restores
 * them around each call, and complete sets the executor only while it runs.
 */
package server.command;

import common.data.Color;
import common.log.Log;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.regex.Pattern;

import server.Server;
import server.command.commands.CommandAlign;
import server.command.commands.CommandAntidote;
import server.command.commands.CommandBlock;
import server.command.commands.CommandCamera;
import server.command.commands.CommandCancelGen;
import server.command.commands.CommandClass;
import server.command.commands.CommandClear;
import server.command.commands.CommandDeathspot;
import server.command.commands.CommandDelwarp;
import server.command.commands.CommandDescription;
import server.command.commands.CommandDestroy;
import server.command.commands.CommandDumpChar;
import server.command.commands.CommandEffect;
import server.command.commands.CommandEntity;
import server.command.commands.CommandEpoch;
import server.command.commands.CommandExp;
import server.command.commands.CommandExplode;
import server.command.commands.CommandExterminatus;
import server.command.commands.CommandFind;
import server.command.commands.CommandFreeze;
import server.command.commands.CommandGod;
import server.command.commands.CommandHeight;
import server.command.commands.CommandHelp;
import server.command.commands.CommandHome;
import server.command.commands.CommandItem;
import server.command.commands.CommandMagic;
import server.command.commands.CommandMessage;
import server.command.commands.CommandMore;
import server.command.commands.CommandName;
import server.command.commands.CommandNocam;
import server.command.commands.CommandNoclip;
import server.command.commands.CommandOfflinetp;
import server.command.commands.CommandOrigin;
import server.command.commands.CommandPlay;
import server.command.commands.CommandPlayers;
import server.command.commands.CommandPotion;
import server.command.commands.CommandRecreate;
import server.command.commands.CommandRemove;
import server.command.commands.CommandRename;
import server.command.commands.CommandReset;
import server.command.commands.CommandReturn;
import server.command.commands.CommandRmHome;
import server.command.commands.CommandRunas;
import server.command.commands.CommandRunat;
import server.command.commands.CommandSave;
import server.command.commands.CommandSeason;
import server.command.commands.CommandSeed;
import server.command.commands.CommandSet;
import server.command.commands.CommandSetHome;
import server.command.commands.CommandSetOrigin;
import server.command.commands.CommandSetwarp;
import server.command.commands.CommandShowHome;
import server.command.commands.CommandShowOrigin;
import server.command.commands.CommandShowwarp;
import server.command.commands.CommandShutdown;
import server.command.commands.CommandSpawn;
import server.command.commands.CommandStat;
import server.command.commands.CommandStop;
import server.command.commands.CommandSv;
import server.command.commands.CommandTele;
import server.command.commands.CommandTick;
import server.command.commands.CommandTile;
import server.command.commands.CommandTime;
import server.command.commands.CommandTp;
import server.command.commands.CommandTphere;
import server.command.commands.CommandUsers;
import server.command.commands.CommandWarp;
import server.command.commands.CommandWarps;
import server.command.commands.CommandWeather;
import server.command.commands.CommandWorldAge;
import server.util.Strings;
import server.world.World;

/**
 * Verschiedene Command-Informationen<br>
 * Diese Klasse verwaltet alle Commadns und Verschiedes, wie z.B. substitutions.
 */
public class CommandEnvironment {
	private final Server server;
	/**
	 * Keyed by command name; the tree map keeps names sorted, which is also the order in which
	 * command names are offered during completion.
	 */
	private final Map<String, CachedExecutable> executables = new TreeMap<>();
	/**
	 * Applied in registration order by substitute, so "!" is handled before any command
	 * substitution.
	 */
	private final List<PatternReplacer> replacers = new ArrayList<>();
	/**
	 * Names claimed by replacers and variables; used to reject duplicate registration and to keep
	 * "name=" assignments from shadowing them.
	 */
	private final Set<String> builtins = new HashSet<>();
	/**
	 * User variables written by "v=command" and read back when an argument is exactly "%(v)"; they
	 * only last for one public execute call.
	 */
	private final Map<String, String> variables = new HashMap<>();
	/**
	 * Non-null only while execute or complete runs.
	 */
	private Executor currentExecutor;
	/**
	 * Backs the "!" variable; only top-level commands record it, not nested substitution runs.
	 */
	private Object previousOutput;
	
	public CommandEnvironment(Server server) {
		this.server = server;
		registerDefaults();
	}
	
	/**
	 * A name already used by a command or a variable makes registration throw
	 * IllegalStateException.
	 */
	public void registerExecutable(Executable executable) {
		CachedExecutable cached = CachedExecutable.cacheExecutable(executable);
		if (this.executables.containsKey(cached.name()))
			throw new IllegalStateException("Befehl " + cached.name() + " ist bereits registriert");
		this.executables.put(cached.name(), cached);
		
		// The replacer runs the whole bracket content as a command, so "%(name a b)" becomes the
		// text of that command's result; passing false keeps such nested runs from changing "!". A
		// failure or a null result aborts the line with a RunException.
		registerReplacer(cached.name(), new Function<String, String>() {
			@Override
			public String apply(String cmd) {
				Object o;
				try {
					o = execute(cmd, false);
				} catch (Throwable e) {
					throw new RunException(e, "Variable konnte nicht ersetzt werden: '%s' konnte nicht ausgeführt werden", cmd);
				}
				if (o == null)
					throw new RunException("Variable konnte nicht ersetzt werden: null von '%s' zurückgegeben", cmd);
				return o.toString();
			}
		});
	}
	
	public void registerReplacer(String var, Function<String, String> function) {
		if (this.builtins.contains(var))
			throw new IllegalStateException("Variable " + var + " ist bereits registriert");
		// Matches "%(" plus the name plus anything up to the first ")", capturing all of it: for
		// name "x", "%(x 1 2)" passes "x 1 2". The match is by prefix, so "%(xy)" also fits the
		// pattern for "x".
		this.replacers.add(new PatternReplacer(Pattern.compile("\\%\\((" + Pattern.quote(var) + "[^\\)]*)\\)"), function));
		this.builtins.add(var);
	}

	public void registerVariable(String var, Variable variable) {
		if (this.builtins.contains(var))
			throw new IllegalStateException("Variable " + var + " ist bereits registriert");
		// Unlike a replacer, the brackets must hold exactly the name, and the matched text is
		// ignored.
		this.replacers.add(new PatternReplacer(Pattern.compile("\\%\\((" + Pattern.quote(var) + ")\\)"), new Function<String, String>() {
			@Override
			public String apply(String ignored) {
				return variable.get();
			}
		}));
		this.builtins.add(var);
	}
	
	public Server getServer() {
		return server;
	}
	
	/**
	 * Throws only when no world exists while one is being generated; otherwise returns the main
	 * world, which can still be null.
	 */
	public World requireNotGenerating() {
		if (server.getMainWorld() == null && server.isGenerating())
			throw new RunException("Welt wird gerade generiert");
		return server.getMainWorld();
	}
	
	/**
	 * Guarantees a non-null world, with a message that tells generation in progress apart from no
	 * world at all.
	 */
	public World getWorld() {
		if (server.getMainWorld() == null)
			throw new RunException(server.isGenerating() ? "Welt wird gerade generiert" : "Welt ist nicht vorhanden");
		return server.getMainWorld();
	}
	
	public World getWorldUnchecked() {
		return server.getMainWorld();
	}
	
	/**
	 * Returns the live map, so changes to it affect command lookup directly.
	 */
	public Map<String, CachedExecutable> getExecutables() {
		return executables;
	}

	public Executor getExecutor() {
		return currentExecutor;
	}

	/**
	 * Every replacer is handed the same buffer in registration order, and the buffer's final text
	 * is returned.
	 */
	private String substitute(String input) {
		StringBuffer sb = new StringBuffer(input);
		for (PatternReplacer replacer : this.replacers)
			replacer.replace(sb);
		return sb.toString();
	}
	
	/**
	 * Runs each command of the line and returns the last one's result, or null when the line holds
	 * no commands; setPrev is true only for the call from the public execute.
	 */
	private Object execute(String cmd, boolean setPrev) {
		// The whole line is substituted before splitting, so the inserted text is split like typed
		// text and is fixed before any of the line's commands runs.
		String line = substitute(cmd);
		String[][] cmds = ArgumentParser.splitString(line);
		Object o = null;
		for (String[] argv : cmds) {
			String exec = argv[0];
			String var = null;
			// A first token "v=name" runs name and stores its result in v; "=name" runs name
			// without storing, since an empty variable name is skipped below.
			int eq = exec.indexOf('=');
			if (eq >= 0) {
				var = exec.substring(0, eq);
				exec = exec.substring(eq + 1);
			}
			CachedExecutable cached = this.executables.get(exec);
			if (cached == null)
				throw new RunException("Befehl '%s' existiert nicht", exec);
			for (int z = 0; z < argv.length; z++) {
				String arg = argv[z];
				// Only a whole argument "%(v)" is looked up, and only among user variables;
				// unknown names stay literal. This runs per command, so a value assigned by an
				// earlier command of the same line is seen here.
				if (arg.startsWith("%(") && arg.endsWith(")")) {
					String resolve = this.variables.get(arg.substring(2, arg.length() - 1));
					if (resolve != null)
						argv[z] = resolve;
				}
			}
			ArgumentSplitter args = ArgumentSplitter.parseArgs(this, cmd, argv, cached);
			// The argument list starts with this environment and the current executor, followed by
			// one entry per parser or flag below.
			List<Object> params = Strings.list(this, this.currentExecutor);
			for (Parameter param : cached.executable().getParamList()) {
				ArgCombiner combiner = param.combiner();
				// A combiner merges several parsed values into one parameter: with three parsers,
				// all three values fill an array of the combiner's input type, but if the second
				// is absent the whole parameter is passed as null.
				if (combiner != null) {
					Object[] data = (Object[]) Array.newInstance(combiner.getInputClass(), param.parsers().size());
					for (int z = 0; z < data.length; z++) {
						data[z] = args.get(param.name(), param.parsers().get(z).getName());
						if (data[z] == null) {
							data = null;
							break;
						}
					}
					params.add(data == null ? null : combiner.combine(data));
				} else {
					// A parameter without parsers is a flag, passed as a boolean telling whether
					// it was given.
					if (param.parsers().isEmpty())
						params.add(args.has(param.name()));
					else {
						// Otherwise each parser adds its own value, which may be null, in list
						// order.
						for (ArgumentParser parser : param.parsers())
							params.add(args.get(param.name(), parser.getName()));
					}
				}
			}
			try {
				o = cached.method().invoke(cached.executable(), params.toArray(new Object[params.size()]));
			} catch (InvocationTargetException e) {
				if (e.getCause() instanceof RuntimeException)
					throw (RuntimeException) e.getCause();
				throw new RuntimeException(e.getCause());
			} catch (IllegalAccessException | IllegalArgumentException e) {
				throw new RuntimeException(e);
			}
			if (setPrev)
				this.previousOutput = o;
			// Names claimed by builtins are never assigned, and a null result deletes the variable
			// instead of storing "null".
			if (var != null && !var.isEmpty() && !this.builtins.contains(var)) {
				if (o != null)
					this.variables.put(var, String.valueOf(o));
				else
					this.variables.remove(var);
			}
		}
		return o;
	}
	
	/**
	 * Runs a line for exec and reports errors to exec instead of throwing. State is saved first
	 * and restored in finally, so variables and the "!" value set during the line vanish
	 * afterwards and a nested call leaves its caller's state unchanged.
	 */
	public void execute(String cmd, Executor exec) {
		Executor prev = this.currentExecutor;
		Object prevOutput = this.previousOutput;
		Map<String, String> prevVars = new HashMap<>(this.variables);
		this.currentExecutor = exec;
		try {
			execute(cmd, true);
		} catch (RunException e) {
			Throwable cause = e;
			// Prints the message of the exception and of each cause in its chain, one line each.
			do {
				exec.log(Color.RED + cause.getMessage());
				cause = cause.getCause();
			} while (cause != null);
		} catch (Throwable t) {
			// Unexpected errors show only their message to the executor, while the full trace goes
			// to the console log.
			exec.log(Color.RED + "Fehler: %s", t.getMessage());
			Log.CONSOLE.error(t, "Fehler beim Ausführen von Befehl '%s'", cmd);
		} finally {
			this.currentExecutor = prev;
			this.previousOutput = prevOutput;
			this.variables.clear();
			this.variables.putAll(prevVars);
		}
	}
	
	/**
	 * Offers candidates for the last token of the last command: command names while it is the
	 * first token, otherwise the executable's argument completions. Any error yields an empty
	 * list.
	 */
	public List<String> complete(String cmd, Executor exec) {
		this.currentExecutor = exec;
		List<String> list = new ArrayList<>();
		try {
			// A trailing space starts a new, empty argument; appending "END" makes the splitter
			// produce a token for that slot, and param becomes "" below so every candidate
			// matches.
			String[][] cmds = ArgumentParser.splitString(cmd.endsWith(" ") ? cmd + "END" : cmd);
			Iterable<String> comp = this.executables.keySet();
			String param = cmd;
			// With no commands or an empty last command, param stays the whole input and command
			// names are matched against it.
			if (cmds.length > 0 && cmds[cmds.length - 1].length > 0) {
				String[] argv = cmds[cmds.length - 1];
				param = cmd.endsWith(" ") ? "" : argv[argv.length - 1];
				if (argv.length > 1) {
					int eq = argv[0].indexOf('=');
					// An assignment prefix is stripped as in execute, so "v=name arg" completes
					// name's arguments; an unknown command gives no candidates.
					CachedExecutable cached = this.executables.get(eq >= 0 ? argv[0].substring(eq + 1) : argv[0]);
					if (cached == null)
						return list;
					comp = ArgumentSplitter.parseComplete(this, argv, cached, param);
				}
			}
			for (String cmp : comp)
				if (cmp.regionMatches(true, 0, param, 0, param.length()))
					list.add(cmp);
			return list;
		} catch (Throwable t) {
			list.clear();
			// RunException is common on partial input and is dropped silently; other errors are
			// logged.
			if (!(t instanceof RunException))
				Log.CONSOLE.error(t, "Konnte Befehl '%s' nicht vervollständigen", cmd);
			return list;
		} finally {
			this.currentExecutor = null;
		}		
	}
	
	/**
	 * Registers "!" before all commands so its replacer runs first; the constructor calls this,
	 * and a second call throws because "!" is already registered.
	 */
	public void registerDefaults() {
		registerVariable("!", new Variable() {
			@Override
			public String get() {
				return previousOutput == null ? null : previousOutput.toString();
			}
		});
		registerExecutable(new CommandHelp());
		registerExecutable(new CommandSpawn());
		registerExecutable(new CommandPotion());
		registerExecutable(new CommandAntidote());
		registerExecutable(new CommandTp());
		registerExecutable(new CommandTele());
		registerExecutable(new CommandOfflinetp());
		registerExecutable(new CommandWarp());
		registerExecutable(new CommandRemove());
		registerExecutable(new CommandWeather());
		registerExecutable(new CommandMessage());
		registerExecutable(new CommandShutdown());
		registerExecutable(new CommandPlayers());
		registerExecutable(new CommandUsers());
		registerExecutable(new CommandSave());
		registerExecutable(new CommandFind());
		registerExecutable(new CommandBlock());
		registerExecutable(new CommandTile());
		registerExecutable(new CommandSeed());
		registerExecutable(new CommandSv());
		registerExecutable(new CommandClear());
		registerExecutable(new CommandEntity());
		registerExecutable(new CommandItem());
		registerExecutable(new CommandRunat());
		registerExecutable(new CommandRunas());
		registerExecutable(new CommandExp());
		registerExecutable(new CommandMagic());
		registerExecutable(new CommandGod());
		registerExecutable(new CommandNoclip());
		registerExecutable(new CommandRename());
		registerExecutable(new CommandMore());
		registerExecutable(new CommandReturn());
		registerExecutable(new CommandDeathspot());
		registerExecutable(new CommandWarps());
		registerExecutable(new CommandSetwarp());
		registerExecutable(new CommandDelwarp());
		registerExecutable(new CommandShowwarp());
		registerExecutable(new CommandTphere());
		registerExecutable(new CommandEffect());
		registerExecutable(new CommandExterminatus());
		registerExecutable(new CommandReset());
		registerExecutable(new CommandTick());
		registerExecutable(new CommandFreeze());
		registerExecutable(new CommandEpoch());
		registerExecutable(new CommandTime());
		registerExecutable(new CommandSeason());
		registerExecutable(new CommandCamera());
		registerExecutable(new CommandNocam());
		registerExecutable(new CommandExplode());
		registerExecutable(new CommandHeight());
		registerExecutable(new CommandAlign());
		registerExecutable(new CommandName());
		registerExecutable(new CommandDescription());
		registerExecutable(new CommandHome());
		registerExecutable(new CommandSetHome());
		registerExecutable(new CommandRmHome());
		registerExecutable(new CommandShowHome());
		registerExecutable(new CommandOrigin());
		registerExecutable(new CommandSetOrigin());
		registerExecutable(new CommandShowOrigin());
		registerExecutable(new CommandPlay());
		registerExecutable(new CommandStop());
		registerExecutable(new CommandRecreate());
		registerExecutable(new CommandCancelGen());
		registerExecutable(new CommandDumpChar());
		registerExecutable(new CommandWorldAge());
		registerExecutable(new CommandDestroy());
		registerExecutable(new CommandStat());
		registerExecutable(new CommandClass());
		registerExecutable(new CommandSet());
	}
}
