/*
 * Places asteroids: clusters of overlapping ellipsoids inside a 16-block cube. Cells are picked
 * independently from one of two palettes, stone/rock or dirt/soil. generate, when rand.chance(5)
 * passes, picks a column and a height between 16 and 495, chooses the palette and calls
 * generateAsteroids. That method first builds a boolean mask of the shape and places any block
 * only after checking the mask's surrounding shell is all air.
 */
package server.worldgen.feature;

import common.util.LocalPos;
import common.util.Random;

import server.init.BlockMap;
import server.init.Blocks;
import server.world.State;
import server.worldgen.IMutableArea;

public class FeatureAsteroids implements FeatureGenerator
{
	private static final State[] ASTEROID_A = new State[] {Blocks.stone.getState(), Blocks.rock.getState()};
	private static final State[] ASTEROID_B = new State[] {Blocks.dirt.getState(), Blocks.soil.getState()};
	
	private static boolean generateAsteroids(IMutableArea world, Random rand, LocalPos pos, State[] blocks)
	{
		// Descends from the cube's corner column until it reaches an air cell, giving up once at
		// height 9.
		for(pos = pos.add(-8, 0, -8); pos.getY() > 9 && world.getState(pos).getBlock() != BlockMap.air; pos = pos.down())
		{
			;
		}
		
		if (pos.getY() <= 8)
		{
			return false;
		}
		else
		{
			// The cube spans from 8 below the found air cell to 7 above it; mask index (x * 16 +
			// z) * 16 + y covers its 4096 cells.
			pos = pos.down(8);
			boolean[] set = new boolean[4096];
			int count = rand.range(1, 15);
			
			for (int blob = 0; blob < count; ++blob)
        	{
				// Each blob has sizes in [3, 9) and a center chosen so it fits within 1..15 on
				// that axis; with size 3 the center falls in [2.5, 13.5).
				double sizeX = rand.doublev() * 6.0D + 3.0D;
				double sizeY = rand.doublev() * 6.0D + 3.0D;
				double sizeZ = rand.doublev() * 6.0D + 3.0D;
				double centerX = rand.doublev() * (16.0D - sizeX - 2.0D) + 1.0D + sizeX / 2.0D;
				double centerY = rand.doublev() * (16.0D - sizeY - 2.0D) + 1.0D + sizeY / 2.0D;
				double centerZ = rand.doublev() * (16.0D - sizeZ - 2.0D) + 1.0D + sizeZ / 2.0D;
				
				// Only cells 1..14 may be set, so the cube's outer layer stays empty and every
				// shell cell lies inside the cube.
				for (int x = 1; x < 15; ++x)
	            {
	                for (int z = 1; z < 15; ++z)
	                {
	                    for (int y = 1; y < 15; ++y)
	                    {
	                    	double dx = (x - centerX) / (sizeX / 2.0D);
	                    	double dy = (y - centerY) / (sizeY / 2.0D);
	                    	double dz = (z - centerZ) / (sizeZ / 2.0D);
	                        double dist = dx * dx + dy * dy + dz * dz;
	                        if (dist < 1.0D)
	                        {
	                            set[(x * 16 + z) * 16 + y] = true;
	                        }
	                    }
	                }
	            }
        	}
			
			// abort if the shell around the asteroid would touch existing blocks
			for (int x = 0; x < 16; ++x)
            {
                for (int z = 0; z < 16; ++z)
                {
                    for (int y = 0; y < 16; ++y)
                    {
                        // A shell cell is empty and has a set face neighbour; each bounds test
                        // keeps the neighbour index inside the array.
                        boolean shell = !set[ (x * 16 + z) * 16 + y] && (x < 15 && set[((x + 1) * 16 + z) * 16 + y] || x > 0 && set[((x - 1) * 16 + z) * 16 + y] || z < 15 && set[(x * 16 + z + 1) * 16 + y] || z > 0 && set[(x * 16 + (z - 1)) * 16 + y] || y < 15 && set[(x * 16 + z) * 16 + y + 1] || y > 0 && set[(x * 16 + z) * 16 + (y - 1)]);

                        if (shell && world.getState(pos.add(x, y, z)).getBlock() != BlockMap.air)
                        {
                            return false;
                        }
                    }
                }
            }
			
			for (int x = 0; x < 16; ++x)
            {
                for (int z = 0; z < 16; ++z)
                {
                    for (int y = 0; y < 16; ++y)
                    {
                        if (set[ (x * 16 + z) * 16 + y])
                        {
                            world.setState(pos.add(x, y, z), rand.pick(blocks));
                        }
                    }
                }
            }

			return true;
		}
	}
	
	public void generate(IMutableArea world, Random rand, LocalPos pos)
    {
        if (rand.chance(5))
        {
            int x = rand.chOffset();
            int z = rand.chOffset();
            generateAsteroids(world, rand, pos.add(x, rand.range(16, 495), z), rand.chance(ASTEROID_A, ASTEROID_B, 100));
        }
    }
}
