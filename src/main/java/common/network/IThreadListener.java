package common.network;

public interface IThreadListener {
	void schedule(Runnable task);

	boolean isMainThread();

	/**
	 * Receives each log line written on the main thread, once with and once without its prefix.
	 */
	default void log(String prefixed, String line) {
	}
}
