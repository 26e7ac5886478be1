/*
 * Holds a fixed column of block states, with layers[0] at y 0, and copies it into every x/z
 * position of each chunk. The no-argument constructor leaves the column for init to fill with
 * seaLevel filler states. The two layer constructors build it at once, and init then leaves it as
 * it is. getMaximumHeight is the column length, so the no-argument form needs init before it is
 * used.
 */
package server.worldgen.generator;

import common.util.Pair;
import common.util.Random;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.block.Block;
import server.world.State;
import server.worldgen.ChunkPrimer;

/**
 * Generator für flache Welten
 */
public class GeneratorFlat implements ChunkGenerator {
	
	/** Maximale Anzahl an Blöcken die erzeugt werden können */
	public static final int MAX_HEIGHT = 512;
	
	/**
	 * The layer list as given, as count and block pairs; it is null for the no-argument form, and
	 * init uses that to tell the forms apart.
	 */
	public final Pair<Integer, Block>[] blockLayers;
	
	private State[] layers;
	
	/**
	 * Generiert eine Welt aus Füllblöcken bis zur Meereshöhe
	 */
	public GeneratorFlat() {
		blockLayers = null;
	}
	
	/**
	 * Erzeugt den Generator und fügt direkt Blöcke in Schichten hinzu
	 */
	@SafeVarargs
	public GeneratorFlat(Pair<Integer, Block>... layers) {
		blockLayers = layers;
		// Total thickness is capped at MAX_HEIGHT, and copying stops once the array is full, so
		// later layers are cut off rather than rejected: layers of 300 and 300 give 300 of the
		// first and 212 of the second.
		int height = 0;
		for(Pair<Integer, Block> entry : layers)
			height += entry.first();
		height = Math.min(height, MAX_HEIGHT);
		this.layers = new State[height];
		height = 0;
		for(Pair<Integer, Block> entry : layers) {
			for(int z = 0; z < entry.first() && height < this.layers.length; ++z)
				this.layers[height++] = entry.second().getState();
			if(height >= this.layers.length)
				break;
		}
	}

    /**
     * Erzeugt den Generator und fügt die Blocklayer hinzu
     */
    public GeneratorFlat(Object... data) {
        // An Integer sets the thickness for the next Block, which then resets it to 1, so a bare
        // Block adds one layer: (3, stone, dirt) gives three stone and one dirt. A trailing
        // Integer has no effect, and any other type throws.
        List<Pair<Integer, Block>> layers = new ArrayList<Pair<Integer,Block>>();
        List<State> states = new ArrayList<State>();
        int height = 1;
        for(Object obj : data) {
            if(obj instanceof Integer) {
                height = (Integer)obj;
            } else if(obj instanceof Block) {
                Block b = (Block)obj;
               	for(int z = 0; z < height; ++z)
               		states.add(b.getState());
                layers.add(new Pair<Integer, Block>(height, b));
                height = 1;
            } else {
                throw new IllegalArgumentException("Argument muss Integer oder Block sein");
            }
        }
        // Unlike the Pair constructor, this one throws when there are too many layers instead of
        // truncating them.
        if(states.size() > MAX_HEIGHT)
            throw new IllegalArgumentException("Es können höchstens "+MAX_HEIGHT+" Schichten definiert werden");
        blockLayers = layers.toArray(new Pair[layers.size()]);
        this.layers = states.toArray(new State[states.size()]);
    }
	
	@Override
	public void init(Random rand, int seaLevel, State filler, State liquid) {
		// Only the no-argument form builds its column here; with seaLevel 0 the column is empty
		// and chunks receive nothing.
		if(blockLayers == null) {
			layers = new State[seaLevel];
			Arrays.fill(layers, filler);
		}
	}
	
	@Override
	public int getMaximumHeight() {
		return layers.length;
	}
	
	@Override
	public void generateChunk(int x, int z, ChunkPrimer primer) {
		for(int y = 0; y < layers.length; y++) {
			State state = layers[y];
			for(int bx = 0; bx < 16; bx++) {
				for(int bz = 0; bz < 16; bz++) {
					primer.set(bx, y, bz, state);
				}
			}
		}
	}
}
