/*
 * A two-stage sapling. On a random tick, if Vars.saplingDry is on and it is at 50°C or more, it
 * dries out: with chance 25 it becomes air, otherwise it becomes its dried block. Failing that,
 * with Vars.treeGrowth as the chance, it grows. The first grow moves STAGE to 1, and the second
 * builds a tree with generateTree. generateTree clears the spot and runs a randomly picked feature
 * for this wood type through a wrapper that calls postGen on each placed block. If the feature
 * reports failure, the sapling is put back.
 */
package server.block.foliage;

import common.assets.GuiPosition;
import common.assets.Model;
import common.data.CheatTab;
import common.data.PropertyInteger;
import common.util.LocalPos;
import common.util.Random;

import java.util.ArrayList;
import java.util.List;

import server.block.Block;
import server.init.BlockMap;
import server.init.LeavesType;
import server.init.WoodType;
import server.vars.Vars;
import server.world.State;
import server.world.World;
import server.worldgen.IMutableArea;
import server.worldgen.feature.FeatureTrees;

public class BlockSapling extends BlockBush {
	public static final PropertyInteger STAGE = PropertyInteger.create("stage", 0, 1);
	
	/**
	 * Each constructed sapling adds itself here.
	 */
	public static final List<BlockSapling> SAPLINGS = new ArrayList<BlockSapling>();
	
	public static void generateTree(final World world, final LocalPos pos, Random rand, WoodType type) {
		State prev = world.getState(pos);
		// The sapling's own position is cleared first so the feature can place a block there. The
		// previous state is restored below if generation fails.
		world.setState(pos, BlockMap.air.getState());
		final LeavesType leaves = world.getLeavesType();
		if(!FeatureTrees.getByWoodType(type).pick(rand).gen.generate(new IMutableArea() {
			@Override
			public State getState(LocalPos pos) {
				return world.getState(pos);
			}
			
			@Override
			public boolean setState(LocalPos pos, State state) {
				// postGen is only called when world.setState reports success. It gets this wrapper
				// as its area, so any writes postGen makes also pass through here. For example,
				// BlockSoil.postGen sets SNOWY, and on the second pass its check finds nothing
				// left to change and returns false.
				if(world.setState(pos, state)) {
					state.getBlock().postGen(this, pos, state, world.getTemperatureC(pos), leaves);
					return true;
				} else return false;
			}
		}, rand, pos, null)) {
			world.setState(pos, prev);
		}
	}
	
	private final WoodType type;
	private final Block dried;
	
	public BlockSapling(WoodType type, Block dried) {
		super(BlockSapling.STAGE);
		this.setDefaultState(this.getBaseState().withProperty(BlockSapling.STAGE, 0));
		float f = 0.4F;
		this.setBlockBounds(0.5F - f, 0.0F, 0.5F - f, 0.5F + f, f * 2.0F, 0.5F + f);
		this.setTab(CheatTab.PLANTS);
		this.type = type;
		this.dried = dried;
		this.setFlammable(15, 100);
		this.setItemPosition(GuiPosition.CROSS);
		this.setFuelAmount(100);
		this.setForceReplaceable();
		BlockSapling.SAPLINGS.add(this);
	}
	
	@Override
	protected boolean canPlaceBlockOn(Block ground) {
		// The sapling accepts whatever BlockBush accepts, plus swamp soil.
		if(!super.canPlaceBlockOn(ground) && !(ground instanceof BlockSwamp)) return false;
		return true;
	}
	
	@Override
	public void tick(World worldIn, LocalPos pos, State state, Random rand) {
		// Drying is checked before growth, so a sapling at 50°C or more never grows while
		// Vars.saplingDry is on.
		if(Vars.saplingDry && worldIn.getTemperatureC(pos) >= 50) {
			// This roll uses the world's own random source, not the tick's rand.
			worldIn.setState(pos, worldIn.rand.chance(25) ? BlockMap.air.getState() : this.dried.getState());
			return;
		}
		super.tick(worldIn, pos, state, rand);
		if(Vars.treeGrowth > 0 && rand.chance(Vars.treeGrowth)) {
			this.grow(worldIn, pos, state, rand);
		}
	}
	
	public void grow(World worldIn, LocalPos pos, State state, Random rand) {
		// STAGE only spans 0 to 1, so a stage-0 sapling cycles to 1 and a stage-1 sapling becomes
		// a tree.
		if(state.getValue(BlockSapling.STAGE) == 0) {
			worldIn.setState(pos, state.cycleProperty(BlockSapling.STAGE), false);
		} else {
			BlockSapling.generateTree(worldIn, pos, rand, this.type);
		}
	}
	
	@Override
	public Model getModel(String name, State state) {
		// The model is a 2x4x2 bark stem centred at the base, with a 4x4x4 cube of spring leaves
		// from y 2 to 6. Both are unculled.
		return new Model(this.type.getName()+"_leaves_spring").add(7, 0, 7, 9, 4, 9).all(this.type.getName()+"_log_bark").uv(7, 7, 9, 9).noCull()
				.add(6, 2, 6, 10, 6, 10).all().uv(6, 6, 10, 10).noCull();
	}
	
	public WoodType getWoodType() {
		return this.type;
	}
	
}
