/*
 * Holds the display text of a living class, set once in the constructor.
 */
package client.living;

public class LivingClassClient {
	public final String display;

	public LivingClassClient(String display) {
		this.display = display;
	}
}
