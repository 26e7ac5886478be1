/*
 * Holds a square grid of colours, density pixels on a side, stored row by row and all starting as
 * opaque black. The whole grid is sent to clients in the description packet.
 */
package server.tileentity;

import common.network.PacketOutgoing;

import java.util.Arrays;

import server.packet.SPacketUpdateDisplay;

public class TileEntityDisplay extends TileEntity
{
	public final int density;
	public int[] data;
	
	public TileEntityDisplay(int density){
		this.density=density;
		data=new int[density*density];
		Arrays.fill(data,0xFF000000);
	}

	public PacketOutgoing getDescriptionPacket()
    {
        return new SPacketUpdateDisplay(this.density,this.pos,data);
    }
	
	public void setPixel(int x, int y, int color){
		// The row-major index is x + y*density, so with density 16 the pixel (3,2) is at 35. The
		// top byte is always forced to 0xFF, making each pixel fully opaque.
		data[x+y*density]=color|0xFF000000;
	}
}
