/*
 * Populates a world with living entities and trims it back. spawn and generate both pick random
 * columns of the given chunks and reject columns closer than 64 blocks to the edge of a square of
 * half-width 1536 around the origin. Each draws a weighted RngSpawn group and species, and places
 * an entity only after canSpawnAt accepts the block position and getCanSpawnHere plus two
 * collision checks accept the entity. spawn random-walks through the chunk's height range away
 * from players, while generate places mobs on the highest free block. Both budget against
 * SVars.maxMobs minus the current Living count, a cap that limit enforces from above by killing
 * random living entities.
 */
package server.world;

import common.util.ExtMath;
import common.util.LocalPos;

import java.util.ArrayList;
import java.util.List;

import server.block.Block;
import server.dimension.RngSpawn;
import server.entity.Entity;
import server.entity.item.Drop;
import server.entity.item.Falling;
import server.entity.living.Living;
import server.init.Blocks;
import server.living.LivingInfo;
import server.living.SpeciesFlag;
import server.rng.WeightedList;
import server.vars.SVars;

public abstract class Spawner {

    /**
     * Tests the block directly under the entity's feet, taking the floored minimum of its bounding
     * box as foot height. Rock mode wants stone, rock or tian strictly below sea level; soil mode
     * wants grass, swamp or tian soil at or above it. With sea level 63, a foot height of 62 can
     * pass only in rock mode.
     */
    private static boolean checkSpawnSurface(Living entity, boolean rock) {
        int x = ExtMath.floord(entity.posX);
        int y = ExtMath.floord(entity.getEntityBoundingBox().minY);
        int z = ExtMath.floord(entity.posZ);
        LocalPos state = new LocalPos(x, y, z);
        Block block = entity.worldObj.getState(state.down()).getBlock();
        return (rock ? ((block == Blocks.stone || block == Blocks.rock || block == Blocks.tian)) :
            (block == Blocks.grass || block == Blocks.swamp || block == Blocks.tian_soil)) &&
            (rock ? (state.getY() < entity.worldObj.dimension.getSeaLevel()) : (state.getY() >= entity.worldObj.dimension.getSeaLevel()));
    }

    private static boolean getCanSpawnHere(Living entity) {
        // Players, SPAWN_ALWAYS species and SPAWN_RANDOM_CHANCE species that win the chance(6)
        // roll skip every placement rule.
        if (!entity.isPlayer() && !entity.hasFlag(SpeciesFlag.SPAWN_ALWAYS) && !(entity.hasFlag(SpeciesFlag.SPAWN_RANDOM_CHANCE) && entity.rand.chance(6))) {
            // Only the first of the three flags found, in this order, decides; a species with
            // SPAWN_BELOW_SEA never has its surface checked.
            if (entity.hasFlag(SpeciesFlag.SPAWN_BELOW_SEA)) {
                return (entity.posY < (double) entity.worldObj.dimension.getSeaLevel());
            } else if (entity.hasFlag(SpeciesFlag.SPAWN_ON_ROCK)) {
                return (checkSpawnSurface(entity, true));
            } else if (entity.hasFlag(SpeciesFlag.SPAWN_ON_SOIL)) {
                return (checkSpawnSurface(entity, false));
            } else
                return true;
        } else
            return true;
    }

    /**
     * Checks the blocks around a candidate feet position; positions failing World.isValidXZ are
     * refused before any block is read.
     */
    public static boolean canSpawnAt(boolean liquid, World world, LocalPos state) {
        if (!World.isValidXZ(state))
            return false;
        else {
            Block block = world.getState(state).getBlock();

            if (liquid) {
                // Liquid spawns need liquid at the position and beneath it, with no full cube in
                // the cell above.
                if (block.isLiquid() && world.getState(state.down()).getBlock().isLiquid() && !world.getState(state.up()).getBlock().isCube())
                    return true;
                else
                    return false;
            } else {
                // Land spawns need a solid block underneath, a feet cell that is neither cube nor
                // liquid, and no full cube in the cell above.
                if (world.isBlockSolid(state.down()) && !block.isCube() && !block.isLiquid() && !world.getState(state.up()).getBlock().isCube())
                    return true;
                else
                    return false;
            }
        }
    }

    // Spawns living entities
    public static int spawn(World world, Chunk[] chunks, WeightedList<RngSpawn> spawners) {
        int count = 0;
        // Clamped to at least 1 so the random offset bound below is never zero or negative.
        int dist = Math.max(SVars.spawnGroupDist, 1);
        double player_check = SVars.mobPlayerDist;
        int current_count = world.countEntities(Living.class);
        int max_count = SVars.maxMobs;
        // With the 64-block margin applied below, x and z must lie in [-1472, 1472).
        int max_distance_xz = 256 * 6;

        if (current_count >= max_count)
            return 0;

        // Each outer iteration is one attempt at a random column; count is only compared before an
        // attempt, so one attempt can push it past to_spawn.
        int to_spawn = (max_count - current_count);
        for (int i = 0; i < to_spawn; ++i) {
            if (count >= to_spawn)
                break;
            Chunk chunk = world.rand.pick(chunks);
            int x = chunk.xPos * 16 + world.rand.zrange(16);
            int z = chunk.zPos * 16 + world.rand.zrange(16);
            if (x < -max_distance_xz + 64 || z < -max_distance_xz + 64 || x >= max_distance_xz - 64 || z >= max_distance_xz - 64) {
                continue;
            }
            int top = chunk.getTopSegment();
            // A top of Integer.MIN_VALUE is treated as nothing to spawn in, and the column is
            // skipped.
            if (top == Integer.MIN_VALUE)
                continue;
            int y = world.rand.range(chunk.getBottomSegment(), top + 16);
            LocalPos start_pos = new LocalPos(x, y, z);
            Block block = world.getState(start_pos).getBlock();
            // A start inside a full cube abandons the whole column before any group is tried.
            if (block.isCube()) {
                continue;
            }
            int spawned_count = 0;
            // Each group restarts its walk at the start position, but offsets accumulate from step
            // to step within a group.
            groups: for (int s = 0; s < SVars.spawnGroups; ++s) {
                int px = x;
                int py = y;
                int pz = z;
                RngSpawn spawner = null;
                // Four steps are allowed until a spawner is chosen; then limit is reset so the
                // group runs min to max steps counting from the current one, e.g. p 2, min 1, max
                // 3 gives 3 plus zrange(3).
                int limit = 4;
                for (int p = 0; p < limit; ++p) {
                    px += world.rand.zrange(dist) - world.rand.zrange(dist);
                    py += (world.rand.zrange(1) - world.rand.zrange(1));
                    pz += world.rand.zrange(dist) - world.rand.zrange(dist);
                    LocalPos pos = new LocalPos(px, py, pz);
                    float fx = (float)((double)px + 0.5D);
                    float fz = (float)((double)pz + 0.5D);
                    // Steps within SVars.mobPlayerDist of any player place nothing but still use
                    // up the step budget.
                    if (!world.isAnyPlayerWithinRangeAt(fx, py, fz, player_check)) {
                        if (spawner == null) {
                            spawner = spawners.pick(world.rand);
                            // An empty pick ends only this group's walk; the remaining groups
                            // still run.
                            if (spawner == null) {
                                break;
                            }
                            limit = p + spawner.min + world.rand.zrange(1 + spawner.max - spawner.min);
                        }
                        // The species is drawn again at every step, so one group can mix the
                        // species of its spawner.
                        LivingInfo species = spawner.spawns.pick(world.rand).info;
                        // Liquid placement needs both SPAWN_LIQUID and SPAWN_BELOW_SEA; a null
                        // species is placed as a land mob.
                        boolean liquid = (species.species != null && species.species.hasFlag(SpeciesFlag.SPAWN_LIQUID) && species.species.hasFlag(SpeciesFlag.SPAWN_BELOW_SEA));
                        if (canSpawnAt(liquid, world, pos)) {
                            Living entity = new Living(world, species.species);
                            // The entity is centred on the block and given a random yaw before the
                            // surface and collision checks read its position.
                            entity.setLocationAndAngles(fx, py, fz, world.rand.floatv() * 360.0F, 0.0F);

                            if (getCanSpawnHere(entity) && entity.isNotColliding()) {
                                entity.copyCharacter(species);
                                // Collision is checked again after copyCharacter, and the entity
                                // is added only if it still fits.
                                if (entity.isNotColliding()) {
                                    spawned_count++;
                                    world.spawnEntityInWorld(entity);
                                }
                                // Reaching the entity's getMaxChunkSpawns ends every remaining
                                // group for this column.
                                if (spawned_count >= entity.getMaxChunkSpawns()) {
                                    break groups;
                                }
                            }
                        }
                    }
                }
            }
            count += spawned_count;
        }
        return count;
    }

    // Spawns groups of living entities at the highest free positions of random chunks
    public static void generate(World world, Chunk[] chunks, WeightedList<RngSpawn> spawners) {
        int current_count = world.countEntities(Living.class);
        int max_count = SVars.maxMobs;
        int max_distance_xz = 256 * 6;

        if (current_count >= max_count)
            return;

        int to_spawn = (max_count - current_count);
        int total_count = 0;
        rand: for (int r = 0; r < to_spawn; ++r) {
            if (total_count >= to_spawn)
                break;
            Chunk chunk = world.rand.pick(chunks);
            int x = chunk.xPos * 16 + world.rand.zrange(16);
            int z = chunk.zPos * 16 + world.rand.zrange(16);
            if (x < -max_distance_xz + 64 || z < -max_distance_xz + 64 || x >= max_distance_xz - 64 || z >= max_distance_xz - 64) {
                continue;
            }

            // Each further group at this column needs a roll below 0.1, so most columns get none,
            // and the i == 10 check caps a column at ten groups.
            for (int i = 0; world.rand.floatv() < 0.1F; ++i) {
                if (i == 10) {
                    continue rand;
                }
                if (total_count >= to_spawn)
                    break rand;
                RngSpawn spawner = spawners.pick(world.rand);
                if (spawner == null)
                    continue;
                // Group size lies between spawner.min and spawner.max inclusive of the drawn
                // extra; min 2 and max 4 add zrange(3).
                final int total = spawner.min + world.rand.zrange(1 + spawner.max - spawner.min);
                // The group's start is offset from the column, and zx, zz keep it as the anchor
                // for re-rolls below.
                int mx = x + world.rand.zrange(16);
                int mz = z + world.rand.zrange(16);
                int zx = mx;
                int zz = mz;
                for (int j = 0; j < total; ++j) {
                    boolean spawned = false;
                    // Up to four positions are tried per member; spawned also turns true when the
                    // second collision check fails, so that member is given up without being
                    // counted.
                    for (int k = 0; !spawned && k < 4; ++k) {
                        // Only x and z are taken from this position; getHighestFreePos supplies
                        // the height.
                        LocalPos pos = world.getHighestFreePos(new LocalPos(mx, 0, mz));
                        LivingInfo species = spawner.spawns.pick(world.rand).info;
                        boolean liquid = (species.species != null && species.species.hasFlag(SpeciesFlag.SPAWN_LIQUID) && species.species.hasFlag(SpeciesFlag.SPAWN_BELOW_SEA));
                        if (canSpawnAt(liquid, world, pos)) {
                            Living entity = new Living(world, species.species);
                            entity.setLocationAndAngles((float)mx + 0.5F, (float)pos.getY(), (float)mz + 0.5F, world.rand.floatv() * 360.0F, 0.0F);
                            if (getCanSpawnHere(entity) && entity.isNotColliding()) {
                                entity.copyCharacter(species);
                                if (entity.isNotColliding()) {
                                    world.spawnEntityInWorld(entity);
                                    total_count++;
                                }
                                spawned = true;
                            }
                        }
                        // After each try the point wanders; whenever it leaves the 16 by 16 square
                        // starting at (x, z), both coordinates are re-rolled around the anchor
                        // until it is back inside.
                        mx = mx + world.rand.zrange(5) - world.rand.zrange(5);
                        for (mz = mz + world.rand.zrange(5) - world.rand.zrange(5); mx < x || mx >= x + 16 || mz < z || mz >= z + 16; mz = zz + world.rand.zrange(5) - world.rand.zrange(5)) {
                            mx = zx + world.rand.zrange(5) - world.rand.zrange(5);
                        }
                    }
                }
            }
        }
    }

    // Removes drops, falling blocks and excess living entities
    public static void limit(World world) {
        // Every Drop and Falling entity is killed unconditionally, and living entities are
        // gathered for the cap below.
        List<? extends Entity> icmp = world.getEntities();
        List<Living> mcmp = new ArrayList<>();
        for (Entity ent : icmp) {
            if (ent instanceof Drop || ent instanceof Falling) {
                ent.setDead();
            } else if (ent instanceof Living) {
                mcmp.add((Living)ent);
            }
        }

        int max_count = SVars.maxMobs;
        if (mcmp.size() > max_count) {
            int to_remove = mcmp.size() - max_count;
            int count = 0;
            // Victims are picked at random with repeats, at most twice to_remove picks, so fewer
            // than to_remove may die; with 130 living and a cap of 100, 30 deaths are sought over
            // 60 picks.
            for (int i = 0; i < to_remove * 2; ++i) {
                if (count < to_remove) {
                    Living l = world.rand.pick(mcmp);
                    // Picks already dead, including ones killed earlier in this loop, are not
                    // counted.
                    if (!l.dead) {
                        l.setDead();
                        count++;
                    }
                }
            }
        }

        mcmp.clear();
    }
}
