/*
 * Implements a grass-topped soil block that on each tick spreads to nearby dirt, dries out or
 * reverts to its base block, depending on what lies above it and the local temperature. The model
 * switches between a snowy and a plain grass top through the SNOWY property.
 */
package server.block.foliage;

import common.assets.Model;
import common.data.CheatTab;
import common.util.LocalPos;
import common.util.Random;

import server.block.Block;
import server.block.natural.BlockDirt;
import server.vars.Vars;
import server.world.State;
import server.world.World;

public class BlockGrass extends BlockSoil
{
    private final Block dried;

    public BlockGrass(Block base, Block dried)
    {
        super(base);
        this.setTab(CheatTab.NATURE);
        this.dried = dried;
    }

    public void tick(World worldIn, LocalPos pos, State state, Random rand)
    {
        Block block = worldIn.getState(pos.up()).getBlock();

        // Spreading and drying both need a block above that is neither opaque nor liquid; a
        // covered block reverts to base when grassDecay is set.
        if (!block.isOpaque() && !block.isLiquid())
        {
            if (worldIn.getTemperatureC(pos) < 50F)
            {
                if (Vars.grassSpread)
                {
                    for (int i = 0; i < 4; ++i)
                    {
                        // Each of four tries offsets by zrange(3) - 1 on X and Z and zrange(5) - 3
                        // on Y; the target converts only if it is BlockDirt with a non-opaque,
                        // non-liquid block above.
                        LocalPos pos1 = pos.add(rand.zrange(3) - 1, rand.zrange(5) - 3, rand.zrange(3) - 1);
                        block = worldIn.getState(pos1.up()).getBlock();
                        State state2 = worldIn.getState(pos1);

                        if (state2.getBlock() instanceof BlockDirt && !block.isOpaque() && !block.isLiquid())
                        {
                            worldIn.setState(pos1, getState());
                        }
                    }
                }
            }
            else if (Vars.grassDry)
            {
                // At 50 degrees Celsius or more, rand.chance(20) picks the dried block, otherwise
                // the base block.
                worldIn.setState(pos, worldIn.rand.chance(20) ? dried.getState() : base.getState());
            }
        }
        else if (Vars.grassDecay)
        {
            worldIn.setState(pos, base.getState());
        }

        // Runs after any replacement above, still with the state read before it.
        super.tick(worldIn, pos, state, rand);
    }

    public Model getModel(String name, State state)
    {
        if (state.getValue(SNOWY).booleanValue())
        {
            return new Model("dirt").add().d().u("snow").nswe("dirt;soil_snowed;side_snowed");
        }

        return new Model("dirt").add().d().u("grass_top").nswe("dirt;soil_side;grass_side");
    }
}
