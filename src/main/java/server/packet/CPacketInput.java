package server.packet;

import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;

import server.network.Player;

/**
 * Client movement input: strafe and forward speed as floats, then one flag byte with bit 0 for
 * jumping, bit 1 for sneaking and bit 2 for camera input.
 */
public class CPacketInput implements PacketIncoming<Player> {

    private float strafeSpeed;
    private float forwardSpeed;
    private boolean jumping;
    private boolean sneaking;
    private boolean camera;

    public CPacketInput() {
    }

    @Override
    public void readPacketData(PacketBuffer buf) throws IOException {
        this.strafeSpeed = buf.readFloat();
        this.forwardSpeed = buf.readFloat();
        byte flags = buf.readByte();
        this.jumping = (flags & 1) != 0;
        this.sneaking = (flags & 2) != 0;
        this.camera = (flags & 4) != 0;
    }

    @Override
    public void processPacket(Player handler) {
        handler.processInput(this);
    }

    public float getStrafeSpeed() {
        return this.strafeSpeed;
    }

    public float getForwardSpeed() {
        return this.forwardSpeed;
    }

    public boolean isJumping() {
        return this.jumping;
    }

    public boolean isSneaking() {
        return this.sneaking;
    }

    public boolean isCamera() {
        return this.camera;
    }
}
