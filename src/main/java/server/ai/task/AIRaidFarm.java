/*
 * Sends a hungry entity to edible plants and eats them when griefing is allowed. shouldExecute
 * waits a random 10 to 40 calls between searches. When a search is due it stops if mobGrief is
 * off, clears foodFound and samples hunger, then searches for a destination. shouldMoveTo accepts
 * a block only if the block above it is edible and nothing has been accepted yet. On arrival
 * updateTask eats the plant if it is still edible, then clears foodFound, which ends
 * continueExecuting.
 */
package server.ai.task;

import common.util.LocalPos;

import server.block.Block;
import server.block.foliage.BlockFlower;
import server.entity.living.Living;
import server.init.Blocks;
import server.vars.Vars;
import server.world.State;
import server.world.World;

public class AIRaidFarm extends EntityAIMoveToBlock
{
    private final Living entity;
    private boolean isHungry;
    private boolean foodFound = false;

    public AIRaidFarm(Living rabbitIn)
    {
        super(rabbitIn, 0.699999988079071D, 16);
        entity = rabbitIn;
        runDelay = entity.getRNG().excl(10, 40);
    }

    public boolean shouldExecute()
    {
        // When mobGrief is off, the early return leaves runDelay at zero or below, so the check
        // repeats on every call with no wait.
        if(runDelay <= 0) {
            if(!Vars.mobGrief) return false;
            foodFound = false;
            // Hunger is read once per search, so shouldMoveTo sees a fixed value throughout that
            // search.
            isHungry = node.canEatMore();
        }

        if(runDelay > 0)
        {
            --runDelay;
            return false;
        }
        else
        {
            // The delay is rerolled before searching, so a failed search still waits 10 to 40
            // calls before the next one.
            runDelay = entity.getRNG().excl(10, 40);
            return searchForDestination();
        }
    }

    public boolean continueExecuting()
    {
        // Once foodFound is cleared after eating, the task stops even if the base class would go
        // on.
        return foodFound && super.continueExecuting();
    }

    public void startExecuting()
    {
        super.startExecuting();
    }

    public void resetTask()
    {
        super.resetTask();
    }

    public void updateTask()
    {
        super.updateTask();
        node.getLookHelper().setLookPosition((double)destinationBlock.getX() + 0.5D, (double)(destinationBlock.getY() + 1), (double)destinationBlock.getZ() + 0.5D, 10.0F, this.entity.getVerticalFaceSpeed());

        if(getIsAboveDestination())
        {
            World world = this.entity.worldObj;
            // The plant eaten is the block above the destination, as found by shouldMoveTo.
            LocalPos pos = this.destinationBlock.up();
            State state = world.getState(pos);

            // The plant is checked again on arrival, because it may have changed or been removed
            // while the entity walked to it.
            if(foodFound && canEat(state) && Vars.mobGrief) {
                node.consumeBlock(pos, state);
            }

            foodFound = false;
            // After eating, the next search waits a fixed 10 calls.
            runDelay = 10;
        }
    }

    protected boolean shouldMoveTo(World worldIn, LocalPos pos)
    {
        pos = pos.up();
        State state = worldIn.getState(pos);

        if(canEat(state) && isHungry && !foodFound) {
            foodFound = true;
            return true;
        }

        return false;
    }

    private static boolean canEat(State state) {
        Block block = state.getBlock();

        // Crops are always edible. With rabidPlantEating set, mushrooms, blue mushrooms, tall
        // grass and any BlockFlower are edible too; otherwise dandelions are the only other food.
        if(block == Blocks.crops || (Vars.rabidPlantEating
                ? (block == Blocks.mushroom || block instanceof BlockFlower || block == Blocks.blue_mushroom || block == Blocks.tallgrass)
                : (block == Blocks.dandelion))) return true;

        return false;
    }
}
