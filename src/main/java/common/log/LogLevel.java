/*
 * Defines the log levels. Each has a name used by parse, a display label, a four-character tag and
 * a color that Log puts before the tag and each message line.
 */
package common.log;

import common.data.Color;
import common.util.Enumeration;
import common.util.ExtMath;

public class LogLevel extends Enumeration<LogLevel> {

	public static final LogLevel
	          SILENT = new LogLevel("silent", "Nichts", "UNK?", Color.BLACK),
	            USER = new LogLevel("user",   "Benutzer", "USER", Color.WHITE),
	           ERROR = new LogLevel("error",  "Fehler", "ERR!", Color.RED),
	            WARN = new LogLevel("warn",   "Warnung", "WARN", Color.YELLOW),
	            INFO = new LogLevel("info",   "Info", "INFO", Color.BLUE),
	            PERF = new LogLevel("perf",   "Leistung", "PERF", Color.CYAN),
	           DEBUG = new LogLevel("debug",  "*Debug*", "DBG#", Color.MAGENTA),
	           TRACE = new LogLevel("trace",  "*Trace*", "TRC#", Color.VIOLET),
	          VALUES[] = values(LogLevel.class);

	/**
	 * Matches names case-insensitively first, then tries an unsigned index clamped into VALUES, so
	 * "99" picks the last entry. Any other text, such as "-1" or "loud", gives INFO.
	 */
	public static LogLevel parse(String text) {
		for (LogLevel level : VALUES) {
			if (level.name.equalsIgnoreCase(text)) return level;
		}
		try {
			return VALUES[ExtMath.clampi(Integer.parseUnsignedInt(text), 0, VALUES.length - 1)];
		} catch(NumberFormatException ex) {
			return INFO;
		}
	}

	public final String log;
	public final Color color;

	private LogLevel(String name, String display, String log, Color color) {
		super(name, display);
		this.log = log;
		this.color = color;
	}

}
