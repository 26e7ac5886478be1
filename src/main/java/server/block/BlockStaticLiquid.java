/*
 * Still form of a liquid, paired at construction with its flowing block. A neighbour update that
 * does not mix the liquid swaps it for the flowing block at the same LEVEL and schedules that
 * block's tick. tick can spread fire upward or beside the pool when a fire block is set and both
 * fire variables are on, then freeze the surface when an ice block is set. The ice and mix setters
 * also update the flowing block, and setBucket records the item in BUCKETS.
 */
package server.block;

import common.util.LocalPos;
import common.util.Random;
import common.util.Side;

import server.init.BlockMap;
import server.item.Item;
import server.vars.Vars;
import server.world.State;
import server.world.World;

public class BlockStaticLiquid extends BlockLiquid
{
    private final BlockDynamicLiquid dynamicBlock;
    private Block fireBlock;

    public BlockStaticLiquid(boolean hot, int rate, BlockDynamicLiquid flowing)
    {
        super(hot, rate);
        this.dynamicBlock = flowing;
        // Registers itself as the flowing block's still form, so each block of the pair knows the
        // other.
        flowing.setStaticBlock(this);
    }

    public void setIceBlock(Block b, float temp)
    {
        super.setIceBlock(b, temp);
        this.dynamicBlock.setIceBlock(b, temp);
        this.setTicked();
    }

    public void setFireBlock(Block b)
    {
        this.fireBlock = b;
        this.setTicked();
    }

    /**
     * Only hot liquids accept mix blocks; the flowing form also gets the block used below it.
     */
    public void setMixBlocks(Block full, Block partial, Block below)
    {
        if (this.isColdLiquid())
        {
            throw new IllegalArgumentException("Kann keine Mischbl\u00f6cke auf kalte Fl\u00fcssigkeiten anwenden");
        }
        else
        {
            this.setMixBlocks(full, partial);
            this.dynamicBlock.setMixBlocks(full, partial);
            this.dynamicBlock.setMixBlockBelow(below);
        }
    }

    public void setBucket(Item item)
    {
        super.setBucket(item);
        BUCKETS.put(item, this);
    }

    public BlockDynamicLiquid getFlowingBlock()
    {
        return this.dynamicBlock;
    }

    public void onUpdate(World worldIn, LocalPos pos, State state, Block neighborBlock)
    {
        if (!this.checkForMixing(worldIn, pos, state))
        {
            this.updateLiquid(worldIn, pos, state);
        }
    }

    private void updateLiquid(World worldIn, LocalPos pos, State state)
    {
        // Keeps LEVEL so the flowing block continues at the same depth, then schedules its update
        // after this block's tick rate.
        worldIn.setState(pos, this.dynamicBlock.getState().withProperty(LEVEL, state.getValue(LEVEL)), false);
        worldIn.scheduleUpdate(pos, this.dynamicBlock, this.tickRate(worldIn, pos));
    }

    public void tick(World worldIn, LocalPos pos, State state, Random rand)
    {
        if (this.fireBlock != null && Vars.lavaFire && Vars.fire)
        {
            // A positive draw walks that many steps upward looking for air to set on fire; a draw
            // of zero instead tries three spots level with the liquid.
            int i = rand.zrange(3);

            if (i > 0)
            {
                LocalPos walkPos = pos;

                for (int j = 0; j < i; ++j)
                {
                    // Each step rises one block and shifts x and z by zrange(3) - 1. Air next to
                    // anything burnable catches fire and ends the tick, a blocking block ends the
                    // walk, and other blocks are passed through.
                    walkPos = walkPos.add(rand.zrange(3) - 1, 1, rand.zrange(3) - 1);
                    Block block = worldIn.getState(walkPos).getBlock();

                    if (block == BlockMap.air)
                    {
                        if (this.isSurroundingBlockFlammable(worldIn, walkPos))
                        {
                            worldIn.setState(walkPos, this.fireBlock.getState());
                            // Returning here, or at the blocking case, also skips the freeze check
                            // below for this tick.
                            return;
                        }
                    }
                    else if (block.isBlocking())
                    {
                        return;
                    }
                }
            }
            else
            {
                for (int k = 0; k < 3; ++k)
                {
                    LocalPos spotPos = pos.add(rand.zrange(3) - 1, 0, rand.zrange(3) - 1);

                    // Fire goes into the air above a burnable spot, and each of the three tries
                    // can place one.
                    if (worldIn.isAirBlock(spotPos.up()) && this.getCanBlockBurn(worldIn, spotPos))
                    {
                        worldIn.setState(spotPos.up(), this.fireBlock.getState());
                    }
                }
            }
        }

        if (this.iceBlock != null)
        {
            Block above = worldIn.getState(pos.up()).getBlock();

            if (!above.isOpaque() && !above.isLiquid() && this.canFreeze(worldIn, pos, state))
            {
                worldIn.setState(pos, this.iceBlock.getState());
            }
        }
    }

    /**
     * True if the block across any Side value can burn, where burning means an encouragement above
     * zero.
     */
    protected boolean isSurroundingBlockFlammable(World worldIn, LocalPos pos)
    {
        for (Side side : Side.values())
        {
            if (this.getCanBlockBurn(worldIn, pos.offset(side)))
            {
                return true;
            }
        }

        return false;
    }

    private boolean getCanBlockBurn(World worldIn, LocalPos pos)
    {
        return worldIn.getState(pos).getBlock().getEncouragement() > 0;
    }
}
