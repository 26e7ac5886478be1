/*
 * Fire that never ignites surrounding blocks, because catchOnFire is overridden to do nothing. It
 * also goes out more readily than regular fire.
 */
package server.block.natural;

import common.util.LocalPos;
import common.util.Random;

import server.block.BlockFire;
import server.world.World;

public class BlockSoulFire extends BlockFire {
	public BlockSoulFire() {
		super();
	}
	
	@Override
	protected void catchOnFire(World world, LocalPos pos, int chance, Random rand, int age) {
		
	}
	
	@Override
	protected boolean canDie(World world, LocalPos pos) {
		// Besides the inherited burn-out condition, each check also makes a random roll of
		// chance(20) that can end the fire.
		return super.canDie(world, pos) || world.rand.chance(20);
	}
}
