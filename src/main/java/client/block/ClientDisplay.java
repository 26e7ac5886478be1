/*
 * Tile entity holding a density-by-density colour grid, filled with 0xff000000, and an update
 * timestamp.
 */
package client.block;

import java.util.Arrays;

public class ClientDisplay extends TileEntityClient
{
	public final int density;
	public int[] data;
	public long lastUpdated;

	public ClientDisplay(int density)
	{
		this.density = density;
		this.data = new int[density * density];
		Arrays.fill(data, 0xff000000);
	}

	@Override
	public int getColor()
	{
		return 0x00ff00;
	}
}
