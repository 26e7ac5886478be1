/*
 * Defines one wool block per color, registered by ordinal in WOOLS for getByColor. Each is
 * flammable, works as fuel worth 300, and is drawn as a full cube with its color's wool texture.
 */
package server.block.artificial;

import common.assets.Model;
import common.data.CheatTab;
import common.data.Color;

import server.block.Block;
import server.world.State;

public class BlockWool extends Block
{
	public static final BlockWool[] WOOLS = new BlockWool[Color.VALUES.length];
	
	public static BlockWool getByColor(Color color) {
		return WOOLS[color.ordinal()];
	}
	
	private final Color color;
	
	public BlockWool(Color color)
	{
		super();
		this.color = color;
		this.setTab(CheatTab.BLOCKS);
		this.setFlammable(30, 60);
		this.setFuelAmount(300);
		WOOLS[color.ordinal()] = this;
	}

	public Color getColor()
	{
		return color;
	}
	
	@Override
	public Model getModel(String name, State state) {
		// The texture name is the color name followed by "_wool", on all six faces.
		return new Model(color.getName() + "_wool").add().all();
	}
}
