/*
 * Keeps one chunk column: its block sections, tile entities, entities and a per-column cache of
 * precipitation heights. Each section sits in a fixed array slot at OFFSET plus its section index
 * and also in a storage list used for iteration; setArray keeps both in step with the bottom and
 * top bounds. setState creates a section when a block needs one, writes it through BlockArray.set,
 * runs the old block's removal hook and tile removal, then the new block's tile creation and
 * addition hook; the world's tile methods call back into addTileEntity. getPrecipitation and
 * getHighestFree scan a column downward between the section bounds.
 */
package server.world;

import common.util.BoundingBox;
import common.util.InheritanceMultiMap;
import common.util.LocalPos;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import server.block.Block;
import server.block.ITileEntityProvider;
import server.entity.Entity;
import server.init.BlockMap;
import server.tileentity.TileEntity;

/**
 * A column of sections addressed by section index y >> 4. A missing section reads as the filler
 * below y 0 and as air from y 0 up, the same way the client's chunk reads it.
 */
public class Chunk
{
    /**
     * Section slots run from -96 to 95, i.e. block y from -1536 to 1535.
     */
    private static final int OFFSET = 96;
    /**
     * Twice OFFSET slots, so slot OFFSET + y holds section index y for y from -96 to 95.
     */
    private static final int STRIDE = 192;

    public final int xPos;
    public final int zPos;
    private final World world;
    private final State filler;
    private final Block fillerBlock;
    private final BlockArray[] blocks = new BlockArray[STRIDE];
    /**
     * The same sections as the slot array, in insertion order; a replaced section is taken out
     * first, so each section index appears once.
     */
    private final List<BlockArray> storage = new ArrayList<BlockArray>();
    /**
     * Cached precipitation y per column at index z << 4 | x; Integer.MIN_VALUE means the value
     * must be computed again.
     */
    private final int[] precHeight = new int[256];
    private final Map<LocalPos, TileEntity> tiles = new HashMap<LocalPos, TileEntity>();
    private final InheritanceMultiMap<Entity> entities = new InheritanceMultiMap<Entity>(Entity.class);
    /**
     * Lowest and highest section base y, MAX_VALUE and MIN_VALUE while no section is set.
     */
    private int bottom = Integer.MAX_VALUE;
    private int top = Integer.MIN_VALUE;

    /**
     * The filler comes from the world's dimension. Sections in data go through setArray, so a
     * later section with the same y replaces an earlier one.
     */
    public Chunk(World world, int x, int z, List<BlockArray> data)
    {
        this.world = world;
        this.xPos = x;
        this.zPos = z;
        this.filler = world.dimension.getFiller();
        this.fillerBlock = this.filler.getBlock();
        Arrays.fill(this.precHeight, Integer.MIN_VALUE);

        if (data != null)
        {
            for (BlockArray arr : data)
            {
                this.setArray(arr);
            }
        }
    }

    public BlockArray getArray(int y)
    {
        // Section indexes outside -96 to 95 give null as empty slots do; y 96 (block y 1536)
        // returns null without touching the array.
        return y >= -OFFSET && y < OFFSET ? this.blocks[OFFSET + y] : null;
    }

    private void setArray(BlockArray array)
    {
        // Converts the section's base block y to its section index, for example base -16 gives
        // index -1 and slot 95.
        int y = array.getY() >> 4;

        if (this.blocks[OFFSET + y] != null)
        {
            this.storage.remove(this.blocks[OFFSET + y]);
        }

        this.blocks[OFFSET + y] = array;
        this.storage.add(array);
        // Back to the base block y, so bottom and top hold block heights: index -1 becomes -16.
        y <<= 4;
        this.bottom = y < this.bottom ? y : this.bottom;
        this.top = y > this.top ? y : this.top;
    }

    public List<BlockArray> getStorage()
    {
        return this.storage;
    }

    /**
     * Base y of the highest section, or Integer.MIN_VALUE without any section.
     */
    public int getTopSegment()
    {
        return this.top;
    }

    /**
     * Base y of the lowest section, or Integer.MAX_VALUE without any section.
     */
    public int getBottomSegment()
    {
        return this.bottom;
    }

    public State getState(LocalPos pos)
    {
        BlockArray stor = this.getArray(pos.getY() >> 4);
        // A missing section reads as the filler below y 0 and as air from 0 up; y -5 with no
        // section returns the filler.
        return stor != null ? stor.get(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15) : (pos.getY() < 0 ? this.filler : BlockMap.air.getState());
    }

    public Block getBlock(LocalPos pos)
    {
        return this.getState(pos).getBlock();
    }

    /**
     * Stores the state and runs the removal and addition hooks of the blocks. Returns the previous
     * state, or null when nothing changed.
     */
    public State setState(LocalPos pos, State state)
    {
        int x = pos.getX() & 15;
        int y = pos.getY();
        int z = pos.getZ() & 15;
        int o = z << 4 | x;

        // A change at or above the block that stopped downfall (precHeight - 1) clears the cached
        // column, and this runs before the no-change check.
        if (y >= this.precHeight[o] - 1)
        {
            this.precHeight[o] = Integer.MIN_VALUE;
        }

        State old = this.getState(pos);

        if (old == state)
        {
            return null;
        }

        Block block = state.getBlock();
        Block oldb = old.getBlock();
        BlockArray stor = this.getArray(y >> 4);

        if (stor == null)
        {
            // Without a section, positions beyond the border are refused, and so is air wherever a
            // missing section already reads as air. Air at y -10 under a stone filler goes on and
            // creates a section so the hole can be stored.
            if (y < -1536 || y >= 1536 || block == BlockMap.air && (y >= 0 || this.fillerBlock == BlockMap.air))
            {
                return null;
            }

            // Rounds down to the section base: y -10 gives -16 and y 20 gives 16. Sections below 0
            // start as the filler, so untouched cells read as they did while the section was
            // missing.
            stor = new BlockArray(y >> 4 << 4, y < 0 ? this.filler : null);
            this.setArray(stor);
        }

        stor.set(x, y & 15, z, state);

        // The removal hook and the tile removal run only when the block changes, not when only the
        // state of the same block does.
        if (oldb != block)
        {
            oldb.onRemoved(this.world, pos, old);

            if (oldb instanceof ITileEntityProvider)
            {
                this.world.removeTileEntity(pos);
            }
        }

        // If onRemoved placed something else here, the method reports null and skips the new
        // block's tile and addition hook.
        if (stor.getBlock(x, y & 15, z) != block)
        {
            return null;
        }

        if (block instanceof ITileEntityProvider provider)
        {
            // An existing tile is kept when only the state changed; a new one is registered
            // through the world, which calls addTileEntity. Either tile gets resetState.
            TileEntity tile = this.getTileEntity(pos, false);

            if (tile == null)
            {
                tile = provider.createNewTileEntity();
                this.world.setTileEntity(pos, tile);
            }

            if (tile != null)
            {
                tile.resetState();
            }
        }

        if (oldb != block)
        {
            block.onAdded(this.world, pos, state);
        }

        return old;
    }

    public void addEntity(Entity entity)
    {
        // The stored chunk coordinates let the world find this chunk again when the entity leaves
        // it.
        entity.addedToChunk = true;
        entity.chunkCoordX = this.xPos;
        entity.chunkCoordZ = this.zPos;
        this.entities.add(entity);
    }

    public void removeEntity(Entity entity)
    {
        this.entities.remove(entity);
    }

    public <T extends Entity> void getEntities(Class<? extends T> clazz, Entity exclude, BoundingBox bb, List<T> list, Predicate<? super T> pred)
    {
        for (Entity entity : this.entities)
        {
            // Results go into the caller's list, so the world can collect from several chunks into
            // one list.
            if (entity != exclude && clazz.isInstance(entity) && entity.getEntityBoundingBox().intersectsWith(bb))
            {
                T value = (T)entity;

                if (pred == null || pred.test(value))
                {
                    list.add(value);
                }
            }
        }
    }

    public TileEntity getTileEntity(LocalPos pos, boolean create)
    {
        TileEntity tile = this.tiles.get(pos);

        if (tile == null)
        {
            // With create set, a missing tile over a tile block is built and registered through
            // the world. An invalid tile is dropped from the map and reported as null.
            if (create && this.getBlock(pos) instanceof ITileEntityProvider provider)
            {
                tile = provider.createNewTileEntity();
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

    /**
     * A tile is kept only over a tile block. A tile already at the position is invalidated before
     * it is replaced.
     */
    public boolean addTileEntity(LocalPos pos, TileEntity tile)
    {
        // World and position are set even when the tile is refused.
        tile.setWorld(this.world);
        tile.setPos(pos);

        if (this.getBlock(pos) instanceof ITileEntityProvider)
        {
            TileEntity old = this.tiles.get(pos);

            // Adding the same tile again does not invalidate it.
            if (old != null && old != tile)
            {
                old.invalidate();
            }

            tile.validate();
            this.tiles.put(pos, tile);
            return true;
        }

        return false;
    }

    public TileEntity removeTileEntity(LocalPos pos)
    {
        TileEntity tile = this.tiles.remove(pos);

        if (tile != null)
        {
            tile.invalidate();
        }

        return tile;
    }

    public Collection<TileEntity> getTiles()
    {
        return this.tiles.values();
    }

    /**
     * Returns the position above the highest block that stops precipitation in this column. The
     * result is cached until a block change in the column resets it.
     */
    public LocalPos getPrecipitation(LocalPos pos)
    {
        // Column index, for example x 3 and z 2 give 35.
        int o = (pos.getZ() & 15) << 4 | pos.getX() & 15;

        if (this.precHeight[o] == Integer.MIN_VALUE)
        {
            // Lowest y to scan: at most down to -64, one below the lowest section when that lies
            // between -64 and 0, and -1 when the lowest section starts above 0 or there is none.
            // Bottom -32 gives -33.
            int min = this.bottom <= -64 ? -64 : (this.bottom > 0 ? -1 : this.bottom - 1);
            // Scanning starts at the top cell of the highest section, or at -64 without sections.
            LocalPos loc = new LocalPos(pos.getX(), this.top == Integer.MIN_VALUE ? -64 : this.top + 15, pos.getZ());
            this.precHeight[o] = -64;

            for (; loc.getY() >= min; loc = loc.down())
            {
                Block block = this.getBlock(loc);

                if (block.isBlocking() || block.isLiquid() || block.isLeaves())
                {
                    // Stores the y above the stopping block: stone at 70 gives 71.
                    this.precHeight[o] = loc.getY() + 1;
                    break;
                }
            }
        }

        return new LocalPos(pos.getX(), this.precHeight[o], pos.getZ());
    }

    /**
     * Returns the lowest position above every non-air block in the column, scanning down from the
     * highest section.
     */
    public LocalPos getHighestFree(LocalPos pos)
    {
        if (this.top != Integer.MIN_VALUE)
        {
            // Only heights from the top of the highest section down to the base of the lowest are
            // scanned.
            for (LocalPos loc = new LocalPos(pos.getX(), this.top + 15, pos.getZ()); loc.getY() >= this.bottom; loc = loc.down())
            {
                if (this.getBlock(loc) != BlockMap.air)
                {
                    return loc.up();
                }
            }
        }

        // Nothing found: 0 when the filler is not air, since missing sections below 0 read as
        // filler, else the bottom of the border.
        return new LocalPos(pos.getX(), this.fillerBlock != BlockMap.air ? 0 : -1536, pos.getZ());
    }
}
