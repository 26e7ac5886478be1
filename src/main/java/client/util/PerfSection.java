/*
 * Times a frame loop in named sections. enter() ends the running section and stores its duration
 * in one of two slots. swap() flips the slots once per frame and records the total frame time, so
 * getLast() reads the finished frame while the next frame fills the other slot.
 */
package client.util;

import common.log.Log;
import common.util.BaseEnum;

public enum PerfSection implements BaseEnum<PerfSection> {
	
	TIMING("Timing"),
	INPUT("Input"),
	TICK("Tick"),
	UPDATE("Update"),
	RENDER("Render"),
	GUI("Gui"),
	REST("Rest"),
	SWAP("Swap"),
	EVENTS("Events"),
	WAIT("Wait");
	
	private static PerfSection section;
	private static int swap;
	
	private static long start;
	private static long total;
	
	private final String display;
	private long time;
	private long[] last = new long[2];
	
	private PerfSection(String name) {
		this.display = name;
	}
	
	public void enter() {
		this.time = Log.getTime();
		if(section != null)
			section.last[swap] = (section.time = time - section.time);
		section = this;
	}
	
	@Override
	public String getDisplay() {
		return display;
	}
	
	public long getLast() {
		return last[swap ^ 1];
	}
	
	public static void swap() {
		long current = Log.getTime();
		total = current - start;
		start = current;
		swap ^= 1;
	}
	
	public static long getTotal(boolean wait) {
		// Passing false leaves out the last WAIT duration.
		return total - (wait ? 0 : WAIT.getLast());
	}
	
}
