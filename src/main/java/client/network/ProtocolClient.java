/*
 * Builds the client's packet table and decodes item stacks from server packet data. makeHandler
 * registers packet classes per connection state, starting in HANDSHAKE: incoming entries for
 * packets read from the server and outgoing entries for packets this client writes. The SYNC
 * entries are the ones ClientSyncHandler handles and sends. readItemStack reads a stack whose
 * layout depends on the item's abilities and on two caller flags.
 */
package client.network;

import java.util.ArrayList;
import java.util.List;

import client.init.ItemMapping;
import client.item.ItemStackClient;
import client.item.ItemStackClient.ItemProperty;
import client.packet.CPacketAction;
import client.packet.CPacketCheat;
import client.packet.CPacketComplete;
import client.packet.CPacketDimension;
import client.packet.CPacketForm;
import client.packet.CPacketInput;
import client.packet.CPacketInteract;
import client.packet.CPacketKeepAlive;
import client.packet.CPacketMessage;
import client.packet.CPacketPart;
import client.packet.CPacketPlayer;
import client.packet.CPacketPlayerLook;
import client.packet.CPacketPlayerPosLook;
import client.packet.CPacketPlayerPosition;
import client.packet.CPacketSign;
import client.packet.HPacketHandshake;
import client.packet.LPacketAcknowledge;
import client.packet.RPacketDisconnect;
import client.packet.RPacketRegistry;
import client.packet.SPacketBlockChange;
import client.packet.SPacketCamera;
import client.packet.SPacketCharacterEditor;
import client.packet.SPacketCharacterList;
import client.packet.SPacketChunkData;
import client.packet.SPacketCloseWindow;
import client.packet.SPacketConnectAdd;
import client.packet.SPacketConnectList;
import client.packet.SPacketConnectRemove;
import client.packet.SPacketConnectSelect;
import client.packet.SPacketDestroyBlock;
import client.packet.SPacketDestroyEntities;
import client.packet.SPacketDimension;
import client.packet.SPacketDisconnect;
import client.packet.SPacketDisplayForm;
import client.packet.SPacketEntity;
import client.packet.SPacketEntityAttach;
import client.packet.SPacketEntityEffect;
import client.packet.SPacketEntityEquipment;
import client.packet.SPacketEntityHeadLook;
import client.packet.SPacketEntityLook;
import client.packet.SPacketEntityLookMove;
import client.packet.SPacketEntityMetadata;
import client.packet.SPacketEntityRelMove;
import client.packet.SPacketEntityStatus;
import client.packet.SPacketEntityTeleport;
import client.packet.SPacketEntityVelocity;
import client.packet.SPacketExplosion;
import client.packet.SPacketExterminated;
import client.packet.SPacketHeldItemChange;
import client.packet.SPacketKeepAlive;
import client.packet.SPacketMapChunkBulk;
import client.packet.SPacketMessage;
import client.packet.SPacketMode;
import client.packet.SPacketMultiBlockChange;
import client.packet.SPacketOpenWindow;
import client.packet.SPacketParticles;
import client.packet.SPacketPlayMidi;
import client.packet.SPacketPlayerAbilities;
import client.packet.SPacketPlayerListItem;
import client.packet.SPacketPlayerPosLook;
import client.packet.SPacketRemoveEntityEffect;
import client.packet.SPacketServerConfig;
import client.packet.SPacketServerTick;
import client.packet.SPacketSetExperience;
import client.packet.SPacketSetSlot;
import client.packet.SPacketSignEditorOpen;
import client.packet.SPacketSoundEffect;
import client.packet.SPacketSpawnGlobalEntity;
import client.packet.SPacketSpawnMob;
import client.packet.SPacketSpawnObject;
import client.packet.SPacketTabComplete;
import client.packet.SPacketTickRate;
import client.packet.SPacketTimeUpdate;
import client.packet.SPacketUpdateDisplay;
import client.packet.SPacketUpdateHealth;
import client.packet.SPacketUpdateSign;
import client.packet.SPacketUseCooldown;
import client.packet.SPacketWindowItems;
import client.packet.SPacketWindowProperty;
import client.packet.SPacketWorldId;
import client.packet.SPacketWorldProperty;

import common.data.ConnectState;
import common.network.PacketBuffer;
import common.network.ProtocolHandler;

/**
 * Enumeration aller Pakete
 */
public class ProtocolClient {
    /**
     * Returns a new handler on each call. Every ConnectState value is passed in, and each packet
     * class is registered under exactly one state and direction. A packet added in one of the
     * packet files therefore needs its own entry here under the state in which it is exchanged.
     */
    public static ProtocolHandler<ConnectState> makeHandler() {
        // The SYNC block has to stay in step with ClientSyncHandler. It receives RPacketDisconnect
        // and RPacketRegistry and answers with LPacketAcknowledge before switching the connection
        // to PLAY.
        return new ProtocolHandler<>(ConnectState.HANDSHAKE, ConnectState.values())
            // HANDSHAKE
            .outgoing(ConnectState.HANDSHAKE, HPacketHandshake.class)
            // SYNC
            .incoming(ConnectState.SYNC, RPacketDisconnect.class)
            .incoming(ConnectState.SYNC, RPacketRegistry.class)
            .outgoing(ConnectState.SYNC, LPacketAcknowledge.class)
            // PLAY
            .incoming(ConnectState.PLAY, SPacketKeepAlive.class)
            .incoming(ConnectState.PLAY, SPacketWorldId.class)
            .incoming(ConnectState.PLAY, SPacketMessage.class)
            .incoming(ConnectState.PLAY, SPacketTimeUpdate.class)
            .incoming(ConnectState.PLAY, SPacketEntityEquipment.class)
            .incoming(ConnectState.PLAY, SPacketUpdateHealth.class)
            .incoming(ConnectState.PLAY, SPacketMode.class)
            .incoming(ConnectState.PLAY, SPacketPlayerPosLook.class)
            .incoming(ConnectState.PLAY, SPacketHeldItemChange.class)
            .incoming(ConnectState.PLAY, SPacketSpawnObject.class)
            .incoming(ConnectState.PLAY, SPacketSpawnMob.class)
            .incoming(ConnectState.PLAY, SPacketEntityVelocity.class)
            .incoming(ConnectState.PLAY, SPacketDestroyEntities.class)
            .incoming(ConnectState.PLAY, SPacketEntity.class)
            .incoming(ConnectState.PLAY, SPacketEntityRelMove.class)
            .incoming(ConnectState.PLAY, SPacketEntityLook.class)
            .incoming(ConnectState.PLAY, SPacketEntityLookMove.class)
            .incoming(ConnectState.PLAY, SPacketEntityTeleport.class)
            .incoming(ConnectState.PLAY, SPacketEntityHeadLook.class)
            .incoming(ConnectState.PLAY, SPacketEntityStatus.class)
            .incoming(ConnectState.PLAY, SPacketEntityAttach.class)
            .incoming(ConnectState.PLAY, SPacketEntityMetadata.class)
            .incoming(ConnectState.PLAY, SPacketEntityEffect.class)
            .incoming(ConnectState.PLAY, SPacketRemoveEntityEffect.class)
            .incoming(ConnectState.PLAY, SPacketSetExperience.class)
            .incoming(ConnectState.PLAY, SPacketChunkData.class)
            .incoming(ConnectState.PLAY, SPacketMultiBlockChange.class)
            .incoming(ConnectState.PLAY, SPacketBlockChange.class)
            .incoming(ConnectState.PLAY, SPacketMapChunkBulk.class)
            .incoming(ConnectState.PLAY, SPacketExplosion.class)
            .incoming(ConnectState.PLAY, SPacketDestroyBlock.class)
            .incoming(ConnectState.PLAY, SPacketSoundEffect.class)
            .incoming(ConnectState.PLAY, SPacketParticles.class)
            .incoming(ConnectState.PLAY, SPacketWorldProperty.class)
            .incoming(ConnectState.PLAY, SPacketSpawnGlobalEntity.class)
            .incoming(ConnectState.PLAY, SPacketOpenWindow.class)
            .incoming(ConnectState.PLAY, SPacketCloseWindow.class)
            .incoming(ConnectState.PLAY, SPacketSetSlot.class)
            .incoming(ConnectState.PLAY, SPacketWindowItems.class)
            .incoming(ConnectState.PLAY, SPacketWindowProperty.class)
            .incoming(ConnectState.PLAY, SPacketUpdateSign.class)
            .incoming(ConnectState.PLAY, SPacketUpdateDisplay.class)
            .incoming(ConnectState.PLAY, SPacketSignEditorOpen.class)
            .incoming(ConnectState.PLAY, SPacketPlayerListItem.class)
            .incoming(ConnectState.PLAY, SPacketPlayerAbilities.class)
            .incoming(ConnectState.PLAY, SPacketTabComplete.class)
            .incoming(ConnectState.PLAY, SPacketDisconnect.class)
            .incoming(ConnectState.PLAY, SPacketCamera.class)
            .incoming(ConnectState.PLAY, SPacketCharacterList.class)
            .incoming(ConnectState.PLAY, SPacketServerTick.class)
            .incoming(ConnectState.PLAY, SPacketDisplayForm.class)
            .incoming(ConnectState.PLAY, SPacketServerConfig.class)
            .incoming(ConnectState.PLAY, SPacketExterminated.class)
            .incoming(ConnectState.PLAY, SPacketPlayMidi.class)
            .incoming(ConnectState.PLAY, SPacketUseCooldown.class)
            .incoming(ConnectState.PLAY, SPacketTickRate.class)
            .incoming(ConnectState.PLAY, SPacketConnectList.class)
            .incoming(ConnectState.PLAY, SPacketConnectAdd.class)
            .incoming(ConnectState.PLAY, SPacketConnectRemove.class)
            .incoming(ConnectState.PLAY, SPacketConnectSelect.class)
            .incoming(ConnectState.PLAY, SPacketCharacterEditor.class)
            .incoming(ConnectState.PLAY, SPacketDimension.class)
            .outgoing(ConnectState.PLAY, CPacketKeepAlive.class)
            .outgoing(ConnectState.PLAY, CPacketMessage.class)
            .outgoing(ConnectState.PLAY, CPacketAction.class)
            .outgoing(ConnectState.PLAY, CPacketPlayer.class)
            .outgoing(ConnectState.PLAY, CPacketPlayerPosition.class)
            .outgoing(ConnectState.PLAY, CPacketPlayerLook.class)
            .outgoing(ConnectState.PLAY, CPacketPlayerPosLook.class)
            .outgoing(ConnectState.PLAY, CPacketInteract.class)
            .outgoing(ConnectState.PLAY, CPacketInput.class)
            .outgoing(ConnectState.PLAY, CPacketCheat.class)
            .outgoing(ConnectState.PLAY, CPacketComplete.class)
            .outgoing(ConnectState.PLAY, CPacketPart.class)
            .outgoing(ConnectState.PLAY, CPacketSign.class)
            .outgoing(ConnectState.PLAY, CPacketForm.class)
            .outgoing(ConnectState.PLAY, CPacketDimension.class)
            .build();
    }

    /**
     * Liest einen ItemStack vom Server
     */
    public static ItemStackClient readItemStack(PacketBuffer buf, boolean full, boolean amount) {
        // Fields are read in this order: a short item id, an optional varint amount, a varint
        // colour for dyeable items, and, when full is set, a varint damage for damageable items, a
        // name of up to 32 characters, a varint property count and that many properties. The
        // writing side must apply the same conditions, since each flag and item ability decides
        // whether bytes are consumed at all.
        int id = buf.readShort();

        // A negative id marks an empty slot. It returns null before any further bytes are read, so
        // callers must handle a null result.
        if (id < 0)
            return null;
        
        // When amount is false no count is on the wire and the stack is given an amount of 1.
        ItemStackClient stack = new ItemStackClient(ItemMapping.byId(id), amount ? buf.readVarInt() : 1);

        // The colour is read for any dyeable item regardless of full, so even the short form
        // carries it.
        if (stack.getItem().canBeDyed()) {
            stack.setColor(buf.readVarInt());
        }

        // With full false, reading stops after id, amount and colour, and damage, name and
        // properties are left unset by this method.
        if (!full)
            return stack;

        // Damage is present only for items that can be damaged; for all others no bytes are read
        // here.
        if (stack.getItem().canBeDamaged())
            stack.setDamage(buf.readVarInt());

        String name = buf.readString(32);
        // An empty name on the wire means no custom name and is stored as null, not as an empty
        // string.
        stack.setName(name.isEmpty() ? null : name);

        // The property count comes from the remote side, so it is checked before use.
        int num = buf.readVarInt();
        // A negative count is rejected with an IllegalArgumentException instead of silently giving
        // zero properties, and the buffer is then left partly read.
        if (num < 0)
            throw new IllegalArgumentException("Ungültige Anzahl an Eigenschaften: " + num);
        List<ItemProperty> props = new ArrayList<>();

        // Each property is a texture string of at most 128 characters, a description of at most
        // 512 and a four-byte int colour, read in that order.
        for (int i=0;i<num;i++) {
            String tex = buf.readString(128);
            String desc = buf.readString(512);
            int color = buf.readInt();
            props.add(new ItemProperty(tex, desc, color));
        }

        // The list becomes an array, so a count of zero yields an empty array rather than null.
        stack.setProperties(props.toArray(new ItemProperty[0]));
        // For example, with full and amount both true and a damageable, non-dyeable item, the
        // bytes short 5, varint 3, varint 10, an empty string and varint 0 give item 5 with amount
        // 3, damage 10, no name and no properties.
        return stack;
    }
}
