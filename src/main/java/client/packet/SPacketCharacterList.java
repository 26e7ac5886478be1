/*
 * Decodes the server's character list into a map keyed by character id, plus the selected id. Each
 * entry starts with an id and a name. An empty name marks the id as having no character and stores
 * null. Otherwise the description, alignment, optional position, type, level and class follow.
 * processPacket passes the packet to ClientPlayer.handleCharacterList.
 */
package client.packet;

import client.init.RaceMapping;
import client.living.LivingClassClient;
import client.living.PlayerCharacterClient;
import client.network.ClientPlayer;

import common.data.Alignment;
import common.network.PacketBuffer;
import common.network.PacketIncoming;
import common.util.LocalPos;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Packet sent by the server to send the character list
 */
public class SPacketCharacterList implements PacketIncoming<ClientPlayer> {
	/**The list of players*/
	private final Map<Integer, PlayerCharacterClient> players = new HashMap<>();
	/**The selected character*/
	private int selected;

	@Override
	public void readPacketData(PacketBuffer buf) throws IOException {
		// There is no sign check, so a negative count reads no entries and goes straight on to the
		// selected id.
		int n = buf.readVarInt();
		for (int z = 0; z < n; z++) {
			int id = buf.readVarInt();
			String name = buf.readString(32);
			if (name.isEmpty())
				players.put(id, null);
			else {
				String info = buf.readString(4096);
				// An empty description is stored as null rather than as an empty string.
				info = (info.isEmpty() ? null : info);
				Alignment align = buf.readEnumValue(Alignment.values());
				LocalPos pos = null;
				if (buf.readBoolean())
					pos = buf.readBlockPos();
				String type = buf.readString(256);
				int level = buf.readVarInt();
				LivingClassClient clazz = RaceMapping.classById(buf.readVarInt());
				// If an id appears twice, the later entry replaces the earlier one in the map.
				players.put(id, new PlayerCharacterClient(name, info, align, pos, type, level, clazz));
			}
		}
		selected = buf.readVarInt();
	}

	@Override
	public void processPacket(ClientPlayer handler) {
		handler.handleCharacterList(this);
	}
	
	/**Returns all players*/
	public Collection<Map.Entry<Integer, PlayerCharacterClient>> getEntries() {
		// This is the map's live entry view, and HashMap gives no defined iteration order.
		return players.entrySet();
	}
	
	/**Returns the selected character*/
	public int getSelected() {
		return selected;
	}
}
