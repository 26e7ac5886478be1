package client.input;

import common.util.Enumeration;

/**
 * Generische Eingabe
 *
 * @param <E> Eingabemöglichkeit
 */
public abstract class Input<E extends Enumeration<E>> extends Enumeration<E> {

	private final String shortDesc;

	protected Input(String name, String desc, String shortDesc) {
		super(name, desc);
		this.shortDesc = shortDesc;
	}

	/**
	 * Liest, ob die Eingabe aktiv ist
	 * 
	 * @return Ob die Eingabe gerade aktiv ist
	 */
	public abstract boolean read();

	/**
	 * Each subclass passes itself as E, so the unchecked cast holds. The method is final so
	 * subclasses cannot report another class.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public final Class<E> getDeclaringClass() {
		return (Class<E>) getClass();
	}

	public final String getShortDescription() {
		return shortDesc;
	}
}
