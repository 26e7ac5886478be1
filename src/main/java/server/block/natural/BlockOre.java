/*
 * Builds ore blocks set in a base block, each registered on construction in two places: a list of
 * ores per base and a map from ore type to ore per base. setDropItem is then called once to fix
 * the raw and smelted items, the amounts and the experience range. getDrop, both getDropAmount
 * overloads and drop read these values. The model draws the base block's primary texture with an
 * overlay named from the part of the ore's name before the base name.
 */
package server.block.natural;

import common.assets.Model;
import common.data.CheatTab;
import common.data.Equipment;
import common.util.LocalPos;
import common.util.Random;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.block.Block;
import server.entity.living.Living;
import server.init.BlockMap;
import server.item.Item;
import server.vars.Vars;
import server.world.State;
import server.world.World;

public class BlockOre extends Block
{
	public static final Map<Block, List<BlockOre>> ORES = new IdentityHashMap<>();
	/**
	 * Both maps compare keys by identity, so lookups need the same base and type instances used at
	 * construction.
	 */
	public static final Map<Block, Map<Object, BlockOre>> MAPPING = new IdentityHashMap<>();

	public static BlockOre getByType(Block base, Object type)
	{
		Map<Object, BlockOre> map = MAPPING.get(base);
		return map == null ? null : map.get(type);
	}

	/**
	 * Returns one ore per base in the set's iteration order, and throws if any base has no ore of
	 * this type.
	 */
	public static BlockOre[] getByType(Set<Block> bases, Object type)
	{
		BlockOre[] ores = new BlockOre[bases.size()];
		int z = 0;

		for (Block block : bases)
		{
			ores[z] = getByType(block, type);

			if (ores[z] == null)
			{
				throw new IllegalArgumentException("Unvollständig registriert");
			}

			++z;
		}

		return ores;
	}

	private final Block base;
	private Item smeltItem;
	private Item dropItem;
	private int dropAmount;
	private int dropChance;

	private int minExperience;
	private int maxExperience;

	public BlockOre(Block base, Object type)
	{
		this.base = base;
		this.setTab(CheatTab.DM_BLOCKS);
		this.setXrayVisible();
		this.setMiningTool(Equipment.PICKAXE, 0);
		List<BlockOre> list = ORES.get(base);

		if (list == null)
		{
			ORES.put(base, list = new ArrayList<>());
		}

		list.add(this);
		Map<Object, BlockOre> map = MAPPING.get(base);

		if (map == null)
		{
			MAPPING.put(base, map = new IdentityHashMap<>());
		}

		// A second ore with the same base and type replaces the first in MAPPING, while both stay
		// in ORES.
		map.put(type, this);
	}

	public Block getBase()
	{
		return this.base;
	}

	public void setDropItem(Item item, Item smelt, int amount, int chance, int minXp)
	{
		if (this.dropItem != null)
		{
			throw new IllegalStateException("Drop-Gegenstand bereits gesetzt");
		}

		this.dropItem = item;
		this.smeltItem = smelt;
		this.dropAmount = amount;
		this.dropChance = chance;
		this.minExperience = minXp;
		// Worked example: minXp 0 gives experience bounds 0 and 2, and minXp 3 gives 3 and 7.
		this.maxExperience = minXp == 0 ? 2 : minXp * 2 + 1;
	}

	public Item getDrop(State state, Random rand, int fortune)
	{
		// The smelted item is dropped unless raw ore drops are enabled or no smelted item was set.
		return this.smeltItem != null && !Vars.dropRawOre ? this.smeltItem : this.dropItem;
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
			int amount = random.zrange(fortune + 2) - 1;
			// The draw minus one is raised to zero if negative, so fortune multiplies the whole
			// roll by at least 1.
			return this.getDropAmount(random) * ((amount < 0 ? 0 : amount) + 1);
		}
		else return this.getDropAmount(random);
	}

	@Override
	public void drop(World worldIn, LocalPos pos, State state, int fortune, Living player)
	{
		super.drop(worldIn, pos, state, fortune, player);

		if (Vars.blockXp && player != null)
		{
			player.increaseExperience(worldIn.rand.range(this.minExperience, this.maxExperience));
		}
	}

	@Override
	public Model getModel(String name, State state)
	{
		String primary = this.base.getModel(BlockMap.getName(this.base), this.base.getState()).getPrimary();
		// Strips the base name and one separator character from the end of the name. With a
		// 10-character name and a 5-character base name, the first 4 characters remain.
		return new Model(primary).add().all(primary + ";" + name.substring(0, name.length() - BlockMap.getName(this.base).length() - 1));
	}

	@Override
	public boolean hasRegisteredItem()
	{
		return false;
	}
}
