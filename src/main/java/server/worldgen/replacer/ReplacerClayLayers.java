/*
 * Paints layered clay mesa terrain one column at a time. init seeds five noise generators and
 * builds a 64-entry stripe table. genTerrainBlocks walks a column from the top down. Where peak
 * noise is high, it first raises a filler pillar. It then gives each filler run below air a top
 * block followed by stripe or base clay. getBlockAt links the two parts: it indexes the stripe
 * table by height, shifted a little by low-frequency noise so the bands wobble across the world.
 * init must run before any column is generated.
 */
package server.worldgen.replacer;

import common.util.Random;

import java.util.Arrays;

import server.block.Block;
import server.block.natural.BlockColoredClay;
import server.init.BlockMap;
import server.init.Blocks;
import server.rng.PerlinGen;
import server.world.State;
import server.worldgen.ChunkPrimer;

public class ReplacerClayLayers extends ReplacerBiome {
    /**
     * Stripe table indexed by height modulo 64; it starts as hardened clay in every slot and
     * setupLayers then overwrites it.
     */
    private final State[] layers = new State[64];
    private PerlinGen baseBryceGen;
    private PerlinGen highBryceGen;
    private PerlinGen clayColorGen;
    private PerlinGen soilGen;
    private PerlinGen peakGen;

    public final State surface;

    public ReplacerClayLayers(Block surface) {
        Arrays.fill(this.layers, Blocks.hardened_clay.getState());
        this.surface = surface.getState();
    }

    @Override
    public State getTop() {
        return Blocks.dirt.getState();
    }

    @Override
    public State getSurface() {
        return this.surface;
    }

    @Override
    public void init(Random rand, int seaLevel, State filler, State liquid) {
        super.init(rand, seaLevel, filler, liquid);
        this.clayColorGen = new PerlinGen(rand, 1);
        this.baseBryceGen = new PerlinGen(rand, 4);
        this.highBryceGen = new PerlinGen(rand, 1);
        this.soilGen = new PerlinGen(rand, 8);
        this.peakGen = new PerlinGen(rand, 8);
        // Stripes draw from the same random source right after the generators, so this call order
        // decides which stripes a given seed yields.
        this.setupLayers(rand);
    }

    private State getBlockAt(int x, int y, int z) {
        // The offset is the clay color noise at 1/512 scale, doubled and rounded, and moves the
        // bands vertically. Adding 64 before the modulo keeps the index non-negative while y +
        // offset is at least -64; e.g. y 70 and offset -2 give (70 - 2 + 64) % 64 = 4.
        int offset = (int) Math.round(this.clayColorGen.generate((double) x * 1.0D / 512.0D, (double) z * 1.0D / 512.0D) * 2.0D);
        return this.layers[(y + offset + 64) % 64];
    }

    @Override
    public void genTerrainBlocks(Random rand, ChunkPrimer primer, int x, int z, double noise) {
        int sea = this.seaLevel;
        // Soil and peak noise are sampled at half scale. Each sample point mixes x's chunk bits
        // with z's low bits, and z's chunk bits with x's low bits. A value above 0.1 turns the
        // flag on.
        boolean soil = this.soilGen.generate((double) ((x & -16) | (z & 15)) * 0.5D, (double) ((z & -16) | (x & 15)) * 0.5D) > 0.1D;
        boolean peak = this.peakGen.generate((double) ((x & -16) | (z & 15)) * 0.5D, (double) ((z & -16) | (x & 15)) * 0.5D) > 0.1D;
        double bryceHeight = 0.0D;

        if (peak) {
            int sampleX = (x & -16) + (z & 15);
            int sampleZ = (z & -16) + (x & 15);
            // Pillar strength is the smaller of the column noise magnitude and the base pillar
            // noise, so both must be positive for a pillar to form.
            double bryceNoise = Math.min(Math.abs(noise), this.baseBryceGen.generate((double) sampleX * 0.25D, (double) sampleZ * 0.25D));

            if (bryceNoise > 0.0D) {
                double bryceScale = 0.001953125D;
                double highBryce = Math.abs(this.highBryceGen.generate((double) sampleX * bryceScale, (double) sampleZ * bryceScale));
                // Height grows with the square of the strength and is capped at 14 plus ceil(50 x
                // highBryce). E.g. strength 3 gives 22.5; a highBryce of 0.1 caps it at 19; adding
                // 64 puts the pillar top at y 83.
                bryceHeight = bryceNoise * bryceNoise * 2.5D;
                double bryceCap = Math.ceil(highBryce * 50.0D) + 14.0D;

                if (bryceHeight > bryceCap) {
                    bryceHeight = bryceCap;
                }

                bryceHeight += 64.0D;
            }
        }

        // The primer is addressed as (localZ, y, localX) throughout this method.
        int localX = x & 15;
        int localZ = z & 15;
        State surfaceState = Blocks.beige_clay.getState();
        State topState = Blocks.beige_clay.getState();
        // Run depth is the column noise divided by 3, plus 3 and a small random jitter, truncated
        // toward zero; e.g. noise 3 gives about 4.
        int thickness = (int) (noise / 3.0D + 3.0D + rand.doublev() * 0.25D);
        // hardened is true where cos(noise x pi / 3) is positive, e.g. for noise 0 but not for
        // noise 3.
        boolean hardened = Math.cos(noise / 3.0D * Math.PI) > 0.0D;
        // remaining is -1 until a filler run starts after air. After that it counts the filler
        // blocks still to recolor beneath the run's top.
        int remaining = -1;
        boolean baseLayer = false;

        for (int y = primer.height - 1; y >= 0; --y) {
            // Air below the pillar height becomes filler first, so the checks below then paint the
            // raised pillar like any other filler.
            if (primer.get(localZ, y, localX).getBlock() == BlockMap.air && y < (int) bryceHeight) {
                primer.set(localZ, y, localX, this.filler);
            }

            State current = primer.get(localZ, y, localX);

            if (current.getBlock() == BlockMap.air) {
                // Air ends the current run, so the next filler below starts a new top.
                remaining = -1;
            } else if (current.getBlock() == this.fillerBlock) {
                if (remaining == -1) {
                    baseLayer = false;

                    // topState persists across runs in this column. A non-positive thickness makes
                    // it filler, so submerged tops stay filler.
                    if (thickness <= 0) {
                        surfaceState = null;
                        topState = this.filler;
                    } else if (y >= sea - 4 && y <= sea + 1) {
                        surfaceState = Blocks.beige_clay.getState();
                        topState = Blocks.beige_clay.getState();
                    }

                    if (y < sea && (surfaceState == null || surfaceState.getBlock() == BlockMap.air)) {
                        surfaceState = this.liquid;
                    }

                    // Tops above sea level get deeper runs: sea 63, y 80 and thickness 4 give 4 +
                    // 17 = 21 blocks below the top.
                    remaining = thickness + Math.max(0, y - sea);

                    // The top block is chosen in this order. Underwater tops take topState, with
                    // colored clay swapped for light brown. Soil-flagged tops above 86 + 2 x
                    // thickness take soil or dirt, according to hardened. Tops up to sea + 3 +
                    // thickness take the biome surface and mark a base run. All other tops take
                    // hardened clay or a stripe between heights 64 and 127, and light brown clay
                    // outside that range.
                    if (y < sea - 1) {
                        primer.set(localZ, y, localX, topState);

                        if (topState.getBlock() instanceof BlockColoredClay) {
                            primer.set(localZ, y, localX, Blocks.light_brown_clay.getState());
                        }
                    } else if (soil && y > 86 + thickness * 2) {
                        if (hardened) {
                            primer.set(localZ, y, localX, Blocks.soil.getState());
                        } else {
                            primer.set(localZ, y, localX, Blocks.dirt.getState());
                        }
                    } else if (y <= sea + 3 + thickness) {
                        primer.set(localZ, y, localX, this.surface);
                        baseLayer = true;
                    } else {
                        State state;

                        if (y >= 64 && y <= 127) {
                            if (hardened) {
                                state = Blocks.hardened_clay.getState();
                            } else {
                                state = this.getBlockAt(x, y, z);
                            }
                        } else {
                            state = Blocks.light_brown_clay.getState();
                        }

                        primer.set(localZ, y, localX, state);
                    }
                } else if (remaining > 0) {
                    // Blocks under a base-run top become light brown clay; every other run follows
                    // the height stripes.
                    --remaining;

                    if (baseLayer) {
                        primer.set(localZ, y, localX, Blocks.light_brown_clay.getState());
                    } else {
                        State layerAt = this.getBlockAt(x, y, z);
                        primer.set(localZ, y, localX, layerAt);
                    }
                }
            }
        }
    }

    /**
     * Later passes overwrite earlier ones, so draw order sets priority. Light brown lines come
     * first; then white, dark brown and dark red runs of random width at random starts; beige
     * bands go last, on top.
     */
    private void setupLayers(Random random) {
        for (int layer = 0; layer < 64; ++layer) {
            // Each step adds roll(5) to the loop's own increment, scattering the light brown
            // lines; the bound check drops a jump past 63.
            layer += random.roll(5);

            if (layer < 64) {
                this.layers[layer] = Blocks.light_brown_clay.getState();
            }
        }

        int whiteRuns = random.range(2, 5);

        for (int n = 0; n < whiteRuns; ++n) {
            int width = random.roll(3);
            int start = random.zrange(64);

            // Runs that start near the top are clipped at index 63, not wrapped.
            for (int offset = 0; start + offset < 64 && offset < width; ++offset) {
                this.layers[start + offset] = Blocks.white_clay.getState();
            }
        }

        int darkBrownRuns = random.range(2, 5);

        for (int n = 0; n < darkBrownRuns; ++n) {
            int width = random.range(2, 4);
            int start = random.zrange(64);

            for (int offset = 0; start + offset < 64 && offset < width; ++offset) {
                this.layers[start + offset] = Blocks.dark_brown_clay.getState();
            }
        }

        int darkRedRuns = random.range(2, 5);

        for (int n = 0; n < darkRedRuns; ++n) {
            int width = random.roll(3);
            int start = random.zrange(64);

            for (int offset = 0; start + offset < 64 && offset < width; ++offset) {
                this.layers[start + offset] = Blocks.dark_red_clay.getState();
            }
        }

        int beigeBands = random.range(3, 5);
        // beigeY accumulates, so each band sits range(4, 19) above the previous one and bands stop
        // once past 63. With a width of one, the inner loop runs at most once.
        int beigeY = 0;

        for (int n = 0; n < beigeBands; ++n) {
            int beigeWidth = 1;
            beigeY += random.range(4, 19);

            for (int offset = 0; beigeY + offset < 64 && offset < beigeWidth; ++offset) {
                this.layers[beigeY + offset] = Blocks.beige_clay.getState();

                // Each beige line may get light gray clay just below and just above, each on its
                // own chance. The index checks keep both neighbors inside the table and never
                // write index 0.
                if (beigeY + offset > 1 && random.chance()) {
                    this.layers[beigeY + offset - 1] = Blocks.light_gray_clay.getState();
                }

                if (beigeY + offset < 63 && random.chance()) {
                    this.layers[beigeY + offset + 1] = Blocks.light_gray_clay.getState();
                }
            }
        }
    }
}
