package server.block.tech;

import common.assets.Model;
import common.assets.ModelRotation;
import common.data.CheatTab;
import common.data.Rotatable;
import common.util.LocalPos;
import common.util.Pair;
import common.util.Side;

import server.entity.living.Living;
import server.world.State;
import server.world.World;

/**
 * A thin screen panel on one side of its cell, with density pixels per row. Neighbouring panels
 * with the same facing form a rectangular span that is switched on and off as a whole.
 */
public abstract class BlockDisplay extends BlockControllable implements Rotatable {
	/**
	 * A span reaches at most this many blocks from the used panel in each direction.
	 */
	private static final int MAX_REACH = 16;
	
	protected final int density;
	
	public BlockDisplay(int density) {
		super(FACING);
		this.density = density;
		this.setDefaultState(this.getBaseState().withProperty(FACING, Side.NORTH));
		this.setNoCube();
		this.setTab(CheatTab.DM_BLOCKS);
	}
	
	public int getDensity() {
		return this.density;
	}
	
	/**
	 * The other state of the same display, active for an inactive one and the other way round.
	 */
	protected abstract BlockDisplay getOtherBlock();
	
	private boolean isPanel(World world, LocalPos pos, Side facing) {
		State state = world.getState(pos);
		return (state.getBlock() == this || state.getBlock() == this.getOtherBlock()) && state.getValue(FACING) == facing;
	}
	
	/**
	 * Finds the rectangle of panels with this facing around pos, along the row and upwards and
	 * downwards. Null if the panel at pos is missing or the rectangle has a gap.
	 */
	protected Pair<LocalPos, LocalPos> getSpan(World world, LocalPos pos, Side facing) {
		if(!this.isPanel(world, pos, facing))
			return null;
		Side right = facing.rotateY();
		int left = 0, rightN = 0, down = 0, up = 0;
		while(left < MAX_REACH && this.isPanel(world, pos.offset(right.getOpposite(), left + 1), facing))
			++left;
		while(rightN < MAX_REACH && this.isPanel(world, pos.offset(right, rightN + 1), facing))
			++rightN;
		while(down < MAX_REACH && this.isPanel(world, pos.down(down + 1), facing))
			++down;
		while(up < MAX_REACH && this.isPanel(world, pos.up(up + 1), facing))
			++up;
		LocalPos from = pos.offset(right.getOpposite(), left).down(down);
		LocalPos to = pos.offset(right, rightN).up(up);
		for(LocalPos loc : LocalPos.area(from, to))
			if(!this.isPanel(world, loc, facing))
				return null;
		return new Pair<LocalPos, LocalPos>(from, to);
	}
	
	@Override
	public State getPlacedState(World worldIn, LocalPos pos, Side facing, float hitX, float hitY, float hitZ, Living placer) {
		// The screen faces the placer.
		return this.getState().withProperty(FACING, placer.getHorizontalFacing().getOpposite());
	}
	
	@Override
	public void setBlockBounds(State state) {
		float depth = 1.0F / 16.0F;
		switch(state.getValue(FACING)) {
			case SOUTH: this.setBlockBounds(0.0F, 0.0F, 0.0F, 1.0F, 1.0F, depth); break;
			case WEST: this.setBlockBounds(1.0F - depth, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F); break;
			case EAST: this.setBlockBounds(0.0F, 0.0F, 0.0F, depth, 1.0F, 1.0F); break;
			case NORTH:
			default: this.setBlockBounds(0.0F, 0.0F, 1.0F - depth, 1.0F, 1.0F, 1.0F); break;
		}
	}
	
	@Override
	public boolean hasDmItem() {
		return true;
	}
	
	@Override
	public Model getModel(String name, State state) {
		// Built facing north against the south side of the cell.
		return new Model(name).add(0.0F, 0.0F, 15.0F, 16.0F, 16.0F, 16.0F).all().rotate(ModelRotation.getNorthRot(state.getValue(FACING)));
	}
}
