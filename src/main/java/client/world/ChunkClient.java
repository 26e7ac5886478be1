/*
 * Holds one client-side chunk column: up to 192 sections addressed by section index plus 96 (world
 * Y -1536 to 1535), a per-column precipitation-height cache, tile entities keyed by position, and
 * entities split into 32 vertical buckets. Where no section exists, blocks read as the filler
 * below Y 0 and as air above it, and writes create a section only when the new block differs from
 * that default. setData(byte[],...) loads sections in bulk from a packed byte stream, while
 * setState applies single changes and keeps tile entities in step through the owning WorldClient.
 * bottom and top record the lowest and highest section base Y ever stored, and they bound the
 * precipitation scan.
 */
package client.world;

import client.block.BlockClient;
import client.block.TileEntityClient;
import client.entity.EntityClient;
import client.init.BlockMapping;
import client.init.RegistryDeserializer;

import common.log.Log;
import common.util.BoundingBox;
import common.util.ExtMath;
import common.util.InheritanceMultiMap;
import common.util.LocalPos;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class ChunkClient
{
    /**
     * Section index -96 maps to slot 0 and index 95 to slot 191, so STRIDE covers the full range.
     */
    private static final int OFFSET = 96;
    private static final int STRIDE = 192;
    public final int xPos;
    public final int zPos;
    protected final WorldClient world;
    protected final StateClient filler;
    protected final BlockClient fillerBlock;
    protected final BlockArrayClient[] blocks;
    /**
     * Cached precipitation Y per column at index z<<4 | x; Integer.MIN_VALUE marks an entry as not
     * yet computed.
     */
    protected final int[] precHeight;
    protected final Map<LocalPos, TileEntityClient> tiles;
    /**
     * Bucket n holds entities whose floor(posY / 16) is n, with values below 0 or above 31 clamped
     * into the end buckets.
     */
    protected final InheritanceMultiMap<EntityClient>[] entities;
    /**
     * bottom and top start at MAX and MIN so the first setArray sets both; only clearArrays resets
     * them, and setState never lowers them.
     */
    protected int bottom;
    protected int top;
    /**
     * One float per column (z<<4 | x), filled only by the byte-stream setData when replace is set.
     */
    private final float[] offsets;

    @SuppressWarnings("unchecked")
    public ChunkClient(WorldClient world, int x, int z, boolean out)
    {
        this.blocks = new BlockArrayClient[STRIDE];
        this.precHeight = new int[256];
        this.tiles = new HashMap<LocalPos, TileEntityClient>();
        this.entities = new InheritanceMultiMap[32];
        this.bottom = Integer.MAX_VALUE;
        this.top = Integer.MIN_VALUE;
        this.offsets = new float[256];
        this.world = world;
        this.xPos = x;
        this.zPos = z;
        // Chunks flagged out use air as filler; otherwise the dimension supplies it.
        this.filler = out ? BlockMapping.air.getState() : world.dimension.getFiller();
        this.fillerBlock = this.filler.getBlock();

        for (int y = 0; y < this.entities.length; ++y)
        {
            this.entities[y] = new InheritanceMultiMap<EntityClient>(EntityClient.class);
        }

        Arrays.fill(this.precHeight, Integer.MIN_VALUE);
    }

    /**
     * This constructor leaves world null, the 32 entity slots unfilled, and precHeight at 0 rather
     * than the MIN_VALUE marker, so only block-access methods that never reach world or the entity
     * buckets apply to it.
     */
    public ChunkClient(StateClient filler, int x, int z)
    {
        this.blocks = new BlockArrayClient[STRIDE];
        this.precHeight = new int[256];
        this.tiles = new HashMap<LocalPos, TileEntityClient>();
        this.entities = new InheritanceMultiMap[32];
        this.bottom = Integer.MAX_VALUE;
        this.top = Integer.MIN_VALUE;
        this.offsets = new float[256];
        this.world = null;
        this.xPos = x;
        this.zPos = z;
        this.filler = filler;
        this.fillerBlock = this.filler.getBlock();
    }

    public BlockArrayClient getArray(int y)
    {
        // Takes a section index, not a block Y; indexes outside -96..95 give null and therefore
        // read as the default block.
        return y >= -OFFSET && y < OFFSET ? this.blocks[OFFSET + y] : null;
    }

    protected void setArray(BlockArrayClient array)
    {
        // The slot comes from the array's own base Y, e.g. base -32 gives index -2 and slot 94;
        // bottom and top are kept in block Y (index << 4).
        int y = array.getY() >> 4;
        this.blocks[OFFSET + y] = array;
        y <<= 4;
        this.bottom = (y < this.bottom ? y : this.bottom);
        this.top = (y > this.top ? y : this.top);
    }

    @SuppressWarnings("unused")
    private boolean getOpacity(int x, int y, int z)
    {
        return this.getBlock0(x, y, z).isOpaque();
    }

    protected BlockClient getBlock0(int x, int y, int z)
    {
        BlockArrayClient stor = this.getArray(y >> 4);
        // y is a full block Y here: y >> 4 picks the section and y & 15 the layer inside it, e.g.
        // -1 gives section -1, layer 15.
        return stor != null ? stor.getBlock(x, y & 15, z) : (y < 0 ? this.fillerBlock : BlockMapping.air);
    }

    public StateClient getState(LocalPos pos)
    {
        BlockArrayClient stor = this.getArray(pos.getY() >> 4);
        return stor != null ? stor.get(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15) : (pos.getY() < 0 ? this.filler : BlockMapping.air.getState());
    }

    public BlockClient getBlock(LocalPos pos)
    {
        return this.getBlock0(pos.getX() & 15, pos.getY(), pos.getZ() & 15);
    }

    public StateClient setState(LocalPos pos, StateClient state)
    {
        int x = pos.getX() & 15;
        int y = pos.getY();
        int z = pos.getZ() & 15;
        int o = z << 4 | x;

        // Clears the column's cached precipitation height when the change is at or above one below
        // it, e.g. with 65 cached, any change at Y 64 or higher forces a rescan.
        if (y >= this.precHeight[o] - 1)
        {
            this.precHeight[o] = Integer.MIN_VALUE;
        }

        StateClient old = this.getState(pos);

        // States are compared by identity, matching StateClient.equals; null means nothing
        // changed.
        if (old == state)
        {
            return null;
        }
        else
        {
            BlockClient block = state.getBlock();
            BlockClient oldb = old.getBlock();
            BlockArrayClient stor = this.getArray(y >> 4);

            if (stor == null)
            {
                // Writing air where the missing section already reads as air needs no new section.
                if (block == BlockMapping.air && (y >= 0 || this.fillerBlock == BlockMapping.air))
                {
                    return null;
                }

                // A new section below Y 0 is prefilled with the filler, so its other 4095 cells
                // keep reading as they did before it existed.
                stor = new BlockArrayClient(y >> 4 << 4, y < 0 ? this.filler : null);
                this.setArray(stor);
            }

            stor.set(x, y & 15, z, state);

            // When the block type changes away from a tile-bearing block, the world drops the old
            // tile entity before the new one is considered.
            if (oldb != block && oldb instanceof RegistryDeserializer.BlockTile)
            {
                this.world.removeTileEntity(pos);
            }

            // If the stored block differs from the one requested, for example because its id does
            // not resolve and reads back as air, the change is reported as no change.
            if (stor.getBlock(x, y & 15, z) != block)
            {
                return null;
            }
            else
            {
                TileEntityClient tile;

                // An existing tile entity at this position refreshes its cached block.
                if (oldb instanceof RegistryDeserializer.BlockTile)
                {
                    tile = this.getTileEntity(pos, false);

                    if (tile != null)
                    {
                        tile.resetBlock();
                    }
                }

                // A tile-bearing block gets a tile entity created and registered through the world
                // only if none exists yet; either way its block cache is refreshed.
                if (block instanceof RegistryDeserializer.BlockTile)
                {
                    RegistryDeserializer.BlockTile provider = (RegistryDeserializer.BlockTile)block;
                    tile = this.getTileEntity(pos, false);

                    if (tile == null)
                    {
                        tile = this.createNewTileEntity(provider);
                        this.world.setTileEntity(pos, tile);
                    }

                    if (tile != null)
                    {
                        tile.resetBlock();
                    }
                }

                // The previous state is returned only for a real change; every other path returns
                // null.
                return old;
            }
        }
    }

    public void addEntity(EntityClient entity)
    {
        // Chunk coordinate is floor(pos / 16), e.g. posX -0.5 gives -1. On a mismatch the entity
        // is logged and marked dead but still stored here.
        int x = ExtMath.floord(entity.posX / 16.0D);
        int z = ExtMath.floord(entity.posZ / 16.0D);

        if (x != this.xPos || z != this.zPos)
        {
            Log.TICK.warn("Falsche Position! (" + x + ", " + z + ") sollte (" + this.xPos + ", " + this.zPos + ") sein, " + entity);
            entity.setDead();
        }

        int y = ExtMath.floord(entity.posY / 16.0D);
        entity.addedToChunk = true;
        entity.chunkCoordX = this.xPos;
        entity.chunkCoordY = y;
        entity.chunkCoordZ = this.zPos;

        // chunkCoordY keeps the unclamped value; removeEntity clamps it the same way, so it finds
        // the same bucket.
        if (y < 0)
        {
            y = 0;
        }

        if (y >= this.entities.length)
        {
            y = this.entities.length - 1;
        }

        this.entities[y].add(entity);
    }

    public void removeEntity(EntityClient entity)
    {
        int y = entity.chunkCoordY;

        if (y < 0)
        {
            y = 0;
        }

        if (y >= this.entities.length)
        {
            y = this.entities.length - 1;
        }

        this.entities[y].remove(entity);
    }

    protected TileEntityClient createNewTileEntity(RegistryDeserializer.BlockTile provider)
    {
        return provider.createNewTileEntity();
    }

    public TileEntityClient getTileEntity(LocalPos pos, boolean create)
    {
        // A stored tile that has become invalid is evicted and reported as null. With create, a
        // tile is built only if the block supports one, the result (possibly null) is passed to
        // world.setTileEntity, and that result is returned.
        TileEntityClient tile = this.tiles.get(pos);

        if (tile == null)
        {
            if (create)
            {
                BlockClient block;

                if ((block = this.getBlock(pos)) instanceof RegistryDeserializer.BlockTile)
                {
                    RegistryDeserializer.BlockTile provider = (RegistryDeserializer.BlockTile)block;
                    tile = this.createNewTileEntity(provider);
                }
                else
                {
                    tile = null;
                }

                this.world.setTileEntity(pos, tile);
            }
        }
        else if (tile.isInvalid())
        {
            this.tiles.remove(pos);
            return null;
        }

        return tile;
    }

    public void addTileEntity(LocalPos pos, TileEntityClient tile)
    {
        // World and position are bound before the check, so even a rejected tile has them set; a
        // tile that is replaced is invalidated first.
        tile.setWorld(this.world);
        tile.setPos(pos);

        if (this.getBlock(pos) instanceof RegistryDeserializer.BlockTile)
        {
            if (this.tiles.containsKey(pos))
            {
                this.tiles.get(pos).invalidate();
            }

            tile.validate();
            this.tiles.put(pos, tile);
        }
    }

    public void removeTileEntity(LocalPos pos)
    {
        TileEntityClient tile = this.tiles.remove(pos);

        if (tile != null)
        {
            tile.invalidate();
        }
    }

    /**
     * Hands all tiles and entity buckets to the world for removal; this chunk's own maps are left
     * as they are.
     */
    public void onChunkUnload()
    {
        for (TileEntityClient tile : this.tiles.values())
        {
            this.world.markTileEntityForRemoval(tile);
        }

        for (int n = 0; n < this.entities.length; ++n)
        {
            this.world.unloadEntities(this.entities[n]);
        }
    }

    public void getEntities(EntityClient exclude, BoundingBox bb, List<EntityClient> list, Predicate <? super EntityClient > pred)
    {
        // The box is widened by 2 blocks each way before choosing buckets, e.g. minY 30 and maxY
        // 33 give floor(28/16)=1 and floor(35/16)=2, so buckets 1 and 2 are searched.
        int sy = ExtMath.floord((bb.minY - 2.0D) / 16.0D);
        int ey = ExtMath.floord((bb.maxY + 2.0D) / 16.0D);
        sy = ExtMath.clampi(sy, 0, this.entities.length - 1);
        ey = ExtMath.clampi(ey, 0, this.entities.length - 1);

        for (int y = sy; y <= ey; ++y)
        {
            if (!this.entities[y].isEmpty())
            {
                for (EntityClient entity : this.entities[y])
                {
                    if (entity.getEntityBoundingBox().intersectsWith(bb) && entity != exclude)
                    {
                        if (pred == null || pred.test(entity))
                        {
                            list.add(entity);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the cached Y when known. Otherwise it scans down from top + 15 to a floor of -64, to
     * -1 when bottom is above 0, or to bottom - 1 in between, and caches one above the first
     * stopping block. With no sections, top + 15 is far below the floor, so the loop never runs
     * and -64 is cached.
     */
    public LocalPos getPrecipitation(LocalPos pos)
    {
        int x = pos.getX() & 15;
        int z = pos.getZ() & 15;
        int o = x | z << 4;
        LocalPos loc = new LocalPos(pos.getX(), this.precHeight[o], pos.getZ());

        if (loc.getY() == Integer.MIN_VALUE)
        {
            int y = this.top + 15;
            int min = this.bottom <= -64 ? -64 : (this.bottom > 0 ? -1 : this.bottom - 1);
            loc = new LocalPos(pos.getX(), y, pos.getZ());

            for (; loc.getY() >= min; loc = loc.down())
            {
                BlockClient block = this.getBlock(loc);

                // Non-blocking, non-liquid blocks are passed over. For leaves, block is reassigned
                // to the block above, so the last isLeaves test looks at that upper block: leaves
                // under snow or under more leaves are passed over.
                if (!block.isBlocking() && !block.isLiquid() || block.isLeaves() && (block = this.getBlock(loc.up())).isSnow() || block.isLeaves())
                {
                    continue;
                }

                return new LocalPos(pos.getX(), this.precHeight[o] = loc.getY() + 1, pos.getZ());
            }

            int worldX = pos.getX();
            this.precHeight[o] = -64;
            return new LocalPos(worldX, -64, pos.getZ());
        }
        else
        {
            return new LocalPos(pos.getX(), this.precHeight[o], pos.getZ());
        }
    }

    public InheritanceMultiMap<EntityClient>[] getEntities()
    {
        return this.entities;
    }

    private void clearArrays()
    {
        Arrays.fill(this.blocks, null);
        this.bottom = Integer.MAX_VALUE;
        this.top = Integer.MIN_VALUE;
    }

    /**
     * Steps one section at a time in block Y. A missing section counts as non-empty only below Y 0
     * with a non-air filler.
     */
    public boolean isEmpty(int bottom, int top)
    {
        for (int y = bottom; y <= top; y += 16)
        {
            BlockArrayClient stor = this.getArray(y >> 4);

            if (stor != null ? !stor.isEmpty() : y < 0 && this.fillerBlock != BlockMapping.air)
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Stream layout: for each section index in extend, 4096 little-endian 16-bit ids (8192 bytes),
     * then, if replace is set, 256 little-endian floats (1024 bytes). Two sections with replace
     * therefore read 17408 bytes. Light is then cleared, counts are recomputed, precipitation is
     * invalidated, and every tile refreshes its block.
     */
    public void setData(byte[] data, int[] extend, boolean replace)
    {
        int pos = 0;

        if (replace)
        {
            this.clearArrays();
        }

        for (int cy : extend)
        {
            BlockArrayClient arr = this.getArray(cy);

            if (arr == null)
            {
                // Created with no filler because all 4096 entries are overwritten from the stream
                // right after.
                arr = new BlockArrayClient(cy << 4, null);
                this.setArray(arr);
            }

            char[] blocks = arr.getData();

            for (int k = 0; k < blocks.length; ++k)
            {
                // Low byte first: bytes 0x01, 0x02 give 0x0201 = 513.
                blocks[k] = (char)((data[pos + 1] & 255) << 8 | data[pos] & 255);
                pos += 2;
            }
        }

        for (int cy : extend)
        {
            BlockArrayClient arr = this.getArray(cy);

            if (arr != null)
            {
                arr.clearLight();
            }
        }

        if (replace)
        {
            for (int k = 0; k < this.offsets.length; ++k)
            {
                this.offsets[k] = Float.intBitsToFloat((data[pos + 3] & 255) << 24 | (data[pos + 2] & 255) << 16 | (data[pos + 1] & 255) << 8 | data[pos] & 255);
                pos += 4;
            }
        }

        for (int cy : extend)
        {
            BlockArrayClient arr = this.getArray(cy);

            if (arr != null)
            {
                // The raw writes bypassed set, so the non-air count has to be recomputed here.
                arr.update();
            }
        }

        Arrays.fill(this.precHeight, Integer.MIN_VALUE);

        for (TileEntityClient tile : this.tiles.values())
        {
            tile.resetBlock();
        }
    }

    /**
     * Same section-creation rules as setState, but with no tile-entity or precipitation
     * bookkeeping and no return value.
     */
    public void setData(LocalPos pos, StateClient state)
    {
        int y = pos.getY();

        if (this.getState(pos) == state)
        {
            return;
        }

        BlockArrayClient stor = this.getArray(y >> 4);

        if (stor == null)
        {
            if (state.getBlock() == BlockMapping.air && (y >= 0 || this.fillerBlock == BlockMapping.air))
            {
                return;
            }

            stor = new BlockArrayClient(y >> 4 << 4, y < 0 ? this.filler : null);
            this.setArray(stor);
        }

        stor.set(pos.getX() & 15, y & 15, pos.getZ() & 15, state);
    }

    /**
     * Replaces all sections with the given ones, zeroes the offsets, invalidates precipitation,
     * and drops tile entities from the map without invalidating them.
     */
    public void setData(BlockArrayClient[] data)
    {
        this.clearArrays();

        for (BlockArrayClient arr : data)
        {
            if (arr != null)
            {
                this.setArray(arr);
            }
        }

        Arrays.fill(this.offsets, 0.0F);
        Arrays.fill(this.precHeight, Integer.MIN_VALUE);
        this.tiles.clear();
    }

    public BlockArrayClient[] getData()
    {
        return this.blocks;
    }

    public boolean isDummy()
    {
        return false;
    }

    public float getOffset(LocalPos pos)
    {
        int x = pos.getX() & 15;
        int z = pos.getZ() & 15;
        return this.offsets[z << 4 | x];
    }

    public int getLight(LocalPos pos)
    {
        int x = pos.getX() & 15;
        int y = pos.getY();
        int z = pos.getZ() & 15;
        BlockArrayClient stor = this.getArray(y >> 4);
        return stor == null ? 0 : stor.getLight(x, y & 15, z);
    }

    public void setLight(LocalPos pos, int value)
    {
        int x = pos.getX() & 15;
        int y = pos.getY();
        int z = pos.getZ() & 15;
        BlockArrayClient stor = this.getArray(y >> 4);

        if (stor == null)
        {
            // Storing light creates a section even though no block changes, prefilled with the
            // filler below Y 0.
            stor = new BlockArrayClient(y >> 4 << 4, y < 0 ? this.filler : null);
            this.setArray(stor);
        }

        stor.setLight(x, y & 15, z, value);
    }
}
