/*
 * Serves as a placeholder chunk with a fixed column shape taken from the dimension: filler below
 * the liquid level, one layer of liquid at sea level minus one, and air above. All mutators in
 * this class do nothing, entity and tile lookups return nothing, light and offsets read as 0, and
 * isDummy reports true. Precipitation always lands just above the liquid layer.
 */
package client.world;

import client.block.BlockClient;
import client.block.TileEntityClient;
import client.entity.EntityClient;
import client.init.BlockMapping;

import common.util.BoundingBox;
import common.util.LocalPos;

import java.util.List;
import java.util.function.Predicate;

public class ChunkEmpty extends ChunkClient
{
    private final int liquidY;
    private final StateClient liquid;
    private final BlockClient liquidBlock;
    private final StateClient dummy;
    private final BlockClient dummyBlock;

    public ChunkEmpty(WorldClient world, boolean out)
    {
        super(world, 0, 0, out);
        // With sea level 64, liquid sits at 63, filler at 62 and below, air from 64, and
        // precipitation at 64.
        this.liquidY = world.dimension.getSeaLevel() - 1;
        this.liquid = out ? BlockMapping.air.getState() : world.dimension.getLiquid();
        this.liquidBlock = this.liquid.getBlock();
        // Reuses the base filler, so an out chunk reads as air in every layer.
        this.dummyBlock = this.fillerBlock;
        this.dummy = this.dummyBlock.getState();
    }

    public BlockClient getBlock(LocalPos pos)
    {
        return pos.getY() < this.liquidY ? this.dummyBlock : (pos.getY() == this.liquidY ? this.liquidBlock : BlockMapping.air);
    }

    public int getLight(LocalPos pos)
    {
        return 0;
    }

    public void setLight(LocalPos pos, int value)
    {
    }

    public void addEntity(EntityClient entity)
    {
    }

    public void removeEntity(EntityClient entity)
    {
    }

    public TileEntityClient getTileEntity(LocalPos pos, boolean create)
    {
        return null;
    }

    public void addTileEntity(LocalPos pos, TileEntityClient tile)
    {
    }

    public void removeTileEntity(LocalPos pos)
    {
    }

    public void getEntities(EntityClient exclude, BoundingBox bb, List<EntityClient> list, Predicate <? super EntityClient > pred)
    {
    }

    public <T extends EntityClient> void getEntities(Class<? extends T > clazz, BoundingBox bb, List<T> list, Predicate <? super T > pred)
    {
    }

    public boolean isDummy()
    {
        return true;
    }

    public boolean isEmpty(int bottom, int top)
    {
        // A range counts as non-empty only if it reaches Y 0 or above and starts at or below the
        // liquid level, e.g. 0..15 with liquidY 63 is non-empty but 80..95 is empty; a range
        // entirely below 0 counts as empty even though filler is returned there.
        if (top >= 0 && bottom <= this.liquidY)
        {
            return false;
        }

        return true;
    }

    public StateClient getState(LocalPos pos)
    {
        return pos.getY() < this.liquidY ? this.dummy : (pos.getY() == this.liquidY ? this.liquid : BlockMapping.air.getState());
    }

    public StateClient setState(LocalPos pos, StateClient state)
    {
        return null;
    }

    public LocalPos getPrecipitation(LocalPos pos)
    {
        return new LocalPos(pos.getX(), this.liquidY + 1, pos.getZ());
    }

    public void onChunkUnload()
    {
    }

    public void setData(byte[] data, int[] extend, boolean biomes)
    {
    }

    public float getOffset(LocalPos pos)
    {
        return 0.0F;
    }
}
