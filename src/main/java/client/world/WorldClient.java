package client.world;

import client.Client;
import client.audio.Sound;
import client.block.BlockClient;
import client.block.TileEntityClient;
import client.dimension.DimensionClient;
import client.entity.EntityClient;
import client.init.BlockMapping;
import client.init.RegistryDeserializer;

import common.data.Constants;
import common.data.IBlockLiquid;
import common.data.ParticleType;
import common.log.Log;
import common.util.BoundingBox;
import common.util.ExtMath;
import common.util.IntHashMap;
import common.util.LocalPos;
import common.util.Random;
import common.util.Side;
import common.util.Vec3;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

/**
 * The world as the client knows it. Its chunks live in the chunk grid of the Client; this class
 * adds block access over them, the entity and tile lists, time, weather and the client side
 * effects (particles and sounds).
 */
public class WorldClient implements IBlockAreaClient
{
    /**
     * Blocks are valid from -1536 to 1535 on every axis.
     */
    private static final int MAX = 1536;

    public final DimensionClient dimension;
    public final Random rand = new Random();
    public final List<EntityClient> entities = new ArrayList<EntityClient>();
    public final List<EntityClient> unloaded = new ArrayList<EntityClient>();
    /**
     * Entities that live outside the chunks, such as lightning bolts.
     */
    public final List<EntityClient> effects = new ArrayList<EntityClient>();
    public final List<TileEntityClient> tiles = new ArrayList<TileEntityClient>();
    public final IntHashMap<EntityClient> entityIds = new IntHashMap<EntityClient>();

    private final Client gm;
    private final List<TileEntityClient> removedTiles = new ArrayList<TileEntityClient>();

    private long orbit;
    private long rotation;
    private long epoch;
    private float rain;
    private float darkness;
    private float fog;
    private float temp;
    private double gravity;

    public WorldClient(Client gm, DimensionClient dim)
    {
        this.gm = gm;
        this.dimension = dim;
        this.updatePhysics();
    }

    public static boolean isValidXZ(LocalPos pos)
    {
        return pos.getX() >= -MAX && pos.getZ() >= -MAX && pos.getX() < MAX && pos.getZ() < MAX;
    }

    public static boolean isValid(LocalPos pos)
    {
        return isValidXZ(pos) && pos.getY() >= -MAX && pos.getY() < MAX;
    }

    public ChunkClient getChunk(LocalPos pos)
    {
        return this.gm.getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public StateClient getState(LocalPos pos)
    {
        return isValid(pos) ? this.getChunk(pos).getState(pos) : BlockMapping.air.getState();
    }

    /**
     * Stores the state and updates light and rendering around it. False when the position is
     * invalid or the chunk kept its old state.
     */
    public boolean setState(LocalPos pos, StateClient state)
    {
        if (!isValid(pos))
        {
            return false;
        }

        StateClient old = this.getChunk(pos).setState(pos, state);

        if (old == null)
        {
            return false;
        }

        BlockClient block = state.getBlock();
        BlockClient oldBlock = old.getBlock();

        if (block.getLight() != oldBlock.getLight() || block.isOpaque() != oldBlock.isOpaque())
        {
            this.checkBlockLight(pos);
        }

        this.gm.markBlockRangeForRenderUpdate(pos.getX(), pos.getY(), pos.getZ(), pos.getX(), pos.getY(), pos.getZ());
        return true;
    }

    /**
     * Every valid position has a chunk on the client, empty or not. With allowEmpty unset, only
     * chunks with data from the server count.
     */
    public boolean isBlockLoaded(LocalPos pos)
    {
        return this.isAreaLoaded(pos, pos, true);
    }

    public boolean isAreaLoaded(LocalPos pos, int radius, boolean allowEmpty)
    {
        return this.isAreaLoaded(pos.add(-radius, -radius, -radius), pos.add(radius, radius, radius), allowEmpty);
    }

    public boolean isAreaLoaded(LocalPos from, LocalPos to, boolean allowEmpty)
    {
        if (to.getY() < -MAX || from.getY() >= MAX || from.getX() >= MAX || from.getZ() >= MAX || to.getX() < -MAX || to.getZ() < -MAX)
        {
            return false;
        }

        for (int x = from.getX() >> 4; x <= to.getX() >> 4; ++x)
        {
            for (int z = from.getZ() >> 4; z <= to.getZ() >> 4; ++z)
            {
                ChunkClient chunk = this.gm.getChunk(x, z);

                if (chunk == null || !allowEmpty && chunk.isDummy())
                {
                    return false;
                }
            }
        }

        return true;
    }

    public LocalPos getPrecipitationHeight(LocalPos pos)
    {
        return this.getChunk(pos).getPrecipitation(pos);
    }

    // ---- light ----

    /**
     * Block light is kept by the renderer, which also redraws what it changes.
     */
    public boolean checkBlockLight(LocalPos pos)
    {
        return this.gm.renderer.checkBlockLight(pos);
    }

    public int getCombinedLight(LocalPos pos)
    {
        return this.gm.renderer.getCombinedLight(pos);
    }

    // ---- tile entities ----

    public TileEntityClient getTileEntity(LocalPos pos)
    {
        return isValid(pos) ? this.getChunk(pos).getTileEntity(pos, true) : null;
    }

    /**
     * A null or invalid tile is ignored. A tile the chunk replaces is invalidated there and
     * dropped from the list with the next update.
     */
    public void setTileEntity(LocalPos pos, TileEntityClient tile)
    {
        if (tile != null && !tile.isInvalid() && isValid(pos))
        {
            this.tiles.add(tile);
            this.getChunk(pos).addTileEntity(pos, tile);
        }
    }

    public void removeTileEntity(LocalPos pos)
    {
        TileEntityClient tile = this.getTileEntity(pos);

        if (tile != null)
        {
            this.tiles.remove(tile);
        }

        if (isValid(pos))
        {
            this.getChunk(pos).removeTileEntity(pos);
        }
    }

    public void markTileEntityForRemoval(TileEntityClient tile)
    {
        this.removedTiles.add(tile);
    }

    // ---- entities ----

    /**
     * Files the entity in the chunk at its position and adds it to the update list. Chunks
     * without data do not hold entities, those stay unfiled until their chunk arrives.
     */
    public boolean spawnEntityInWorld(EntityClient entity)
    {
        ChunkClient chunk = this.gm.getChunk(ExtMath.floord(entity.posX / 16.0D), ExtMath.floord(entity.posZ / 16.0D));

        if (chunk == null)
        {
            return false;
        }

        chunk.addEntity(entity);
        this.entities.add(entity);
        return true;
    }

    /**
     * Marks the entity as dead; it leaves the lists with the next update.
     */
    public void removeEntity(EntityClient entity)
    {
        if (entity.passenger != null)
        {
            entity.passenger.mountEntity(null);
        }

        if (entity.vehicle != null)
        {
            entity.mountEntity(null);
        }

        entity.setDead();
    }

    public void unloadEntities(Collection<EntityClient> list)
    {
        this.unloaded.addAll(list);
    }

    /**
     * The player is found by its id even while the id map holds no entry for it.
     */
    public EntityClient getEntityByID(int id)
    {
        return this.gm.player != null && this.gm.player.getId() == id ? this.gm.player : this.entityIds.get(id);
    }

    public List<EntityClient> getEntitiesWithinAABBExcludingEntity(EntityClient exclude, BoundingBox bb)
    {
        return this.getEntitiesInAABBexcluding(exclude, bb, null);
    }

    /**
     * Looks through every chunk the box touches, widened by 2 blocks so that boxes reaching in
     * from the neighbours are found.
     */
    public List<EntityClient> getEntitiesInAABBexcluding(EntityClient exclude, BoundingBox bb, Predicate<? super EntityClient> pred)
    {
        List<EntityClient> list = new ArrayList<EntityClient>();
        int x1 = ExtMath.floord((bb.minX - 2.0D) / 16.0D);
        int x2 = ExtMath.floord((bb.maxX + 2.0D) / 16.0D);
        int z1 = ExtMath.floord((bb.minZ - 2.0D) / 16.0D);
        int z2 = ExtMath.floord((bb.maxZ + 2.0D) / 16.0D);

        for (int x = x1; x <= x2; ++x)
        {
            for (int z = z1; z <= z2; ++z)
            {
                ChunkClient chunk = this.gm.getChunk(x, z);

                if (chunk != null)
                {
                    chunk.getEntities(exclude, bb, list, pred);
                }
            }
        }

        return list;
    }

    /**
     * Runs the lightning and other effects, drops unloaded and dead entities, updates the rest
     * with their riders and clears out tiles that are gone.
     */
    public void updateEntities()
    {
        for (int n = 0; n < this.effects.size(); ++n)
        {
            EntityClient effect = this.effects.get(n);
            ++effect.ticksExisted;
            effect.onUpdate();

            if (effect.dead)
            {
                this.effects.remove(n--);
            }
        }

        this.entities.removeAll(this.unloaded);

        for (EntityClient entity : this.unloaded)
        {
            this.removeFromChunk(entity);
            this.onEntityRemoved(entity);
        }

        this.unloaded.clear();

        for (int n = 0; n < this.entities.size(); ++n)
        {
            EntityClient entity = this.entities.get(n);

            // A rider is updated by its vehicle. If the link is broken, both ends are cleared.
            if (entity.vehicle != null)
            {
                if (!entity.vehicle.dead && entity.vehicle.passenger == entity)
                {
                    continue;
                }

                entity.vehicle.passenger = null;
                entity.vehicle = null;
            }

            if (!entity.dead)
            {
                try
                {
                    this.updateEntity(entity);
                }
                catch (Throwable e)
                {
                    Log.TICK.error(e, "Fehler beim Aktualisieren von Objekt %s", entity.toString());
                    entity.setDead();
                }
            }

            if (entity.dead)
            {
                this.removeFromChunk(entity);
                this.entities.remove(n--);
                this.onEntityRemoved(entity);
            }
        }

        if (!this.removedTiles.isEmpty())
        {
            this.tiles.removeAll(this.removedTiles);
            this.removedTiles.clear();
        }

        for (int n = 0; n < this.tiles.size(); ++n)
        {
            if (this.tiles.get(n).isInvalid())
            {
                this.tiles.remove(n--);
            }
        }
    }

    /**
     * Updates one entity and its rider, then files it under the chunk and section it is in now.
     * Broken coordinates fall back to those of the last tick.
     */
    private void updateEntity(EntityClient entity)
    {
        entity.lastTickPosX = entity.posX;
        entity.lastTickPosY = entity.posY;
        entity.lastTickPosZ = entity.posZ;
        entity.prevYaw = entity.rotYaw;
        entity.prevPitch = entity.rotPitch;
        ++entity.ticksExisted;

        if (entity.vehicle != null)
        {
            entity.updateRidden();
        }
        else
        {
            entity.onUpdate();
        }

        if (Double.isNaN(entity.posX) || Double.isInfinite(entity.posX))
        {
            entity.posX = entity.lastTickPosX;
        }

        if (Double.isNaN(entity.posY) || Double.isInfinite(entity.posY))
        {
            entity.posY = entity.lastTickPosY;
        }

        if (Double.isNaN(entity.posZ) || Double.isInfinite(entity.posZ))
        {
            entity.posZ = entity.lastTickPosZ;
        }

        if (Float.isNaN(entity.rotPitch) || Float.isInfinite(entity.rotPitch))
        {
            entity.rotPitch = entity.prevPitch;
        }

        if (Float.isNaN(entity.rotYaw) || Float.isInfinite(entity.rotYaw))
        {
            entity.rotYaw = entity.prevYaw;
        }

        int x = ExtMath.floord(entity.posX / 16.0D);
        int y = ExtMath.floord(entity.posY / 16.0D);
        int z = ExtMath.floord(entity.posZ / 16.0D);

        if (!entity.dead && (!entity.addedToChunk || entity.chunkCoordX != x || entity.chunkCoordY != y || entity.chunkCoordZ != z))
        {
            this.removeFromChunk(entity);
            ChunkClient chunk = this.gm.getChunk(x, z);

            if (chunk != null)
            {
                chunk.addEntity(entity);
            }
        }

        if (entity.passenger != null)
        {
            if (!entity.passenger.dead && entity.passenger.vehicle == entity)
            {
                this.updateEntity(entity.passenger);
            }
            else
            {
                entity.passenger.vehicle = null;
                entity.passenger = null;
            }
        }
    }

    private void removeFromChunk(EntityClient entity)
    {
        if (entity.addedToChunk)
        {
            ChunkClient chunk = this.gm.getChunk(entity.chunkCoordX, entity.chunkCoordZ);

            if (chunk != null)
            {
                chunk.removeEntity(entity);
            }

            entity.addedToChunk = false;
        }
    }

    /**
     * An entity that left the lists stays known to the Client while it is still alive.
     */
    private void onEntityRemoved(EntityClient entity)
    {
        if (this.gm.entityList.contains(entity) && !entity.isEntityAlive())
        {
            this.gm.entityList.remove(entity);
        }
    }

    // ---- collisions and liquids ----

    /**
     * The block boxes that touch the given box. The layer below is included, so blocks taller
     * than one block are found.
     */
    public List<BoundingBox> getCollidingBoundingBoxes(EntityClient entity, BoundingBox bb)
    {
        List<BoundingBox> list = new ArrayList<BoundingBox>();
        int x1 = ExtMath.floord(bb.minX);
        int x2 = ExtMath.floord(bb.maxX + 1.0D);
        int y1 = ExtMath.floord(bb.minY);
        int y2 = ExtMath.floord(bb.maxY + 1.0D);
        int z1 = ExtMath.floord(bb.minZ);
        int z2 = ExtMath.floord(bb.maxZ + 1.0D);

        for (int x = x1; x < x2; ++x)
        {
            for (int z = z1; z < z2; ++z)
            {
                for (int y = y1 - 1; y < y2; ++y)
                {
                    LocalPos pos = new LocalPos(x, y, z);
                    StateClient state = this.getState(pos);
                    state.getBlock().getCollision(this, pos, state, bb, list);
                }
            }
        }

        return list;
    }

    private boolean anyBlock(BoundingBox bb, Predicate<BlockClient> pred)
    {
        int x1 = ExtMath.floord(bb.minX);
        int x2 = ExtMath.floord(bb.maxX + 1.0D);
        int y1 = ExtMath.floord(bb.minY);
        int y2 = ExtMath.floord(bb.maxY + 1.0D);
        int z1 = ExtMath.floord(bb.minZ);
        int z2 = ExtMath.floord(bb.maxZ + 1.0D);

        for (int x = x1; x < x2; ++x)
        {
            for (int y = y1; y < y2; ++y)
            {
                for (int z = z1; z < z2; ++z)
                {
                    if (pred.test(this.getState(new LocalPos(x, y, z)).getBlock()))
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public boolean isAnyLiquid(BoundingBox bb)
    {
        return this.anyBlock(bb, BlockClient::isLiquid);
    }

    public boolean isAABBInLiquid(BoundingBox bb)
    {
        return this.anyBlock(bb, BlockClient::isColdLiquid);
    }

    public boolean isMaterialInMolten(BoundingBox bb)
    {
        return this.anyBlock(bb, BlockClient::isHotLiquid);
    }

    /**
     * Adds the flow of every cold liquid the box reaches into to the entity's motion. Returns
     * whether the box is in such a liquid at all.
     */
    public boolean handleLiquidAcceleration(BoundingBox bb, EntityClient entity)
    {
        int x1 = ExtMath.floord(bb.minX);
        int x2 = ExtMath.floord(bb.maxX + 1.0D);
        int y1 = ExtMath.floord(bb.minY);
        int y2 = ExtMath.floord(bb.maxY + 1.0D);
        int z1 = ExtMath.floord(bb.minZ);
        int z2 = ExtMath.floord(bb.maxZ + 1.0D);
        boolean inLiquid = false;
        Vec3 flow = new Vec3(0.0D, 0.0D, 0.0D);

        for (int x = x1; x < x2; ++x)
        {
            for (int y = y1; y < y2; ++y)
            {
                for (int z = z1; z < z2; ++z)
                {
                    LocalPos pos = new LocalPos(x, y, z);
                    StateClient state = this.getState(pos);
                    BlockClient block = state.getBlock();

                    if (block.isColdLiquid())
                    {
                        double level = y + 1 - RegistryDeserializer.BlockLiquidClient.getLiquidHeightPercent(state.getValue(IBlockLiquid.LEVEL));

                        if (y2 >= level)
                        {
                            inLiquid = true;
                            flow = block.getAcceleration(this, pos, entity, flow);
                        }
                    }
                }
            }
        }

        if (flow.x * flow.x + flow.y * flow.y + flow.z * flow.z > 0.0D && entity.isPushedByWater())
        {
            flow = flow.normalize();
            entity.motionX += flow.x * 0.014D;
            entity.motionY += flow.y * 0.014D;
            entity.motionZ += flow.z * 0.014D;
        }

        return inLiquid;
    }

    public HitPositionClient rayTraceBlocks(Vec3 start, Vec3 end)
    {
        return this.rayTraceBlocks(start, end, false, false, false);
    }

    /**
     * Walks the blocks along the segment, at most 200 of them, and returns the first hit. With
     * ignoreNoBox, blocks without a collision box are passed over; with returnLast, a miss
     * reports the last block passed that could not be hit.
     */
    public HitPositionClient rayTraceBlocks(Vec3 start, Vec3 end, boolean liquids, boolean ignoreNoBox, boolean returnLast)
    {
        if (Double.isNaN(start.x) || Double.isNaN(start.y) || Double.isNaN(start.z) || Double.isNaN(end.x) || Double.isNaN(end.y) || Double.isNaN(end.z))
        {
            return null;
        }

        int ex = ExtMath.floord(end.x);
        int ey = ExtMath.floord(end.y);
        int ez = ExtMath.floord(end.z);
        int x = ExtMath.floord(start.x);
        int y = ExtMath.floord(start.y);
        int z = ExtMath.floord(start.z);
        LocalPos pos = new LocalPos(x, y, z);
        StateClient state = this.getState(pos);

        if ((!ignoreNoBox || state.getCollision() != null) && state.getBlock() != BlockMapping.air && state.getBlock().canRayTrace(state, liquids))
        {
            HitPositionClient hit = state.getBlock().rayTrace(this, pos, start, end);

            if (hit != null)
            {
                return hit;
            }
        }

        HitPositionClient last = null;

        for (int n = 200; n-- >= 0;)
        {
            if (x == ex && y == ey && z == ez)
            {
                return returnLast ? last : null;
            }

            boolean stepX = true;
            boolean stepY = true;
            boolean stepZ = true;
            double nx = 999.0D;
            double ny = 999.0D;
            double nz = 999.0D;

            if (ex > x)
            {
                nx = x + 1.0D;
            }
            else if (ex < x)
            {
                nx = x;
            }
            else
            {
                stepX = false;
            }

            if (ey > y)
            {
                ny = y + 1.0D;
            }
            else if (ey < y)
            {
                ny = y;
            }
            else
            {
                stepY = false;
            }

            if (ez > z)
            {
                nz = z + 1.0D;
            }
            else if (ez < z)
            {
                nz = z;
            }
            else
            {
                stepZ = false;
            }

            double tx = 999.0D;
            double ty = 999.0D;
            double tz = 999.0D;
            double dx = end.x - start.x;
            double dy = end.y - start.y;
            double dz = end.z - start.z;

            if (stepX)
            {
                tx = (nx - start.x) / dx;
            }

            if (stepY)
            {
                ty = (ny - start.y) / dy;
            }

            if (stepZ)
            {
                tz = (nz - start.z) / dz;
            }

            tx = tx == -0.0D ? -1.0E-4D : tx;
            ty = ty == -0.0D ? -1.0E-4D : ty;
            tz = tz == -0.0D ? -1.0E-4D : tz;
            Side side;

            // The nearest of the three next block faces is crossed first.
            if (tx < ty && tx < tz)
            {
                side = ex > x ? Side.WEST : Side.EAST;
                start = new Vec3(nx, start.y + dy * tx, start.z + dz * tx);
            }
            else if (ty < tz)
            {
                side = ey > y ? Side.DOWN : Side.UP;
                start = new Vec3(start.x + dx * ty, ny, start.z + dz * ty);
            }
            else
            {
                side = ez > z ? Side.NORTH : Side.SOUTH;
                start = new Vec3(start.x + dx * tz, start.y + dy * tz, nz);
            }

            x = ExtMath.floord(start.x) - (side == Side.EAST ? 1 : 0);
            y = ExtMath.floord(start.y) - (side == Side.UP ? 1 : 0);
            z = ExtMath.floord(start.z) - (side == Side.SOUTH ? 1 : 0);
            pos = new LocalPos(x, y, z);
            state = this.getState(pos);

            if (!ignoreNoBox || state.getCollision() != null)
            {
                if (state.getBlock() != BlockMapping.air && state.getBlock().canRayTrace(state, liquids))
                {
                    HitPositionClient hit = state.getBlock().rayTrace(this, pos, start, end);

                    if (hit != null)
                    {
                        return hit;
                    }
                }
                else
                {
                    last = new HitPositionClient(HitPositionClient.ObjectType.MISS, start, side, pos);
                }
            }
        }

        return returnLast ? last : null;
    }

    // ---- effects ----

    public void clientParticle(ParticleType type, double x, double y, double z)
    {
        this.clientParticle(type, x, y, z, 0);
    }

    /**
     * Spawned around the entity in view; the renderer drops most kinds further than 16 blocks
     * away from it.
     */
    public void clientParticle(ParticleType type, double x, double y, double z, int data)
    {
        this.gm.effectRenderer.spawnParticle(this.gm.getRenderViewEntity(), type, x, y, z, data);
    }

    public void clientSound(String sound, double x, double y, double z, float volume)
    {
        this.gm.getSoundManager().playSound(new Sound(sound, volume, (float)x, (float)y, (float)z));
    }

    // ---- time ----

    public long getOrbit()
    {
        return this.orbit;
    }

    public void setOrbit(long orbit)
    {
        this.orbit = orbit;
    }

    public long getRotation()
    {
        return this.rotation;
    }

    public void setRotation(long rotation)
    {
        this.rotation = rotation;
    }

    public long getEpoch()
    {
        return this.epoch;
    }

    public void setEpoch(long epoch)
    {
        this.epoch = epoch;
    }

    public String formatEpoch()
    {
        return DimensionClient.formatEpoch(this.epoch, this.dimension, true);
    }

    public String formatEpochSimple()
    {
        return DimensionClient.formatEpoch(this.epoch, this.dimension, false);
    }

    // ---- weather and climate ----

    public float getRainStrength()
    {
        return this.rain;
    }

    public void setRainStrength(float strength)
    {
        this.rain = strength;
    }

    public float getDarkness()
    {
        return this.darkness;
    }

    public void setDarkness(float dark)
    {
        this.darkness = dark;
    }

    public float getFogStrength()
    {
        return this.fog;
    }

    public void setFogStrength(float strength)
    {
        this.fog = strength;
    }

    /**
     * The offset the weather adds to the temperature of the whole world, in Kelvin.
     */
    public void setTemperature(float temp)
    {
        this.temp = temp;
    }

    /**
     * Base temperature of the dimension plus the weather offset and the offset of the column
     * that came with the chunk data.
     */
    public float getTemperatureK(LocalPos pos)
    {
        return this.dimension.getTemperature() + this.temp + this.getChunk(pos).getOffset(pos);
    }

    public float getTemperatureC(LocalPos pos)
    {
        return this.getTemperatureK(pos) + Constants.ABSOLUTE_ZERO;
    }

    public double getGravity()
    {
        return this.gravity;
    }

    /**
     * Takes over the gravity factor the server sent. Dimension gravity is in m/s², so Earth's 9.81
     * at factor 1 gives 0.981.
     */
    public void updatePhysics()
    {
        this.gravity = this.gm.gravity * this.dimension.getGravity() / 10.0F;
    }
}
