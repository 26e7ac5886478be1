/*
 * Trap device that fires the item in its single slot along the block's facing direction when a
 * living entity stands in the open line ahead. Once cooled down and armed, executeFunction
 * measures up to 10 non-blocking blocks ahead, checks that space for living entities, hands the
 * stack to the item's trap handler, plays the item's trap sound, puffs smoke and sets cooldown to
 * delay. While cooldown is positive a tick only decrements it.
 */
package server.tileentity;

import common.data.Color;
import common.data.ParticleType;
import common.util.BoundingBox;
import common.util.LocalPos;
import common.util.Side;
import common.util.Vec3;

import server.block.tech.BlockTrap;
import server.entity.living.Living;
import server.item.ItemStack;
import server.tags.TagObject;
import server.world.State;

public class DeviceTrap extends Device
{
	/**
	 * Ticks to wait after firing, copied into cooldown.
	 */
	private int delay = 5;
	private int cooldown = 0;
	private boolean armed = false;

	public DeviceTrap()
	{
		super(1, 0);
	}

	public boolean isArmed()
	{
		return armed;
	}

	public void setArmed(boolean armed)
	{
		this.armed = armed;
	}

	public String formatDisplay()
	{
		return getStackInSlot(0) != null ? (armed ? (Color.RED +"[!] Scharf: " + getStackInSlot(0).getItem().getDisplay()) : (Color.DARK_GREEN + "Entschärft")) : (Color.DARK_GRAY + "Gegenstand einlegen");
	}

	public void readTags(TagObject tag)
	{
		super.readTags(tag);
		delay = tag.getInt("Delay");
		cooldown = tag.getInt("Cooldown");
		armed = tag.getBool("Armed");
	}

	public void writeTags(TagObject tag)
	{
		super.writeTags(tag);
		tag.setInt("Delay", delay);
		tag.setInt("Cooldown", cooldown);
		tag.setBool("Armed", armed);
	}

	public void executeFunction()
	{
		if (cooldown <= 0)
		{
			State state = getState();

			if (state.getBlock() instanceof BlockTrap && armed)
			{
				ItemStack stack = getStackInSlot(0);
				Side side = state.getValue(BlockTrap.FACING);

				if (stack == null)
					return;

                int len;

                // len ends as the count of consecutive non-blocking blocks ahead, at most 10.
                for (len = 0; len < 10 && !world.getState(pos.offset(side, len + 1)).getBlock().isBlocking(); ++len) ;

                if (len == 0)
                    return;

				// The box runs from lower to higher corner, so on sides with negative direction
				// the far block is the start; add(1, 1, 1) extends the far corner so the last
				// block is covered. Example: len 3 on such a side spans offsets 3 through 1.
				LocalPos pos1 = pos.offset(side, side.getDirection() < 0 ? len : 1);
				LocalPos pos2 = pos.offset(side, side.getDirection() < 0 ? 1 : len).add(1, 1, 1);

				if (world.getEntitiesWithinAABB(Living.class, new BoundingBox(pos1, pos2), entity -> entity.isEntityAlive()).isEmpty())
                    return;

				// The launch point sits 0.7 blocks out from the centre on the facing side, at
				// mid-height.
				stack.getItem().getTrapHandler().throwItem(world, this, new Vec3((double)pos.getX() + 0.5D + 0.7D * (double)side.getFrontOffsetX(), (double)pos.getY() + 0.5D, (double)pos.getZ() + 0.5D + 0.7D * (double)side.getFrontOffsetZ()), pos, side, stack);

				String id = stack.getItem().getTrapSound();

				if (id != null)
					world.playSoundAtPos(pos, id, 1.0F);

				int x = side.getFrontOffsetX();
				int z = side.getFrontOffsetZ();
				double px = (double)pos.getX() + (double)x * 0.6D + 0.5D;
				double py = (double)pos.getY() + 0.5D;
				double pz = (double)pos.getZ() + (double)z * 0.6D + 0.5D;

				for (int n = 0; n < 10; ++n)
				{
					// Smoke spread uses the perpendicular axis: a trap facing along x scatters
					// particles in z, and vice versa.
					double nx = px + (double) x * 0.01D + (world.rand.doublev() - 0.5D) * (double) z * 0.5D;
					double ny = py + (world.rand.doublev() - 0.5D) * 0.5D;
					double nz = pz + (double) z * 0.01D + (world.rand.doublev() - 0.5D) * (double) x * 0.5D;
					world.spawnParticles(ParticleType.SMOKE, nx, ny, nz);
				}
				cooldown = delay;
			}
		}
		else
			cooldown--;
	}
}
