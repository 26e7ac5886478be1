/*
 * Fills every column from y 0 up to the sea level given to init. A random cutoff near the top
 * turns the highest layers to air. The layer just below height becomes obsidian where it survives.
 * Elsewhere rand.chance picks between coal block and either lava, on the third layer from the top,
 * or hell sand.
 */
package server.worldgen.generator;

import common.util.Random;

import server.init.BlockMap;
import server.init.Blocks;
import server.world.State;
import server.worldgen.ChunkPrimer;

/**
 * Generator für fehlerhafte Welten
 */
public class GeneratorDestroyed implements ChunkGenerator {
	
	/**
	 * Besides the per-chunk randomness, these fixed states decide every block; the seaLevel passed
	 * to init only sets height.
	 */
	private final State block = Blocks.coal_block.getState();
	private final State alt = Blocks.hell_sand.getState();
	private final State gap = BlockMap.air.getState();
	private final State liquid = Blocks.lava.getState();
	private final State top = Blocks.obsidian.getState();
	private int height;
	/**
	 * Its own Random field, not the one passed to init, drives all choices in generateChunk.
	 */
	private final Random rand = new Random();
	
	@Override
	public void init(Random rand, int seaLevel, State filler, State liquid) {
		height = seaLevel;
	}
	
	@Override
	public int getMaximumHeight() {
		return height;
	}
	
	@Override
	public void generateChunk(int x, int z, ChunkPrimer primer) {
		for(int y = 0; y < height; y++) {
			for(int bx = 0; bx < 16; bx++) {
				for(int bz = 0; bz < 16; bz++) {
					// zrange is drawn afresh for each block, so the air cutoff varies from block
					// to block and the top surface is ragged.
					primer.set(bx, y, bz, y >= height - rand.zrange(3) ? gap : y == height - 1 ? top : rand.chance(block, y == height - 3 ? liquid : alt, 15));
				}
			}
		}
	}
}
