/*
 * Builds a table, when register is called, from each block to the direction values of its first
 * saved property that yields any. getRotation then returns null for blocks with fewer than two
 * such values or before register runs.
 */
package server.clipboard;

import common.data.Property;
import common.util.DirectionVec;
import common.util.Side;
import common.util.Vec3i;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.block.Block;
import server.init.BlockMap;

public abstract class Rotations
{
	private static final Map<Block, RotationValue[]> MAP = new HashMap<>();

	public static void register()
	{
		List<RotationValue> values = new ArrayList<>();
		for (Block block : BlockMap.blocks())
		{
			for (Property<?> prop : block.getSavedProperties())
			{
				for (Comparable v : prop.getStates())
				{
					if (v instanceof DirectionVec)
					{
						DirectionVec vec = (DirectionVec)v;
						Side dir = vec.getVector();
						if (dir != null)
						{
							Vec3i dv = dir.getDirVector();
							values.add(new RotationValue(prop, v, vec, dv.getX(), dv.getZ()));
							// Axis values point both ways, so a second entry with the opposite
							// step is added; an axis with step (1,0) also yields (-1,0).
							if (vec.isAxis())
								values.add(new RotationValue(prop, v, vec, -dv.getX(), -dv.getZ()));
						}
					}
				}
				if (values.size() > 1)
					MAP.put(block, values.toArray(new RotationValue[values.size()]));
				// Stops at the first property that produced values, even when one value was too
				// few to store.
				if (!values.isEmpty())
					break;
			}
			values.clear();
		}
	}

	public static RotationValue[] getRotation(Block block)
	{
		return MAP.get(block);
	}
}
