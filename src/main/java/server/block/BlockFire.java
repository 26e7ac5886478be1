/*
 * Simulates a fire block and builds its rendered shape. onAdded books the first scheduled tick,
 * and tick books the next one on every pass except when Vars.fire is false or when rain, per
 * canDie, puts out a fire whose floor cannot keep fire. A tick tests the fire's support, ages it
 * and spreads it two ways: catchOnFire on the six direct neighbors, and a wider scan that lights
 * air cells beside blocks with encouragement. canNeighborCatchFire and the solid-floor test form
 * the support rule that tick, onUpdate and onAdded share. getModel turns state flags into a
 * texture name and hands them to getFireModel, which picks and rotates one of the static builders.
 */
package server.block;

import common.assets.Model;
import common.assets.ModelRotation;
import common.data.DisplayType;
import common.data.IBlockFire;
import common.data.Property;
import common.util.Axis;
import common.util.BoundingBox;
import common.util.LocalPos;
import common.util.Random;
import common.util.Side;

import server.vars.Vars;
import server.world.State;
import server.world.World;

public class BlockFire extends Block implements IBlockFire {
	/**
	 * Declares the four side flags, UPPER, FLIP and ALT, and also AGE, which union combines with
	 * any extra properties a subclass passes in.
	 */
	public BlockFire(Property... extra) {
		super(new Property[] { NORTH, SOUTH, UPPER, FLIP, WEST, EAST, ALT }, union(extra, AGE, NORTH, EAST, SOUTH, WEST, UPPER, FLIP, ALT));
		// The default state is a fresh fire: AGE 0, UPPER 0 and every boolean flag false. Spread
		// code overrides AGE explicitly, so new fires do not always start at 0.
		setDefaultState(getBaseState().withProperty(AGE, Integer.valueOf(0)).withProperty(FLIP, Boolean.valueOf(false)).withProperty(ALT, Boolean.valueOf(false)).withProperty(NORTH, Boolean.valueOf(false)).withProperty(EAST, Boolean.valueOf(false)).withProperty(SOUTH, Boolean.valueOf(false)).withProperty(WEST, Boolean.valueOf(false)).withProperty(UPPER, Integer.valueOf(0)));
		setNoCube();
		setTicked();
		this.setDisplayType(DisplayType.FIRE_SMOKE);
		setReplaceable();
	}

	public boolean canRayTrace(State state, boolean liquid) {
		return false;
	}

	public BoundingBox getCollisionBox(State state) {
		return null;
	}

	public boolean canHurtEntities() {
		return true;
	}

	protected int getDropAmount(Random rand) {
		return 0;
	}

	/**
	 * Base delay between ticks. onAdded and tick both add rand.zrange(10) on top of these 30, so
	 * successive ticks come at varying intervals rather than in lockstep.
	 */
	public int tickRate(World worldIn, LocalPos pos) {
		return 30;
	}

	/**
	 * Runs one fire cell's life per tick. Survival hinges on the block below and on canDie: a
	 * floor whose canKeepFire is true keeps the fire alive in rain. A surviving fire may age,
	 * books its next tick, and then either spreads, if the floor keeps fire or some neighbor has
	 * encouragement, or burns out when there is no fuel. It burns out at once over a non-solid
	 * floor, or on reaching age 15 over a solid one.
	 */
	public void tick(World worldIn, LocalPos pos, State state, Random rand) {
		// With the global fire switch off nothing below runs, including the reschedule, so the
		// tick chain for this cell ends here.
		if (Vars.fire) {
			// Support rule: a solid block below or a neighbor with encouragement above 0. Without
			// either, the cell is set to air.
			if (!canPlace(worldIn, pos)) {
				worldIn.setBlockToAir(pos);
			}

			// canKeepFire on the floor block does two jobs below: it shields the fire from rain
			// and it allows spreading even when no neighbor has encouragement.
			Block block = worldIn.getState(pos.down()).getBlock();
			boolean keepsFire = block.canKeepFire();

			if (keepsFire || !canDie(worldIn, pos)) {
				// AGE runs from 0 to 15. Each tick it grows by at most one, on a chance(3) roll,
				// and never past 15. The updated state is stored back in the local variable, so
				// the spread at the end copies this newer state.
				int age = state.getValue(AGE);

				if (age < 15 && rand.chance(3)) {
					state = state.withProperty(AGE, age + 1);
					worldIn.setState(pos, state, false);
				}

				// The next tick is booked before the spread and burn-out decisions, so it is
				// already queued even when this tick ends by turning the cell into air.
				worldIn.scheduleUpdate(pos, this, tickRate(worldIn, pos) + rand.zrange(10));

				// Spreading needs fuel: either a floor that keeps fire or at least one neighbor
				// with encouragement above 0.
				if (keepsFire || canNeighborCatchFire(worldIn, pos)) {

					// Below 10 °C the fire runs cold. coldBonus lowers each catchOnFire bound by
					// 50, from 300 to 250 sideways and from 250 to 200 up and down, and burnChance
					// for air cells is halved further on.
					boolean cold = worldIn.getTemperatureC(pos) < 10.0F;
					int coldBonus = 0;

					if (cold) {
						coldBonus = -50;
					}

					// The four horizontal neighbors get bound 300 and the two vertical ones get
					// 250, so above and below compare their flammability against a smaller bound
					// than the sides. Each call can burn its neighbor away or replace it with
					// fire.
					this.catchOnFire(worldIn, pos.east(), 300 + coldBonus, rand, age);
					this.catchOnFire(worldIn, pos.west(), 300 + coldBonus, rand, age);
					this.catchOnFire(worldIn, pos.down(), 250 + coldBonus, rand, age);
					this.catchOnFire(worldIn, pos.up(), 250 + coldBonus, rand, age);
					this.catchOnFire(worldIn, pos.north(), 300 + coldBonus, rand, age);
					this.catchOnFire(worldIn, pos.south(), 300 + coldBonus, rand, age);

					// Scans dx and dz from -1 to 1 and dy from -1 to 4, skipping the zero offset
					// that is the fire's own cell, so spread reaches several blocks upward but
					// only one below.
					for (int dx = -1; dx <= 1; ++dx) {
						for (int dz = -1; dz <= 1; ++dz) {
							for (int dy = -1; dy <= 4; ++dy) {
								if (dx != 0 || dy != 0 || dz != 0) {
									// chanceRange is the bound of the zrange roll that must not
									// exceed burnChance, and it grows with height. Traced: dy 0 or
									// 1 keeps 100, dy 3 gives 100 + 2 * 100 = 300, dy 4 gives 400,
									// and dy 2 gives 200 only when rarity(5) succeeds, otherwise
									// 100.
									int chanceRange = 100;

									if (dy > 1) {
										if (dy > 2) {
											chanceRange += (dy - 1) * 100;
										} else {
											if (rand.rarity(5)) {
												chanceRange += (dy - 1) * 100;
											}
										}
									} else if (dy < 0) {
										// For the layer just below, a chance(5) roll pushes the
										// target one more block down, to dy = -2.
										if (rand.chance(5)) {
											--dy;
										}
									}

									// Each horizontal offset is either kept or doubled by
									// chance(dx, dx * 2, 5), so targets can lie up to two blocks
									// out. A zero offset gives 0 in both choices, so the column
									// straight above and below the fire is never widened.
									LocalPos neighborPos = pos.add(rand.chance(dx, dx * 2, 5), dy, rand.chance(dz, dz * 2, 5));
									// The score is nonzero only when the target is air and touches
									// a block with encouragement. Any non-air target scores 0 and
									// is skipped.
									int encouragement = this.getNeighborEncouragement(worldIn, neighborPos);

									if (encouragement > 0) {
										// Worked numbers: encouragement 5 at age 0 gives (5 + 61)
										// / 30 = 2. At age 15 it gives 66 / 45 = 1, and cold
										// halving turns that into 0, which the burnChance > 0 test
										// then rejects. Older fires therefore spread into air
										// less.
										int burnChance = (encouragement + 40 + 21) / (age + 30);

										if (cold) {
											burnChance /= 2;
										}

										// Three gates, in order: a positive burnChance, the
										// zrange(chanceRange) roll not exceeding it, and no rain
										// near the target per canDie, so no new fire is placed
										// where the rain rule would remove it.
										if (burnChance > 0 && rand.zrange(chanceRange) <= burnChance && !canDie(worldIn, neighborPos)) {
											// The new fire inherits this fire's age plus zrange(5)
											// / 4, a small integer step, clamped to 15 so AGE
											// stays within its range.
											int newAge = age + rand.zrange(5) / 4;

											if (newAge > 15) {
												newAge = 15;
											}

											// Copies this fire's current state, side and UPPER
											// flags included, with only AGE replaced. catchOnFire
											// instead starts from this.getState().
											worldIn.setState(neighborPos, state.withProperty(AGE, newAge), true);
										}

									}
								}
							}
						}
					}
				} else if (worldIn.isBlockSolid(pos.down())) {

					// There is no fuel, but the floor is solid, so the fire lingers and is removed
					// only once aging has taken it to 15.
					if (age == 15) {
						worldIn.setBlockToAir(pos);
					}
				} else {
					// No fuel and no solid floor: the fire is removed at once.
					worldIn.setBlockToAir(pos);
				}
			} else {
				// Rain per canDie, over a floor that cannot keep fire, puts the fire out. This is
				// the one path through an enabled tick that books no next tick.
				worldIn.setBlockToAir(pos);
			}
		}
	}

	/**
	 * Returns true only when isRainingCold() holds for the world and isRainingAt(..., true) is
	 * true at pos or at one of its four horizontal neighbors. The cells above and below are not
	 * checked.
	 */
	protected boolean canDie(World world, LocalPos pos) {
		if (world.isRainingCold() && (world.isRainingAt(pos, true) || world.isRainingAt(pos.west(), true) || world.isRainingAt(pos.east(), true) || world.isRainingAt(pos.north(), true) || world.isRainingAt(pos.south(), true))) {
			return true;
		}
		return false;
	}

	public boolean canTick() {
		return false;
	}

	/**
	 * Tries to burn the block at pos. The first roll must come out below the block's flammability
	 * within zrange(chance), so a higher flammability or a smaller bound, as in cold weather,
	 * passes more readily. A burned block becomes fire when zrange(age + 10) < 5 and no rain falls
	 * on it, otherwise air. The threshold 5 is fixed while the bound grows from 10 at age 0 to 25
	 * at age 15, so fewer draws pass for older fires.
	 */
	protected void catchOnFire(World world, LocalPos pos, int chance, Random rand, int age) {
		int flammability = world.getState(pos).getBlock().getFlammability();

		if (rand.zrange(chance) < flammability) {
			// Captured before the cell is overwritten, so onDestroyedFire receives the block that
			// burned rather than the fire or air now in its place.
			State oldState = world.getState(pos);

			if (rand.zrange(age + 10) < 5 && !world.isRainingAt(pos, true)) {
				int newAge = age + rand.zrange(5) / 4;

				if (newAge > 15) {
					newAge = 15;
				}

				// Starts from this.getState(), so the new fire has this block's default flags and
				// only the computed AGE.
				world.setState(pos, this.getState().withProperty(AGE, newAge), true);
			} else {
				world.setBlockToAir(pos);
			}

			// Runs for both outcomes, after the cell has already changed.
			oldState.getBlock().onDestroyedFire(world, pos, oldState);
		}
	}

	/**
	 * Returns true as soon as any Side neighbor of pos has encouragement above 0. It looks at the
	 * neighbors only, never at the block at pos itself.
	 */
	private boolean canNeighborCatchFire(World worldIn, LocalPos pos) {
		for (Side side : Side.values()) {
			if (worldIn.getState(pos.offset(side)).getBlock().getEncouragement() > 0) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Scores a candidate cell for spreading. The score is 0 unless the cell is air; otherwise it
	 * is the highest encouragement among its Side neighbors, starting from 0, so an air cell with
	 * no fuel around also scores 0.
	 */
	private int getNeighborEncouragement(World worldIn, LocalPos pos) {
		if (!worldIn.isAirBlock(pos)) {
			return 0;
		} else {
			int best = 0;

			for (Side side : Side.values()) {
				best = Math.max(worldIn.getState(pos.offset(side)).getBlock().getEncouragement(), best);
			}

			return best;
		}
	}

	/**
	 * The same support rule that onUpdate and onAdded write out inline, and that tick checks
	 * first: a solid block below or an encouraging neighbor.
	 */
	public boolean canPlace(World worldIn, LocalPos pos) {
		return worldIn.isBlockSolid(pos.down()) || canNeighborCatchFire(worldIn, pos);
	}

	/**
	 * Any neighbor change rechecks support and clears the fire immediately instead of waiting for
	 * its next tick. The changed block itself is not inspected.
	 */
	public void onUpdate(World worldIn, LocalPos pos, State state, Block neighborBlock) {
		if (!worldIn.isBlockSolid(pos.down()) && !canNeighborCatchFire(worldIn, pos)) {
			worldIn.setBlockToAir(pos);
		}
	}

	/**
	 * tryIgnitePortal goes first; when it returns true, this method does nothing more. Otherwise
	 * an unsupported fire is removed, and a supported one gets its first scheduled tick, which
	 * starts the chain that tick keeps going.
	 */
	public void onAdded(World worldIn, LocalPos pos, State state) {
		if (!worldIn.tryIgnitePortal(pos)) {
			if (!worldIn.isBlockSolid(pos.down()) && !canNeighborCatchFire(worldIn, pos)) {
				worldIn.setBlockToAir(pos);
			} else {
				worldIn.scheduleUpdate(pos, this, tickRate(worldIn, pos) + worldIn.rand.zrange(10));
			}
		}
	}

	public boolean canExtinguish() {
		return true;
	}

	@Override
	public boolean hasRegisteredItem() {
		return false;
	}

	/**
	 * Two vertical sheets with z fixed at 0.01 and at 15.99, spanning x 0 to 16 and y 1 to 23.4,
	 * each added twice with different face calls. Then two sheets at y 16 go through rotate about
	 * Axis.X, by -22.5 around pivot (8,16,16) and by 22.5 around (8,16,0). The side sheets pass
	 * 16,0,0,16 to uv, where fire_nsu2 passes 0,0,16,16.
	 */
	private static Model fire_nsu2_flip(Model fire) {
		return fire.add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f).noShade().s().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull().add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f)
				.noShade().n().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull().add(0.0f, 1.0f, 15.99f, 16.0f, 23.4f, 15.99f).noShade().s().uv(16.0f, 0.0f, 0.0f, 16.0f)
				.noCull().add(0.0f, 1.0f, 15.99f, 16.0f, 23.4f, 15.99f)
				.noShade().n().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull().add(0.0f, 16.0f, 0.0f, 16.0f, 16.0f, 16.0f).noShade().rotate(8.0f, 16.0f, 16.0f, Axis.X, -22.5f, true)
				.d().uv(0.0f, 0.0f, 16.0f, 16.0f).rot(180).noCull().add(0.0f, 16.0f, 0f, 16.0f, 16.0f, 16.0f).noShade()
				.rotate(8.0f, 16.0f, 0.0f, Axis.X, 22.5f, true).d().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull();
	}

	/**
	 * The z 0.01 sheet plus the top pair used at UPPER 1: two y 16 sheets given to rotate about
	 * Axis.Z, by 22.5 around pivot x 16 and by -22.5 around pivot x 0, with rot 270 and rot 90
	 * applied after uv.
	 */
	private static Model fire_nu1(Model fire) {
		return fire.add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f).noShade().s().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull().add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f)
				.noShade().n().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull().add(0.0f, 16.0f, 0.0f, 16.0f, 16.0f, 16.0f).noShade()
				.rotate(16.0f, 16.0f, 8.0f, Axis.Z, 22.5f, true).d().uv(0.0f, 0.0f, 16.0f, 16.0f).rot(270).noCull().add(0.0f, 16.0f, 0.0f, 16.0f, 16.0f, 16.0f)
				.noShade().rotate(0.0f, 16.0f, 8.0f, Axis.Z, -22.5f, true).d().uv(0.0f, 0.0f, 16.0f, 16.0f).rot(90).noCull();
	}

	/**
	 * Identical to fire_nu1 except that the z 0.01 sheet takes uv arguments 16,0,0,16. The tilted
	 * top sheets keep 0,0,16,16.
	 */
	private static Model fire_nu1_flip(Model fire) {
		return fire.add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f).noShade().s().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull().add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f)
				.noShade().n().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull().add(0.0f, 16.0f, 0.0f, 16.0f, 16.0f, 16.0f).noShade()
				.rotate(16.0f, 16.0f, 8.0f, Axis.Z, 22.5f, true).d().uv(0.0f, 0.0f, 16.0f, 16.0f).rot(270).noCull().add(0.0f, 16.0f, 0.0f, 16.0f, 16.0f, 16.0f)
				.noShade().rotate(0.0f, 16.0f, 8.0f, Axis.Z, -22.5f, true).d().uv(0.0f, 0.0f, 16.0f, 16.0f).rot(90).noCull();
	}

	/**
	 * Side sheets at z 0.01, z 15.99 and x 15.99, all with the swapped uv arguments, plus the
	 * Axis.X-tilted top pair that every UPPER 2 shape shares.
	 */
	private static Model fire_nseu2_flip(Model fire) {
		return fire.add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f).noShade().s().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull().add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f)
				.noShade().n().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull().add(0.0f, 1.0f, 15.99f, 16.0f, 23.4f, 15.99f).noShade().s().uv(16.0f, 0.0f, 0.0f, 16.0f)
				.noCull().add(0.0f, 1.0f, 15.99f, 16.0f, 23.4f, 15.99f)
				.noShade().n().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull().add(15.99f, 1.0f, 0.0f, 15.99f, 23.4f, 16.0f).noShade().e().uv(16.0f, 0.0f, 0.0f, 16.0f)
				.noCull().add(15.99f, 1.0f, 0.0f, 15.99f, 23.4f, 16.0f)
				.noShade().w().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull().add(0.0f, 16.0f, 0.0f, 16.0f, 16.0f, 16.0f).noShade()
				.rotate(8.0f, 16.0f, 16.0f, Axis.X, -22.5f, true).d().uv(0.0f, 0.0f, 16.0f, 16.0f).rot(180).noCull().add(0.0f, 16.0f, 0.0f, 16.0f, 16.0f, 16.0f)
				.noShade().rotate(8.0f, 16.0f, 0.0f, Axis.X, 22.5f, true).d().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull();
	}

	/**
	 * Sheets at z 0.01 and x 15.99 with swapped uv arguments, plus the Axis.Z top pair.
	 * getFireModel rotates this shape to cover the other adjacent-side pairs under FLIP with UPPER
	 * 1.
	 */
	private static Model fire_neu1_flip(Model fire) {
		return fire.add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f).noShade().s().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull().add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f)
				.noShade().n().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull().add(15.99f, 1.0f, 0.0f, 15.99f, 23.4f, 16.0f).noShade().e().uv(16.0f, 0.0f, 0.0f, 16.0f)
				.noCull().add(15.99f, 1.0f, 0.0f, 15.99f, 23.4f, 16.0f)
				.noShade().w().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull().add(0.0f, 16.0f, 0.0f, 16.0f, 16.0f, 16.0f).noShade()
				.rotate(16.0f, 16.0f, 8.0f, Axis.Z, 22.5f, true).d().uv(0.0f, 0.0f, 16.0f, 16.0f).rot(270).noCull().add(0.0f, 16.0f, 0f, 16.0f, 16.0f, 16.0f)
				.noShade().rotate(0.0f, 16.0f, 8.0f, Axis.Z, -22.5f, true).d().uv(0.0f, 0.0f, 16.0f, 16.0f).rot(90).noCull();
	}

	/**
	 * Unflipped twin of fire_nsu2_flip: the z 0.01 and z 15.99 sheets with uv 0,0,16,16 and the
	 * Axis.X top pair. Rotated by X0_Y90, it also serves the east-plus-west case.
	 */
	private static Model fire_nsu2(Model fire) {
		return fire.add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f).noShade().s().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull().add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f)
				.noShade().n().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull().add(0.0f, 1.0f, 15.99f, 16.0f, 23.4f, 15.99f).noShade().s().uv(0.0f, 0.0f, 16.0f, 16.0f)
				.noCull().add(0.0f, 1.0f, 15.99f, 16.0f, 23.4f, 15.99f)
				.noShade().n().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull().add(0.0f, 16.0f, 0.0f, 16.0f, 16.0f, 16.0f).noShade().rotate(8.0f, 16.0f, 16.0f, Axis.X, -22.5f, true)
				.d().uv(0.0f, 0.0f, 16.0f, 16.0f).rot(180).noCull().add(0.0f, 16.0f, 0f, 16.0f, 16.0f, 16.0f).noShade()
				.rotate(8.0f, 16.0f, 0.0f, Axis.X, 22.5f, true).d().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull();
	}

	/**
	 * The z 0.01 sheet with swapped uv arguments plus the Axis.X top pair. It is the single-side
	 * base for FLIP with UPPER 2.
	 */
	private static Model fire_nu2_flip(Model fire) {
		return fire.add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f).noShade().s().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull().add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f)
				.noShade().n().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull().add(0.0f, 16.0f, 0.0f, 16.0f, 16.0f, 16.0f).noShade()
				.rotate(8.0f, 16.0f, 16.0f, Axis.X, -22.5f, true).d().uv(0.0f, 0.0f, 16.0f, 16.0f).rot(180).noCull().add(0.0f, 16.0f, 0.0f, 16.0f, 16.0f, 16.0f)
				.noShade().rotate(8.0f, 16.0f, 0.0f, Axis.X, 22.5f, true).d().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull();
	}

	/**
	 * Sheets at z 0.01 and x 15.99 with swapped uv arguments, plus the Axis.X top pair.
	 */
	private static Model fire_neu2_flip(Model fire) {
		return fire.add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f).noShade().s().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull().add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f)
				.noShade().n().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull().add(15.99f, 1.0f, 0.0f, 15.99f, 23.4f, 16.0f).noShade().e().uv(16.0f, 0.0f, 0.0f, 16.0f)
				.noCull().add(15.99f, 1.0f, 0.0f, 15.99f, 23.4f, 16.0f)
				.noShade().w().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull().add(0.0f, 16.0f, 0.0f, 16.0f, 16.0f, 16.0f).noShade()
				.rotate(8.0f, 16.0f, 16.0f, Axis.X, -22.5f, true).d().uv(0.0f, 0.0f, 16.0f, 16.0f).rot(180).noCull().add(0.0f, 16.0f, 0f, 16.0f, 16.0f, 16.0f)
				.noShade().rotate(8.0f, 16.0f, 0f, Axis.X, 22.5f, true).d().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull();
	}

	/**
	 * Four-side shape for FLIP with UPPER 2: the z 0.01, z 15.99 and x 15.99 sheets, a further
	 * pair of adds whose first sits at x 0.01, all with swapped uv arguments, then the Axis.X top
	 * pair. It is never rotated, since all four flags are set.
	 */
	private static Model fire_nsewu2_flip(Model fire) {
		return fire.add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f).noShade().s().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull().add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f)
				.noShade().n().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull().add(0.0f, 1.0f, 15.99f, 16.0f, 23.4f, 15.99f).noShade().s().uv(16.0f, 0.0f, 0.0f, 16.0f)
				.noCull().add(0.0f, 1.0f, 15.99f, 16.0f, 23.4f, 15.99f).noShade().n().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull().add(15.99f, 1.0f, 0.0f, 15.99f, 23.4f, 16.0f)
				.noShade().e().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull().add(15.99f, 1.0f, 0.0f, 15.99f, 23.4f, 16.0f).noShade().w().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull()
				.add(0.01f, 1.0f, 0.0f, 0.01f, 23.4f, 16.0f)
				.noShade().e().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull().add(15.99f, 1.0f, 0.0f, 0.01f, 23.4f, 16.0f).noShade().w().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull()
				.add(0.0f, 16.0f, 0.0f, 16.0f, 16.0f, 16.0f).noShade().rotate(8.0f, 16.0f, 16.0f, Axis.X, -22.5f, true)
				.d().uv(0.0f, 0.0f, 16.0f, 16.0f).rot(180).noCull().add(0.0f, 16.0f, 0f, 16.0f, 16.0f, 16.0f).noShade()
				.rotate(8.0f, 16.0f, 0.0f, Axis.X, 22.5f, true).d().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull();
	}

	/**
	 * Same layout as fire_nsewu2_flip, but with uv arguments 0,0,16,16 throughout.
	 */
	private static Model fire_nsewu2(Model fire) {
		return fire.add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f).noShade().s().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull().add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f)
				.noShade().n().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull().add(0.0f, 1.0f, 15.99f, 16.0f, 23.4f, 15.99f).noShade().s().uv(0.0f, 0.0f, 16.0f, 16.0f)
				.noCull().add(0.0f, 1.0f, 15.99f, 16.0f, 23.4f, 15.99f).noShade().n().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull().add(15.99f, 1.0f, 0.0f, 15.99f, 23.4f, 16.0f)
				.noShade().e().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull().add(15.99f, 1.0f, 0.0f, 15.99f, 23.4f, 16.0f).noShade().w().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull()
				.add(0.01f, 1.0f, 0.0f, 0.01f, 23.4f, 16.0f)
				.noShade().e().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull().add(15.99f, 1.0f, 0.0f, 0.01f, 23.4f, 16.0f).noShade().w().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull()
				.add(0.0f, 16.0f, 0.0f, 16.0f, 16.0f, 16.0f).noShade().rotate(8.0f, 16.0f, 16.0f, Axis.X, -22.5f, true).d().uv(0.0f, 0.0f, 16.0f, 16.0f).rot(180)
				.noCull().add(0.0f, 16.0f, 0f, 16.0f, 16.0f, 16.0f).noShade().rotate(8.0f, 16.0f, 0.0f, Axis.X, 22.5f, true).d().uv(0.0f, 0.0f, 16.0f, 16.0f)
				.noCull();
	}

	/**
	 * The four-side ring with no top sheets, used when every side flag is set, FLIP is false and
	 * UPPER is 0.
	 */
	private static Model fire_nsew(Model fire) {
		return fire.add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f).noShade().s().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull().add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f)
				.noShade().n().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull().add(0.0f, 1.0f, 15.99f, 16.0f, 23.4f, 15.99f).noShade().s().uv(0.0f, 0.0f, 16.0f, 16.0f)
				.noCull().add(0.0f, 1.0f, 15.99f, 16.0f, 23.4f, 15.99f).noShade().n().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull().add(15.99f, 1.0f, 0.0f, 15.99f, 23.4f, 16.0f)
				.noShade().e().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull().add(15.99f, 1.0f, 0.0f, 15.99f, 23.4f, 16.0f).noShade().w().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull()
				.add(0.01f, 1.0f, 0.0f, 0.01f, 23.4f, 16.0f)
				.noShade().e().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull().add(15.99f, 1.0f, 0.0f, 0.01f, 23.4f, 16.0f).noShade().w().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull();
	}

	/**
	 * Shape used when there are no side flags and UPPER is 0, and for any UPPER outside 0 to 2.
	 * Four sheets at z 8.8, z 7.2, x 8.8 and x 7.2 go through rotate around (8,8,8) by 22.5 either
	 * way about Axis.X or Axis.Z. Four untilted sheets follow at 0.01 and 15.99 on x and z. All of
	 * them run from y 0 to 22.4, whereas the side sheets start at y 1.
	 */
	private static Model fire_floor(Model fire) {
		return fire.add(0.0f, 0.0f, 8.8f, 16.0f, 22.4f, 8.8f).noShade().rotate(8.0f, 8.0f, 8.0f, Axis.X, -22.5f, true).s().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull()
				.add(0.0f, 0.0f, 7.2f, 16.0f, 22.4f, 7.2f).noShade().rotate(8.0f, 8.0f, 8.0f, Axis.X, 22.5f, true).n().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull()
				.add(8.8f, 0.0f, 0.0f, 8.8f, 22.4f, 16.0f).noShade().rotate(8.0f, 8.0f, 8.0f, Axis.Z, -22.5f, true).w().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull()
				.add(7.2f, 0.0f, 0.0f, 7.2f, 22.4f, 16.0f).noShade().rotate(8.0f, 8.0f, 8.0f, Axis.Z, 22.5f, true).e().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull()
				.add(0.0f, 0.0f, 15.99f, 16.0f, 22.4f, 15.99f).noShade().s().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull().add(0.0f, 0.0f, 0.01f, 16.0f, 22.4f, 0.01f)
				.noShade().n().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull().add(0.01f, 0.0f, 0.0f, 0.01f, 22.4f, 16.0f).noShade().w().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull()
				.add(15.99f, 0.0f, 0.0f, 15.99f, 22.4f, 16.0f)
				.noShade().e().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull();
	}

	/**
	 * Only the Axis.Z-tilted top pair. getFireModel uses it for UPPER 1 with no side flags, in
	 * both FLIP groups.
	 */
	private static Model fire_u1(Model fire) {
		return fire.add(0.0f, 16.0f, 0.0f, 16.0f, 16.0f, 16.0f).noShade().rotate(16.0f, 16.0f, 8.0f, Axis.Z, 22.5f, true)
				.d().uv(0.0f, 0.0f, 16.0f, 16.0f).rot(270).noCull().add(0.0f, 16.0f, 0f, 16.0f, 16.0f, 16.0f).noShade()
				.rotate(0.0f, 16.0f, 8.0f, Axis.Z, -22.5f, true).d().uv(0.0f, 0.0f, 16.0f, 16.0f).rot(90).noCull();
	}

	/**
	 * The z 0.01 sheet alone, with uv arguments 16,0,0,16. It is the single-side base for FLIP at
	 * UPPER 0.
	 */
	private static Model fire_n_flip(Model fire) {
		return fire.add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f).noShade().s().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull().add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f)
				.noShade().n().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull();
	}

	/**
	 * Sheets at z 0.01 and x 15.99. getFireModel passes this base through X0_Y90, X0_Y180 and
	 * X0_Y270 for the other adjacent-side pairs.
	 */
	private static Model fire_ne(Model fire) {
		return fire.add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f).noShade().s().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull().add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f)
				.noShade().n().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull().add(15.99f, 1.0f, 0.0f, 15.99f, 23.4f, 16.0f).noShade().e().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull()
				.add(15.99f, 1.0f, 0.0f, 15.99f, 23.4f, 16.0f)
				.noShade().w().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull();
	}

	/**
	 * The four-side ring with swapped uv arguments and no top sheets.
	 */
	private static Model fire_nsew_flip(Model fire) {
		return fire.add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f).noShade().s().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull().add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f)
				.noShade().n().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull().add(0.0f, 1.0f, 15.99f, 16.0f, 23.4f, 15.99f).noShade().s().uv(16.0f, 0.0f, 0.0f, 16.0f)
				.noCull().add(0.0f, 1.0f, 15.99f, 16.0f, 23.4f, 15.99f).noShade().n().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull().add(15.99f, 1.0f, 0.0f, 15.99f, 23.4f, 16.0f)
				.noShade().e().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull().add(15.99f, 1.0f, 0.0f, 15.99f, 23.4f, 16.0f).noShade().w().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull()
				.add(0.01f, 1.0f, 0.0f, 0.01f, 23.4f, 16.0f)
				.noShade().e().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull().add(15.99f, 1.0f, 0.0f, 0.01f, 23.4f, 16.0f).noShade().w().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull();
	}

	/**
	 * Sheets at z 0.01, z 15.99 and x 15.99. This is the three-side base for UPPER 0 without FLIP.
	 */
	private static Model fire_nse(Model fire) {
		return fire.add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f).noShade().s().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull().add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f)
				.noShade().n().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull().add(0.0f, 1.0f, 15.99f, 16.0f, 23.4f, 15.99f).noShade().s().uv(0.0f, 0.0f, 16.0f, 16.0f)
				.noCull().add(0.0f, 1.0f, 15.99f, 16.0f, 23.4f, 15.99f)
				.noShade().n().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull().add(15.99f, 1.0f, 0.0f, 15.99f, 23.4f, 16.0f).noShade().e().uv(0.0f, 0.0f, 16.0f, 16.0f)
				.noCull().add(15.99f, 1.0f, 0.0f, 15.99f, 23.4f, 16.0f).noShade().w().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull();
	}

	/**
	 * fire_nse with uv arguments 16,0,0,16 on every sheet.
	 */
	private static Model fire_nse_flip(Model fire) {
		return fire.add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f).noShade().s().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull().add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f)
				.noShade().n().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull().add(0.0f, 1.0f, 15.99f, 16.0f, 23.4f, 15.99f).noShade().s().uv(16.0f, 0.0f, 0.0f, 16.0f)
				.noCull().add(0.0f, 1.0f, 15.99f, 16.0f, 23.4f, 15.99f)
				.noShade().n().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull().add(15.99f, 1.0f, 0.0f, 15.99f, 23.4f, 16.0f).noShade().e().uv(16.0f, 0.0f, 0.0f, 16.0f)
				.noCull().add(15.99f, 1.0f, 0.0f, 15.99f, 23.4f, 16.0f).noShade().w().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull();
	}

	/**
	 * The z 0.01 and z 15.99 sheets with swapped uv arguments, plus the Axis.Z top pair.
	 */
	private static Model fire_nsu1_flip(Model fire) {
		return fire.add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f).noShade().s().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull().add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f)
				.noShade().n().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull().add(0.0f, 1.0f, 15.99f, 16.0f, 23.4f, 15.99f).noShade().s().uv(16.0f, 0.0f, 0.0f, 16.0f)
				.noCull().add(0.0f, 1.0f, 15.99f, 16.0f, 23.4f, 15.99f).noShade().n().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull().add(0.0f, 16.0f, 0.0f, 16.0f, 16.0f, 16.0f)
				.noShade().rotate(16.0f, 16.0f, 8.0f, Axis.Z, 22.5f, true).d().uv(0.0f, 0.0f, 16.0f, 16.0f).rot(270).noCull()
				.add(0.0f, 16.0f, 0f, 16.0f, 16.0f, 16.0f).noShade().rotate(0.0f, 16.0f, 8.0f, Axis.Z, -22.5f, true).d().uv(0.0f, 0.0f, 16.0f, 16.0f).rot(90).noCull();
	}

	/**
	 * The smallest side shape: the z 0.01 sheet added twice with different face calls and nothing
	 * else. All four single-side cases at UPPER 0 without FLIP use it, unrotated for north.
	 */
	private static Model fire_n(Model fire) {
		return fire.add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f).noShade().s().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull().add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f)
				.noShade().n().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull();
	}

	/**
	 * Sheets at z 0.01 and z 15.99. getFireModel turns this shape with X0_Y90 for east plus west.
	 */
	private static Model fire_ns(Model fire) {
		return fire.add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f).noShade().s().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull().add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f)
				.noShade().n().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull().add(0.0f, 1.0f, 15.99f, 16.0f, 23.4f, 15.99f).noShade().s().uv(0.0f, 0.0f, 16.0f, 16.0f)
				.noCull().add(0.0f, 1.0f, 15.99f, 16.0f, 23.4f, 15.99f).noShade().n().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull();
	}

	/**
	 * Sheets at z 0.01 and x 15.99, plus the Axis.Z top pair.
	 */
	private static Model fire_neu1(Model fire) {
		return fire.add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f).noShade().s().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull().add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f)
				.noShade().n().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull().add(15.99f, 1.0f, 0.0f, 15.99f, 23.4f, 16.0f).noShade().e().uv(0.0f, 0.0f, 16.0f, 16.0f)
				.noCull().add(15.99f, 1.0f, 0.0f, 15.99f, 23.4f, 16.0f)
				.noShade().w().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull().add(0.0f, 16.0f, 0.0f, 16.0f, 16.0f, 16.0f).noShade()
				.rotate(16.0f, 16.0f, 8.0f, Axis.Z, 22.5f, true).d().uv(0.0f, 0.0f, 16.0f, 16.0f).rot(270).noCull().add(0.0f, 16.0f, 0f, 16.0f, 16.0f, 16.0f)
				.noShade().rotate(0.0f, 16.0f, 8.0f, Axis.Z, -22.5f, true).d().uv(0.0f, 0.0f, 16.0f, 16.0f).rot(90).noCull();
	}

	/**
	 * Only the Axis.X-tilted top pair, with pivots (8,16,16) and (8,16,0). rot 180 is applied
	 * after uv on the first sheet only.
	 */
	private static Model fire_u2(Model fire) {
		return fire.add(0.0f, 16.0f, 0.0f, 16.0f, 16.0f, 16.0f).noShade().rotate(8.0f, 16.0f, 16.0f, Axis.X, -22.5f, true)
				.d().uv(0.0f, 0.0f, 16.0f, 16.0f).rot(180).noCull().add(0.0f, 16.0f, 0f, 16.0f, 16.0f, 16.0f).noShade()
				.rotate(8.0f, 16.0f, 0.0f, Axis.X, 22.5f, true).d().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull();
	}

	/**
	 * The three side sheets at z 0.01, z 15.99 and x 15.99, plus the Axis.X top pair.
	 */
	private static Model fire_nseu2(Model fire) {
		return fire.add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f).noShade().s().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull().add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f)
				.noShade().n().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull().add(0.0f, 1.0f, 15.99f, 16.0f, 23.4f, 15.99f).noShade().s().uv(0.0f, 0.0f, 16.0f, 16.0f)
				.noCull().add(0.0f, 1.0f, 15.99f, 16.0f, 23.4f, 15.99f)
				.noShade().n().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull().add(15.99f, 1.0f, 0.0f, 15.99f, 23.4f, 16.0f).noShade().e().uv(0.0f, 0.0f, 16.0f, 16.0f)
				.noCull().add(15.99f, 1.0f, 0.0f, 15.99f, 23.4f, 16.0f)
				.noShade().w().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull().add(0.0f, 16.0f, 0.0f, 16.0f, 16.0f, 16.0f).noShade()
				.rotate(8.0f, 16.0f, 16.0f, Axis.X, -22.5f, true).d().uv(0.0f, 0.0f, 16.0f, 16.0f).rot(180).noCull().add(0.0f, 16.0f, 0f, 16.0f, 16.0f, 16.0f)
				.noShade().rotate(8.0f, 16.0f, 0.0f, Axis.X, 22.5f, true).d().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull();
	}

	/**
	 * Sheets at z 0.01 and x 15.99, plus the Axis.X top pair.
	 */
	private static Model fire_neu2(Model fire) {
		return fire.add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f).noShade().s().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull().add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f)
				.noShade().n().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull().add(15.99f, 1.0f, 0.0f, 15.99f, 23.4f, 16.0f).noShade().e().uv(0.0f, 0.0f, 16.0f, 16.0f)
				.noCull().add(15.99f, 1.0f, 0.0f, 15.99f, 23.4f, 16.0f)
				.noShade().w().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull().add(0.0f, 16.0f, 0.0f, 16.0f, 16.0f, 16.0f).noShade()
				.rotate(8.0f, 16.0f, 16.0f, Axis.X, -22.5f, true).d().uv(0.0f, 0.0f, 16.0f, 16.0f).rot(180).noCull().add(0.0f, 16.0f, 0f, 16.0f, 16.0f, 16.0f)
				.noShade().rotate(8.0f, 16.0f, 0f, Axis.X, 22.5f, true).d().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull();
	}

	/**
	 * The z 0.01 sheet plus the Axis.X top pair. It is the single-side base for UPPER 2 without
	 * FLIP.
	 */
	private static Model fire_nu2(Model fire) {
		return fire.add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f).noShade().s().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull().add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f)
				.noShade().n().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull().add(0.0f, 16.0f, 0.0f, 16.0f, 16.0f, 16.0f).noShade()
				.rotate(8.0f, 16.0f, 16.0f, Axis.X, -22.5f, true).d().uv(0.0f, 0.0f, 16.0f, 16.0f).rot(180).noCull().add(0.0f, 16.0f, 0f, 16.0f, 16.0f, 16.0f)
				.noShade().rotate(8.0f, 16.0f, 0.0f, Axis.X, 22.5f, true).d().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull();
	}

	/**
	 * The three side sheets plus the Axis.Z top pair.
	 */
	private static Model fire_nseu1(Model fire) {
		return fire.add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f).noShade().s().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull().add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f)
				.noShade().n().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull().add(0.0f, 1.0f, 15.99f, 16.0f, 23.4f, 15.99f).noShade().s().uv(0.0f, 0.0f, 16.0f, 16.0f)
				.noCull().add(0.0f, 1.0f, 15.99f, 16.0f, 23.4f, 15.99f).noShade().n().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull().add(15.99f, 1.0f, 0.0f, 15.99f, 23.4f, 16.0f)
				.noShade().e().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull().add(15.99f, 1.0f, 0.0f, 15.99f, 23.4f, 16.0f).noShade().w().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull()
				.add(0.0f, 16.0f, 0.0f, 16.0f, 16.0f, 16.0f).noShade().rotate(16.0f, 16.0f, 8.0f, Axis.Z, 22.5f, true)
				.d().uv(0.0f, 0.0f, 16.0f, 16.0f).rot(270).noCull().add(0.0f, 16.0f, 0f, 16.0f, 16.0f, 16.0f).noShade()
				.rotate(0.0f, 16.0f, 8.0f, Axis.Z, -22.5f, true).d().uv(0.0f, 0.0f, 16.0f, 16.0f).rot(90).noCull();
	}

	/**
	 * The z 0.01 and z 15.99 sheets with swapped uv arguments.
	 */
	private static Model fire_ns_flip(Model fire) {
		return fire.add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f).noShade().s().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull().add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f)
				.noShade().n().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull().add(0.0f, 1.0f, 15.99f, 16.0f, 23.4f, 15.99f).noShade().s().uv(16.0f, 0.0f, 0.0f, 16.0f)
				.noCull().add(0.0f, 1.0f, 15.99f, 16.0f, 23.4f, 15.99f).noShade().n().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull();
	}

	/**
	 * The four-side ring plus the Axis.Z top pair.
	 */
	private static Model fire_nsewu1(Model fire) {
		return fire.add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f).noShade().s().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull().add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f)
				.noShade().n().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull().add(0.0f, 1.0f, 15.99f, 16.0f, 23.4f, 15.99f).noShade().s().uv(0.0f, 0.0f, 16.0f, 16.0f)
				.noCull().add(0.0f, 1.0f, 15.99f, 16.0f, 23.4f, 15.99f).noShade().n().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull().add(15.99f, 1.0f, 0.0f, 15.99f, 23.4f, 16.0f)
				.noShade().e().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull().add(15.99f, 1.0f, 0.0f, 15.99f, 23.4f, 16.0f).noShade().w().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull()
				.add(0.01f, 1.0f, 0.0f, 0.01f, 23.4f, 16.0f)
				.noShade().e().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull().add(15.99f, 1.0f, 0.0f, 0.01f, 23.4f, 16.0f).noShade().w().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull()
				.add(0.0f, 16.0f, 0.0f, 16.0f, 16.0f, 16.0f).noShade().rotate(16.0f, 16.0f, 8.0f, Axis.Z, 22.5f, true)
				.d().uv(0.0f, 0.0f, 16.0f, 16.0f).rot(270).noCull().add(0.0f, 16.0f, 0f, 16.0f, 16.0f, 16.0f).noShade()
				.rotate(0.0f, 16.0f, 8.0f, Axis.Z, -22.5f, true).d().uv(0.0f, 0.0f, 16.0f, 16.0f).rot(90).noCull();
	}

	/**
	 * The z 0.01 and z 15.99 sheets plus the Axis.Z top pair.
	 */
	private static Model fire_nsu1(Model fire) {
		return fire.add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f).noShade().s().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull().add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f)
				.noShade().n().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull().add(0.0f, 1.0f, 15.99f, 16.0f, 23.4f, 15.99f).noShade().s().uv(0.0f, 0.0f, 16.0f, 16.0f)
				.noCull().add(0.0f, 1.0f, 15.99f, 16.0f, 23.4f, 15.99f).noShade().n().uv(0.0f, 0.0f, 16.0f, 16.0f).noCull().add(0.0f, 16.0f, 0.0f, 16.0f, 16.0f, 16.0f)
				.noShade().rotate(16.0f, 16.0f, 8.0f, Axis.Z, 22.5f, true).d().uv(0.0f, 0.0f, 16.0f, 16.0f).rot(270).noCull()
				.add(0.0f, 16.0f, 0f, 16.0f, 16.0f, 16.0f).noShade().rotate(0.0f, 16.0f, 8.0f, Axis.Z, -22.5f, true).d().uv(0.0f, 0.0f, 16.0f, 16.0f).rot(90)
				.noCull();
	}

	/**
	 * The four-side ring with swapped uv arguments, plus the Axis.Z top pair, which keeps
	 * 0,0,16,16.
	 */
	private static Model fire_nsewu1_flip(Model fire) {
		return fire.add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f).noShade().s().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull().add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f)
				.noShade().n().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull().add(0.0f, 1.0f, 15.99f, 16.0f, 23.4f, 15.99f).noShade().s().uv(16.0f, 0.0f, 0.0f, 16.0f)
				.noCull().add(0.0f, 1.0f, 15.99f, 16.0f, 23.4f, 15.99f).noShade().n().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull().add(15.99f, 1.0f, 0.0f, 15.99f, 23.4f, 16.0f)
				.noShade().e().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull().add(15.99f, 1.0f, 0.0f, 15.99f, 23.4f, 16.0f).noShade().w().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull()
				.add(0.01f, 1.0f, 0.0f, 0.01f, 23.4f, 16.0f)
				.noShade().e().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull().add(15.99f, 1.0f, 0.0f, 0.01f, 23.4f, 16.0f).noShade().w().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull()
				.add(0.0f, 16.0f, 0.0f, 16.0f, 16.0f, 16.0f).noShade().rotate(16.0f, 16.0f, 8.0f, Axis.Z, 22.5f, true)
				.d().uv(0.0f, 0.0f, 16.0f, 16.0f).rot(270).noCull().add(0.0f, 16.0f, 0f, 16.0f, 16.0f, 16.0f).noShade()
				.rotate(0.0f, 16.0f, 8.0f, Axis.Z, -22.5f, true).d().uv(0.0f, 0.0f, 16.0f, 16.0f).rot(90).noCull();
	}

	/**
	 * Sheets at z 0.01 and x 15.99 with swapped uv arguments.
	 */
	private static Model fire_ne_flip(Model fire) {
		return fire.add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f).noShade().s().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull().add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f)
				.noShade().n().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull().add(15.99f, 1.0f, 0.0f, 15.99f, 23.4f, 16.0f).noShade().e().uv(16.0f, 0.0f, 0.0f, 16.0f)
				.noCull().add(15.99f, 1.0f, 0.0f, 15.99f, 23.4f, 16.0f)
				.noShade().w().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull();
	}

	/**
	 * The three side sheets with swapped uv arguments, plus the Axis.Z top pair.
	 */
	private static Model fire_nseu1_flip(Model fire) {
		return fire.add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f).noShade().s().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull().add(0.0f, 1.0f, 0.01f, 16.0f, 23.4f, 0.01f)
				.noShade().n().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull().add(0.0f, 1.0f, 15.99f, 16.0f, 23.4f, 15.99f).noShade().s().uv(16.0f, 0.0f, 0.0f, 16.0f)
				.noCull().add(0.0f, 1.0f, 15.99f, 16.0f, 23.4f, 15.99f).noShade().n().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull().add(15.99f, 1.0f, 0.0f, 15.99f, 23.4f, 16.0f)
				.noShade().e().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull().add(15.99f, 1.0f, 0.0f, 15.99f, 23.4f, 16.0f).noShade().w().uv(16.0f, 0.0f, 0.0f, 16.0f).noCull()
				.add(0.0f, 16.0f, 0.0f, 16.0f, 16.0f, 16.0f).noShade().rotate(16.0f, 16.0f, 8.0f, Axis.Z, 22.5f, true)
				.d().uv(0.0f, 0.0f, 16.0f, 16.0f).rot(270).noCull().add(0.0f, 16.0f, 0f, 16.0f, 16.0f, 16.0f).noShade()
				.rotate(0.0f, 16.0f, 8.0f, Axis.Z, -22.5f, true).d().uv(0.0f, 0.0f, 16.0f, 16.0f).rot(90).noCull();
	}

	/**
	 * Maps FLIP, UPPER and the four side flags to a shape. Each FLIP value with UPPER 0, 1 or 2
	 * lists all 16 side combinations, 96 branches in all. Each group builds only a few base
	 * shapes; the others are the same base passed through X0_Y90, X0_Y180 or X0_Y270. Across the
	 * table, one step of 90 takes north to east, east to south, and so on.
	 */
	protected static Model getFireModel(Model model, boolean flip, int upper, boolean north, boolean south, boolean west, boolean east) {
		// No side flags at UPPER 0 gives fire_floor. The FLIP group returns the same shape for
		// this case.
		if (!east && !flip && !north && !south && upper == 0 && !west) {
			return fire_floor(model);
		} else if (!east && !flip && !north && south && upper == 0 && !west) {
			return fire_n(model).rotate(ModelRotation.X0_Y180);
		} else if (!east && !flip && !north && !south && upper == 0 && west) {
			return fire_n(model).rotate(ModelRotation.X0_Y270);
		} else if (!east && !flip && north && !south && upper == 0 && !west) {
			return fire_n(model);
		} else if (east && !flip && !north && !south && upper == 0 && !west) {
			return fire_n(model).rotate(ModelRotation.X0_Y90);
		} else if (east && !flip && north && !south && upper == 0 && !west) {
			return fire_ne(model);
		} else if (east && !flip && !north && south && upper == 0 && !west) {
			return fire_ne(model).rotate(ModelRotation.X0_Y90);
		} else if (!east && !flip && !north && south && upper == 0 && west) {
			return fire_ne(model).rotate(ModelRotation.X0_Y180);
		} else if (!east && !flip && north && !south && upper == 0 && west) {
			return fire_ne(model).rotate(ModelRotation.X0_Y270);
		} else if (!east && !flip && north && south && upper == 0 && !west) {
			return fire_ns(model);
		} else if (east && !flip && !north && !south && upper == 0 && west) {
			return fire_ns(model).rotate(ModelRotation.X0_Y90);
		} else if (east && !flip && north && south && upper == 0 && !west) {
			return fire_nse(model);
		} else if (east && !flip && !north && south && upper == 0 && west) {
			return fire_nse(model).rotate(ModelRotation.X0_Y90);
		} else if (!east && !flip && north && south && upper == 0 && west) {
			return fire_nse(model).rotate(ModelRotation.X0_Y180);
		} else if (east && !flip && north && !south && upper == 0 && west) {
			return fire_nse(model).rotate(ModelRotation.X0_Y270);
		} else if (east && !flip && north && south && upper == 0 && west) {
			return fire_nsew(model);
		} else if (!east && !flip && !north && !south && upper == 1 && !west) {
			return fire_u1(model);
		} else if (!east && !flip && !north && south && upper == 1 && !west) {
			return fire_nu1(model).rotate(ModelRotation.X0_Y180);
		} else if (!east && !flip && !north && !south && upper == 1 && west) {
			return fire_nu1(model).rotate(ModelRotation.X0_Y270);
		} else if (!east && !flip && north && !south && upper == 1 && !west) {
			return fire_nu1(model);
		} else if (east && !flip && !north && !south && upper == 1 && !west) {
			return fire_nu1(model).rotate(ModelRotation.X0_Y90);
		} else if (east && !flip && north && !south && upper == 1 && !west) {
			return fire_neu1(model);
		} else if (east && !flip && !north && south && upper == 1 && !west) {
			return fire_neu1(model).rotate(ModelRotation.X0_Y90);
		} else if (!east && !flip && !north && south && upper == 1 && west) {
			return fire_neu1(model).rotate(ModelRotation.X0_Y180);
		} else if (!east && !flip && north && !south && upper == 1 && west) {
			return fire_neu1(model).rotate(ModelRotation.X0_Y270);
		} else if (!east && !flip && north && south && upper == 1 && !west) {
			return fire_nsu1(model);
		} else if (east && !flip && !north && !south && upper == 1 && west) {
			return fire_nsu1(model).rotate(ModelRotation.X0_Y90);
		} else if (east && !flip && north && south && upper == 1 && !west) {
			return fire_nseu1(model);
		} else if (east && !flip && !north && south && upper == 1 && west) {
			return fire_nseu1(model).rotate(ModelRotation.X0_Y90);
		} else if (!east && !flip && north && south && upper == 1 && west) {
			return fire_nseu1(model).rotate(ModelRotation.X0_Y180);
		} else if (east && !flip && north && !south && upper == 1 && west) {
			return fire_nseu1(model).rotate(ModelRotation.X0_Y270);
		} else if (east && !flip && north && south && upper == 1 && west) {
			return fire_nsewu1(model);
		} else if (!east && !flip && !north && !south && upper == 2 && !west) {
			return fire_u2(model);
		} else if (!east && !flip && !north && south && upper == 2 && !west) {
			return fire_nu2(model).rotate(ModelRotation.X0_Y180);
		} else if (!east && !flip && !north && !south && upper == 2 && west) {
			return fire_nu2(model).rotate(ModelRotation.X0_Y270);
		} else if (!east && !flip && north && !south && upper == 2 && !west) {
			return fire_nu2(model);
		} else if (east && !flip && !north && !south && upper == 2 && !west) {
			return fire_nu2(model).rotate(ModelRotation.X0_Y90);
		} else if (east && !flip && north && !south && upper == 2 && !west) {
			return fire_neu2(model);
		} else if (east && !flip && !north && south && upper == 2 && !west) {
			return fire_neu2(model).rotate(ModelRotation.X0_Y90);
		} else if (!east && !flip && !north && south && upper == 2 && west) {
			return fire_neu2(model).rotate(ModelRotation.X0_Y180);
		} else if (!east && !flip && north && !south && upper == 2 && west) {
			return fire_neu2(model).rotate(ModelRotation.X0_Y270);
		} else if (!east && !flip && north && south && upper == 2 && !west) {
			return fire_nsu2(model);
		} else if (east && !flip && !north && !south && upper == 2 && west) {
			return fire_nsu2(model).rotate(ModelRotation.X0_Y90);
		} else if (east && !flip && north && south && upper == 2 && !west) {
			return fire_nseu2(model);
		} else if (east && !flip && !north && south && upper == 2 && west) {
			return fire_nseu2(model).rotate(ModelRotation.X0_Y90);
		} else if (!east && !flip && north && south && upper == 2 && west) {
			return fire_nseu2(model).rotate(ModelRotation.X0_Y180);
		} else if (east && !flip && north && !south && upper == 2 && west) {
			return fire_nseu2(model).rotate(ModelRotation.X0_Y270);
		} else if (east && !flip && north && south && upper == 2 && west) {
			return fire_nsewu2(model);
		} else if (!east && flip && !north && !south && upper == 0 && !west) {
			return fire_floor(model);
		} else if (!east && flip && !north && south && upper == 0 && !west) {
			return fire_n_flip(model).rotate(ModelRotation.X0_Y180);
		} else if (!east && flip && !north && !south && upper == 0 && west) {
			return fire_n_flip(model).rotate(ModelRotation.X0_Y270);
		} else if (!east && flip && north && !south && upper == 0 && !west) {
			return fire_n_flip(model);
		} else if (east && flip && !north && !south && upper == 0 && !west) {
			return fire_n_flip(model).rotate(ModelRotation.X0_Y90);
		} else if (east && flip && north && !south && upper == 0 && !west) {
			return fire_ne_flip(model);
		} else if (east && flip && !north && south && upper == 0 && !west) {
			return fire_ne_flip(model).rotate(ModelRotation.X0_Y90);
		} else if (!east && flip && !north && south && upper == 0 && west) {
			return fire_ne_flip(model).rotate(ModelRotation.X0_Y180);
		} else if (!east && flip && north && !south && upper == 0 && west) {
			return fire_ne_flip(model).rotate(ModelRotation.X0_Y270);
		} else if (!east && flip && north && south && upper == 0 && !west) {
			return fire_ns_flip(model);
		} else if (east && flip && !north && !south && upper == 0 && west) {
			return fire_ns_flip(model).rotate(ModelRotation.X0_Y90);
		} else if (east && flip && north && south && upper == 0 && !west) {
			return fire_nse_flip(model);
		} else if (east && flip && !north && south && upper == 0 && west) {
			return fire_nse_flip(model).rotate(ModelRotation.X0_Y90);
		} else if (!east && flip && north && south && upper == 0 && west) {
			return fire_nse_flip(model).rotate(ModelRotation.X0_Y180);
		} else if (east && flip && north && !south && upper == 0 && west) {
			return fire_nse_flip(model).rotate(ModelRotation.X0_Y270);
		} else if (east && flip && north && south && upper == 0 && west) {
			return fire_nsew_flip(model);
		} else if (!east && flip && !north && !south && upper == 1 && !west) {
			return fire_u1(model);
		} else if (!east && flip && !north && south && upper == 1 && !west) {
			return fire_nu1_flip(model).rotate(ModelRotation.X0_Y180);
		} else if (!east && flip && !north && !south && upper == 1 && west) {
			return fire_nu1_flip(model).rotate(ModelRotation.X0_Y270);
		} else if (!east && flip && north && !south && upper == 1 && !west) {
			return fire_nu1_flip(model);
		} else if (east && flip && !north && !south && upper == 1 && !west) {
			return fire_nu1_flip(model).rotate(ModelRotation.X0_Y90);
		} else if (east && flip && north && !south && upper == 1 && !west) {
			return fire_neu1_flip(model);
		} else if (east && flip && !north && south && upper == 1 && !west) {
			return fire_neu1_flip(model).rotate(ModelRotation.X0_Y90);
		} else if (!east && flip && !north && south && upper == 1 && west) {
			return fire_neu1_flip(model).rotate(ModelRotation.X0_Y180);
		} else if (!east && flip && north && !south && upper == 1 && west) {
			return fire_neu1_flip(model).rotate(ModelRotation.X0_Y270);
		} else if (!east && flip && north && south && upper == 1 && !west) {
			return fire_nsu1_flip(model);
		} else if (east && flip && !north && !south && upper == 1 && west) {
			return fire_nsu1_flip(model).rotate(ModelRotation.X0_Y90);
		} else if (east && flip && north && south && upper == 1 && !west) {
			return fire_nseu1_flip(model);
		} else if (east && flip && !north && south && upper == 1 && west) {
			return fire_nseu1_flip(model).rotate(ModelRotation.X0_Y90);
		} else if (!east && flip && north && south && upper == 1 && west) {
			return fire_nseu1_flip(model).rotate(ModelRotation.X0_Y180);
		} else if (east && flip && north && !south && upper == 1 && west) {
			return fire_nseu1_flip(model).rotate(ModelRotation.X0_Y270);
		} else if (east && flip && north && south && upper == 1 && west) {
			return fire_nsewu1_flip(model);
		} else if (!east && flip && !north && !south && upper == 2 && !west) {
			return fire_u2(model);
		} else if (!east && flip && !north && south && upper == 2 && !west) {
			return fire_nu2_flip(model).rotate(ModelRotation.X0_Y180);
		} else if (!east && flip && !north && !south && upper == 2 && west) {
			return fire_nu2_flip(model).rotate(ModelRotation.X0_Y270);
		} else if (!east && flip && north && !south && upper == 2 && !west) {
			return fire_nu2_flip(model);
		} else if (east && flip && !north && !south && upper == 2 && !west) {
			return fire_nu2_flip(model).rotate(ModelRotation.X0_Y90);
		} else if (east && flip && north && !south && upper == 2 && !west) {
			return fire_neu2_flip(model);
		} else if (east && flip && !north && south && upper == 2 && !west) {
			return fire_neu2_flip(model).rotate(ModelRotation.X0_Y90);
		} else if (!east && flip && !north && south && upper == 2 && west) {
			return fire_neu2_flip(model).rotate(ModelRotation.X0_Y180);
		} else if (!east && flip && north && !south && upper == 2 && west) {
			return fire_neu2_flip(model).rotate(ModelRotation.X0_Y270);
		} else if (!east && flip && north && south && upper == 2 && !west) {
			return fire_nsu2_flip(model);
		} else if (east && flip && !north && !south && upper == 2 && west) {
			return fire_nsu2_flip(model).rotate(ModelRotation.X0_Y90);
		} else if (east && flip && north && south && upper == 2 && !west) {
			return fire_nseu2_flip(model);
		} else if (east && flip && !north && south && upper == 2 && west) {
			return fire_nseu2_flip(model).rotate(ModelRotation.X0_Y90);
		} else if (!east && flip && north && south && upper == 2 && west) {
			return fire_nseu2_flip(model).rotate(ModelRotation.X0_Y180);
		} else if (east && flip && north && !south && upper == 2 && west) {
			return fire_nseu2_flip(model).rotate(ModelRotation.X0_Y270);
		} else if (east && flip && north && south && upper == 2 && west) {
			return fire_nsewu2_flip(model);
		}

		// Reached only when UPPER is outside 0, 1 and 2, since every FLIP and side combination is
		// listed for those three values.
		return fire_floor(model);
	}

	/**
	 * Chooses the texture name from ALT, with the suffix _layer_1 when ALT is set and _layer_0
	 * otherwise, wraps it in a new Model, and lets getFireModel add the geometry. The arguments
	 * follow getFireModel's order: flip, upper, north, south, west, east.
	 */
	@Override
	public Model getModel(String name, State state) {
		return getFireModel(new Model(state.getValue(ALT) ? name + "_layer_1" : name + "_layer_0"), state.getValue(FLIP), state.getValue(UPPER), state.getValue(NORTH), state.getValue(SOUTH), state.getValue(WEST), state.getValue(EAST));
	}
}
