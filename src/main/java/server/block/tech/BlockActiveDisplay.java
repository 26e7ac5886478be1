/*
 * Powered form of a display, linked one to one with a BlockInactiveDisplay: the constructor tells
 * the inactive block which active block belongs to it. Turning it off by losing power, by
 * secondary use or by removing one of its blocks replaces every block of the span returned by
 * getSpan with the inactive block under the same FACING. Only the clicked or removed position
 * carries the TileEntityDisplay created with this block's density.
 */
package server.block.tech;

import common.data.ItemControl;
import common.util.LocalPos;
import common.util.Pair;
import common.util.Side;

import server.block.ITileEntityProvider;
import server.entity.living.Living;
import server.tileentity.TileEntity;
import server.tileentity.TileEntityDisplay;
import server.world.State;
import server.world.World;

public class BlockActiveDisplay extends BlockDisplay implements ITileEntityProvider {
	/**
	 * Shared by all instances. While set, onRemoved calls triggered by the block replacements
	 * below skip recomputing and rewriting the span.
	 */
	private static boolean removing = false;
	
	private final BlockInactiveDisplay inactive;
	
	public BlockActiveDisplay(BlockInactiveDisplay inactive) {
		super(inactive.getDensity());
		setLight(0xAFAFFF);
		this.inactive = inactive;
		inactive.setActive(this);
	}
	
	@Override
	public boolean setState(World world, LocalPos pos, State state, boolean powered) {
		// Only the loss of power has an effect; power arriving while already active is ignored,
		// and the call reports true either way.
		if(!powered)
			disableDisplay(world, pos, state);
		return true;
	}
	
	public void disableDisplay(World world, LocalPos pos, State state) {
		Pair<LocalPos, LocalPos> span = getSpan(world, pos, state.getValue(FACING));
		// No span found means nothing is changed.
		if(span == null) return;
		for(LocalPos loc : LocalPos.area(span.first(), span.second()))
			world.setState(loc, inactive.getState().withProperty(FACING, state.getValue(FACING)), false);
	}
	
	@Override
	public void onRemoved(World world, LocalPos pos, State state) {
		super.onRemoved(world, pos, state);
		Pair<LocalPos, LocalPos> span = removing ? null : getSpan(world, pos, state.getValue(FACING));
		if(span != null) {
			// The tile entity at the removed block is dropped before the rest of the span is
			// turned back.
			world.removeTileEntity(pos);
			removing = true;
			for(LocalPos loc : LocalPos.area(span.first(), span.second()))
				if(!loc.equals(pos))
					world.setState(loc, inactive.getState().withProperty(FACING, state.getValue(FACING)), false);
			removing = false;
		}
	}

	@Override
	public TileEntity createNewTileEntity() {
		return new TileEntityDisplay(density);
	}
	
	@Override
	public boolean hasRegisteredItem() {
		return false;
	}
	
	@Override
	public boolean onUse(World worldIn, LocalPos pos, State state,
		Living playerIn, ItemControl control, Side side, float hitX,
		float hitY, float hitZ, boolean dm) {
		if(control != ItemControl.SECONDARY)
			return super.onUse(worldIn, pos, state, playerIn, control, side, hitX, hitY, hitZ, dm);
		
		// Secondary use switches off the whole span at once.
		disableDisplay(worldIn, pos, state);
		
		return true;
	}
	
	@Override
	public String getBlockAction(ItemControl action) {
		return action == ItemControl.SECONDARY ?
			"Ausschalten" : super.getBlockAction(action);
	}
	
	@Override
	protected BlockDisplay getOtherBlock() {
		return inactive;
	}
}
