/*
 * Callback a block stores through setDisplayHandler, given world, position, state and a random
 * source.
 */
package client.block;

import client.world.StateClient;
import client.world.WorldClient;

import common.util.LocalPos;
import common.util.Random;

public interface DisplayHandler
{
	void displayTick(WorldClient world, LocalPos pos, StateClient state, Random local);
}
