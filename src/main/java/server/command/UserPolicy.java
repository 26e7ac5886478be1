/*
 * Decides whether an executor may target a given user; each constant overrides applies with its
 * own rule and carries the text for getDenyMessage.
 */
package server.command;

import common.util.BaseEnum;

import server.network.User;

public enum UserPolicy implements BaseEnum<UserPolicy>
{
	EVERYONE("Wie haste denn das nu geschafft??!")
	{
		@Override
		public boolean applies(CommandEnvironment env, Executor exec, User user)
		{
			return true;
		}
	},
	/**
	 * Rejects every user passed in, so a parser using it accepts no user or player argument.
	 */
	NO_PLAYERS("Objekt ist ein Spieler")
	{
		@Override
		public boolean applies(CommandEnvironment env, Executor exec, User user)
		{
			return false;
		}
	},
	NOT_SELF("Diese Aktion kann nur an anderen Spielern ausgeführt werden")
	{
		@Override
		public boolean applies(CommandEnvironment env, Executor exec, User user)
		{
			// Reference comparison: it fails only when the target is the very same object as the
			// executor.
			return user != exec;
		}
	};
	
	private final String denyMessage;
	
	private UserPolicy(String denyMessage)
	{
		this.denyMessage = denyMessage;
	}
	
	public String getDenyMessage(User user)
	{
		// Prefixes the target's name, giving messages of the form "name: reason".
		return String.format("%s: %s", user.getUser(), denyMessage);
	}
	
	public abstract boolean applies(CommandEnvironment env, Executor exec, User user);
}
