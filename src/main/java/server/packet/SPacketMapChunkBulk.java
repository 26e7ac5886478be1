/*
 * Sends several chunks in one packet: first a header for each chunk with its coordinates and its
 * extend values, then every chunk's raw data bytes. All four arrays must have the same length, in
 * the same chunk order.
 */
package server.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;

public class SPacketMapChunkBulk implements PacketOutgoing 
{
    private int[] xPositions;
    private int[] zPositions;
    private int[][] chunksExtend;
    private byte[][] chunksData;

    public SPacketMapChunkBulk(int[] xPositionsIn, int[] zPositionsIn, int[][] extend, byte[][] chunksDataIn)
    {
        this.xPositions = xPositionsIn;
        this.zPositions = zPositionsIn;
        this.chunksExtend = extend;
        this.chunksData = chunksDataIn;
    }
    
	@Override
	public void writePacketData(PacketBuffer buf) throws IOException 
	{
        // The count comes from chunksData, but both loops run over xPositions, so the lengths must
        // match.
        buf.writeVarInt(this.chunksData.length);
        
        // The headers come first for all chunks, so the receiver can learn each chunk's layout
        // before any data arrives.
        for (int z = 0; z < this.xPositions.length; z ++) {
        	buf.writeInt(this.xPositions[z]);
        	buf.writeInt(this.zPositions[z]);
        	buf.writeVarInt(this.chunksExtend[z].length);
            for (int n = 0; n < this.chunksExtend[z].length; n ++) {
            	buf.writeVarInt(this.chunksExtend[z][n]);
            }
        }
        for (int z = 0; z < this.xPositions.length; z ++) {
        	// The data bytes are written with no length prefix, so the receiver must work out each
        	// chunk's size from its header.
        	buf.writeBytes(this.chunksData[z]);
        }
	}
}
