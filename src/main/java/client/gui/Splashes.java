package client.gui;

/**
 * The lines the main menu shows under its title, one picked at random.
 */
public abstract class Splashes {
	public static final String[] SPLASHES = {
		"Jetzt mit noch mehr Blöcken!",
		"Garantiert frei von Speicherlecks*",
		"*Keine Garantie",
		"Optimiert für Toaster!",
		"Läuft auch ohne Grafikkarte ... irgendwie",
		"Mehr Würfel als ein Würfelspiel!",
		"Kompiliert beim dritten Versuch!",
		"Enthält Spuren von Nüssen",
		"Die Welt ist eine Scheibe. Aus Würfeln.",
		"Build #42, die Antwort auf alles!",
		"Hergestellt aus 100% recycelten Bits",
		"Bitte nicht die Server füttern",
		"Jetzt auch in Farbe!",
		"Nicht von der Kante fallen!",
		"Funktioniert auf meinem Rechner",
		"Schneller als die Polizei erlaubt!",
		"Kein Bug, sondern ein Feature!",
		"Mit echtem Pseudozufall!",
		"Achtung: Kann Spuren von Lava enthalten",
		"Graben, bauen, wieder graben!",
		"Jetzt mit 20% mehr Nebel!",
		"Handgeschnitzte Pixel!",
		"Vorsicht, frisch gerendert!",
		"Ganz ohne Kaffee programmiert! (Gelogen)"
	};
}
