/*
 * Builds compressed forms of a base object, each appending itself to that object's list in an
 * identity map. getByType treats the list index as the compression level, which holds only if
 * levels are built in order 0, 1, 2 and so on. Each level multiplies the drop amount, the extra
 * drop chance and the experience by a density of five to the power of level plus one. drop first
 * runs the normal block drop, then grants random experience when block experience is on and a
 * player is given.
 */
package server.block.natural;

import common.data.Color;
import common.data.Equipment;
import common.util.LocalPos;
import common.util.Random;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import server.block.Block;
import server.entity.living.Living;
import server.item.Item;
import server.vars.Vars;
import server.world.State;
import server.world.World;

public class BlockCompressable extends Block
{
	public static final Map<Object, List<BlockCompressable>> MAPPING = new IdentityHashMap<>();

	public static BlockCompressable getByType(Object type, int density)
	{
		List<BlockCompressable> list = MAPPING.get(type);
		// An unknown type or an out-of-range index yields null.
		return list != null && density >= 0 && density < list.size() ? list.get(density) : null;
	}

	/**
	 * Copies the list into a new array, and an unknown type gets an empty array, not null.
	 */
	public static BlockCompressable[] getByType(Object type)
	{
		List<BlockCompressable> list = MAPPING.get(type);

		if (list == null)
			return new BlockCompressable[0];

		BlockCompressable[] comp = new BlockCompressable[list.size()];

		for (int z = 0; z < comp.length; ++z)
		{
			comp[z] = list.get(z);
		}

		return comp;
	}

	private final int compLevel;
	private final int density;
	private final Object base;
	private Item dropItem;
	private int dropAmount;
	private int dropChance;
	private int minExperience;
	private int maxExperience;

	public BlockCompressable(Object type, boolean flammable, int density)
	{
		this.base = type;
		this.compLevel = density;

		// The parameter is reused as the multiplier: level 0 gives 5, level 1 gives 25, level 2
		// gives 125.
		density = 5;

		for (int z = 0; z < this.compLevel; ++z)
		{
			density *= 5;
		}

		this.density = density;

		if (flammable)
		{
			this.setFlammable(5, 5);
		}

		// The info line shows the level plus one and the multiplier, so level 1 reads 2 with x25.
		this.setInfo("" + Color.YELLOW + (this.compLevel + 1) + "-Fach komprimiert (x" + this.density + ")");
		this.setMiningTool(Equipment.PICKAXE, 0);

		List<BlockCompressable> list = MAPPING.get(type);

		if (list == null)
		{
			MAPPING.put(type, list = new ArrayList<>());
		}

		list.add(this);
	}

	public Object getBase()
	{
		return this.base;
	}

	public int getCompressionLevel()
	{
		return this.compLevel;
	}

	public void setDropItem(Item item, int amount, int chance, int minXp)
	{
		// The drop can be set only once, and a second call throws.
		if (this.dropItem != null)
		{
			throw new IllegalStateException("Drop-Gegenstand bereits gesetzt");
		}

		this.dropItem = item;
		this.dropAmount = amount * this.density;
		this.dropChance = chance * this.density;
		this.minExperience = minXp * this.density;
		// Worked example: minXp 3 at density 25 gives bounds 75 and 175, and minXp 0 gives 0 and
		// 50.
		this.maxExperience = (minXp == 0 ? 2 : minXp * 2 + 1) * this.density;
	}

	public Item getDrop(State state, Random rand, int fortune)
	{
		return this.dropItem;
	}

	@Override
	protected int getDropAmount(Random random)
	{
		return this.dropAmount + (this.dropChance > 0 ? random.zrange(this.dropChance + 1) : 0);
	}

	@Override
	protected int getDropAmount(int fortune, Random random)
	{
		if (fortune > 0)
		{
			// A draw below zero is raised to zero, so fortune multiplies the whole roll by at
			// least 1.
			int amount = random.zrange(fortune + 2) - 1;
			return this.getDropAmount(random) * ((amount < 0 ? 0 : amount) + 1);
		}
		else return this.getDropAmount(random);
	}

	public void drop(World worldIn, LocalPos pos, State state, int fortune, Living player)
	{
		super.drop(worldIn, pos, state, fortune, player);

		if (Vars.blockXp && player != null)
		{
			player.increaseExperience(worldIn.rand.range(this.minExperience, this.maxExperience));
		}
	}

	@Override
	public boolean hasRegisteredItem()
	{
		return false;
	}
}
