/*
 * Sends categorized log messages to standard error, with ANSI colors, and to the registered
 * IThreadListener. log filters by the global level and builds a header with the time, category,
 * thread and level tag. On the main thread it prints at once; on any other thread it queues the
 * message in LOG until flushLog prints it. logOut turns the internal text encoding, including
 * paired color characters, into terminal output.
 */
package common.log;

import common.data.Color;
import common.data.Encoding;
import common.network.IThreadListener;
import common.util.BaseEnum;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public enum Log implements BaseEnum<Log> {

	SYSTEM("System"), RENDER("Render"), IO("I/O"), CONSOLE("Console"), TICK("Tick"), SOUND("Sound"), NETWORK("Network");

	/**
	 * Set once at class load. rtime and the printed timestamps count microseconds from this point.
	 */
	private static final long START = getTime();
	public static final char CHR_UNK     = '\u007F', // Unknown character
	                         CHR_COLORS  = '\uE000', // First color character
	                         CHR_COLORE  = '\uEFFF', // Last color character
	                         CHR_CRESET  = '\uF000'; // Reset color
	/**
	 * Holds messages from threads other than the main one, oldest first. Every access locks this
	 * list.
	 */
	private static final List<LogMessage> LOG = new ArrayList<>();
	private static LogLevel level = LogLevel.INFO;
	private static boolean colors = true;
	/**
	 * Until setSync is called, every thread counts as main, so each message prints at once and LOG
	 * stays empty.
	 */
	private static IThreadListener sync = new IThreadListener() {
		@Override
		public void schedule(Runnable run) {}

		@Override
		public boolean isMainThread() {
			return true;
		}
	};

	private static class LogMessage {

		private final LogLevel level;
		private final String prefix;
		private final String[] lines;

		private LogMessage(LogLevel level, String prefix, String[] lines) {
			this.level = level;
			this.prefix = prefix;
			this.lines = lines;
		}

	}

	/**
	 * A color takes two consecutive characters from the color range, each carrying 12 bits of a
	 * 24-bit RGB value, high half first. For example, 0xEFF0 then 0xE000 gives 0xFF0000, which
	 * prints as the escape 38;2;255;0;0. Other characters below 256 go through
	 * Encoding.INTERNAL_TO_UNICODE; those that map to zero, and those at 256 or above, are
	 * dropped.
	 */
	private static void logOut(String text) {
		int cbuf = -1;
		StringBuilder sb = new StringBuilder();
		for (int pos = 0; pos < text.length(); pos++) {
			char c = text.charAt(pos);
			if (c >= CHR_COLORS && c <= CHR_COLORE) {
				if (cbuf < 0) {
					// first half of a color pair, keep it for the next character
					cbuf = c & 0xFFF;
					continue;
				} else {
					int color = (cbuf << 12) | (c & 0xFFF);
					if (colors) {
						sb.append(String.format("\033[38;2;%d;%d;%dm", (color >> 16) & 255, (color >> 8) & 255, color & 255));
					}
				}
			} else if (c == CHR_CRESET) {
				if (colors) {
					sb.append("\033[0m");
				}
			} else if (c < 256 && Encoding.INTERNAL_TO_UNICODE[c] != 0) {
				sb.append(Encoding.INTERNAL_TO_UNICODE[c]);
			}
			// Any character other than a first half clears the pending half, so a first half
			// followed by plain text is lost.
			cbuf = -1;
		}
		// Ends every line with a reset when colors are on, so a color never carries into the next
		// line.
		sb.append(colors ? "\033[0m\n" : "\n");
		System.err.print(sb.toString());
	}

	/**
	 * Takes microseconds. 90,061,000,000 is 90061 s and prints 1D+01:01:01; anything under a day
	 * prints only HH:MM:SS.
	 */
	public static String str_time(long time) {
		long secs = (time /= 1000000L) % 60L;
		long mins = (time /= 60L) % 60L;
		long hrs = (time /= 60L) % 24L;
		time /= 24L;

		return time > 0 ? String.format("%dD+%02d:%02d:%02d", time, hrs, mins, secs) : String.format("%02d:%02d:%02d", hrs, mins, secs);
	}

	/**
	 * Monotonic microseconds, good only for differences, not for wall-clock time.
	 */
	public static long getTime() {
		return System.nanoTime() / 1000L;
	}

	public static long rtime() {
		return getTime() - START;
	}

	public static double ftime() {
		return rtime() / 1000000D;
	}

	public static void init() {
		// Colors are turned off when log.nocolor is set to any value or when the OS name contains
		// win.
		colors = (System.getProperty("log.nocolor") == null) && !System.getProperty("os.name").toLowerCase().contains("win");
		level = LogLevel.parse(System.getProperty("log.level", LogLevel.INFO.name));
	}

	public static void setSync(IThreadListener sync) {
		Log.sync = sync;
	}

	public static void flushLog() {
		synchronized (LOG) {
			// Empties the queue oldest first. Each line uses the header built when it was logged,
			// so the timestamp and thread name are those of the logging call.
			while (!LOG.isEmpty()) {
				LogMessage msg = LOG.remove(0);
				for (String line : msg.lines) {
					line = msg.level.color + line;

					sync.log(msg.prefix + line, line);
					logOut(msg.prefix + line);
				}
			}
		}
	}

	public static void setLevel(LogLevel level) {
		Log.level = level;
	}

	public static LogLevel getLevel() {
		return level;
	}

	private final String prefix;

	private Log(String prefix) {
		this.prefix = prefix;
	}

	public void log(LogLevel level, String msg) {
		// Drops the message when its level's ordinal is above the configured level's.
		if (level.ordinal() > Log.level.ordinal()) return;

		String prefix = String.format(Color.DARK_GRAY + "[" + Color.GREEN + "%s" + Color.DARK_GRAY + "][" + Color.LIGHT_GRAY + "%s" + Color.DARK_GRAY + "|" + Color.LIGHT_GRAY + "%s" + Color.DARK_GRAY + "][%s%s" + Color.DARK_GRAY + "] ", str_time(rtime()), this.prefix, Thread.currentThread().getName(), level.color, level.log);
		String[] lines = msg.split("\n");

		if (sync.isMainThread()) {
			for (String line : lines) {
				line = level.color + line;
				sync.log(prefix + line, line);
				logOut(prefix + line);
			}
		} else {
			synchronized (LOG) {
				LOG.add(new LogMessage(level, prefix, lines));
			}
		}
	}

	public void user(String fmt, Object...args) {
		log(LogLevel.USER, String.format(fmt, args));
	}

	public void error(String fmt, Object...args) {
		log(LogLevel.ERROR, String.format(fmt, args));
	}

	public void warn(String fmt, Object...args) {
		log(LogLevel.WARN, String.format(fmt, args));
	}

	public void info(String fmt, Object...args) {
		log(LogLevel.INFO, String.format(fmt, args));
	}

	public void perf(String fmt, Object...args) {
		log(LogLevel.PERF, String.format(fmt, args));
	}

	public void debug(String fmt, Object...args) {
		log(LogLevel.DEBUG, String.format(fmt, args));
	}

	public void trace(String fmt, Object...args) {
		log(LogLevel.TRACE, String.format(fmt, args));
	}

	/**
	 * The stack trace goes out as a second ERROR message, trimmed and with tabs turned into
	 * spaces. log then splits it into lines, each with its own header.
	 */
	public void error(Throwable ex, String fmt, Object...args) {
		log(LogLevel.ERROR, String.format(fmt, args));
		StringWriter sw = new StringWriter();
		PrintWriter st = new PrintWriter(sw);
		ex.printStackTrace(st);
		sw.flush();
		log(LogLevel.ERROR, sw.toString().trim().replace('\t', ' '));
	}

	/**
	 * Unlike the varargs forms, these skip String.format, so a percent sign in msg prints as is.
	 */
	public void user(String msg) {
		log(LogLevel.USER, msg);
	}

	public void error(String msg) {
		log(LogLevel.ERROR, msg);
	}

	public void warn(String msg) {
		log(LogLevel.WARN, msg);
	}

	public void info(String msg) {
		log(LogLevel.INFO, msg);
	}

	public void perf(String msg) {
		log(LogLevel.PERF, msg);
	}

	public void debug(String msg) {
		log(LogLevel.DEBUG, msg);
	}

	public void trace(String msg) {
		log(LogLevel.TRACE, msg);
	}

	public void error(Throwable ex, String msg) {
		log(LogLevel.ERROR, msg);
		StringWriter sw = new StringWriter();
		PrintWriter st = new PrintWriter(sw);
		ex.printStackTrace(st);
		sw.flush();
		log(LogLevel.ERROR, sw.toString().trim().replace('\t', ' '));
	}

}
