/*
 * Lists a "no class" entry followed by every class from RaceMapping.classes(), and marks the one
 * stored in gm.characterClass. Choosing an entry sends SET_CLASS with its mapped id, records the
 * choice locally in gm.characterClass and returns to GuiChar. The select button is enabled by the
 * entry's select, only when the chosen class differs from the current one.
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
import client.living.LivingClassClient;
import client.packet.CPacketAction;
import client.renderer.Drawing;

import common.data.PlayerAction;

public class GuiClass extends GuiList<GuiClass.ClassEntry> implements ButtonCallback {
	protected class ClassEntry implements ListEntry {
		private final LivingClassClient clazz;

		protected ClassEntry(LivingClassClient clazz) {
			this.clazz = clazz;
		}

		@Override
		public void draw(int x, int y, int width, int height, int mouseX, int mouseY, boolean hovered) {
			// The red marker follows gm.characterClass, so the null entry is marked while no class
			// is set.
			if (this.clazz == GuiClass.this.gm.characterClass) Drawing.drawRect(x, y, 1, 44, 0xFFAF0000);
			Drawing.drawText(this.clazz == null ? "<Keine>":this.clazz.display, Gui.FONT, x+3, y, 0xFFFFFFFF);
		}

		@Override
		public void select(boolean dclick, int mx, int my) {
			// The assignment sets the button state first; a double click then applies the choice
			// only when it differs from the current class.
			if ((GuiClass.this.selectButton.enabled = this.clazz != GuiClass.this.gm.characterClass) && dclick) use(selectButton, PressType.PRIMARY);
		}
	}

	@Override
	public void init(int width, int height) {
		super.init(width, height);
		this.setDimensions(0, width, height, 28, height-24-4);
		this.elements.clear();
		// A null entry comes first so the list always offers "<Keine>" as an option.
		this.elements.add(new ClassEntry(null));
		for (LivingClassClient clazz : RaceMapping.classes()) this.elements.add(new ClassEntry(clazz));
		this.add(new NavButton(width/2-320-1, height-26, 0, 0, GuiChar.INSTANCE, "Zur\u00fcck"));
		this.selectButton = this.add(new ActButton(width/2+1, height-26, 0, 0, this, "Klasse \u00e4ndern"));
	}

	private ActButton selectButton;

	@Override
	public String getTitle() {
		return "Klasse w\u00e4hlen";
	}

	@Override
	public int getSlotHeight() {
		return 48;
	}

	@Override
	public void use(ActButton elem, PressType action) {
		ClassEntry entry = this.getSelected();
		if (entry == null) return;
		// Without a player nothing is sent, the local choice is kept unchanged and the screen
		// stays open.
		if (this.gm.player != null) {
			this.gm.getNetHandler().sendPacket(new CPacketAction(PlayerAction.SET_CLASS, RaceMapping.getId(entry.clazz)));
			this.gm.characterClass = entry.clazz;
			this.gm.show(GuiChar.INSTANCE);
		}
	}
}
