/*
 * Server packet describing the camera: a type, a position with yaw and pitch, a fixed flag and,
 * for some types, a radius and a speed. readPacketData fills the fields from the buffer in wire
 * order, and processPacket then hands the packet to ClientPlayer.handleCamera, which reads the
 * values back through the getters.
 */
package client.packet;

import client.network.ClientPlayer;

import common.data.CameraType;
import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;

public class SPacketCamera implements PacketIncoming<ClientPlayer> {
    private int radius;
    private float speed;
    private double posX;
    private double posY;
    private double posZ;
    private float yaw;
    private float pitch;
    private CameraType type;
    private boolean fixed;

    @Override
    public void readPacketData(final PacketBuffer buf) throws IOException {
        // When the type comes back null, every other field keeps its default of zero or false.
        this.type = buf.readEnumOrNull(CameraType.values());

        // A null type ends the packet; radius and speed are only sent for the three movable types.
        if (this.type != null) {
            if (this.type == CameraType.MOVEABLE || this.type == CameraType.PLANE || this.type == CameraType.FREE) {
                this.radius = buf.readVarInt();
                this.speed = buf.readFloat();
            }

            // Position, angles and the fixed flag follow for every non-null type; for the other
            // types, radius and speed stay zero.
            this.posX = buf.readDouble();
            this.posY = buf.readDouble();
            this.posZ = buf.readDouble();
            this.yaw = buf.readFloat();
            this.pitch = buf.readFloat();
            this.fixed = buf.readBoolean();
        }
    }

    @Override
    public void processPacket(final ClientPlayer handler) {
        handler.handleCamera(this);
    }

    /**
     * Zero unless the type is MOVEABLE, PLANE or FREE.
     */
    public int getRadius() {
        return radius;
    }

    public float getSpeed() {
        return speed;
    }

    public double getX() {
        return posX;
    }

    public double getY() {
        return posY;
    }

    public double getZ() {
        return posZ;
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }

    public CameraType getType() {
        return type;
    }

    public boolean getFixed() {
        return fixed;
    }
}
