/*
 * Sends an explosion's center, the affected block positions as offsets from that center, and a
 * size flag. At most 256 blocks are kept so the packet stays bounded.
 */
package server.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;
import common.util.LocalPos;
import common.util.Random;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SPacketExplosion implements PacketOutgoing
{
    private double posX;
    private double posY;
    private double posZ;
    private List<LocalPos> blocks;
    private boolean large;

    public SPacketExplosion(double x, double y, double z, List<LocalPos> blocks, boolean large)
    {
        this.posX = x;
        this.posY = y;
        this.posZ = z;
        this.large = large;

        // With more than 256 blocks, 256 random picks go into a set; picks can repeat and repeats
        // collapse, so usually fewer than 256 distinct blocks are sent.
        if (blocks != null && blocks.size() > 256)
        {
            Set<LocalPos> pos = new HashSet<>();
            Random rand = new Random();
            for (int n = 0; n < 256; n ++) {
                pos.add(rand.pick(blocks));
            }
            this.blocks = new ArrayList<>(pos);
            pos.clear();
        }
        else if (blocks != null)
        {
            this.blocks = new ArrayList<>(blocks);
        }
    }
    
	@Override
	public void writePacketData(PacketBuffer buf) throws IOException 
	{
        // The center is narrowed to floats on the wire.
        buf.writeFloat((float)this.posX);
        buf.writeFloat((float)this.posY);
        buf.writeFloat((float)this.posZ);
        // A null list is sent as a count of 0, with no offsets after it.
        buf.writeInt(this.blocks == null ? 0 : this.blocks.size());

        if (this.blocks != null)
        {
            // The origin is cut to an int toward zero, so a center x of -3.7 gives -3, and a block
            // at x -5 is sent as dx -2.
            int originX = (int)this.posX;
            int originY = (int)this.posY;
            int originZ = (int)this.posZ;

            for (LocalPos blockpos : this.blocks)
            {
                int dx = blockpos.getX() - originX;
                int dy = blockpos.getY() - originY;
                int dz = blockpos.getZ() - originZ;
                
                // Each offset is written as a short.
                buf.writeShort(dx);
                buf.writeShort(dy);
                buf.writeShort(dz);
            }
        }

        buf.writeBoolean(large);
	}
}
