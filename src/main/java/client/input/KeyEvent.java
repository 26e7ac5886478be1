package client.input;

/**
 * Art eines Tastenereignisses, mit dem Code des Fenstersystems
 */
public enum KeyEvent {
	RELEASE(0),
	PRESS(1),
	REPEAT(2);

	private final int code;

	private KeyEvent(int code) {
		this.code = code;
	}

	/**
	 * Sucht das Ereignis anhand seines Codes
	 * 
	 * @param code Ereigniscode
	 * 
	 * @return Ereignis, oder null bei unbekanntem Code
	 */
	public static KeyEvent getForCode(int code) {
		for (KeyEvent event : values()) {
			if (event.code == code)
				return event;
		}
		return null;
	}
}
