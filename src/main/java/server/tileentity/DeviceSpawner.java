/*
 * Spawner device whose single input slot holds a DNA item; while active and allowed by the mobs
 * and spawners settings, it counts spawnDelay down each tick and then tries to spawn the character
 * described by the item's CharInfo tag at a random spot near the block. A successful spawn shows
 * particles and restarts the timer with a random delay between minSpawnDelay and maxSpawnDelay,
 * while a failed attempt leaves spawnDelay at 0 so it retries next tick. The timer, delay range,
 * spawn range and active flag are saved with the base inventory.
 */
package server.tileentity;

import common.data.Color;

import server.entity.living.Living;
import server.init.ItemHandlers;
import server.init.ItemTag;
import server.item.ItemStack;
import server.tags.TagObject;
import server.vars.Vars;

public class DeviceSpawner extends Device
{
	/**
	 * Ticks left until the next spawn attempt; -1 makes executeFunction draw a fresh random delay
	 * first.
	 */
	private int spawnDelay = 20;
	private int minSpawnDelay = 200;
	private int maxSpawnDelay = 800;
	private int spawnRange = 4;
	private boolean active = false;

	public DeviceSpawner()
	{
		super(1, 0);
	}

	public boolean isActive()
	{
		return active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	@Override public String formatDisplay()
    {
		ItemStack stack = getStackInSlot(0);
		if (stack == null)
			return Color.GRAY + "DNA-Probe einlegen";
		String s;
		if (!active)
			s = Color.RED + "Deaktiviert";
		else
		{
			s = Color.GREEN + "Erzeuge " ;
			ItemTag tag;
			if ((tag = stack.getItem().getTag()) instanceof ItemTag.CharInfo)
			{
				ItemTag.CharInfo egg = (ItemTag.CharInfo)tag;
				s += egg.charinfo().dnaDisplay;
			}
			else
				s += "<?>";
		}
		return s;
    }

	@Override protected void executeFunction()
	{
		if (Vars.mobs && Vars.spawners && hasInput(0, 1) && active)
		{
			if (spawnDelay == -1)
				resetTimer();
			if (spawnDelay > 0)
			{
				--spawnDelay;
				return;
			}
			ItemStack stack = getStackInSlot(0);
			if (stack == null)
				return;
			// Horizontal offsets are the difference of two random draws scaled by spawnRange,
			// added to the block centre (+0.5).
			double x = (double)this.pos.getX() + (world.rand.doublev() - world.rand.doublev()) * (double)this.spawnRange + 0.5d;
			double y = (double)(this.pos.getY() + world.rand.zrange(3) - 1);
			double z = (double)this.pos.getZ() + (world.rand.doublev() - world.rand.doublev()) * (double)this.spawnRange + 0.5d;
			Living entity = null;
			ItemTag tag;
			if ((tag = stack.getItem().getTag()) instanceof ItemTag.CharInfo)
			{
				ItemTag.CharInfo egg = (ItemTag.CharInfo)tag;
				entity = ItemHandlers.spawnNpc(world, egg.charinfo(), x, y, z, true);
			}
			// No timer reset when nothing spawned, so the attempt repeats on the next tick.
			if (entity == null)
				return;
			entity.spawnExplosionParticle();
			resetTimer();
		}
	}

	private void resetTimer()
	{
		// Example: min 200 and max 800 give 200 plus zrange(600); a max not above the min falls
		// back to the min.
		if (this.maxSpawnDelay <= this.minSpawnDelay)
			this.spawnDelay = this.minSpawnDelay;
		else
		{
			int i = this.maxSpawnDelay - this.minSpawnDelay;
			this.spawnDelay = this.minSpawnDelay + world.rand.zrange(i);
		}
	}

	@Override public void readTags(TagObject tag)
	{
		super.readTags(tag);
		// Delay is always read; the delay range and spawn range only when stored, otherwise the
		// field defaults remain.
		spawnDelay = tag.getShort("Delay");
		if (tag.hasShort("MinSpawnDelay"))
		{
			minSpawnDelay = tag.getShort("MinSpawnDelay");
			maxSpawnDelay = tag.getShort("MaxSpawnDelay");
		}
		if (tag.hasShort("SpawnRange"))
			spawnRange = tag.getShort("SpawnRange");
		active = tag.getBool("Active");
	}

	@Override public void writeTags(TagObject tag)
	{
		super.writeTags(tag);
		// Values are narrowed to short on save, matching the getShort reads.
		tag.setShort("Delay", (short)spawnDelay);
		tag.setShort("MinSpawnDelay", (short)minSpawnDelay);
		tag.setShort("MaxSpawnDelay", (short)maxSpawnDelay);
		tag.setShort("SpawnRange", (short)spawnRange);
		tag.setBool("Active", active);
	}
}
