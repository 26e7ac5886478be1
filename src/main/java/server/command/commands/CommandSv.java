/*
 * Lets a command read and change server variables (SVars) held in the server's variable map. With
 * no arguments exec lists every variable with its value, default and any override. With a name it
 * shows that one variable. With a name and a value it checks the value against the variable's
 * type, drops any override and stores the value; for synced variables it also sends a server
 * config packet. getCustomCompletions suggests values for the second argument, and formatVariable
 * builds the colored line that every listing uses.
 */
package server.command.commands;

import common.data.Color;

import java.util.Collection;
import java.util.Map;

import server.command.ArgumentSplitter;
import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.command.RunException;
import server.command.StringCompleter;
import server.packet.SPacketServerConfig;
import server.util.Strings;
import server.vars.SVar;
import server.vars.ValueType;

public class CommandSv extends Command
{
	public CommandSv()
	{
		super("sv");
		this.setParamsOptional();
		// Variable names are completed from the live key set of the server's variable map, so
		// newly registered variables show up without changes here.
		this.addString("variable", false, new StringCompleter()
		{
			public Collection<String> complete(CommandEnvironment env, String last)
			{
				return env.getServer().getVariables().keySet();
			}
		});
		this.addString("value", true);
	}

	public Iterable<String> getCustomCompletions(CommandEnvironment env, Executor exec, ArgumentSplitter parsed, String param, String parser, String arg)
	{
		// Value suggestions depend on the variable already parsed. Booleans put the opposite of
		// the current value first, so a variable at "true" suggests "false" before "true". Numbers
		// suggest their default. Other types and unknown names fall through to null.
		if (param.equals("value") && parsed.has("variable"))
		{
            //locate variable
            SVar sv = env.getServer().getVariables().get(parsed.get("variable"));
			if (sv != null)
				switch (sv.type)
			{
				case BOOLEAN:
                    return Boolean.parseBoolean(sv.get()) ? Strings.list("false", "true") : Strings.list("true", "false");
				case INTEGER:
				case FLOAT:
                    return Strings.list(sv.def);
			}
		}

		return null;
	}

	/**
	 * Builds "name sep value". Strings are quoted in neon, booleans are green for "true" and red
	 * otherwise, and other types are blue. The default is appended in parentheses only when it
	 * differs from the current value, and an override is added in brackets when one is given.
	 */
	private String formatVariable(String name, SVar sv, String override, String separator)
	{
        String value = sv.get();
		StringBuilder sb = new StringBuilder(Color.YELLOW + name + Color.GRAY + " " + separator + " ");

		if (sv.type == ValueType.STRING)
			sb.append(Color.NEON + "\'" + value + "\'");
		else
            sb.append(((sv.type == ValueType.BOOLEAN) ? (value.equals("true") ? Color.GREEN : Color.RED) : Color.BLUE) + value);

		if (!sv.def.equals(value))
            sb.append(Color.GRAY + " (" + Color.BROWN + sv.def + Color.GRAY + ")");

		if (override != null)
			sb.append(Color.GRAY + " [" + Color.RED + override + Color.GRAY + "]");

		return sb.toString();
	}

	public Object exec(CommandEnvironment env, Executor exec, String variable, String value)
	{
		if (variable == null)
		{
			if (value != null)
				throw new RunException("Kann keinen Wert ohne eine Variable angeben");

			for (Map.Entry<String, SVar> entry : env.getServer().getVariables().entrySet())
				exec.log(this.formatVariable(entry.getKey(), entry.getValue(), env.getServer().getVariableOverride(entry.getKey()), "="));

			exec.log(Color.GREEN + "SVARs insgesamt registriert: %d", env.getServer().getVariables().size());
			return null;
		}

		SVar sv = env.getServer().getVariables().get(variable);

		if (sv == null)
			throw new RunException("Variable \'%s\' existiert nicht", variable);

		if (value != null)
		{
            // Booleans accept "0"/"1" and any case of true/false, normalized so that "1" becomes
            // "true" and "FALSE" becomes "false". Integers and floats are only test-parsed and are
            // stored as the original text.
            if (sv.type == ValueType.BOOLEAN && !"true".equals(value) && !"false".equals(value))
			{
				if (value.equals("0") || value.equals("1"))
					value = "" + value.equals("1");
				else if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"))
					value = value.toLowerCase();
				else
					throw new RunException("\'%s\' ist nicht 'true' (1) oder 'false' (0)", value);
            } else if (sv.type == ValueType.INTEGER)
            {
                try
                {
                    Integer.parseInt(value);
                } catch (NumberFormatException e)
                {
                    throw new RunException(Color.DARK_RED + "\'%s\' ist keine gültige Zahl", value);
                }
            } else if (sv.type == ValueType.FLOAT)
            {
                try
                {
                    Float.parseFloat(value);
                } catch (NumberFormatException e)
                {
                    throw new RunException(Color.DARK_RED + "\'%s\' ist keine gültige Zahl", value);
                }
            }

			// A set request always drops an existing override, whether or not the value is then
			// stored.
			String override = env.getServer().removeVariableOverride(variable);

			if (override != null)
				exec.log(Color.YELLOW + "Überschreibung %s für %s entfernt", override, variable);

			// The store is skipped only when an override was removed and the new text already
			// equals the stored value.
			if (override == null || !value.equals(sv.get()))
			{
				sv.set(value, true);

				if (sv.sync)
                    env.getServer().sendPacket(new SPacketServerConfig());
			}
		}

		// The separator is "->" after a set request and "=" for a plain query; the returned value
		// is the one read after any store.
		exec.log(this.formatVariable(variable, sv, env.getServer().getVariableOverride(variable), (value == null) ? "=" : "->"));
        return sv.get();
	}
}
