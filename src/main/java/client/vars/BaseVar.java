package client.vars;

import java.lang.reflect.Field;

/**
 * Eine Einstellung, die ein mit Variable markiertes Feld liest und schreibt
 */
public abstract class BaseVar implements CVar {
	/**
	 * Gemeinsamer Typ der Rückruffunktionen; jede Variablenart hat eine eigene Unterschnittstelle.
	 * Als Wert von Variable.callback steht dieser Typ selbst für keine Funktion.
	 */
	public static interface VarFunction {
	}

	protected final String name;
	protected final String display;
	protected final Field field;
	protected final Object object;
	protected final CVarCategory category;

	/**
	 * object is null for a static field.
	 */
	protected BaseVar(String name, String display, Field field, Object object, CVarCategory category) {
		this.name = name;
		this.display = display;
		this.field = field;
		this.object = object;
		this.category = category;
	}

	protected Object getValue() {
		try {
			return this.field.get(this.object);
		}
		catch(IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	protected void setValue(Object value) {
		try {
			this.field.set(this.object, value);
		}
		catch(IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public String getCVarName() {
		return this.name;
	}

	@Override
	public String getDisplay() {
		return this.display;
	}

	@Override
	public CVarCategory getCategory() {
		return this.category;
	}
}
