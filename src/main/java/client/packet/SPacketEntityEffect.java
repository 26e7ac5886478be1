/*
 * Carries an effect applied to an entity: the entity id, the effect looked up through
 * EffectMapping by its numeric id, and three varints for amplifier, duration and remaining time.
 * They are read in that order and handed to handleEntityEffect.
 */
package client.packet;

import client.init.EffectMapping;
import client.network.ClientPlayer;

import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;

public class SPacketEntityEffect implements PacketIncoming<ClientPlayer> {
    private int entityId;
    private EffectMapping effectId;
    private int amplifier;
    private int duration;
    private int remaining;

    @Override
    public void readPacketData(final PacketBuffer buf) throws IOException {
        this.entityId = buf.readVarInt();
        // The wire id is mapped here, so the handler gets an EffectMapping rather than the raw
        // number.
        this.effectId = EffectMapping.byId(buf.readVarInt());
        this.amplifier = buf.readVarInt();
        this.duration = buf.readVarInt();
        this.remaining = buf.readVarInt();
    }

    @Override
    public void processPacket(final ClientPlayer handler) {
        handler.handleEntityEffect(this);
    }

    public int getEntityId() {
        return entityId;
    }

    public EffectMapping getEffectId() {
        return effectId;
    }

    public int getAmplifier() {
        return amplifier;
    }

    public int getDuration() {
        return duration;
    }

    public int getRemaining() {
        return remaining;
    }
}
