/*
 * Turns a command argument into an online player, checking the name against the server's player
 * lookup and the configured UserPolicy. Parsing, the default value and the completion list all
 * pass through the same policy check, so a player the policy rejects can't be typed, defaulted to
 * or suggested.
 */
package server.command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import server.network.Player;

public class PlayerParser extends CompletingParser
{
	/**
	 * When true, the executor stands in for the argument if it was left out, as long as the
	 * executor is a player the policy accepts.
	 */
	protected final boolean useSender;
	protected final UserPolicy policy;
	
	public PlayerParser(String name, boolean useSender, UserPolicy policy)
	{
		super(name);
		this.useSender = useSender;
		this.policy = policy;
	}
	
	@Override
	public Object parse(CommandEnvironment env, String input)
	{
		// The lookup is by the raw input text; a name with no online player fails here before the
		// policy is consulted.
		Player player = env.getServer().getPlayer(input);
		if (player == null) throw new RunException("Spieler '%s' wurde nicht gefunden", input);
		if (!policy.applies(env, env.getExecutor(), player)) throw new RunException(policy.getDenyMessage(player));
		return player;
	}
	
	@Override
	public Object getDefault(CommandEnvironment env)
	{
		// Null means no default, which happens when useSender is off, the executor isn't a player,
		// or the policy rejects the executor as its own target (for example NOT_SELF).
		return useSender && env.getExecutor().isPlayer() && policy.applies(env, env.getExecutor(), (Player)env.getExecutor()) ?
				(Player)env.getExecutor() : null;
	}
	
	@Override
	public Collection<String> getCompletions(CommandEnvironment env, String last)
	{
		List<String> list = new ArrayList<>();
		for (Player p : env.getServer().getPlayers())
		{
			// Suggestions ignore the typed prefix in last and list every online player's name the
			// policy accepts.
			if (policy.applies(env, env.getExecutor(), p)) list.add(p.getUser());
		}
		return list;
	}
	
	@Override
	public Class<?> getTypeClass(boolean required)
	{
		return Player.class;
	}
}
