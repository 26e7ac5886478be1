/*
 * A falling block that, while the flint chance setting is positive, rolls for flint and otherwise
 * gives the normal drop.
 */
package server.block.natural;

import common.data.CheatTab;
import common.util.Random;

import server.block.BlockFalling;
import server.init.Items;
import server.item.Item;
import server.vars.Vars;
import server.world.State;

public class BlockGravel extends BlockFalling
{
	public BlockGravel()
	{
		this.setTab(CheatTab.NATURE);
	}

	public Item getDrop(State state, Random rand, int fortune)
	{
		int chance = Vars.flintChance;

		if (chance <= 0)
		{
			return super.getDrop(state, rand, fortune);
		}
		else
		{
			// Each fortune level takes three off the roll, but the cap keeps the argument at least
			// one. Chance 10 with fortune 2 rolls chance(4), and fortune 4 is capped to 9 and
			// rolls chance(1).
			fortune *= 3;

			if (fortune >= chance)
			{
				fortune = chance - 1;
			}

			return rand.chance(chance - fortune) ? Items.flint : super.getDrop(state, rand, fortune);
		}
	}
}
