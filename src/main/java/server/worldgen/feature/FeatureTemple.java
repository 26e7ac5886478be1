/*
 * Builds small quartz shelters with violet glass walls. Each of the tries attempts picks a surface
 * spot near pos and builds only if the 7×6×7 box there has a fully opaque bottom layer and only
 * air above it.
 */
package server.worldgen.feature;

import common.data.Directional;
import common.util.Axis;
import common.util.LocalPos;
import common.util.Random;
import common.util.Side;

import server.block.Pane;
import server.init.BlockMap;
import server.init.Blocks;
import server.world.State;
import server.worldgen.IMutableArea;

public class FeatureTemple implements FeatureGenerator
{
	public final int tries;

	public FeatureTemple(int tries)
	{
		this.tries = tries;
	}

	@Override
	public void generate(IMutableArea world, Random rand, LocalPos pos)
	{
		for (int z = 0; z < this.tries; ++z)
		{
			this.generateTemple(world, rand, FeatureGenerator.getHeight(world, pos.add(rand.chOffset(), 0, rand.chOffset())));
		}
	}

	private void generateTemple(IMutableArea world, Random rand, LocalPos position)
	{
		int x1 = -3;
		int x2 = 3;
		int y1 = -1;
		int y2 = 4;
		int z1 = -3;
		int z2 = 3;

		// This pass only checks and places nothing. Any non-opaque block in the bottom layer, or
		// any non-air block above it, ends the attempt.
		for (int x = x1; x <= x2; ++x)
		{
			for (int y = y1; y <= y2; ++y)
			{
				for (int z = z1; z <= z2; ++z)
				{
					LocalPos pos = position.add(x, y, z);
					State state = world.getState(pos);

					if (y == y1 && !state.getBlock().isOpaque())
					{
						return;
					}

					if (y > y1 && state.getBlock() != BlockMap.air)
					{
						return;
					}
				}
			}
		}

		// Interior cells match no branch and keep the air checked above. Walls on the x edges run
		// along z, hence the Axis.Z panes, and the reverse holds for the z edges.
		for (int x = x1; x <= x2; ++x)
		{
			for (int y = y1; y <= y2; ++y)
			{
				for (int z = z1; z <= z2; ++z)
				{
					LocalPos pos = position.add(x, y, z);
					if (y == y1)
					{
						world.setState(pos, Blocks.quartz_carved.getState());
					}
					else if (y == y2)
					{
						world.setState(pos, Blocks.quartz_slab.getState().withProperty(Directional.FACING, Side.DOWN));
					}
					else if ((x == x1 || x == x2) && (z == z1 || z == z2))
					{
						world.setState(pos, Blocks.quartz_block.getState());
					}
					else if (x == x1 || x == x2)
					{
						world.setState(pos, Blocks.violet_glass_pane.getState().withProperty(Pane.AXIS, Axis.Z));
					}
					else if (z == z1 || z == z2)
					{
						world.setState(pos, Blocks.violet_glass_pane.getState().withProperty(Pane.AXIS, Axis.X));
					}
				}
			}
		}
	}
}
