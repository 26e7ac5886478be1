/*
 * Sends a player position and look, with a set of flags, packed into one byte, that marks which
 * values are relative.
 */
package server.packet;

import common.data.RelativeFlags;
import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;
import java.util.Set;

public class SPacketPlayerPosLook implements PacketOutgoing
{
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;
    private Set<RelativeFlags> relative;

    /**
     * Sets one bit per flag at the position given by getShift(); flags with shifts 0 and 3 give 9,
     * and an empty set gives 0.
     */
    private static int encodeRelative(Set<RelativeFlags> relative)
    {
        int data = 0;
        for (RelativeFlags flag : relative) {
        	data |= (1 << flag.getShift());
        }
        return data;
    }

    public SPacketPlayerPosLook(double xIn, double yIn, double zIn, float yawIn, float pitchIn, Set<RelativeFlags> relative)
    {
        this.x = xIn;
        this.y = yIn;
        this.z = zIn;
        this.yaw = yawIn;
        this.pitch = pitchIn;
        this.relative = relative;
    }
    
	@Override
	public void writePacketData(PacketBuffer buf) throws IOException 
	{
        // The coordinates are doubles and the angles are floats, followed by the flag byte.
        buf.writeDouble(this.x);
        buf.writeDouble(this.y);
        buf.writeDouble(this.z);
        buf.writeFloat(this.yaw);
        buf.writeFloat(this.pitch);
        buf.writeByte(encodeRelative(this.relative));
	}
}
