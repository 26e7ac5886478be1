/*
 * Holds a status effect shown on the client: its effect, total duration, amplifier and a countdown
 * that onUpdate lowers by one per call.
 */
package client.init;

public class StatusEffectClient
{
	private final EffectMapping potion;
	private final int duration;
	private final int amplifier;
	private int remaining;

	public StatusEffectClient(final EffectMapping id, final int duration, final int amplifier, final int remaining)
	{
		this.potion = id;
		this.duration = duration;
		this.amplifier = amplifier;
		this.remaining = remaining;
	}

	public EffectMapping getPotion()
	{
		return this.potion;
	}

	public int getDuration()
	{
		return this.duration;
	}

	public boolean isInfinite()
	{
		if (this.duration == Integer.MAX_VALUE) return true;
		return false;
	}

	public int getRemaining()
	{
		return this.remaining;
	}

	public int getAmplifier()
	{
		return this.amplifier;
	}

	public boolean onUpdate()
	{
		// Once an infinite effect's countdown falls below 1200, it is reset to Integer.MAX_VALUE,
		// so onUpdate keeps returning true.
		if (this.isInfinite() && this.remaining < 1200)
		{
			this.remaining = Integer.MAX_VALUE; // Repeat to prevent it from running out
		}

		if (this.remaining > 0) this.remaining--;

		// Returns false on the call that brings remaining to 0, for example starting from 1, or
		// when it was already 0.
		if (this.remaining <= 0) return false;
		else
			return true;
	}

	public String getEffectName()
	{
		return this.potion.getDisplay(this.amplifier);
	}

	/** Get duration in M:SS or H:MM:SS format, or **:** if infinite */
	public String getDurationString()
	{
		if (this.isInfinite())
		{
			return "**:**";
		}
		else
		{
			// Dividing remaining by 20 gives seconds; 75000 gives 3750 s, which splits into 1 h, 2
			// min and 30 s and prints as 1:02:30.
			int secs = this.remaining / 20;
			int hrs = (secs / 3600);
			secs %= 3600;
			int mins = (secs / 60);
			secs %= 60;
			return (hrs > 0 ? hrs + ":" + (mins < 10 ? "0" : "") : "") + mins + ":" + (secs < 10 ? "0" : "") + secs;
		}
	}
}
