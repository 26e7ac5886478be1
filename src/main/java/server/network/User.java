package server.network;

/**
 * Nutzer-Informationen; existiert solange der Nutzer auf dem aktuellen Server bekannt ist.
 */
public abstract class User {
	private final String user;

	protected User(String user) {
		this.user = user;
	}

	public abstract boolean isOnline();

	public String getUser() {
		return user;
	}

}
