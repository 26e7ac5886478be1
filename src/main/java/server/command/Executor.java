/*
 * Represents whoever runs a command: a log sink, an execution position that can be read and
 * replaced, and optional pointed targets that parsers use for completions.
 */
package server.command;

import common.util.LocalPos;

import server.entity.Entity;
import server.world.Position;

public interface Executor {
	
	public abstract void log (String msg);
	
	public abstract Position getExecPos ();
	public abstract void setExecPos (Position pos);
	
	/**
	 * Executors without a pointer return null here and from getPointedPosition, so the parsers
	 * offer no pointed suggestion.
	 */
	public default Entity getPointedEntity () {
		return null;
	}
	
	public default LocalPos getPointedPosition () {
		return null;
	}
	
	public default boolean isConsole () {
		return false;
	}
	
	public default boolean isPlayer () {
		return false;
	}
	
	/**
	 * Formats with String.format and forwards to the single-argument log.
	 */
	public default void log (String fmt, Object ... args) {
		log(String.format(fmt, args));
	}
	
}
