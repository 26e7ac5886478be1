/*
 * Receives a dimension from the client and passes it to processDimension. Decoding is done
 * entirely by GeneratorData.read, and the class has no writer, so GeneratorData alone defines the
 * wire layout.
 */
package server.packet;

import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;

import server.dimension.Dimension;
import server.dimension.GeneratorData;
import server.network.Player;

public class CPacketDimension implements PacketIncoming<Player> {

    private Dimension dimension;

    @Override
    public void readPacketData(PacketBuffer buf) throws IOException {
        this.dimension = GeneratorData.read(buf);
    }

    @Override
    public void processPacket(Player handler) {
        handler.processDimension(this);
    }

    public Dimension getDimension() {
        return this.dimension;
    }
}
