/*
 * Server packet that sets the player's position and angles: three doubles, two floats and a flag
 * byte telling which values are relative, handed to ClientPlayer.handlePlayerPosLook.
 */
package client.packet;

import client.network.ClientPlayer;

import common.data.RelativeFlags;
import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;
import java.util.EnumSet;
import java.util.Set;

public class SPacketPlayerPosLook implements PacketIncoming<ClientPlayer> {
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;
    private Set<RelativeFlags> relative;

    @Override
    public void readPacketData(final PacketBuffer buf) throws IOException {
        this.x = buf.readDouble();
        this.y = buf.readDouble();
        this.z = buf.readDouble();
        this.yaw = buf.readFloat();
        this.pitch = buf.readFloat();
        // Each flag whose bit (at its shift) is set in the final byte is relative.
        int data = buf.readUnsignedByte();
        // A new EnumSet is built on each read; when no bit is set it stays empty, so no value is
        // relative.
        this.relative = EnumSet.noneOf(RelativeFlags.class);
        for (RelativeFlags flag : RelativeFlags.values()) {
            // For a flag whose getShift is 2, a byte of 5 (binary 101) has that bit set, so the
            // flag is added; set bits that match no flag are ignored.
            if ((data & (1 << flag.getShift())) != 0) {
                this.relative.add(flag);
            }
        }
    }

    @Override
    public void processPacket(final ClientPlayer handler) {
        handler.handlePlayerPosLook(this);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }

    public Set<RelativeFlags> getRelative() {
        return relative;
    }
}
