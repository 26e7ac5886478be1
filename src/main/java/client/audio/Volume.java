package client.audio;

import client.Client;
import client.gui.element.Slider;
import client.gui.element.SliderCallback;
import client.vars.CVar;
import client.vars.CVarCategory;

import common.data.Color;
import common.util.Enumeration;

/**
 * Each constant is a setting named "snd_volume_" plus its name, holding a percentage from 0 to
 * 100.
 */
public class Volume extends Enumeration<Volume> implements CVar
{
	public static final Volume MASTER = new Volume("master", "Gesamt");
	public static final Volume MUSIC = new Volume("music", "Musik");
	public static final Volume SFX = new Volume("sfx", "Geräusche");
	public static final Volume GUI = new Volume("gui", "Oberfläche");
	public static final Volume[] VALUES = values(Volume.class);
	
	private int value = 100;

    private Volume(String name, String display)
    {
        super(name, display);
    }
    
    /**
     * Liest den korrespondierenden CVar-Namen für diese Option
     * @return CVar-Name
     */
	@Override
	public String getCVarName()
	{
		return "snd_volume_" + this.name;
	}
	
	@Override
	public String getType()
	{
		return Color.DARK_GREEN + "volume";
	}
	
	@Override
	public CVarCategory getCategory()
	{
		return CVarCategory.SOUND;
	}
	
	/**
	 * Setzt die Option aus einem Text
	 * @param text Text
	 * @return true, wenn der Wert gültig war und gesetzt wurde
	 */
	@Override
	public boolean parse(String text)
	{
		int value;
		try
		{
			value = Integer.parseInt(text);
		}
		catch(NumberFormatException e)
		{
			return false;
		}
		
		// Values outside 0..100 are rejected and the current value is kept.
		if(value >= 0 && value <= 100)
		{
			this.value = value;
			this.apply();
			return true;
		}
		else
			return false;
	}
	
	/**
	 * Erzeugt einen lesbaren String für diese Option
	 * @return String
	 */
	@Override
	public String format()
	{
		return "" + this.value;
	}
	
	/**
	 * Liest den Standardwert
	 * @return String
	 */
	@Override
	public String getDefault()
	{
		return "100";
	}

	@Override
	public void setDefault()
	{
		this.value = 100;
		this.apply();
	}

	/**
	 * Liest die Wertebeschreibung
	 * @return String
	 */
	@Override
	public String getValues()
	{
		return "0..100";
	}
	
	/**
	 * Wendet die Optionslautstärke auf den Soundhandler an
	 */
	public void apply()
	{
		// Without an audio interface the value is stored but not applied.
		if(Client.CLIENT.getAudioInterface() != null)
			Client.CLIENT.getAudioInterface().alSetVolume(this, (short)(((float)this.value / 100f) * 32767f));
	}

	@Override
	public Slider selector(int x, int y, int w, int h)
	{
		// The slider covers 0..100 with default 100 and applies each change at once.
		return new Slider(x, y, w, h, 0, 0, 100, 100, this.value, new SliderCallback()
		{
			@Override
			public void use(Slider elem, int value)
			{
				Volume.this.value = value;
				Volume.this.apply();
			}
		}, this.display, "%");
	}
}
