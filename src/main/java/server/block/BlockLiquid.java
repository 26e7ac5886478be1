/*
 * Base for liquid blocks whose state carries LEVEL, a hot or cold flag and a tick rate.
 * getFlowVector turns neighbouring levels into a push that getAcceleration adds to an entity's
 * motion. On add and on neighbour change, a liquid with mix blocks that touches a cold liquid is
 * replaced by a mix block. An optional ice block and freeze temperature drive freezing in postGen
 * and canFreeze. Liquids only count as the same liquid when they share the hot or cold flag.
 */
package server.block;

import common.data.IBlockLiquid;
import common.data.ItemControl;
import common.data.ParticleType;
import common.util.BoundingBox;
import common.util.LocalPos;
import common.util.Pair;
import common.util.Random;
import common.util.Side;
import common.util.Vec3;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import server.entity.Entity;
import server.init.LeavesType;
import server.init.SoundsAll;
import server.item.Item;
import server.vars.Vars;
import server.world.IBlockArea;
import server.world.State;
import server.world.World;
import server.worldgen.IMutableArea;

public abstract class BlockLiquid extends Block implements IBlockLiquid
{
    public static final List<Pair<BlockStaticLiquid, BlockDynamicLiquid>> LIQUIDS = new ArrayList<>();
    /**
     * IdentityHashMap keys by item object identity, not equals.
     */
    public static final Map<Item, BlockStaticLiquid> BUCKETS = new IdentityHashMap<>();

    /**
     * Levels 8 and above count as 0, so results run from 1/9 to 8/9; level 3 gives 4/9.
     */
    public static float getLiquidHeightPercent(int level)
    {
        if (level >= 8)
        {
            level = 0;
        }

        return (float)(level + 1) / 9.0F;
    }

    /**
     * Gives -1 when the block is not a liquid or is a liquid of the other temperature class.
     */
    public static int getLevel(IBlockArea worldIn, LocalPos pos, BlockLiquid block)
    {
        Block material = worldIn.getState(pos).getBlock();
        return material.isLiquid() && material.isHotLiquid() == block.isHotLiquid() ? worldIn.getState(pos).getValue(LEVEL) : -1;
    }

    private static int getEffectiveFlowDecay(World worldIn, LocalPos pos, BlockLiquid block)
    {
        int i = getLevel(worldIn, pos, block);
        // Levels of 8 and above read as 0, and -1 passes through unchanged.
        return i >= 8 ? 0 : i;
    }

    /**
     * A liquid of the same class is never solid. Otherwise UP always counts as solid, and any
     * other side counts only if the block is opaque.
     */
    private static boolean isBlockSolid(World worldIn, LocalPos pos, Side side, BlockLiquid block)
    {
        Block material = worldIn.getState(pos).getBlock();

        if (material.isLiquid() && (material.isHotLiquid() == block.isHotLiquid()))
            return false;
        else return side == Side.UP || material.isOpaque();
    }

    /**
     * Each horizontal same-class neighbour adds its offset times (its decay minus this one's). At
     * decay 2 with 5 to the east, that adds (3, 0, 0), pointing toward the higher level number. y
     * stays 0 in this loop because the offsets are horizontal.
     */
    public static Vec3 getFlowVector(World worldIn, LocalPos pos, BlockLiquid block)
    {
        Vec3 flow = new Vec3(0, 0, 0);
        int i = getEffectiveFlowDecay(worldIn, pos, block);

        for (Side side : Side.HORIZONTAL)
        {
            LocalPos loc = pos.offset(side);
            int j = getEffectiveFlowDecay(worldIn, loc, block);

            if (j < 0)
            {
                // Blocking neighbours add nothing. An open neighbour adds something only if
                // same-class liquid lies under it.
                if (worldIn.getState(loc).getBlock().isBlocking())
                    continue;

                // An open neighbour with liquid below pulls by belowDecay - (i - 8): at level 2 above a
                // source, that is 0 - (2 - 8) = 6, toward the drop.
                int belowDecay = getEffectiveFlowDecay(worldIn, loc.down(), block);

                if (belowDecay >= 0)
                {
                    int k = belowDecay - (i - 8);
                    flow = flow.add((loc.getX() - pos.getX()) * k, (loc.getY() - pos.getY()) * k, (loc.getZ() - pos.getZ()) * k);
                }
            }
            else if (j >= 0)
            {
                int l = j - i;
                flow = flow.add((loc.getX() - pos.getX()) * l, (loc.getY() - pos.getY()) * l, (loc.getZ() - pos.getZ()) * l);
            }
        }

        // Reads this cell's LEVEL directly. At 8 or more, a solid neighbour or a solid block above
        // one tilts the flow steeply down: (1, 0, 0) becomes (1, -6, 0) before the final
        // normalize.
        if (worldIn.getState(pos).getValue(LEVEL) >= 8)
        {
            for (Side side : Side.HORIZONTAL)
            {
                LocalPos loc = pos.offset(side);

                if (isBlockSolid(worldIn, loc, side, block) || isBlockSolid(worldIn, loc.up(), side, block))
                {
                    flow = flow.normalize().add(0.0D, -6.0D, 0.0D);
                    break;
                }
            }
        }

        // Normalized, so getAcceleration adds a direction only, not the size of the level
        // differences.
        return flow.normalize();
    }

    private final boolean hot;
    protected final int flowRate;
    private Item bucket;
    /**
     * Set together with freezeTemp by setIceBlock; while null, postGen never freezes.
     */
    protected Block iceBlock;
    protected float freezeTemp;
    /**
     * While null, checkForMixing does nothing; setMixBlocks makes the partial block default to the
     * full one.
     */
    protected Block mixBlockFull;
    protected Block mixBlockPartial;

    public BlockLiquid(boolean hot, int rate)
    {
        super(LEVEL);
        this.setDefaultState(this.getBaseState().withProperty(LEVEL, 0));
        this.setBlockBounds(0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
        this.setNoCube();
        this.setXrayVisible();
        this.setReplaceable();
        this.hot = hot;
        this.flowRate = rate;
    }

    @Override
    public boolean canRayTrace(State state, boolean liquid)
    {
        // Only level-0 cells are hit, and only when the trace asks for liquids.
        if (liquid && state.getValue(LEVEL) == 0)
            return true;

        return false;
    }

    @Override
    public BoundingBox getCollisionBox(State state)
    {
        // No collision box, so entities move through the liquid.
        return null;
    }

    @Override
    public Vec3 getAcceleration(World worldIn, LocalPos pos, Entity entityIn, Vec3 motion)
    {
        return motion.add(getFlowVector(worldIn, pos, this));
    }

    public void setBucket(Item item)
    {
        this.bucket = item;
    }

    public void setIceBlock(Block block, float temp)
    {
        this.iceBlock = block;
        this.freezeTemp = temp;
    }

    public Block getIceBlock()
    {
        return this.iceBlock;
    }

    public float getFreezeTemp()
    {
        return this.freezeTemp;
    }

    void setMixBlocks(Block full, Block partial)
    {
        this.mixBlockFull = full;
        this.mixBlockPartial = partial == null ? full : partial;
    }

    public Item getBucket()
    {
        return this.bucket;
    }

    public boolean isPassable(IBlockArea worldIn, LocalPos pos)
    {
        // Cold liquids are passable and hot ones are not.
        return !this.isHotLiquid();
    }

    public Item getDrop(State state, Random rand, int fortune)
    {
        return null;
    }

    protected int getDropAmount(Random random)
    {
        return 0;
    }

    public int tickRate(World worldIn, LocalPos pos)
    {
        // A negative rate is used as its magnitude, divided by 3 where isLavaFaster holds: -30
        // gives 30, or 10.
        return this.flowRate >= 0 ? this.flowRate : worldIn.isLavaFaster(pos) ? -this.flowRate / 3 : -this.flowRate;
    }

    public void onAdded(World worldIn, LocalPos pos, State state)
    {
        checkForMixing(worldIn, pos, state);
    }

    public void onUpdate(World worldIn, LocalPos pos, State state, Block neighborBlock)
    {
        checkForMixing(worldIn, pos, state);
    }

    public boolean checkForMixing(World worldIn, LocalPos pos, State state)
    {
        // Reports true even though nothing changed; onAdded and onUpdate ignore the result.
        if (!Vars.liquidPhysics)
            return true;

        if (this.mixBlockFull != null)
        {
            boolean flag = false;

            for (Side side : Side.values())
            {
                // Cold liquid on any of the five sides except below triggers mixing.
                if (side != Side.DOWN && worldIn.getState(pos.offset(side)).getBlock().isColdLiquid())
                {
                    flag = true;
                    break;
                }
            }

            if (flag)
            {
                int i = state.getValue(LEVEL).intValue();

                // Level 0 becomes the full mix block and levels 1 to 4 the partial one. Level 5
                // and above stay liquid and return false.
                if (i == 0)
                {
                    worldIn.setState(pos, this.mixBlockFull.getState());
                    this.triggerMixEffects(worldIn, pos);
                    return true;
                }

                if (i <= 4)
                {
                    worldIn.setState(pos, this.mixBlockPartial.getState());
                    this.triggerMixEffects(worldIn, pos);
                    return true;
                }
            }

            return false;
        }

        return false;
    }

    protected void triggerMixEffects(World worldIn, LocalPos pos)
    {
        double x = (double)pos.getX();
        double y = (double)pos.getY();
        double z = (double)pos.getZ();
        worldIn.sendSound(SoundsAll.FIZZ, x + 0.5D, y + 0.5D, z + 0.5D, 0.5F);

        // Eight smoke particles at random x and z within the cell, 1.2 above its base.
        for (int i = 0; i < 8; ++i)
        {
            worldIn.spawnParticles(ParticleType.SMOKE, x + Math.random(), y + 1.2D, z + Math.random());
        }
    }

    public boolean hasRegisteredItem()
    {
        return false;
    }

    public String getBlockAction(ItemControl action)
    {
        return null;
    }

    protected boolean canFreeze(World world, LocalPos pos, State state)
    {
        if (world.getTemperatureC(pos) <= this.freezeTemp && state.getValue(LEVEL) == 0)
        {
            // Freezing needs at least one horizontal neighbour that is not a liquid; a cell with
            // liquid on all four sides stays liquid.
            return world.getState(pos.west()).getBlock().isLiquid() && world.getState(pos.east()).getBlock().isLiquid() && world.getState(pos.north()).getBlock().isLiquid() && world.getState(pos.south()).getBlock().isLiquid() ? false : true;
        }
        return false;
    }

    public boolean isLiquid()
    {
        return true;
    }

    public boolean isColdLiquid()
    {
        return !this.hot;
    }

    public boolean isHotLiquid()
    {
        return this.hot;
    }

    public boolean postGen(IMutableArea world, LocalPos pos, State state, float degC, LeavesType leaves)
    {
        if (this.iceBlock == null)
            return false;

        Block block = world.getState(pos.up()).getBlock();
        // Uses the temperature passed by generation, not the world's, and only freezes level-0
        // cells under a block that is neither opaque nor liquid.
        if (!block.isOpaque() && !block.isLiquid() && degC <= this.freezeTemp && state.getValue(LEVEL) == 0)
        {
            world.setState(pos, this.iceBlock.getState());
            return true;
        }

        return false;
    }
}
