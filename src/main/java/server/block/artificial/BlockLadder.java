/*
 * Implements a wall ladder whose FACING points away from its supporting wall, so the cube that
 * holds it sits on the side opposite the facing. Placement uses the clicked side if it has
 * support, otherwise the first supported horizontal side. Neighbour updates check support again
 * and drop the ladder once it is lost. Bounds and model form a thin plate against that wall.
 */
package server.block.artificial;

import common.assets.GuiPosition;
import common.assets.Model;
import common.assets.ModelRotation;
import common.data.CheatTab;
import common.data.Rotatable;
import common.util.LocalPos;
import common.util.Side;

import server.block.Block;
import server.entity.living.Living;
import server.world.State;
import server.world.World;

public class BlockLadder extends Block implements Rotatable
{	
	public BlockLadder()
	{
		super(FACING);
		this.setDefaultState(this.getBaseState().withProperty(Rotatable.FACING, Side.NORTH));
		this.setTab(CheatTab.DECORATION);
		this.setNoCube();
		this.setItemPosition(GuiPosition.PANE_SIDE);
		this.setLadder();
		this.setForceReplaceable();
	}
	
	@Override
	public void setBlockBounds(State state)
	{
		// thickness is 2/16 = 0.125; for example NORTH fills z from 0.875 to 1, flush with the
		// cell face at z = 1.
		float thickness = 2.0F / 16.0F;
		
		switch(state.getValue(FACING))
		{
			case NORTH:
				this.setBlockBounds(0.0F, 0.0F, 1.0F - thickness, 1.0F, 1.0F, 1.0F);
				break;
			case SOUTH:
				this.setBlockBounds(0.0F, 0.0F, 0.0F, 1.0F, 1.0F, thickness);
				break;
			case WEST:
				this.setBlockBounds(1.0F - thickness, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
				break;
			// EAST and any other value fall to the default, placing the plate at x 0 to 0.125.
			default:
				this.setBlockBounds(0.0F, 0.0F, 0.0F, thickness, 1.0F, 1.0F);
				break;
		}
	}

	@Override
	public boolean canPlace(World worldIn, LocalPos pos)
	{
		// Placement only needs a cube on any of the four horizontal sides; getPlacedState decides
		// which side becomes the facing.
		return worldIn.getState(pos.west()).getBlock().isCube() ? true : (worldIn.getState(pos.east()).getBlock().isCube() ? true : (worldIn.getState(pos.north()).getBlock().isCube() ? true : worldIn.getState(pos.south()).getBlock().isCube()));
	}
	
	@Override
	public State getPlacedState(World worldIn, LocalPos pos, Side facing, float hitX, float hitY, float hitZ, Living placer)
	{
		// The clicked face is used when it is horizontal and the block behind it, in the opposite
		// direction, is a cube.
		if(facing.getAxis().isHorizontal() && this.canBlockStay(worldIn, pos, facing))
		{
			return this.getState().withProperty(FACING, facing);
		}
		else
		{
			// The fallback tries sides in Side.HORIZONTAL order and takes the first supported one.
			for(Side side : Side.HORIZONTAL)
			{
				if(this.canBlockStay(worldIn, pos, side))
				{
					return this.getState().withProperty(FACING, side);
				}
			}
			
			// With no supported side, the default NORTH state is returned.
			return this.getState();
		}
	}
	
	@Override
	public void onUpdate(World worldIn, LocalPos pos, State state, Block neighborBlock)
	{
		Side facing = state.getValue(FACING);
		
		// Support is checked only for the stored facing.
		if(!this.canBlockStay(worldIn, pos, facing))
		{
			this.drop(worldIn, pos, state, 0, null);
			worldIn.setBlockToAir(pos);
		}
		
		// The base update still runs after the ladder may have been set to air.
		super.onUpdate(worldIn, pos, state, neighborBlock);
	}
	
	protected boolean canBlockStay(World worldIn, LocalPos pos, Side facing)
	{
		// The supporting block is one step opposite the facing; a NORTH ladder, for example, needs
		// a cube one step south.
		return worldIn.getState(pos.offset(facing.getOpposite())).getBlock().isCube();
	}
	
	@Override
	public Model getModel(String side, State state)
	{
		// The plate at z 15.2 is modelled for NORTH and rotated to the stored facing.
		return new Model("ladder")
				.add(0, 0, 15.2F, 16, 16, 15.2F)
				.noShade()
				.n()
				.uv(0, 0, 16, 16)
				.noCull()
				.s()
				.uv(0, 0, 16, 16)
				.noCull()
				.rotate(ModelRotation.getNorthRot(state.getValue(FACING)));
	}
	
	@Override
	public boolean canBlockLiquids()
	{
		return true;
	}
}
