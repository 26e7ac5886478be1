/*
 * Tells the client to remove one effect from an entity. It carries a varint entity id and an
 * effect id mapped through EffectMapping.byId, in the same form as the effect-adding packet, and
 * is forwarded to handleRemoveEntityEffect.
 */
package client.packet;

import client.init.EffectMapping;
import client.network.ClientPlayer;

import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;

public class SPacketRemoveEntityEffect implements PacketIncoming<ClientPlayer> {
    private int entityId;
    private EffectMapping effectId;

    @Override
    public void readPacketData(final PacketBuffer buf) throws IOException {
        this.entityId = buf.readVarInt();
        this.effectId = EffectMapping.byId(buf.readVarInt());
    }

    @Override
    public void processPacket(final ClientPlayer handler) {
        handler.handleRemoveEntityEffect(this);
    }

    public int getEntityId() {
        return entityId;
    }

    public EffectMapping getEffectId() {
        return effectId;
    }
}
