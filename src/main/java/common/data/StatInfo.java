/*
 * Pairs a character stat with a base value and a spread. select draws from base to base plus add
 * through rand.range, and add defaults to zero.
 */
package common.data;

import common.util.Random;

public record StatInfo(CharacterStat stat, int base, int add) {

	public StatInfo(CharacterStat stat, int base) {
		this(stat, base, 0);
	}

	public int select(Random rand) {
		return rand.range(this.base, this.base + this.add);
	}

}
