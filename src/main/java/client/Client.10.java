package client;
import client.audio.Sound;
import client.audio.SoundManager;
import client.block.DisplayHandler;
import client.block.TileEntityClient;
import client.entity.EntityClient;
import client.entity.item.MinecartClient;
import client.entity.living.LivingClient;
import client.gui.Style;
import client.init.RaceMapping;
import client.input.Keysym;
import client.network.ClientPlayer;
import client.renderer.Renderer;
import client.vars.BoolVar;
import client.vars.CVarCategory;
import client.vars.EnumVar;
import client.vars.IntVar;
import client.vars.Variable;
import client.world.ChunkClient;
import client.world.ChunkEmpty;
import client.world.StateClient;
import client.world.WorldClient;
import common.assets.Sounds;
import common.data.ParticleType;
import common.log.Log;
import common.log.LogLevel;
import common.network.IThreadListener;
import common.util.ExtMath;
import common.util.IntHashMap;
import common.util.MutablePos;
import common.util.Random;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Client implements IThreadListener {

    /**
     * list of all entities in the world
     */
    public final Set<EntityClient> entityList = new HashSet<>();

    /**
     * list of all chunks of the current world
     */
    private final ChunkClient[] chunkMapping = new ChunkClient[192 * 192];

    /**
     * if the current world is the character editor
     */
    public boolean charEditor;

    private int lastSelected;

    private int itemUseCooldown;
    private int itemUseCooldownMax;

    private double managedX;
    private double managedY;
    private double managedZ;

    /**
     * renderer handle
     */
    public Renderer renderer;

    private SoundManager soundManager;

    private EntityClient viewEntity;

    private ClientPlayer handler;
    public WorldClient world;

    private ChunkClient emptyChunk;
    private ChunkClient outsideChunk;

    private List<EntityClient> entities;
    private List<EntityClient> unloaded;
    private List<TileEntityClient> tiles;

    /**
     * the mapping between an entity's id and the entity itself
     */
    private IntHashMap<EntityClient> entityIds;

    /**
     * maximum frame rate while rendering
     */
    @Variable(name = "win_sync", category = CVarCategory.WINDOW, min = -1, max = 16384, callback = SyncFunction.class, display = "Maximale Bildrate")
    public int sync = 0;

    /**
     * how far outside the player the world should be loaded, in chunks
     */
    @Variable(name = "chunk_view_distance", category = CVarCategory.RENDER, min = 2, max = 32, callback = DistanceFunction.class, display = "Sichtweite", unit = "Chunks")
    public int renderDistance = 0x8;

    /**
     * if particles should be drawn, if the player is far under the map limit
     */
    @Variable(name = "draw_void_particles", category = CVarCategory.RENDER, display = "Partikel in der Tiefe")
    private boolean voidParticles = true;

    /** current client instance */
    public static final Client CLIENT = new Client();

    private static record DebugFunction(Keysym key, DebugRunner runner, String help) {
    }

    /**
     * run random display ticks of blocks around the specified position and draw depth particles
     */
    private void displayTick(int posX, int posY, int posZ) {
        int range = 16;
        Random rand = new Random();
        MutablePos pos = new MutablePos();

        for (int n = 0; n < 1000; n ++) {
            int x = posX + rand.zrange(range) - rand.zrange(range);
            int y = posY + rand.zrange(range) - rand.zrange(range);
            int z = posZ + rand.zrange(range) - rand.zrange(range);

            pos.set(x, y, z);

            StateClient state = this.world.getState(pos);

            DisplayHandler handler = state.getBlock().getDisplayHandler();

            if (handler != null) {
                handler.displayTick(this.world, pos, state, rand);
            }
        }

        // Depth particles are drawn only near or below y = 32.
        if (!this.voidParticles || posY >= 32) {
            return;
        }

        for (int n = 0; n < 1000; n ++) {
            float x = posX + (rand.floatv() - rand.floatv() - 0.5F) * 32;
            // Above y = -32 the band starts at a fixed -64. Below that it follows the entity,
            // starting 32 blocks beneath it.
            float y = (posY < -32 ? posY - 32 : -64) + rand.floatv() * 65;
            float z = posZ + (rand.floatv() - rand.floatv() - 0.5F) * 32;

            // The skip threshold (64 + y) / 64 is 0.5 at y = -32 and reaches 1 at y = 0. Particles
            // closer to the surface are therefore dropped more often, and those below -64 are
            // never dropped.
            if (y >= -64 && rand.floatv() < (64 + y) / 64) {
                continue;
            }

            this.world.clientParticle(ParticleType.DEPTH, x, y, z);
        }
    }

    /**
     * fill the empty chunk data
     */
    private void initWorld() {
        this.emptyChunk = new ChunkEmpty(this.world, false);
        this.outsideChunk = new ChunkEmpty(this.world, true);
    }

    /**
     * reset all world related game state
     */
    private void resetWorld() {
        // After this the lists and id map are null, so only initWorld with a new world makes the
        // chunk fallbacks usable again.
        this.entityList.clear();
        Arrays.fill(this.chunkMapping, null);

        this.emptyChunk = null;
        this.outsideChunk = null;

        this.renderer.resetLightning();

        this.entities = null;
        this.unloaded = null;
        this.tiles = null;
        this.entityIds = null;
    }

    /**
     * get a chunk by a chunk x and chunk z position
     */
    public ChunkClient getChunk(int x, int z) {
        // Only chunk coordinates in [-96, 96) have a slot, stored row-major by z. For example,
        // (-96, -96) maps to index 0 and (95, 95) to 191 * 192 + 191 = 36863. Anything outside
        // that range, or a slot never filled, falls back to a shared empty chunk.
        ChunkClient chunk = x >= -96 && x < 96 && z >= -96 && z < 96 ? this.chunkMapping[(96 + z) * 192 + (96 + x)] : null;
        return chunk == null ? this.getEmptyChunk(x, z) : chunk;
    }

    /**
     * get an empty chunk
     */
    private ChunkClient getEmptyChunk(int x, int z) {
        int size = 96;

        // In the character editor every missing chunk counts as outside. Both fallbacks stay null
        // until initWorld runs and again after resetWorld, so getChunk can return null then.
        if (this.charEditor || x < -size || z < -size || x >= size || z >= size) {
            return this.outsideChunk;
        }

        return this.emptyChunk;
    }

    /**
     * mark all blocks in a range for a render update
     */
    public void markBlockRangeForRenderUpdate(int x1, int y1, int z1, int x2, int y2, int z2) {
        // The range is widened by one block on every side, so a chunk spanning 0..15 is marked as
        // -1..16 and the bordering blocks are included.
        this.renderer.markUpdate(x1 - 1, y1 - 1, z1 - 1, x2 + 1, y2 + 1, z2 + 1);
    }

    /**
     * return if a point is inside a cube
     */
    private boolean overlaps(int x1, int y1, int z1, int x2, int y2, int z2, int radius) {
        int dx = x1 - x2;
        int dy = y1 - y2;
        int dz = z1 - z2;

        // This is true when every axis differs by at most radius, which means the point lies
        // inside a cube with half-width radius.
        return dx >= -radius && dx <= radius && dy >= -radius && dy <= radius && dz >= -radius && dz <= radius;
    }

    /**
     * mark all chunks that came into view range of the view entity for a render update
     */
    public void updateChunks() {
        if (this.viewEntity == null) {
            return;
        }

        // The cast truncates toward zero before the shift. Both -0.5 and 0.5 give chunk 0, while
        // -1.5 gives -1 >> 4 = -1.
        int x = (int) this.viewEntity.posX >> 4;
        int y = (int) this.viewEntity.posY >> 4;
        int z = (int) this.viewEntity.posZ >> 4;
        double dx = this.managedX - this.viewEntity.posX;
        double dy = this.managedY - this.viewEntity.posY;
        double dz = this.managedZ - this.viewEntity.posZ;
        double dist = dx * dx + dy * dy + dz * dz;

        // This is squared distance, so the view entity must move at least 8 blocks from the last
        // managed position before anything is rechecked.
        if (dist < 64) {
            return;
        }

        int px = (int) this.managedX >> 4;
        int py = (int) this.managedY >> 4;
        int pz = (int) this.managedZ >> 4;

        int r = this.renderDistance;

        int mx = x - px;
        int my = y - py;
        int mz = z - pz;

        // If the entity moved 8 or more blocks but stayed in the same chunk, the managed position
        // is left unchanged and the check repeats on the next call.
        if (mx == 0 && my == 0 && mz == 0) {
            return;
        }

        // Only chunks in the new cube that were not in the old cube are marked. With r = 8, a
        // one-chunk step along x visits 17^3 = 4913 chunks and marks 17 * 17 = 289.
        for (int cx = x - r; cx <= x + r; cx ++) {
            for (int cz = z - r; cz <= z + r; cz ++) {
                for (int cy = y - r; cy <= y + r; cy ++) {
                    if (!this.overlaps(cx, cy, cz, px, py, pz, r)) {
                        this.markBlockRangeForRenderUpdate(cx << 4, cy << 4, cz << 4, (cx << 4) + 15, (cy << 4) + 15, (cz << 4) + 15);
                    }
                }
            }
        }

        this.managedX = this.viewEntity.posX;
        this.managedY = this.viewEntity.posY;
        this.managedZ = this.viewEntity.posZ;
    }

    /**
     * create a chunk at the specified chunk x and chunk z position
     */
    public ChunkClient createChunk(int x, int z) {
        // The index is not range-checked here, so x and z must lie in [-96, 96). For example, x =
        // 96, z = 0 lands in the slot of x = -96, z = 1, and larger values throw.
        ChunkClient chunk = this.chunkMapping[(96 + z) * 192 + (96 + x)];

        // A chunk already in this slot is unloaded before it is replaced, so its teardown still
        // runs.
        if (chunk != null) {
            chunk.onChunkUnload();
        }

        chunk = this.chunkMapping[(96 + z) * 192 + (96 + x)] = new ChunkClient(this.world, x, z, false);
        return chunk;
    }

    /**
     * spawn an entity to the world with a specified id
     */
    public void addEntityToWorld(int entityID, EntityClient entityToSpawn) {
        EntityClient entity = this.world.getEntityByID(entityID);

        // An entity already using this id is taken out first, so the id maps to exactly one
        // entity.
        if (entity != null) {
            this.world.removeEntity(entity);
            this.entityList.remove(entity);
        }

        this.entityList.add(entityToSpawn);
        entityToSpawn.setId(entityID);
        this.spawnEntity(entityToSpawn);
        // entityIds is null after resetWorld, so this method needs the world state to be set up
        // again first.
        this.entityIds.put(entityID, entityToSpawn);
    }

    /**
     * remove an entity from the world, by its unique id
     */
    public EntityClient removeEntityFromWorld(int entityID) {
        EntityClient entity = this.entityIds.remove(entityID);

        if (entity != null) {
            this.entityList.remove(entity);
            this.world.removeEntity(entity);
            this.entityList.remove(entity);
        }

        return entity;
    }

    /**
     * remove all unloaded entities from the world
     */
    private void removeUnloadedEntities() {
        // The steps run in a fixed order: take the entities out of the update list, then out of
        // their chunks, then out of entityList only if they are no longer alive.
        this.entities.removeAll(this.unloaded);

        int n;

        for (n = 0; n < this.unloaded.size(); n ++) {
            EntityClient entity = this.unloaded.get(n);
            int chunkX = entity.chunkCoordX;
            int chunkZ = entity.chunkCoordZ;

            if (entity.addedToChunk) {
                this.getChunk(chunkX, chunkZ).removeEntity(entity);
            }
        }

        for (n = 0; n < this.unloaded.size(); n ++) {
            EntityClient unloadedEntity = this.unloaded.get(n);

            if (this.entityList.contains(unloadedEntity) && !unloadedEntity.isEntityAlive()) {
                this.entityList.remove(unloadedEntity);
            }
        }

        this.unloaded.clear();

        for (n = 0; n < this.entities.size(); n ++) {
            EntityClient entity = this.entities.get(n);

            // A rider whose vehicle is alive and still points back to it is skipped. If the link
            // is broken, both sides are cleared and the rider goes on to the dead check.
            if (entity.vehicle != null) {
                if (entity.vehicle.dead || entity.vehicle.passenger != entity) {
                    entity.vehicle.passenger = null;
                    entity.vehicle = null;
                } else {
                    continue;
                }
            }

            if (entity.dead) {
                int x = entity.chunkCoordX;
                int z = entity.chunkCoordZ;

                if (entity.addedToChunk) {
                    this.getChunk(x, z).removeEntity(entity);
                }

                // The post-decrement keeps n on the element that shifted into the removed slot.
                this.entities.remove(n -- );

                if (this.entityList.contains(entity)) {
                    this.entityList.remove(entity);
                }
            }
        }
    }

    /**
     * Spawns (or respawns) the specified entity into the world
     */
    private void spawnEntity(EntityClient entityIn) {
        boolean spawned = this.world.spawnEntityInWorld(entityIn);
        this.entityList.add(entityIn);

        if (spawned && entityIn instanceof MinecartClient cart) {
            this.soundManager.playSound(new Sound(Sounds.CART, cart));
        }
    }

    /**
     * mark an entity for loading
     */
    private void ensureLoaded(EntityClient entity) {
        // The contains check keeps an entity from being added twice. It is a linear scan of the
        // list.
        if (!this.entities.contains(entity)) {
            this.entities.add(entity);
        }
    }

    public void setHandler(ClientPlayer handler) {
        this.handler = handler;
        // Selection and use cooldowns belong to the previous connection, so they start at zero for
        // a new handler.
        this.lastSelected = 0;
        this.itemUseCooldown = 0;
        this.itemUseCooldownMax = 0;
    }

    public LivingClient createPlayerEntity(WorldClient world, int id) {
        LivingClient player = new LivingClient(world, RaceMapping.byId(id));
        player.setController(this.handler);
        return player;
    }

    public void setUseCooldown(int max) {
        this.itemUseCooldownMax = max;
        // Both values are set so the cooldown starts full at max.
        this.itemUseCooldown = max;
    }

    public List<EntityClient> getEntities() {
        return this.entities;
    }

    public List<TileEntityClient> getTiles() {
        return this.tiles;
    }

    /**
     * create a debug texture with a triangle wave
     */
    private static byte[] genTriwave(int w, int h, int color1, int color2, int color3, int color4, int color5, int color6) {
        byte[] data = new byte[w * h * 4];
        byte[] color = new byte[24];
        // Each color is rotated left by 8 bits, so 0x11223344 becomes 0x22334411. It is then
        // written high byte first as 22 33 44 11.
        color1 = (color1 << 8) | (color1 >>> 24);
        color2 = (color2 << 8) | (color2 >>> 24);
        color3 = (color3 << 8) | (color3 >>> 24);
        color4 = (color4 << 8) | (color4 >>> 24);
        color5 = (color5 << 8) | (color5 >>> 24);
        color6 = (color6 << 8) | (color6 >>> 24);

        for (int z = 0; z < 4; z ++) {
            color[z] = (byte) ((color1 >> ((3 - z) * 8)) & 0xFF);
            color[z + 4] = (byte) ((color2 >> ((3 - z) * 8)) & 0xFF);
            color[z + 8] = (byte) ((color3 >> ((3 - z) * 8)) & 0xFF);
            color[z + 12] = (byte) ((color4 >> ((3 - z) * 8)) & 0xFF);
            color[z + 16] = (byte) ((color5 >> ((3 - z) * 8)) & 0xFF);
            color[z + 20] = (byte) ((color6 >> ((3 - z) * 8)) & 0xFF);
        }

        for (int y = 0; y < h; y ++) {
            // The background is color1, with two-row stripes of color5 and color6 near the top and
            // bottom. For h = 64, rows 8-9 and 54-55 get color5, and rows 10-11 and 52-53 get
            // color6.
            int offs = (y / 2 == h / 16 || y / 2 == h / 2 - h / 16 - 1) ? 16
                    : (y / 2 == h / 16 + 1 || y / 2 == h / 2 - h / 16 - 2) ? 20 : 0;

            for (int x = 0; x < w; x ++) {
                System.arraycopy(color, offs, data, ((y * w) + (x)) << 2, 4);
            }
        }

        for (int x = 0; x < w; x ++) {
            float fx = (float) (w / 4 + x);
            float p = (float) (w * 3 / 4);
            // Integer division happens first. For h = 64, a = 64 * 3 / 4 / 2 = 24, so the wave
            // centre stays within 8..56.
            float a = (float) (h * 3 / 4 / 2);
            // The first and last eighth of the width stay flat at h / 2.
            int y = x < w / 8 || x >= w - w / 8 ? (h / 2)
                    : h / 2 + (int) (4 * a / p * ExtMath.absf((fx - p / 4) % p - p / 2) - a);

            // This writes a 16-row band from y - 8 to y + 7. For h = 64 the centre range 8..56
            // keeps it inside rows 0..63, but smaller heights can push it out of bounds.
            System.arraycopy(color, 0, data, ((y - 8) * w + (x)) << 2, 4);
            System.arraycopy(color, 0, data, ((y - 7) * w + (x)) << 2, 4);
            System.arraycopy(color, 0, data, ((y - 6) * w + (x)) << 2, 4);

            System.arraycopy(color, 4, data, ((y - 5) * w + (x)) << 2, 4);
            System.arraycopy(color, 4, data, ((y - 4) * w + (x)) << 2, 4);

            System.arraycopy(color, 0, data, ((y - 3) * w + (x)) << 2, 4);
            System.arraycopy(color, 0, data, ((y - 2) * w + (x)) << 2, 4);

            System.arraycopy(color, 8, data, ((y - 1) * w + (x)) << 2, 4);
            System.arraycopy(color, 8, data, ((y + 0) * w + (x)) << 2, 4);

            System.arraycopy(color, 0, data, ((y + 1) * w + (x)) << 2, 4);
            System.arraycopy(color, 0, data, ((y + 2) * w + (x)) << 2, 4);

            System.arraycopy(color, 12, data, ((y + 3) * w + (x)) << 2, 4);
            System.arraycopy(color, 12, data, ((y + 4) * w + (x)) << 2, 4);

            System.arraycopy(color, 0, data, ((y + 5) * w + (x)) << 2, 4);
            System.arraycopy(color, 0, data, ((y + 6) * w + (x)) << 2, 4);
            System.arraycopy(color, 0, data, ((y + 7) * w + (x)) << 2, 4);
        }

        return data;
    }

    private static String getXdgDirectory(String type) {
        if (System.getProperty("os.name").toLowerCase().contains("win")) {
            // On Windows the path is home plus the type with only its first letter kept as given,
            // so "DOWNLOAD" becomes "Download".
            return System.getProperty("user.home") + "\\" + type.charAt(0) + type.substring(1).toLowerCase();
        }

        String dir;

        try {
            Process proc = Runtime.getRuntime().exec(new String[] {"xdg-user-dir", type});
            BufferedReader buf = new BufferedReader(new InputStreamReader(new BufferedInputStream(proc.getInputStream())));

            // The process is awaited before its output is read. If it prints nothing, readLine
            // returns null and that null is returned.
            proc.waitFor();

            dir = buf.readLine();

            try {
                buf.close();
            } catch (Throwable e) {
            }
        } catch (Throwable e) {
            // Any failure, including a missing xdg-user-dir, falls back to the home directory.
            dir = System.getProperty("user.home");
        }

        return dir;
    }

    /**
     * These callbacks always act on the shared CLIENT instance, not on the variable passed in.
     */
    public static class SyncFunction implements IntVar.IntFunction {
        @Override
        public void apply(IntVar cv, int value) {
            Client.CLIENT.sync(value);
        }
    }

    public static class StyleFunction implements EnumVar.EnumFunction<Style> {
        @Override
        public void apply(EnumVar var, Style value) {
            Client.CLIENT.rescale();
        }
    }

    public static class RedrawFunction implements IntVar.IntFunction {
        @Override
        public void apply(IntVar cv, int value) {
            Client.CLIENT.rescale();
        }
    }

    public static class MidiDebugFunction implements BoolVar.BoolFunction {
        @Override
        public void apply(BoolVar var, boolean modus) {
            Client.CLIENT.setMidiDebug();
        }
    }

    public static class LevelFunction implements EnumVar.EnumFunction<LogLevel> {
        @Override
        public void apply(EnumVar var, LogLevel value) {
            Log.setLevel(value);
        }
    }

    public static class DistanceFunction implements IntVar.IntFunction {
        @Override
        public void apply(IntVar cv, int value) {
            Client.CLIENT.applyDistance();
        }
    }

    public static class DevModeFunction implements BoolVar.BoolFunction {
        @Override
        public void apply(BoolVar var, boolean devMode) {
            Client.CLIENT.updateDevMode();
        }
    }

    private static interface DebugRunner {
        void execute(Keysym type);
    }

}
