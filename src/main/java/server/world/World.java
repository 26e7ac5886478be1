/*
 * Runs the server's single world: generation of a fixed square of chunks (as static methods,
 * optionally on a thread of their own), block access with an empty-column fallback outside that
 * square, scheduled and random block ticks, tile entities, entities and their tracking for
 * clients, collisions and ray tracing, explosions, weather and climate, warps, transmitter
 * connections, saving and loading. tick drives the order: time and orbit, weather, spawning,
 * scheduled ticks, weather and random ticks for randomly picked chunks, entities, tiles, tracking,
 * and finally sendChanges, which flushes the block changes that setState queued through
 * markBlockForUpdate. insertChunks or loadData fills the chunk array; both end with fillChunks so
 * every slot holds a chunk.
 */
package server.world;

import common.data.Constants;
import common.data.IBlockLiquid;
import common.data.ParticleType;
import common.data.StatusType;
import common.data.WorldProperty;
import common.log.Log;
import common.network.PacketOutgoing;
import common.util.BoundingBox;
import common.util.ExtMath;
import common.util.IntHashMap;
import common.util.LocalPos;
import common.util.Random;
import common.util.Side;
import common.util.Vec3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import server.Server;
import server.block.Block;
import server.block.BlockLiquid;
import server.block.BlockStaticLiquid;
import server.block.ITileEntityProvider;
import server.block.artificial.BlockFloorPortal;
import server.block.artificial.BlockPortal;
import server.block.natural.BlockSnow;
import server.clipboard.ClipboardBlock;
import server.dimension.Dimension;
import server.dimension.GeneratorData;
import server.entity.DamageSource;
import server.entity.Entity;
import server.entity.effect.Lightning;
import server.entity.item.Explosion;
import server.entity.living.Living;
import server.init.BlockMap;
import server.init.Blocks;
import server.init.LeavesType;
import server.init.Objects;
import server.init.RaceMap;
import server.init.SoundsAll;
import server.init.Weather;
import server.item.ItemStack;
import server.living.Species;
import server.network.Player;
import server.packet.SPacketBlockChange;
import server.packet.SPacketConnectAdd;
import server.packet.SPacketConnectRemove;
import server.packet.SPacketDestroyBlock;
import server.packet.SPacketEntityStatus;
import server.packet.SPacketExplosion;
import server.packet.SPacketMultiBlockChange;
import server.packet.SPacketParticles;
import server.packet.SPacketSoundEffect;
import server.packet.SPacketSpawnGlobalEntity;
import server.packet.SPacketWorldProperty;
import server.rng.PerlinGen;
import server.tags.TagObject;
import server.tileentity.ITickable;
import server.tileentity.TileEntity;
import server.vars.SVars;
import server.vars.Vars;
import server.worldgen.ChunkPrimer;
import server.worldgen.IMutableArea;
import server.worldgen.PreChunk;
import server.worldgen.caves.CaveGenerator;
import server.worldgen.feature.FeatureGenerator;
import server.worldgen.generator.ChunkGenerator;
import server.worldgen.replacer.BlockReplacer;

/**
 * The one world of the server. Its chunks cover a square of SIZE by SIZE chunks around the origin
 * and are all generated up front; every other column inside the world border reads like the
 * client's empty chunk: filler below sea level, the liquid one below sea level, air above.
 */
public final class World implements IMutableArea {
	/**
	 * Generated chunks per side, centred on chunk 0, 0: chunks -16 to 15 on both axes.
	 */
	public static final int SIZE = 32;
	/**
	 * 16, so chunk coordinates run from -16 to 15.
	 */
	private static final int HALF = SIZE / 2;
	/**
	 * The world border: block x and z (and y) from -1536 to 1535.
	 */
	private static final int MAX = 1536;
	/**
	 * Changed positions per chunk above which the whole changed sections are resent.
	 */
	private static final int MAX_CHANGES = 64;
	/**
	 * Cap on scheduled updates run in one tick; the rest stay queued for the next.
	 */
	private static final int MAX_TICKS = 65536;

	private final Server server;
	public final Dimension dimension;
	public final Random rand = new Random();
	public final List<Living> players = new ArrayList<Living>();

	private final Chunk[] chunks = new Chunk[SIZE * SIZE];
	private final List<Entity> entities = new ArrayList<Entity>();
	/**
	 * Entities in this list are taken out of their chunks, the entity list and tracking at the
	 * start of the next tickEntities; the list is cleared afterwards.
	 */
	private final List<Entity> unloaded = new ArrayList<Entity>();
	/**
	 * Lightning bolts from strikeLightning; ticked at the start of tickEntities and dropped once
	 * dead. They are not put in chunks or tracked.
	 */
	private final List<Entity> effects = new ArrayList<Entity>();
	/**
	 * Entities whose chunk lies outside the generated square; they still tick and show up in
	 * entity searches.
	 */
	private final Set<Entity> outside = new HashSet<Entity>();
	private final IntHashMap<Entity> entityIds = new IntHashMap<Entity>();
	/**
	 * Tracker entries by entity id, with tracked holding the same entries for iteration.
	 */
	private final IntHashMap<EntityTrackerEntry> trackerIds = new IntHashMap<EntityTrackerEntry>();
	private final List<EntityTrackerEntry> tracked = new ArrayList<EntityTrackerEntry>();
	private final List<TileEntity> tiles = new ArrayList<TileEntity>();
	/**
	 * Tiles added while tickTiles iterates; they move into tiles after the loop so the iterator is
	 * not disturbed.
	 */
	private final List<TileEntity> addedTiles = new ArrayList<TileEntity>();
	/**
	 * tickUpdates stops at the first entry scheduled later than now, so it relies on this set
	 * iterating by scheduled time. tickSet holds the same entries for duplicate checks; both are
	 * changed together.
	 */
	private final TreeSet<NextTickListEntry> ticks = new TreeSet<NextTickListEntry>();
	private final Set<NextTickListEntry> tickSet = new HashSet<NextTickListEntry>();
	/**
	 * Positions changed since the last send, grouped by chunk in the order the chunks first
	 * changed.
	 */
	private final Map<Chunk, Set<LocalPos>> changes = new LinkedHashMap<Chunk, Set<LocalPos>>();
	private final Map<String, Position> warps = new TreeMap<String, Position>();
	/**
	 * Transmitter to its receivers, with invConnections as the reverse map; connect, disconnect,
	 * disconnectAll and loadData update both.
	 */
	private final Map<LocalPos, List<LocalPos>> connections = new HashMap<LocalPos, List<LocalPos>>();
	private final Map<LocalPos, LocalPos> invConnections = new HashMap<LocalPos, LocalPos>();
	private final PerlinGen tempGen;

	private LocalPos origin = LocalPos.ORIGIN;
	private boolean tickingTiles;
	/**
	 * State of the generator behind tickBlocks' random cell picks.
	 */
	private int updateLCG = this.rand.intv();
	private float rain;
	private float darkness;
	private float fog;
	private float temp;
	/**
	 * Values last sent to the clients. The start values differ from any real value, so the first
	 * comparison in sendWeather sends.
	 */
	private float sentRain = -1.0F;
	private float sentDarkness = -1.0F;
	private float sentFog = -1.0F;
	private float sentTemp = Float.NaN;

	/**
	 * Area over pre-generated chunks used while decorating. Columns outside the generated square
	 * read as air and refuse changes.
	 */
	private static class GenArea implements IMutableArea {
		private final Map<Long, PreChunk> map;

		private GenArea(Map<Long, PreChunk> map) {
			this.map = map;
		}

		private PreChunk get(LocalPos pos) {
			// Heights beyond the border and columns without a pre-chunk give null.
			return pos.getY() < -MAX || pos.getY() >= MAX ? null : this.map.get(chunkKey(pos.getX() >> 4, pos.getZ() >> 4));
		}

		public State getState(LocalPos pos) {
			PreChunk chunk = this.get(pos);
			return chunk == null ? BlockMap.air.getState() : chunk.getState(pos);
		}

		public boolean setState(LocalPos pos, State state) {
			PreChunk chunk = this.get(pos);
			if (chunk == null)
				return false;
			chunk.setState(new LocalPos(pos.getX(), pos.getY(), pos.getZ()), state);
			return true;
		}
	}

	public World(Server server, Dimension dim) {
		this.server = server;
		this.dimension = dim;
		// The temperature noise depends only on the seed, so it matches what generation used. rand
		// also mixes in the current nanoTime, so runtime randomness differs between starts.
		this.tempGen = createTempGen(dim.getSeed());
		this.rand.setSeed(dim.getSeed() ^ System.nanoTime());
		// Sets the climate values and sends them; sendWeather does nothing while there is no
		// server.
		this.resetWeather();
	}

	// ---- layout and generation ----

	private static long chunkKey(int x, int z) {
		// x in the high 32 bits and z masked into the low 32, so a negative z cannot spill into x:
		// x 0, z -1 gives 0x00000000FFFFFFFF.
		return (long)x << 32 | z & 0xffffffffL;
	}

	private static long chunkSeed(long seed, int x, int z) {
		// The same seed and chunk always give the same value, so the replacer and the features
		// produce the same chunk whatever order chunks are generated in.
		return x * 341873128712L + z * 132897987541L ^ seed;
	}

	private static PerlinGen createTempGen(long seed) {
		return new PerlinGen(new Random(seed ^ 0x3A6F1D2C5B4E7890L), 4);
	}

	private static float getTempNoise(PerlinGen gen, int x, int z) {
		// Noise sampled at 1/512 of block coordinates and scaled by 4.
		return (float)(gen.generate(x / 512.0, z / 512.0) * 4.0);
	}

	/**
	 * Temperature change of the season, largest in mid summer (3/8 of the orbit) and lowest in mid
	 * winter (7/8 of the orbit), with orbitOffset as its amplitude.
	 */
	private static float getSeasonOffset(Dimension dim) {
		if (!dim.hasOrbitRotation())
			return 0.0F;
		double phase = (double)dim.getOrbit() / (double)dim.getOrbitalPeriod();
		// sin(2π·phase − π/4) peaks at phase 3/8 (π/2) and bottoms at 7/8 (3π/2); with orbitOffset
		// 10 the offset is +10 in mid summer and -10 in mid winter.
		return (float)(dim.getOrbitOffset() * Math.sin(Math.PI * 2.0 * phase - Math.PI / 4.0));
	}

	private static LeavesType getLeavesType(Dimension dim, float tempK) {
		// Adding ABSOLUTE_ZERO converts Kelvin to Celsius, as getTemperatureC does; frozen worlds
		// get snowy leaves.
		if (tempK + Constants.ABSOLUTE_ZERO <= 0.0F)
			return LeavesType.SNOWY;
		if (!dim.hasOrbitRotation())
			return LeavesType.SUMMER;
		// The quarter of the orbit picks the season: period 400 and orbit 250 give 2, autumn.
		int season = (int)(dim.getOrbit() * 4L / dim.getOrbitalPeriod());
		return season <= 0 ? LeavesType.SPRING : (season == 1 ? LeavesType.SUMMER : (season == 2 ? LeavesType.AUTUMN : LeavesType.WINTER));
	}

	/**
	 * Index of a chunk in the array from getChunks, or -1 for a chunk outside the generated square.
	 * Chunks are ordered by z first, then x.
	 */
	public static int getChunkIndex(int x, int z) {
		// Chunk -16, -16 gives 0, chunk 0, 0 gives 528 and chunk 15, 15 gives 1023.
		return x < -HALF || x >= HALF || z < -HALF || z >= HALF ? -1 : (z + HALF) * SIZE + (x + HALF);
	}

	public static boolean isValidXZ(LocalPos pos) {
		return pos.getX() >= -MAX && pos.getZ() >= -MAX && pos.getX() < MAX && pos.getZ() < MAX;
	}

	public static boolean isValid(LocalPos pos) {
		return isValidXZ(pos) && pos.getY() >= -MAX && pos.getY() < MAX;
	}

	/**
	 * Generates the whole square on the calling thread. With full set, caves, features and the
	 * postGen pass run as well; otherwise only terrain and surface.
	 */
	public static List<PreChunk> generateChunksSync(Dimension dim, boolean full) {
		// The stop check always answers true, so this never returns null for being stopped.
		return generate(dim, full, () -> true);
	}

	/**
	 * Generates on a thread of its own and hands the chunks to the callback there. A run that is
	 * stopped through running or that fails hands over null.
	 */
	public static void generateChunks(Dimension dim, boolean full, Consumer<List<PreChunk>> callback, BooleanSupplier running) {
		// The callback runs on the generation thread. A Throwable from generate is logged and
		// leaves list null.
		Thread thread = new Thread(() -> {
			List<PreChunk> list = null;
			try {
				list = generate(dim, full, running);
			}
			catch (Throwable e) {
				Log.TICK.error(e, "Fehler beim Generieren der Welt");
			}
			callback.accept(list);
		}, "World generation thread");
		// A daemon thread does not keep the process alive when the server stops.
		thread.setDaemon(true);
		thread.start();
	}

	private static List<PreChunk> generate(Dimension dim, boolean full, BooleanSupplier running) {
		long time = System.currentTimeMillis();
		GeneratorData data = dim.getGenerator();
		long seed = dim.getSeed();
		// One Random for the whole run; it is reseeded per chunk before the replacer and the
		// features.
		Random rand = new Random(seed);
		State filler = dim.getFiller();
		State liquid = dim.getLiquid();
		int sea = dim.getSeaLevel();
		ChunkGenerator generator = data.getGenerator();
		BlockReplacer replacer = data.getReplacer();
		if (generator != null)
			generator.init(rand, sea, filler, liquid);
		if (replacer != null)
			replacer.init(rand, sea, filler, liquid);
		// Without a replacer, or one without top or surface states, the cave and feature
		// generators get the filler instead.
		State top = replacer != null && replacer.getTop() != null ? replacer.getTop() : filler;
		State surface = replacer != null && replacer.getSurface() != null ? replacer.getSurface() : filler;
		if (full) {
			for (CaveGenerator cave : data.getCaveGens()) {
				cave.init(filler, top, surface);
			}
			for (FeatureGenerator feature : data.getFeatures()) {
				feature.init(sea, filler, top, surface);
			}
		}

		List<PreChunk> list = new ArrayList<PreChunk>(SIZE * SIZE);
		Map<Long, PreChunk> map = new HashMap<Long, PreChunk>();
		// First pass, in the same z-then-x order as getChunkIndex: terrain, surface replacement
		// and caves (caves only when full) per chunk.
		for (int z = -HALF; z < HALF; z++) {
			for (int x = -HALF; x < HALF; x++) {
				// Checked before every chunk, so a stopped run ends within one chunk's work.
				if (!running.getAsBoolean())
					return null;
				PreChunk chunk = new PreChunk(filler, x, z);
				if (generator != null) {
					ChunkPrimer primer = new ChunkPrimer(generator.getMaximumHeight());
					generator.generateChunk(x, z, primer);
					if (replacer != null) {
						rand.setSeed(chunkSeed(seed, x, z));
						replacer.replaceBlocks(x, z, primer, rand);
					}
					if (full) {
						for (CaveGenerator cave : data.getCaveGens()) {
							cave.generate(x, z, primer, seed);
						}
					}
					chunk.setData(primer.getData(), primer.height);
				}
				list.add(chunk);
				map.put(chunkKey(x, z), chunk);
			}
		}

		// Features run only after every chunk exists, through a GenArea, so they can write into
		// neighbouring chunks.
		if (full) {
			GenArea area = new GenArea(map);
			for (PreChunk chunk : list) {
				if (!running.getAsBoolean())
					return null;
				LocalPos pos = new LocalPos(chunk.getX() << 4, 0, chunk.getZ() << 4);
				// The seed is mixed with a constant so feature randomness differs from the
				// replacer's for the same chunk.
				rand.setSeed(chunkSeed(seed ^ 0x5DEECE66DL, chunk.getX(), chunk.getZ()));
				for (FeatureGenerator feature : data.getFeatures()) {
					feature.generate(area, rand, pos);
				}
			}
			PerlinGen tempGen = createTempGen(seed);
			// Kelvin base for the whole square: dimension, weather and season. The leaves type is
			// chosen once from it.
			float base = dim.getTemperature() + dim.getWeather().getTemperature() + getSeasonOffset(dim);
			LeavesType leaves = getLeavesType(dim, base);
			for (PreChunk chunk : list) {
				if (!running.getAsBoolean())
					return null;
				float[] degC = new float[256];
				for (int n = 0; n < 256; n++) {
					// Celsius per column: n & 15 is x and n >> 4 is z, matching the lookup degC[z
					// << 4 | x] below.
					degC[n] = base + getTempNoise(tempGen, chunk.getX() << 4 | n & 15, chunk.getZ() << 4 | n >> 4) + Constants.ABSOLUTE_ZERO;
				}
				// Iterates a copy, so postGen writes that add sections cannot disturb the loop.
				for (BlockArray arr : new ArrayList<BlockArray>(chunk.getStorage())) {
					for (int y = 0; y < 16; y++) {
						for (int z = 0; z < 16; z++) {
							for (int x = 0; x < 16; x++) {
								State state = arr.get(x, y, z);
								if (state.getBlock() != BlockMap.air)
									state.getBlock().postGen(area, new LocalPos(chunk.getX() << 4 | x, arr.getY() + y, chunk.getZ() << 4 | z), state, degC[z << 4 | x], leaves);
							}
						}
					}
				}
			}
		}
		Log.TICK.info("%d Chunks in %d ms generiert", list.size(), System.currentTimeMillis() - time);
		return list;
	}

	/**
	 * Takes over generated chunks, fills the rest of the square with empty chunks and spawns the
	 * initial mobs.
	 */
	public void insertChunks(List<PreChunk> generated) {
		for (PreChunk pre : generated) {
			int idx = getChunkIndex(pre.getX(), pre.getZ());
			// Pre-chunks outside the square are dropped.
			if (idx >= 0)
				this.chunks[idx] = new Chunk(this, pre.getX(), pre.getZ(), pre.getStorage());
		}
		// Runs before the tile pass, which visits every slot of the array.
		this.fillChunks();
		// Tile blocks placed by the generator get their tiles now, so that ticking ones run.
		for (Chunk chunk : this.chunks) {
			for (BlockArray arr : new ArrayList<BlockArray>(chunk.getStorage())) {
				// An empty section holds only air, so it has no tile blocks.
				if (arr.isEmpty())
					continue;
				for (int idx = 0; idx < 4096; idx++) {
					// Cell index y << 8 | z << 4 | x decoded: 0x123 gives y 1, z 2, x 3.
					if (arr.getBlock(idx & 15, idx >> 8, idx >> 4 & 15) instanceof ITileEntityProvider)
						chunk.getTileEntity(new LocalPos(chunk.xPos << 4 | idx & 15, arr.getY() + (idx >> 8), chunk.zPos << 4 | idx >> 4 & 15), true);
				}
			}
		}
		// Drops the block updates that creating tiles queued, so the first tick does not send
		// them.
		this.changes.clear();
		// Initial mobs only when the settings allow it and the generator lists spawns.
		if (SVars.genSpawn && Vars.mobs && !this.dimension.getGenerator().getSpawns().isEmpty())
			Spawner.generate(this, this.chunks, this.dimension.getGenerator().getSpawns());
	}

	private void fillChunks() {
		for (int z = -HALF; z < HALF; z++) {
			for (int x = -HALF; x < HALF; x++) {
				int idx = getChunkIndex(x, z);
				if (this.chunks[idx] == null)
					this.chunks[idx] = new Chunk(this, x, z, null);
			}
		}
	}

	// ---- chunks and blocks ----

	public Chunk[] getChunks() {
		return this.chunks;
	}

	public Chunk getChunk(int x, int z) {
		int idx = getChunkIndex(x, z);
		return idx < 0 ? null : this.chunks[idx];
	}

	public Chunk getChunk(LocalPos pos) {
		return this.getChunk(pos.getX() >> 4, pos.getZ() >> 4);
	}

	/**
	 * What a column outside the generated square holds at the given height.
	 */
	private State getEmptyState(int y) {
		// Sea level 64: y 62 reads as filler, 63 as the liquid and 64 as air.
		int liquidY = this.dimension.getSeaLevel() - 1;
		return y < liquidY ? this.dimension.getFiller() : (y == liquidY ? this.dimension.getLiquid() : BlockMap.air.getState());
	}

	public State getState(LocalPos pos) {
		if (!isValid(pos))
			return BlockMap.air.getState();
		Chunk chunk = this.getChunk(pos);
		// Beyond the border everything is air; inside it but outside the square the empty column
		// applies.
		return chunk == null ? this.getEmptyState(pos.getY()) : chunk.getState(pos);
	}

	/**
	 * The state at the position for a clipboard, with the tile data if there is a tile.
	 */
	public ClipboardBlock getBlock(LocalPos pos) {
		State state = this.getState(pos);
		// Only tile blocks are looked up, and getTileEntity creates a tile that is missing.
		TileEntity tile = state.getBlock() instanceof ITileEntityProvider ? this.getTileEntity(pos) : null;
		return tile != null ? new ClipboardBlock(state, tile) : new ClipboardBlock(state);
	}

	public boolean isAirBlock(LocalPos pos) {
		return this.getState(pos).getBlock() == BlockMap.air;
	}

	public boolean isBlockSolid(LocalPos pos) {
		Block block = this.getState(pos).getBlock();
		return block.isOpaque() && block.isBlocking();
	}

	public boolean isBlockLoaded(LocalPos pos) {
		return isValid(pos) && this.getChunk(pos) != null;
	}

	public boolean isAreaLoaded(LocalPos pos, int radius) {
		return this.isAreaLoaded(pos.add(-radius, -radius, -radius), pos.add(radius, radius, radius));
	}

	public boolean isAreaLoaded(LocalPos from, LocalPos to) {
		// Rejects heights beyond the border first; then each chunk overlapping the x and z range
		// must lie in the square. Radius 10 around x 0 checks chunk columns -1 and 0.
		if (to.getY() < -MAX || from.getY() >= MAX)
			return false;
		for (int x = from.getX() >> 4; x <= to.getX() >> 4; x++) {
			for (int z = from.getZ() >> 4; z <= to.getZ() >> 4; z++) {
				if (this.getChunk(x, z) == null)
					return false;
			}
		}
		return true;
	}

	public boolean setState(LocalPos pos, State state) {
		return this.setState(pos, state, true);
	}

	/**
	 * Stores a state; the change is sent to the clients with the next tick. With update set the
	 * neighbours are told about the change as well.
	 */
	public boolean setState(LocalPos pos, State state, boolean update) {
		if (!isValid(pos))
			return false;
		Chunk chunk = this.getChunk(pos);
		if (chunk == null)
			return false;
		pos = new LocalPos(pos.getX(), pos.getY(), pos.getZ());
		State old = chunk.setState(pos, state);
		// Without a change from the chunk, nothing is queued and false is returned.
		if (old == null)
			return false;
		this.markBlockForUpdate(pos);
		// Neighbours get the new block as the cause of their update.
		if (update)
			this.notifyNeighborsOfStateChange(pos, state.getBlock());
		return true;
	}

	public boolean setBlockToAir(LocalPos pos) {
		return this.setState(pos, BlockMap.air.getState(), true);
	}

	/**
	 * Removes a block, optionally with its drops and with the breaking sound and particles.
	 */
	public boolean destroyBlock(LocalPos pos, boolean drop, boolean effect) {
		State state = this.getState(pos);
		Block block = state.getBlock();
		// Air has nothing to destroy: no sound, particles or drops.
		if (block == BlockMap.air)
			return false;
		if (effect) {
			// Sound and particles use the state before it is removed.
			this.playSoundAtPos(pos, block.getSound(), 1.0F);
			this.playDestroyEffect(pos, state);
		}
		if (drop)
			block.drop(this, pos, state, 0, null);
		return this.setBlockToAir(pos);
	}

	/**
	 * Places a block from a clipboard together with its tile data.
	 */
	public boolean setBlock(LocalPos pos, ClipboardBlock block) {
		// The state goes first so createTile builds the tile for the new block. When a tile is
		// made, the old one is removed and success becomes true even if the state was unchanged.
		boolean success = this.setState(pos, block.getState());
		if (block.getData() != null) {
			Chunk chunk = this.getChunk(pos);
			if (chunk != null) {
				TileEntity tile = createTile(chunk, pos, block.getData());
				if (tile != null) {
					this.removeTileEntity(pos);
					this.setTileEntity(pos, tile);
					success = true;
				}
			}
		}
		return success;
	}

	public void notifyNeighborsOfStateChange(LocalPos pos, Block block) {
		for (Side side : Side.values()) {
			LocalPos other = pos.offset(side);
			State state = this.getState(other);
			// Air neighbours get no onUpdate.
			if (state.getBlock() != BlockMap.air)
				state.getBlock().onUpdate(this, other, state, block);
		}
	}

	/**
	 * Queues the block for sending to all clients, along with its tile data.
	 */
	public void markBlockForUpdate(LocalPos pos) {
		Chunk chunk = this.getChunk(pos);
		if (chunk != null)
			this.changes.computeIfAbsent(chunk, key -> new LinkedHashSet<LocalPos>()).add(new LocalPos(pos.getX(), pos.getY(), pos.getZ()));
	}

	public boolean canBlockBePlaced(Block block, LocalPos pos, boolean skipCollision, Side side, Entity entity, ItemStack stack) {
		if (!isValid(pos) || this.getChunk(pos) == null)
			return false;
		// With skipCollision, or for blocks without a collision box, entities are not checked.
		BoundingBox bb = skipCollision ? null : block.getCollision(pos, block.getState());
		if (bb != null && !this.checkNoEntityCollision(bb, entity))
			return false;
		return block.canPlace(this, pos, side);
	}

	public LocalPos getHighestFreePos(LocalPos pos) {
		Chunk chunk = this.getChunk(pos);
		if (chunk != null)
			return chunk.getHighestFree(pos);
		int y = this.dimension.getSeaLevel() - 1;
		// Outside the square the scan starts on the liquid layer at sea level - 1, which is
		// usually not air, so the result is sea level.
		while (y > -MAX && this.getEmptyState(y).getBlock() == BlockMap.air)
			y--;
		return new LocalPos(pos.getX(), y + 1, pos.getZ());
	}

	private LocalPos getPrecipitationHeight(LocalPos pos) {
		Chunk chunk = this.getChunk(pos);
		// Outside the square downfall stops at sea level, just above the liquid layer.
		return chunk != null ? chunk.getPrecipitation(pos) : new LocalPos(pos.getX(), this.dimension.getSeaLevel(), pos.getZ());
	}

	// ---- scheduled updates ----

	public void scheduleUpdate(LocalPos pos, Block block, int delay) {
		if (!isValid(pos) || this.getChunk(pos) == null)
			return;
		NextTickListEntry entry = new NextTickListEntry(new LocalPos(pos.getX(), pos.getY(), pos.getZ()), block);
		// Air is never scheduled, and an entry that tickSet finds equal to a waiting one keeps the
		// earlier time.
		if (block != BlockMap.air && !this.tickSet.contains(entry)) {
			entry.setScheduledTime(this.dimension.getTimeExisted() + delay);
			this.tickSet.add(entry);
			this.ticks.add(entry);
		}
	}

	private void tickUpdates() {
		long now = this.dimension.getTimeExisted();
		List<NextTickListEntry> due = new ArrayList<NextTickListEntry>();
		Iterator<NextTickListEntry> iter = this.ticks.iterator();
		// All due entries are collected and removed before any runs, so an update scheduled during
		// this run, even with delay 0, runs on a later tick.
		while (iter.hasNext() && due.size() < MAX_TICKS) {
			NextTickListEntry entry = iter.next();
			if (entry.scheduledTime > now)
				break;
			iter.remove();
			this.tickSet.remove(entry);
			due.add(entry);
		}
		for (NextTickListEntry entry : due) {
			State state = this.getState(entry.position);
			// Runs only when the block at the position is still the one that was scheduled.
			if (state.getBlock() != BlockMap.air && state.getBlock() == entry.getBlock()) {
				try {
					// An error is logged and the next entry still runs.
					state.getBlock().tick(this, entry.position, state, this.rand);
				}
				catch (Throwable e) {
					Log.TICK.error(e, "Fehler beim Ticken von Block %s bei %d, %d, %d", BlockMap.getName(state.getBlock()), entry.position.getX(), entry.position.getY(), entry.position.getZ());
				}
			}
		}
	}

	// ---- tile entities ----

	/**
	 * Builds the tile of the block at pos in the chunk and loads it from the tag.
	 */
	public static TileEntity createTile(Chunk chunk, LocalPos pos, TagObject tag) {
		if (chunk.getBlock(pos) instanceof ITileEntityProvider provider) {
			TileEntity tile = provider.createNewTileEntity();
			if (tile != null) {
				// The world is not set here; setTileEntity sets it through Chunk.addTileEntity.
				tile.setPos(new LocalPos(pos.getX(), pos.getY(), pos.getZ()));
				tile.readTags(tag);
			}
			return tile;
		}
		return null;
	}

	public TileEntity getTileEntity(LocalPos pos) {
		if (!isValid(pos))
			return null;
		Chunk chunk = this.getChunk(pos);
		return chunk == null ? null : chunk.getTileEntity(pos, true);
	}

	public void setTileEntity(LocalPos pos, TileEntity tile) {
		Chunk chunk;
		// Null or invalid tiles, positions beyond the border and positions outside the square are
		// ignored.
		if (tile == null || tile.isInvalid() || !isValid(pos) || (chunk = this.getChunk(pos)) == null)
			return;
		pos = new LocalPos(pos.getX(), pos.getY(), pos.getZ());
		TileEntity old = chunk.getTileEntity(pos, false);
		// Only succeeds over a tile block. A replaced tile leaves the world list; while tiles
		// tick, a new one waits in addedTiles.
		if (chunk.addTileEntity(pos, tile)) {
			if (old != null && old != tile)
				this.tiles.remove(old);
			if (!this.tiles.contains(tile)) {
				if (this.tickingTiles)
					this.addedTiles.add(tile);
				else
					this.tiles.add(tile);
			}
			// Queues the position so sendChanges sends the tile's description packet.
			this.markBlockForUpdate(pos);
		}
	}

	public void removeTileEntity(LocalPos pos) {
		Chunk chunk = this.getChunk(pos);
		if (chunk != null) {
			TileEntity tile = chunk.removeTileEntity(pos);
			if (tile != null) {
				// While tiles tick, the list is left alone; chunk.removeTileEntity invalidated the
				// tile, and tickTiles drops invalid tiles itself.
				this.addedTiles.remove(tile);
				if (!this.tickingTiles)
					this.tiles.remove(tile);
			}
		}
	}

	public void sendTilesTo(Player player) {
		for (TileEntity tile : this.tiles) {
			PacketOutgoing packet = tile.getDescriptionPacket();
			if (packet != null)
				player.sendPacket(packet);
		}
	}

	private void tickTiles() {
		// While set, setTileEntity and removeTileEntity do not change tiles.
		this.tickingTiles = true;
		Iterator<TileEntity> iter = this.tiles.iterator();
		while (iter.hasNext()) {
			TileEntity tile = iter.next();
			if (tile.isInvalid()) {
				iter.remove();
				continue;
			}
			if (tile instanceof ITickable tickable) {
				try {
					tickable.update();
				}
				catch (Throwable e) {
					Log.TICK.error(e, "Fehler beim Ticken von Block-Objekt bei %d, %d, %d", tile.getPos().getX(), tile.getPos().getY(), tile.getPos().getZ());
				}
			}
			// Checked again to drop tiles that invalidated themselves during update.
			if (tile.isInvalid())
				iter.remove();
		}
		this.tickingTiles = false;
		for (TileEntity tile : this.addedTiles) {
			// Tiles invalidated while waiting, or already in the list, are not added.
			if (!tile.isInvalid() && !this.tiles.contains(tile))
				this.tiles.add(tile);
		}
		this.addedTiles.clear();
	}

	// ---- entities ----

	public boolean spawnEntityInWorld(Entity entity) {
		if (entity.isPlayer()) {
			Living player = (Living)entity;
			if (!this.players.contains(player))
				this.players.add(player);
		}
		// Chunk, entity list, id map and tracking, in that order.
		this.addToChunk(entity);
		this.entities.add(entity);
		this.entityIds.put(entity.getId(), entity);
		this.trackEntity(entity);
		return true;
	}

	private void addToChunk(Entity entity) {
		// Floor of the position over 16: posX -0.5 gives chunk -1.
		int x = ExtMath.floord(entity.posX / 16.0D);
		int z = ExtMath.floord(entity.posZ / 16.0D);
		Chunk chunk = this.getChunk(x, z);
		if (chunk != null) {
			this.outside.remove(entity);
			chunk.addEntity(entity);
		}
		else {
			// Outside the square the coordinates are still recorded, with addedToChunk false.
			entity.addedToChunk = false;
			entity.chunkCoordX = x;
			entity.chunkCoordZ = z;
			this.outside.add(entity);
		}
	}

	private void removeFromChunk(Entity entity) {
		// Only an entity marked as added has a chunk to leave.
		Chunk chunk = entity.addedToChunk ? this.getChunk(entity.chunkCoordX, entity.chunkCoordZ) : null;
		if (chunk != null)
			chunk.removeEntity(entity);
		this.outside.remove(entity);
		entity.addedToChunk = false;
	}

	/**
	 * Marks the entity as dead; it leaves the world with the next tick.
	 */
	public void removeEntity(Entity entity) {
		// Both mount links are undone before the entity is marked dead.
		if (entity.passenger != null)
			entity.passenger.mountEntity(null);
		if (entity.vehicle != null)
			entity.mountEntity(null);
		entity.setDead();
		if (entity.isPlayer())
			this.players.remove(entity);
	}

	/**
	 * Takes a player entity out of every list at once, without waiting for the next tick.
	 */
	public void removePlayerEntityDangerously(Entity entity) {
		entity.setDead();
		if (entity.isPlayer())
			this.players.remove(entity);
		this.removeFromChunk(entity);
		this.entities.remove(entity);
		this.entityIds.remove(entity.getId());
	}

	private void onEntityRemoved(Entity entity) {
		this.untrackEntity(entity);
		// Only removed while the id still maps to this entity, so a newer entity with the same id
		// keeps its entry.
		if (this.entityIds.get(entity.getId()) == entity)
			this.entityIds.remove(entity.getId());
		if (entity.isPlayer())
			this.players.remove(entity);
	}

	public Entity getEntityByID(int id) {
		return this.entityIds.get(id);
	}

	public List<Entity> getEntities() {
		return this.entities;
	}

	public int countEntities(Class<?> clazz) {
		int count = 0;
		for (Entity entity : this.entities) {
			// Dead entities still in the list are not counted.
			if (clazz.isInstance(entity) && !entity.dead)
				count++;
		}
		return count;
	}

	public boolean isAnyPlayerWithinRangeAt(double x, double y, double z, double range) {
		for (Living player : this.players) {
			// Squared distances spare the square root.
			if (player.getDistanceSq(x, y, z) < range * range)
				return true;
		}
		return false;
	}

	/**
	 * Ticks one entity and its passenger and moves it to the chunk it is in now.
	 */
	public void updateEntity(Entity entity, boolean force) {
		// The previous position and rotation are stored first; they serve as the fallback for
		// values that turn NaN or infinite.
		entity.lastTickPosX = entity.posX;
		entity.lastTickPosY = entity.posY;
		entity.lastTickPosZ = entity.posZ;
		entity.prevYaw = entity.rotYaw;
		entity.prevPitch = entity.rotPitch;
		// Only entities in a chunk or in the outside set tick, unless forced.
		if (force || entity.addedToChunk || this.outside.contains(entity)) {
			entity.ticksExisted++;
			if (entity.vehicle != null)
				entity.updateRidden();
			else
				entity.onUpdate();
		}
		if (Double.isNaN(entity.posX) || Double.isInfinite(entity.posX))
			entity.posX = entity.lastTickPosX;
		if (Double.isNaN(entity.posY) || Double.isInfinite(entity.posY))
			entity.posY = entity.lastTickPosY;
		if (Double.isNaN(entity.posZ) || Double.isInfinite(entity.posZ))
			entity.posZ = entity.lastTickPosZ;
		if (Double.isNaN(entity.rotPitch) || Double.isInfinite(entity.rotPitch))
			entity.rotPitch = entity.prevPitch;
		if (Double.isNaN(entity.rotYaw) || Double.isInfinite(entity.rotYaw))
			entity.rotYaw = entity.prevYaw;
		int x = ExtMath.floord(entity.posX / 16.0D);
		int z = ExtMath.floord(entity.posZ / 16.0D);
		// Re-filed when the chunk column changed or when the entity is in neither a chunk nor the
		// outside set; dead entities are left to tickEntities.
		if (!entity.dead && (x != entity.chunkCoordX || z != entity.chunkCoordZ || !entity.addedToChunk && !this.outside.contains(entity))) {
			this.removeFromChunk(entity);
			this.addToChunk(entity);
		}
		if (entity.passenger != null) {
			// The passenger ticks right after its vehicle. A broken link (dead passenger or one
			// riding something else) is cleared on both sides.
			if (!entity.passenger.dead && entity.passenger.vehicle == entity)
				this.updateEntity(entity.passenger, force);
			else {
				entity.passenger.vehicle = null;
				entity.passenger = null;
			}
		}
	}

	private void tickEntities() {
		Iterator<Entity> iter = this.effects.iterator();
		while (iter.hasNext()) {
			Entity effect = iter.next();
			effect.ticksExisted++;
			effect.onUpdate();
			if (effect.dead)
				iter.remove();
		}

		for (Entity entity : this.unloaded) {
			this.removeFromChunk(entity);
			this.entities.remove(entity);
			this.onEntityRemoved(entity);
		}
		this.unloaded.clear();

		// An index loop, since entities are removed with i-- during the pass, and entities
		// appended meanwhile are reached in the same tick because size is read each round.
		for (int i = 0; i < this.entities.size(); i++) {
			Entity entity = this.entities.get(i);
			if (entity.vehicle != null) {
				// A rider with an intact link is ticked by its vehicle's updateEntity; with a
				// broken one the link is cleared and it ticks on its own.
				if (!entity.vehicle.dead && entity.vehicle.passenger == entity)
					continue;
				entity.vehicle.passenger = null;
				entity.vehicle = null;
			}
			if (!entity.dead) {
				try {
					this.updateEntity(entity, false);
				}
				catch (Throwable e) {
					Log.TICK.error(e, "Fehler beim Ticken von Objekt %s", entity.toString());
					// A failing non-player is killed; a failing player stays.
					if (!entity.isPlayer())
						entity.setDead();
				}
			}
			if (entity.dead) {
				this.removeFromChunk(entity);
				this.entities.remove(i--);
				this.onEntityRemoved(entity);
			}
		}
	}

	// ---- collisions and queries ----

	private <T extends Entity> List<T> findEntities(Class<? extends T> clazz, Entity exclude, BoundingBox bb, Predicate<? super T> pred) {
		List<T> list = new ArrayList<T>();
		// Chunks are searched with a margin of 2 blocks: minX 0.5 gives (0.5 - 2) / 16, floored to
		// chunk -1.
		int x1 = ExtMath.floord((bb.minX - 2.0D) / 16.0D);
		int x2 = ExtMath.floord((bb.maxX + 2.0D) / 16.0D);
		int z1 = ExtMath.floord((bb.minZ - 2.0D) / 16.0D);
		int z2 = ExtMath.floord((bb.maxZ + 2.0D) / 16.0D);
		for (int x = x1; x <= x2; x++) {
			for (int z = z1; z <= z2; z++) {
				Chunk chunk = this.getChunk(x, z);
				if (chunk != null)
					chunk.getEntities(clazz, exclude, bb, list, pred);
			}
		}
		// Entities outside the square are checked one by one.
		for (Entity entity : this.outside) {
			if (entity != exclude && clazz.isInstance(entity) && entity.getEntityBoundingBox().intersectsWith(bb)) {
				T value = (T)entity;
				if (pred == null || pred.test(value))
					list.add(value);
			}
		}
		return list;
	}

	public List<Entity> getEntitiesWithinAABBExcludingEntity(Entity exclude, BoundingBox bb) {
		return this.findEntities(Entity.class, exclude, bb, null);
	}

	public List<Entity> getEntitiesInAABBexcluding(Entity exclude, BoundingBox bb, Predicate<? super Entity> pred) {
		return this.findEntities(Entity.class, exclude, bb, pred);
	}

	public <T extends Entity> List<T> getEntitiesWithinAABB(Class<? extends T> clazz, BoundingBox bb) {
		return this.findEntities(clazz, null, bb, null);
	}

	public <T extends Entity> List<T> getEntitiesWithinAABB(Class<? extends T> clazz, BoundingBox bb, Predicate<? super T> pred) {
		return this.findEntities(clazz, null, bb, pred);
	}

	public boolean checkNoEntityCollision(BoundingBox bb) {
		return this.checkNoEntityCollision(bb, null);
	}

	public boolean checkNoEntityCollision(BoundingBox bb, Entity exclude) {
		for (Entity entity : this.getEntitiesWithinAABBExcludingEntity(null, bb)) {
			// Dead, non-blocking and excluded entities do not count, nor the excluded entity's
			// vehicle or passenger.
			if (!entity.dead && entity.isBlocking && entity != exclude && (exclude == null || exclude.vehicle != entity && exclude.passenger != entity))
				return false;
		}
		return true;
	}

	/**
	 * The collision boxes of all blocks that the box touches. The layer below is included so that
	 * blocks taller than one block are found.
	 */
	public List<BoundingBox> getCollisionBoxes(BoundingBox bb) {
		List<BoundingBox> list = new ArrayList<BoundingBox>();
		// Cells from floor(min) up to floor(max + 1) exclusive: minX 0.2 and maxX 0.8 give only x
		// 0.
		int x1 = ExtMath.floord(bb.minX);
		int x2 = ExtMath.floord(bb.maxX + 1.0D);
		int y1 = ExtMath.floord(bb.minY);
		int y2 = ExtMath.floord(bb.maxY + 1.0D);
		int z1 = ExtMath.floord(bb.minZ);
		int z2 = ExtMath.floord(bb.maxZ + 1.0D);
		for (int x = x1; x < x2; x++) {
			for (int z = z1; z < z2; z++) {
				// Starts one layer below the box to catch blocks whose box reaches above their
				// cell.
				for (int y = y1 - 1; y < y2; y++) {
					LocalPos pos = new LocalPos(x, y, z);
					State state = this.getState(pos);
					state.getBlock().getCollision(this, pos, state, bb, list);
				}
			}
		}
		return list;
	}

	public List<BoundingBox> getCollidingBoundingBoxes(Entity entity, BoundingBox bb) {
		List<BoundingBox> list = this.getCollisionBoxes(bb);
		// Entities in the box grown by 0.25 contribute their own box and the entity's box for
		// them, each only when it meets bb.
		for (Entity other : this.getEntitiesWithinAABBExcludingEntity(entity, bb.expand(0.25D, 0.25D, 0.25D))) {
			if (entity.passenger != other && entity.vehicle != other) {
				BoundingBox box = other.getOwnCollision(entity);
				if (box != null && box.intersectsWith(bb))
					list.add(box);
				box = entity.getOtherCollision(other);
				if (box != null && box.intersectsWith(bb))
					list.add(box);
			}
		}
		return list;
	}

	private boolean anyBlock(BoundingBox bb, Predicate<Block> pred) {
		int x1 = ExtMath.floord(bb.minX);
		int x2 = ExtMath.floord(bb.maxX + 1.0D);
		int y1 = ExtMath.floord(bb.minY);
		int y2 = ExtMath.floord(bb.maxY + 1.0D);
		int z1 = ExtMath.floord(bb.minZ);
		int z2 = ExtMath.floord(bb.maxZ + 1.0D);
		for (int x = x1; x < x2; x++) {
			for (int y = y1; y < y2; y++) {
				for (int z = z1; z < z2; z++) {
					if (pred.test(this.getState(new LocalPos(x, y, z)).getBlock()))
						return true;
				}
			}
		}
		return false;
	}

	public boolean isAnyLiquid(BoundingBox bb) {
		return this.anyBlock(bb, Block::isLiquid);
	}

	public boolean isAABBInLiquid(BoundingBox bb) {
		return this.anyBlock(bb, Block::isColdLiquid);
	}

	public boolean isMaterialInMolten(BoundingBox bb) {
		return this.anyBlock(bb, Block::isHotLiquid);
	}

	/**
	 * True when the box touches fire or hot liquid.
	 */
	public boolean isFlammableWithin(BoundingBox bb) {
		return this.anyBlock(bb, block -> block == Blocks.fire || block.isHotLiquid());
	}

	/**
	 * Adds the flow of every cold liquid in the box to the entity's motion. Returns whether the box
	 * is in such a liquid at all.
	 */
	public boolean handleLiquidAcceleration(BoundingBox bb, Entity entity) {
		int x1 = ExtMath.floord(bb.minX);
		int x2 = ExtMath.floord(bb.maxX + 1.0D);
		int y1 = ExtMath.floord(bb.minY);
		int y2 = ExtMath.floord(bb.maxY + 1.0D);
		int z1 = ExtMath.floord(bb.minZ);
		int z2 = ExtMath.floord(bb.maxZ + 1.0D);
		boolean inLiquid = false;
		Vec3 flow = new Vec3(0.0D, 0.0D, 0.0D);
		for (int x = x1; x < x2; x++) {
			for (int y = y1; y < y2; y++) {
				for (int z = z1; z < z2; z++) {
					LocalPos pos = new LocalPos(x, y, z);
					State state = this.getState(pos);
					Block block = state.getBlock();
					if (block.isColdLiquid()) {
						// Height of the liquid surface in this cell: cell y 5 with a height
						// percent of 0.1 gives 5.9; the box counts as in the liquid when y2
						// reaches it.
						double level = (double)(y + 1) - (double)BlockLiquid.getLiquidHeightPercent(state.getValue(IBlockLiquid.LEVEL));
						if (y2 >= level) {
							inLiquid = true;
							flow = block.getAcceleration(this, pos, entity, flow);
						}
					}
				}
			}
		}
		if (flow.x * flow.x + flow.y * flow.y + flow.z * flow.z > 0.0D && entity.isPushedByWater()) {
			// The summed flow is normalised and scaled to 0.014, so its strength does not grow
			// with the number of liquid cells.
			flow = flow.normalize();
			entity.motionX += flow.x * 0.014D;
			entity.motionY += flow.y * 0.014D;
			entity.motionZ += flow.z * 0.014D;
		}
		return inLiquid;
	}

	public HitPosition rayTraceBlocks(Vec3 start, Vec3 end) {
		return this.rayTraceBlocks(start, end, false, false, false);
	}

	public HitPosition rayTraceBlocks(Vec3 start, Vec3 end, boolean liquids) {
		return this.rayTraceBlocks(start, end, liquids, false, false);
	}

	/**
	 * Walks the blocks along the segment and returns the first hit; air is never hit. With
	 * ignoreNoBox, blocks without a collision box are passed over; with returnLast, a miss reports the last block
	 * visited.
	 */
	public HitPosition rayTraceBlocks(Vec3 start, Vec3 end, boolean liquids, boolean ignoreNoBox, boolean returnLast) {
		if (Double.isNaN(start.x) || Double.isNaN(start.y) || Double.isNaN(start.z) || Double.isNaN(end.x) || Double.isNaN(end.y) || Double.isNaN(end.z))
			return null;
		int ex = ExtMath.floord(end.x);
		int ey = ExtMath.floord(end.y);
		int ez = ExtMath.floord(end.z);
		int x = ExtMath.floord(start.x);
		int y = ExtMath.floord(start.y);
		int z = ExtMath.floord(start.z);
		LocalPos pos = new LocalPos(x, y, z);
		State state = this.getState(pos);
		// The starting block is checked before any stepping.
		if ((!ignoreNoBox || state.getCollision() != null) && state.getBlock() != BlockMap.air && state.getBlock().canRayTrace(state, liquids)) {
			HitPosition hit = state.getBlock().rayTrace(this, pos, start, end);
			if (hit != null)
				return hit;
		}
		HitPosition last = null;
		// The loop body runs at most 201 times, so a longer segment gives up without reaching its
		// end.
		for (int n = 200; n-- >= 0;) {
			if (x == ex && y == ey && z == ez)
				return returnLast ? last : null;
			boolean stepX = true, stepY = true, stepZ = true;
			// 999 marks an axis with no boundary to cross, so it never wins the comparison below.
			double nx = 999.0D, ny = 999.0D, nz = 999.0D;
			if (ex > x)
				nx = x + 1.0D;
			else if (ex < x)
				nx = x;
			else
				stepX = false;
			if (ey > y)
				ny = y + 1.0D;
			else if (ey < y)
				ny = y;
			else
				stepY = false;
			if (ez > z)
				nz = z + 1.0D;
			else if (ez < z)
				nz = z;
			else
				stepZ = false;
			double tx = 999.0D, ty = 999.0D, tz = 999.0D;
			double dx = end.x - start.x;
			double dy = end.y - start.y;
			double dz = end.z - start.z;
			// Fraction of the remaining segment to the next boundary on each axis; start moves
			// each step while end stays fixed.
			if (stepX)
				tx = (nx - start.x) / dx;
			if (stepY)
				ty = (ny - start.y) / dy;
			if (stepZ)
				tz = (nz - start.z) / dz;
			// The comparison is true for +0.0 as well, so any zero fraction becomes -1.0E-4 and
			// wins the choice below.
			tx = tx == -0.0D ? -1.0E-4D : tx;
			ty = ty == -0.0D ? -1.0E-4D : ty;
			tz = tz == -0.0D ? -1.0E-4D : tz;
			Side side;
			if (tx < ty && tx < tz) {
				// Moving towards +x enters through the west face, moving towards -x through the
				// east face.
				side = ex > x ? Side.WEST : Side.EAST;
				start = new Vec3(nx, start.y + dy * tx, start.z + dz * tx);
			}
			else if (ty < tz) {
				side = ey > y ? Side.DOWN : Side.UP;
				start = new Vec3(start.x + dx * ty, ny, start.z + dz * ty);
			}
			else {
				side = ez > z ? Side.NORTH : Side.SOUTH;
				start = new Vec3(start.x + dx * tz, start.y + dy * tz, nz);
			}
			// A point on a boundary crossed in the negative direction floors to the cell above it,
			// hence the -1: leaving x 5 towards -x lands on 5.0, floors to 5 and gives cell 4.
			x = ExtMath.floord(start.x) - (side == Side.EAST ? 1 : 0);
			y = ExtMath.floord(start.y) - (side == Side.UP ? 1 : 0);
			z = ExtMath.floord(start.z) - (side == Side.SOUTH ? 1 : 0);
			pos = new LocalPos(x, y, z);
			state = this.getState(pos);
			if (!ignoreNoBox || state.getCollision() != null) {
				if (state.getBlock() != BlockMap.air && state.getBlock().canRayTrace(state, liquids)) {
					HitPosition hit = state.getBlock().rayTrace(this, pos, start, end);
					if (hit != null)
						return hit;
				}
				else {
					// Air and blocks that cannot be traced are remembered as a miss for
					// returnLast.
					last = new HitPosition(HitPosition.ObjectType.MISS, start, side, pos);
				}
			}
		}
		return returnLast ? last : null;
	}

	/**
	 * The block the entity looks at within the range, or null.
	 */
	public LocalPos getBlockTrace(Living entity, int range) {
		Vec3 eye = new Vec3(entity.posX, entity.posY + entity.getEyeHeight(), entity.posZ);
		Vec3 look = entity.getLookVec();
		HitPosition hit = this.rayTraceBlocks(eye, eye.add(look.x * range, look.y * range, look.z * range), false, false, false);
		// Only block hits are reported.
		return hit != null && hit.type == HitPosition.ObjectType.BLOCK ? hit.block : null;
	}

	// ---- tracking ----

	/**
	 * Entities that the clients do not know (no object id and not living) stay untracked.
	 */
	private void trackEntity(Entity entity) {
		// Skips entities already tracked, and non-living entities with object id 0.
		if (this.trackerIds.containsKey(entity.getId()) || !(entity instanceof Living) && Objects.getId(entity.getClass()) == 0)
			return;
		EntityTrackerEntry entry = new EntityTrackerEntry(entity);
		this.tracked.add(entry);
		this.trackerIds.put(entity.getId(), entry);
		// A new entry goes to every player; a new player also receives every other entry.
		for (Living player : this.players) {
			entry.sendTo(player);
		}
		if (entity.isPlayer()) {
			for (EntityTrackerEntry other : this.tracked) {
				if (other != entry)
					other.sendTo((Living)entity);
			}
		}
	}

	public void untrackEntity(Entity entity) {
		// A player leaving is taken off every entry's receivers before its own entry is removed
		// and destroyed for those tracking it.
		if (entity.isPlayer()) {
			for (EntityTrackerEntry entry : this.tracked) {
				entry.removeFromTrackedPlayers((Living)entity);
			}
		}
		EntityTrackerEntry entry = this.trackerIds.remove(entity.getId());
		if (entry != null) {
			this.tracked.remove(entry);
			entry.sendDestroyEntityPacketToTrackedPlayers();
		}
	}

	/**
	 * Sends every tracked entity to the entity of the player again, from scratch.
	 */
	public void sendEntitiesTo(Player player) {
		Living entity = player.getPresentEntity();
		if (entity == null)
			return;
		for (EntityTrackerEntry entry : this.tracked) {
			// Removing first makes sendTo start from scratch.
			entry.removeFromTrackedPlayers(entity);
			entry.sendTo(entity);
		}
	}

	public void sendToAllTrackingEntity(Entity entity, PacketOutgoing packet) {
		EntityTrackerEntry entry = this.trackerIds.get(entity.getId());
		if (entry != null)
			entry.sendPacketToTrackedPlayers(packet);
	}

	public void sendToAllTrackingAndSelf(Entity entity, PacketOutgoing packet) {
		EntityTrackerEntry entry = this.trackerIds.get(entity.getId());
		if (entry != null)
			entry.sendPacketToTrackedAndSelf(packet);
	}

	public void setEntityState(Living entity, StatusType status) {
		this.sendToAllTrackingAndSelf(entity, new SPacketEntityStatus(entity, status));
	}

	private void updateTracking() {
		List<Living> moved = new ArrayList<Living>();
		// Iterates a copy of tracked. A player whose entry's sendChangesTo returns true is then
		// sent every other entry.
		for (EntityTrackerEntry entry : new ArrayList<EntityTrackerEntry>(this.tracked)) {
			if (entry.sendChangesTo(this.players) && entry.tracked.isPlayer())
				moved.add((Living)entry.tracked);
		}
		for (Living player : moved) {
			for (EntityTrackerEntry entry : this.tracked) {
				if (entry.tracked != player)
					entry.sendTo(player);
			}
		}
	}

	// ---- packets, sounds and effects ----

	private void sendNear(double x, double y, double z, double range, PacketOutgoing packet) {
		for (Living player : this.players) {
			// Players without a connection get nothing.
			if (player.connection != null && player.getDistanceSq(x, y, z) < range * range)
				player.connection.sendPacket(packet);
		}
	}

	public void sendSound(String sound, double x, double y, double z, float volume) {
		if (sound != null)
			this.sendNear(x, y, z, volume > 1.0F ? volume * 16.0F : 16.0D, new SPacketSoundEffect(sound, x, y, z, volume));
	}

	public void playSoundAtPos(LocalPos pos, String sound, float volume) {
		this.sendSound(sound, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, volume);
	}

	public void playSoundAtEntity(Entity entity, String sound, float volume) {
		this.sendSound(sound, entity.posX, entity.posY, entity.posZ, volume);
	}

	public void spawnParticles(ParticleType type, double x, double y, double z) {
		this.spawnParticles(type, x, y, z, 0);
	}

	public void spawnParticles(ParticleType type, double x, double y, double z, int data) {
		this.sendNear(x, y, z, 64.0D, new SPacketParticles(type, (float)x, (float)y, (float)z, data));
	}

	public void playDestroyEffect(LocalPos pos, State state) {
		this.sendNear(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, 64.0D, new SPacketDestroyBlock(pos, state));
	}

	/**
	 * Sends the queued block changes: one block alone, up to MAX_CHANGES in one packet, or else the
	 * changed sections whole.
	 */
	private void sendChanges() {
		// Without a server the queue is dropped so it does not grow.
		if (this.changes.isEmpty() || this.server == null) {
			this.changes.clear();
			return;
		}
		List<Player> players = this.server.getPlayers();
		for (Map.Entry<Chunk, Set<LocalPos>> entry : this.changes.entrySet()) {
			Chunk chunk = entry.getKey();
			Set<LocalPos> set = entry.getValue();
			List<PacketOutgoing> packets = new ArrayList<PacketOutgoing>();
			// One position gives a block change, 2 to 64 one multi change, more the whole changed
			// sections.
			if (set.size() == 1) {
				LocalPos pos = set.iterator().next();
				packets.add(new SPacketBlockChange(pos, chunk.getState(pos)));
			}
			else if (set.size() <= MAX_CHANGES) {
				SPacketMultiBlockChange.BlockUpdateData[] data = new SPacketMultiBlockChange.BlockUpdateData[set.size()];
				int n = 0;
				for (LocalPos pos : set) {
					// x in bits 36 to 39, z in bits 32 to 35, y as an unsigned 32-bit value: x 3,
					// z 5, y -1 give 0x35FFFFFFFF.
					long packed = (long)(pos.getX() & 15) << 36 | (long)(pos.getZ() & 15) << 32 | pos.getY() & 0xffffffffL;
					data[n++] = new SPacketMultiBlockChange.BlockUpdateData(packed, chunk.getState(pos));
				}
				packets.add(new SPacketMultiBlockChange(chunk.xPos, chunk.zPos, data));
			}
			else {
				// Section indexes are deduplicated: y 20 and y 31 both give section 1.
				Set<Integer> sections = new HashSet<Integer>();
				for (LocalPos pos : set) {
					sections.add(pos.getY() >> 4);
				}
				int[] extend = new int[sections.size()];
				int n = 0;
				for (int cy : sections) {
					extend[n++] = cy;
				}
				packets.add(Player.getChunkPacket(this, chunk, extend));
			}
			// Tile description packets follow the block packets, one per changed position with a
			// tile.
			for (LocalPos pos : set) {
				TileEntity tile = chunk.getTileEntity(pos, false);
				PacketOutgoing packet = tile == null ? null : tile.getDescriptionPacket();
				if (packet != null)
					packets.add(packet);
			}
			for (Player player : players) {
				for (PacketOutgoing packet : packets) {
					player.sendBlockChange(chunk.xPos, chunk.zPos, packet);
				}
			}
		}
		this.changes.clear();
	}

	// ---- explosions, fire and lightning ----

	/**
	 * Blows up blocks along rays from the centre, hurts and pushes the entities in range and tells
	 * the clients. Broken blocks drop with a chance of one in strength.
	 */
	public void explode(Living source, Entity exploder, double x, double y, double z, float strength, boolean fire, boolean blocks, boolean altSound) {
		Set<LocalPos> affected = new HashSet<LocalPos>();
		if (blocks && strength > 0.0F) {
			for (int i = 0; i < 16; i++) {
				for (int j = 0; j < 16; j++) {
					for (int k = 0; k < 16; k++) {
						// Only cells on the surface of the 16 by 16 by 16 cube cast rays: 4096 -
						// 2744 = 1352 rays.
						if (i != 0 && i != 15 && j != 0 && j != 15 && k != 0 && k != 15)
							continue;
						// Maps 0 to 15 onto -1 to 1; the vector is normalised below.
						double dx = i / 15.0F * 2.0F - 1.0F;
						double dy = j / 15.0F * 2.0F - 1.0F;
						double dz = k / 15.0F * 2.0F - 1.0F;
						double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
						dx /= len;
						dy /= len;
						dz /= len;
						// Each ray starts with 0.7 to 1.3 times the strength.
						float power = strength * (0.7F + this.rand.floatv() * 0.6F);
						double px = x, py = y, pz = z;
						// Steps of 0.3 blocks, each costing 0.225 plus (resistance + 0.3) · 0.3
						// for a non-air block; a liquid's 100 costs about 30, so a ray ends in the
						// first liquid it meets.
						for (; power > 0.0F; power -= 0.22500001F) {
							LocalPos pos = new LocalPos(px, py, pz);
							State state = this.getState(pos);
							Block block = state.getBlock();
							if (block != BlockMap.air) {
								float resistance = block.isLiquid() ? 100.0F : block.getHardness() / 10.0F;
								power -= (resistance + 0.3F) * 0.3F;
							}
							// A block breaks only if the ray still has power after it, and only
							// inside the border.
							if (power > 0.0F && block != BlockMap.air && isValid(pos))
								affected.add(pos);
							px += dx * 0.30000001192092896D;
							py += dy * 0.30000001192092896D;
							pz += dz * 0.30000001192092896D;
						}
					}
				}
			}
		}

		// Reach is twice the strength; entities beyond it relative to their distance are skipped
		// below.
		double range = strength * 2.0F;
		BoundingBox bb = new BoundingBox(x - range - 1.0D, y - range - 1.0D, z - range - 1.0D, x + range + 1.0D, y + range + 1.0D, z + range + 1.0D);
		Vec3 center = new Vec3(x, y, z);
		for (Entity entity : this.getEntitiesWithinAABBExcludingEntity(exploder, bb)) {
			if (entity.isImmuneToExplosions() || range <= 0.0D)
				continue;
			double dist = entity.getDistance(x, y, z) / range;
			if (dist > 1.0D)
				continue;
			double dx = entity.posX - x;
			double dy = entity.posY + entity.getEyeHeight() - y;
			double dz = entity.posZ - z;
			double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
			if (len == 0.0D)
				continue;
			dx /= len;
			dy /= len;
			dz /= len;
			double impact = (1.0D - dist) * this.getBlockDensity(center, entity.getEntityBoundingBox());
			// impact = (1 - dist) · density. With range 8, half range and full view: impact 0.5
			// gives (0.25 + 0.5) / 2 · 8 · 8 + 1 = 25 damage.
			entity.attackEntityFrom(DamageSource.causeExplosionDamage(source), (int)((impact * impact + impact) / 2.0D * 8.0D * range + 1.0D));
			entity.motionX += dx * impact * Vars.knockback;
			entity.motionY += dy * impact * Vars.knockback;
			entity.motionZ += dz * impact * Vars.knockback;
			entity.veloChanged = true;
		}

		this.sendSound(altSound ? SoundsAll.EXPLODE_ALT : SoundsAll.EXPLODE, x, y, z, 4.0F);
		List<LocalPos> list = new ArrayList<LocalPos>(affected);
		// Clients within 256 blocks get the broken positions; the flag is set for strength 2 and
		// up with blocks.
		this.sendNear(x, y, z, 256.0D, new SPacketExplosion(x, y, z, list, strength >= 2.0F && blocks));

		for (LocalPos pos : list) {
			State state = this.getState(pos);
			Block block = state.getBlock();
			if (block == BlockMap.air)
				continue;
			// Strength 4 drops about one block in four.
			if (block.canExplosionDrop() && this.rand.floatv() <= 1.0F / strength)
				block.drop(this, pos, state, 0, null);
			// Each block becomes air with neighbour updates before its explosion hook runs.
			this.setState(pos, BlockMap.air.getState(), true);
			block.onDestroyedExplosion(this, pos, source, state);
		}

		if (fire && Vars.fire) {
			for (LocalPos pos : list) {
				// Fire needs an air spot above a solid block, then rand.chance(3).
				if (this.isAirBlock(pos) && this.isBlockSolid(pos.down()) && this.rand.chance(3))
					this.setState(pos, Blocks.fire.getState(), true);
			}
		}
	}

	/**
	 * Share of points in the box that the centre can see without a block in between.
	 */
	private float getBlockDensity(Vec3 center, BoundingBox bb) {
		// Sampling step per axis: width 0.6 gives 1 / 2.2, so fractions 0, 0.45 and 0.91, three
		// samples.
		double sx = 1.0D / ((bb.maxX - bb.minX) * 2.0D + 1.0D);
		double sy = 1.0D / ((bb.maxY - bb.minY) * 2.0D + 1.0D);
		double sz = 1.0D / ((bb.maxZ - bb.minZ) * 2.0D + 1.0D);
		// Negative widths give negative steps and a density of 0.
		if (sx < 0.0D || sy < 0.0D || sz < 0.0D)
			return 0.0F;
		int seen = 0;
		int total = 0;
		for (double fx = 0.0D; fx <= 1.0D; fx += sx) {
			for (double fy = 0.0D; fy <= 1.0D; fy += sy) {
				for (double fz = 0.0D; fz <= 1.0D; fz += sz) {
					Vec3 point = new Vec3(bb.minX + (bb.maxX - bb.minX) * fx, bb.minY + (bb.maxY - bb.minY) * fy, bb.minZ + (bb.maxZ - bb.minZ) * fz);
					// A sample counts as seen when no block lies between it and the centre.
					if (this.rayTraceBlocks(point, center) == null)
						seen++;
					total++;
				}
			}
		}
		return total == 0 ? 0.0F : (float)seen / (float)total;
	}

	/**
	 * Starts an explosion that clears a sphere of the radius over several ticks.
	 */
	public void explodeTicked(Living source, double x, double y, double z, int radius) {
		this.spawnEntityInWorld(new Explosion(this, x, y, z, radius, source));
	}

	public void setFireToBlock(LocalPos pos) {
		// Needs fire enabled, air at the position and a place fire accepts.
		if (Vars.fire && this.isAirBlock(pos) && Blocks.fire.canPlace(this, pos))
			this.setState(pos, Blocks.fire.getState(), true);
	}

	/**
	 * Lights a portal in the frame around the position, of a type picked at random.
	 */
	public boolean tryIgnitePortal(LocalPos pos) {
		return Vars.portals && BlockPortal.tryIgnitePortal(this, pos, this.rand.pick(PortalType.NORMAL));
	}

	public PortalType getPortalAt(LocalPos pos) {
		Block block = this.getState(pos).getBlock();
		// Floor portals report FLOOR; other blocks give null.
		return block instanceof BlockPortal portal ? portal.getType() : (block instanceof BlockFloorPortal ? PortalType.FLOOR : null);
	}

	public void strikeLightning(double x, double y, double z, int color, int damage, boolean fire, Living summoner) {
		Lightning bolt = new Lightning(this, x, y, z, color, damage, fire, summoner);
		// The bolt ticks with the effects and goes to players within 512 blocks as a global
		// entity.
		this.effects.add(bolt);
		this.sendNear(x, y, z, 512.0D, new SPacketSpawnGlobalEntity(bolt, 1, color));
		LocalPos pos = new LocalPos(x, y, z);
		// Ignites only when the area of radius 10 lies in the square.
		if (fire && this.isAreaLoaded(pos, 10))
			this.setFireToBlock(pos);
	}

	// ---- climate and weather ----

	public float getTempNoise(int x, int z) {
		return getTempNoise(this.tempGen, x, z);
	}

	public float getTempOffset() {
		return this.temp;
	}

	public float getTemperatureK(LocalPos pos) {
		// Kelvin: dimension base, current weather and season offset, and the position's noise.
		return this.dimension.getTemperature() + this.temp + this.getTempNoise(pos.getX(), pos.getZ());
	}

	public float getTemperatureC(LocalPos pos) {
		return this.getTemperatureK(pos) + Constants.ABSOLUTE_ZERO;
	}

	public boolean canFreezeAt(LocalPos pos) {
		return this.getTemperatureC(pos) <= 0.0F;
	}

	/**
	 * Hot enough to set entities in the downfall on fire.
	 */
	public boolean canBurnAt(LocalPos pos) {
		return this.getTemperatureC(pos) >= 200.0F;
	}

	public boolean doesWaterVaporize(LocalPos pos) {
		return this.getTemperatureC(pos) >= 100.0F;
	}

	public boolean isLavaFaster(LocalPos pos) {
		return this.getTemperatureC(pos) >= 100.0F;
	}

	/**
	 * Whether the downfall of this world is a hot liquid.
	 */
	public boolean hasHotLiquid() {
		return this.dimension.getLiquid().getBlock().isHotLiquid();
	}

	public LeavesType getLeavesType() {
		return getLeavesType(this.dimension, this.dimension.getTemperature() + this.temp);
	}

	public double getGravity() {
		// Scales the global setting by the dimension's gravity over 10.
		return Vars.gravity * this.dimension.getGravity() / 10.0F;
	}

	public float getRainStrength() {
		return this.rain;
	}

	public float getDarkness() {
		return this.darkness;
	}

	public float getFogStrength() {
		return this.fog;
	}

	/**
	 * Whether downfall reaches the position: it must be open to the sky. With wet set, snow does
	 * not count.
	 */
	public boolean isRainingAt(LocalPos pos, boolean wet) {
		// Downfall needs rain above 0.2, a weather with downfall, a column inside the border and a
		// spot at or above the precipitation height.
		if (this.rain <= 0.2F || !this.dimension.getWeather().hasDownfall() || !isValidXZ(pos))
			return false;
		if (pos.getY() < this.getPrecipitationHeight(pos).getY())
			return false;
		return !wet || !this.canFreezeAt(pos);
	}

	/**
	 * Rain of a liquid that puts out fire.
	 */
	public boolean isRainingCold() {
		return this.rain > 0.2F && this.dimension.getWeather().hasDownfall() && !this.hasHotLiquid();
	}

	public void setWeather(Weather weather) {
		this.dimension.setWeather(weather);
	}

	public long getOrbit() {
		return this.dimension.getOrbit();
	}

	public void setOrbit(long orbit) {
		this.dimension.setOrbit(orbit);
	}

	public long getTime() {
		return this.dimension.getTimeExisted();
	}

	private float getTargetTemp() {
		// Offset only; getTemperatureK adds the dimension's base itself.
		return this.dimension.getWeather().getTemperature() + getSeasonOffset(this.dimension);
	}

	/**
	 * Sets rain, darkness, fog and temperature to the current weather at once and tells the
	 * clients.
	 */
	public void resetWeather() {
		Weather weather = this.dimension.getWeather();
		this.rain = weather.hasDownfall() ? 1.0F : 0.0F;
		this.darkness = weather.isDark() ? 1.0F : 0.0F;
		this.fog = weather.getFogIntensity();
		this.temp = this.getTargetTemp();
		this.sendWeather(true);
	}

	private static float approach(float value, float target, float step) {
		// Never overshoots: 0.995 towards 1 by 0.01 gives 1.0.
		return value < target ? Math.min(value + step, target) : Math.max(value - step, target);
	}

	private void updateWeather() {
		// A new weather is picked from the dimension's temperature plus the season offset.
		if (SVars.weatherChance > 0 && this.rand.chance(SVars.weatherChance)) {
			Weather weather = Weather.pick(this.dimension.getTemperature() + getSeasonOffset(this.dimension), this.rand);
			if (weather != this.dimension.getWeather()) {
				this.dimension.setWeather(weather);
				Log.TICK.info("Wetter zu %s geändert", weather.getDisplay());
			}
		}
		Weather weather = this.dimension.getWeather();
		// Rain, darkness and fog move 0.01 per tick, so a full change takes 100 ticks; temperature
		// moves 0.05.
		this.rain = approach(this.rain, weather.hasDownfall() ? 1.0F : 0.0F, 0.01F);
		this.darkness = approach(this.darkness, weather.isDark() ? 1.0F : 0.0F, 0.01F);
		this.fog = approach(this.fog, weather.getFogIntensity(), 0.01F);
		this.temp = approach(this.temp, this.getTargetTemp(), 0.05F);
		this.sendWeather(false);
	}

	private void sendWeather(boolean all) {
		if (this.server == null)
			return;
		// Sends after a move of at least 0.05, or when rain reaches exactly 0 or 1: sent 0.96, now
		// 1.0, goes out although the gap is 0.04.
		if (all || Math.abs(this.rain - this.sentRain) >= 0.05F || this.rain != this.sentRain && (this.rain == 0.0F || this.rain == 1.0F)) {
			this.server.sendPacket(new SPacketWorldProperty(WorldProperty.RAIN_STRENGTH, this.sentRain = this.rain));
		}
		if (all || Math.abs(this.darkness - this.sentDarkness) >= 0.05F || this.darkness != this.sentDarkness && (this.darkness == 0.0F || this.darkness == 1.0F)) {
			this.server.sendPacket(new SPacketWorldProperty(WorldProperty.DARKNESS, this.sentDarkness = this.darkness));
		}
		// Fog's end value is the weather's fog intensity rather than 0 or 1.
		if (all || Math.abs(this.fog - this.sentFog) >= 0.05F || this.fog != this.sentFog && this.fog == this.dimension.getWeather().getFogIntensity()) {
			this.server.sendPacket(new SPacketWorldProperty(WorldProperty.FOG_STRENGTH, this.sentFog = this.fog));
		}
		// Temperature needs a move of 0.5, and the NaN start forces the first send.
		if (all || Float.isNaN(this.sentTemp) || Math.abs(this.temp - this.sentTemp) >= 0.5F || this.temp != this.sentTemp && this.temp == this.getTargetTemp()) {
			this.server.sendPacket(new SPacketWorldProperty(WorldProperty.TEMPERATURE, this.sentTemp = this.temp));
		}
	}

	/**
	 * Downfall and heat at random columns of the chunk: snow and ice where it freezes, rain into
	 * blocks that take it, fire where it is hot, and lightning in thunder.
	 */
	private void tickWeather(Chunk chunk) {
		Weather weather = this.dimension.getWeather();
		int bx = chunk.xPos << 4;
		int bz = chunk.zPos << 4;
		if (weather.hasThunder() && SVars.boltChance > 0 && this.rand.chance(SVars.boltChance)) {
			// Lightning picks a random column of the chunk and strikes only where downfall
			// reaches.
			LocalPos pos = this.getPrecipitationHeight(new LocalPos(bx + this.rand.zrange(16), 0, bz + this.rand.zrange(16)));
			if (this.isRainingAt(pos, false))
				this.strikeLightning(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, 0xffffff, 5, true, null);
		}
		for (int n = 0; n < SVars.weatherTick; n++) {
			LocalPos pos = this.getPrecipitationHeight(new LocalPos(bx + this.rand.zrange(16), 0, bz + this.rand.zrange(16)));
			LocalPos below = pos.down();
			State state = this.getState(below);
			Block block = state.getBlock();
			// Liquid at a freezing spot gets postGen with the local temperature, the hook
			// generation uses.
			if (this.canFreezeAt(below) && block.isLiquid())
				block.postGen(this, below, state, this.getTemperatureC(below), this.getLeavesType());
			if (this.isRainingAt(pos, false)) {
				if (this.canFreezeAt(pos)) {
					State top = this.getState(pos);
					// Snow goes on air where it can lie; with snowStack a layer grows by one up to
					// 8.
					if (top.getBlock() == BlockMap.air && BlockSnow.canPlaceAt(this, pos))
						this.setState(pos, Blocks.snow_layer.getState(), true);
					else if (SVars.snowStack && top.getBlock() == Blocks.snow_layer && top.getValue(BlockSnow.LAYERS) < 8)
						this.setState(pos, top.withProperty(BlockSnow.LAYERS, top.getValue(BlockSnow.LAYERS) + 1), true);
				}
				else if (this.dimension.getLiquid().getBlock() instanceof BlockStaticLiquid liquid) {
					block.onRain(this, below, liquid);
				}
			}
			// Hot spots can catch fire with the configured chance.
			if (SVars.igniteChance > 0 && this.canBurnAt(pos) && this.rand.chance(SVars.igniteChance))
				this.setFireToBlock(pos);
		}
	}

	private void tickBlocks(Chunk chunk) {
		if (SVars.randomTick <= 0)
			return;
		// Iterates a copy, so ticks that add sections cannot disturb the loop.
		for (BlockArray arr : new ArrayList<BlockArray>(chunk.getStorage())) {
			if (arr.isEmpty())
				continue;
			for (int n = 0; n < SVars.randomTick; n++) {
				// Wraps on int overflow. After >> 2, bits 0 to 3 give x, 8 to 11 give z and 16 to
				// 19 give y.
				this.updateLCG = this.updateLCG * 3 + 1013904223;
				int rnd = this.updateLCG >> 2;
				int x = rnd & 15;
				int z = rnd >> 8 & 15;
				int y = rnd >> 16 & 15;
				State state = arr.get(x, y, z);
				Block block = state.getBlock();
				// Only blocks marked as ticked react to random ticks.
				if (block.isTicked()) {
					LocalPos pos = new LocalPos(chunk.xPos << 4 | x, arr.getY() + y, chunk.zPos << 4 | z);
					block.tick(this, pos, state, this.rand);
				}
			}
		}
	}

	// ---- time and main loop ----

	public Server getServer() {
		return this.server;
	}

	public void tick() {
		// The tick counter advances even with time flow at 0.
		this.dimension.setTimeExisted(this.dimension.getTimeExisted() + 1L);
		if (Vars.timeFlow > 0) {
			if (this.dimension.hasOrbitRotation()) {
				// Orbit and rotation wrap at their periods.
				this.dimension.setOrbit((this.dimension.getOrbit() + Vars.timeFlow) % this.dimension.getOrbitalPeriod());
				this.dimension.setRotation((this.dimension.getRotation() + Vars.timeFlow) % this.dimension.getRotationalPeriod());
			}
			this.dimension.setEpoch(this.dimension.getEpoch() + Vars.timeFlow);
		}
		this.updateWeather();

		// Spawning runs every 20 ticks.
		if (SVars.tickSpawn && Vars.mobs && this.dimension.getTimeExisted() % 20L == 0L && !this.dimension.getGenerator().getSpawns().isEmpty())
			Spawner.spawn(this, this.chunks, this.dimension.getGenerator().getSpawns());

		this.tickUpdates();

		int count = Math.min(SVars.updatesPerTick, this.chunks.length);
		for (int n = 0; n < count; n++) {
			// Chunks are drawn at random, so one chunk can be picked twice in a tick and others
			// not at all.
			Chunk chunk = this.chunks[this.rand.zrange(this.chunks.length)];
			this.tickWeather(chunk);
			this.tickBlocks(chunk);
		}

		this.tickEntities();
		this.tickTiles();
		this.updateTracking();
		// Runs last, so block changes from every earlier step go out in the same tick.
		this.sendChanges();
	}

	public String getLoadedInfo() {
		return String.format("%d Chunks, %d Objekte (%d Spieler, %d Effekte), %d Block-Objekte, %d geplante Ticks, %d verfolgt", this.chunks.length, this.entities.size(), this.players.size(), this.effects.size(), this.tiles.size(), this.ticks.size(), this.tracked.size());
	}

	// ---- origin, spawn and warps ----

	public LocalPos getOrigin() {
		return this.origin;
	}

	public void setOrigin(LocalPos pos) {
		// The origin's height is always 0.
		this.origin = new LocalPos(pos.getX(), 0, pos.getZ());
	}

	/**
	 * A random free spot on the surface within SVars.spawnRadius of the position, preferring one
	 * that is not liquid.
	 */
	public Position getRandomSpawnPosition(LocalPos pos) {
		int radius = Math.max(SVars.spawnRadius, 0);
		LocalPos spawn = null;
		for (int n = 0; n < 16; n++) {
			// Up to 16 tries within the radius, clamped to the border. The first spot not over
			// liquid wins; otherwise the last try is used.
			int x = ExtMath.clampi(pos.getX() + (radius == 0 ? 0 : this.rand.range(-radius, radius)), -MAX, MAX - 1);
			int z = ExtMath.clampi(pos.getZ() + (radius == 0 ? 0 : this.rand.range(-radius, radius)), -MAX, MAX - 1);
			spawn = this.getHighestFreePos(new LocalPos(x, 0, z));
			if (!this.getState(spawn.down()).getBlock().isLiquid())
				break;
		}
		// Centred in the block with a random yaw.
		return new Position(spawn.getX() + 0.5D, spawn.getY(), spawn.getZ() + 0.5D, this.rand.floatv() * 360.0F, 0.0F);
	}

	public Map<String, Position> getWarps() {
		return this.warps;
	}

	// ---- connections ----

	public Map<LocalPos, List<LocalPos>> getConnections() {
		return this.connections;
	}

	public Map<LocalPos, LocalPos> getInvConnections() {
		return this.invConnections;
	}

	public List<LocalPos> getReceivers(LocalPos tx) {
		return this.connections.get(tx);
	}

	public LocalPos getSender(LocalPos rx) {
		return this.invConnections.get(rx);
	}

	/**
	 * Connects the receiver to the transmitter. A receiver can only hang on one transmitter, and
	 * never on itself.
	 */
	public boolean connect(LocalPos tx, LocalPos rx) {
		if (tx.equals(rx) || this.invConnections.containsKey(rx))
			return false;
		// Copies are stored in both maps, and clients are told of the new link.
		tx = new LocalPos(tx.getX(), tx.getY(), tx.getZ());
		rx = new LocalPos(rx.getX(), rx.getY(), rx.getZ());
		this.connections.computeIfAbsent(tx, key -> new ArrayList<LocalPos>()).add(rx);
		this.invConnections.put(rx, tx);
		if (this.server != null)
			this.server.sendPacket(new SPacketConnectAdd(tx, rx));
		return true;
	}

	/**
	 * Separates the receiver from its transmitter and returns the transmitter, or null.
	 */
	public LocalPos disconnect(LocalPos rx) {
		LocalPos tx = this.invConnections.remove(rx);
		if (tx != null) {
			List<LocalPos> list = this.connections.get(tx);
			if (list != null) {
				list.remove(rx);
				// An emptied transmitter is removed, so getReceivers gives null rather than an
				// empty list.
				if (list.isEmpty())
					this.connections.remove(tx);
			}
			this.sendDisconnectPacket(rx);
		}
		return tx;
	}

	/**
	 * Separates all receivers from the transmitter and returns them, or null if it had none.
	 */
	public List<LocalPos> disconnectAll(LocalPos tx) {
		// Null when the transmitter had no receivers.
		List<LocalPos> list = this.connections.remove(tx);
		if (list != null) {
			for (LocalPos rx : list) {
				this.invConnections.remove(rx);
				this.sendDisconnectPacket(rx);
			}
		}
		return list;
	}

	public void sendDisconnectPacket(LocalPos rx) {
		if (this.server != null)
			this.server.sendPacket(new SPacketConnectRemove(rx));
	}

	// ---- saving and loading ----

	private static TagObject writePos(LocalPos pos) {
		TagObject tag = new TagObject();
		tag.setInt("X", pos.getX());
		tag.setInt("Y", pos.getY());
		tag.setInt("Z", pos.getZ());
		return tag;
	}

	private static LocalPos readPos(TagObject tag) {
		return new LocalPos(tag.getInt("X"), tag.getInt("Y"), tag.getInt("Z"));
	}

	/**
	 * Writes chunks, tiles, entities (but no players), scheduled ticks, weather, origin, warps and
	 * connections. Block ids go through a palette of state names, so the save survives changes of
	 * the id order.
	 */
	public void saveData(TagObject tag) {
		// Maps each block id to its index in names in first-seen order; ids without a state are
		// saved under air's name.
		Map<Integer, Integer> palette = new HashMap<Integer, Integer>();
		List<String> names = new ArrayList<String>();
		List<TagObject> chunks = new ArrayList<TagObject>();
		for (Chunk chunk : this.chunks) {
			TagObject ctag = new TagObject();
			ctag.setInt("X", chunk.xPos);
			ctag.setInt("Z", chunk.zPos);
			List<TagObject> sections = new ArrayList<TagObject>();
			for (BlockArray arr : chunk.getStorage()) {
				// Sections at y 0 and up that only hold their default are skipped, since missing
				// ones read as air; sections below 0 are always saved.
				if (!arr.hasData() && arr.getY() >= 0)
					continue;
				char[] data = arr.getData();
				byte[] bytes = new byte[data.length * 2];
				for (int n = 0; n < data.length; n++) {
					Integer idx = palette.get((int)data[n]);
					if (idx == null) {
						State state = BlockMap.byId(data[n]);
						palette.put((int)data[n], idx = names.size());
						names.add(state == null ? BlockMap.getName(BlockMap.air.getState()) : BlockMap.getName(state));
					}
					// Two bytes per cell, low byte first, 8192 per section: index 300 becomes 44
					// and 1.
					bytes[n * 2] = (byte)(idx & 255);
					bytes[n * 2 + 1] = (byte)(idx >> 8 & 255);
				}
				TagObject stag = new TagObject();
				stag.setInt("Y", arr.getY());
				stag.setByteArray("Data", bytes);
				sections.add(stag);
			}
			ctag.setList("Sections", sections);
			List<TagObject> tiles = new ArrayList<TagObject>();
			for (TileEntity tile : chunk.getTiles()) {
				if (tile.isInvalid())
					continue;
				TagObject ttag = writePos(tile.getPos());
				TagObject data = new TagObject();
				tile.writeTags(data);
				ttag.setObject("Data", data);
				tiles.add(ttag);
			}
			ctag.setList("Tiles", tiles);
			chunks.add(ctag);
		}
		tag.setStringArray("Palette", names.toArray(new String[names.size()]));
		tag.setList("Chunks", chunks);

		List<TagObject> entities = new ArrayList<TagObject>();
		for (Entity entity : this.entities) {
			// A rider saves its vehicle under "Riding", so a vehicle with a rider other than a
			// player is left to its rider.
			if (entity.isPlayer() || entity.passenger != null && !entity.passenger.isPlayer())
				continue;
			TagObject etag = new TagObject();
			// Entities for which writeOptional returns false are not saved.
			if (entity.writeOptional(etag))
				entities.add(etag);
		}
		tag.setList("Entities", entities);

		long now = this.dimension.getTimeExisted();
		List<TagObject> ticks = new ArrayList<TagObject>();
		for (NextTickListEntry entry : this.ticks) {
			TagObject ttag = writePos(entry.position);
			ttag.setString("Block", BlockMap.getName(entry.getBlock()));
			// Saved as time left, so the gap to the current time survives loading.
			ttag.setLong("Delay", entry.scheduledTime - now);
			ticks.add(ttag);
		}
		tag.setList("Ticks", ticks);

		tag.setFloat("Rain", this.rain);
		tag.setFloat("Darkness", this.darkness);
		tag.setFloat("Fog", this.fog);
		tag.setFloat("Temperature", this.temp);
		tag.setInt("OriginX", this.origin.getX());
		tag.setInt("OriginZ", this.origin.getZ());

		List<TagObject> warps = new ArrayList<TagObject>();
		for (Map.Entry<String, Position> entry : this.warps.entrySet()) {
			Position pos = entry.getValue();
			TagObject wtag = new TagObject();
			wtag.setString("Name", entry.getKey());
			wtag.setDouble("X", pos.x);
			wtag.setDouble("Y", pos.y);
			wtag.setDouble("Z", pos.z);
			wtag.setFloat("Yaw", pos.yaw);
			wtag.setFloat("Pitch", pos.pitch);
			warps.add(wtag);
		}
		tag.setList("Warps", warps);

		List<TagObject> conns = new ArrayList<TagObject>();
		for (Map.Entry<LocalPos, List<LocalPos>> entry : this.connections.entrySet()) {
			for (LocalPos rx : entry.getValue()) {
				TagObject ctag = new TagObject();
				ctag.setObject("Tx", writePos(entry.getKey()));
				ctag.setObject("Rx", writePos(rx));
				conns.add(ctag);
			}
		}
		tag.setList("Connections", conns);
	}

	/**
	 * Reads back what saveData wrote. Chunks missing from the tag come back empty.
	 */
	public void loadData(TagObject tag) {
		String[] names = tag.getStringArray("Palette");
		// Palette names map to the current ids; unknown names become air.
		char[] ids = new char[names == null ? 0 : names.length];
		for (int n = 0; n < ids.length; n++) {
			ids[n] = (char)BlockMap.getId(BlockMap.byName(names[n], BlockMap.air.getState()));
		}
		State filler = this.dimension.getFiller();
		List<TagObject> tiles = new ArrayList<TagObject>();
		for (TagObject ctag : tag.getList("Chunks")) {
			int cx = ctag.getInt("X");
			int cz = ctag.getInt("Z");
			int idx = getChunkIndex(cx, cz);
			// Chunks outside the square are skipped.
			if (idx < 0)
				continue;
			List<BlockArray> list = new ArrayList<BlockArray>();
			for (TagObject stag : ctag.getList("Sections")) {
				int y = stag.getInt("Y");
				byte[] bytes = stag.getByteArray("Data");
				// Sections beyond the border, without data or with other than 8192 bytes are
				// skipped.
				if (y < -MAX || y >= MAX || bytes == null || bytes.length != 8192)
					continue;
				// Below 0 the filler is the default, so update counts changed cells against the
				// same default as setState uses.
				BlockArray arr = new BlockArray(y >> 4 << 4, y < 0 ? filler : null);
				char[] data = arr.getData();
				for (int n = 0; n < data.length; n++) {
					// Reverses the save encoding; an index past the palette becomes air.
					int pidx = (bytes[n * 2 + 1] & 255) << 8 | bytes[n * 2] & 255;
					data[n] = pidx < ids.length ? ids[pidx] : (char)BlockMap.getId(BlockMap.air.getState());
				}
				// The array was written directly, so the counts must be rebuilt.
				arr.update();
				list.add(arr);
			}
			// A chunk listed twice keeps the later one.
			this.chunks[idx] = new Chunk(this, cx, cz, list);
			// Tiles are created only after every chunk is in place, so their blocks exist.
			tiles.addAll(ctag.getList("Tiles"));
		}
		this.fillChunks();

		for (TagObject ttag : tiles) {
			LocalPos pos = readPos(ttag);
			Chunk chunk = this.getChunk(pos);
			if (chunk != null && isValid(pos)) {
				TileEntity tile = createTile(chunk, pos, ttag.getObject("Data"));
				if (tile != null)
					this.setTileEntity(pos, tile);
			}
		}
		// Drops the block updates queued by setTileEntity.
		this.changes.clear();

		for (TagObject etag : tag.getList("Entities")) {
			this.loadEntity(etag);
		}

		long now = this.dimension.getTimeExisted();
		for (TagObject ttag : tag.getList("Ticks")) {
			Block block = BlockMap.byName(ttag.getString("Block"));
			LocalPos pos = readPos(ttag);
			if (block != null && isValid(pos)) {
				NextTickListEntry entry = new NextTickListEntry(pos, block).setScheduledTime(now + ttag.getLong("Delay"));
				// tickSet.add returns false for an entry equal to one already queued, which is
				// then skipped.
				if (this.tickSet.add(entry))
					this.ticks.add(entry);
			}
		}

		// Rain, darkness and fog are clamped to 0 to 1; the temperature offset is not.
		this.rain = ExtMath.clampf(tag.getFloat("Rain"), 0.0F, 1.0F);
		this.darkness = ExtMath.clampf(tag.getFloat("Darkness"), 0.0F, 1.0F);
		this.fog = ExtMath.clampf(tag.getFloat("Fog"), 0.0F, 1.0F);
		this.temp = tag.getFloat("Temperature");
		this.origin = new LocalPos(tag.getInt("OriginX"), 0, tag.getInt("OriginZ"));

		this.warps.clear();
		for (TagObject wtag : tag.getList("Warps")) {
			if (wtag.hasString("Name"))
				this.warps.put(wtag.getString("Name"), new Position(wtag.getDouble("X"), wtag.getDouble("Y"), wtag.getDouble("Z"), wtag.getFloat("Yaw"), wtag.getFloat("Pitch")));
		}

		this.connections.clear();
		this.invConnections.clear();
		for (TagObject ctag : tag.getList("Connections")) {
			LocalPos tx = readPos(ctag.getObject("Tx"));
			LocalPos rx = readPos(ctag.getObject("Rx"));
			// The same rules as connect, without packets to clients.
			if (!tx.equals(rx) && !this.invConnections.containsKey(rx)) {
				this.connections.computeIfAbsent(tx, key -> new ArrayList<LocalPos>()).add(rx);
				this.invConnections.put(rx, tx);
			}
		}

		Spawner.limit(this);
		// Sends all weather values at once.
		this.sendWeather(true);
	}

	/**
	 * Builds an entity and the vehicle saved under "Riding" and spawns both.
	 */
	private Entity loadEntity(TagObject tag) {
		Class<? extends Entity> clazz = tag.hasString("id") ? Objects.byName(tag.getString("id")) : null;
		// Living entities write their species name as id.
		Species species = clazz == null && tag.hasString("id") ? RaceMap.byName(tag.getString("id")) : null;
		if (clazz == null && species == null)
			return null;
		Entity entity;
		try {
			// Needs a public constructor taking a World; any failure is logged and gives null.
			entity = species != null ? new Living(this, species) : clazz.getConstructor(World.class).newInstance(this);
		}
		catch (Exception e) {
			Log.IO.error(e, "Konnte Objekt %s nicht laden", tag.getString("id"));
			return null;
		}
		entity.readTags(tag);
		this.spawnEntityInWorld(entity);
		if (tag.hasObject("Riding")) {
			// The vehicle under "Riding" is loaded and spawned the same way, then the entity
			// mounts it.
			Entity vehicle = this.loadEntity(tag.getObject("Riding"));
			if (vehicle != null)
				entity.mountEntity(vehicle);
		}
		return entity;
	}
}
