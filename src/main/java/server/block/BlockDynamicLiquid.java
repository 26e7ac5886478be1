package server.block;

import common.util.LocalPos;
import common.util.Random;
import common.util.Side;

import java.util.ArrayList;
import java.util.List;

import server.init.BlockMap;
import server.vars.Vars;
import server.world.State;
import server.world.World;

/**
 * The flowing form of a liquid. It spreads sideways with rising LEVEL and falls with LEVEL 8 and
 * above, and settles back into its still form when nothing changes.
 */
public class BlockDynamicLiquid extends BlockLiquid
{
    private BlockStaticLiquid staticBlock;
    private Block mixBlockBelow;
    /**
     * Counts the source blocks beside the position being ticked.
     */
    private int adjacentSources;

    public BlockDynamicLiquid(boolean hot, int rate)
    {
        super(hot, rate);
    }

    void setStaticBlock(BlockStaticLiquid block)
    {
        this.staticBlock = block;
    }

    public BlockStaticLiquid getStaticBlock()
    {
        return this.staticBlock;
    }

    /**
     * The block made when this hot liquid falls onto a cold one.
     */
    void setMixBlockBelow(Block block)
    {
        this.mixBlockBelow = block;
    }

    /**
     * Hot liquids thin out twice as fast, unless the world lets them flow faster.
     */
    private int getDecay(World worldIn, LocalPos pos)
    {
        return this.isHotLiquid() && !worldIn.isLavaFaster(pos) ? 2 : 1;
    }

    private boolean isInfinite()
    {
        return this.isHotLiquid() ? Vars.mergeHot : Vars.mergeCold;
    }

    private void placeStaticBlock(World worldIn, LocalPos pos, State state)
    {
        worldIn.setState(pos, this.staticBlock.getState().withProperty(LEVEL, state.getValue(LEVEL)), false);
    }

    public void tick(World worldIn, LocalPos pos, State state, Random rand)
    {
        if (!Vars.liquidPhysics)
        {
            this.placeStaticBlock(worldIn, pos, state);
            return;
        }

        int level = state.getValue(LEVEL);
        int decay = this.getDecay(worldIn, pos);
        int rate = this.tickRate(worldIn, pos);

        if (level > 0)
        {
            int min = -100;
            this.adjacentSources = 0;

            for (Side side : Side.HORIZONTAL)
            {
                min = this.checkAdjacentBlock(worldIn, pos.offset(side), min);
            }

            // A column is fed from above: falling liquid keeps its level, anything else becomes
            // falling liquid.
            int newLevel = min + decay;

            if (newLevel >= 8 || min < 0)
            {
                newLevel = -1;
            }

            int above = getLevel(worldIn, pos.up(), this);

            if (above >= 0)
            {
                newLevel = above >= 8 ? above : above + 8;
            }

            // Two sources side by side make a new one on solid ground or above a source, if the
            // infinite option is on for this kind.
            if (this.adjacentSources >= 2 && this.isInfinite())
            {
                State below = worldIn.getState(pos.down());

                if (below.getBlock().isBlocking() && !below.getBlock().isLiquid())
                {
                    newLevel = 0;
                }
                else if (getLevel(worldIn, pos.down(), this) == 0)
                {
                    newLevel = 0;
                }
            }

            if (newLevel == level)
            {
                this.placeStaticBlock(worldIn, pos, state);
            }
            else
            {
                level = newLevel;

                if (newLevel < 0)
                {
                    worldIn.setBlockToAir(pos);
                }
                else
                {
                    state = state.withProperty(LEVEL, newLevel);
                    worldIn.setState(pos, state, false);
                    worldIn.scheduleUpdate(pos, this, rate);
                    worldIn.notifyNeighborsOfStateChange(pos, this);
                }
            }
        }
        else
        {
            this.placeStaticBlock(worldIn, pos, state);
        }

        if (level < 0)
        {
            return;
        }

        LocalPos down = pos.down();
        State below = worldIn.getState(down);

        if (this.canFlowInto(worldIn, down, below))
        {
            // Hot liquid falling onto cold liquid hardens it instead of flowing.
            if (this.mixBlockBelow != null && below.getBlock().isColdLiquid())
            {
                worldIn.setState(down, this.mixBlockBelow.getState());
                this.triggerMixEffects(worldIn, down);
                return;
            }

            this.tryFlowInto(worldIn, down, below, level >= 8 ? level : level + 8);
        }
        else if (level == 0 || this.isBlocked(worldIn, down, below))
        {
            int next = level >= 8 ? 1 : level + decay;

            if (next >= 8)
            {
                return;
            }

            for (Side side : this.getPossibleFlowDirections(worldIn, pos))
            {
                LocalPos loc = pos.offset(side);
                this.tryFlowInto(worldIn, loc, worldIn.getState(loc), next);
            }
        }
    }

    /**
     * Returns the smallest level seen so far, counting falling liquid as a source.
     */
    private int checkAdjacentBlock(World worldIn, LocalPos pos, int currentMin)
    {
        int i = getLevel(worldIn, pos, this);

        if (i < 0)
        {
            return currentMin;
        }

        if (i == 0)
        {
            ++this.adjacentSources;
        }

        if (i >= 8)
        {
            i = 0;
        }

        return currentMin >= 0 && i >= currentMin ? currentMin : i;
    }

    private void tryFlowInto(World worldIn, LocalPos pos, State state, int level)
    {
        if (this.canFlowInto(worldIn, pos, state))
        {
            if (state.getBlock() != BlockMap.air)
            {
                // Hot liquids burn what they replace, cold ones wash it out as its drops.
                if (this.isHotLiquid())
                {
                    this.triggerMixEffects(worldIn, pos);
                }
                else
                {
                    state.getBlock().drop(worldIn, pos, state, 0, null);
                }
            }

            worldIn.setState(pos, this.getState().withProperty(LEVEL, level), true);
        }
    }

    /**
     * Blocks that stop liquids, like ladders or any blocking block.
     */
    private boolean isBlocked(World worldIn, LocalPos pos, State state)
    {
        Block block = state.getBlock();
        return block != BlockMap.air && !block.isLiquid() && block.canBlockLiquids();
    }

    /**
     * No liquid flows into its own kind or into a hot liquid; hot liquids may flow into cold ones.
     */
    private boolean canFlowInto(World worldIn, LocalPos pos, State state)
    {
        Block block = state.getBlock();

        if (block.isLiquid() && (block.isHotLiquid() || block.isHotLiquid() == this.isHotLiquid()))
        {
            return false;
        }

        return !this.isBlocked(worldIn, pos, state);
    }

    /**
     * Distance to the nearest drop along open ground, at most 4 blocks (2 for hot liquids), not
     * going back the way it came.
     */
    private int getSlopeDistance(World worldIn, LocalPos pos, int distance, Side from)
    {
        int best = 1000;
        int max = this.isHotLiquid() ? 2 : 4;

        for (Side side : Side.HORIZONTAL)
        {
            if (side == from)
            {
                continue;
            }

            LocalPos loc = pos.offset(side);
            State state = worldIn.getState(loc);

            if (!this.isBlocked(worldIn, loc, state) && getLevel(worldIn, loc, this) != 0)
            {
                if (!this.isBlocked(worldIn, loc.down(), worldIn.getState(loc.down())))
                {
                    return distance;
                }

                if (distance < max)
                {
                    int d = this.getSlopeDistance(worldIn, loc, distance + 1, side.getOpposite());

                    if (d < best)
                    {
                        best = d;
                    }
                }
            }
        }

        return best;
    }

    /**
     * The sides leading to the nearest drop, or all open sides if none is near.
     */
    private List<Side> getPossibleFlowDirections(World worldIn, LocalPos pos)
    {
        int best = 1000;
        List<Side> sides = new ArrayList<Side>();

        for (Side side : Side.HORIZONTAL)
        {
            LocalPos loc = pos.offset(side);
            State state = worldIn.getState(loc);

            if (!this.isBlocked(worldIn, loc, state) && getLevel(worldIn, loc, this) != 0)
            {
                int d = this.isBlocked(worldIn, loc.down(), worldIn.getState(loc.down())) ? this.getSlopeDistance(worldIn, loc, 1, side.getOpposite()) : 0;

                if (d < best)
                {
                    sides.clear();
                }

                if (d <= best)
                {
                    sides.add(side);
                    best = d;
                }
            }
        }

        return sides;
    }

    /**
     * A new flowing block starts flowing one tick rate later unless it mixed right away.
     */
    public void onAdded(World worldIn, LocalPos pos, State state)
    {
        if (!this.checkForMixing(worldIn, pos, state))
        {
            worldIn.scheduleUpdate(pos, this, this.tickRate(worldIn, pos));
        }
    }
}
