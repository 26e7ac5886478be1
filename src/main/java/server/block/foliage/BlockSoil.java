/*
 * An abstract soil laid over a base block. It keeps a SNOWY flag in step with the cold: on ticks
 * it uses the world's freeze check, and during generation it uses the temperature passed in. Drops
 * come from the base block. Each soil instance registers itself under its base in a static
 * identity map, and getSoils reads that map.
 */
package server.block.foliage;

import common.assets.Model;
import common.data.PropertyBool;
import common.util.LocalPos;
import common.util.Random;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import server.block.Block;
import server.init.LeavesType;
import server.item.Item;
import server.world.State;
import server.world.World;
import server.worldgen.IMutableArea;

public abstract class BlockSoil extends Block {
	/**
	 * The map is keyed by block identity, not equals. getSoils returns null, not an empty list,
	 * for a block that no soil has been built on.
	 */
	private static final Map<Block, List<BlockSoil>> BLOCK_TO_SOILS = new IdentityHashMap<Block, List<BlockSoil>>();
	public static List<BlockSoil> getSoils(Block block) {
		return BlockSoil.BLOCK_TO_SOILS.get(block);
	}
	
	public static final PropertyBool SNOWY = PropertyBool.create("snowy");
	
	protected final Block base;
	
	public BlockSoil(Block base) {
		super(BlockSoil.SNOWY);
		this.base = base;
		this.setDefaultState(this.getBaseState().withProperty(BlockSoil.SNOWY, false));
		this.setTicked();
		
		// The list for a base is created the first time a soil names that base. Every later soil
		// on the same base is appended in construction order.
		List<BlockSoil> list = BlockSoil.BLOCK_TO_SOILS.get(base);
		if(list == null) BlockSoil.BLOCK_TO_SOILS.put(base, list = new ArrayList<BlockSoil>());
		list.add(this);
	}
	
	public Block getBase() {
		return this.base;
	}
	
	@Override
	public void tick(World world, LocalPos pos, State state, Random rand) {
		// The state is re-read because a subclass tick may already have replaced this block. The
		// guard limits the snow update to a block that is still this soil.
		state = world.getState(pos);
		if(state.getBlock() == this) {
			boolean cold = world.canFreezeAt(pos);
			if(cold != state.getValue(BlockSoil.SNOWY)) {
				// The new state is built from the default state, and SNOWY is the only property
				// this class declares.
				world.setState(pos, this.getState().withProperty(BlockSoil.SNOWY, cold));
			}
		}
	}
	
	@Override
	public Item getDrop(State state, Random rand, int fortune) {
		return this.base.getDrop(state, rand, fortune);
	}
	
	@Override
	public boolean hasRegisteredItem() {
		return false;
	}
	
	@Override
	public boolean canSilkHarvest() {
		return false;
	}
	
	@Override
	public abstract Model getModel(String name, State state);
	
	@Override
	public boolean postGen(IMutableArea world, LocalPos pos, State state, float degC, LeavesType leaves) {
		// Zero counts as cold: 0°C or -3°C gives SNOWY true, while 0.5°C gives false.
		boolean cold = degC <= 0;
		if(cold != state.getValue(BlockSoil.SNOWY)) {
			world.setState(pos, state.withProperty(BlockSoil.SNOWY, cold));
			// The method returns true only when it wrote a new state. A repeat call on the same
			// state returns false.
			return true;
		} else return false;
	}
}
