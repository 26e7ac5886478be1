package server.packet;

import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;

import server.network.Player;

/**
 * Player state from the client. This base packet carries only one flag byte: bit 0 for on-ground
 * and bit 1 for camera. The subclasses read position and/or rotation before that byte and set
 * moving and rotating for what they carry.
 */
public class CPacketPlayer implements PacketIncoming<Player> {

    protected double x;
    protected double y;
    protected double z;
    protected float yaw;
    protected float pitch;
    protected boolean onGround;
    protected boolean camera;
    protected boolean moving;
    protected boolean rotating;

    public CPacketPlayer() {
    }

    @Override
    public void readPacketData(PacketBuffer buf) throws IOException {
        int flags = buf.readUnsignedByte();
        this.onGround = (flags & 1) != 0;
        this.camera = (flags & 2) != 0;
    }

    @Override
    public void processPacket(Player handler) {
        handler.processPlayer(this);
    }

    public double getPositionX() {
        return this.x;
    }

    public double getPositionY() {
        return this.y;
    }

    public double getPositionZ() {
        return this.z;
    }

    public float getYaw() {
        return this.yaw;
    }

    public float getPitch() {
        return this.pitch;
    }

    public boolean isOnGround() {
        return this.onGround;
    }

    public boolean isCamera() {
        return this.camera;
    }

    public boolean isMoving() {
        return this.moving;
    }

    public boolean getRotating() {
        return this.rotating;
    }

    public void setMoving(boolean moving) {
        this.moving = moving;
    }
}
