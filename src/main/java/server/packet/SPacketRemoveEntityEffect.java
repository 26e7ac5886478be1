/*
 * Tells the client that a status effect has ended on an entity. It writes the entity id as a
 * var-int, then the effect's enum value.
 */
package server.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;

import server.effect.Effect;
import server.effect.StatusEffect;

public class SPacketRemoveEntityEffect implements PacketOutgoing {
	
	private int entityId;
	private Effect effectId;

	public SPacketRemoveEntityEffect(int entityIdIn, StatusEffect effect) {
		this.entityId = entityIdIn;
		// Only the effect type is kept from the status effect; the rest of its state is not stored
		// or sent.
		this.effectId = effect.getPotion();
	}

	@Override
	public void writePacketData(PacketBuffer buf) throws IOException {
		buf.writeVarInt(entityId);
		buf.writeEnumValue(effectId);
	}
}
