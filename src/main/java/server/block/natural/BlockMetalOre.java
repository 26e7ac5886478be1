/*
 * Builds an ore tied to a MetalType. The metal's radioactivity sets its light, radiation,
 * explosive value and radiation modifier, and the metal's material decides whether it is magnetic.
 * Tooltips add the metal's symbol, its radioactivity when positive, and its rarity after the base
 * ore entries.
 */
package server.block.natural;

import common.data.CharacterStat;

import java.util.List;
import java.util.Map;

import server.block.Block;
import server.init.MetalType;
import server.item.ItemStack;

public class BlockMetalOre extends BlockOre
{
	private final MetalType metal;

	public BlockMetalOre(Block base, MetalType metal)
	{
		super(base, metal);
		this.metal = metal;
		// Any radioactive metal gets the same fixed light value, and radiation is radioactivity
		// over 200, so 100 gives 0.5.
		this.setLight(metal.radioactivity > 0 ? 16128 : 0);
		this.setRadiation(metal.radioactivity / 200.0F);
	}

	public MetalType getMetal()
	{
		return this.metal;
	}

	@Override
	public boolean isMagnetic()
	{
		return this.metal.material.isMagnetic();
	}

	@Override
	public void getTooltips(List<ItemStack.ItemProperty> tooltip)
	{
		super.getTooltips(tooltip);

		tooltip.add(new ItemStack.ItemProperty("metal_symbol", this.metal.formatSymbol(), -1));

		if (this.metal.radioactivity > 0)
		{
			tooltip.add(new ItemStack.ItemProperty("metal_rads", this.metal.formatRadioactivity(), -1));
		}

		tooltip.add(new ItemStack.ItemProperty("metal_rarity", this.metal.formatRarity(), -1));
	}

	@Override
	public int getExplosive()
	{
		return this.metal.radioactivity > 0 ? 2 : 0;
	}

	@Override
	public void getModifiers(Map<CharacterStat, Integer> map)
	{
		if (this.metal.radioactivity > 0)
		{
			// Integer division drops the remainder: radioactivity 60 gives 60 / 25 = 2, times 2 is
			// 4, and anything below 25 adds 0.
			map.put(CharacterStat.RADIATION, (this.metal.radioactivity / 25) * 2);
		}
	}
}
