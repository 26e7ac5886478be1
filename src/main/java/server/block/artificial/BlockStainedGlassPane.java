/*
 * Keeps one stained glass pane per color in PANES, indexed by color ordinal; the constructor fills
 * its slot and getByColor returns null for colors never constructed.
 */
package server.block.artificial;

import common.data.Color;

public class BlockStainedGlassPane extends BlockPane
{
	public static final BlockStainedGlassPane[] PANES = new BlockStainedGlassPane[Color.VALUES.length];
	
	public static BlockStainedGlassPane getByColor(Color color) {
		return PANES[color.ordinal()];
	}
	
	private final Color color;
	
	public BlockStainedGlassPane(Color color)
	{
		// Texture names are built from the color name, giving "<name>_glass" and
		// "<name>_glass_pane".
		super(2, false, color.getName() + "_glass", color.getName() + "_glass_pane", false, true, true);
		this.color = color;
		PANES[color.ordinal()] = this;
	}
	
	public Color getColor()
	{
		return color;
	}
}
