/*
 * Defines the server side of the network protocol. makeHandler lists, for each connection state,
 * which packet classes the server reads (incoming) and writes (outgoing). writeItemStack encodes
 * an item stack into a packet buffer. The states follow the login flow seen in the handlers:
 * HANDSHAKE accepts only the handshake, SYNC carries the registry exchange and its disconnect
 * packet, and PLAY carries all game traffic. writeItemStack writes no tags or lengths for its
 * optional parts, so whoever decodes it must apply the same flags and the same item capabilities.
 */
package server.network;

import common.data.ConnectState;
import common.network.PacketBuffer;
import common.network.ProtocolHandler;

import server.init.ItemMap;
import server.item.ItemStack;
import server.packet.CPacketAction;
import server.packet.CPacketCheat;
import server.packet.CPacketComplete;
import server.packet.CPacketDimension;
import server.packet.CPacketForm;
import server.packet.CPacketInput;
import server.packet.CPacketInteract;
import server.packet.CPacketKeepAlive;
import server.packet.CPacketMessage;
import server.packet.CPacketPart;
import server.packet.CPacketPlayer;
import server.packet.CPacketPlayerLook;
import server.packet.CPacketPlayerPosLook;
import server.packet.CPacketPlayerPosition;
import server.packet.CPacketSign;
import server.packet.HPacketHandshake;
import server.packet.LPacketAcknowledge;
import server.packet.RPacketDisconnect;
import server.packet.RPacketRegistry;
import server.packet.SPacketBlockChange;
import server.packet.SPacketCamera;
import server.packet.SPacketCharacterEditor;
import server.packet.SPacketCharacterList;
import server.packet.SPacketChunkData;
import server.packet.SPacketCloseWindow;
import server.packet.SPacketConnectAdd;
import server.packet.SPacketConnectList;
import server.packet.SPacketConnectRemove;
import server.packet.SPacketConnectSelect;
import server.packet.SPacketDestroyBlock;
import server.packet.SPacketDestroyEntities;
import server.packet.SPacketDimension;
import server.packet.SPacketDisconnect;
import server.packet.SPacketDisplayForm;
import server.packet.SPacketEntity;
import server.packet.SPacketEntityAttach;
import server.packet.SPacketEntityEffect;
import server.packet.SPacketEntityEquipment;
import server.packet.SPacketEntityHeadLook;
import server.packet.SPacketEntityLook;
import server.packet.SPacketEntityLookMove;
import server.packet.SPacketEntityMetadata;
import server.packet.SPacketEntityRelMove;
import server.packet.SPacketEntityStatus;
import server.packet.SPacketEntityTeleport;
import server.packet.SPacketEntityVelocity;
import server.packet.SPacketExplosion;
import server.packet.SPacketExterminate;
import server.packet.SPacketHeldItemChange;
import server.packet.SPacketKeepAlive;
import server.packet.SPacketMapChunkBulk;
import server.packet.SPacketMessage;
import server.packet.SPacketMode;
import server.packet.SPacketMultiBlockChange;
import server.packet.SPacketOpenWindow;
import server.packet.SPacketParticles;
import server.packet.SPacketPlayMidi;
import server.packet.SPacketPlayerAbilities;
import server.packet.SPacketPlayerListItem;
import server.packet.SPacketPlayerPosLook;
import server.packet.SPacketRemoveEntityEffect;
import server.packet.SPacketServerConfig;
import server.packet.SPacketServerTick;
import server.packet.SPacketSetExperience;
import server.packet.SPacketSetSlot;
import server.packet.SPacketSignEditorOpen;
import server.packet.SPacketSoundEffect;
import server.packet.SPacketSpawnGlobalEntity;
import server.packet.SPacketSpawnMob;
import server.packet.SPacketSpawnObject;
import server.packet.SPacketTabComplete;
import server.packet.SPacketTickRate;
import server.packet.SPacketTimeUpdate;
import server.packet.SPacketUpdateDisplay;
import server.packet.SPacketUpdateHealth;
import server.packet.SPacketUpdateSign;
import server.packet.SPacketUseCooldown;
import server.packet.SPacketWindowItems;
import server.packet.SPacketWindowProperty;
import server.packet.SPacketWorldId;
import server.packet.SPacketWorldProperty;

/**
 * Hier wird ein ProtocolHandler aufgebaut, der Pakettypen beinhaltet und serverseitig mithilfe einer NetConnection lesen und senden kann.
 */
public class ProtocolServer {
	/**
	 * Baut einen Protokoll-Handler auf, der für dieses Netzwerkprotokoll verwendet wird.
	 */
	public static ProtocolHandler<ConnectState> makeHandler() {
		// The handler starts in HANDSHAKE and is given every ConnectState value. Each incoming or
		// outgoing call binds one packet class to one state. Because a class is registered only
		// under the state named here, HandshakeHandler switches to SYNC before sending
		// RPacketDisconnect. A new packet type needs an entry under the state in which it is sent
		// or received. The handshake matches processHandshake in HandshakeHandler, and
		// LPacketAcknowledge matches processAcknowledge in SyncHandler.
		return new ProtocolHandler<>(ConnectState.HANDSHAKE, ConnectState.values())
		.incoming(ConnectState.HANDSHAKE, HPacketHandshake.class)
		.outgoing(ConnectState.SYNC, RPacketDisconnect.class)
		.outgoing(ConnectState.SYNC, RPacketRegistry.class)
		.incoming(ConnectState.SYNC, LPacketAcknowledge.class)
		.outgoing(ConnectState.PLAY, SPacketKeepAlive.class)
		.outgoing(ConnectState.PLAY, SPacketWorldId.class)
		.outgoing(ConnectState.PLAY, SPacketMessage.class)
		.outgoing(ConnectState.PLAY, SPacketTimeUpdate.class)
		.outgoing(ConnectState.PLAY, SPacketEntityEquipment.class)
		.outgoing(ConnectState.PLAY, SPacketUpdateHealth.class)
		.outgoing(ConnectState.PLAY, SPacketMode.class)
		.outgoing(ConnectState.PLAY, SPacketPlayerPosLook.class)
		.outgoing(ConnectState.PLAY, SPacketHeldItemChange.class)
		.outgoing(ConnectState.PLAY, SPacketSpawnObject.class)
		.outgoing(ConnectState.PLAY, SPacketSpawnMob.class)
		.outgoing(ConnectState.PLAY, SPacketEntityVelocity.class)
		.outgoing(ConnectState.PLAY, SPacketDestroyEntities.class)
		.outgoing(ConnectState.PLAY, SPacketEntity.class)
		.outgoing(ConnectState.PLAY, SPacketEntityRelMove.class)
		.outgoing(ConnectState.PLAY, SPacketEntityLook.class)
		.outgoing(ConnectState.PLAY, SPacketEntityLookMove.class)
		.outgoing(ConnectState.PLAY, SPacketEntityTeleport.class)
		.outgoing(ConnectState.PLAY, SPacketEntityHeadLook.class)
		.outgoing(ConnectState.PLAY, SPacketEntityStatus.class)
		.outgoing(ConnectState.PLAY, SPacketEntityAttach.class)
		.outgoing(ConnectState.PLAY, SPacketEntityMetadata.class)
		.outgoing(ConnectState.PLAY, SPacketEntityEffect.class)
		.outgoing(ConnectState.PLAY, SPacketRemoveEntityEffect.class)
		.outgoing(ConnectState.PLAY, SPacketSetExperience.class)
		.outgoing(ConnectState.PLAY, SPacketChunkData.class)
		.outgoing(ConnectState.PLAY, SPacketMultiBlockChange.class)
		.outgoing(ConnectState.PLAY, SPacketBlockChange.class)
		.outgoing(ConnectState.PLAY, SPacketMapChunkBulk.class)
		.outgoing(ConnectState.PLAY, SPacketExplosion.class)
		.outgoing(ConnectState.PLAY, SPacketDestroyBlock.class)
		.outgoing(ConnectState.PLAY, SPacketSoundEffect.class)
		.outgoing(ConnectState.PLAY, SPacketParticles.class)
		.outgoing(ConnectState.PLAY, SPacketWorldProperty.class)
		.outgoing(ConnectState.PLAY, SPacketSpawnGlobalEntity.class)
		.outgoing(ConnectState.PLAY, SPacketOpenWindow.class)
		.outgoing(ConnectState.PLAY, SPacketCloseWindow.class)
		.outgoing(ConnectState.PLAY, SPacketSetSlot.class)
		.outgoing(ConnectState.PLAY, SPacketWindowItems.class)
		.outgoing(ConnectState.PLAY, SPacketWindowProperty.class)
		.outgoing(ConnectState.PLAY, SPacketUpdateSign.class)
		.outgoing(ConnectState.PLAY, SPacketUpdateDisplay.class)
		.outgoing(ConnectState.PLAY, SPacketSignEditorOpen.class)
		.outgoing(ConnectState.PLAY, SPacketPlayerListItem.class)
		.outgoing(ConnectState.PLAY, SPacketPlayerAbilities.class)
		.outgoing(ConnectState.PLAY, SPacketTabComplete.class)
		.outgoing(ConnectState.PLAY, SPacketDisconnect.class)
		.outgoing(ConnectState.PLAY, SPacketCamera.class)
		.outgoing(ConnectState.PLAY, SPacketCharacterList.class)
		.outgoing(ConnectState.PLAY, SPacketServerTick.class)
		.outgoing(ConnectState.PLAY, SPacketDisplayForm.class)
		.outgoing(ConnectState.PLAY, SPacketServerConfig.class)
		.outgoing(ConnectState.PLAY, SPacketExterminate.class)
		.outgoing(ConnectState.PLAY, SPacketPlayMidi.class)
		.outgoing(ConnectState.PLAY, SPacketUseCooldown.class)
		.outgoing(ConnectState.PLAY, SPacketTickRate.class)
		.outgoing(ConnectState.PLAY, SPacketConnectList.class)
		.outgoing(ConnectState.PLAY, SPacketConnectAdd.class)
		.outgoing(ConnectState.PLAY, SPacketConnectRemove.class)
		.outgoing(ConnectState.PLAY, SPacketConnectSelect.class)
		.outgoing(ConnectState.PLAY, SPacketCharacterEditor.class)
		.outgoing(ConnectState.PLAY, SPacketDimension.class)
		.incoming(ConnectState.PLAY, CPacketKeepAlive.class)
		.incoming(ConnectState.PLAY, CPacketMessage.class)
		.incoming(ConnectState.PLAY, CPacketAction.class)
		.incoming(ConnectState.PLAY, CPacketPlayer.class)
		.incoming(ConnectState.PLAY, CPacketPlayerPosition.class)
		.incoming(ConnectState.PLAY, CPacketPlayerLook.class)
		.incoming(ConnectState.PLAY, CPacketPlayerPosLook.class)
		.incoming(ConnectState.PLAY, CPacketInteract.class)
		.incoming(ConnectState.PLAY, CPacketInput.class)
		.incoming(ConnectState.PLAY, CPacketCheat.class)
		.incoming(ConnectState.PLAY, CPacketComplete.class)
		.incoming(ConnectState.PLAY, CPacketPart.class)
		.incoming(ConnectState.PLAY, CPacketSign.class)
		.incoming(ConnectState.PLAY, CPacketForm.class)
		.incoming(ConnectState.PLAY, CPacketDimension.class)
		.build();
	}

	/**
	 * Schreibt einen Item-Stack in einen PacketBuffer.
	 * @param buffer PacketBuffer
	 * @param stack Zu schreibender Stack (null, falls leer)
	 * @param props Eigenschaften des Items (null für keine)
	 * @param full Ob Schaden, Anzeigename und Eigenschaften geschrieben werden sollen
	 * @param amount Ob die Stapelgröße geschrieben werden soll
	 */
	public static void writeItemStack(PacketBuffer buffer, ItemStack stack, ItemStack.ItemProperty[] props, boolean full, boolean amount) {
		// A null stack is written as the id -1 and nothing else, whatever the flags, so -1 marks
		// an empty stack.
		if (stack == null) {
			buffer.writeShort(-1);
		} else {
			// The item's numeric id from ItemMap is written as a short, so ids must fit in the
			// short range and must not be -1.
			buffer.writeShort(ItemMap.getId(stack.getItem()));

			// The stack size is written only when amount is set, and nothing marks its absence, so
			// both sides must agree on this flag.
			if (amount) {
				buffer.writeVarInt(stack.getSize());
			}

			// The colour depends on the item, not on a flag: dyeable items carry it even when full
			// is false.
			if (stack.getItem().canBeDyed()) {
				buffer.writeVarInt(stack.getRawColor());
			}

			// With full false the encoding ends after id, size and colour. For example, a dyeable,
			// non-damageable item with amount set and full clear gives a short id, a varint size
			// and a varint colour.
			if (!full) {
				return;
			}

			// Damage follows only for items that can be damaged, again without any marker.
			if (stack.getItem().canBeDamaged()) {
				buffer.writeVarInt(stack.getDamage());
			}

			// A stack without a display name writes an empty string, so an empty name and no name
			// encode the same way.
			buffer.writeString(stack.hasDisplayName() ? stack.getDisplayName() : "");

			// The count comes first; a null array and an empty array both write 0 and no entries.
			buffer.writeVarInt(props == null ? 0 : props.length);

			if (props != null) {
				for (ItemStack.ItemProperty prop : props) {
					// Each property is written as a texture string, then a description string,
					// then its colour as a four-byte int.
					buffer.writeString(prop.texture());
					buffer.writeString(prop.desc());
					buffer.writeInt(prop.color());
				}
			}
		}
	}

}
