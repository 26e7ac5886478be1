package server.worldgen;

import common.util.LocalPos;

import server.world.IBlockArea;
import server.world.State;

/**
 * Block area that generation code may also write into.
 */
public interface IMutableArea extends IBlockArea
{
	/**
	 * Sets a block at a position
	 */
	boolean setState(LocalPos pos, State state);
}
