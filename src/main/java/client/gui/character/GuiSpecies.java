/*
 * Lists the playable base species from RaceMapping.baseSpecies(), marks the player's base species,
 * and handles a choice in one of two ways. A species without subtypes is sent to the server at
 * once as SET_SPECIES with its mapped id. A species with subtypes instead opens a new
 * GuiSubspecies for it, where the final choice is made. The select button state is set by each
 * entry's select.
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

import common.data.CommonFlag;
import common.data.PlayerAction;

public class GuiSpecies extends GuiList<GuiSpecies.SpeciesEntry> implements ButtonCallback {
	protected class SpeciesEntry implements ListEntry {
		private final SpeciesClient species;

		protected SpeciesEntry(SpeciesClient species) {
			this.species = species;
		}

		@Override
		public void draw(int x, int y, int width, int height, int mouseX, int mouseY, boolean hovered) {
			// The marker compares against the base species, so a player of a subspecies still sees
			// the parent entry marked.
			if (GuiSpecies.this.gm.player != null && this.species == GuiSpecies.this.gm.player.getBaseSpecies())
				Drawing.drawRect(x, y, 1, 44, 0xFFAF0000);
			Drawing.drawText(this.species.display, Gui.FONT, x+3, y, 0xFF000000|this.species.color);
			// The number of subtypes is drawn 18 pixels below the name, only when the species has
			// any.
			if (!this.species.subTypes.isEmpty()) Drawing.drawText(this.species.subTypes.size()+" Klassen",
					Gui.FONT, x+3, y+18, 0xFFC0C0C0);
		}

		@Override
		public void select(boolean dclick, int mx, int my) {
			// Enabled when there is no player, when the species has subtypes (so the subtype list
			// can be reopened even for the current species), or when it differs from the player's
			// species. For example, a species without subtypes that the player already has stays
			// disabled.
			if ((GuiSpecies.this.selectButton.enabled = GuiSpecies.this.gm.player == null ||
					!this.species.subTypes.isEmpty() || this.species != GuiSpecies.this.gm.player.getSpecies()) && dclick)
				use(selectButton, PressType.PRIMARY);
		}
	}

	public static final GuiSpecies INSTANCE = new GuiSpecies();

	private GuiSpecies() {}

	@Override
	public void init(int width, int height) {
		super.init(width, height);
		this.setDimensions(0, width, height, 28, height-24-4);
		this.elements.clear();
		// Keeps only species that have none of the CAMERA, MONSTER or ANIMAL flags and no base of
		// their own.
		for (SpeciesClient species : RaceMapping.baseSpecies())
			if (!species.hasFlag(CommonFlag.CAMERA) && !species.hasFlag(CommonFlag.MONSTER)
					&& !species.hasFlag(CommonFlag.ANIMAL) && species.base == null) this.elements.add(new SpeciesEntry(species));
		this.add(new NavButton(width/2-320-1, height-26, 0, 0, GuiChar.INSTANCE, "Zur\u00fcck"));
		this.selectButton = this.add(new ActButton(width/2+1, height-26, 0, 0, this, "Spezies \u00e4ndern"));
	}

	private ActButton selectButton;

	@Override
	public String getTitle() {
		return "Spezies w\u00e4hlen";
	}

	@Override
	public int getSlotHeight() {
		return 48;
	}

	@Override
	public void use(ActButton elem, PressType action) {
		SpeciesEntry entry = this.getSelected();
		if (entry == null) return;
		// Without a player nothing happens.
		if (this.gm.player != null) {
			// A new GuiSubspecies is built for each choice, carrying the selected species as its
			// base.
			if (entry.species.subTypes.isEmpty())
				this.gm.getNetHandler().sendPacket(new CPacketAction(PlayerAction.SET_SPECIES,
						RaceMapping.getId(entry.species)));
			else this.gm.show(new GuiSubspecies(entry.species));
		}
	}
}
