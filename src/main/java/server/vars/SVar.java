/*
 * Binds one static field marked with Var to a setting held as text. The constructor picks a
 * ValueType from the field's Java type, keeps the annotation's bounds, and writes the default
 * through set. get and getRaw read the static field by reflection. set parses, clamps and stores a
 * string, then runs the callback when asked.
 */
package server.vars;

import common.util.ExtMath;

import java.lang.reflect.Field;

public class SVar{
	public final ValueType type;
	public final String def;
	public final boolean sync;

	private final Field field;
	private final float min, max;

	private Runnable callback;

	public SVar(Field field, Var value, String def){
		type = field.getType() == int.class ? ValueType.INTEGER :
			field.getType() == boolean.class ? ValueType.BOOLEAN :
				field.getType() == String.class ? ValueType.STRING :
					field.getType() == float.class ? ValueType.FLOAT : null;
		if(type == null) throw new IllegalArgumentException(value.name() + ": Unbekannter Variablen-Typ - " + field.getType());
		this.field = field;
		this.sync = value.synced();
		this.def = def;
		this.min = type == ValueType.INTEGER || type == ValueType.FLOAT ? value.min() : 0;
		// Bounds apply only to numeric types. Booleans get 0..1 and strings 0..0, and set uses
		// neither.
		this.max = type == ValueType.INTEGER || type == ValueType.FLOAT ? value.max() : type == ValueType.BOOLEAN ? 1 : 0;
		set(this.def, false);
	}

	public String get(){
		try{
			return "" + field.get(null);
		} catch(IllegalArgumentException | IllegalAccessException e){
			throw new RuntimeException(e);
		}
	}

	public Object getRaw(){
		try{
			return field.get(null);
		} catch(IllegalArgumentException | IllegalAccessException e){
			throw new RuntimeException(e);
		}
	}

	/** Gets called when the variable is set with update enabled. */
	public void setCallback(Runnable run){
		this.callback = run;
	}

	public void set(String value, boolean update){
		try{
			switch(type){
				case STRING -> field.set(null, value);
				case BOOLEAN -> field.setBoolean(null, Boolean.parseBoolean(value));
				case INTEGER -> {
					int inum = 0;
					try{
						inum = Integer.parseInt(value);
					} catch(NumberFormatException e){
						// It's not an int
					}
					// A string that fails to parse stores 0 after clamping, so "abc" with bounds
					// 16..1024 becomes 16.
					field.setInt(null, ExtMath.clampi(inum, (int) min, (int) max));
				}
				case FLOAT -> {
					float fnum = 0;
					try{
						fnum = Float.parseFloat(value);
					} catch(NumberFormatException e){
						// It's not a float
					}
					// Clamp, then round to 3 decimal places
					fnum = ExtMath.clampf(fnum, min, max);
					// The cast truncates toward zero, so 1.23456 becomes 1234 and is stored as
					// 1.234.
					int round = (int) (fnum * 1000);
					field.setFloat(null, round / 1000f);
				}
			}
		} catch(IllegalArgumentException | IllegalAccessException e){
			throw new RuntimeException(e);
		}
		// With update false, as in the constructor, the callback is skipped.
		if(update && callback != null) callback.run();
	}
}
