package client.packet;

import common.data.Interaction;
import common.data.ItemControl;
import common.network.PacketBuffer;
import common.network.PacketOutgoing;
import common.util.LocalPos;
import common.util.Side;

import java.io.IOException;

/**
 * Packet sent by the client to interact with the world
 */
public class CPacketInteract implements PacketOutgoing {
	/**The item usage*/
	private final ItemControl action;
	/**The side*/
	private final Side side;
	/**The selected entity*/
	private final int entityId;
	/**The block position*/
	private final LocalPos position;
	/**The center offset*/
	private final float offsetX, offsetY, offsetZ;
	/**Whether the item was materialized*/
	private final boolean item;
	/**Whether the item was materialized in DM mode*/
	private final boolean dm;
	/**The interaction mode*/
	private final Interaction mode;
	
	/**
	 * Creates a new CPacketInteract packet
	 * @param action The item usage
	 * @param item Whether the item was materialized
	 * @param dm Whether the item was materialized in DM mode
	 * @param mode The interaction mode
	 */
	public CPacketInteract(ItemControl action, boolean item, boolean dm, Interaction mode) {
		// No block and no entity: side and position stay null and the entity id is -1, so only the
		// flags, mode and id are sent.
		this(action, item, dm, mode, null, null, 0, 0, 0, -1);
	}
	
	/**
	 * Creates a new CPacketInteract packet
	 * @param action The item usage
	 * @param item Whether the item was materialized
	 * @param dm Whether the item was materialized in DM mode
	 * @param mode The interaction mode
	 * @param entityId The entity selected
	 */
	public CPacketInteract(ItemControl action, boolean item, boolean dm, Interaction mode, int entityId) {
		// Entity target: side stays null, so no position or offsets are written for it.
		this(action, item, dm, mode, null, null, 0, 0, 0, entityId);
	}
	
	/**
	 * Creates a new CPacketInteract packet
	 * @param action The item usage
	 * @param item Whether the item was materialized
	 * @param dm Whether the item was materialized in DM mode
	 * @param mode The interaction mode
	 * @param pos The position
	 * @param side The side
	 * @param offsetX The X position within the block
	 * @param offsetY The Y position within the block
	 * @param offsetZ The Z position within the block
	 */
	public CPacketInteract(ItemControl action, boolean item, boolean dm, Interaction mode, LocalPos pos, Side side, float offsetX, float offsetY, float offsetZ) {
		// Block target with no entity, so the id is -1.
		this(action, item, dm, mode, pos, side, offsetX, offsetY, offsetZ, -1);
	}
	
	/**
	 * Creates a new CPacketInteract packet
	 * @param action The item usage
	 * @param item Whether the item was materialized
	 * @param dm Whether the item was materialized in DM mode
	 * @param mode The interaction mode
	 * @param pos The position
	 * @param side The side
	 * @param offsetX The X position within the block
	 * @param offsetY The Y position within the block
	 * @param offsetZ The Z position within the block
	 * @param id ID of the entity selected, or -1
	 */
	private CPacketInteract(ItemControl action, boolean item, boolean dm, Interaction mode, LocalPos pos, Side side, float offsetX, float offsetY, float offsetZ, int id) {
		this.side = side;
		this.position = pos;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.offsetZ = offsetZ;
		this.action = action;
		this.item = item;
		this.dm = dm;
		this.mode = mode;
		this.entityId = id;
	}
	
	@Override
	public void writePacketData(PacketBuffer buf) throws IOException {
		buf.writeEnumValue(action);
		// Bit 0 holds the materialized flag and bit 1 the DM flag; for example, both true gives 3.
		byte flags = 0;
		flags |= (item ? 1 : 0);
		flags |= (dm ? 2 : 0);
		buf.writeByte(flags);
		buf.writeEnumValue(mode);
		// The side marks a block target: the position and offsets are written only when it is
		// non-null, so a side needs a position.
		buf.writeEnumOrNull(side);
		if (side != null) {
			buf.writeBlockPos(position);
			// Offsets go out as sixteenths of a block, truncated to an int; for example, 0.5
			// becomes 8 and 0.99 becomes 15.
			buf.writeByte((int)(offsetX * 16));
			buf.writeByte((int)(offsetY * 16));
			buf.writeByte((int)(offsetZ * 16));
		}
		// The entity id always comes last, whether or not a block was targeted.
		buf.writeVarInt(entityId);
	}

}
