/*
 * Implements a thin, light-emitting floor portal slab that sets the floor portal type on entities
 * overlapping it and, when broken, clears connected portal blocks around it. onBroken seeds a
 * position set with the broken block, destroyRecursive collects horizontally adjacent portal
 * blocks into it, and then every collected position is set to air.
 */
package server.block.artificial;

import common.assets.Model;
import common.data.DisplayType;
import common.util.BoundingBox;
import common.util.LocalPos;
import common.util.Random;
import common.util.Side;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import server.block.Block;
import server.entity.Entity;
import server.world.PortalType;
import server.world.State;
import server.world.World;

public class BlockFloorPortal extends Block
{
	public BlockFloorPortal()
	{
		super();
		this.setLight(8323327);
		this.setNoCube();
		this.setXrayVisible();
		this.setDisplayType(DisplayType.SMOKE_TOP);
		this.setForceReplaceable();
	}
	
	@Override
	public void setBlockBounds(State state)
	{
		// The bounds span y 5.5/8 to 6/8 (0.6875 to 0.75), matching the model slab from 11 to 12
		// sixteenths.
		this.setBlockBounds(0.0F, 5.5F / 8.0F, 0.0F, 1.0F, 6.0F / 8.0F, 1.0F);
	}
	
	/**
	 * Adds no collision boxes, so the portal does not stop movement.
	 */
	@Override
	public void getCollisionBoxes(State state, List<BoundingBox> list)
	{
		
	}
	
	@Override
	protected int getDropAmount(Random rand)
	{
		return 0;
	}
	
	@Override
	public void onCollide(World worldIn, LocalPos pos, State state, Entity entityIn)
	{
		// The intersection test limits the effect to entities whose box overlaps the portal's
		// bounds.
		if(entityIn.getEntityBoundingBox().intersectsWith(this.getCollision(pos, state)))
		{
			entityIn.setPortal(PortalType.FLOOR);
		}
	}
	
	/**
	 * Adds each horizontal neighbour that is this block and recurses from it while limit is above
	 * zero; visited blocks are revisited, so depth bounds the walk and the set only removes
	 * duplicates. With limit 5 from onBroken, blocks up to six steps along a path are collected.
	 */
	private void destroyRecursive(World world, Set<LocalPos> positions, LocalPos pos, int limit)
	{
		for(int n = 0; n < 4; n++)
		{
			LocalPos npos = pos.offset(Side.getHorizontal(n));
			if(world.getState(npos).getBlock() == this)
			{
				positions.add(npos);
				if(limit > 0)
				{
					this.destroyRecursive(world, positions, npos, limit - 1);
				}
			}
		}
	}
	
	@Override
	public void onBroken(World worldIn, LocalPos pos, State state)
	{
		Set<LocalPos> positions = new HashSet<>();
		positions.add(pos);
		this.destroyRecursive(worldIn, positions, pos, 5);
		
		// Blocks are removed only after collection, so the walk reads an unchanged world.
		for(LocalPos bpos : positions)
		{
			worldIn.setBlockToAir(bpos);
		}
	}
	
	@Override
	public Model getModel(String side, State state)
	{
		return new Model("floor_portal")
				.add(0, 11, 0, 16, 12, 16)
				.du()
				.uv(0, 0, 16, 16)
				.noCull()
				.nswe()
				.uv(0, 0, 16, 1);
	}
	
	@Override
	public boolean hasRegisteredItem()
	{
		return false;
	}
	
	@Override
	public boolean canBlockLiquids()
	{
		return true;
	}
}
