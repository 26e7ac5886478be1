/*
 * Shows the player's characters from gm.characterList as a selectable list with a description area
 * on the right, and turns button presses into CPacketAction requests sent through the net handler.
 * init rebuilds the entries on each call; the entry at gm.selectedCharacter is marked initial and
 * rebuilt from the live player's data. updateButtons keeps the description and the button states
 * in step with the selection, and is called from init and from every entry selection. Deleting
 * goes through a GuiConfirm dialog that always returns to this screen.
 */
package client.gui.character;

import client.gui.Gui;
import client.gui.GuiConfirm;
import client.gui.GuiMenu;
import client.gui.element.ActButton;
import client.gui.element.Area;
import client.gui.element.ButtonCallback;
import client.gui.element.GuiList;
import client.gui.element.ListEntry;
import client.gui.element.NavButton;
import client.gui.element.PressType;
import client.living.PlayerCharacterClient;
import client.packet.CPacketAction;
import client.renderer.Drawing;

import common.data.Color;
import common.data.PlayerAction;
import common.util.ExtMath;

public class GuiCharacters extends GuiList<GuiCharacters.CharacterEntry> implements ButtonCallback {
	/**
	 * One list row; initial marks the character currently being played, which gets a red marker
	 * and cannot be played or deleted from this screen.
	 */
	protected class CharacterEntry implements ListEntry {
		private final PlayerCharacterClient character;
		private final boolean initial;

		protected CharacterEntry(PlayerCharacterClient character, boolean initial) {
			this.character = character;
			this.initial = initial;
		}

		@Override
		public void draw(int x, int y, int width, int height, int mouseX, int mouseY, boolean hovered) {
			// A red bar 1 pixel wide and 36 pixels tall at the left edge marks the initial entry.
			if (this.initial) Drawing.drawRect(x, y, 1, 36, 0xFFAF0000);
			String str = String.format(Color.GREEN+"Level "+Color.DARK_GREEN+"%d "+Color.YELLOW+"%s "+Color.VIOLET+"%s",
					Integer.valueOf(this.character.level()), this.character.type(), this.character.name());
			Drawing.drawText(str, Gui.FONT, x+3, y, 0xFFFFFFFF);
			// The second line is drawn only when a position is known, and it sits at the bottom of
			// the slot, one font height above y+height.
			if (this.character.pos() != null) {
				String pos = String.format(Color.GRAY+"Bei "+Color.ACID+"%d"+Color.GRAY+", "+Color.ACID+"%d"+Color.GRAY+", "+Color.ACID+"%d"+Color.GRAY+", %s"+Color.GRAY+", %s",
						Integer.valueOf(this.character.pos().getX()), Integer.valueOf(this.character.pos().getY()), Integer.valueOf(this.character.pos().getZ()),
						this.character.align().color+this.character.align().display,
						this.character.clazz() == null ? Color.DARK_GRAY+"Keine Klasse":Color.VIOLET+this.character.clazz().display);
				Drawing.drawText(pos, Gui.FONT, x+3, y+height-Gui.FONT.getHeight(), 0xFFFFFFFF);
			}
		}

		@Override
		public void select(boolean dclick, int mx, int my) {
			// A double click on a non-initial entry acts like pressing the play button;
			// updateButtons runs either way so the description follows the selection.
			if (dclick && !this.initial) use(selectButton, PressType.PRIMARY);
			updateButtons();
		}
	}

	public static final GuiCharacters INSTANCE = new GuiCharacters();

	private GuiCharacters() {}

	private Area descField;
	private ActButton createButton, selectButton, editButton, copyButton, deleteButton;

	/**
	 * The description is empty with no selection, a grey placeholder when info is null, and
	 * otherwise the info with a prefix character. Play and delete are disabled for the initial
	 * entry, while edit and copy work for any selection.
	 */
	private void updateButtons() {
		CharacterEntry entry = this.getSelected();
		this.descField.setText(entry == null ? "":entry.character.info() == null ?
				Color.GRAY+"*keine Beschreibung vorhanden*":"\uf000"+entry.character.info());
		this.selectButton.enabled = entry != null && !entry.initial;
		this.editButton.enabled = entry != null;
		this.copyButton.enabled = entry != null;
		this.deleteButton.enabled = entry != null && !entry.initial;
	}

	@Override
	public void init(int width, int height) {
		super.init(width, height);
		// The list takes the width minus 300 pixels, leaving a 300-pixel column for the
		// description area from y=28 down to 24+4 pixels above the bottom.
		this.setDimensions(0, width-300, height, 28, height-24-4);
		this.elements.clear();
		int selected = this.gm.selectedCharacter;
		// elements.size() equals the index of the character being added, so it matches selected
		// only for that character. That entry takes its name and alignment from the live player,
		// and its position and level too unless charEditor is set.
		for (PlayerCharacterClient character : this.gm.characterList) this.elements.add(new CharacterEntry(
				selected == this.elements.size() ? new PlayerCharacterClient(this.gm.player.getDisplayName(), character.info(),
				this.gm.player.getAlignment(), this.gm.charEditor ? character.pos():this.gm.player.getPosition(), character.type(),
				this.gm.charEditor ? character.level():this.gm.player.experienceLevel, character.clazz()):character, selected == this.elements.size()));
		// Clamps the stored index into -1..size-1; for example 5 with three entries becomes 2, and
		// an empty list gives -1.
		this.setSelected(ExtMath.clampi(selected, -1, this.elements.size()-1));
		this.descField = this.add(new Area(width-300, 28, 300, height-56, ""));
		// The bottom row runs left to right as play, copy, delete, edit and cancel, in steps of
		// 152 pixels; create sits at the top right.
		this.add(this.selectButton = new ActButton(width/2-379, height-26, 150, 0, this, "Spielen"));
		this.add(this.createButton = new ActButton(width-202, 2, 200, 0, this, "Charakter erstellen ..."));
		this.add(this.deleteButton = new ActButton(width/2-75, height-26, 150, 0, this, "L\u00f6schen"));
		this.add(this.editButton = new ActButton(width/2+77, height-26, 150, 0, this, "Bearbeiten"));
		this.add(this.copyButton = new ActButton(width/2-227, height-26, 150, 0, this, "Kopieren"));
		this.add(new NavButton(width/2+229, height-26, 150, 0, GuiMenu.INSTANCE, "Abbrechen"));
		// Must run after the buttons exist, because updateButtons sets their enabled flags.
		this.updateButtons();
	}

	@Override
	public String getTitle() {
		return "Charakter ausw\u00e4hlen";
	}

	@Override
	public int getSlotHeight() {
		return 40;
	}

	@Override
	public void use(ActButton elem, PressType action) {
		// Creating needs no selection and sends -1 as the index; copying below sends the same
		// action with the selected index.
		if (elem == this.createButton) {
			if (this.gm.getNetHandler() != null) this.gm.getNetHandler().sendPacket(
					new CPacketAction(PlayerAction.CREATE_CHARACTER, -1));
			return;
		}
		CharacterEntry entry = this.getSelected();
		// Nothing is sent without a selection or a net handler, and the initial checks repeat the
		// enabling rules so calls from a double click obey them as well.
		if (entry == null || this.gm.getNetHandler() == null) {}
		else if (elem == this.selectButton && !entry.initial) this.gm.getNetHandler().sendPacket(
				new CPacketAction(PlayerAction.SELECT_CHARACTER, this.selectedElement));
		else if (elem == this.editButton) this.gm.getNetHandler().sendPacket(
				new CPacketAction(PlayerAction.EDIT_CHARACTER, this.selectedElement));
		else if (elem == this.copyButton) this.gm.getNetHandler().sendPacket(
				new CPacketAction(PlayerAction.CREATE_CHARACTER, this.selectedElement));
		else if (elem == this.deleteButton && !entry.initial) this.gm.show(new GuiConfirm(new GuiConfirm.Callback() {
			@Override
			public void confirm(boolean confirmed) {
				// The index is read when the user confirms, not when the dialog opened; the screen
				// returns here whether or not the user confirmed.
				if (confirmed) GuiCharacters.this.gm.getNetHandler().sendPacket(
						new CPacketAction(PlayerAction.DELETE_CHARACTER, GuiCharacters.this.selectedElement));
				GuiCharacters.this.gm.show(GuiCharacters.this);
			}
		}, "M\u00f6chtest du diesen Charakter wirklich l\u00f6schen?", "Der Fortschritt, die Gegenst\u00e4nde und die Historie\nvon \"" +
				entry.character.name() + "\" werden f\u00fcr immer verloren sein!", "L\u00f6schen", "Abbrechen"));
	}
}
