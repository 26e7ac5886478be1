package common.network;

public interface NetHandler {
	/**
	 * Thrown to leave packet processing once the packet was handed to the main thread, or when it
	 * cannot be processed yet. Callers drop it without a log entry.
	 */
	public static final class ThreadQuickExitException extends RuntimeException {
		private static final ThreadQuickExitException INSTANCE = new ThreadQuickExitException();

		private ThreadQuickExitException() {
		}

		@Override
		public synchronized Throwable fillInStackTrace() {
			return this;
		}
	}

	void onDisconnect(String reason);

	default void update() {
	}

	/**
	 * Off the main thread the packet is scheduled to run again on the main thread and processing
	 * stops here.
	 */
	static <T extends NetHandler> void checkThread(PacketIncoming<T> packet, T handler, IThreadListener listener) throws ThreadQuickExitException {
		if (!listener.isMainThread()) {
			listener.schedule(() -> packet.processPacket(handler));
			throw ThreadQuickExitException.INSTANCE;
		}
	}

	/**
	 * As above; on the main thread the packet is also dropped while check is null (e.g. no world
	 * loaded yet). check is read again when the scheduled task runs.
	 */
	static <T extends NetHandler> void checkThread(PacketIncoming<T> packet, T handler, IThreadListener listener, Object check) throws ThreadQuickExitException {
		checkThread(packet, handler, listener);
		if (check == null)
			throw ThreadQuickExitException.INSTANCE;
	}
}
