/*
 * Edits the lines of the sign at one position, showing its coordinates and one field per line,
 * with null lines shown as empty text. The text is sent only when the screen closes: onGuiClosed
 * copies every field into tempLines and sends them with the position if a network handler exists.
 * A send action from any field closes the screen.
 */
package client.gui.ingame;

import client.gui.Gui;
import client.gui.element.Field;
import client.gui.element.FieldAction;
import client.gui.element.FieldCallback;
import client.gui.element.Label;
import client.gui.element.NavButton;
import client.network.ClientPlayer;
import client.packet.CPacketSign;

import common.util.LocalPos;

public class GuiSign extends Gui implements FieldCallback
{
	private final LocalPos position;
	private final Field[] lines;
	private final String[] tempLines;
	
	public GuiSign(LocalPos sign, String[] lines)
	{
		this.position = sign;
		this.lines = new Field[lines.length];
		this.tempLines = new String[lines.length];
		// Copies the lines, so filling tempLines on close leaves the caller's array untouched.
		System.arraycopy(lines, 0, this.tempLines, 0, lines.length);
	}
	
	@Override
	public void init(int width, int height)
	{
		this.add(new Label(0, -140, 0, 0, "Bearbeite Schild"));
		this.add(new Label(0, -80, 0, 0, String.format("%d, %d, %d", this.position.getX(), this.position.getY(), this.position.getZ())));

		for(int z = 0; z < this.lines.length; ++z)
		{
			this.lines[z] = this.add(new Field(0, 40 * z, 0, 0, 50, this, this.tempLines[z] == null ? "" : this.tempLines[z]));
		}

		this.add(new NavButton(0, 40 * (this.lines.length + 1), 0, 0, null, "Fertig"));
		this.shift();
	}

	public String getTitle()
	{
		return "Schild bearbeiten";
	}

	public void onGuiClosed()
	{
		ClientPlayer nethandler = this.gm.getNetHandler();
		
		if(nethandler != null)
		{
			for(int z = 0; z < this.lines.length; ++z)
			{
				this.tempLines[z] = this.lines[z].getText();
			}
			
			nethandler.sendPacket(new CPacketSign(this.position, this.tempLines));
		}
	}
	
	public void use(Field elem, FieldAction value)
	{
		if(value == FieldAction.SEND)
		{
			this.gm.show(null);
		}
	}
}
