package client.gui.ingame;

import client.dimension.GenInfo;
import client.gui.Gui;
import client.packet.CPacketDimension;

/**
 * A single shared instance. init adds no elements.
 */
public class GuiPresets extends Gui
{
	public static final GuiPresets INSTANCE = new GuiPresets();
	
	private GuiPresets() {}
	
	@Override
	public void init(int width, int height)
	{
	}

	@Override
	public String getTitle()
	{
		return "Welt-Vorlagen";
	}
	
	private void createDimension(GenInfo gen)
	{
		// Without a network handler, nothing is sent.
		if(this.gm.getNetHandler() != null)
		{
			this.gm.getNetHandler().sendPacket(new CPacketDimension(gen));
		}
	}
}
