package client.vars;

import client.gui.element.Element;

/**
 * Eine Einstellung, die über ihren Namen in der Konsole gelesen und gesetzt und in der
 * Konfigurationsdatei gespeichert wird
 */
public interface CVar {
	String getCVarName();

	/**
	 * @return Farbiger Typname für die Konsolenausgabe
	 */
	String getType();

	CVarCategory getCategory();

	/**
	 * @return Anzeigename in Menüs
	 */
	String getDisplay();

	/**
	 * Setzt den Wert aus einem Text
	 * 
	 * @param str Text
	 * 
	 * @return true, wenn der Wert gültig war und gesetzt wurde
	 */
	boolean parse(String str);

	/**
	 * @return Aktueller Wert als Text, so wie parse ihn wieder einliest
	 */
	String format();

	String getDefault();

	void setDefault();

	/**
	 * @return Beschreibung der erlaubten Werte, oder null, wenn es keine gibt
	 */
	default String getValues() {
		return null;
	}

	/**
	 * Erzeugt ein Bedienelement für diese Einstellung
	 */
	Element selector(int x, int y, int w, int h);
}
