package server.living;

/**
 * A living class such as a knight or a mage. It holds only a display name; names and ids are
 * kept by RaceMap, and instances compare by identity.
 */
public class LivingClass {
	public final String display;

	public LivingClass(String display) {
		this.display = display;
	}
}
