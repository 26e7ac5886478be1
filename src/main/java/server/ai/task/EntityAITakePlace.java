/*
 * Choosing a target happens in shouldExecute, which also fixes the mode: placing if the hands hold
 * anything, picking otherwise. startExecuting gives the walk a budget of 200 updates and sends the
 * navigator off. updateTask counts that budget down, asks for a new path every 20 updates while
 * none is left, and acts once the creature is within 2 blocks. Acting sets done, so
 * continueExecuting ends the task after that single attempt; resetTask then clears the path and
 * the target.
 */
package server.ai.task;

import common.util.LocalPos;

import server.block.Block;
import server.block.foliage.BlockFlower;
import server.entity.living.Living;
import server.item.ItemStack;
import server.vars.Vars;
import server.world.State;
import server.world.World;

/*******************************************************************************************************************
 * EntityAITakePlace
 *<p>
 * Now and then, with empty hands, the creature walks to a flower nearby and picks it. Holding a flower, it walks to
 * a spot where the flower can grow and plants it there.
 *
 *******************************************************************************************************************/
public class EntityAITakePlace extends EntityAIBase
{
    private final Living entity;
    private LocalPos target;
    private boolean placing;
    private boolean done;
    private int timeout;

    public EntityAITakePlace(Living entity)
    {
        super(entity.node);
        this.entity = entity;
        this.setMutexBits(1);
    }

    public boolean shouldExecute()
    {
        // Needs mob griefing switched on and no attack target, and then passes only about once in
        // 400 checks.
        if(!Vars.mobGrief || this.node.getAttackTarget() != null || !this.entity.getRNG().chance(400))
            return false;

        ItemStack held = this.entity.getHeldItem();
        this.placing = held != null;
        // Holding anything that is not a flower block ends the check, so only a flower or empty
        // hands lead on.
        if(this.placing && !(held.getItem().getBlock() instanceof BlockFlower))
            return false;

        World world = this.entity.worldObj;
        this.target = null;

        // Twenty random spots within 8 blocks horizontally and 2 vertically are tried.
        for(int n = 0; n < 20 && this.target == null; ++n)
        {
            LocalPos pos = new LocalPos(this.entity.posX, this.entity.posY, this.entity.posZ).add(this.entity.getRNG().range(-8, 8), this.entity.getRNG().range(-2, 2), this.entity.getRNG().range(-8, 8));
            // Placing needs an air block where the held flower can stand; picking needs a flower
            // block.
            if(this.placing ? world.isAirBlock(pos) && held.getItem().getBlock().canPlace(world, pos) : world.getState(pos).getBlock() instanceof BlockFlower)
                this.target = pos;
        }

        return this.target != null;
    }

    public boolean continueExecuting()
    {
        return !this.done && this.timeout > 0;
    }

    public void startExecuting()
    {
        this.done = false;
        this.timeout = 200;
        this.moveToTarget();
    }

    public void resetTask()
    {
        this.node.getNavigator().clearPathEntity();
        this.target = null;
    }

    public void updateTask()
    {
        --this.timeout;
        this.node.getLookHelper().setLookPosition(this.target.getX() + 0.5D, this.target.getY() + 0.5D, this.target.getZ() + 0.5D, 10.0F, this.entity.getVerticalFaceSpeed());

        // The distance is squared, so 4.0 means farther than 2 blocks from the block center.
        if(this.entity.getDistanceSqToCenter(this.target) > 4.0D)
        {
            // A lost path is retried only on every twentieth update, for example at timeouts 180,
            // 160 and so on.
            if(this.node.getNavigator().noPath() && this.timeout % 20 == 0)
                this.moveToTarget();
            return;
        }

        // Done is set before the checks below, so a spot that no longer fits still ends the task
        // without a second try.
        this.done = true;
        World world = this.entity.worldObj;
        ItemStack held = this.entity.getHeldItem();

        // The spot is checked again, since it may have changed during the walk.
        if(this.placing)
        {
            Block block = held == null ? null : held.getItem().getBlock();
            if(block instanceof BlockFlower && world.isAirBlock(this.target) && block.canPlace(world, this.target))
            {
                world.setState(this.target, block.getState());
                this.entity.swingItem();
                // The hand is emptied when decrSize returns true.
                if(held.decrSize())
                    this.entity.setHeldItem(null);
            }
        }
        else if(held == null)
        {
            State state = world.getState(this.target);
            if(state.getBlock() instanceof BlockFlower)
            {
                world.setBlockToAir(this.target);
                this.entity.swingItem();
                this.entity.setHeldItem(new ItemStack(state.getBlock().getItem()));
            }
        }
    }

    private void moveToTarget()
    {
        // Aims at the horizontal center of the block, at its bottom height.
        this.node.getNavigator().tryMoveToXYZ(this.target.getX() + 0.5D, this.target.getY(), this.target.getZ() + 0.5D, 1.0D);
    }
}
