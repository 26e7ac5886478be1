/*
 * Parses floating-point arguments with optional inclusive bounds and optional centering of whole
 * numbers. When built with a coordinate or angle type, "~" values are relative to the executor's
 * position and completions come from the position it points at. Otherwise the default and
 * completions are the fixed values given.
 */
package server.command;

import common.util.BaseEnum;
import common.util.LocalPos;

import java.util.Collection;

import server.util.Strings;
import server.world.Position;

public class DoubleParser extends DefaultingParser {
	private final DefType defType;
	private final Double min, max;
	private final boolean center;
	
	public DoubleParser(String name, Double def, Double min, Double max, boolean center, Object... completions) {
		super(name, def, completions);
		this.defType = null;
		this.min = min;
		this.max = max;
		this.center = center;
	}
	
	/**
	 * No fixed default and no fixed completions; defaults come from the executor instead.
	 */
	public DoubleParser(String name, DefType type, Double min, Double max, boolean center) {
		super(name, null);
		this.defType = type;
		this.min = min;
		this.max = max;
		this.center = center;
	}
	
	@Override
	public Double parse(CommandEnvironment env, String input) {
		// With executor x = 10.25, "~3" gives 13.25 and "~" alone gives 10.25. Without a type or a
		// position, the "~" is kept and parsing fails.
		Double pre = (this.defType != null && input.startsWith("~")) ? getDefault(env) : null;
		input = pre != null ? input.substring(1) : input;
		double value;
		if (pre != null && input.isEmpty())
			value = pre;
		else {
			try {
				value = Double.parseDouble(input);
			} catch (NumberFormatException e) {
				throw new RunException("Ungültige Gleitkommazahl '%s'", input);
			}
			// Centering applies only to plain whole numbers: "12" gives 12.5, while "12.0" and
			// relative values are unchanged.
			if (this.center && pre == null && input.indexOf('.') < 0)
				value += 0.5;
			else if (pre != null)
				value = pre + value;
		}
		// Bounds are checked after centering and offsets; the message names the full range when
		// both bounds exist.
		if (this.min != null && value < this.min) {
			if (this.max != null)
				throw new RunException("Die Zahl muss im Bereich %f .. %f liegen, habe %f", this.min, this.max, value);
			throw new RunException("Die Zahl muss mindestens %f betragen, habe %f", this.min, value);
		}
		if (this.max != null && value > this.max) {
			if (this.min != null)
				throw new RunException("Die Zahl muss im Bereich %f .. %f liegen, habe %f", this.min, this.max, value);
			throw new RunException("Die Zahl darf höchstens %f betragen, habe %f", this.max, value);
		}
		return value;
	}
	
	@Override
	public Double getDefault(CommandEnvironment env) {
		// Typed parsers need a current executor.
		Position pos = this.defType == null ? null : env.getExecutor().getExecPos();
		if (this.defType != null)
			switch (this.defType) {
			case X:
				return pos == null ? null : pos.x();
			case Y:
				return pos == null ? null : pos.y();
			case Z:
				return pos == null ? null : pos.z();
			case YAW:
				return pos == null ? null : (double) pos.yaw();
			case PITCH:
				return pos == null ? null : (double) pos.pitch();
			}
		return (Double) super.getDefault(env);
	}
	
	@Override
	public Class<?> getTypeClass(boolean required) {
		// Primitive double when a fixed default exists or the argument is required, so a value is
		// always present; otherwise Double, which allows null.
		return hasDefault() || required ? double.class : Double.class;
	}
	
	@Override
	public Collection<String> getCompletions(CommandEnvironment env, String last) {
		// X, Y and Z offer one coordinate of the pointed position, or null when nothing is pointed
		// at; yaw and pitch fall back to the fixed list.
		LocalPos pos = this.defType == null ? null : env.getExecutor().getPointedPosition();
		if (this.defType != null)
			switch (this.defType) {
			case X:
				return pos == null ? null : Strings.list("" + pos.getX());
			case Y:
				return pos == null ? null : Strings.list("" + pos.getY());
			case Z:
				return pos == null ? null : Strings.list("" + pos.getZ());
			case YAW:
			case PITCH:
				break;
			}
		return super.getCompletions(env, last);
	}

	public static enum DefType implements BaseEnum<DefType> {
		X,
		Y,
		Z,
		YAW,
		PITCH;
	}
}
