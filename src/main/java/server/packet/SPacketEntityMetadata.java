/*
 * Sends an entity's watched data values, either all of them or only the changed ones, as
 * DataWatcher chooses.
 */
package server.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;
import java.util.List;

import server.entity.DataWatcher;

public class SPacketEntityMetadata implements PacketOutgoing {

    private int entityId;
    private List<DataWatcher.WatchableObject> data;

    public SPacketEntityMetadata(int entityIdIn, DataWatcher watcher, boolean all) {
        this.entityId = entityIdIn;
        // The list is fetched from the watcher when the packet is built; all=true sends every
        // watched value, false sends only getChanged().
        if (all) {
            this.data = watcher.getAllWatched();
        } else {
            this.data = watcher.getChanged();
        }
    }

	@Override
	public void writePacketData(PacketBuffer buf) throws IOException {
        buf.writeVarInt(this.entityId);
        // DataWatcher writes the list, so this packet adds only the varint entity id in front of
        // it.
        DataWatcher.writeWatchedListToPacketBuffer(this.data, buf);
	}
}
