package client;
import client.audio.SoundManager;
import client.block.TileEntityClient;
import client.dimension.DimensionClient;
import client.entity.EntityClient;
import client.entity.effect.CameraClient;
import client.entity.living.LivingClient;
import client.gui.Gui;
import client.init.BlockMapping;
import client.init.ItemMapping;
import client.init.RaceMapping;
import client.input.Bind;
import client.input.Keysym;
import client.item.ItemStackClient;
import client.network.ClientPlayer;
import client.packet.CPacketAction;
import client.packet.CPacketInput;
import client.packet.CPacketPlayerPosLook;
import client.renderer.EffectRenderer;
import client.renderer.Renderer;
import client.renderer.data.TextureMap;
import client.renderer.item.ItemRenderer;
import client.renderer.item.RenderItem;
import client.vars.CVarCategory;
import client.vars.Variable;
import client.world.ChunkClient;
import client.world.HitPositionClient;
import client.world.StateClient;
import client.world.WorldClient;
import common.data.Color;
import common.data.PlayerAction;
import common.data.Property;
import common.log.Log;
import common.network.IThreadListener;
import common.network.NetConnection;
import common.util.BoundingBox;
import common.util.ExtMath;
import common.util.IntHashMap;
import common.util.LocalPos;
import common.util.Side;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;

public class Client implements IThreadListener
{
	/**
	 * Captured at construction, so a Client must be created on the thread that should count as the
	 * main thread in isMainThread.
	 */
	private final Thread thread = Thread.currentThread();

	/** Tasks, die der Render-Thread ausführen soll. */
	private final Queue<Runnable> tasks = new ArrayDeque<>();

	/** Boss-Anzeigen nach Entitäts-ID mit dem Zeitpunkt der letzten Aktualisierung. */
	private final Map<Integer, Long> bars = new TreeMap<>();

	public final Set<EntityClient> entityList = new HashSet<>();

	private final ChunkClient[] chunkMapping = new ChunkClient[36864];

	/** Ob das HUD angezeigt wird. */
	private boolean showHud = true;

	/** Eingabe- und Kamerazustände des Spielers. */
	public boolean jump, sneak, zooming, sprint, cameraUsed, charEditor,
			freecam, servercam;

	public volatile boolean worldLight;

	/** Zeitwert des letzten Ticks. */
	private int lastTickTime = -1;

	public int timeFlow;

	private long lastTicked = 0;

	/** Aktuelle Bewegungseingaben des Spielers. */
	public float moveStrafe, moveForward, zoomLevel;

	private double managedX, managedY, managedZ;

	private RenderItem renderItem;
	private ItemRenderer itemRenderer;
	private TextureMap textureMap;
	public EffectRenderer effectRenderer;
	public Renderer renderer;

	/** Die momentan geöffnete Oberfläche. */
	public Gui open;

	/** Sound Verwalter, bearbeitet alle Ingame Sounds. */
	private SoundManager soundManager;

	/** Die momentane aktuelle Server-Verbindung des Spiels. */
	private NetConnection connection;

	/** Enthält die aktuelle Entität, welche die Kamera ist. */
	private EntityClient viewEntity;

	/** Das aktuelle Objekt, welches vom Spieler beobachtet wird. */
	private EntityClient pointedEntity;

	/** Enthält eine Meldung des Servers. */
	private String serverInfo;

	/** Der Netzwerk-Handler des Spielers. */
    private ClientPlayer handler;

	/** Die aktuelle Welt. */
    public WorldClient world;

    /** Der vom Client kontrollierte Spieler. */
    public LivingClient player;

    /** Das Ziel, auf das der Spieler schaut: ein Block oder eine Entität. */
    public HitPositionClient pointed;

	/** Die Flüssigkeit, auf die der Spieler schaut. */
	public LocalPos pointedLiquid;

	/** Die Standard-Dimension, in die geladen wird. */
	public DimensionClient mainDimension;

	/** Diese wird vom Charakter-Editor verwendet. */
	public DimensionClient rootDimension;

	/** Listen aller Objekte, welche zur aktuellen Welt gehören. */
	private List<EntityClient> entities, unloaded;

	/** Liste der Tile-Entitäten der aktuellen Welt. */
	private List<TileEntityClient> tiles;

	private IntHashMap<EntityClient> entityIds;

    @Variable(name ="draw_fov", category = CVarCategory.RENDER, min = 20.0F, max = 160.0F, display = "Sichtfeld (FOV)", unit = "°", precision = 1)
    public float fov = 90.0F;

    @Variable(name = "developer_mode", category = CVarCategory.SYSTEM, callback = DevModeFunction.class, display = "Entwicklermodus")
    public boolean developerMode = false;

	/**
	 * Order matters. worldLight is off while the old world is reset and the new one is built, and
	 * it is turned on only after initWorld and before the renderers load the world. With respawn
	 * set, no player is spawned and viewEntity stays null.
	 */
	public WorldClient loadWorld(int type, boolean respawn)
	{
		worldLight = false;

		resetWorld();

		// Setzt die Kamera-Entität und die Kamera-Modi zurück.
		viewEntity = null;
        servercam = false;
		freecam = false;
		connection = null;

		// Setzt alle noch ablaufenden Sounds zurück, da sich die Welt nun geändert hat.
		soundManager.stopSounds();

		// The character editor loads rootDimension instead of mainDimension.
		world = new WorldClient(this, charEditor ? rootDimension : mainDimension);
		// These cached lists belong to the world object. They must be reassigned for every new
		// world, or they would still point at the previous world's lists.
		entities = world.entities;
		unloaded = world.unloaded;
		tiles = world.tiles;
		entityIds = world.entityIds;

		initWorld();

		worldLight = true;
		renderer.setWorldAndLoadRenderers(world);

		if (effectRenderer != null)
			effectRenderer.setWorld(world);

		if (!respawn)
		{
			// An existing player is reused and keeps its rotation. Only a newly created one is
			// turned to -180.
			if (player == null)
			{
				player = createPlayerEntity(world, type);
				player.rotYaw = -180.0F;
			}

			player.preparePlayerToSpawn();
			spawnEntity(player);
			viewEntity = player;
		}

		// Setzt die verwalteten Koordinaten zurück.
		managedX = managedY = managedZ = Short.MIN_VALUE;

		// Only a hint to the JVM after the old world has been dropped.
		System.gc();
		return world;
	}

	/**
	 * Erzeugt die Spieler-Entität neu und lässt sie in der Welt erscheinen.
	 */
	public void setDimensionAndSpawnPlayer(int type)
	{
		// Outside the character editor a player must already exist, because its watched data is
		// copied into the replacement below.
		removeUnloadedEntities();

		int id = 0;

		if (player != null)
		{
			id = player.getId();
			world.removeEntity(player);
			entityList.remove(player);
		}

        viewEntity = null;
        LivingClient old = player;
        player = createPlayerEntity(world, type);

		if (!charEditor)
		{
			player.getDataWatcher().updateWatchedObjectsFromList(old.getDataWatcher().getAllWatched());
        }

        viewEntity = player;
        servercam = false;
		freecam = false;
		player.preparePlayerToSpawn();

		spawnEntity(player);

		player.rotYaw = -180.0F;
		// The new player takes over the previous player's id, or 0 if there was none. This happens
		// after spawnEntity.
		player.setId(id);

		// Setzt die verwalteten Koordinaten zurück.
		managedX = managedY = managedZ = Short.MIN_VALUE;
	}

	/**
	 * Gibt die Netz Verwaltung zurück, falls ein Spieler existiert.
	 */
	public ClientPlayer getNetHandler()
	{
		// Returns null whenever there is no player, even if a handler is set.
		return player != null ? handler : null;
	}

	/**
	 * Gibt die Block-Texturen zurück.
	 */
	public TextureMap getTextureMapBlocks()
	{
		return textureMap;
	}

	/**
	 * Gibt den Sound-Verwalter zurück.
	 */
	public SoundManager getSoundManager()
	{
		return soundManager;
	}

	/**
	 * Sendet eine Aktion des Spielers an den Server.
	 */
	public void performAction(PlayerAction action)
	{
		// Without a player the action is dropped and nothing is sent.
		if (player != null)
        	handler.sendPacket(new CPacketAction(action));
	}

	public void performAction(PlayerAction action, int data)
	{
		if (player != null)
			handler.sendPacket(new CPacketAction(action, data));
	}

	public void setBossStatus(LivingClient entity)
	{
		// At most 5 bars are tracked. Known ids always get a fresh timestamp, and new ids are
		// ignored once 5 are present.
		if (bars.size() < 5 || bars.containsKey(entity.getId()))
			bars.put(entity.getId(), System.currentTimeMillis());
	}

	public EntityClient getRenderViewEntity()
	{
		return viewEntity;
	}

	public EntityClient getPointedEntity()
	{
		return pointedEntity;
	}

	public void setPointedEntity(EntityClient entity)
	{
		pointedEntity = entity;
	}

	public void setRenderViewEntity(EntityClient viewingEntity)
	{
		viewEntity = viewingEntity;
		freecam = false;
		// Viewing anything other than the player, including null while a player exists, counts as
		// a server camera.
		servercam = viewingEntity != player;
	}

	@Override
    public void schedule(Runnable task)
    {
        // Calls from other threads are queued under the queue's lock, so whoever drains it must
        // lock it too. On the main thread the task runs at once, and a failure is only logged so
        // the caller continues.
        if (!isMainThread())
        {
            synchronized (tasks)
            {
                tasks.add(task);
            }
        }
        else
        {
            try
            {
                task.run();
            }
            catch (Throwable e)
            {
				Log.SYSTEM.error(e, "Fehler beim sofortigen Ausführen von Render-Task " + task);
			}
		}
	}

	@Override
	public boolean isMainThread()
	{
		if (Thread.currentThread() == thread)
			return true;
		else
			return false;
	}

	public RenderItem getRenderItem()
	{
		return renderItem;
	}

	public ItemRenderer getItemRenderer()
	{
		return itemRenderer;
	}

	public void setTicked(String info)
	{
		lastTicked = System.currentTimeMillis();
		serverInfo = info;
	}

	public void setLastTick(int time)
	{
		// Updates are ignored while lastTickTime is negative, and -1 is its initial value.
		if (lastTickTime >= 0)
		{
			lastTicked = System.currentTimeMillis();
			lastTickTime = time;
		}
	}

    /**
     * Reads the movement keys and moves the viewed camera entity, if any.
     */
    public void updatePlayerMoveState()
    {
		moveStrafe = 0.0F;
		moveForward = 0.0F;

		// Input counts only while no GUI is open. Opposite keys cancel, so each axis is -1, 0 or
		// 1.
		if (open == null && Bind.FORWARD.isDown()) ++moveForward;
		if (open == null && Bind.BACKWARD.isDown()) --moveForward;
		if (open == null && Bind.LEFT.isDown()) ++moveStrafe;
		if (open == null && Bind.RIGHT.isDown()) --moveStrafe;

		jump = open == null && Bind.UP.isDown();
		sneak = open == null && Bind.DOWN.isDown();
		sprint = open == null && Bind.FAST.isDown();

		// Sneaking scales both axes, for example 1 becomes 0.3.
		if (sneak)
		{
			moveStrafe = (float) (moveStrafe * 0.3D);
			moveForward = (float) (moveForward * 0.3D);
		}

        EntityClient viewEntity;

		// viewEntity is read once into a local so the checks and updates below use the same
		// entity.
		if ((viewEntity = this.viewEntity) instanceof CameraClient)
		{
			CameraClient camera = (CameraClient) viewEntity;
	        camera.onUpdate();
			camera.setMovement(moveStrafe, moveForward, jump, sneak);

			// Camera input and position are sent only in server camera mode without freecam, and
			// the local player is then placed at the camera.
			if (!freecam && servercam)
            {
                getNetHandler().sendPacket(new CPacketInput(moveStrafe, moveForward, jump, sneak, true));
                getNetHandler().sendPacket(new CPacketPlayerPosLook(camera.posX, camera.posY, camera.posZ, camera.rotYaw, camera.rotPitch, sprint).setCamera());

                if (player != null)
                    player.setPositionAndRotation(camera.posX, camera.posY, camera.posZ, camera.rotYaw, camera.rotPitch);
            }
        }
    }

	/**
	 * Returns null without a world. Otherwise viewEntity must not be null. Outside developer mode
	 * only direction and block position are shown.
	 */
	public String getLeft()
	{
		if (world == null)
			return null;

		LocalPos pos = new LocalPos(viewEntity.posX, viewEntity.getEntityBoundingBox().minY, viewEntity.posZ);
		Side dir = viewEntity.getHorizontalFacing();

		if (!developerMode)
			return String.format("%s, %d %d %d", dir.getDisplay(), pos.getX(), pos.getY(), pos.getZ());

		// Chunk and in-chunk coordinates use shifts and masks, so x = -1 gives chunk -1 with
		// offset 15.
		ChunkClient chunk = getChunk(pos.getX() >> 4, pos.getZ() >> 4);

		// Shown as seconds plus tenths, for example 2345 ms becomes "2.3 s".
		long ticked = System.currentTimeMillis() - lastTicked;

		// "C:" shows the fixed length of chunkMapping, not the number of loaded chunks. For the
		// time line, String.format ignores the rotation and orbit arguments when the dimension has
		// no orbit rotation and the placeholders are left out.
		return renderer.getRenderInfo() +
				"\nObjekte: " + entities.size() +
				", P: " + effectRenderer.getParticleCount() +
				", C: " + chunkMapping.length + ", " + renderer.getDebugInfoEntities() +
				"\n" + String.format("XYZ: %.3f / %.3f / %.3f", viewEntity.posX, viewEntity.getEntityBoundingBox().minY, viewEntity.posZ) +
				"\n" + String.format("Block: %d %d %d", pos.getX(), pos.getY(), pos.getZ()) +
				"\n" + String.format("Chunk: %d %d %d + %d %d %d, FOV: %.1f °%s", pos.getX() >> 4, pos.getY() >> 4, pos.getZ() >> 4, pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15, zooming ? fov / zoomLevel : fov, zooming ? String.format(" (Zoom x%.1f)", zoomLevel) : "") +
				"\n" + String.format("Richtung: %s (Nach %s %s) (%.1f / %.1f)", dir.getDisplay(), dir.getDirection() < 0 ? "negativer" : "positiver", dir.getAxis().getName().toUpperCase(), ExtMath.wrapf(viewEntity.rotYaw), ExtMath.wrapf(viewEntity.rotPitch)) +
				"\n" + String.format("Licht: %06x", chunk.getLight(pos)) + " (" + (world.dimension.hasSkyLight() ? String.format("%.1f %%", Renderer.getSkyLightFor(pos.getY()) * 100.0F) + " Himmel, " : "") + String.format("%.1f %%", renderer.getSunBrightness(1.0F) * 100.0F) + " Welt), A: " + String.format("%.1f °", renderer.getCelestialAngle(1.0F)) +
				"\n" + String.format("Zeit: %s" + (world.dimension.hasOrbitRotation() ? ", R %d / %d T" : "") + (world.dimension.hasOrbitRotation() ? ", U %d / %d T" : ""), world.formatEpochSimple(), world.getRotation(), world.dimension.getRotationalPeriod(), world.getOrbit(), world.dimension.getOrbitalPeriod()) +
				"\n" + String.format("Temperatur: %.2f K / %.2f °C / %s%.2f K, Regen %.1f, Dunkel %.1f", world.getTemperatureK(pos), world.getTemperatureC(pos), chunk.getOffset(pos) > 0.0F ? "+" : "", chunk.getOffset(pos), world.getRainStrength(), world.getDarkness()) + '\n' +
				"Zeitfaktor: " + timeFlow + "x, Schwerkraft: " + String.format("%.2f m/s²", world.getGravity() * 10.0D) +
				"\n" + String.format("Letzte Zeitsynch.: + %d.%d s, Größe: %d .. %d", ticked / 1000, ticked / 100 % 10, -1536, 1536) +
				"\nStartwert: " + world.dimension.getSeed() + (serverInfo != null ? "\n" + serverInfo : "");
	}

	/**
	 * Requires a world. The stored state is first resolved against the world at pos, so the
	 * properties shown include those that depend on neighbouring blocks.
	 */
	private String formatState(LocalPos pos, String desc)
	{
		StateClient block = world.getState(pos);
		block = block.getBlock().getState(block, world, pos);
		StringBuilder str = new StringBuilder(desc + ": " + BlockMapping.getName(block.getBlock()) + "\n" + String.format("Position: %d %d %d", pos.getX(), pos.getY(), pos.getZ()));

		for (Map.Entry<Property, Comparable> entry : block.getProperties().entrySet())
		{
			// Saved properties are shown in NEON, all others in LIGHT_GRAY.
			String s = String.valueOf(block.getBlock().getSavedProperties().contains(entry.getKey()) ? Color.NEON : Color.LIGHT_GRAY);
			String name = entry.getKey().getName();
			Comparable comparable;
			Comparable value;

			if ((value = entry.getValue()) instanceof Boolean)
			{
				Boolean bool = (Boolean) value;
				comparable = (bool ? Color.GREEN : Color.RED) + String.valueOf(entry.getValue()) + "\uf000";
			}
			else
				comparable = entry.getValue();

			str.append("\n" + s + name + "\uf000: " + comparable);
		}

		str.append(String.format("\nGrenzen: %.2f %.2f %.2f -> %.2f %.2f %.2f", block.minX, block.minY, block.minZ, block.maxX, block.maxY, block.maxZ));

		BoundingBox bb = block.getCollision();
		if (bb != null)
			str.append(String.format("\nHitbox: %.2f %.2f %.2f -> %.2f %.2f %.2f", bb.minX, bb.minY, bb.minZ, bb.maxX, bb.maxY, bb.maxZ));

		BoundingBox[] bbs = block.getCollisions();
		for (int i = 0; i < bbs.length; ++i)
		{
			BoundingBox box = bbs[i];
			str.append(String.format("\nKollision %d: %.2f %.2f %.2f -> %.2f %.2f %.2f", i + 1, box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ));
		}

		return str.toString();
	}

	/**
	 * Returns null without a world, or when nothing applies. Block and liquid info take precedence
	 * unless showPlayerInfo is set. With both present they are joined by a newline. With
	 * showPlayerInfo the player must not be null.
	 */
	public String getRight(boolean showPlayerInfo)
	{
		if (world == null)
			return null;

		if (!showPlayerInfo && (pointed != null && pointed.type == HitPositionClient.ObjectType.BLOCK && pointed.block != null || pointedLiquid != null))
			return (pointed != null && pointed.type == HitPositionClient.ObjectType.BLOCK && pointed.block != null ? formatState(pointed.block, "Schaue auf") : "") + (pointed != null && pointed.type == HitPositionClient.ObjectType.BLOCK && pointed.block != null && pointedLiquid != null ? "\n" : "") + (pointedLiquid != null ? formatState(pointedLiquid, "Flüssigkeit") : "");

		else if (pointed != null && pointed.type == HitPositionClient.ObjectType.ENTITY && pointed.entity != null || showPlayerInfo)
		{
			EntityClient entity = showPlayerInfo ? player : pointed.entity;
			ItemStackClient held = entity instanceof LivingClient && ((LivingClient)entity).getHeldItem() != null ? ((LivingClient)entity).getHeldItem() : null;

			return (showPlayerInfo ? "Charakter: " : "Schaue auf: ") +
					(entity instanceof LivingClient npc ? RaceMapping.getName(npc.getSpecies()) : "object") + " (" + entity.getId() + ')' +
					"\n" + String.format("Position: %.3f %.3f %.3f", entity.posX, entity.posY, entity.posZ) +
					"\nGeladen: " + entity.ticksExisted + "t" + (entity instanceof LivingClient ? ", Alter: " + ((LivingClient)entity).getGrowingAge() + 't' : "") +
					"\n" + String.format("Größe: %.2fx%.2f, A: %.2f", entity.width, entity.height, entity.getEyeHeight()) +
					"\n" + String.format("Bewegung: %.3f %.3f %.3f", entity.motionX, entity.motionY, entity.motionZ) +
					"\n" + String.format("Drehung: %.1f %.1f, K: %.1f", entity.rotYaw, entity.rotPitch, entity.getRotationYawHead()) +
					"\n" + (entity instanceof LivingClient ? String.format("Leben: %d/%d", ((LivingClient)entity).getHealth(), ((LivingClient)entity).getMaxHealth()) : "Leben: n/a") +
					"\n" + (entity instanceof LivingClient ? (((LivingClient)entity).deathTime != 0 ? "Tod: " + ((LivingClient)entity).deathTime + "t, " : "") + "Pfeile: " + ((LivingClient)entity).getArrowCountInEntity() : "Rüstung: n/a, Pfeile: n/a") +
					"\n" + (held != null ? "Gegens.: " + ItemMapping.getName(held.getItem()) + " x" + held.getSize() : "Gegens.: n/a") +
					"\nEigens.: " + (entity.dead ? "D" : "") + (entity.noClip ? "N" : "") + (entity.onGround ? "G" : "") + (entity.canBeCollidedWith() ? "C" : "") + (entity.canBePushed() ? "P" : "") + (entity.isBurning() ? "B" : "") + (entity.passenger != null ? "H" : "") + (entity.vehicle != null ? "R" : "") +
					"\n" + (entity instanceof LivingClient ? "Name: '" + Color.stripCodes(((LivingClient)entity).getDisplayName()) + '\'' : "Name: n/a");
		}
		return null;
	}

	public boolean canRenderGui()
	{
		// The GUI is hidden when the HUD is off and no screen is open, and always while the camera
		// is used.
		if (!showHud && open == null || cameraUsed)
			return false;
		else
			return true;
	}

	public boolean shift()
	{
		// Modifier keys only count while the window is active.
		if (Bind.isWindowActive() && (Keysym.LEFT_SHIFT.read() || Keysym.RIGHT_SHIFT.read()))
			return true;
		else
			return false;
	}

	public boolean ctrl()
	{
		if (Bind.isWindowActive() && (Keysym.LEFT_CONTROL.read() || Keysym.RIGHT_CONTROL.read()))
			return true;
		else
			return false;
	}
}
