/*
 * Shows a rename screen for the item in one slot, prefilled with the stack's custom name with
 * color codes stripped, or empty when it has none. Pressing the ActButton, or sending from the
 * field, sends the field text with the slot as an ITEM message and returns to the previous screen;
 * the NavButton goes back to that screen without sending.
 */
package client.gui.ingame;

import client.gui.Gui;
import client.gui.element.ActButton;
import client.gui.element.ButtonCallback;
import client.gui.element.Field;
import client.gui.element.FieldAction;
import client.gui.element.FieldCallback;
import client.gui.element.Label;
import client.gui.element.NavButton;
import client.gui.element.PressType;
import client.item.ItemStackClient;
import client.network.ClientPlayer;
import client.packet.CPacketMessage;

import common.data.Color;
import common.data.MessageType;

public class GuiRename extends Gui implements FieldCallback, ButtonCallback
{
	private final String itemName;
	private final String origName;
	private final int slot;
	private final Gui previous;
	private Field lines;
	private ActButton button;
	
	public GuiRename(int slot, ItemStackClient stack, Gui prev)
	{
		this.itemName = stack.getItem().getDisplay();
		this.origName = stack.getName() != null ? Color.stripCodes(stack.getName()) : "";
		this.slot = slot;
		this.previous = prev;
	}
	
	@Override
	public void init(int width, int height)
	{
		this.add(new Label(0, -140, 0, 0, "Benenne " + this.itemName + " um"));
		this.lines = this.add(new Field(0, 0, 0, 0, 50, this, this.origName));
		this.add(new NavButton(0, 40, 159, 0, this.previous, "Abbrechen"));
		this.button = this.add(new ActButton(161, 40, 159, 0, this, "Umbenennen"));
		this.shift();
	}

	public String getTitle()
	{
		return "Gegenstand umbenennen";
	}
	
	public void use(Field elem, FieldAction value)
	{
		if(value == FieldAction.SEND)
		{
			// Routes the field's send action through the button handler, so both paths send the
			// same packet.
			this.use(this.button, PressType.PRIMARY);
		}
	}

	public void use(ActButton elem, PressType action)
	{
		ClientPlayer nethandler = this.gm.getNetHandler();
		
		if(nethandler != null)
		{
			nethandler.sendPacket(new CPacketMessage(MessageType.ITEM, this.lines.getText(), this.slot));
		}
		
		// Returns to the previous screen even without a network handler, in which case nothing was
		// sent.
		this.gm.show(this.previous);
	}
}
