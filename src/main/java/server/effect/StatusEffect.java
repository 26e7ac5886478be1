/*
 * Represents one active effect on a living entity: the effect, its amplifier, the fixed starting
 * duration and a mutable remaining tick count. onUpdate forwards the remaining count to the
 * effect's hook and then decrements it, combine merges two instances of the same effect, and
 * toTags/fromTags store and restore all four values.
 */
package server.effect;

import common.log.Log;

import server.entity.living.Living;
import server.tags.TagObject;

public class StatusEffect {

	private final Effect potion;
	private final int duration;
	private final int amplifier;
	/**
	 * Counts down from duration; the only field that changes after construction.
	 */
	private int       remaining;

	public StatusEffect(final Effect id, final int duration, final int amplifier) {
		this.potion 	= id;
		this.remaining  = duration;
		this.duration   = duration;
		this.amplifier  = amplifier;
	}

	/**
	 * Returns a new instance and leaves both inputs unchanged; a mismatched effect is only logged
	 * and this.potion is kept.
	 */
	public StatusEffect combine(final StatusEffect other) {
		if (potion != other.potion) {
			Log.TICK.warn("PotionEffect.combine(): Diese Methode sollte nur f\u00fcr gleiche Effekte aufgerufen werden!");
		}

		int duration  = this.duration;
		int amplifier = this.amplifier;
		int remaining = this.remaining;

		// Higher amplifier wins outright; at equal amplifier the longer remaining time wins.
		// Example: this amp 1 with 100 left against other amp 0 with 900 left keeps this.
		if (other.amplifier > this.amplifier) {
			amplifier = other.amplifier;
			duration  = other.duration;
			remaining = other.remaining;
		} else if (other.amplifier == this.amplifier && this.remaining < other.remaining) {
			duration  = other.duration;
			remaining = other.remaining;
		}

		return new StatusEffect(potion, duration, amplifier).setRemaining(remaining);
	}

	public Effect getPotion() {
		return potion;
	}

	public int getDuration() {
		return duration;
	}

	public boolean isInfinite() {
		// Integer.MAX_VALUE as duration marks an effect that never runs out.
		if (duration == Integer.MAX_VALUE) {
			return true;
		} else {
			return false;
		}
	}

	public int getRemaining() {
		return remaining;
	}

	public int getAmplifier() {
		return amplifier;
	}

	public StatusEffect setRemaining(final int remaining) {
		this.remaining = remaining;
		return this;
	}

	/**
	 * Runs a single update tick on the effect with the given {@code entityIn}.
	 *
	 * @return <tt>true</tt> if the effect is still active after the update
	 */
	public boolean onUpdate(final Living entityIn) {
		// Infinite effects are topped back up to MAX_VALUE once below 1200 remaining, so they
		// never reach 0.
		if (isInfinite() && remaining < 1200) {
			remaining = Integer.MAX_VALUE;
		}
		if (remaining > 0) {
			// The hook sees the count before it is decremented; the effect reports inactive once
			// remaining reaches 0.
			potion.onUpdate(entityIn, remaining, amplifier);
			remaining--;
		}

		if (remaining > 0) {
			return true;
		}
		return false;
	}

	public String getEffectName() {
		return potion.getDisplay(amplifier);
	}

	public String getPotionName() {
		return potion.getPotionDisplay();
	}

	public String getDurationString() {
		if (isInfinite()) {
			return "**:**";
		}
		else {
			// 20 ticks per second: 75000 ticks is 3750 s, shown as 1:02:30, and 1300 ticks shows
			// as 1:05.
			int secs = remaining / 20;

			final int hrs = secs / 3600;
			secs %= 3600;

			final int mins = secs / 60;
			secs %= 60;

			return (hrs > 0 ? hrs + ":" + (mins < 10 ? "0" : "") : "")
					   + mins + ":" + (secs < 10 ? "0" : "") + secs;
		}
	}

	@Override
	public int hashCode() {
		// Uses only the effect's ordinal, which stays consistent with equals because equal
		// instances share the same effect.
		return potion.ordinal();
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof StatusEffect)) {
			return false;
		}

		final StatusEffect other = (StatusEffect) obj;
		if (potion != other.potion || amplifier != other.amplifier ||
		    duration != other.duration || remaining != other.remaining) {
			return false;
		}
		return true;
	}

	public TagObject toTags() {
		final TagObject tag = new TagObject();
		tag.setString("Type", potion.getName());
		// Stored as a byte, so only the low 8 bits survive; fromTags masks with 0xFF, so 200 is
		// written as -56 and read back as 200.
		tag.setByte("Amplifier", (byte) amplifier);
		tag.setInt("Duration", duration);
		tag.setInt("Remaining", remaining);
		return tag;
	}

	public static StatusEffect fromTags(final TagObject tag) {
		// An unknown type name yields null instead of an instance.
		final Effect potion = Effect.getByName(tag.getString("Type"));
		return potion == null ? null : new StatusEffect(potion, tag.getInt("Duration"), tag.getByte("Amplifier") & 0xFF)
		                               .setRemaining(tag.getInt("Remaining"));
	}

}
