/*
 * Sends a camera's state to the client, copied from a Camera at construction. A null camera leaves
 * every field at its default, so the type is null and only the null marker is written.
 */
package server.packet;

import common.data.CameraType;
import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;

import server.entity.effect.Camera;

public class SPacketCamera implements PacketOutgoing {

    private int radius;
    private float speed;
    private double posX;
    private double posY;
    private double posZ;
    private float yaw;
    private float pitch;
    private CameraType type;
    private boolean fixed;

    public SPacketCamera(Camera camera) {
        if (camera == null)
            return;

        this.radius = camera.radius;
        this.speed = camera.speed;
        this.posX = camera.baseX;
        this.posY = camera.baseY;
        this.posZ = camera.baseZ;
        this.yaw = camera.rotYaw;
        this.pitch = camera.rotPitch;
        this.type = camera.type;
        this.fixed = camera.fixed;
    }

    @Override
    public void writePacketData(PacketBuffer buf) throws IOException {
        buf.writeEnumOrNull(type);

        if (type != null) {
            // Radius and speed are sent only for the moveable, plane and free types; other types
            // go straight to the position.
            if (type == CameraType.MOVEABLE || type == CameraType.PLANE || type == CameraType.FREE) {
                buf.writeVarInt(this.radius);
                buf.writeFloat(this.speed);
            }

            // Position, rotation and the fixed flag follow for every non-null type.
            buf.writeDouble(this.posX);
            buf.writeDouble(this.posY);
            buf.writeDouble(this.posZ);
            buf.writeFloat(this.yaw);
            buf.writeFloat(this.pitch);
            buf.writeBoolean(this.fixed);
        }
    }
}
