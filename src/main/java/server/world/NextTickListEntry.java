/*
 * One scheduled block update. Entries are ordered by scheduled time, with ties broken by creation
 * order.
 */
package server.world;

import common.util.LocalPos;

import server.block.Block;

public class NextTickListEntry implements Comparable<NextTickListEntry> {
	/**
	 * Shared counter that gives every new entry the next id.
	 */
	private static long nextId;
	private final Block block;
	public final LocalPos position;
	public long scheduledTime;
	private final long id = NextTickListEntry.nextId++;

	public NextTickListEntry(LocalPos pos, Block block) {
		this.position = pos;
		this.block = block;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof NextTickListEntry entry) {
			// Equal means same position and the same block instance; a null block is never equal,
			// not even to itself. hashCode uses only the position, which stays consistent with
			// this.
			return this.position.equals(entry.position) && this.block != null && this.block == entry.block;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return this.position.hashCode();
	}

	public NextTickListEntry setScheduledTime(long ticks) {
		this.scheduledTime = ticks;
		return this;
	}
	
	@Override
	public int compareTo(NextTickListEntry other) {
		// Example: two entries due at time 100 with ids 5 and 7 sort with id 5 first.
		return this.scheduledTime < other.scheduledTime ? -1 : (this.scheduledTime > other.scheduledTime ? 1 : (this.id < other.id ? -1 : (this.id > other.id ? 1 : 0)));
	}

	public Block getBlock() {
		return this.block;
	}
}
