/*
 * Parses a bounded int in one of two modes. The first constructor reads decimal or hexadecimal
 * numbers with a fixed default; the second reads one coordinate axis, where a leading '~' makes
 * the value relative to the executor's position. In coordinate mode the default comes from the
 * execution position and completions from the pointed position.
 */
package server.command;

import common.util.BaseEnum;
import common.util.ExtMath;
import common.util.LocalPos;

import java.util.Collection;

import server.util.Strings;
import server.world.Position;

public class IntParser extends DefaultingParser {
	
	/**
	 * Non-null only in coordinate mode; it picks the axis used for '~', the default and the
	 * completions.
	 */
	private final CoordType defType;
	private final Integer min, max;
	private final boolean hex;
	
	public static enum CoordType implements BaseEnum<CoordType> {
		
		X,
		Y,
		Z;
		
	}
	
	public IntParser (String name, boolean hex, Integer def, Integer min, Integer max, Object ... completions) {
		super(name, def, completions);
		
		this.defType = null;
		this.min = min;
		this.max = max;
		this.hex = hex;
	}
	
	public IntParser (String name, CoordType type, Integer min, Integer max) {
		super(name, null);
		
		this.defType = type;
		this.min = min;
		this.max = max;
		this.hex = false;
	}
	
	public Integer parse (CommandEnvironment env, String input) {
		// '~' is honoured only in coordinate mode and only when an execution position exists;
		// otherwise the '~' stays in the input and fails as an invalid number.
		Integer pre = (defType != null) && input.startsWith("~") ? getDefault(env) : null;
		
		input = (pre != null) ? input.substring(1) : input;
		
		int value;
		
		// With an x position of 10.7, floord gives 10, so "~" yields 10, "~5" yields 15 and "~-3"
		// yields 7.
		if ((pre != null) && input.isEmpty()) {
			value = pre;
		} else {
			try {
				// Integer.parseInt also rejects values outside the int range, which surface as the
				// same invalid-number error; in hex mode "ff" gives 255.
				value = Integer.parseInt(input, hex ? 16 : 10);
			} catch (NumberFormatException e) {
				throw new RunException("Ungültige " + (hex ? "Hexadezimalzahl" : "Ganzzahl") + " '%s'", input);
			}
			
			if (pre != null)
				value += pre;
		}
		
		// min and max are inclusive; the message shows both bounds when both exist.
		if ((min != null) && (value < min)) {
			if (max != null)
				throw new RunException("Die Zahl muss im Bereich %d .. %d liegen, habe %d", min, max, value);
			else
				throw new RunException("Die Zahl muss mindestens %d betragen, habe %d", min, value);
		} else if ((max != null) && (value > max)) {
			if (min != null)
				throw new RunException("Die Zahl muss im Bereich %d .. %d liegen, habe %d", min, max, value);
			else
				throw new RunException("Die Zahl darf höchstens %d betragen, habe %d", max, value);
		}
		
		return value;
	}
	
	public Integer getDefault (CommandEnvironment env) {
		// The position is floored to a block coordinate and the default is null without an
		// execution position. In coordinate mode the switch always returns, so only the first
		// constructor reaches the superclass default.
		Position pos = defType == null ? null : env.getExecutor().getExecPos();
		
		if (defType != null) {
			switch (defType) {
				case X -> {
					return (pos == null) ? null : ExtMath.floord(pos.x());
				}
				case Y -> {
					return (pos == null) ? null : ExtMath.floord(pos.y());
				}
				case Z -> {
					return (pos == null) ? null : ExtMath.floord(pos.z());
				}
			}
		}
		
		return (Integer)super.getDefault(env);
	}
	
	public Class<?> getTypeClass (boolean required) {
		// Without a default, an optional parameter gets the boxed Integer so it can stay null;
		// otherwise the primitive int.
		return !hasDefault() && !required ? Integer.class : int.class;
	}
	
	public Collection<String> getCompletions (CommandEnvironment env, String last) {
		// In coordinate mode the only suggestion is the pointed position's value on that axis, or
		// null if nothing is pointed at.
		LocalPos pos = defType == null ? null : env.getExecutor().getPointedPosition();
		
		if (defType != null) {
			switch (defType) {
				case X -> {
					return (pos == null) ? null : Strings.list("" + pos.getX());
				}
				case Y -> {
					return (pos == null) ? null : Strings.list("" + pos.getY());
				}
				case Z -> {
					return (pos == null) ? null : Strings.list("" + pos.getZ());
				}
			}
		}
		
		return super.getCompletions(env, last);
	}
	
}
