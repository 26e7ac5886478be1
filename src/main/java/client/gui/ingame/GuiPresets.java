package client.gui.ingame;

import client.dimension.DimensionClient;
import client.dimension.GenInfo;
import client.gui.Gui;
import client.gui.GuiLoading;
import client.gui.GuiMenu;
import client.gui.character.GuiChar;
import client.gui.element.ActButton;
import client.gui.element.NavButton;
import client.packet.CPacketDimension;

import java.util.List;

/**
 * A single shared instance. Lists the presets the server sent with the registry, three to a row;
 * picking one has the server generate a new world from it.
 */
public class GuiPresets extends Gui
{
	public static final GuiPresets INSTANCE = new GuiPresets();
	
	private GuiPresets() {}
	
	@Override
	public void init(int width, int height)
	{
		List<GenInfo> presets = DimensionClient.getPresets();
		for(int z = 0; z < presets.size(); ++z)
		{
			GenInfo gen = presets.get(z);
			this.add(new ActButton((z % 3) * 322, (z / 3) * 26, 320, 0, (elem, action) -> {
				this.createDimension(gen);
				this.gm.show(this.gm.loadingWorld ? GuiLoading.INSTANCE : (this.gm.charEditor ? GuiChar.INSTANCE : null));
			}, gen.getDisplay()));
		}
		this.add(new NavButton(322, (presets.size() + 2) / 3 * 26 + 8, 320, 0, GuiMenu.INSTANCE, "Zur\u00fcck"));
		this.shift();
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
