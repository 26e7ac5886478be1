/*
 * Keeps one stained glass block per color in GLASS, indexed by the color's ordinal; each
 * constructor fills its slot and getByColor reads it, giving null for colors never constructed.
 */
package server.block.artificial;

import common.data.Color;

public class BlockStainedGlass extends BlockGlass
{
	public static final BlockStainedGlass[] GLASS = new BlockStainedGlass[Color.VALUES.length];
	
	public static BlockStainedGlass getByColor(Color color) {
		return GLASS[color.ordinal()];
	}
	
	private final Color color;
	
	public BlockStainedGlass(Color color)
	{
		this.color = color;
		GLASS[color.ordinal()] = this;
	}

	public Color getColor() {
		return color;
	}
}
