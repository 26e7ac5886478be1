/*
 * Describes one sound to play: an event name, a volume, a position, and flags for UI, repeat and
 * attenuation. The constructors produce three kinds. One is a fixed-position one-shot with
 * attenuation. Another is a UI press sound at the origin without attenuation. The last is a
 * repeating sound tied to an entity, optionally heard by a riding player. For entity-bound sounds,
 * update() recomputes the volume from the entity's horizontal speed. It marks the sound done once
 * the entity is dead, or once the player no longer rides it.
 */
package client.audio;

import client.entity.EntityClient;
import client.entity.living.LivingClient;

import common.util.ExtMath;

public class Sound
{
	private final String event;
	private float volume = 1.0F;
	private float xPos, yPos, zPos;
	private boolean ui = false;
	private boolean repeat = false;
	private boolean attenuation = true;
	private boolean done = false;
	private LivingClient player;
	private EntityClient entity;

	private Sound(final String event) { this.event = event; }

	public Sound()
	{
		this("#press#", 1.0F, false, true, 0.0F, 0.0F, 0.0F);
	}

	public Sound(final String event, final float volume, final float x, final float y, final float z)
	{
		this(event, volume, true, false, x, y, z);
	}

	private Sound(final String event, final float volume, final boolean attn, final boolean ui,
		final float x, final float y, final float z)
	{
		this(event);
		this.volume = volume;
		xPos = x;
		yPos = y;
		zPos = z;
		repeat = false;
		attenuation = attn;
		this.ui = ui;
	}

	public Sound(final String event, final EntityClient entity)
	{
		this(event);
		this.entity = entity;
		repeat = true;
	}

	public Sound(final String event, final LivingClient player, final EntityClient entity)
	{
		this(event);
		this.player = player;
		this.entity = entity;
		attenuation = false;
		repeat = true;
	}

	public boolean isDynamic()
	{
		if(entity != null)
			return true;
		return false;
	}

	public boolean isDone()
	{
		return done;
	}

	/**
	 * Requires a non-null entity (isDynamic), otherwise it throws NullPointerException. With no
	 * rider, a speed of 0.4 gives min(0.4, 0.5)*0.7 = 0.28. Speeds below 0.01 are silent.
	 */
	public void update()
	{
		if(entity.dead || (player != null && (!player.isRiding() || player.vehicle != entity)))
			done = true;
		else
		{
			float max, mul;
			// Rider sounds keep their initial position and have attenuation turned off, so only
			// the volume is updated for them.
			if(player != null)
			{
				max = 1.0F;
				mul = 0.75F;
			}
			else
			{
				max = 0.5F;
				mul = 0.7F;
				xPos = (float)entity.posX;
				yPos = (float)entity.posY;
				zPos = (float)entity.posZ;
			}
			float f = ExtMath.sqrtd(entity.motionX*entity.motionX+entity.motionZ*entity.motionZ);
			if(f >= 0.01D)
				volume = 0.0F+ExtMath.clampf(f, 0.0F, max)*mul;
			else
				volume = 0.0F;
		}
	}

	public String getEvent()
	{
		return event;
	}

	public boolean canRepeat()
	{
		return repeat;
	}

	public float getVolume()
	{
		return volume;
	}

	public float getX()
	{
		return xPos;
	}

	public float getY()
	{
		return yPos;
	}

	public float getZ()
	{
		return zPos;
	}

	public boolean hasAttenuation()
	{
		return attenuation;
	}

	public boolean isUi()
	{
		return ui;
	}
}
