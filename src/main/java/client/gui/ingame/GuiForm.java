/*
 * Builds a server-defined form: each entry becomes a toggle for a Boolean default, an option
 * switch for a String array, or otherwise a labeled text or password field. Toggles and switches
 * write into outputData on every change. Text is copied in only when the ActButton is pressed and
 * the minimum-length checks pass; the id and outputData then go to the server in a CPacketForm.
 * Closing without that send sends the id with null data instead.
 */
package client.gui.ingame;

import client.gui.Gui;
import client.gui.element.ActButton;
import client.gui.element.ButtonCallback;
import client.gui.element.Element;
import client.gui.element.Field;
import client.gui.element.FieldAction;
import client.gui.element.FieldCallback;
import client.gui.element.Label;
import client.gui.element.NavButton;
import client.gui.element.PasswordField;
import client.gui.element.PressType;
import client.gui.element.Switch;
import client.gui.element.SwitchCallback;
import client.gui.element.Toggle;
import client.gui.element.ToggleCallback;
import client.network.ClientPlayer;
import client.packet.CPacketForm;

import common.data.Color;
import common.util.ExtMath;
import common.util.Triplet;

public class GuiForm extends Gui implements ButtonCallback
{
	private final int id;
	private final String title;
	private final Element[] inputs;
	private final Label[] labels;
	/**
	 * Per entry: the label name, the default (Boolean, String[] options or String text) and an int
	 * whose meaning depends on the default's type.
	 */
	private final Triplet<String, Object, Integer>[] inputData;
	private final Object[] outputData;
	private boolean sent;
	
	public GuiForm(int id, String title, Triplet<String, Object, Integer>[] data)
	{
		this.id = id;
		this.title = title;
		this.inputs = new Element[data.length];
		this.labels = new Label[data.length];
		this.inputData = data;
		this.outputData = new Object[data.length];
		
		for(int z = 0; z < data.length; ++z)
		{
			var obj = data[z].second();
			// Choice entries start with their raw int as the selected index, while toggles and
			// text fields start with the default value itself.
			this.outputData[z] = obj instanceof String[] ? data[z].third() : obj;
		}
	}
	
	@Override
	public void init(int width, int height)
	{
		this.add(new Label(0, -100, 0, 0, this.title));
		
		for(int z = 0; z < this.inputs.length; ++z)
		{
			final int index = z;
			final String name = this.inputData[z].first();
			final Object obj = this.inputData[z].second();
			int param = this.inputData[z].third();
			
			if(obj instanceof Boolean bool)
			{
				this.inputs[z] = this.add(new Toggle(0, 50 * z, 0, 0, bool, bool, new ToggleCallback()
				{
					public void use(Toggle elem, boolean value)
					{
						GuiForm.this.outputData[index] = value;
					}
				}, name));
			}
			else if(obj instanceof String[] strs)
			{
				// Keeps the initial choice inside the options, so 7 with three options selects
				// index 2.
				param = ExtMath.clampi(param, 0, strs.length - 1);
				this.inputs[z] = this.add(new Switch<String>(0, 50 * z, 0, 0, strs, strs[param], strs[param], new SwitchCallback<String>()
				{
					public void use(Switch<String> elem, String value)
					{
						// Stores the index of the chosen option rather than the string, found by
						// reference comparison against the same array.
						for(int n = 0; n < strs.length; ++n)
						{
							if(value == strs[n])
							{
								GuiForm.this.outputData[index] = n;
								break;
							}
						}
					}
				}, name));
			}
			else
			{
				this.labels[z] = this.add(new Label(0, 50 * z, 0, name, true));
				FieldCallback callback = new FieldCallback()
				{
					public void use(Field elem, FieldAction value)
					{
						if(value == FieldAction.FOCUS)
						{
							GuiForm.this.labels[index].setText(name);
						}
					}
				};
				
				// Bit 31 picks a password field, and the low 16 bits, capped at 1024, go to the
				// field's constructor; 0x80030010 gives a password field with 16.
				this.inputs[z] = this.add((param & 0x80000000) != 0 ?
					new PasswordField(0, 50 * z, 0, 0, Math.min(param & 0xFFFF, 1024),
					callback, (String)obj) :
					new Field(0, 50 * z, 0, 0, Math.min(param & 0xFFFF, 1024),
					callback, (String)obj));
			}
		}
		
		this.add(new NavButton(0, 50 * (this.inputs.length + 1), 159, 0, null, "Abbrechen"));
		this.add(new ActButton(161, 50 * (this.inputs.length + 1), 159, 0, this, "Senden"));
		this.shift();
	}
	
	public String getTitle()
	{
		return this.title;
	}

	public void use(ActButton elem, PressType action)
	{
		for(int z = 0; z < this.inputs.length; ++z)
		{
			if(this.inputs[z] instanceof Field)
			{
				// Bits 16 to 30 hold the minimum text length: 0x80030010 masks to 0x00030010 and
				// shifts down to 3.
				int min = (this.inputData[z].third() & 0x7FFFFFFF) >> 16;
				String text = this.inputs[z].getText();
				
				if(text.length() < min)
				{
					if(!this.labels[z].getText().startsWith("" + Color.RED))
					{
						this.labels[z].setText(Color.RED + this.labels[z].getText());
					}
					
					// Aborts the whole send, so nothing is sent and later fields are not checked
					// or copied.
					return;
				}
				
				this.outputData[z] = text;
			}
		}
		
		// Set before leaving so that onGuiClosed does not also send the null cancel packet.
		this.sent = true;
		ClientPlayer nethandler = this.gm.getNetHandler();
		
		if(nethandler != null)
		{
			nethandler.sendPacket(new CPacketForm(this.id, this.outputData));
		}
		
		this.gm.show(null);
	}

	public void onGuiClosed()
	{
		if(!this.sent)
		{
			ClientPlayer nethandler = this.gm.getNetHandler();
			
			if(nethandler != null)
			{
				nethandler.sendPacket(new CPacketForm(this.id, null));
			}
		}
	}
}
