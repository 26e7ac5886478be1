/*
 * Builds one pickaxe-mined clay block per Color, each putting itself in a static table indexed by
 * the color's ordinal and taking its model from the color's name.
 */
package server.block.natural;

import common.assets.Model;
import common.data.CheatTab;
import common.data.Color;
import common.data.Equipment;

import server.block.Block;
import server.world.State;

public class BlockColoredClay extends Block
{
	public static final BlockColoredClay[] CLAY = new BlockColoredClay[Color.VALUES.length];

	public static BlockColoredClay getByColor(Color color)
	{
		return CLAY[color.ordinal()];
	}

	private final Color color;

	public BlockColoredClay(Color color)
	{
		this.color = color;
		this.setTab(CheatTab.ROCK);
		this.setMiningTool(Equipment.PICKAXE, 0);
		// Until a color's block is built, getByColor returns null for it, and a later block of the
		// same color takes its slot.
		CLAY[color.ordinal()] = this;
	}

	public Color getColor()
	{
		return this.color;
	}

	@Override
	public Model getModel(String name, State state)
	{
		return new Model(this.color.getName() + "_clay").add().all();
	}
}
