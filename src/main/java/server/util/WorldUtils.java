/*
 * Fills outward breadth-first from a position and either destroys or replaces each matching block
 * it reaches. The fill stays inside a cube of the given radius around the start and within an
 * allowed height band. Fallen trees use it twice: one upward pass removes the connected logs, then
 * a pass around each removed log clears leaves of the same wood type.
 */
package server.util;

import common.util.LocalPos;
import common.util.Vec3i;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.function.Predicate;

import server.block.Block;
import server.block.foliage.BlockLeaves;
import server.block.foliage.BlockLog;
import server.init.WoodType;
import server.world.State;
import server.world.World;

public abstract class WorldUtils
{
	private static boolean test(World world, LocalPos pos, Predicate<Block> blocks, int min, int max, LocalPos origin, int radius)
	{
		// The height band set by setRecursive is checked first, then the cube of side 2*radius+1
		// on each axis. The block predicate runs only when both checks pass.
		if(pos.getY() < min || pos.getY() > max)
			return false;
		
		if(pos.getX() < origin.getX() - radius || pos.getX() > origin.getX() + radius)
			return false;
		
		if(pos.getY() < origin.getY() - radius || pos.getY() > origin.getY() + radius)
			return false;
		
		if(pos.getZ() < origin.getZ() - radius || pos.getZ() > origin.getZ() + radius)
			return false;
		
		Block block = world.getState(pos).getBlock();
		return blocks.test(block);
	}
	
	/**
	 * The sign of ndir picks the vertical direction. A negative value adds only down and caps the
	 * height at the origin, a positive value adds only up with the origin as the floor, and zero
	 * allows both ways.
	 */
	private static Set<LocalPos> setRecursive(World world, LocalPos origin, int radius, int ndir, State state, Predicate<Block> pred)
	{
		Queue<LocalPos> queue = new ArrayDeque<LocalPos>();
		Set<LocalPos> visited = new HashSet<LocalPos>();
		
		List<Vec3i> dirs = new ArrayList<Vec3i>();
		// These absolute limits apply whenever ndir does not tighten them.
		int min = -1536, max = +1535;
		
		dirs.add(new Vec3i(+1, 0, 0));
		dirs.add(new Vec3i(-1, 0, 0));
		dirs.add(new Vec3i(0, 0, +1));
		dirs.add(new Vec3i(0, 0, -1));
		
		if(ndir < 0)
		{
			dirs.add(new Vec3i(0, -1, 0));
			max = Math.min(origin.getY(), max);
		}
		else if(ndir > 0)
		{
			dirs.add(new Vec3i(0, +1, 0));
			min = Math.max(origin.getY(), min);
		}
		else
		{
			dirs.add(new Vec3i(0, -1, 0));
			dirs.add(new Vec3i(0, +1, 0));
		}
		
		// Seed the queue with the origin and all blocks around it, including diagonals.
		for(int x = -1; x <= +1; ++x)
			for(int y = -1; y <= +1; ++y)
				for(int z = -1; z <= +1; ++z)
				{
					// All 27 cells of the 3x3x3 block around the origin are tried, so diagonal
					// neighbours can start the fill even though spreading later moves only along
					// the axes.
					LocalPos pos = new LocalPos(origin.getX() + x, origin.getY() + y, origin.getZ() + z);
					
					if(visited.contains(pos))
						continue;
					
					if(test(world, pos, pred, min, max, origin, radius))
						queue.add(pos);
					
					// Cells that fail the test are still marked visited, so they are never tested
					// again.
					visited.add(pos);
				}
		
		Set<LocalPos> set = new LinkedHashSet<LocalPos>();
		LocalPos loc;
		
		while((loc = queue.poll()) != null)
		{
			// A null state destroys the block through destroyBlock(loc, true, false), and any
			// other state is written in its place.
			if(state == null)
				world.destroyBlock(loc, true, false);
			else
				world.setState(loc, state);
			
			// The LinkedHashSet keeps the blocks in the order they were changed.
			set.add(loc);
			
			for(Vec3i dir : dirs)
			{
				LocalPos pos = loc.add(dir);
				
				if(visited.contains(pos))
					continue;
				
				// Marking a cell as visited before testing it means no position is ever queued
				// twice.
				visited.add(pos);
				
				if(test(world, pos, pred, min, max, origin, radius))
					queue.add(pos);
			}
		}
		
		return set;
	}
	
	/**
	 * Destroys the connected logs from the position upwards and the matching leaves around them.
	 */
	public static void destroyTree(World world, LocalPos pos, BlockLog log)
	{
		WoodType type = log.getWoodType();
		// The logs are collected upward from pos within 15 blocks and destroyed along the way.
		Set<LocalPos> logs = setRecursive(world, pos, 15, 1, null, block -> block == log);
		
		// Remove leaves of the same wood type around each log.
		for(LocalPos loc : logs)
			setRecursive(world, loc, 6, 0, null, block -> (block instanceof BlockLeaves && ((BlockLeaves) block).getWoodType() == type) || block == log);
	}
}
