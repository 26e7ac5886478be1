/*
 * Reads the registry payload from the server as a single opaque byte array; processPacket then
 * passes the packet to ClientSyncHandler.handleRegistry, which can fetch the bytes through
 * getPayload. readPacketData must run first, or getPayload returns null. The nested records are
 * plain data holders.
 */
package client.packet;

import client.item.ItemClient;
import client.living.SpeciesClient;
import client.network.ClientSyncHandler;

import common.assets.Part;
import common.assets.PartSlot;
import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;

/**
 * Packet sent by the server to synchronize registry data
 */
public class RPacketRegistry implements PacketIncoming<ClientSyncHandler> {
	/**The payload data*/
	private byte[] payload;
	
	@Override
	public void readPacketData(PacketBuffer buf) throws IOException {
		payload = buf.readByteArray();
	}

	@Override
	public void processPacket(ClientSyncHandler handler) {
		handler.handleRegistry(this);
	}
	
	/**Returns the payload data*/
	public byte[] getPayload() {
		// Returns the stored array itself, so changes made by the caller are seen by later calls.
		return payload;
	}
	
	
	/**
	 * The int array is held by reference, so the generated equals and hashCode compare array
	 * identity, not pixel contents.
	 */
	public record TextureInfo(String id, int width, int height, int[] data) {}
	public record StackInfo(String id, int size) {}
	public record Recipe(int tier, StackInfo[] inputs, StackInfo[] outputs) {}
	public record RaceInfo(SpeciesClient species, String base, boolean isBase) {}
	public record PartsInfo(String id, Part part, PartSlot slot, String category) {}
	public record PartCategoryInfo(String id, PartSlot slot, String name) {}
	public record ItemInfo(ItemClient item, String block) {}

}
