/*
 * Lists the subtypes of the species passed to the constructor, marks the player's current species,
 * and sends SET_SPECIES with the mapped id of the chosen subtype. Unlike GuiClass it stays open
 * after sending. Its back button goes to GuiChar rather than to GuiSpecies. A new instance is
 * created for each base species, so the list is fixed to that base.
 */
package client.gui.character;

import client.gui.Gui;
import client.gui.element.ActButton;
import client.gui.element.ButtonCallback;
import client.gui.element.GuiList;
import client.gui.element.ListEntry;
import client.gui.element.NavButton;
import client.gui.element.PressType;
import client.init.RaceMapping;
import client.living.SpeciesClient;
import client.packet.CPacketAction;
import client.renderer.Drawing;

import common.data.PlayerAction;

public class GuiSubspecies extends GuiList<GuiSubspecies.SubspeciesEntry> implements ButtonCallback {
	protected class SubspeciesEntry implements ListEntry {
		private final SpeciesClient subType;

		protected SubspeciesEntry(SpeciesClient clazz) {
			this.subType = clazz;
		}

		@Override
		public void draw(int x, int y, int width, int height, int mouseX, int mouseY, boolean hovered) {
			// Compares with getSpecies, not getBaseSpecies, so only the exact subtype the player
			// has is marked.
			if (GuiSubspecies.this.gm.player != null && this.subType == GuiSubspecies.this.gm.player.getSpecies())
				Drawing.drawRect(x, y, 1, 44, 0xFFAF0000);
			Drawing.drawText(this.subType.display, Gui.FONT, x+3, y, 0xFF000000|this.subType.color);
		}

		@Override
		public void select(boolean dclick, int mx, int my) {
			// Enabled unless the player already has this subtype, and always enabled when there is
			// no player; a double click then sends the choice.
			if ((GuiSubspecies.this.selectButton.enabled = GuiSubspecies.this.gm.player == null ||
					this.subType != GuiSubspecies.this.gm.player.getSpecies()) && dclick)
				use(selectButton, PressType.PRIMARY);
		}
	}

	private final SpeciesClient base;

	public GuiSubspecies(SpeciesClient base) {
		this.base = base;
	}

	@Override
	public void init(int width, int height) {
		super.init(width, height);
		this.setDimensions(0, width, height, 28, height-24-4);
		this.elements.clear();
		// The entries are rebuilt from base.subTypes on every init, so repeated calls do not
		// duplicate them.
		for (SpeciesClient clazz : this.base.subTypes) this.elements.add(new SubspeciesEntry(clazz));
		this.add(new NavButton(width/2-320-1, height-26, 0, 0, GuiChar.INSTANCE, "Zur\u00fcck"));
		this.selectButton = this.add(new ActButton(width/2+1, height-26, 0, 0, this, "Unterspezies \u00e4ndern"));
	}

	private ActButton selectButton;

	@Override
	public String getTitle() {
		return "Unterspezies w\u00e4hlen";
	}

	@Override
	public int getSlotHeight() {
		return 48;
	}

	@Override
	public void use(ActButton elem, PressType action) {
		SubspeciesEntry entry = this.getSelected();
		if (entry == null) return;
		// The request is sent only when a player exists, and the screen is not changed afterwards.
		if (this.gm.player != null) this.gm.getNetHandler().sendPacket(new CPacketAction(PlayerAction.SET_SPECIES,
					RaceMapping.getId(entry.subType)));
	}
}
