/*
 * Vines keep one boolean for each horizontal side. Placement sets a side only if the neighbour
 * there is a full, blocking cube. Neighbour updates clear sides that have lost both that neighbour
 * and a vine above with the same side, and a vine left with no side drops and becomes air. Random
 * ticks first dry the vine in heat. Then, by chance, they add a side within the same cell or grow
 * a new vine below that keeps a random subset of the parent's sides. Bounds and model are both
 * built from the four properties, each with its own shape for when no side is set.
 */
package server.block.foliage;

import common.assets.GuiPosition;
import common.assets.Model;
import common.data.CheatTab;
import common.data.PropertyBool;
import common.util.BoundingBox;
import common.util.LocalPos;
import common.util.Random;
import common.util.Side;

import server.block.Block;
import server.entity.living.Living;
import server.item.Item;
import server.init.BlockMap;
import server.vars.Vars;
import server.world.IBlockArea;
import server.world.State;
import server.world.World;

/**
 * Climbable vines on the sides of their cell. Each side property is set when the vine clings to
 * the neighbour in that direction; vines hanging below another vine keep its sides.
 */
public class BlockVine extends Block {
	public static final PropertyBool NORTH = PropertyBool.create("north");
	public static final PropertyBool EAST = PropertyBool.create("east");
	public static final PropertyBool SOUTH = PropertyBool.create("south");
	public static final PropertyBool WEST = PropertyBool.create("west");
	
	public static PropertyBool getProperty(Side side) {
		switch(side) {
			case NORTH: return NORTH;
			case SOUTH: return SOUTH;
			case WEST: return WEST;
			case EAST: return EAST;
			// UP and DOWN have no property, so passing them throws.
			default: throw new IllegalArgumentException(side + " ist keine horizontale Seite");
		}
	}
	
	public BlockVine() {
		super(NORTH, EAST, SOUTH, WEST);
		this.setDefaultState(this.getBaseState().withProperty(NORTH, false).withProperty(EAST, false).withProperty(SOUTH, false).withProperty(WEST, false));
		this.setTab(CheatTab.DM_BLOCKS);
		this.setTicked();
		this.setNoCube();
		this.setLadder();
		this.setNonBlocking();
		this.setReplaceable();
		this.setFlammable(15, 100);
		this.setItemPosition(GuiPosition.PANE_SIDE);
	}
	
	@Override
	public BoundingBox getCollisionBox(State state) {
		return null;
	}
	
	@Override
	public void setBlockBounds(State state) {
		float t = 1.0F / 16.0F;
		// Mins start at 1 and maxes at 0 so that the first side set fixes both ends. Example: WEST
		// alone gives x from 0 to 1/16 over the full z range; adding NORTH widens x to 0..1, so
		// two sides give the whole cell footprint.
		float minX = 1.0F, minY = 0.0F, minZ = 1.0F, maxX = 0.0F, maxY = 1.0F, maxZ = 0.0F;
		boolean any = false;
		if(state.getValue(WEST)) {
			maxX = Math.max(maxX, t); minX = 0.0F; minZ = 0.0F; maxZ = 1.0F; any = true;
		}
		if(state.getValue(EAST)) {
			minX = Math.min(minX, 1.0F - t); maxX = 1.0F; minZ = 0.0F; maxZ = 1.0F; any = true;
		}
		if(state.getValue(NORTH)) {
			maxZ = Math.max(maxZ, t); minZ = 0.0F; minX = 0.0F; maxX = 1.0F; any = true;
		}
		if(state.getValue(SOUTH)) {
			minZ = Math.min(minZ, 1.0F - t); maxZ = 1.0F; minX = 0.0F; maxX = 1.0F; any = true;
		}
		if(any)
			this.setBlockBounds(minX, minY, minZ, maxX, maxY, maxZ);
		else
			this.setBlockBounds(0.0F, 1.0F - t, 0.0F, 1.0F, 1.0F, 1.0F);
	}
	
	private static boolean canAttachTo(Block block) {
		return block.isCube() && block.isBlocking();
	}
	
	/**
	 * True if a vine at pos can cling to the neighbour in direction side.
	 */
	public boolean canPlace(IBlockArea world, LocalPos pos, Side side) {
		// Vertical sides always fail the axis check, whatever block is there.
		return side.getAxis().isHorizontal() && canAttachTo(world.getState(pos.offset(side)).getBlock());
	}
	
	/**
	 * The clicked side faces away from the block the vine clings to.
	 */
	@Override
	public boolean canPlace(World worldIn, LocalPos pos, Side side) {
		// The cast picks the IBlockArea overload instead of calling this method again.
		return this.canPlace((IBlockArea)worldIn, pos, side.getOpposite());
	}
	
	@Override
	public boolean canPlace(World worldIn, LocalPos pos) {
		for(Side side : Side.HORIZONTAL)
			if(this.canPlace((IBlockArea)worldIn, pos, side))
				return true;
		return false;
	}
	
	@Override
	public State getPlacedState(World worldIn, LocalPos pos, Side facing, float hitX, float hitY, float hitZ, Living placer) {
		State state = this.getState();
		// The clicked face is tried first. After that, the first side in Side.HORIZONTAL order
		// that can hold the vine wins.
		if(facing.getAxis().isHorizontal() && this.canPlace((IBlockArea)worldIn, pos, facing.getOpposite()))
			return state.withProperty(getProperty(facing.getOpposite()), true);
		for(Side side : Side.HORIZONTAL)
			if(this.canPlace((IBlockArea)worldIn, pos, side))
				return state.withProperty(getProperty(side), true);
		// When no side fits, the sideless default is returned, and such a vine drops at its next
		// neighbour update.
		return state;
	}
	
	/**
	 * A side stays while its neighbour holds it or the vine above clings to the same side.
	 */
	private State getSupported(IBlockArea world, LocalPos pos, State state) {
		State above = world.getState(pos.up());
		for(Side side : Side.HORIZONTAL) {
			PropertyBool prop = getProperty(side);
			// Sides are only ever cleared here, never added. Example: a vine whose NORTH block is
			// gone keeps NORTH only if the vine above also has NORTH.
			if(state.getValue(prop) && !this.canPlace(world, pos, side) && !(above.getBlock() == this && above.getValue(prop)))
				state = state.withProperty(prop, false);
		}
		return state;
	}
	
	private static boolean hasSides(State state) {
		return state.getValue(NORTH) || state.getValue(EAST) || state.getValue(SOUTH) || state.getValue(WEST);
	}
	
	@Override
	public void onUpdate(World worldIn, LocalPos pos, State state, Block neighborBlock) {
		State supported = this.getSupported(worldIn, pos, state);
		// If getSupported clears no side, it returns the same state object, so setState only runs
		// when something changed.
		if(!hasSides(supported)) {
			this.drop(worldIn, pos, state, 0, null);
			worldIn.setBlockToAir(pos);
		}
		else if(supported != state) {
			worldIn.setState(pos, supported);
		}
	}
	
	/**
	 * Vines dry up in great heat, and grow once in vineGrowth ticks: downwards into air, or onto
	 * a free side of their own cell, until five vines are near.
	 */
	@Override
	public void tick(World worldIn, LocalPos pos, State state, Random rand) {
		if(Vars.vineDry && worldIn.getTemperatureC(pos) >= 50F) {
			worldIn.setState(pos, BlockMap.air.getState());
			return;
		}
		// A vineGrowth of 0 or less stops all growth.
		if(Vars.vineGrowth <= 0 || !rand.chance(Vars.vineGrowth))
			return;
		int left = 5;
		// The 9×3×9 box includes this vine. With this vine and four others, left reaches 0 and the
		// tick ends.
		for(LocalPos loc : LocalPos.area(pos.add(-4, -1, -4), pos.add(4, 1, 4)))
			if(worldIn.getState(loc).getBlock() == this && --left <= 0)
				return;
		// Only one random side is tried. If it is already set or cannot hold the vine, the tick
		// tries to grow downward instead.
		Side side = rand.pick(Side.HORIZONTAL);
		PropertyBool prop = getProperty(side);
		if(!state.getValue(prop) && this.canPlace((IBlockArea)worldIn, pos, side)) {
			worldIn.setState(pos, state.withProperty(prop, true));
		}
		else if(pos.getY() > -1536 && worldIn.isAirBlock(pos.down())) {
			State grown = this.getState();
			// Each of the parent's sides is copied separately. If none is copied, nothing is
			// placed below.
			for(Side dir : Side.HORIZONTAL)
				if(state.getValue(getProperty(dir)) && rand.chance(2))
					grown = grown.withProperty(getProperty(dir), true);
			if(hasSides(grown))
				worldIn.setState(pos.down(), grown);
		}
	}
	
	@Override
	public Item getDrop(State state, Random rand, int fortune) {
		return null;
	}
	
	@Override
	public boolean hasDmItem() {
		return true;
	}
	
	@Override
	public Model getModel(String name, State state) {
		Model model = new Model(name);
		boolean any = false;
		if(state.getValue(NORTH)) {
			model.add(0.0F, 0.0F, 0.8F, 16.0F, 16.0F, 0.8F).noShade().ns().uv(0.0F, 0.0F, 16.0F, 16.0F).noCull();
			any = true;
		}
		if(state.getValue(SOUTH)) {
			model.add(0.0F, 0.0F, 15.2F, 16.0F, 16.0F, 15.2F).noShade().ns().uv(0.0F, 0.0F, 16.0F, 16.0F).noCull();
			any = true;
		}
		if(state.getValue(WEST)) {
			model.add(0.8F, 0.0F, 0.0F, 0.8F, 16.0F, 16.0F).noShade().we().uv(0.0F, 0.0F, 16.0F, 16.0F).noCull();
			any = true;
		}
		// With no side set, the east face is still drawn, so the model is never empty.
		if(state.getValue(EAST) || !any) {
			model.add(15.2F, 0.0F, 0.0F, 15.2F, 16.0F, 16.0F).noShade().we().uv(0.0F, 0.0F, 16.0F, 16.0F).noCull();
		}
		return model;
	}
}
