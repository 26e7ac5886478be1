/*
 * Turns a command argument into a user known to the server, checked against a UserPolicy the same
 * way PlayerParser checks online players. Parsing, the default and completions all pass through
 * the policy, so users the policy rejects are neither accepted nor suggested.
 */
package server.command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import server.network.Player;
import server.network.User;

public class UserParser extends CompletingParser
{
	protected final boolean useSender;
	protected final UserPolicy policy;
	
	public UserParser(String name, boolean useSender, UserPolicy policy)
	{
		super(name);
		this.useSender = useSender;
		this.policy = policy;
	}
	
	@Override
	public Object parse(CommandEnvironment env, String input)
	{
		// A name the server doesn't know fails here before the policy is consulted.
		User user = env.getServer().getUser(input);
		if (user == null) throw new RunException("Nutzer '%s' wurde nicht gefunden", input);
		if (!policy.applies(env, env.getExecutor(), user)) throw new RunException(policy.getDenyMessage(user));
		return user;
	}
	
	@Override
	public Object getDefault(CommandEnvironment env)
	{
		// The default is taken from the executor only if useSender is set, the executor is a
		// player, and the policy accepts it; otherwise null.
		return useSender && env.getExecutor().isPlayer() && policy.applies(env, env.getExecutor(), (Player)env.getExecutor()) ?
				(Player)env.getExecutor() : null;
	}
	
	@Override
	public Collection<String> getCompletions(CommandEnvironment env, String last)
	{
		List<String> list = new ArrayList<>();
		for (User u : env.getServer().getUsers())
		{
			// Lists every user the server returns from getUsers that passes the policy, regardless
			// of the typed prefix in last.
			if (policy.applies(env, env.getExecutor(), u)) list.add(u.getUser());
		}
		return list;
	}
	
	@Override
	public Class<?> getTypeClass(boolean required)
	{
		return User.class;
	}
}
