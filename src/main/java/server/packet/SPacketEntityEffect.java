/*
 * Copies a status effect's type, amplifier, duration and remaining time when the packet is built,
 * then sends them after the entity id.
 */
package server.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;

import server.effect.Effect;
import server.effect.StatusEffect;

public class SPacketEntityEffect implements PacketOutgoing
{
    private int entityId;
    private Effect effectId;
    private int amplifier;
    private int duration;
    private int remaining;

    public SPacketEntityEffect(int entityIdIn, StatusEffect effect)
    {
        this.entityId = entityIdIn;
        // The field holds the Effect enum from getPotion(), not a number, and it is sent with
        // writeEnumValue.
        this.effectId = effect.getPotion();
        this.amplifier = effect.getAmplifier();
        this.duration = effect.getDuration();
        this.remaining = effect.getRemaining();
    }
    
	@Override
	public void writePacketData(PacketBuffer buf) throws IOException 
	{
        // The order is entity id, effect, amplifier, duration, remaining; every field except the
        // effect is a varint.
        buf.writeVarInt(this.entityId);
        buf.writeEnumValue(effectId);
        buf.writeVarInt(this.amplifier);
        buf.writeVarInt(this.duration);
        buf.writeVarInt(this.remaining);
	}
}
