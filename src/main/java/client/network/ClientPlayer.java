/*
 * Applies each packet the server sends to the shared Client state, which covers entities, chunks,
 * inventories, GUIs, sound, weather and the character editor. It also sends client packets back
 * through the connection. Most handlers first call NetHandler.checkThread, then look entities up
 * by id in the world reference kept here and ignore ids that resolve to nothing. The world
 * reference is set by handleWorldId and replaced by handleMode whenever the character-editor flag
 * flips. Chunk and block packets follow one of two paths: while the editor is active they only
 * touch a local grid of cached chunks, and otherwise they are written into the live world.
 * Connection packets keep two maps on the client in step, one from sender to receivers and one
 * from receiver to sender.
 */
package client.network;

import client.Client;
import client.audio.MidiDecoder;
import client.audio.Sound;
import client.audio.SoundManager;
import client.block.ClientDisplay;
import client.block.ClientSign;
import client.block.TileEntityClient;
import client.entity.DataWatcherClient;
import client.entity.EntityClient;
import client.entity.effect.CameraClient;
import client.entity.effect.LightningClient;
import client.entity.item.BoatClient;
import client.entity.living.LivingClient;
import client.entity.projectile.ProjectileClient;
import client.gui.Gui;
import client.gui.GuiConsole;
import client.gui.GuiLoading;
import client.gui.character.GuiChar;
import client.gui.character.GuiCharacters;
import client.gui.ingame.GuiContainer;
import client.gui.ingame.GuiForm;
import client.gui.ingame.GuiSign;
import client.init.ObjectMapping;
import client.init.PartMapping;
import client.init.RaceMapping;
import client.init.StatusEffectClient;
import client.living.PlayerCharacterClient;
import client.packet.CPacketKeepAlive;
import client.packet.CPacketPlayerPosLook;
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
import client.packet.SPacketEntityMetadata;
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
import client.world.ChunkClient;
import client.world.StateClient;
import client.world.WorldClient;

import common.assets.Instrument;
import common.assets.PartInfo;
import common.data.Equipment;
import common.data.ParticleType;
import common.data.PlayMode;
import common.data.RelativeFlags;
import common.data.StatusType;
import common.log.Log;
import common.network.NetConnection;
import common.network.NetHandler;
import common.network.PacketOutgoing;
import common.util.ExtMath;
import common.util.LocalPos;
import common.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Implements NetHandler by forwarding packet data into the Client passed to the constructor. It
 * keeps only a world reference, a chunk cache and a first-position flag of its own, so nearly all
 * state changes land on that Client.
 */
public class ClientPlayer implements NetHandler {

    /**
     * Sets the bounds of the chunk cache: chunk coordinates from -96 to 95 on each axis, so STRIDE
     * is 192 and the array holds 192 * 192 = 36864 slots.
     */
    private static final int OFFSET = 96, STRIDE = OFFSET * 2;

    private final Client gm;
    private final NetConnection connection;
    /**
     * Holds chunks received while the character editor is active, addressed through cacheIndex.
     * Slots stay null until a bulk chunk packet fills them, and handleDimension and cleanup clear
     * every slot.
     */
    private final ChunkClient[] chunkCache = new ChunkClient[STRIDE * STRIDE];

    /**
     * The world this handler writes entity, block and weather updates into. It stays null until
     * handleWorldId runs, and handlers that pass it to checkThread rely on it being set.
     */
    private WorldClient world;
    /**
     * Becomes true after the first position packet following a world load. handleMode resets it to
     * false whenever the editor flag flips, so the next position packet redoes the first-load
     * work.
     */
    private boolean loaded;

    /**
     * Keeps the Client and the connection. Neither is replaced later, so every handler works
     * against this pair.
     */
    public ClientPlayer(Client gm, NetConnection connection) {
        this.gm = gm;
        this.connection = connection;
    }

    /**
     * These movement accessors read and write the input fields on the Client directly, so they
     * always reflect the current input state rather than a stored copy.
     */
    public final boolean isJumping() {
        return gm.jump;
    }

    public final boolean isSprinting() {
        return gm.sprint;
    }

    public final boolean isSneaking() {
        return gm.sneak;
    }

    public final float getMoveForward() {
        return gm.moveForward;
    }

    public final float getMoveStrafe() {
        return gm.moveStrafe;
    }

    public final void setMoveForward(float value) {
        gm.moveForward = value;
    }

    public final void setMoveStrafe(float value) {
        gm.moveStrafe = value;
    }

    /**
     * Compares by identity with the Client's current view entity, so a camera entity set by
     * handleCamera makes this return false for the player.
     */
    public final boolean isRenderViewEntity(final EntityClient entity) {
        if (gm.getRenderViewEntity() == entity) {
            return true;
        } else {
            return false;
        }
    }

    public final void updatePlayerMoveState() {
        gm.updatePlayerMoveState();
    }

    public final NetConnection getConnection() {
        return connection;
    }

    public void playSound(Sound sound) {
        gm.getSoundManager().playSound(sound);
    }

    public void spawnCritParticles(final EntityClient entity) {
        gm.effectRenderer.spawnCritParticles(entity);
    }

    @Override
    public void onDisconnect(String reason) {
        gm.disconnected(reason);
    }

    /**
     * Sends through the connection directly. handleKeepAlive uses this path without any thread
     * check.
     */
    public void sendPacket(PacketOutgoing packet) {
        connection.sendPacket(packet);
    }

    /**
     * Drops the world reference and empties the chunk cache. A handler that passes world to
     * checkThread should not run again until handleWorldId or handleMode has set world anew.
     */
    public void cleanup() {
        world = null;
        Arrays.fill(chunkCache, null);
    }

    /**
     * Maps a chunk coordinate pair to a cache slot in row-major order with z as the row, and
     * returns -1 outside the -96..95 range. Example: (0, 0) gives 96 * 192 + 96 = 18528, (-96,
     * -96) gives 0, (95, 95) gives 36863, and x = 96 gives -1.
     */
    private static int cacheIndex(int x, int z) {
        if (x < -OFFSET || x >= OFFSET || z < -OFFSET || z >= OFFSET) {
            return -1;
        }
        return (OFFSET + z) * STRIDE + (OFFSET + x);
    }

    public void handleServerConfig(SPacketServerConfig packet) {
        NetHandler.checkThread(packet, this, gm);
        gm.timeFlow = packet.getTimeFlow();
        gm.gravity = packet.getGravity();
    }

    public void handleTickRate(SPacketTickRate packet) {
        NetHandler.checkThread(packet, this, gm);
        // Clamps the server's tick rate into 2..120 before passing it on. A sent value of 500
        // becomes 120 and a value of 0 becomes 2.
        gm.setTicTarget(ExtMath.clampf(packet.getTickRate(), 2, 120));
    }

    public void handleDimension(SPacketDimension packet) {
        NetHandler.checkThread(packet, this, gm);
        gm.mainGenInfo = packet.getDimension();
        // A null dimension info clears mainDimension too. handleMapChunkBulk then skips filling
        // the cache, because it needs the dimension's filler state.
        gm.mainDimension = gm.mainGenInfo == null ? null : gm.mainGenInfo.dim;
        // neue Welt und alter Chunk-Cache ungültig
        Arrays.fill(chunkCache, null);
    }

    /**
     * Starts a session by loading world 0 in character-editor and loading mode, then shows the
     * loading screen. It refuses to run a second time while the Client still holds a world.
     */
    public void handleWorldId(SPacketWorldId packet) {
        NetHandler.checkThread(packet, this, gm);
        if (gm.world != null) {
            throw new IllegalStateException("Welt bereits geladen");
        }
        gm.charEditor = true;
        gm.loadingWorld = true;
        // Registers this handler with the Client before the world loads and before the player id
        // is set on the following lines.
        gm.setHandler(this);
        world = gm.loadWorld(0, false);
        // Gives the local player the server's entity id, so packets that name this id, such as
        // entity attach, can be matched to the player.
        gm.player.setId(packet.getEntityId());
        gm.thirdPersonView = 1;
        gm.initCharEditor(true);
        gm.show(GuiLoading.INSTANCE);
    }

    /**
     * Switches between world play, loading and the character editor. Any mode other than WORLD
     * counts as editor mode, so LOADING sets both charEditor and loadingWorld.
     */
    public void handleMode(SPacketMode packet) {
        NetHandler.checkThread(packet, this, gm, world);
        boolean wasEdit = gm.charEditor;
        gm.charEditor = packet.getMode() != PlayMode.WORLD;
        gm.loadingWorld = packet.getMode() == PlayMode.LOADING;
        // Entering the editor from world play hands the chunk cache to unloadChunks before the
        // world is swapped.
        if (!wasEdit && gm.charEditor) {
            gm.unloadChunks(chunkCache);
        }
        // The world is reloaded only when the editor flag flips. In the loading screen the entity
        // type is forced to 0 in place of the packet's value.
        if (wasEdit != gm.charEditor) {
            loaded = false;
            world = gm.loadWorld(gm.loadingWorld ? 0 : packet.getEntityType(), true);
        }
        gm.setDimensionAndSpawnPlayer(gm.loadingWorld ? 0 : packet.getEntityType());
        // Leaving the editor hands the cache to reloadChunks only after the new world exists and
        // the player has been spawned into it.
        if (wasEdit && !gm.charEditor) {
            gm.reloadChunks(chunkCache);
        }
        // The editor uses third-person view 1 and world play uses 0. When play stays in world
        // mode, the player's current view choice is left alone.
        if (gm.charEditor || wasEdit) {
            gm.thirdPersonView = gm.charEditor ? 1 : 0;
        }
        if (gm.charEditor) {
            // The argument is true only on the first switch into the editor, so moving between
            // LOADING and another editor mode passes false.
            gm.initCharEditor(!wasEdit);
        }
        // Shows the loading screen, the character screen or no GUI, checked in that order.
        gm.show(gm.loadingWorld ? GuiLoading.INSTANCE
            : gm.charEditor ? GuiChar.INSTANCE : null);
    }

    /**
     * Creates an entity through the class mapped to the object id by reflection. The class needs a
     * public constructor taking (WorldClient, double, double, double, int). An unknown id or any
     * failure to construct is logged and gives null, so the caller simply skips the spawn.
     */
    private EntityClient createEntityByID(int id, WorldClient world,
        double x, double y, double z, int data) {
        Class<? extends EntityClient> clazz = ObjectMapping.byId(id);
        if (clazz == null) {
            Log.TICK.warn("Ignoriere Objekt mit ID %d", id);
            return null;
        }
        try {
            return clazz.getConstructor(WorldClient.class, double.class,
                double.class, double.class, int.class)
                .newInstance(world, x, y, z, data);
        } catch (Exception e) {
            Log.TICK.error(e, "Konnte Objekt nicht erstellen");
            return null;
        }
    }

    public void handleSpawnObject(SPacketSpawnObject packet) {
        NetHandler.checkThread(packet, this, gm, world);
        // Positions arrive as fixed-point values in 1/32 units. A value of 320 becomes 10.0 here,
        // and the raw value is kept in serverPos for later relative moves.
        double x = packet.getX() / 32.0;
        double y = packet.getY() / 32.0;
        double z = packet.getZ() / 32.0;
        EntityClient entity = createEntityByID(packet.getType(),
            world, x, y, z, packet.getData());
        if (entity != null && !entity.dead) {
            entity.serverPosX = packet.getX();
            entity.serverPosY = packet.getY();
            entity.serverPosZ = packet.getZ();
            // Angles arrive as one step in 256 per full turn. A pitch value of 64 gives 64 * 360 /
            // 256 = 90 degrees.
            entity.rotPitch = packet.getPitch() * 360 / 256.0F;
            entity.rotYaw = packet.getYaw() * 360 / 256.0F;
            entity.setId(packet.getEntityID());
            gm.addEntityToWorld(packet.getEntityID(), entity);
            // Speeds are scaled by 1/8000, so 4000 becomes 0.5. Projectiles receive them as
            // acceleration, while every other entity receives them as velocity.
            if (entity instanceof ProjectileClient projectile) {
                projectile.setAcceleration(packet.getSpeedX() / 8000d,
                    packet.getSpeedY() / 8000d, packet.getSpeedZ() / 8000d);
            } else {
                entity.setVelocity(packet.getSpeedX() / 8000d,
                    packet.getSpeedY() / 8000d, packet.getSpeedZ() / 8000d);
            }
        }
    }

    public void handleSpawnGlobalEntity(SPacketSpawnGlobalEntity packet) {
        NetHandler.checkThread(packet, this, gm, world);
        double x = packet.getEncodedX() / 32.0;
        double y = packet.getEncodedY() / 32.0;
        double z = packet.getEncodedZ() / 32.0;
        EntityClient entity = null;

        // Only type 1 produces an entity, a lightning bolt, and any other type is ignored.
        if (packet.getType() == 1) {
            entity = new LightningClient(world, x, y, z, packet.getData());
        }

        if (entity != null) {
            entity.serverPosX = packet.getEncodedX();
            entity.serverPosY = packet.getEncodedY();
            entity.serverPosZ = packet.getEncodedZ();
            entity.rotYaw = 0;
            entity.rotPitch = 0;
            entity.setId(packet.getEntityId());
            // The entity goes into the world's effects list instead of through addEntityToWorld,
            // so id lookups through getEntityByID are not shown to find it.
            world.effects.add(entity);
        }
    }

    public void handleEntityVelocity(SPacketEntityVelocity packet) {
        NetHandler.checkThread(packet, this, gm, world);
        EntityClient entity = world.getEntityByID(packet.getEntityID());

        if (entity != null) {
            entity.setVelocity(packet.getMotionX() / 8000d,
                packet.getMotionY() / 8000d, packet.getMotionZ() / 8000d);
        }
    }

    public void handleEntityMetadata(SPacketEntityMetadata packet) {
        NetHandler.checkThread(packet, this, gm, world);
        EntityClient entity = world.getEntityByID(packet.getEntityId());

        if (entity != null && packet.getData() != null) {
            entity.getDataWatcher().updateWatchedObjectsFromList(packet.getData());
        }
    }

    public void handleEntityTeleport(SPacketEntityTeleport packet) {
        NetHandler.checkThread(packet, this, gm, world);
        EntityClient entity = world.getEntityByID(packet.getEntityId());

        if (entity != null) {
            entity.serverPosX = packet.getX();
            entity.serverPosY = packet.getY();
            entity.serverPosZ = packet.getZ();
            double x = entity.serverPosX / 32.0;
            double y = entity.serverPosY / 32.0;
            double z = entity.serverPosZ / 32.0;
            float yaw = packet.getYaw() * 360 / 256.0F;
            float pitch = packet.getPitch() * 360 / 256.0F;

            // When the new position is within 1/32 horizontally and 1/64 vertically of the current
            // client position, the entity keeps its current position and only the rotation
            // changes, so small rounding gaps do not make it jitter.
            if (Math.abs(entity.posX - x) < 0.03125 && Math.abs(entity.posY - y) < 0.015625 && Math.abs(entity.posZ - z) < 0.03125) {
                entity.setClientPosition(entity.posX, entity.posY, entity.posZ, yaw, pitch, true);
            } else {
                entity.setClientPosition(x, y, z, yaw, pitch, true);
            }

            entity.onGround = packet.getOnGround();
        }
    }

    public void handleHeldItemChange(SPacketHeldItemChange packet) {
        NetHandler.checkThread(packet, this, gm, world);
        // Accepts indices from -1 to hotbar size - 1 and ignores anything else.
        if (packet.getIndex() >= -1 && packet.getIndex() < gm.player.getHotbarSize()) {
            gm.player.setSelectedIndex(packet.getIndex());
            // A held item with a category records that category and remembers this slot for it in
            // lastSelection. An empty slot or an item without a category clears the selection and
            // forces the index back to -1.
            if (gm.player.getHeldItem() != null
                && gm.player.getHeldItem().getItem().getCategory() != null) {
                gm.itemSelection = gm.player.getHeldItem().getItem().getCategory();
                gm.lastSelection[gm.itemSelection.ordinal()] = gm.player.getSelectedIndex();
            } else {
                gm.itemSelection = null;
                gm.player.setSelectedIndex(-1);
            }
        }
    }

    /**
     * Unlike a teleport, the packet carries deltas that are added to the stored fixed-point
     * position. Example: serverPosX 320 plus a delta of 16 gives 336, or 10.5 blocks. Without
     * rotations, the current yaw and pitch are kept.
     */
    public void handleEntityMovement(SPacketEntity packet) {
        NetHandler.checkThread(packet, this, gm, world);
        EntityClient entity = world.getEntityByID(packet.getEntityId());

        if (entity != null) {
            entity.serverPosX += packet.getPosX();
            entity.serverPosY += packet.getPosY();
            entity.serverPosZ += packet.getPosZ();
            double x = entity.serverPosX / 32d;
            double y = entity.serverPosY / 32d;
            double z = entity.serverPosZ / 32d;
            float yaw = packet.hasRotations() ? packet.getYaw() * 360 / 256.0F : entity.rotYaw;
            float pitch = packet.hasRotations() ? packet.getPitch() * 360 / 256.0F : entity.rotPitch;
            entity.setClientPosition(x, y, z, yaw, pitch, false);
            entity.onGround = packet.getOnGround();
        }
    }

    public void handleEntityHeadLook(SPacketEntityHeadLook packet) {
        NetHandler.checkThread(packet, this, gm, world);
        EntityClient entity = world.getEntityByID(packet.getEntityId());

        if (entity != null) {
            float yaw = packet.getYaw() * 360 / 256.0F;
            entity.setRotationYawHead(yaw);
        }
    }

    public void handleDestroyEntities(SPacketDestroyEntities packet) {
        NetHandler.checkThread(packet, this, gm, world);
        // Removes each id through the Client, one at a time and in packet order.
        for (int z = 0; z < packet.getEntityIDs().length; ++z) {
            gm.removeEntityFromWorld(packet.getEntityIDs()[z]);
        }
    }

    /**
     * Places the local player. Each axis flagged as relative is added to the current value, and
     * each absolute position axis also zeroes that axis of motion. Example: x = 2 with flag X and
     * posX 100 gives 102 while motionX is kept, and without the flag it gives 2 with motionX set
     * to 0.
     */
    public void handlePlayerPosLook(SPacketPlayerPosLook packet) {
        NetHandler.checkThread(packet, this, gm, world);
        LivingClient player = gm.player;
        double x = packet.getX();
        double y = packet.getY();
        double z = packet.getZ();
        float yaw = packet.getYaw();
        float pitch = packet.getPitch();

        if (packet.getRelative().contains(RelativeFlags.X)) {
            x += player.posX;
        } else {
            player.motionX = 0.0D;
        }

        if (packet.getRelative().contains(RelativeFlags.Y)) {
            y += player.posY;
        } else {
            player.motionY = 0.0D;
        }

        if (packet.getRelative().contains(RelativeFlags.Z)) {
            z += player.posZ;
        } else {
            player.motionZ = 0.0D;
        }

        if (packet.getRelative().contains(RelativeFlags.X_ROT)) {
            pitch += player.rotPitch;
        }

        if (packet.getRelative().contains(RelativeFlags.Y_ROT)) {
            yaw += player.rotYaw;
        }

        player.setPositionAndRotation(x, y, z, yaw, pitch);

        // The resulting position is echoed back to the server only while the player is the view
        // entity. The y value sent is the bounding box's minY rather than posY.
        if (gm.getRenderViewEntity() == player) {
            connection.sendPacket(new CPacketPlayerPosLook(player.posX,
                player.getEntityBoundingBox().minY, player.posZ,
                player.rotYaw, player.rotPitch, false));
        }

        // On the first position after a load, the previous position is set equal to the current
        // one so that interpolation does not sweep from the old spot. Chunks are then updated
        // once.
        if (!loaded) {
            gm.player.prevX = gm.player.posX;
            gm.player.prevY = gm.player.posY;
            gm.player.prevZ = gm.player.posZ;
            loaded = true;
            gm.updateChunks();
        }
    }

    /**
     * Closes the channel with the server's message and does no thread check.
     */
    public void handleDisconnect(SPacketDisconnect packet) {
        connection.closeChannel(packet.getMessage());
    }

    public void handleMessage(SPacketMessage packet) {
        NetHandler.checkThread(packet, this, gm);
        // Each message type goes to its own log on the Client.
        switch (packet.getType()) {
            case CONSOLE -> gm.logConsole(packet.getMessage());
            case CHAT -> gm.logChat(packet.getMessage());
            case FEED -> gm.logFeed(packet.getMessage());
            case HOTBAR -> gm.logHotbar(packet.getMessage());
        }
    }

    public void handleSpawnMob(SPacketSpawnMob packet) {
        NetHandler.checkThread(packet, this, gm, world);
        double x = packet.getX() / 32.0;
        double y = packet.getY() / 32.0;
        double z = packet.getZ() / 32.0;
        float yaw = packet.getYaw() * 360 / 256.0F;
        float pitch = packet.getPitch() * 360 / 256.0F;
        // Builds the mob directly from its race id instead of going through reflection. Position
        // and angles are decoded as in handleSpawnObject, and velocity is scaled by 1/8000.
        LivingClient entity = new LivingClient(gm.world, RaceMapping.byId(packet.getEntityType()));
        entity.serverPosX = packet.getX();
        entity.serverPosY = packet.getY();
        entity.serverPosZ = packet.getZ();
        // Both the head yaw and the body yaw offset take the packet's head value, converted from
        // 256 steps per turn to degrees.
        entity.headYaw = entity.yawOffset = packet.getHeadPitch() * 360 / 256.0F;
        entity.setId(packet.getEntityID());
        entity.setPositionAndRotation(x, y, z, yaw, pitch);
        entity.motionX = packet.getVelocityX() / 8000f;
        entity.motionY = packet.getVelocityY() / 8000f;
        entity.motionZ = packet.getVelocityZ() / 8000f;
        gm.addEntityToWorld(packet.getEntityID(), entity);
        List<DataWatcherClient.WatchableObject> data = packet.getMetadata();

        // Metadata is applied after the entity is added to the world, and only when the packet
        // carries any.
        if (data != null) {
            entity.getDataWatcher().updateWatchedObjectsFromList(data);
        }
    }

    public void handleTimeUpdate(SPacketTimeUpdate packet) {
        NetHandler.checkThread(packet, this, gm, world);
        gm.world.setOrbit(packet.getOrbit());
        gm.world.setRotation(packet.getRotation());
        gm.world.setEpoch(packet.getEpoch());
        // The time packet also carries server info and latency, so the shown ping changes at the
        // rate these packets arrive.
        gm.setTicked(packet.getServerinfo());
        gm.ping = packet.getLatency();
    }

    public void handleServerTick(SPacketServerTick packet) {
        NetHandler.checkThread(packet, this, gm);
        gm.setLastTick(packet.getTime());
    }

    /**
     * Handles both mounting and leashing. When this is not a leash, a packet naming the local
     * player's id always uses gm.player as the rider and marks a boat vehicle occupied. For any
     * other rider, a boat vehicle is marked empty.
     */
    public void handleEntityAttach(SPacketEntityAttach packet) {
        NetHandler.checkThread(packet, this, gm, world);
        EntityClient entity = world.getEntityByID(packet.getEntityId());
        EntityClient vehicle = world.getEntityByID(packet.getVehicleEntityId());
        if (!packet.getLeash()) {
            if (packet.getEntityId() == gm.player.getId()) {
                entity = gm.player;
                if (vehicle instanceof BoatClient boat) {
                    boat.setIsBoatEmpty(false);
                }
            } else if (vehicle instanceof BoatClient boat) {
                boat.setIsBoatEmpty(true);
            }

            if (entity == null) {
                return;
            }

            // A vehicle id that resolves to nothing passes null here. For leashes, a missing
            // holder clears the leash instead.
            entity.mountEntity(vehicle);
        } else if (entity instanceof LivingClient living) {
            if (vehicle != null) {
                living.setLeashedTo(vehicle, false);
            } else {
                living.clearLeashed(false, false);
            }
        }
    }

    public void handleEntityStatus(SPacketEntityStatus packet) {
        NetHandler.checkThread(packet, this, gm, world);
        EntityClient entity = world.getEntityByID(packet.getEntityId());
        if (entity instanceof LivingClient living) {
            // Critical hits spawn crit particles before the living entity handles the status
            // itself.
            if (packet.getStatus() == StatusType.CRITICAL) {
                gm.effectRenderer.spawnCritParticles(entity);
            }
            living.handleStatusUpdate(packet.getStatus());
        }
    }

    public void handleUpdateHealth(SPacketUpdateHealth packet) {
        NetHandler.checkThread(packet, this, gm, world);
        gm.player.setPlayerSPHealth(packet.getHealth());
    }

    public void handleSetExperience(SPacketSetExperience packet) {
        NetHandler.checkThread(packet, this, gm, world);
        gm.player.setXPStats(packet.getProgress(),
            packet.getTotalExperience(), packet.getLevel());
    }

    public void handleExplosion(SPacketExplosion packet) {
        NetHandler.checkThread(packet, this, gm, world);

        // A large explosion spawns one huge particle. A small one spawns a large particle with
        // argument 100.
        if (packet.isLarge()) {
            gm.world.clientParticle(ParticleType.EXPLOSION_HUGE, packet.getX(),
                packet.getY(), packet.getZ());
        } else {
            gm.world.clientParticle(ParticleType.EXPLOSION_LARGE, packet.getX(),
                packet.getY(), packet.getZ(), 100);
        }

        if (packet.getBlocks() != null) {
            // For each affected block, a random point inside the block gets smoke, and the point
            // halfway to the explosion centre gets a normal explosion. Example: block x 10 with
            // random 0.5 and centre x 14 gives smoke at 10.5 and an explosion particle at 12.25.
            for (LocalPos pos : packet.getBlocks()) {
                double x = pos.getX() + gm.world.rand.floatv();
                double y = pos.getY() + gm.world.rand.floatv();
                double z = pos.getZ() + gm.world.rand.floatv();
                gm.world.clientParticle(ParticleType.EXPLOSION_NORMAL, (x + packet.getX() * 1.0D) / 2.0D,
                    (y + packet.getY() * 1.0D) / 2.0D, (z + packet.getZ() * 1.0D) / 2.0D);
                gm.world.clientParticle(ParticleType.SMOKE, x,
                    y, z);
            }
        }
    }

    public void handleOpenWindow(SPacketOpenWindow packet) {
        NetHandler.checkThread(packet, this, gm, world);
        // The container GUI is shown first, and only then is the server's window id stored on the
        // player's open container, so later slot packets can match it.
        gm.show(new GuiContainer(gm.player,
            packet.getTitle(), packet.getSlotCount(), packet.getInputs(), true));
        gm.player.openContainer.windowId = packet.getWindowId();
    }

    public void handleSetSlot(SPacketSetSlot packet) {
        NetHandler.checkThread(packet, this, gm, world);

        // Window 0 addresses the player's own inventory, accepting slots from 0 up to ARMOR_SLOTS
        // + 255. Any other id updates the open container only when its id matches. In both cases
        // an open container GUI refreshes its list.
        if (packet.getWindowId() == 0 && packet.getSlot() >= 0
            && packet.getSlot() < Equipment.ARMOR_SLOTS + 256) {
            gm.player.inventoryContainer.setStack(packet.getSlot(), packet.getStack());
            Gui open;
            if ((open = gm.open) instanceof GuiContainer container) {
                container.refreshList();
            }
        } else if (packet.getWindowId() == gm.player.openContainer.windowId) {
            gm.player.openContainer.setStack(packet.getSlot(), packet.getStack());
            Gui open;
            if ((open = gm.open) instanceof GuiContainer container) {
                container.refreshList();
            }
        }
    }

    public void handleWindowItems(SPacketWindowItems packet) {
        NetHandler.checkThread(packet, this, gm, world);

        // Replaces every stack at once. Packets for a window that is not open are dropped.
        if (packet.getWindowId() == 0) {
            gm.player.inventoryContainer.setStacks(packet.getItemStacks());
        } else if (packet.getWindowId() == gm.player.openContainer.windowId) {
            gm.player.openContainer.setStacks(packet.getItemStacks());
        }
    }

    public void handleSignEditorOpen(SPacketSignEditorOpen packet) {
        NetHandler.checkThread(packet, this, gm, world);
        TileEntityClient te = world.getTileEntity(packet.getSignPosition());
        // A missing or non-sign tile entity starts the editor with four empty lines.
        gm.show(new GuiSign(packet.getSignPosition(), te instanceof ClientSign ? ((ClientSign)te).text : new String[] {"", "", "", ""}));
    }

    public void handleForm(SPacketDisplayForm packet) {
        NetHandler.checkThread(packet, this, gm, world);
        gm.show(new GuiForm(packet.getId(), packet.getTitle(), packet.getData()));
    }

    public void handleUpdateSign(SPacketUpdateSign packet) {
        NetHandler.checkThread(packet, this, gm, world);

        if (gm.world.isBlockLoaded(packet.getPos())) {
            TileEntityClient te = gm.world.getTileEntity(packet.getPos());
            if (te instanceof ClientSign sign) {
                // Copies exactly four lines into the sign's text and marks it dirty, but only
                // while the block is loaded.
                System.arraycopy(packet.getLines(), 0, sign.text, 0, 4);
                sign.markDirty();
            }
        }
    }

    public void handleUpdateDisplay(SPacketUpdateDisplay packet) {
        NetHandler.checkThread(packet, this, gm, world);

        if (gm.world.isBlockLoaded(packet.getPos())) {
            TileEntityClient te = gm.world.getTileEntity(packet.getPos());
            // Pixels are copied only when the packet has exactly as many as the display holds. A
            // size mismatch leaves the display unchanged.
            if (te instanceof ClientDisplay display
                && display.data.length == packet.getPixels().length) {
                System.arraycopy(packet.getPixels(), 0, display.data, 0, display.data.length);
                display.lastUpdated = System.currentTimeMillis(); // eigener Timestamp der Aktualisierung
                display.markDirty();
            }
        }
    }

    public void handleWindowProperty(SPacketWindowProperty packet) {
        NetHandler.checkThread(packet, this, gm, world);

        if (gm.player.openContainer != null && gm.player.openContainer.windowId == packet.getWindowId()) {
            gm.player.openContainer.handleData(packet.getIndex(), packet.getDesc(), packet.getValue());
        }
    }

    public void handleEntityEquipment(SPacketEntityEquipment packet) {
        NetHandler.checkThread(packet, this, gm, world);
        EntityClient entity = world.getEntityByID(packet.getEntityID());

        if (entity instanceof LivingClient living) {
            // Slot 0 is the held item. Slot n above 0 selects Equipment.ARMOR[n - 1], so slot 1
            // maps to the first armor entry.
            if (packet.getEquipmentSlot() == 0) {
                living.setItem(packet.getItemStack());
            } else {
                living.setArmor(Equipment.ARMOR[packet.getEquipmentSlot() - 1], packet.getItemStack());
            }
        }
    }

    public void handleCloseWindow(SPacketCloseWindow packet) {
        NetHandler.checkThread(packet, this, gm, world);
        gm.show(null);
    }

    public void handleBlockChange(SPacketBlockChange packet) {
        NetHandler.checkThread(packet, this, gm, world);
        // In the editor, the block's chunk is found by shifting the block coordinate right by 4.
        // Example: block x -1 lands in chunk -1 and block x 17 in chunk 1. Only an already-cached
        // chunk is changed.
        if (gm.charEditor) {
            int index = cacheIndex(packet.getPosition().getX() >> 4,
                packet.getPosition().getZ() >> 4);
            if (index >= 0 && chunkCache[index] != null) {
                chunkCache[index].setData(packet.getPosition(), packet.getState());
            }
        } else {
            world.setState(packet.getPosition(), packet.getState());
        }
    }

    public void handleMultiBlockChange(SPacketMultiBlockChange packet) {
        NetHandler.checkThread(packet, this, gm, world);
        // Block positions inside the packet are relative to its chunk and are made absolute
        // through SPacketMultiBlockChange.getPos. In the editor, the whole packet is dropped if
        // that chunk is not cached.
        if (gm.charEditor) {
            int index = cacheIndex(packet.getChunkPosX(), packet.getChunkPosZ());
            if (index < 0 || chunkCache[index] == null) {
                return;
            }
            ChunkClient chunk = chunkCache[index];
            for (SPacketMultiBlockChange.BlockUpdateData update : packet.getChangedBlocks()) {
                chunk.setData(SPacketMultiBlockChange.getPos(packet.getChunkPosX(),
                    packet.getChunkPosZ(), update.getPosition()), update.getState());
            }
        } else {
            for (SPacketMultiBlockChange.BlockUpdateData update : packet.getChangedBlocks()) {
                world.setState(SPacketMultiBlockChange.getPos(packet.getChunkPosX(),
                    packet.getChunkPosZ(), update.getPosition()), update.getState());
            }
        }
    }

    public void handleChunkData(SPacketChunkData packet) {
        NetHandler.checkThread(packet, this, gm, world);
        // In the editor, single chunk packets only refill chunks that a bulk packet has already
        // cached and never create new ones.
        if (gm.charEditor) {
            int index = cacheIndex(packet.getChunkX(), packet.getChunkZ());
            if (index >= 0 && chunkCache[index] != null) {
                chunkCache[index].setData(packet.getData(), packet.getExtend(), false);
            }
        } else {
            int x = packet.getChunkX();
            int z = packet.getChunkZ();
            ChunkClient chunk = gm.getChunk(x, z);
            chunk.setData(packet.getData(), packet.getExtend(), false);
            // Marks the chunk's whole 16-by-16 column from y -1536 to 1536 for re-rendering. Chunk
            // x 2 covers block x 32 to 47.
            gm.markBlockRangeForRenderUpdate(x << 4, -1536, z << 4,
                (x << 4) + 15, 1536, (z << 4) + 15);
        }
    }

    public void handleMapChunkBulk(SPacketMapChunkBulk packet) {
        NetHandler.checkThread(packet, this, gm, world);
        // Bulk chunks are used only in the editor. Each one in cache range replaces any earlier
        // chunk in that slot with a new one built from the dimension's filler state, and chunks
        // outside the range are skipped. In world play these packets change nothing.
        if (gm.charEditor && gm.mainDimension != null) {
            StateClient filler = gm.mainDimension.getFiller();
            for (int n = 0; n < packet.getChunkCount(); n++) {
                int x = packet.getChunkX(n);
                int z = packet.getChunkZ(n);
                int index = cacheIndex(x, z);
                if (index < 0) {
                    continue;
                }
                ChunkClient chunk = chunkCache[index] = new ChunkClient(filler, x, z);
                chunk.setData(packet.getChunkBytes(n),
                    packet.getChunkExtend(n), true);
            }
        }
    }

    public void handleWorldProperty(SPacketWorldProperty packet) {
        NetHandler.checkThread(packet, this, gm, world);
        switch (packet.getProperty()) {
            // Rain, darkness and fog read the value with argument true, and temperature reads it
            // with false.
            case RAIN_STRENGTH -> world.setRainStrength(packet.getValue(true));
            case DARKNESS -> world.setDarkness(packet.getValue(true));
            case FOG_STRENGTH -> world.setFogStrength(packet.getValue(true));
            case TEMPERATURE -> world.setTemperature(packet.getValue(false));
        }
    }

    public void handleDestroyBlock(SPacketDestroyBlock packet) {
        NetHandler.checkThread(packet, this, gm, world);
        LocalPos pos = packet.getPosition();
        StateClient state = packet.getState();
        // Packets without a block state produce no break effect.
        if (state != null) {
            gm.effectRenderer.destroyBlock(pos, state);
        }
    }

    public void handleEntityEffect(SPacketEntityEffect packet) {
        NetHandler.checkThread(packet, this, gm, world);
        EntityClient entity = world.getEntityByID(packet.getEntityId());

        if (entity instanceof LivingClient living
            && packet.getEffectId() != null) {
            living.addEffect(new StatusEffectClient(packet.getEffectId(),
                packet.getDuration(), packet.getAmplifier(), packet.getRemaining()));
        }
    }

    public void handleRemoveEntityEffect(SPacketRemoveEntityEffect packet) {
        NetHandler.checkThread(packet, this, gm, world);
        EntityClient entity = world.getEntityByID(packet.getEntityId());

        if (entity instanceof LivingClient living
            && packet.getEffectId() != null) {
            living.removeEffectClient(packet.getEffectId());
        }
    }

    /**
     * A null camera type returns the view to the player. Any other type creates a new camera
     * entity with the packet's settings.
     */
    public void handleCamera(SPacketCamera packet) {
        NetHandler.checkThread(packet, this, gm, world);
        gm.setRenderViewEntity(
            packet.getType() == null ? gm.player : new CameraClient(world,
                packet.getX(), packet.getY(), packet.getZ(), packet.getYaw(),
                packet.getPitch(), packet.getRadius(), packet.getSpeed(),
                packet.getType(), packet.getFixed()));
    }

    public void handlePlayerListItem(SPacketPlayerListItem packet) {
        NetHandler.checkThread(packet, this, gm);

        // A negative value removes that name from the player list, while zero or more adds the
        // name or updates it.
        for (Map.Entry<String, Integer> data : packet.getEntries()) {
            if (data.getValue() < 0) {
                gm.playerList.remove(data.getKey());
            } else {
                gm.playerList.put(data.getKey(), data.getValue());
            }
        }
    }

    public void handleCharacterList(SPacketCharacterList packet) {
        NetHandler.checkThread(packet, this, gm);
        // Clears the editor's description and class before the list changes, then stores the
        // selected index.
        gm.characterDesc = null;
        gm.characterClass = null;

        for (Map.Entry<Integer, PlayerCharacterClient> data : packet.getEntries()) {
            // A null entry removes the character at its index, an index inside the list replaces
            // it, and any other index inserts there. Entries are applied in the order given, so
            // each later index refers to the list as already changed.
            if (data.getValue() == null) {
                gm.characterList.remove((int)data.getKey());
            } else if (data.getKey() < gm.characterList.size()) {
                gm.characterList.set(data.getKey(), data.getValue());
            } else {
                gm.characterList.add(data.getKey(), data.getValue());
            }
        }
        gm.selectedCharacter = packet.getSelected();

        // Showing the open character list again rebuilds it with the new entries.
        if (gm.open instanceof GuiCharacters) {
            gm.show(gm.open);
        }
    }

    public void handleCharacterEditor(SPacketCharacterEditor packet) {
        NetHandler.checkThread(packet, this, gm, world);

        // Applies only while the editor is active. The player's parts are rebuilt keyed by slot,
        // so a later part with the same slot replaces an earlier one.
        if (gm.charEditor) {
            if (gm.player != null) {
                gm.player.setDisplayName(packet.getName());
                gm.player.setHeight(packet.getHeight());
                gm.player.setAlignment(packet.getAlignment());
                gm.player.parts.clear();
                for (PartInfo part : packet.getParts()) {
                    gm.player.parts.put(PartMapping.getSlot(part.part), part);
                }
            }
            gm.characterDesc = packet.getDescription();
            gm.characterClass = packet.getLivingClass();

            if (gm.open instanceof GuiChar guichar) {
                guichar.updateFields();
            }
        }
    }

    public void handleKeepAlive(SPacketKeepAlive packet) {
        // Answers at once with the same key and does no thread check.
        sendPacket(new CPacketKeepAlive(packet.getKey()));
    }

    public void handlePlayerAbilities(SPacketPlayerAbilities packet) {
        NetHandler.checkThread(packet, this, gm, world);
        gm.player.flying = packet.isFlying();
        gm.player.noclip = packet.isNoclip();
    }

    public void handleTabComplete(SPacketTabComplete packet) {
        NetHandler.checkThread(packet, this, gm, world);

        if (gm.open instanceof GuiConsole con) {
            con.onAutocompleteResponse(packet.getMatches());
        }
    }

    public void handleSoundEffect(SPacketSoundEffect packet) {
        NetHandler.checkThread(packet, this, gm, world);

        // A stop request halts every sound and takes precedence over any sound in the same packet.
        if (packet.isStop()) {
            gm.getSoundManager().stopSounds();
        } else if (packet.getSound() != null) {
            gm.getSoundManager().playSound(new Sound(
                packet.getSound(), packet.getVolume(), (float)packet.getX(),
                (float)packet.getY(), (float)packet.getZ()));
        }
    }

    public void handleParticles(SPacketParticles packet) {
        NetHandler.checkThread(packet, this, gm, world);

        // Any failure while spawning the particle is logged with its type instead of being passed
        // up to the packet handling.
        try {
            world.clientParticle(packet.getParticleType(),
                packet.getXCoordinate(), packet.getYCoordinate(),
                packet.getZCoordinate(), packet.getParticleArg());
        } catch (Throwable e) {
            Log.RENDER.warn("Konnte Partikel-Effekt "
                + packet.getParticleType() + " nicht erzeugen");
        }
    }

    /**
     * Spawns 2000 particles around the player's x and z at sea level + 4. Half are huge explosions
     * and half are normal explosions with argument 100, spread with a Gaussian of 128 blocks
     * horizontally and 2 vertically.
     */
    public void handleExterminated(SPacketExterminated packet) {
        NetHandler.checkThread(packet, this, gm, world);
        if (gm.player != null) {
            double x = gm.player.posX;
            double y = world.dimension.getSeaLevel() + 4.0;
            double z = gm.player.posZ;
            for (int n = 0; n < 1000; n++) {
                gm.effectRenderer.spawnParticle(gm.getRenderViewEntity(),
                    ParticleType.EXPLOSION_HUGE,
                    x + world.rand.gaussian() * 128.0, y + world.rand.gaussian() * 2.0,
                    z + world.rand.gaussian() * 128.0, 0);
            }
            for (int n = 0; n < 1000; n++) {
                gm.effectRenderer.spawnParticle(gm.getRenderViewEntity(),
                    ParticleType.EXPLOSION_NORMAL,
                    x + world.rand.gaussian() * 128.0, y + world.rand.gaussian() * 2.0,
                    z + world.rand.gaussian() * 128.0, 100);
            }
        }
    }

    public void handlePlayMidi(SPacketPlayMidi packet) {
        NetHandler.checkThread(packet, this, gm);
        // Tracks are decoded only when the instrument bank exists. Missing tracks or an unknown
        // bank pass null to the audio interface instead.
        if (packet.getTracks() != null) {
            Instrument[] bank = SoundManager.getBank(packet.getBank());
            if (bank != null) {
                MidiDecoder midi = new MidiDecoder(packet, gm.midiVoices, bank);
                midi.setDebug(gm.midiDebug);
                gm.getAudioInterface().alMidi(midi);
                return;
            }
        }
        gm.getAudioInterface().alMidi(null);
    }

    public void handleUseCooldown(SPacketUseCooldown packet) {
        NetHandler.checkThread(packet, this, gm, world);
        gm.setUseCooldown(packet.getCooldown());
    }

    /**
     * Rebuilds both connection maps from scratch. toReceiver lists every receiver of a sender, and
     * toSender gives each receiver one sender, so a receiver listed twice keeps only its last
     * sender in toSender.
     */
    public void handleConnectList(SPacketConnectList packet) {
        NetHandler.checkThread(packet, this, gm);
        gm.toReceiver.clear();
        gm.toSender.clear();
        for (Pair<LocalPos, LocalPos> entry : packet.getConnections()) {
            List<LocalPos> list = gm.toReceiver.get(entry.first());
            if (list == null) {
                gm.toReceiver.put(entry.first(), list = new ArrayList<>());
            }
            list.add(entry.second());
            gm.toSender.put(entry.second(), entry.first());
        }
    }

    public void handleConnectAdd(SPacketConnectAdd packet) {
        NetHandler.checkThread(packet, this, gm);
        // A receiver is first detached from its previous sender, and that sender's list is dropped
        // once it is empty. Example: with A to [R] and R to A, adding B to R leaves B to [R] and R
        // to B, with no entry for A.
        if (gm.toSender.containsKey(packet.getReceiver())) {
            LocalPos oldTx = gm.toSender.remove(packet.getReceiver());
            List<LocalPos> list = gm.toReceiver.get(oldTx);
            if (list != null) {
                list.remove(packet.getReceiver());
                if (list.isEmpty()) {
                    gm.toReceiver.remove(oldTx);
                }
            }
        }
        List<LocalPos> list = gm.toReceiver.get(packet.getSender());
        if (list == null) {
            gm.toReceiver.put(packet.getSender(), list = new ArrayList<>());
        }
        list.add(packet.getReceiver());
        gm.toSender.put(packet.getReceiver(), packet.getSender());
    }

    public void handleConnectRemove(SPacketConnectRemove packet) {
        NetHandler.checkThread(packet, this, gm);
        // An unknown receiver is ignored. Otherwise it is removed from both maps, and its sender's
        // entry goes too once that sender has no receivers left.
        if (!gm.toSender.containsKey(packet.getReceiver())) {
            return;
        }

        LocalPos tx = gm.toSender.remove(packet.getReceiver());
        List<LocalPos> list = gm.toReceiver.get(tx);
        if (list != null) {
            list.remove(packet.getReceiver());
            if (list.isEmpty()) {
                gm.toReceiver.remove(tx);
            }
        }
    }

    public void handleConnectSelect(SPacketConnectSelect packet) {
        NetHandler.checkThread(packet, this, gm);
        // Stores only the sender position and leaves both connection maps unchanged.
        gm.connectPos = packet.getSender();
    }
}
