/*
 * Tile entity for a sign, holding four empty text lines and a standing flag.
 */
package client.block;

public class ClientSign extends TileEntityClient
{
	public final boolean standing;
	public final String[] text = new String[] {"", "", "", ""};

	public ClientSign(boolean standing)
	{
		this.standing = standing;
	}

	@Override
	public int getColor()
	{
		return 0x00ffff;
	}
}
