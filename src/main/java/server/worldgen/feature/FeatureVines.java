/*
 * Grows vine columns. Each try climbs from a random column up to height 128, attaching a vine in
 * air where one can hold and drifting sideways whenever it meets a non-air block.
 */
package server.worldgen.feature;

import common.util.LocalPos;
import common.util.Random;
import common.util.Side;

import server.block.foliage.BlockVine;
import server.init.BlockMap;
import server.init.Blocks;
import server.world.State;
import server.worldgen.IMutableArea;

public class FeatureVines implements FeatureGenerator
{
	public final int tries;

	public FeatureVines(int tries)
	{
		this.tries = tries;
	}

	@Override
	public void generate(IMutableArea world, Random rand, LocalPos pos)
	{
		for (int j = 0; j < this.tries; ++j)
		{
			// Every try starts at the height of pos, in a random column.
			int xOffset = rand.chOffset();
			int yTop = 0;
			int zOffset = rand.chOffset();
			this.generateAt(world, rand, pos.add(xOffset, yTop, zOffset));
		}
	}

	public void generateAt(IMutableArea world, Random rand, LocalPos position)
	{
		// Rises one block per loop until y reaches 128. In air it attaches a vine to the first
		// horizontal side where canPlace holds, or leaves the air if there is none; otherwise it
		// shifts sideways.
		while (position.getY() < 128)
		{
			if (world.getState(position).getBlock() == BlockMap.air)
			{
				Side[] sides = Side.HORIZONTAL;
				int length = sides.length;

				for (int i = 0; i < length; ++i)
				{
					Side side = sides[i];
					if (Blocks.vine.canPlace(world, position, side))
					{
						// Only the side found is set true, so each vine placed here hangs from
						// exactly one face.
						State state = Blocks.vine.getState().withProperty(BlockVine.NORTH, side == Side.NORTH).withProperty(BlockVine.EAST, side == Side.EAST)
							.withProperty(BlockVine.SOUTH, side == Side.SOUTH).withProperty(BlockVine.WEST, side == Side.WEST);
						world.setState(position, state);
						break;
					}
				}
			}
			else
			{
				// Subtracting two draws lets x and z each shift in either direction, so the column
				// wanders around obstacles.
				position = position.add(rand.zrange(4) - rand.zrange(4), 0, rand.zrange(4) - rand.zrange(4));
			}

			position = position.up();
		}
	}
}
