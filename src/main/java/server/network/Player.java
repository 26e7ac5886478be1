/*
 * Server-side session for one connected user. It holds the network connection, the list of saved
 * characters, and either a live Living entity or a CharacterData open in the character editor.
 * Client packets arrive through the process* methods, each of which first calls
 * NetHandler.checkThread and then acts on the entity or the editor. State flows back through
 * sendPacket: health, experience, containers and map chunks, which update() streams in batches
 * after a dimension is generated or the user connects. The slot at `selected` in the character
 * list is null while that character is live; it holds parked data only while a camera is active. A
 * block clipboard supports selecting, copying, pasting, rotating and flipping regions.
 */
package server.network;

import common.assets.PartInfo;
import common.assets.PartSlot;
import common.data.Alignment;
import common.data.CameraType;
import common.data.CharacterStat;
import common.data.Color;
import common.data.CommonFlag;
import common.data.ConsoleType;
import common.data.Equipment;
import common.data.Interaction;
import common.data.ItemControl;
import common.data.MessageType;
import common.data.PlayMode;
import common.data.PlayerAction;
import common.data.RelativeFlags;
import common.log.Log;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;
import common.network.NetConnection;
import common.network.NetHandler;
import common.network.PacketOutgoing;
import common.util.BaseEnum;
import common.util.BoundingBox;
import common.util.ExtMath;
import common.util.LocalPos;
import common.util.MutablePos;
import common.util.Side;
import common.util.Vec3i;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import server.Server;
import server.block.Block;
import server.block.artificial.BlockBed;
import server.block.artificial.BlockFence;
import server.block.artificial.BlockWall;
import server.block.tech.BlockFenceGate;
import server.block.tech.BlockTrigger;
import server.block.tech.BlockWarpChest;
import server.block.tech.InteractionObject;
import server.clipboard.ClipboardBlock;
import server.clipboard.ClipboardPlacer;
import server.clipboard.Mat2i;
import server.clipboard.RotationValue;
import server.clipboard.Rotations;
import server.command.Executor;
import server.dimension.Dimension;
import server.effect.Effect;
import server.effect.StatusEffect;
import server.entity.Entity;
import server.entity.effect.Camera;
import server.entity.item.Boat;
import server.entity.item.Drop;
import server.entity.item.Minecart;
import server.entity.living.Living;
import server.entity.projectile.Arrow;
import server.entity.projectile.Die;
import server.entity.projectile.ThrownItem;
import server.init.BlockMap;
import server.init.CraftMap;
import server.init.ItemTag;
import server.init.Items;
import server.init.PartMap;
import server.init.RaceMap;
import server.init.Races;
import server.init.SoundsAll;
import server.inventory.Container;
import server.inventory.ContainerChest;
import server.inventory.ContainerTile;
import server.inventory.InventoryWarpChest;
import server.inventory.Slot;
import server.item.Item;
import server.item.ItemStack;
import server.living.CharacterData;
import server.living.PlayerCharacter;
import server.living.Species;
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
import server.packet.CPacketSign;
import server.packet.SPacketCamera;
import server.packet.SPacketCharacterEditor;
import server.packet.SPacketCharacterList;
import server.packet.SPacketChunkData;
import server.packet.SPacketCloseWindow;
import server.packet.SPacketConnectList;
import server.packet.SPacketConnectSelect;
import server.packet.SPacketDestroyEntities;
import server.packet.SPacketDimension;
import server.packet.SPacketDisconnect;
import server.packet.SPacketDisplayForm;
import server.packet.SPacketEntityAttach;
import server.packet.SPacketEntityEffect;
import server.packet.SPacketEntityTeleport;
import server.packet.SPacketKeepAlive;
import server.packet.SPacketMapChunkBulk;
import server.packet.SPacketMessage;
import server.packet.SPacketMode;
import server.packet.SPacketOpenWindow;
import server.packet.SPacketPlayerAbilities;
import server.packet.SPacketPlayerPosLook;
import server.packet.SPacketRemoveEntityEffect;
import server.packet.SPacketServerTick;
import server.packet.SPacketSetExperience;
import server.packet.SPacketSetSlot;
import server.packet.SPacketSignEditorOpen;
import server.packet.SPacketTabComplete;
import server.packet.SPacketTickRate;
import server.packet.SPacketUpdateHealth;
import server.packet.SPacketUseCooldown;
import server.packet.SPacketWindowItems;
import server.tileentity.Device;
import server.tileentity.TileEntity;
import server.tileentity.TileEntityChest;
import server.tileentity.TileEntitySign;
import server.util.Form;
import server.vars.SVars;
import server.vars.Vars;
import server.world.BlockArray;
import server.world.Chunk;
import server.world.Position;
import server.world.State;
import server.world.World;

public class Player extends User implements Executor, NetHandler {

	/**
	 * The three block-editing modes. setSelectMode cycles through them, and setSelection maps a
	 * primary or secondary click to a different clipboard operation for each mode; `display` is
	 * the text shown on the hotbar when the mode is entered.
	 */
	private static enum EditAction implements BaseEnum<EditAction> {
		SELECT("Auswahlmodus"), COPYPASTE("Kopiermodus"), TRANSFORM("Drehmodus");

		private final String display;

		private EditAction(String display) {
			this.display = display;
		}
	}

	private final NetConnection connection;
	private final Server server;
	/**
	 * One entry per saved character. The entry at `selected` is null while that character is
	 * played or edited live; setCamera parks the real character data there until unsetCamera
	 * restores it.
	 */
	private final List<CharacterData> characters = new ArrayList<CharacterData>();

	/**
	 * Taken once when the session is created; createPlayer gives this id to every new Living, so
	 * the entity id stays the same across character swaps.
	 */
	private final int entityId;
	private Living entity;
	private CharacterData editor;
	/**
	 * tickTime counts update() calls, lastMoved is the tick of the last accepted movement, and
	 * pingKey is the key sent with the latest keep-alive, which processKeepAlive must see echoed
	 * back.
	 */
	private int tickTime, lastMoved, pingKey;
	private long lastPingTime = System.nanoTime() / 1000000L;
	private int lastSentPingPacket, ping;
	/**
	 * Position the server last told the client or accepted from it; processPlayer measures
	 * incoming moves against it.
	 */
	private double lastPosX, lastPosY, lastPosZ;
	/**
	 * hasMoved is cleared whenever the server forces a position, and client movement is ignored
	 * until the client reports a point close to that forced position.
	 */
	private boolean hasMoved = true, profiling;

	/**
	 * Copied blocks indexed [x][y][z] from the selection's minimum corner; selOffset holds that
	 * corner relative to the player's position at copy time.
	 */
	private ClipboardBlock clipboard[][][];
	private int rotation;
	private boolean flipX, flipZ;
	private EditAction edit = EditAction.SELECT;
	private LocalPos selPos1, selPos2;
	private Vec3i selOffset;
	/**
	 * Sentinels that no real value is expected to match, so the first updateSync after a reset
	 * sends health and experience.
	 */
	private float lastHealth = -99999999.0f;
	private int lastExperience = -99999999;
	/**
	 * Both ids cycle through 1 to 100; a form reply is accepted only when it carries the current
	 * form id.
	 */
	private int currentWindowId, currentFormId;
	private Form form;
	private int itemUseCooldown, pointedEntity;
	private LocalPos pointedPosition;
	/**
	 * Ids of removed non-player entities, collected here and sent in one destroy packet by
	 * updateEntity.
	 */
	private final List<Integer> deletedEntities = new LinkedList<Integer>();

	/**
	 * deathPos and teleportPos back the last-death and last-teleport queries; lastDeathPos and
	 * lastTeleportPos hold them while a camera is active so unsetCamera can restore them.
	 */
	private Position forcedPos, deathPos, teleportPos, lastDeathPos, lastTeleportPos;
	private Executor forcedExec;

	private Camera camera;
	private LocalPos connectPos;
	private int selected = 0;
	/**
	 * inLoading stays true from connect or dimension unload until finishChunkLoad; wasCharEdit
	 * records whether the user returns to the editor (true) or enters the world (false) when
	 * loading ends.
	 */
	private boolean inLoading, wasCharEdit;

	/**
	 * Block-breaking progress: the block being dug, its state when digging began, the hardness
	 * left, and whether a tick has passed since the last progress step.
	 */
	private LocalPos removePos;
	private State removeState;
	private int removeRemain;
	private boolean removeReady;

	/**
	 * changeQueue buffers block-change packets for chunks already streamed while a load is
	 * running; chunkLoadProgress is the index of the next chunk to stream.
	 */
	private List<PacketOutgoing> changeQueue;
	private boolean loadingChunks;
	private int chunkLoadProgress;

	public Player(Server server, NetConnection connectionIn, String name) {
		super(name);
		this.server = server;
		this.connection = connectionIn;
		// Placeholder slot for the character about to be played or edited, so `selected` 0 points
		// at a valid index.
		characters.add(null);
		entityId = Entity.getNextId();
	}

	/**
	 * With keep true only the entities are resent; otherwise the world's tiles are sent first and
	 * the entities after them.
	 */
	public void reinitWorld(boolean keep) {
		World world = server.getMainWorld();
		if (!keep) {
			world.sendTilesTo(this);
		}
		world.sendEntitiesTo(this);
	}

	/**
	 * Sends the single chunk under the entity, or under the editor's stored position when no
	 * entity exists, right away, then leaves the full chunk array to updateChunkLoad starting at
	 * index 0, so that first chunk is sent a second time in its batch.
	 */
	private void startChunkLoad() {
		loadingChunks = true;
		chunkLoadProgress = 0;
		changeQueue = new ArrayList<PacketOutgoing>();
		World world = server.getMainWorld();
		world.getChunks();

		int x, z;
		if (entity != null) {
			// Chunk coordinate is the floor of the block coordinate over 16; for example posX -0.5
			// gives -1 and posX 31.9 gives 1.
			x = ExtMath.floord(entity.posX / 16.0);
			z = ExtMath.floord(entity.posZ / 16.0);
		} else {
			x = ExtMath.floord(editor.position.x() / 16.0);
			z = ExtMath.floord(editor.position.z() / 16.0);
		}

		sendPacket(getMapPacket(world, new Chunk[] { world.getChunk(x, z) }, 0, 1));
	}

	/**
	 * Does nothing unless a load is running; queued block changes are dropped without being sent,
	 * because the stream they belong to is abandoned.
	 */
	private void cancelChunkLoad() {
		if (loadingChunks) {
			loadingChunks = false;
			chunkLoadProgress = 0;
			changeQueue.clear();
			changeQueue = null;
		}
	}

	/**
	 * Called once every chunk has been streamed. Buffered block changes are replayed in arrival
	 * order so they land on top of the bulk data. wasCharEdit then chooses between reopening the
	 * editor in CREATE mode and entering the world through closeCharEditor, and both loading flags
	 * are cleared.
	 */
	private void finishChunkLoad() {
		loadingChunks = false;
		chunkLoadProgress = 0;
		for (PacketOutgoing packet : changeQueue) {
			sendPacket(packet);
		}
		changeQueue.clear();
		changeQueue = null;
		if (wasCharEdit) {
			sendPacket(new SPacketMode(RaceMap.getId(editor.species), PlayMode.CREATE));
			sendEditorContents();
		} else {
			closeCharEditor();
		}
		wasCharEdit = false;
		inLoading = false;
	}

	/**
	 * While inLoading is true but no stream is running, for instance between unloading a dimension
	 * and generating the next one, changes are discarded entirely; outside loading they go
	 * straight to the client.
	 */
	public void sendBlockChange(int cx, int cz, PacketOutgoing packet) {
		if (inLoading) {
			// only changes in chunks that were already sent need to be replayed
			if (loadingChunks && World.getChunkIndex(cx, cz) < chunkLoadProgress) {
				changeQueue.add(packet);
			}
		} else {
			sendPacket(packet);
		}
	}

	/**
	 * Runs once per tick from update(). Each call sends up to SVars.chunksPerTick chunks; with 100
	 * chunks and a step of 16, six calls send 96, the seventh sends the last 4, and the eighth
	 * call sees progress at the end and finishes.
	 */
	private void updateChunkLoad() {
		if (loadingChunks) {
			World world = server.getMainWorld();
			Chunk[] chunks = world.getChunks();
			if (chunkLoadProgress >= chunks.length) {
				finishChunkLoad();
				Log.NETWORK.info("%s : %d/%d", getUser(), chunks.length, chunks.length);
			} else {
				int step = SVars.chunksPerTick;
				// The final batch is shortened so offset plus size never passes the end of the
				// array.
				if (chunkLoadProgress + step > chunks.length) {
					step = chunks.length - chunkLoadProgress;
				}
				sendPacket(getMapPacket(world, chunks, chunkLoadProgress, step));
				chunkLoadProgress += step;
				Log.NETWORK.info("%s : %d/%d", getUser(), chunkLoadProgress, chunks.length);
			}
		}
	}

	/**
	 * Makes a fresh Living for this session, using human when species is null, and resets all
	 * per-entity sync state so health, experience and window ids start over for the new body.
	 */
	public Living createPlayer(World world, Species species) {
		editor = null;
		entity = new Living(world, species == null ? Races.human : species);
		entity.setServerPlayer(this);
		entity.setWarpChest(new InventoryWarpChest());
		lastHealth = -99999999;
		lastExperience = -99999999;
		currentWindowId = 0;
		deletedEntities.clear();
		itemUseCooldown = 0;
		entity.setId(entityId);
		return entity;
	}

	/**
	 * Switches the session to editing the given data: the entity is dropped and the same sync
	 * state as in createPlayer is reset.
	 */
	public void setEditor(CharacterData data) {
		entity = null;
		lastHealth = -99999999;
		lastExperience = -99999999;
		currentWindowId = 0;
		deletedEntities.clear();
		itemUseCooldown = 0;
		editor = data;
	}

	public int getEntityId() {
		return entityId;
	}

	/**
	 * Handles the main world going away. A live player is kicked into the editor in LOADING mode
	 * and wasCharEdit is cleared, so they re-enter the world afterwards. An editor user not
	 * already loading gets the loading screen and returns to the editor. Every world-bound
	 * position and connection selection is then cleared.
	 */
	public void onUnregisterDimension() {
		cancelChunkLoad();
		sendPacket(new SPacketDimension(null));
		if (entity != null) {
			// The camera must be removed first, because openCharEditor refuses to run while a
			// camera is set.
			if (camera != null) {
				unsetCamera();
			}
			openCharEditor(false, true, selected);
			wasCharEdit = false;
		} else if (!inLoading) {
			sendPacket(new SPacketMode(PlayMode.LOADING));
			wasCharEdit = true;
		}
		inLoading = true;
		deathPos = null;
		teleportPos = null;
		lastDeathPos = null;
		lastTeleportPos = null;
		removePos = null;
		removeReady = false;
		selPos1 = selPos2 = null;
		connectPos = null;
		sendPacket(new SPacketConnectList(new HashMap<>()));
		sendPacket(new SPacketConnectSelect(null));

		// World positions are cleared for the editor data and for every stored character; the
		// selected slot is skipped because it holds null while that character is live.
		editor.resetPositions(null);
		for (int z = 0; z < characters.size(); z++) {
			if (z != selected) {
				characters.get(z).resetPositions(null);
			}
		}
		sendCharacters();
	}

	/**
	 * Counterpart of onUnregisterDimension: positions are reset against the new world, the
	 * character list is resent, and chunk streaming begins.
	 */
	public void onGenerateDimension(World world) {
		sendPacket(new SPacketDimension(world.dimension));
		editor.resetPositions(world);
		for (int z = 0; z < characters.size(); z++) {
			if (z != selected) {
				characters.get(z).resetPositions(world);
			}
		}
		sendCharacters();
		startChunkLoad();
	}

	public void sendConnections() {
		if (server.getMainWorld() != null) {
			sendPacket(new SPacketConnectList(server.getMainWorld().getConnections()));
			sendPacket(new SPacketConnectSelect(connectPos));
		}
	}

	/**
	 * Per-tick housekeeping: keep-alive, the optional profiling tick report, item cooldown, camera
	 * movement, the dig throttle, and chunk streaming.
	 */
	@Override
	public void update() {
		tickTime++;

		// A keep-alive goes out when more than 40 ticks have passed since the last one, so the
		// first is sent on tick 41 and then every 41 ticks.
		if (tickTime - lastSentPingPacket > 40) {
			lastSentPingPacket = tickTime;
			lastPingTime = System.nanoTime() / 1000000L;
			// The key is the low 32 bits of the millisecond timestamp, so processKeepAlive can
			// match the reply to this exact send.
			pingKey = (int) lastPingTime;
			sendPacket(new SPacketKeepAlive(pingKey));
		}

		if (profiling) {
			sendPacket(new SPacketServerTick((int) server.getLastTick()));
		}

		if (entity != null) {
			if (itemUseCooldown > 0) {
				itemUseCooldown--;
			}

			if (camera != null) {
				camera.onUpdate();
			}

			// removeReady allows processInteract to apply one step of dig progress per tick,
			// however many dig packets arrive.
			if (removePos != null) {
				removeReady = true;
			}
		}

		updateChunkLoad();
	}

	@Override
	public boolean isOnline() {
		return true;
	}

	public Living getPresentEntity() {
		return entity;
	}

	public int getLatency() {
		return ping;
	}

	/**
	 * Cycles 1 to 100: 100 becomes 1, and the first call from the initial 0 gives 1.
	 */
	private void getNextFormId() {
		currentFormId = currentFormId % 100 + 1;
	}

	public void addConsole(String message) {
		sendPacket(new SPacketMessage(message, ConsoleType.CONSOLE));
	}

	public void addConsole(String pattern, Object... args) {
		sendPacket(new SPacketMessage(String.format(pattern, args), ConsoleType.CONSOLE));
	}

	public void addChat(String message) {
		sendPacket(new SPacketMessage(message, ConsoleType.CHAT));
	}

	public void addChat(String pattern, Object... args) {
		sendPacket(new SPacketMessage(String.format(pattern, args), ConsoleType.CHAT));
	}

	public void addFeed(String message) {
		sendPacket(new SPacketMessage(message, ConsoleType.FEED));
	}

	public void addFeed(String pattern, Object... args) {
		sendPacket(new SPacketMessage(String.format(pattern, args), ConsoleType.FEED));
	}

	public void addHotbar(String message) {
		sendPacket(new SPacketMessage(message, ConsoleType.HOTBAR));
	}

	public void addHotbar(String pattern, Object... args) {
		sendPacket(new SPacketMessage(String.format(pattern, args), ConsoleType.HOTBAR));
	}

	/**
	 * Restores the session from saved data. The selected index is clamped into the list, or set to
	 * 0 for an empty list. The user goes to the editor when there were no characters or the editor
	 * was open at save time. The selected entry is moved out of the list into the editor, and a
	 * new human character stands in when none exists.
	 */
	public void copyFrom(OfflinePlayer offline) {
		characters.clear();
		for (CharacterData data : offline.characters) {
			characters.add(data.copy());
		}
		selected = characters.isEmpty() ? 0 : ExtMath.clampi(offline.selected, 0, characters.size() - 1);
		wasCharEdit = characters.isEmpty() || offline.charEditor;
		inLoading = true;

		if (characters.isEmpty()) {
			characters.add(null);
		}

		CharacterData data = characters.get(selected);
		characters.set(selected, null);
		if (data == null) {
			data = new CharacterData(Races.human);
			data.initialize(server.getMainWorld());
		}
		setEditor(data);
	}

	/**
	 * Writes the session back to saved data. The selected slot is null while live, so its data is
	 * built from the entity or copied from the editor; while a camera is active the slot holds the
	 * parked character and is copied as is.
	 */
	public void copyTo(OfflinePlayer offline) {
		offline.characters.clear();
		for (int z = 0; z < characters.size(); z++) {
			if (z != selected || camera != null) {
				offline.characters.add(characters.get(z).copy());
			} else {
				CharacterData data;
				if (entity != null) {
					data = new CharacterData(entity.species);
					entity.write(data);
				} else {
					data = editor.copy();
				}
				offline.characters.add(data);
			}
		}
		offline.selected = selected;
		// During loading the saved editor flag is the destination loading will lead to, not the
		// current null entity.
		offline.charEditor = inLoading ? wasCharEdit : entity == null;
	}

	/**
	 * The disconnect packet is sent first and its completion listener closes the channel, so the
	 * reason reaches the client. Auto-read is disabled so no further client packets are processed,
	 * and the connection check runs later on the server thread.
	 */
	public void disconnect(String reason) {
		Log.NETWORK.info("Trenne %s: %s", getUser(), reason);
		this.connection.sendPacket(new SPacketDisconnect(reason), new GenericFutureListener<Future<? super Void>>() {
			@Override
			public void operationComplete(Future<? super Void> future) throws Exception {
				connection.closeChannel("Getrennt");
			}
		});
		this.connection.disableAutoRead();
		server.schedule(new Runnable() {
			@Override
			public void run() {
				connection.checkDisconnected();
			}
		});
	}

	/**
	 * Runs when the connection has closed: logs the reason without colour codes, tells everyone
	 * the user left, and unregisters the session from the server.
	 */
	@Override
	public void onDisconnect(String reason) {
		Log.NETWORK.info(getUser() + " wurde getrennt: " + Color.stripCodes(reason));
		server.sendPacket(new SPacketMessage(String.format("%s hat das Spiel verlassen", getUser()), ConsoleType.FEED));
		server.removePlayer(this);
	}

	/**
	 * Builds the list entry for stored character data; the stored position is converted to a
	 * LocalPos for display.
	 */
	private PlayerCharacter getCharacterInfo(CharacterData data) {
		return new PlayerCharacter(data.name, data.description, data.align,
				new LocalPos(data.position.x(), data.position.y(), data.position.z()), data.species.display, data.level,
				data.clazz);
	}

	/**
	 * The selected entry comes from live state through getCurrentCharacter, because its list slot
	 * is null.
	 */
	public void sendCharacters() {
		List<PlayerCharacter> chars = new ArrayList<PlayerCharacter>();
		for (int z = 0; z < characters.size(); z++) {
			chars.add(z == selected ? getCurrentCharacter() : getCharacterInfo(characters.get(z)));
		}
		sendPacket(new SPacketCharacterList(selected, chars));
	}

	/**
	 * Chunk streaming starts only when a world exists; otherwise the user is told on the hotbar
	 * whether one is being generated or none exists yet.
	 */
	public void onConnect() {
		if (server.getMainWorld() != null) {
			startChunkLoad();
		}
		sendCharacters();
		server.sendPacket(new SPacketMessage(String.format("%s hat das Spiel betreten", getUser()), ConsoleType.FEED));
		sendConnections();
		if (server.getMainWorld() == null) {
			addHotbar(Color.YELLOW + (server.isGenerating() ? "Es wird gerade eine neue Welt generiert ..."
					: "Es ist noch keine Welt vorhanden"));
		}
	}

	public void sendPacket(PacketOutgoing packetIn) {
		this.connection.sendPacket(packetIn);
	}

	/**
	 * Replies with a stale key are ignored. Latency is smoothed as three parts old value to one
	 * part new sample in integer math; an old ping of 100 and a sample of 20 give (300 + 20) / 4 =
	 * 80.
	 */
	public void processKeepAlive(CPacketKeepAlive packetIn) {
		if (packetIn.getKey() == pingKey) {
			int i = (int) (System.nanoTime() / 1000000L - lastPingTime);
			ping = (ping * 3 + i) / 4;
			ping = Math.max(ping, 0);
		}
	}

	private String getChatName() {
		return entity == null ? Color.DARK_GRAY + "[" + Color.DARK_GREEN + "Editor: " + getUser() + Color.DARK_GRAY + "]"
				+ Color.LIGHT_GRAY : entity.getEnclosedName(Color.LIGHT_GRAY);
	}

	private boolean sendPlayer(String msg) {
		if (msg.startsWith("@") && msg.length() >= 2) {
			int space = msg.indexOf(' ');
			Player target = server.getPlayer(space < 0 ? msg.substring(1) : msg.substring(1, space));
			if (target == null) {
				return false;
			}
			// The recipient sees sender -> recipient; the sender gets a copy unless writing to
			// themselves, so a message to oneself is shown once.
			target.addChat(getChatName() + " -> "
					+ target.getChatName() + " " + msg);
			if (target != this) {
				addChat(target.getChatName() + " -> "
						+ getChatName() + " " + msg);
			}
			return true;
		}
		return false;
	}

	/**
	 * "*waves" is broadcast as "* <name> waves". A star followed only by spaces returns false, and
	 * the text is then sent as plain chat.
	 */
	private boolean sendEmote(String msg) {
		if (msg.startsWith("*") && msg.length() >= 2) {
			String str = msg.substring(1).trim();
			if (str.isEmpty()) {
				return false;
			}
			server.sendPacket(new SPacketMessage(
					String.format(Color.LIGHT_GRAY + "* %s %s", getChatName(), str), ConsoleType.CHAT));
			return true;
		}
		return false;
	}

	private void runCommand(String msg) {
		server.getScriptEnvironment().execute(msg, this);
	}

	private List<String> completeCommand(String msg) {
		return server.getScriptEnvironment().complete(msg, this);
	}

	public void setForcedExec(Executor forced) {
		this.forcedExec = forced;
	}

	@Override
	public void setExecPos(Position pos) {
		forcedPos = pos;
	}

	/**
	 * While another executor is forced, command output goes to it prefixed with this user's name,
	 * not to this user's console.
	 */
	@Override
	public void log(String message) {
		if (forcedExec != null) {
			forcedExec.log(
					Color.ACID + "Als " + Color.GREEN + "%s" + Color.DARK_GRAY + ": \uf000%s", getUser(), message);
		} else {
			addConsole(message);
		}
	}

	@Override
	public Position getExecPos() {
		// An explicit exec position wins, then the live entity's position; editor users without
		// one have no position.
		return forcedPos != null ? forcedPos : entity != null ? entity.getPos() : null;
	}

	@Override
	public Entity getPointedEntity() {
		// The id comes from the last completion request; -1 or no live entity means nothing is
		// pointed at.
		return pointedEntity == -1 || entity == null ? null : entity.worldObj.getEntityByID(pointedEntity);
	}

	@Override
	public LocalPos getPointedPosition() {
		return pointedPosition;
	}

	@Override
	public boolean isPlayer() {
		return true;
	}

	/**
	 * Editor users (no entity) may send every message type here; a live player only gets CHAT and
	 * COMMAND handled here, and all other types go to processMessageEntity.
	 */
	public void processMessage(CPacketMessage packetIn) {
		NetHandler.checkThread(packetIn, this, server);
		String msg = packetIn.getMessage();
		MessageType type = packetIn.getType();
		if (entity == null || type == MessageType.CHAT || type == MessageType.COMMAND) {
			switch (type) {
			case COMMAND:
				runCommand(msg);
				break;

			case CHAT:
				if (!sendPlayer(msg) && !sendEmote(msg)) {
					server.sendPacket(new SPacketMessage(String.format("%s %s", getChatName(), msg), ConsoleType.CHAT));
				}
				break;

			case DISPLAY:
				if (inLoading) {
					return;
				}
				// Display names must be 1 to 32 characters; anything else throws, and the
				// exception propagates out of the packet handler.
				if (!msg.isEmpty() && msg.length() <= 32) {
					editor.name = msg;
				} else {
					throw new IllegalArgumentException("Ungültiger Anzeigename");
				}
				break;

			case INFO:
				if (inLoading) {
					return;
				}
				// Descriptions up to 4096 characters are accepted, and an empty one clears the
				// description to null.
				if (msg.length() <= 4096) {
					editor.description = msg.isEmpty() ? null : msg;
				} else {
					throw new IllegalArgumentException("Ungültige Beschreibung");
				}
				break;

			default:
				break;
			}
		} else {
			processMessageEntity(msg, type, packetIn.getArg());
		}
	}

	/**
	 * Stores the pointed entity and block before completing, so completion can use them through
	 * getPointedEntity and getPointedPosition.
	 */
	public void processComplete(CPacketComplete packetIn) {
		NetHandler.checkThread(packetIn, this, server);
		pointedEntity = packetIn.getEntityId();
		pointedPosition = packetIn.getPosition();
		// Text starting with a space gets an empty completion list without consulting the script
		// environment.
		if (packetIn.getMessage().startsWith(" ")) {
			sendPacket(new SPacketTabComplete(new String[0]));
			return;
		}
		List<String> list = completeCommand(packetIn.getMessage());
		sendPacket(new SPacketTabComplete(list.toArray(new String[list.size()])));
	}

	/**
	 * For a live entity the summary is read from the entity itself, since the stored data in the
	 * list is not current while playing.
	 */
	private PlayerCharacter getCurrentCharacter() {
		if (entity == null) {
			return getCharacterInfo(editor);
		} else {
			return new PlayerCharacter(entity.getDisplayName(), entity.node.getDescription(), entity.getAlignment(),
					entity.getPosition(), entity.getSpecies().display, entity.experienceLevel, entity.getLivingClass());
		}
	}

	public void sendCurrentCharacter() {
		sendPacket(new SPacketCharacterList(selected, selected, getCurrentCharacter()));
	}

	public void sendEditorContents() {
		sendPacket(new SPacketCharacterEditor(editor.name, editor.description, editor.align, editor.height, editor.clazz,
				editor.parts));
	}

	/**
	 * Copies the appearance fields into the editor data. Each PartInfo is duplicated through copy,
	 * so editing the new character cannot alter the parts of the source.
	 */
	private static void copyCharacter(CharacterData editor, CharacterData data) {
		editor.clazz = data.clazz;
		editor.description = data.description;
		editor.height = data.height;
		editor.name = data.name;
		editor.align = data.align;
		editor.parts = new PartInfo[data.parts.length];
		for (int z = 0; z < data.parts.length; z++) {
			PartInfo part = data.parts[z];
			PartInfo info = new PartInfo(part.part);
			info.copy(part);
			editor.parts[z] = info;
		}
	}

	/**
	 * Leaves the world for the editor. With create, a new character is added at the end and
	 * selected: index -1 starts as human, otherwise it takes that character's species and, for a
	 * stored one, its appearance. Without create, index names an existing character to edit.
	 * Refused without a live entity or while a camera is active.
	 */
	public boolean openCharEditor(boolean create, boolean kick, int index) {
		if (entity == null || camera != null) {
			return false;
		}
		if (create) {
			// For example with 3 characters and selected 1, create with index 2 builds data of
			// character 2's species, copies its appearance, stores the swapped-out character in
			// slot 1, and makes slot 3 the new selected null slot.
			if (index >= characters.size()) {
				return false;
			}
			PlayerCharacter ch = getCurrentCharacter();
			CharacterData data = new CharacterData(
					index < 0 ? Races.human : index == selected ? entity.species : characters.get(index).species);
			data.initialize(server.getMainWorld());
			// Whatever swapPlayer returns for the outgoing entity is stored in its old slot. kick
			// chooses LOADING over CREATE, for when the world is being unloaded.
			characters.set(selected, server.swapPlayer(this, data, kick ? PlayMode.LOADING : PlayMode.CREATE));
			// copyCharacter runs after the swap, filling the data object that the editor now uses.
			if (index >= 0) {
				copyCharacter(data, characters.get(index));
			}
			int last = selected;
			selected = characters.size();
			characters.add(null);
			sendPacket(new SPacketCharacterList(selected, last, ch));
		} else {
			if (index < 0 || index >= characters.size()) {
				return false;
			}
			// Editing a different character parks the current one and opens the chosen data; its
			// slot becomes null because it is now live in the editor.
			if (index != selected) {
				PlayerCharacter ch = getCurrentCharacter();
				characters.set(selected, server.swapPlayer(this, characters.get(index),
						kick ? PlayMode.LOADING : PlayMode.CREATE));
				int last = selected;
				selected = index;
				characters.set(selected, null);
				sendPacket(new SPacketCharacterList(selected, last, ch));
			} else {
				// Editing the current character writes the entity into new data and edits that;
				// the selected slot stays null.
				PlayerCharacter ch = getCurrentCharacter();
				CharacterData data = new CharacterData(entity.species);
				entity.write(data);
				server.swapPlayer(this, data, kick ? PlayMode.LOADING : PlayMode.CREATE);
				sendPacket(new SPacketCharacterList(selected, selected, ch));
			}
		}

		deathPos = null;
		teleportPos = null;
		// When kicked, no editor contents are sent now; finishChunkLoad sends them once loading
		// ends, if wasCharEdit is set.
		if (!kick) {
			sendEditorContents();
		}
		return true;
	}

	public boolean closeCharEditor() {
		if (entity != null) {
			return false;
		}
		// Entering the world needs a world; without one the user stays in the editor and is told
		// whether a world is being generated.
		if (server.getMainWorld() == null) {
			addHotbar(Color.RED + (server.isGenerating() ? "Die Welt wird noch generiert" : "Keine Welt vorhanden"));
			return false;
		}
		server.swapPlayer(this, editor, PlayMode.WORLD);
		deathPos = null;
		teleportPos = null;
		sendCurrentCharacter();
		return true;
	}

	/**
	 * Switches the live character to another stored one: the current one is parked in its slot and
	 * the target's slot becomes null. Refused for the same index, out-of-range indices or an
	 * active camera.
	 */
	public boolean selectCharacter(int index) {
		if (index == selected || index >= characters.size() || index < 0 || camera != null) {
			return false;
		}
		PlayerCharacter ch = getCurrentCharacter();
		characters.set(selected, server.swapPlayer(this, characters.get(index), PlayMode.WORLD));
		int last = selected;
		selected = index;
		characters.set(selected, null);
		deathPos = null;
		teleportPos = null;
		sendPacket(new SPacketCharacterList(selected, last, ch));
		return true;
	}

	/**
	 * The selected character cannot be deleted. Removing a lower index shifts later entries down,
	 * so selected follows them: with selected 3, deleting 1 makes it 2.
	 */
	public boolean deleteCharacter(int index) {
		if (index == selected || index >= characters.size() || index < 0 || camera != null) {
			return false;
		}
		if (selected > index) {
			selected--;
		}
		characters.remove(index);
		// A null character in the list packet tells the client to remove the entry at index.
		sendPacket(new SPacketCharacterList(selected, index, null));
		return true;
	}

	/**
	 * Editor users may send any action here. Live players only get the listed actions handled
	 * here; everything else goes to processActionEntity. CLOSE_EDITOR and the SET_* editor actions
	 * therefore only work without an entity, and the character actions below return when there is
	 * none.
	 */
	public void processAction(CPacketAction packet) {
		NetHandler.checkThread(packet, this, server);
		PlayerAction action = packet.getAction();
		if (entity == null || action == PlayerAction.WARP_MODE || action == PlayerAction.PERF
				|| action == PlayerAction.PROFILING || action == PlayerAction.CREATE_CHARACTER
				|| action == PlayerAction.EDIT_CHARACTER || action == PlayerAction.SELECT_CHARACTER
				|| action == PlayerAction.DELETE_CHARACTER) {
			switch (action) {
			case PERF: {
				// Memory freed is free memory after two collections minus free memory before,
				// clamped at 0; all sizes are shown in whole megabytes and usage as an integer
				// percentage of total memory.
				long l = Runtime.getRuntime().freeMemory();
				System.gc();
				System.gc();
				l = Runtime.getRuntime().freeMemory() - l;
				l = l < 0 ? 0 : l;
				addFeed(Color.DARK_GREEN + "%d MB freigegeben, %d MB von %d MB verwendet (%d %%)", l / 1024L / 1024L,
						(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024L / 1024L,
						Runtime.getRuntime().totalMemory() / 1024L / 1024L,
						(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) * 100L / Runtime.getRuntime().totalMemory());
			}
				break;

			case WARP_MODE:
				server.schedule(new Runnable() {
					@Override
					public void run() {
						// Toggles the tick-rate target between 10000 and 20 on the server thread;
						// clients are told a rate capped at 120.
						server.setTpsTarget(server.getTpsTarget() < 10000.0f ? 10000.0f : 20.0f);
						server.sendPacket(new SPacketTickRate(Math.min(server.getTpsTarget(), 120.0f)));
					}
				});
				break;

			case PROFILING:
				profiling = packet.getAuxData() != 0;
				break;

			case CREATE_CHARACTER:
			case EDIT_CHARACTER: {
				if (entity == null) {
					return;
				}
				openCharEditor(action == PlayerAction.CREATE_CHARACTER, false, packet.getAuxData());
			}
				break;

			case CLOSE_EDITOR:
				closeCharEditor();
				break;

			case SELECT_CHARACTER: {
				if (entity == null) {
					return;
				}
				selectCharacter(packet.getAuxData());
			}
				break;

			case DELETE_CHARACTER: {
				if (entity == null) {
					return;
				}
				deleteCharacter(packet.getAuxData());
			}
				break;

			case SET_SPECIES: {
				if (inLoading) {
					return;
				}
				// Only playable species are accepted; unknown ids and species flagged as camera,
				// monster or animal are ignored.
				Species clazz = RaceMap.byId(packet.getAuxData());
				if (clazz == null || clazz.hasFlag(CommonFlag.CAMERA) || clazz.hasFlag(CommonFlag.MONSTER)
						|| clazz.hasFlag(CommonFlag.ANIMAL)) {
					return;
				}
				// Changing species swaps in a copy of the editor data with the new species, and
				// the editor contents are resent to the client.
				server.swapPlayer(this, editor.copyAs(clazz), PlayMode.CREATE);
				sendEditorContents();
			}
				break;

			case SET_CLASS:
				if (inLoading) {
					return;
				}
				editor.clazz = RaceMap.classById(packet.getAuxData());
				break;

			case SET_HEIGHT:
				if (inLoading) {
					return;
				}
				// The value is in hundredths, clamped to 105 to 385, so 170 gives 1.70 and 500
				// gives 3.85.
				editor.height = ExtMath.clampi(packet.getAuxData(), 105, 385) * 0.01f;
				break;

			case SET_ALIGN:
				if (inLoading) {
					return;
				}
				// The id is wrapped modulo the number of alignments, so with n values an id of n +
				// 1 selects index 1.
				editor.align = Alignment.values()[packet.getAuxData() % Alignment.values().length];
				break;

			default:
				break;
			}
		} else {
			processActionEntity(action, packet.getAuxData());
		}
	}

	/**
	 * Edits one body-part slot of the editor character, only outside loading and without a live
	 * entity. The slot must apply to the species' model, a given part must belong to that slot,
	 * and a null part, which means removal, is refused for required slots.
	 */
	public void processPart(CPacketPart packetIn) {
		NetHandler.checkThread(packetIn, this, server);
		if (entity != null || inLoading) {
			return;
		}

		PartSlot slot = packetIn.getSlot();
		PartInfo info = packetIn.getPart();
		if (!slot.models.contains(editor.species.model)) {
			return;
		}
		if (info != null && slot != PartMap.getSlot(info.part)) {
			return;
		}
		if (info == null && slot.required) {
			return;
		}

		if (info == null) {
			// Removal counts the matching parts first so the new array has exactly the right size,
			// then copies every part of other slots in order.
			int count = 0;
			for (PartInfo part : editor.parts) {
				if (PartMap.getSlot(part.part) == slot) {
					count++;
				}
			}
			PartInfo[] parts = new PartInfo[editor.parts.length - count];
			int pos = 0;
			for (PartInfo part : editor.parts) {
				if (PartMap.getSlot(part.part) != slot) {
					parts[pos++] = part;
				}
			}
			editor.parts = parts;
		} else {
			// Setting replaces the first part already in this slot, or appends the part when the
			// slot is empty.
			int index = -1;
			for (int z = 0; z < editor.parts.length; z++) {
				if (PartMap.getSlot(editor.parts[z].part) == slot) {
					index = z;
					break;
				}
			}
			if (index >= 0) {
				editor.parts[index] = info;
			} else {
				PartInfo[] parts = new PartInfo[editor.parts.length + 1];
				System.arraycopy(editor.parts, 0, parts, 0, editor.parts.length);
				parts[parts.length - 1] = info;
				editor.parts = parts;
			}
		}
	}

	public void processForm(CPacketForm packet) {
		NetHandler.checkThread(packet, this, server);
		// Only the reply to the most recently displayed form is accepted, and it is consumed once
		// because form is cleared afterwards.
		if (entity == null || form == null || packet.getId() != currentFormId) {
			return;
		}
		form.accept(packet.getData());
		form = null;
	}

	public void processDimension(CPacketDimension packet) {
		NetHandler.checkThread(packet, this, server);
		// Refused only while a generation is running with no world yet; otherwise the dimension
		// sent by the client is copied and generated.
		if (server.getMainWorld() != null || !server.isGenerating()) {
			Dimension dim = new Dimension();
			packet.getDimension().copy(dim);
			dim.initCreated();
			// The callback looks the requester up again by name, since they may have reconnected
			// or left while generation ran.
			server.setDimension(dim, true, () -> {
				Player conn = server.getPlayer(getUser());
				for (Player other : server.getPlayers()) {
					if (other != conn) {
						other.addHotbar(Color.YELLOW + "Die Welt wurde generiert");
					}
				}
				if (conn != null) {
					conn.addHotbar(Color.DARK_GREEN + "Welt generiert");
				}
			});
			for (Player player : server.getPlayers()) {
				if (player != this) {
					player.addHotbar(Color.YELLOW + "Es wird eine neue Welt generiert ...");
				}
			}
			addHotbar(Color.DARK_GREEN + "Welt geändert, generiere ...");
		}
	}

	/**
	 * Replaces any pending form; a reply to the earlier form no longer matches the new id and is
	 * ignored.
	 */
	public void displayForm(Form form) {
		this.form = form;
		getNextFormId();
		sendPacket(new SPacketDisplayForm(currentFormId, form.getTitle(), form.getInputList()));
	}

	/**
	 * Handles the death of the live entity and respawns it in place. The death position is saved
	 * before anything moves. Inventory is cleared or dropped according to server settings, and the
	 * attacker is credited if it is a player. Effects, fire, radiation and mana are reset, and the
	 * entity is then teleported to a random spawn position near its bed or the world origin.
	 */
	public void onEntityDeath() {
		deathPos = this.entity.getPos();
		this.entity.node.sendDeathMessage();
		if (Vars.deleteInvDeath) {
			for (int z = 0; z < this.entity.getSizeInventory(); z++) {
				ItemStack stack = this.entity.getStackInSlot(z);
				if (stack != null) {
					if (Vars.playerDrop) {
						this.entity.dropItem(stack, true, false);
					}
					this.entity.setInventorySlotContents(z, null);
				}
			}
		}

		if (Vars.skullDrop) {
			this.entity.dropItem(new ItemStack(Items.skull), true, false);
		}

		Living attacker = this.entity.getAttackingEntity();

		if (attacker != null && attacker.isPlayer()) {
			attacker.connection.addToPlayerScore(this.entity);
		}
		this.entity.node.resetCombat();
		this.entity.clearEffects(false);
		this.entity.extinguish();
		this.entity.node.clearRadiation();
		this.entity.setManaPoints(0);

		// Captured before the respawn teleport so the death message shows where the death
		// happened.
		LocalPos diedAt = this.entity.getPosition();
		LocalPos spawnPoint = this.entity.node.getSpawnPoint();
		boolean bedMissing = false;

		// With bed checking enabled, a spawn point no longer holding a bed is dropped and the user
		// is told the bed was destroyed.
		if (spawnPoint != null && Vars.checkBed) {
			State state = this.entity.worldObj.getState(spawnPoint);

			if (!(state.getBlock() instanceof BlockBed)) {
				spawnPoint = null;
				bedMissing = true;
			}
		}

		// teleport also records the position before the move, so the last-teleport position
		// becomes the death spot.
		teleport(this.entity.worldObj
				.getRandomSpawnPosition(spawnPoint != null ? spawnPoint : this.entity.worldObj.getOrigin()));
		this.entity.setHealth(this.entity.getMaxHealth());

		if (bedMissing) {
			addHotbar(Color.DARK_RED + "Dein Bett wurde zerstört");
		}
		addFeed(Color.RED + "* Bei %d, %d, %d gestorben", diedAt.getX(), diedAt.getY(), diedAt.getZ());
	}

	/**
	 * As sender, clicking the selected block again cancels the selection, otherwise the block
	 * becomes the selected sender. Otherwise every receiver connected to the block is disconnected
	 * and its input set to off.
	 */
	public void startConnection(LocalPos position, boolean sender) {
		if (sender) {
			if (position.equals(connectPos)) {
				cancelConnection();
			} else {
				connectPos = position;
				sendPacket(new SPacketConnectSelect(position));
			}
		} else {
			World world = server.getMainWorld();
			List<LocalPos> list = world.disconnectAll(position);
			if (list != null) {
				for (LocalPos receiver : list) {
					addHotbar("%s von %s getrennt", this.entity.worldObj.getState(position).getBlock().getDisplay(),
							world.getState(receiver).getBlock().getDisplay());
					BlockTrigger.updateInput(world, receiver, false);
				}
				addHotbar("%s von %d Empfängern getrennt", this.entity.worldObj.getState(position).getBlock().getDisplay(),
						list.size());
			}
		}
	}

	public void cancelConnection() {
		connectPos = null;
		sendPacket(new SPacketConnectSelect(null));
	}

	/**
	 * A block that already receives from a sender is disconnected instead. Otherwise, with a
	 * trigger selected, it is connected and its input is set to the trigger's current state;
	 * connectPos stays set, so several receivers can be linked in a row.
	 */
	public void finishConnection(LocalPos position) {
		World world = server.getMainWorld();
		LocalPos sender = world.getSender(position);
		if (sender != null) {
			destroyConnection(position);
			return;
		}
		if (connectPos == null) {
			return;
		}
		State state = world.getState(connectPos);
		Block block;
		if ((block = state.getBlock()) instanceof BlockTrigger) {
			BlockTrigger trigger = (BlockTrigger) block;
			if (world.connect(connectPos, position)) {
				addHotbar("%s mit %s verbunden", state.getBlock().getDisplay(),
						this.entity.worldObj.getState(position).getBlock().getDisplay());
				BlockTrigger.updateInput(this.entity.worldObj, position, trigger.isTriggered(world, connectPos, state));
			}
		}
	}

	public void destroyConnection(LocalPos position) {
		World world = server.getMainWorld();
		LocalPos sender = world.disconnect(position);
		if (sender != null) {
			addHotbar("%s von %s getrennt", world.getState(new LocalPos(sender)).getBlock().getDisplay(),
					this.entity.worldObj.getState(position).getBlock().getDisplay());
			BlockTrigger.updateInput(world, position, false);
		}
	}

	/**
	 * Switches to a free-flying camera. The current character is parked in its list slot and a
	 * camera-species body is swapped in. Returns false if a camera is already active.
	 */
	public boolean setCamera(double x, double y, double z, float yaw, float pitch, int radius, float speed,
			CameraType type, boolean fixed) {
		if (camera != null) {
			return false;
		} else {
			// Death and teleport positions are saved so unsetCamera can restore them after the
			// camera clears them.
			lastDeathPos = deathPos;
			lastTeleportPos = teleportPos;
			String name = entity.getDisplayName();
			CharacterData data = new CharacterData(Races.camera_species);
			data.initialize(server.getMainWorld());
			characters.set(selected, server.swapPlayer(this, data, PlayMode.WORLD));
			// This runs while camera is still null; teleport unsets any active camera, so
			// assigning the field first would undo the switch.
			teleport(x, y, z, yaw, pitch);
			entity.setNoclip(true);
			entity.setDisplayName("Kamera von " + name);
			deathPos = null;
			teleportPos = null;
			camera = new Camera(entity.worldObj, x, y, z, yaw, pitch, radius, speed, type, fixed);
			sendPacket(new SPacketCamera(camera));
			return true;
		}
	}

	/**
	 * Swaps the parked character back in and restores its positions; its slot becomes null again
	 * because it is live.
	 */
	public boolean unsetCamera() {
		if (camera == null) {
			return false;
		} else {
			server.swapPlayer(this, characters.get(selected), PlayMode.WORLD);
			characters.set(selected, null);
			deathPos = lastDeathPos;
			teleportPos = lastTeleportPos;
			camera = null;
			sendPacket(new SPacketCamera(null));
			return true;
		}
	}

	public void addSelfToInternalCraftingInventory() {
		this.entity.openContainer.onCraftGuiOpened(this);
	}

	public void addToPlayerScore(Living entityIn) {
	}

	/**
	 * Finds the block the entity lands on, 0.2 below its feet. If that is air but a fence, wall or
	 * fence gate lies one block lower, that block is used instead, so landing on their top counts
	 * against them.
	 */
	public void handleFalling(double distance, boolean onGround) {
		int ax = ExtMath.floord(this.entity.posX);
		int ay = ExtMath.floord(this.entity.posY - 0.20000000298023224D);
		int az = ExtMath.floord(this.entity.posZ);
		LocalPos blockpos = new LocalPos(ax, ay, az);
		Block block = this.entity.worldObj.getState(blockpos).getBlock();

		if (block == BlockMap.air) {
			Block below = this.entity.worldObj.getState(blockpos.down()).getBlock();

			if (below instanceof BlockFence || below instanceof BlockWall || below instanceof BlockFenceGate) {
				blockpos = blockpos.down();
				block = this.entity.worldObj.getState(blockpos).getBlock();
			}
		}

		this.entity.updateEntityFall(distance, onGround, block, blockpos);
	}

	/**
	 * Window ids cycle 1 to 100, like form ids.
	 */
	private int getNextWindowId() {
		this.currentWindowId = this.currentWindowId % 100 + 1;
		return this.currentWindowId;
	}

	/**
	 * Camera input steers the camera. Body input is applied only while riding, and strafe or
	 * forward values outside -1 to 1 are ignored, not clamped.
	 */
	private void setEntityActionState(float strafe, float forward, boolean jumping, boolean sneaking, boolean camera) {
		if (camera) {
			if (this.camera != null) {
				this.camera.setMovement(strafe, forward, jumping, sneaking);
			}
		} else if (this.entity.vehicle != null) {
			if (strafe >= -1.0F && strafe <= 1.0F) {
				this.entity.moveStrafe = strafe;
			}

			if (forward >= -1.0F && forward <= 1.0F) {
				this.entity.moveForward = forward;
			}

			this.entity.setJumping(jumping);
			this.entity.setSneaking(sneaking);
		}
	}

	/**
	 * Resetting to the sentinel makes the next updateSync resend health.
	 */
	public void setPlayerHealthUpdated() {
		this.lastHealth = -99999999;
	}

	/**
	 * Players are removed on the client at once; other entities wait for the batched packet in
	 * updateEntity.
	 */
	public void removeEntity(Entity entity) {
		if (entity.isPlayer()) {
			sendPacket(new SPacketDestroyEntities(entity.getId()));
		} else {
			deletedEntities.add(entity.getId());
		}
	}

	public void sendAbilities() {
		if (this.entity != null) {
			this.sendPacket(new SPacketPlayerAbilities(this.entity));
		}
	}

	/**
	 * The message depends on the picked-up object's type; a count appears only when amount is not
	 * 1, and a Living stands for gained experience.
	 */
	public void sendPickupMessage(Object entity, int amount) {
		if (entity instanceof Drop) {
			Drop entityitem = (Drop) entity;
			if (amount == 1) {
				addFeed(Color.DARK_GREEN + "* %s aufgelesen", entityitem.getEntityItem().getColoredName(Color.DARK_GREEN));
			} else {
				addFeed(Color.DARK_GREEN + "* %d %s aufgelesen", amount, entityitem.getEntityItem().getColoredName(Color.DARK_GREEN));
			}
		} else if (entity instanceof ItemStack) {
			ItemStack stack = (ItemStack) entity;
			if (amount == 1) {
				addFeed(Color.DARK_GREEN + "* %s abgebaut", stack.getColoredName(Color.DARK_GREEN));
			} else {
				addFeed(Color.DARK_GREEN + "* %d %s abgebaut", amount, stack.getColoredName(Color.DARK_GREEN));
			}
		} else if (entity instanceof Arrow) {
			addFeed(Color.DARK_GREEN + "* Pfeil aufgelesen");
		} else if (entity instanceof Living) {
			addFeed(Color.GREEN + "* %d Erfahrung gesammelt", amount);
		} else if (entity instanceof Die) {
			addFeed(Color.DARK_GREEN + "* Würfel aufgelesen");
		} else if (entity instanceof Minecart) {
			addFeed(Color.DARK_GREEN + "* Lore entfernt");
		} else if (entity instanceof Boat) {
			addFeed(Color.DARK_GREEN + "* Boot entfernt");
		}
	}

	public void sendThrowMessage(ItemStack stack) {
		if (stack.getSize() == 1) {
			addFeed(Color.DARK_RED + "* %s weg geworfen", stack.getColoredName(Color.DARK_RED));
		} else {
			addFeed(Color.DARK_RED + "* %d %s weg geworfen", stack.getSize(), stack.getColoredName(Color.DARK_RED));
		}
	}

	/**
	 * Forces the next updateSync to resend experience unless the total is -1.
	 */
	public void resetLastExperience() {
		this.lastExperience = -1;
	}

	public void onItemPickup(Object object, int amount) {
		this.entity.openContainer.detectAndSendChanges();

		// Dead entities get no pickup message; non-entity objects such as stacks always do.
		if (!(object instanceof Entity) || !((Entity) object).dead) {
			sendPickupMessage(object, amount);
		}
	}

	/**
	 * Tells the client about the entity's current vehicle and resends its position so the client
	 * view matches the server.
	 */
	public void mountEntity(Entity entityIn) {
		sendPacket(new SPacketEntityAttach(false, this.entity, this.entity.vehicle));
		setPlayerLocation(this.entity.posX, this.entity.posY, this.entity.posZ, this.entity.rotYaw, this.entity.rotPitch);
	}

	/**
	 * Opens a GUI for a sign, device, chest or interaction object; null just closes what is open.
	 * Any open non-inventory container is closed first. Each window gets the next id, which is
	 * then stored on the new container.
	 */
	public void show(Object object) {
		if (object == null || this.entity.openContainer != this.entity.inventoryContainer) {
			this.sendPacket(new SPacketCloseWindow(this.entity.openContainer.windowId));
			this.entity.openContainer.onContainerClosed(this.entity);
			this.entity.openContainer = this.entity.inventoryContainer;

			if (object == null) {
				return;
			}
		}

		// Signs open an editor and return before window setup; the sign records the editing
		// entity, and processSign accepts text only from it.
		if (object instanceof TileEntitySign) {
			((TileEntitySign) object).setPlayer(this.entity);
			this.sendPacket(new SPacketSignEditorOpen(((TileEntitySign) object).getPos()));
			return;
		} else if (object instanceof Device) {
			this.sendPacket(new SPacketOpenWindow(this.getNextWindowId(), ((Device) object).getState().getBlock().getDisplay(),
					((Device) object).getSizeInventory(), ((Device) object).getInputs()));
			this.entity.openContainer = new ContainerTile(this.entity, (Device) object);
		} else if (object instanceof TileEntityChest) {
			this.sendPacket(new SPacketOpenWindow(this.getNextWindowId(), ((TileEntityChest) object).getName(),
					((TileEntityChest) object).getSizeInventory(), -1));
			this.entity.openContainer = new ContainerChest(this.entity, (TileEntityChest) object);
		} else if (object instanceof InteractionObject) {
			int i = getNextWindowId();
			String id = ((InteractionObject) object).getBlock().getDisplay();
			Block block;
			int s;
			// Only the warp chest window carries a slot count, taken from this entity's own warp
			// inventory; other interaction windows get 0.
			if ((block = ((InteractionObject) object).getBlock()) instanceof BlockWarpChest) {
				BlockWarpChest chest = (BlockWarpChest) block;
				s = this.entity.getWarpChest().getSizeInventory();
			} else {
				s = 0;
			}
			this.sendPacket(new SPacketOpenWindow(i, id, s, -1));
			this.entity.openContainer = ((InteractionObject) object).createContainer(this.entity);
		} else {
			return;
		}

		this.entity.openContainer.windowId = this.currentWindowId;
		this.entity.openContainer.onCraftGuiOpened(this);
	}

	public void onNewEffect(StatusEffect id) {
		this.sendPacket(new SPacketEntityEffect(this.entity.getId(), id));
	}

	public void onChangedEffect(StatusEffect id, boolean added) {
		this.sendPacket(new SPacketEntityEffect(this.entity.getId(), id));
	}

	public void onFinishedEffect(StatusEffect id) {
		this.sendPacket(new SPacketRemoveEntityEffect(this.entity.getId(), id));
	}

	public void setPositionAndUpdate(double x, double y, double z) {
		this.setPlayerLocation(x, y, z, this.entity.rotYaw, this.entity.rotPitch);
	}

	public void sendSlot(Container container, int slotInd, ItemStack stack) {
		sendPacket(new SPacketSetSlot(container.windowId, slotInd, stack));
	}

	public void sendContainer(Container containerIn, List<ItemStack> itemsList) {
		sendPacket(new SPacketWindowItems(containerIn.windowId, itemsList));
	}

	/**
	 * Packs chunk sections for the client. With extend null every present section is used,
	 * otherwise only the listed section indices. In the map form (biome true) empty sections are
	 * skipped, and extend is rebuilt from the sections actually used.
	 */
	public static ChunkData getExtractedData(World world, Chunk chunk, boolean biome, int extend[]) {
		List<BlockArray> arrays = chunk.getStorage();
		List<BlockArray> list = new ArrayList<BlockArray>();
		if (extend == null) {
			for (BlockArray arr : arrays) {
				if (arr != null && (!biome || arr.hasData())) {
					list.add(arr);
				}
			}
		} else {
			for (int cy : extend) {
				BlockArray arr = chunk.getArray(cy);
				if (arr != null && (!biome || arr.hasData())) {
					list.add(arr);
				}
			}
		}
		extend = new int[list.size()];
		for (int z = 0; z < extend.length; z++) {
			// Each array's Y shifted right by 4 gives its section index, for example Y 48 gives
			// section 3.
			extend[z] = list.get(z).getY() >> 4;
		}

		byte data[] = new byte[SPacketChunkData.getSize(extend.length, biome)];
		int pos = 0;

		// Each block value is written as two bytes, low byte first; for example 0x1234 becomes
		// 0x34, 0x12.
		for (BlockArray blks : list) {
			for (char value : blks.getData()) {
				data[pos++] = (byte) (value & 255);
				data[pos++] = (byte) (value >> 8 & 255);
			}
		}

		if (biome) {
			for (int n = 0; n < 256; n++) {
				// The 256 columns run z-fastest: local x is n >> 4 and local z is n & 15, so n =
				// 17 is column x 1, z 1; each temperature float is written as four little-endian
				// bytes.
				int x = chunk.xPos << 4 | n >> 4;
				int z = chunk.zPos << 4 | n & 15;
				int off = Float.floatToIntBits(world.getTempNoise(x, z));
				data[pos++] = (byte) (off & 255);
				data[pos++] = (byte) (off >> 8 & 255);
				data[pos++] = (byte) (off >> 16 & 255);
				data[pos++] = (byte) (off >> 24 & 255);
			}
		}

		return new ChunkData(extend, data);
	}

	/**
	 * Single-chunk form without the temperature block, so sections without data are still sent.
	 */
	public static SPacketChunkData getChunkPacket(World world, Chunk chunk, int extend[]) {
		ChunkData data = getExtractedData(world, chunk, false, extend);
		return new SPacketChunkData(chunk.xPos, chunk.zPos, data.extend(), data.data());
	}

	/**
	 * Builds a bulk packet from chunks[offset] to chunks[offset + size - 1], each in the map form
	 * with temperature data.
	 */
	public static SPacketMapChunkBulk getMapPacket(World world, Chunk[] chunks, int offset, int size) {
		int xPositions[] = new int[size];
		int zPositions[] = new int[size];
		int chunksExtend[][] = new int[size][];
		byte chunksData[][] = new byte[size][];

		for (int z = 0; z < size; z++) {
			Chunk chunk = chunks[offset + z];
			ChunkData data = getExtractedData(world, chunk, true, null);
			xPositions[z] = chunk.xPos;
			zPositions[z] = chunk.zPos;
			chunksExtend[z] = data.extend();
			chunksData[z] = data.data();
		}

		return new SPacketMapChunkBulk(xPositions, zPositions, chunksExtend, chunksData);
	}

	private static record ChunkData(int[] extend, byte[] data) {
	}

	/**
	 * Per-tick sync for a live entity: hurt cooldown, container changes, overload slowness,
	 * closing unusable containers, and flushing removed entities.
	 */
	public void updateEntity() {
		if (this.entity.node.hurtResistance > 0) {
			this.entity.node.hurtResistance--;
		}

		this.entity.openContainer.clearStacks();
		this.entity.openContainer.detectAndSendChanges();

		if (Vars.itemWeight) {
			int weight = this.entity.getInventoryWeight();
			int capacity = this.entity.getInventoryCapacity();
			if (weight > capacity) {
				// Slowness grows with overload: weight 150 over capacity 100 gives (50 / 100) * 10
				// = 5, the highest amplifier; weight 120 gives 2. The 100-tick effect is renewed
				// every tick while the entity stays overloaded.
				this.entity.addEffect(new StatusEffect(Effect.SLOWNESS, 100,
						Math.min(5, (int) ((float) (weight - capacity) / capacity * 10.0f))));
			}
		}

		// show(null) closes the container the entity may no longer use, for example after moving
		// away from it.
		if (!this.entity.openContainer.canInteractWith(this.entity)) {
			this.show(null);
		}

		// Drains the queue into destroy packets, clearing each id as it is sent.
		while (!deletedEntities.isEmpty()) {
			int count = Math.min(deletedEntities.size(), Integer.MAX_VALUE);
			int ids[] = new int[count];
			Iterator<Integer> iterator = deletedEntities.iterator();

			for (int added = 0; iterator.hasNext() && added < count; added++) {
				ids[added] = iterator.next();
				iterator.remove();
			}
			sendPacket(new SPacketDestroyEntities(ids));
		}
	}

	/**
	 * Primary and secondary clicks mean different things in each mode: set the first or second
	 * corner, paste or copy, rotate or flip.
	 */
	public void setSelection(boolean primary, LocalPos position) {
		switch (edit) {
		case SELECT:
			if (primary) {
				this.selectPos1(position);
			} else {
				this.selectPos2(position);
			}
			break;

		case COPYPASTE:
			if (primary) {
				this.pasteClipboard();
			} else {
				this.copyClipboard();
			}
			break;

		case TRANSFORM:
			if (primary) {
				this.rotateClipboard();
			} else {
				this.flipClipboard();
			}
			break;
		}
	}

	private void selectPos1(LocalPos position) {
		String msg = selectPoint(position == null ? this.entity.getPosition() : position, false);
		if (msg != null) {
			this.addHotbar(Color.DARK_RED + msg);
		}
	}

	private void selectPos2(LocalPos position) {
		String msg = selectPoint(position == null ? this.entity.getPosition() : position, true);
		if (msg != null) {
			this.addHotbar(Color.MIDNIGHT + msg);
		}
	}

	/**
	 * Returns null, which shows no message, for invalid positions or when the corner is already at
	 * that position. The message includes the block count once both corners are set.
	 */
	private String selectPoint(LocalPos position, boolean second) {
		if (!World.isValid(position)) {
			return null;
		}
		LocalPos current = second ? selPos2 : selPos1;
		if (current != null && position.compareTo(current) == 0) {
			return null;
		}
		if (second) {
			current = selPos2 = position;
		} else {
			current = selPos1 = position;
		}
		if (selPos1 != null && selPos2 != null) {
			return (second ? "Zweite" : "Erste") + " Position auf " + current + " gesetzt (" + getSelectionArea() + ")";
		} else {
			return (second ? "Zweite" : "Erste") + " Position auf " + current + " gesetzt";
		}
	}

	public void setSelectMode() {
		// Advances SELECT to COPYPASTE to TRANSFORM and back to SELECT, then adds the clipboard
		// size, selection or transform to the message.
		String msg = (edit = EditAction.values()[(edit.ordinal() + 1) % EditAction.values().length]).display;
		if (edit == EditAction.COPYPASTE && this.clipboard != null) {
			int nx = clipboard.length;
			int ny = clipboard[0].length;
			int nz = clipboard[0][0].length;
			msg = msg + String.format("; Zwischenablage: %dx%dx%d (%d)", nx, ny, nz, nx * ny * nz);
		}
		if (edit == EditAction.SELECT && (selPos1 != null || selPos2 != null)) {
			msg = msg + "; Bereich: ";
			msg = msg + (selPos1 != null ? selPos1 : "*") + " -> " + (selPos2 != null ? selPos2 : "*");
			// Sizes are inclusive: corners (1,2,3) and (4,2,1) give 4x1x3 and 12 blocks.
			if (selPos1 != null && selPos2 != null) {
				msg = msg + " = " + (1 + Math.max(selPos1.getX(), selPos2.getX()) - Math.min(selPos1.getX(), selPos2.getX())) + "x"
						+ (1 + Math.max(selPos1.getY(), selPos2.getY()) - Math.min(selPos1.getY(), selPos2.getY())) + "x"
						+ (1 + Math.max(selPos1.getZ(), selPos2.getZ()) - Math.min(selPos1.getZ(), selPos2.getZ())) + " ("
						+ getSelectionArea() + ")";
			}
		}
		if (edit == EditAction.TRANSFORM && (rotation != 0 || flipX || flipZ)) {
			msg = msg + "; " + getRotationInfo();
		}
		addHotbar(Color.YELLOW + msg);
	}

	/**
	 * Inclusive block count of the selection box, or 0 while a corner is missing.
	 */
	private int getSelectionArea() {
		if (selPos1 == null || selPos2 == null) {
			return 0;
		} else {
			return (1 + Math.max(selPos1.getX(), selPos2.getX()) - Math.min(selPos1.getX(), selPos2.getX()))
					* (1 + Math.max(selPos1.getY(), selPos2.getY()) - Math.min(selPos1.getY(), selPos2.getY()))
					* (1 + Math.max(selPos1.getZ(), selPos2.getZ()) - Math.min(selPos1.getZ(), selPos2.getZ()));
		}
	}

	/**
	 * Places the clipboard relative to the player's current position. Without a transform it lands
	 * at the same offset as when copied. With one, each block's offset from the player is rotated
	 * or flipped in the XZ plane and its rotatable state is turned to match. All blocks are
	 * written through one placer and applied by commit.
	 */
	private boolean pasteClipboard() {
		if (clipboard == null) {
			return false;
		} else {
			int nx = clipboard.length;
			int ny = clipboard[0].length;
			int nz = clipboard[0][0].length;

			LocalPos to = this.entity.getPosition();
			ClipboardPlacer placer = new ClipboardPlacer(this.entity.worldObj);
			Mat2i transform = null;
			if (rotation == 0 && !flipX && !flipZ) {
				to = to.add(selOffset);
			} else {
				transform = new Mat2i(rotation, flipX, flipZ);
			}

			for (int x = 0; x < nx; x++) {
				for (int y = 0; y < ny; y++) {
					for (int z = 0; z < nz; z++) {
						if (transform == null) {
							placer.setBlock(to.add(x, y, z), clipboard[x][y][z]);
						} else {
							ClipboardBlock block = transformBlock(transform, clipboard[x][y][z]);
							// The offset from the player (x + offsetX, z + offsetZ) goes through
							// the matrix; Y is only shifted, so pasting never turns the clipboard
							// upside down.
							placer.setBlock(
									to.add(transform.mulX(x + selOffset.getX(), z + selOffset.getZ()), y + selOffset.getY(),
											transform.mulZ(x + selOffset.getX(), z + selOffset.getZ())),
									block);
						}
					}
				}
			}

			// The reported paste position is the transformed minimum corner, matching where the
			// copied corner ends up.
			if (transform != null) {
				to = to.add(transform.mulX(selOffset.getX(), selOffset.getZ()), selOffset.getY(),
						transform.mulZ(selOffset.getX(), selOffset.getZ()));
			}

			placer.commit();
			addHotbar(Color.YELLOW + "Zwischenablage wurde bei %d, %d, %d eingefügt", to.getX(), to.getY(), to.getZ());
			return true;
		}
	}

	/**
	 * Finds the first rotation value set on the block's state and replaces it with the closest
	 * value after the transform. Blocks without rotation data, or with no set value, are returned
	 * unchanged.
	 */
	private static ClipboardBlock transformBlock(Mat2i transform, ClipboardBlock block) {
		RotationValue state[] = Rotations.getRotation(block.getState().getBlock());
		if (state == null) {
			return block;
		}
		for (RotationValue value : state) {
			if (value.isSet(block.getState())) {
				RotationValue newValue = getNewRotation(transform, state, value);
				if (newValue != null) {
					return new ClipboardBlock(newValue.set(block.getState()), block.getData());
				}
				// Only the first matching value is transformed; if no candidate qualifies the
				// block is kept as is.
				break;
			}
		}
		return block;
	}

	/**
	 * Cosine of the angle between two XZ vectors, in the range -1 to 1; a zero-length vector gives
	 * NaN, which never passes the >= test in getNewRotation.
	 */
	private static double dot(double x1, double z1, double x2, double z2) {
		double len1 = Math.sqrt(x1 * x1 + z1 * z1);
		double len2 = Math.sqrt(x2 * x2 + z2 * z2);
		return x1 / len1 * (x2 / len2) + z1 / len1 * (z2 / len2);
	}

	/**
	 * Transforms the direction of the current value and picks the compatible candidate that points
	 * most nearly the same way.
	 */
	private static RotationValue getNewRotation(Mat2i transform, RotationValue state[], RotationValue value) {
		int x = transform.mulX(value.getX(), value.getZ());
		int z = transform.mulZ(value.getX(), value.getZ());
		RotationValue newValue = null;
		// -2 is below any cosine, so the first compatible candidate is taken; >= lets a later
		// candidate win a tie.
		double closest = -2.0;
		for (RotationValue v : state) {
			if (v.canTransform(value)) {
				double dot = dot(v.getX(), v.getZ(), x, z);
				if (dot >= closest) {
					closest = dot;
					newValue = v;
				}
			}
		}
		return newValue;
	}

	/**
	 * Null until both corners are set; otherwise an iteration over the inclusive box between them.
	 */
	public Iterable<MutablePos> getSelectedBlocks() {
		if (selPos1 == null || selPos2 == null) {
			return null;
		} else {
			return MutablePos.mutableArea(selPos1, selPos2);
		}
	}

	/**
	 * Copies the selection box into a new clipboard sized to its inclusive dimensions and clears
	 * any rotation or flip. The offset of the minimum corner from the player is stored so a plain
	 * paste keeps that placement.
	 */
	private boolean copyClipboard() {
		if (selPos1 == null || selPos2 == null) {
			return false;
		} else {
			World world = this.entity.worldObj;
			int mx = Math.min(selPos1.getX(), selPos2.getX());
			int my = Math.min(selPos1.getY(), selPos2.getY());
			int mz = Math.min(selPos1.getZ(), selPos2.getZ());
			int nx = Math.max(selPos1.getX(), selPos2.getX());
			int ny = Math.max(selPos1.getY(), selPos2.getY());
			int nz = Math.max(selPos1.getZ(), selPos2.getZ());
			clipboard = new ClipboardBlock[1 + nx - mx][1 + ny - my][1 + nz - mz];
			for (int x = mx; x <= nx; x++) {
				for (int y = my; y <= ny; y++) {
					for (int z = mz; z <= nz; z++) {
						clipboard[x - mx][y - my][z - mz] = world.getBlock(new LocalPos(x, y, z));
					}
				}
			}
			rotation = 0;
			flipX = flipZ = false;
			LocalPos pos = this.entity.getPosition();
			selOffset = new Vec3i(mx - pos.getX(), my - pos.getY(), mz - pos.getZ());
			addHotbar(Color.YELLOW + "Auswahl wurde in die Zwischenablage kopiert");
			return true;
		}
	}

	/**
	 * Examples: rotation 90 with X flipped gives "Rotation 90°, X gedreht"; rotation 0 with only Z
	 * flipped gives "Z gedreht"; no transform gives an empty string.
	 */
	private String getRotationInfo() {
		return (rotation == 0 ? "" : "Rotation " + rotation + "°") + (rotation == 0 || (!flipX && !flipZ) ? "" : ", ")
				+ (flipX && flipZ ? "X und Z gedreht" : (flipX ? "X gedreht" : (flipZ ? "Z gedreht" : "")));
	}

	private void flipClipboard() {
		// Ignored while the player looks up or down more steeply than 67.5 degrees, since the view
		// then gives no clear horizontal axis.
		if (clipboard == null || entity.rotPitch > 90 * 0.75f || entity.rotPitch < -90 * 0.75) {
			return;
		}
		// Yaw is brought into 0 to 360: -95 becomes 265.
		float rot = entity.rotYaw % 360.0f;
		if (rot < 0) {
			rot += 360.0f;
		}
		// Within 22.5 degrees of 0, 180 or 360 the Z flip toggles; within 22.5 of 90 or 270 the X
		// flip does; diagonal directions toggle nothing, so 265 flips X and 45 does nothing.
		if (0 <= rot && rot < 90 * 0.25f) {
			flipZ = !flipZ;
		} else if (90 * 0.75f <= rot && rot < 90 * 1.25) {
			flipX = !flipX;
		} else if (90 * 1.75f <= rot && rot < 90 * 2.25f) {
			flipZ = !flipZ;
		} else if (90 * 2.75f <= rot && rot < 90 * 3.25f) {
			flipX = !flipX;
		} else if (90 * 3.75f <= rot && rot < 90 * 4.00f) {
			flipZ = !flipZ;
		} else {
			return;
		}
		String info = getRotationInfo();
		addHotbar(Color.YELLOW + (info.isEmpty() ? "Keine Drehung" : info));
	}

	private void rotateClipboard() {
		if (clipboard == null) {
			return;
		} else {
			// Rotation steps through 0, 90, 180, 270 and back to 0.
			rotation = (rotation + 90) % 360;
			String info = getRotationInfo();
			addHotbar(Color.YELLOW + (info.isEmpty() ? "Keine Drehung" : info));
		}
	}

	public void setPlayerLocation(double x, double y, double z, float yaw, float pitch) {
		this.setPlayerLocation(x, y, z, yaw, pitch, Collections.<RelativeFlags>emptySet());
	}

	/**
	 * Places the entity and sends the client the same, possibly relative, values. For each flag
	 * the value is an offset added to the current position or rotation. Relative X and Z are
	 * clamped so the result stays within 1535 of the origin, and the offset sent is corrected to
	 * match.
	 */
	public void setPlayerLocation(double x, double y, double z, float yaw, float pitch, Set<RelativeFlags> relativeSet) {
		// Client movement is ignored until the client confirms this position; see processPlayer.
		this.hasMoved = false;
		this.lastPosX = x;
		this.lastPosY = y;
		this.lastPosZ = z;
		final double max = 1536.0 - 1;

		// For example posX 1500 with relative x 100 gives 1600, which exceeds the limit, so x
		// becomes 1535 - 1500 = 35 and the stored position becomes 1535.
		if (relativeSet.contains(RelativeFlags.X)) {
			this.lastPosX += this.entity.posX;
			double nx = ExtMath.clampd(this.lastPosX, -max, max);
			if (nx != this.lastPosX) {
				x = (x < 0.0 ? -max : max) - this.entity.posX;
				this.lastPosX = x + this.entity.posX;
			}
		}

		if (relativeSet.contains(RelativeFlags.Y)) {
			this.lastPosY += this.entity.posY;
		}

		if (relativeSet.contains(RelativeFlags.Z)) {
			this.lastPosZ += this.entity.posZ;
			double nz = ExtMath.clampd(this.lastPosZ, -max, max);
			if (nz != this.lastPosZ) {
				z = (z < 0.0 ? -max : max) - this.entity.posZ;
				this.lastPosZ = z + this.entity.posZ;
			}
		}

		float nyaw = yaw, npitch = pitch;

		if (relativeSet.contains(RelativeFlags.Y_ROT)) {
			nyaw = yaw + this.entity.rotYaw;
		}

		if (relativeSet.contains(RelativeFlags.X_ROT)) {
			npitch = pitch + this.entity.rotPitch;
		}

		this.entity.setPositionAndRotation(this.lastPosX, this.lastPosY, this.lastPosZ, nyaw, npitch);
		this.entity.connection.sendPacket(new SPacketPlayerPosLook(x, y, z, yaw, pitch, relativeSet));
	}

	/**
	 * Absolute move: any camera is removed first and the position before the move is stored as the
	 * last teleport. X and Z are clamped to within 1535 of the origin, Y is not, and the entity is
	 * dismounted so the vehicle does not pull it back.
	 */
	public void teleport(double x, double y, double z, float yaw, float pitch) {
		if (camera != null) {
			unsetCamera();
		}
		this.teleportPos = this.entity.getPos();
		double max = 1536.0 - 1;
		x = ExtMath.clampd(x, -max, max);
		z = ExtMath.clampd(z, -max, max);
		this.entity.unmount();
		this.setPlayerLocation(x, y, z, yaw, pitch);
		this.entity.setRotationYawHead(yaw);
	}

	public final void teleport(Position position) {
		this.teleport(position.x(), position.y(), position.z(), position.yaw(), position.pitch());
	}

	/**
	 * False for NaN as well as both infinities, since every comparison with NaN is false.
	 */
	private static boolean isFinite(double value) {
		return Double.NEGATIVE_INFINITY < value & value < Double.POSITIVE_INFINITY;
	}

	private static boolean isFinite(float value) {
		return Float.NEGATIVE_INFINITY < value & value < Float.POSITIVE_INFINITY;
	}

	/**
	 * Validates and applies a movement packet from the client. Camera packets move the camera.
	 * Riders get their position from the vehicle. Otherwise the entity is simulated from its last
	 * accepted position toward the client's target with collision, and snapped back when the two
	 * disagree.
	 */
	public void processPlayer(CPacketPlayer packetIn) {
		NetHandler.checkThread(packetIn, this, server);

		if (this.entity == null) {
			return;
		}

		// NaN or infinite values are rejected with an exception.
		if (!isFinite(packetIn.getPositionX()) || !isFinite(packetIn.getPositionY()) || !isFinite(packetIn.getPositionZ())
				|| !isFinite(packetIn.getPitch()) || !isFinite(packetIn.getYaw())) {
			throw new IllegalArgumentException("Ungültige Bewegung");
		}

		World world = this.entity.worldObj;
		if (packetIn.isCamera()) {
			if (camera != null) {
				camera.setPositionClamped(packetIn.getPositionX(), packetIn.getPositionY(), packetIn.getPositionZ());
				camera.setRotationClamped(packetIn.getYaw(), packetIn.getPitch());
				// A fixed camera, or a client reporting that it is airborne, keeps the body on the
				// camera; landing on the ground with a free camera leaves camera mode.
				if (camera.fixed || !packetIn.isOnGround()) {
					setPlayerLocation(camera.posX, camera.posY, camera.posZ, camera.rotYaw, camera.rotPitch);
					this.entity.setRotationYawHead(camera.rotYaw);
				} else {
					unsetCamera();
				}
			}
		} else {
			double x = this.entity.posX;
			double y = this.entity.posY;
			double z = this.entity.posZ;
			double movementTest = 0.0;
			// Deltas are measured from the server-acknowledged position, not the entity's current
			// one.
			double dx = packetIn.getPositionX() - this.lastPosX;
			double dy = packetIn.getPositionY() - this.lastPosY;
			double dz = packetIn.getPositionZ() - this.lastPosZ;

			if (packetIn.isMoving()) {
				movementTest = dx * dx + dy * dy + dz * dz;

				// After a forced position the client must report within 0.5 blocks of it (0.25
				// squared) before its movement is accepted again.
				if (!hasMoved && movementTest < 0.25D) {
					hasMoved = true;
				}
			}

			if (hasMoved) {
				lastMoved = tickTime;

				// While riding, the client's position is ignored: the vehicle places the rider and
				// only rotation and the ground flag are taken from the packet.
				if (this.entity.vehicle != null) {
					float yaw = this.entity.rotYaw;
					float pitch = this.entity.rotPitch;
					this.entity.vehicle.updateRiderPosition();
					double riderX = this.entity.posX;
					double riderY = this.entity.posY;
					double riderZ = this.entity.posZ;

					if (packetIn.getRotating()) {
						yaw = packetIn.getYaw();
						pitch = packetIn.getPitch();
					}

					this.entity.onGround = packetIn.isOnGround();
					this.entity.onUpdateEntity();
					updateSync();
					this.entity.setPositionAndRotation(riderX, riderY, riderZ, yaw, pitch);

					if (this.entity.vehicle != null) {
						this.entity.vehicle.updateRiderPosition();
					}

					// A client more than 2 blocks (4 squared) from the acknowledged position gets
					// the vehicle's position and its own position resent.
					if (this.entity.vehicle != null && movementTest > 4.0D) {
						Entity entity = this.entity.vehicle;
						this.entity.connection.sendPacket(new SPacketEntityTeleport(entity));
						setPlayerLocation(this.entity.posX, this.entity.posY, this.entity.posZ, this.entity.rotYaw,
								this.entity.rotPitch);
					}

					if (hasMoved) {
						this.lastPosX = this.entity.posX;
						this.lastPosY = this.entity.posY;
						this.lastPosZ = this.entity.posZ;
					}

					world.updateEntity(this.entity, true);
					return;
				}

				// Rewinds the entity to the acknowledged position; the client's target is applied
				// later through moveEntity so collisions are simulated.
				double prevY = this.entity.posY;
				this.lastPosX = this.entity.posX;
				this.lastPosY = this.entity.posY;
				this.lastPosZ = this.entity.posZ;
				double targetX = this.entity.posX;
				double targetY = this.entity.posY;
				double targetZ = this.entity.posZ;
				float yaw = this.entity.rotYaw;
				float pitch = this.entity.rotPitch;

				// A Y of exactly -99999999 marks the packet as not carrying a position.
				if (packetIn.isMoving() && packetIn.getPositionY() == -99999999.0D) {
					packetIn.setMoving(false);
				}

				if (packetIn.isMoving()) {
					targetX = packetIn.getPositionX();
					targetY = packetIn.getPositionY();
					targetZ = packetIn.getPositionZ();

					// Targets more than 1536 from the origin in X or Z throw an exception.
					if (Math.abs(packetIn.getPositionX()) > 1536.0D || Math.abs(packetIn.getPositionZ()) > 1536.0D) {
						throw new IllegalArgumentException("Ungültige Position");
					}
				}

				if (packetIn.getRotating()) {
					yaw = packetIn.getYaw();
					pitch = packetIn.getPitch();
				}

				this.entity.onUpdateEntity();
				this.updateSync();
				this.entity.setPositionAndRotation(this.lastPosX, this.lastPosY, this.lastPosZ, yaw, pitch);

				if (!hasMoved) {
					return;
				}

				double diffX = targetX - this.entity.posX;
				double diffY = targetY - this.entity.posY;
				double diffZ = targetZ - this.entity.posZ;
				double motionSq = this.entity.motionX * this.entity.motionX + this.entity.motionY * this.entity.motionY
						+ this.entity.motionZ * this.entity.motionZ;
				double diffSq = diffX * diffX + diffY * diffY + diffZ * diffZ;
				// Collision boxes are shrunk by 1/16 so merely touching a surface does not count
				// as being inside it.
				float shrink = 0.0625F;
				boolean wasFree = world.getCollidingBoundingBoxes(this.entity,
						this.entity.getEntityBoundingBox().contract(shrink, shrink, shrink)).isEmpty();

				// Leaving the ground upward counts as a jump.
				if (this.entity.onGround && !packetIn.isOnGround() && diffY > 0.0D) {
					this.entity.jump();
				}

				// Simulates the move with collision; the remaining gap to the client's target then
				// decides whether the client moved legally.
				this.entity.moveEntity(diffX, diffY, diffZ);
				this.entity.onGround = packetIn.isOnGround();
				diffX = targetX - this.entity.posX;
				diffY = targetY - this.entity.posY;

				if (diffY > -0.5D || diffY < 0.5D) {
					diffY = 0.0D;
				}

				diffZ = targetZ - this.entity.posZ;
				diffSq = diffX * diffX + diffY * diffY + diffZ * diffZ;
				boolean movedWrongly = false;

				// More than 0.25 blocks (0.0625 squared) between the simulated and the claimed
				// position marks the move as wrong.
				if (diffSq > 0.0625D) {
					movedWrongly = true;
				}

				// The client's target is adopted first; the check below may still send the entity
				// back to the acknowledged position.
				this.entity.setPositionAndRotation(targetX, targetY, targetZ, yaw, pitch);
				this.entity.addMovement(this.entity.posX - x, this.entity.posY - y, this.entity.posZ - z);

				if (!this.entity.noClip) {
					boolean nowFree = world
							.getCollidingBoundingBoxes(this.entity,
									this.entity.getEntityBoundingBox().contract(shrink, shrink, shrink))
							.isEmpty();

					// Only an entity that started clear is snapped back, so one already stuck in
					// blocks can still move out; noclip skips the check.
					if (wasFree && (movedWrongly || !nowFree)) {
						setPlayerLocation(this.lastPosX, this.lastPosY, this.lastPosZ, yaw, pitch);
						return;
					}
				}

				this.entity.onGround = packetIn.isOnGround();
				this.handleFalling(this.entity.posY - prevY, packetIn.isOnGround());
			} else if (tickTime - lastMoved > 20) {
				// No movement was accepted for more than 20 ticks, so the acknowledged position is
				// resent to resync the client.
				setPlayerLocation(lastPosX, lastPosY, lastPosZ, this.entity.rotYaw, this.entity.rotPitch);
			}
		}
	}

	/**
	 * Sends health or experience only when they differ from the values last sent.
	 */
	private void updateSync() {
		if (this.entity.getHealth() != this.lastHealth) {
			this.sendPacket(new SPacketUpdateHealth(this.entity.getHealth()));
			this.lastHealth = this.entity.getHealth();
		}

		if (this.entity.experienceTotal != this.lastExperience) {
			this.lastExperience = this.entity.experienceTotal;
			this.sendPacket(
					new SPacketSetExperience(this.entity.experience, this.entity.experienceTotal, this.entity.experienceLevel));
		}
	}

	/**
	 * Clears a held stack that was used up, then sends container changes and the full inventory.
	 */
	private void updateItem() {
		ItemStack item = this.entity.getHeldItem();
		if (item != null && item.isEmpty()) {
			this.entity.clearHeldItem();
		}
		this.entity.openContainer.detectAndSendChanges();
		this.sendContainer(this.entity.inventoryContainer, this.entity.inventoryContainer.getInventory());
	}

	/**
	 * Dig speed per tick is the destroy-speed stat plus the held tool's material speed, for
	 * example 1 + 4 = 5.
	 */
	private int getRemoveSpeed() {
		int speed = this.entity.getStatTotal(CharacterStat.DESTROY_SPEED);
		ItemStack item = this.entity.getHeldItem();
		ItemTag tag;
		if (item != null && (tag = item.getItem().getTag()) instanceof ItemTag.ToolInfo) {
			ItemTag.ToolInfo tool = (ItemTag.ToolInfo) tag;
			speed += tool.material().getSpeed();
		}
		return speed;
	}

	/**
	 * Handles clicks with the held item, on an entity or on a block. Only a live, non-camera
	 * entity may interact. Block digging spans several packets, and the removePos fields carry
	 * progress between them.
	 */
	public void processInteract(CPacketInteract packet) {
		NetHandler.checkThread(packet, this, server);
		if (this.entity == null || this.entity.hasFlag(CommonFlag.CAMERA)) {
			return;
		}

		boolean dm = packet.isDm();
		World world = this.entity.worldObj;
		Entity entity = packet.getEntityId() == -1 ? null : world.getEntityByID(packet.getEntityId());
		// Continue and end packets are only used for primary block digging; END stops digging, and
		// anything else not marked BEGIN is dropped.
		if (packet.getMode() != Interaction.BEGIN) {
			if (packet.isItem() || (packet.getEntityId() != -1 && packet.getPosition() == null)) {
				return;
			}
			if (packet.getAction() == ItemControl.PRIMARY) {
				if (packet.getMode() == Interaction.END) {
					removePos = null;
					removeReady = false;
					return;
				}
			} else {
				return;
			}
		}

		if (packet.isItem()) {
			ItemStack item = this.entity.getHeldItem();
			// Items flagged as dm items need the dm flag. The handler learns whether the cooldown
			// has run out and returns a negative value when it did nothing.
			if (item != null && (!item.getItem().isDmItem() || dm)) {
				int cooldown = item.getItem().getHandler().onAction(item, this.entity, this.entity.worldObj, packet.getAction(),
						packet.getPosition(), packet.getSide(), packet.getOffsetX(), packet.getOffsetY(), packet.getOffsetZ(),
						entity, itemUseCooldown <= 0, dm);
				// A new cooldown is taken only if the old one has run out, so repeated use during
				// a cooldown cannot extend or reset it.
				if (cooldown >= 0) {
					if (itemUseCooldown <= 0) {
						itemUseCooldown = cooldown;
						sendPacket(new SPacketUseCooldown(itemUseCooldown));
					}
					updateItem();
				}
			}
		} else if (entity != null) {
			// Entity reach is the entity's reach plus 1, halved without line of sight; reach 5
			// allows a squared distance below 36 when visible and below 9 when not.
			boolean visible = this.entity.canEntityBeSeen(entity);
			double max = this.entity.getReachDistance() + 1.0D;
			max *= max;

			if (!visible) {
				max = (this.entity.getReachDistance() + 1.0D) * 0.5D;
				max *= max;
			}

			if (this.entity.getDistanceSqToEntity(entity) < max) {
				entity.interactFirst(this.entity, packet.getAction());
				updateItem();
			}
		} else if (packet.getEntityId() == -1 && packet.getPosition() != null
				&& (packet.getAction() != ItemControl.PRIMARY || dm || Vars.blockBreaking)) {
			// Primary clicks on blocks need dm or server-enabled block breaking; secondary clicks
			// are always allowed here.
			boolean used = false;
			LocalPos pos = packet.getPosition();
			Side side = packet.getSide();
			// Since && binds before ||, this allows a BEGIN click below Y 1535, or a click on any
			// face except the top below Y 1536.
			if (packet.getMode() == Interaction.BEGIN && pos.getY() < 1535 || side != Side.UP && pos.getY() < 1536) {
				double max = this.entity.getReachDistance() + 3.0D;
				max *= max;
				// Use requires a confirmed position (hasMoved) and a block centre within reach
				// plus 3.
				if (this.hasMoved
						&& this.entity.getDistanceSq(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) < max) {
					if (World.isValidXZ(pos)) {
						State blockState = this.entity.worldObj.getState(pos);
						used = blockState.getBlock().onUse(this.entity.worldObj, pos, blockState, this.entity, packet.getAction(),
								side, packet.getOffsetX(), packet.getOffsetY(), packet.getOffsetZ(), dm);
						updateItem();
					}
				}
			}

			// A primary click that the block did not consume breaks the block or puts out fire
			// next to it; distance is measured from roughly eye height, 1.5 above the feet.
			if (!used && packet.getAction() == ItemControl.PRIMARY) {
				double x = this.entity.posX - (pos.getX() + 0.5D);
				double y = this.entity.posY - (pos.getY() + 0.5D) + 1.5D;
				double z = this.entity.posZ - (pos.getZ() + 0.5D);
				double dist = x * x + y * y + z * z;
				double max = this.entity.getReachDistance() + 1.0D;
				max *= max;

				if (dist <= max && pos.getY() < 1536 && World.isValidXZ(pos)) {
					State state = this.entity.worldObj.getState(pos);
					Block block = state.getBlock();
					LocalPos fire = pos.offset(packet.getSide());

					// If the neighbour on the clicked face can be put out, it is removed instead
					// of the clicked block, only on BEGIN.
					if (this.entity.worldObj.getState(fire).getBlock().canExtinguish()) {
						if (packet.getMode() == Interaction.BEGIN) {
							this.entity.worldObj.playSoundAtPos(fire, SoundsAll.FIZZ, 0.5F);
							this.entity.worldObj.setBlockToAir(fire);
							this.entity.swingItem();
							updateItem();
						}
					} else if (block != BlockMap.air && this.entity.canHarvestBlock(block)) {
						if (!block.canBreak(world, pos, state, this.entity)) {
							return;
						}
						// Blocks with hardness above 0 are dug over several packets unless the
						// punching effect allows instant breaks.
						if (block.getHardness() > 0 && !this.entity.hasEffect(Effect.PUNCHING)) {
							// restart digging when the target or its state changed
							if (removePos == null || removeState == null || !removePos.equals(pos) || removeState != state
									|| packet.getMode() == Interaction.BEGIN) {
								// A new target, a changed state or a fresh BEGIN restarts progress
								// at the block's full hardness.
								removeRemain = block.getHardness();
								removePos = pos;
								removeState = state;
								this.entity.swingItem();
								this.removeReady = false;
								return;
							} else if (removeRemain > 0) {
								// Progress drops by the remove speed at most once per tick; with
								// hardness 10 and speed 4 the remaining value goes 10, 6, 2, -2,
								// and the block breaks on the third step after the start.
								if (this.removeReady) {
									removeRemain -= getRemoveSpeed();
								}
								this.removeReady = false;
								if (removeRemain > 0) {
									this.entity.swingItem();
									return;
								}
							}
						} else if (packet.getMode() != Interaction.BEGIN) {
							// Instant-break blocks only break on BEGIN, so continue packets cannot
							// destroy a row of them.
							return;
						}
						// Reached only when the block is due to break, so digging state is cleared
						// first.
						removePos = null;
						removeReady = false;

						world.getTileEntity(pos);
						this.entity.worldObj.playSoundAtPos(pos, state.getBlock().getSound(), 1.0F);
						this.entity.worldObj.playDestroyEffect(pos, state);
						// Breaking hooks run in order: preBroken, removal, onBroken only if
						// removal succeeded, the held item's destroy handler, then postBroken also
						// only on success.
						state.getBlock().preBroken(this.entity.worldObj, pos, state, this.entity);
						boolean removed = this.entity.worldObj.setBlockToAir(pos);

						if (removed) {
							state.getBlock().onBroken(this.entity.worldObj, pos, state);
						}
						ItemStack stack = this.entity.getHeldItem();
						if (stack != null) {
							stack.getItem().getDestroyedHandler().onBlockDestroyed(stack, this.entity.worldObj, state, pos,
									this.entity);
						}

						if (removed) {
							state.getBlock().postBroken(this.entity.worldObj, this.entity, pos, state);
						}
						this.entity.swingItem();
						updateItem();
					}
				}
			}
		}
	}

	public void processInput(CPacketInput packetIn) {
		NetHandler.checkThread(packetIn, this, server);

		if (this.entity == null) {
			return;
		}

		// The flag tells setEntityActionState whether the input steers the camera or the ridden
		// body.
		this.setEntityActionState(packetIn.getStrafeSpeed(), packetIn.getForwardSpeed(), packetIn.isJumping(),
				packetIn.isSneaking(), packetIn.isCamera());
	}

	/**
	 * Creates an item out of nothing: 100 if stacked, else 1. Slot -1 puts it in the inventory,
	 * other negative slots drop it, and a container slot index places it there, merging with or
	 * replacing what is there. `amount` ends as the number actually added, for the message.
	 */
	public void processCheat(CPacketCheat packet) {
		NetHandler.checkThread(packet, this, server);
		if (this.entity == null || this.entity.hasFlag(CommonFlag.CAMERA)) {
			return;
		}

		Item item = packet.getItem();
		if (item == null) {
			return;
		}
		ItemStack stack = new ItemStack(item, packet.isStacked() ? 100 : 1);
		int amount = stack.getSize();

		if (packet.getSlot() == -1) {
			this.entity.addItemStackToInventory(stack);
			// The inventory reduces the stack by what fit, so original minus remaining is the
			// number added; nothing is reported when none fit.
			amount -= stack.getSize();
			if (amount <= 0) {
				return;
			}
		} else if (packet.getSlot() < 0) {
			this.entity.dropItem(stack, false, true);
		} else {
			if (packet.getSlot() >= this.entity.openContainer.inventorySlots.size()) {
				return;
			}
			Slot slot = this.entity.openContainer.inventorySlots.get(packet.getSlot());
			if (!slot.canCheatItem() || !slot.isItemValid(stack.getItem())) {
				return;
			}
			// Slots that cannot stack take one item.
			if (!slot.canStackItems()) {
				amount = 1;
				stack.setSize(1);
			}
			if (slot.getHasStack()) {
				ItemStack old = slot.getStack();
				// Same item and data merge: 30 already there plus 100 gives a stack of 130 and
				// reports 100. In a non-stacking slot the size stays 1, the gain is 0, and nothing
				// happens.
				if (ItemStack.itemEquals(stack, old) && ItemStack.dataEquals(stack, old)) {
					stack.setSize(slot.canStackItems() ? old.getSize() + stack.getSize() : 1);
					amount = stack.getSize() - old.getSize();
					if (amount <= 0) {
						return;
					}
				} else {
					// A different item is replaced and reported as destroyed.
					if (old.getSize() == 1) {
						addFeed(Color.DARK_RED + "* %s zerstört", old.getColoredName(Color.DARK_RED));
					} else {
						addFeed(Color.DARK_RED + "* %d %s zerstört", old.getSize(), old.getColoredName(Color.DARK_RED));
					}
				}
			}
			slot.putStack(stack);
		}

		// Slot changes are resorted and sent to the client before the message.
		this.entity.openContainer.resortStacks();
		this.entity.openContainer.detectAndSendChanges();
		this.entity.worldObj.playSoundAtEntity(this.entity, SoundsAll.POP, 0.2F);
		if (amount == 1) {
			addFeed(Color.DARK_GREEN + "* %s geschummelt", stack.getColoredName(Color.DARK_GREEN));
		} else {
			addFeed(Color.DARK_GREEN + "* %d %s geschummelt", amount, stack.getColoredName(Color.DARK_GREEN));
		}
	}

	public void processSign(CPacketSign packetIn) {
		NetHandler.checkThread(packetIn, this, server);
		if (this.entity == null || this.entity.hasFlag(CommonFlag.CAMERA)) {
			return;
		}

		World world = this.entity.worldObj;
		LocalPos pos = packetIn.getPosition();

		// Text is accepted only for a loaded sign that this entity opened with show; color codes
		// are stripped, and the sign is released so another player can edit it.
		if (world.isBlockLoaded(pos)) {
			TileEntity tile = world.getTileEntity(pos);

			if (!(tile instanceof TileEntitySign)) {
				return;
			}

			TileEntitySign sign = (TileEntitySign) tile;
			if (sign.getPlayer() != this.entity) {
				return;
			}

			String[] lines = packetIn.getLines();

			for (int i = 0; i < lines.length; ++i) {
				sign.text[i] = Color.stripCodes(lines[i]);
			}

			sign.setPlayer(null);
			world.markBlockForUpdate(pos);
		}
	}

	public Position getLastTeleport() {
		return teleportPos;
	}

	public Position getLastDeath() {
		return deathPos;
	}

	/**
	 * Messages from a live player that are not chat or commands; only item renaming, up to 30
	 * characters, is handled.
	 */
	private void processMessageEntity(String msg, MessageType type, int arg) {
		switch (type) {

		case ITEM:
			if (msg.length() > 30) {
				throw new IllegalArgumentException("Ungültiger Name");
			}
			// -1 renames the held item, whose inventory slot index comes after the armor slots;
			// any other value is a slot of the open container.
			if (arg == -1) {
				if (this.entity.getSelectedIndex() >= 0) {
					this.entity.inventoryContainer.renameItem(Equipment.ARMOR_SLOTS + this.entity.getSelectedIndex(), msg);
				}
			} else {
				this.entity.openContainer.renameItem(arg, msg);
			}
			this.entity.openContainer.detectAndSendChanges();
			break;

		default:
			break;
		}
	}

	/**
	 * Actions for a live player; camera bodies ignore them all.
	 */
	private void processActionEntity(PlayerAction action, int data) {
		if (this.entity.hasFlag(CommonFlag.CAMERA)) {
			return;
		}

		switch (action) {

		case SLOT:
			// Indices from -1 to hotbar size minus 1 are accepted; anything else is ignored.
			if (data < -1 || data >= this.entity.getHotbarSize()) {
				break;
			}
			this.entity.setSelectedIndex(data);
			break;

		case SNEAK:
			this.entity.setSneaking(data != 0);
			break;

		case SPRINT:
			this.entity.setSprinting(data != 0);
			break;

		case HOVER:
			this.entity.setHovering(data != 0);
			break;

		case RIDE_JUMP: {
			Entity vehicle;
			if ((vehicle = this.entity.vehicle) instanceof Living) {
				Living living = (Living) vehicle;
				living.setJumpPower(data);
			}
		}
			break;

		case FLY:
			// Turning flight off always works; turning it on needs a flying or floating effect,
			// noclip or natural flight.
			this.entity.flying = data != 0 && (this.entity.hasEffect(Effect.FLYING) || this.entity.hasEffect(Effect.FLOATING)
					|| this.entity.noclip || this.entity.canNaturallyFly());
			break;

		case THROW:
			// Throwing needs the cooldown to have run out and a non-dm item. One item is taken;
			// items with no throw speed apply their effect at once at the player, while the others
			// spawn as a projectile carrying one item.
			if (this.itemUseCooldown <= 0) {
				ItemStack stack = this.entity.getHeldItem();
				if (stack != null && !stack.getItem().isDmItem()) {
					stack.decrSize();
					this.entity.worldObj.playSoundAtEntity(this.entity, SoundsAll.THROW, 0.5F);

					if (stack.getItem().getThrownVelocity() <= 0.0f) {
						stack.getItem().getThrownHandler().impact(null, stack, this.entity, this.entity.worldObj, this.entity.posX,
								this.entity.posY, this.entity.posZ, null);
					} else {
						this.entity.worldObj.spawnEntityInWorld(new ThrownItem(this.entity.worldObj, this.entity, stack.copy(1)));
					}
					itemUseCooldown = Vars.throwCooldown;
					sendPacket(new SPacketUseCooldown(itemUseCooldown));
					if (stack.isEmpty()) {
						this.entity.clearHeldItem();
					}
				}
			}
			break;

		case DROP:
			this.entity.dropOneItem(data != 0);
			break;

		case DROP_FROM:
		case DROP_ALL_FROM:
			if (this.entity.openContainer.dropItem(this.entity, data, action == PlayerAction.DROP_ALL_FROM)) {
				this.entity.openContainer.resortStacks();
				this.entity.openContainer.detectAndSendChanges();
			}
			break;

		case MOVE:
			if (this.entity.openContainer.moveItem(this.entity, data)) {
				this.entity.openContainer.resortStacks();
				this.entity.openContainer.detectAndSendChanges();
			}
			break;

		// Amounts moved are 1, 10 or everything.
		case MOVE_SINGLE:
		case MOVE_MORE:
		case MOVE_ALL:
			// source slot in the upper 16 bits, target slot in the lower 16 bits
			if (this.entity.openContainer.moveItem(this.entity, data >>> 16, data & 65535,
					action == PlayerAction.MOVE_ALL ? Integer.MAX_VALUE
							: action == PlayerAction.MOVE_MORE ? 10 : 1)) {
				this.entity.openContainer.resortStacks();
				this.entity.openContainer.detectAndSendChanges();
			}
			break;

		case CLOSE_WINDOW:
			// A close for a window other than the open one is ignored, so late packets cannot
			// close a newer window.
			if (this.entity.openContainer.windowId == data) {
				this.entity.openContainer.onContainerClosed(this.entity);
				this.entity.openContainer = this.entity.inventoryContainer;
				this.entity.openContainer.resortStacks();
			}
			break;

		case CRAFT:
		case CRAFT_MULTIPLE:
		case CRAFT_MORE:
		case CRAFT_ALL:
			// Craft counts are 1, 10, 100 or 1000 per request.
			CraftMap.doCrafting(this.entity, 9001, data,
					action == PlayerAction.CRAFT_ALL ? 1000 : action == PlayerAction.CRAFT_MORE ? 100
							: action == PlayerAction.CRAFT_MULTIPLE ? 10 : 1);
			break;

		case GOD: {
			// God mode is turned on unless punching at amplifier 255 is already active, in which
			// case it is turned off.
			boolean god = !this.entity.hasEffect(Effect.PUNCHING)
					|| this.entity.getEffect(Effect.PUNCHING).getAmplifier() != 255;
			this.entity.setGodMode(god);
			addFeed(god ? Color.GREEN + "Statuseffekte wurden hinzugefügt" : Color.RED + "Statuseffekte wurden entfernt");
		}
			break;

		case NOCLIP:
			this.entity.setNoclip(!this.entity.noclip);
			addFeed((this.entity.noclip ? Color.GREEN : Color.RED) + "NoClip ist jetzt "
					+ (this.entity.noclip ? "eingeschaltet" : "ausgeschaltet"));
			break;

		case SPEED: {
			// Toggles a permanent speed effect; the message shows the resulting AI speed times 10,
			// rounded.
			if (this.entity.hasEffect(Effect.SPEED)) {
				this.entity.removeEffect(Effect.SPEED);
			} else {
				this.entity.addEffect(new StatusEffect(Effect.SPEED, Integer.MAX_VALUE, 19));
			}
			addFeed(Color.GREEN + "Deine Geschwindigkeit wurde auf %dx geändert", (int) (this.entity.getAIMoveSpeed() * 10 + 0.5f));
		}
			break;

		case HEAL: {
			// Healing only works on a living entity: it puts out fire, refills health and mana,
			// and clears effects.
			if (this.entity.getHealth() > 0) {
				this.entity.extinguish();
				this.entity.setHealth(this.entity.getMaxHealth());
				this.entity.setManaPoints(this.entity.getMaxMana());
				this.entity.clearEffects(true);
				addFeed(Color.DARK_GREEN + "Du wurdest geheilt");
			}
		}
			break;

		case REPAIR: {
			// A nonzero value raises every stack in the first 256 slots to at least 100; otherwise
			// only the held stack is raised.
			if (data != 0) {
				for (int z = 0; z < 256; z++) {
					ItemStack stack = this.entity.getStackInSlot(z);
					if (stack != null && stack.getSize() < 100) {
						stack.setSize(100);
					}
				}
			} else if (this.entity.getHeldItem() != null) {
				ItemStack stack = this.entity.getHeldItem();
				if (stack.getSize() < 100) {
					stack.setSize(100);
				}
			}
		}
			break;

		case MAGNET:
			// Collects every living drop within 128 blocks on each axis.
			List<Drop> list = this.entity.worldObj.getEntitiesWithinAABB(Drop.class,
					new BoundingBox(this.entity.getPosition().subtract(new LocalPos(128, 128, 128)),
							this.entity.getPosition().add(new LocalPos(128, 128, 128))),
					new Predicate<Drop>() {
						@Override
						public boolean test(Drop entity) {
							return entity.isEntityAlive();
						}
					});
			boolean pickup = false;
			for (Drop entity : list) {
				ItemStack itemstack = entity.getEntityItem();
				int i = itemstack.getSize();
				// Each drop gives as much as fits; emptied drops are killed, and the rest are
				// teleported onto the player.
				if (this.entity.addItemStackToInventory(itemstack)) {
					pickup = true;
					this.entity.onItemPickup(entity, i - itemstack.getSize());
					if (itemstack.isEmpty()) {
						entity.setDead();
					}
				}
				if (entity.isEntityAlive()) {
					entity.teleport(this.entity.posX, this.entity.posY, this.entity.posZ, this.entity.rotYaw, this.entity.rotPitch);
				}
			}
			if (pickup) {
				this.entity.worldObj.playSoundAtEntity(this.entity, SoundsAll.POP, 0.2F);
			}
			break;

		default:
			break;
		}
	}
}
