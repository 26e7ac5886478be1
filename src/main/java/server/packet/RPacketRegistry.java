/*
 * Sends a registry payload that was serialized beforehand, writing the stored bytes unchanged. The
 * nested records group entry fields: texture ids with width, height and int data, stack ids with a
 * size, recipes with a tier and input and output stacks, species, parts and part categories with
 * their slots, and items with a block string.
 */
package server.packet;

import common.assets.Part;
import common.assets.PartSlot;
import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;

import server.item.Item;
import server.living.Species;

public class RPacketRegistry implements PacketOutgoing {

    public record TextureInfo(String id, int width, int height, int[] data) {
    }

    public record StackInfo(String id, int size) {
    }

    public record Recipe(int tier, StackInfo[] inputs, StackInfo[] outputs) {
    }

    public record RaceInfo(Species species, String base, boolean isBase) {
    }

    public record PartsInfo(String id, Part part, PartSlot slot, String category) {
    }

    public record PartCategoryInfo(String id, PartSlot slot, String name) {
    }

    public record ItemInfo(Item item, String block) {
    }

    private final byte[] payload;

    public RPacketRegistry(byte[] payload) {
        this.payload = payload;
    }

    @Override
    public void writePacketData(PacketBuffer buf) throws IOException {
        // The array is written as given, so it must be fully built before the packet is sent.
        buf.writeByteArray(this.payload);
    }

}
