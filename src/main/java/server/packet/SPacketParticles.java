/*
 * Sends a particle effect at a position, with one integer argument whose meaning depends on the
 * particle type.
 */
package server.packet;

import common.data.ParticleType;
import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;

public class SPacketParticles implements PacketOutgoing
{
    private ParticleType particleType;
    private float xCoord;
    private float yCoord;
    private float zCoord;
    private int particleArgument;

    public SPacketParticles(ParticleType particleTypeIn, float x, float y, float z, int particleArgumentIn)
    {
        this.particleType = particleTypeIn;
        this.xCoord = x;
        this.yCoord = y;
        this.zCoord = z;
        this.particleArgument = particleArgumentIn;
    }
    
	@Override
	public void writePacketData(PacketBuffer buf) throws IOException 
	{
        // The order is type enum, then x, y, z as floats, then the argument as a varint.
        buf.writeEnumValue(this.particleType);
        buf.writeFloat(this.xCoord);
        buf.writeFloat(this.yCoord);
        buf.writeFloat(this.zCoord);
        buf.writeVarInt(this.particleArgument);
	}

}
