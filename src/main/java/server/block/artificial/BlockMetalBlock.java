/*
 * Defines a storage block for one MetalType, taking its light, radiation, explosive value, tooltip
 * lines, magnetism and stat modifier from that metal. Radioactivity above zero turns on the light,
 * the explosive value of 3, the radiation tooltip and the RADIATION modifier.
 */
package server.block.artificial;

import common.data.CharacterStat;
import common.data.CheatTab;
import common.data.Equipment;

import java.util.List;
import java.util.Map;

import server.block.Block;
import server.init.MetalType;
import server.item.ItemStack;

public class BlockMetalBlock extends Block
{
	private final MetalType metal;
	
	public BlockMetalBlock(MetalType metal)
	{
		super();
		this.metal = metal;
		// Radioactive metals get a fixed light value; all others emit none.
		this.setLight(metal.radioactivity > 0 ? 16128 : 0);
		// Radiation is radioactivity divided by 50, for example 100 gives 2.0.
		this.setRadiation(metal.radioactivity / 50F);
		this.setTab(CheatTab.DM_BLOCKS);
		this.setMiningTool(Equipment.PICKAXE, 0);
	}
	
	public MetalType getMetal()
	{
		return this.metal;
	}
	
	@Override
	public boolean isMagnetic()
	{
		// Magnetism comes from the metal's material.
		return this.metal.material.isMagnetic();
	}
	
	@Override
	public void getTooltips(List<ItemStack.ItemProperty> tooltip)
	{
		super.getTooltips(tooltip);
		tooltip.add(new ItemStack.ItemProperty("metal_symbol", this.metal.formatSymbol(), -1));
		
		if(this.metal.radioactivity > 0)
		{
			tooltip.add(new ItemStack.ItemProperty("metal_rads", this.metal.formatRadioactivity(), -1));
		}
		
		tooltip.add(new ItemStack.ItemProperty("metal_rarity", this.metal.formatRarity(), -1));
	}

	@Override
	public boolean hasDmItem()
	{
		return true;
	}

	@Override
	public int getExplosive()
	{
		// Only radioactive metals are explosive.
		return this.metal.radioactivity > 0 ? 3 : 0;
	}
	
	@Override
	public void getModifiers(Map<CharacterStat, Integer> map)
	{
		if(this.metal.radioactivity > 0)
		{
			// Integer division runs first: radioactivity 60 gives 60 / 25 = 2, times 9 = 18, and
			// any value below 25 gives 0.
			map.put(CharacterStat.RADIATION, this.metal.radioactivity / 25 * 9);
		}
	}
}
