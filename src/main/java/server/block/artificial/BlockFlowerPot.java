/*
 * Models a flower pot as one block per possible content. Each instance registers itself in POTS
 * and in MAPPING under its content, and the empty pot (null content) replaces itself with the
 * matching filled pot when a player uses a block item on it. Every pot drops the pot item, filled
 * ones also the content's item, and a pot breaks off when the block below stops being solid. The
 * model is the pot shell with a dirt top, extended with cactus cubes or two crossed plant planes
 * depending on the content.
 */
package server.block.artificial;

import common.assets.GuiPosition;
import common.assets.Model;
import common.data.ItemControl;
import common.util.Axis;
import common.util.LocalPos;
import common.util.Random;
import common.util.Side;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import server.block.Block;
import server.block.foliage.BlockCactus;
import server.entity.living.Living;
import server.init.BlockMap;
import server.init.Items;
import server.item.Item;
import server.item.ItemStack;
import server.world.State;
import server.world.World;

public class BlockFlowerPot extends Block
{
	/**
	 * Every constructed pot is appended here, in construction order.
	 */
	public static final List<BlockFlowerPot> POTS = new ArrayList<>();
	/**
	 * Identity-keyed map from content block to its pot; a second pot with the same content
	 * replaces the earlier entry, and the empty pot is stored under the null key.
	 */
	public static final Map<Block, BlockFlowerPot> MAPPING = new IdentityHashMap<>();
	
	/**
	 * Null for the empty pot; otherwise the block shown inside.
	 */
	private final Block content;
	
	public BlockFlowerPot(Block content)
	{
		super();		
		this.content = content;
		// 0.375 is 6/16, so the bounds run from 0.3125 to 0.6875 horizontally and from 0 to 0.375
		// vertically, matching the model's shell from 5 to 11 by 0 to 6.
		float size = 0.375F;
		float halfSize = size / 2F;
		this.setBlockBounds(0.5F - halfSize, 0F, 0.5F - halfSize, 0.5F + halfSize, size, 0.5F + halfSize);
		this.setNoCube();
		this.setItemPosition(GuiPosition.SMALL);
		this.setForceReplaceable();
		
		// Registration happens in the constructor, so creating a pot makes it reachable through
		// MAPPING.
		POTS.add(this);
		MAPPING.put(content, this);
	}
	
	@Override
	public boolean onUse(World worldIn, LocalPos pos, State state, Living playerIn, ItemControl control, Side side, float hitX, float hitY, float hitZ, boolean dm)
	{
		// Planting responds only to the secondary control.
		if(control != ItemControl.SECONDARY)
		{
			return false;
		}
		
		ItemStack itemstack = playerIn.getHeldItem();
		
		// Needs a held stack whose item places a block.
		if(itemstack == null || itemstack.getItem().getBlock() == null)
		{
			return false;
		}
		else if(this.content != null)
		{
			// A filled pot refuses planting; only the empty pot can be filled.
			return false;
		}
		else
		{
			Block block = itemstack.getItem().getBlock();
			// The held block must have a pot of its own; without a MAPPING entry nothing is placed
			// or consumed.
			BlockFlowerPot pot = MAPPING.get(block);
			
			if(pot == null)
			{
				return false;
			}
			else
			{
				// The empty pot is swapped for the filled pot's state before one item is taken
				// from the stack.
				worldIn.setState(pos, pot.getState(), false);
				
				// When decrSize returns true, the held item is cleared.
				if(itemstack.decrSize())
				{
					playerIn.clearHeldItem();
				}
				
				return true;
			}
		}
	}
	
	@Override
	public String getBlockAction(ItemControl action)
	{
		// Secondary use gets its own action label; other actions fall back to the base label.
		return action == ItemControl.SECONDARY ? "Bepflanzen" : super.getBlockAction(action);
	}
	
	@Override
	public boolean canPlace(World worldIn, LocalPos pos)
	{
		// Placement needs both the base check and a solid block directly below.
		if(super.canPlace(worldIn, pos) && worldIn.isBlockSolid(pos.down()))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	@Override
	public void onUpdate(World worldIn, LocalPos pos, State state, Block neighborBlock)
	{
		// Every neighbour update checks support again; without a solid block below, the pot drops
		// its items and is removed.
		if(!worldIn.isBlockSolid(pos.down()))
		{
			this.drop(worldIn, pos, state, 0, null);
			worldIn.setBlockToAir(pos);
		}
	}
	
	@Override
	public void drop(World worldIn, LocalPos pos, State state, int fortune, Living player)
	{
		// The base drop supplies the pot item from getDrop; the content item is added separately,
		// so a filled pot returns both.
		super.drop(worldIn, pos, state, fortune, player);
		
		if(this.content != null)
		{
			this.dropItem(worldIn, pos, new ItemStack(this.content.getItem()), player);
		}
	}
	
	@Override
	public Item getDrop(State state, Random rand, int fortune)
	{
		// Every pot, filled or not, drops the same pot item.
		return Items.flowerpot;
	}
	
	@Override
	public Model getModel(String side, State state)
	{
		// Four 1-thick walls form the 6-high shell from 5 to 11, with a dirt-topped fill up to
		// height 4 inside.
		if(this.content == null)
		{
			return new Model("flower_pot")
					.add(5, 0, 5, 6, 6, 11)
					.d()
					.uv(5, 5, 6, 11)
					.u()
					.uv(5, 5, 6, 11)
					.noCull()
					.n()
					.uv(10, 10, 11, 16)
					.noCull()
					.s()
					.uv(5, 10, 6, 16)
					.noCull()
					.w()
					.uv(5, 10, 11, 16)
					.noCull()
					.e()
					.uv(5, 10, 11, 16)
					.noCull()
					.add(10, 0, 5, 11, 6, 11)
					.d()
					.uv(10, 5, 11, 11)
					.u()
					.uv(10, 5, 11, 11)
					.noCull()
					.n()
					.uv(5, 10, 6, 16)
					.noCull()
					.s()
					.uv(10, 10, 11, 16)
					.noCull()
					.w()
					.uv(5, 10, 11, 16)
					.noCull()
					.e()
					.uv(5, 10, 11, 16)
					.noCull()
					.add(6, 0, 5, 10, 6, 6)
					.d()
					.uv(6, 10, 10, 11)
					.u()
					.uv(6, 5, 10, 6)
					.noCull()
					.n()
					.uv(6, 10, 10, 16)
					.noCull()
					.s()
					.uv(6, 10, 10, 16)
					.noCull()
					.add(6, 0, 10, 10, 6, 11)
					.d()
					.uv(6, 5, 10, 6)
					.u()
					.uv(6, 10, 10, 11)
					.noCull()
					.n()
					.uv(6, 10, 10, 16)
					.noCull()
					.s()
					.uv(6, 10, 10, 16)
					.noCull()
					.add(6, 0, 6, 10, 4, 10)
					.d()
					.uv(6, 6, 10, 10)
					.u("dirt")
					.uv(6, 6, 10, 10)
					.noCull();
		}
		else if(this.content instanceof BlockCactus)
		{
			// Cactus content reuses the shell and stacks three 4x4x4 cubes from height 4 to 16
			// using the cactus side texture.
			return new Model("flower_pot")
					.add(5, 0, 5, 6, 6, 11)
					.d()
					.uv(5, 5, 6, 11)
					.u()
					.uv(5, 5, 6, 11)
					.noCull()
					.n()
					.uv(10, 10, 11, 16)
					.noCull()
					.s()
					.uv(5, 10, 6, 16)
					.noCull()
					.w()
					.uv(5, 10, 11, 16)
					.noCull()
					.e()
					.uv(5, 10, 11, 16)
					.noCull()
					.add(10, 0, 5, 11, 6, 11)
					.d()
					.uv(10, 5, 11, 11)
					.u()
					.uv(10, 5, 11, 11)
					.noCull()
					.n()
					.uv(5, 10, 6, 16)
					.noCull()
					.s()
					.uv(10, 10, 11, 16)
					.noCull()
					.w()
					.uv(5, 10, 11, 16)
					.noCull()
					.e()
					.uv(5, 10, 11, 16)
					.noCull()
					.add(6, 0, 5, 10, 6, 6)
					.d()
					.uv(6, 10, 10, 11)
					.u()
					.uv(6, 5, 10, 6)
					.noCull()
					.n()
					.uv(6, 10, 10, 16)
					.noCull()
					.s()
					.uv(6, 10, 10, 16)
					.noCull()
					.add(6, 0, 10, 10, 6, 11)
					.d()
					.uv(6, 5, 10, 6)
					.u()
					.uv(6, 10, 10, 11)
					.noCull()
					.n()
					.uv(6, 10, 10, 16)
					.noCull()
					.s()
					.uv(6, 10, 10, 16)
					.noCull()
					.add(6, 0, 6, 10, 4, 10)
					.d()
					.uv(6, 6, 10, 10)
					.u("dirt")
					.uv(6, 6, 10, 10)
					.noCull()
					.add(6, 4, 6, 10, 8, 10)
					.n("cactus_side")
					.uv(6, 8, 10, 12)
					.noCull()
					.s("cactus_side")
					.uv(6, 8, 10, 12)
					.noCull()
					.w("cactus_side")
					.uv(6, 8, 10, 12)
					.noCull()
					.e("cactus_side")
					.uv(6, 8, 10, 12)
					.noCull()
					.add(6, 8, 6, 10, 12, 10)
					.n("cactus_side")
					.uv(6, 4, 10, 8)
					.noCull()
					.s("cactus_side")
					.uv(6, 4, 10, 8)
					.noCull()
					.w("cactus_side")
					.uv(6, 4, 10, 8)
					.noCull()
					.e("cactus_side")
					.uv(6, 4, 10, 8)
					.noCull()
					.add(6, 12, 6, 10, 16, 10)
					.u("cactus_side")
					.uv(6, 6, 10, 10)
					.noCull()
					.n("cactus_side")
					.uv(6, 0, 10, 4)
					.noCull()
					.s("cactus_side")
					.uv(6, 0, 10, 4)
					.noCull()
					.w("cactus_side")
					.uv(6, 0, 10, 4)
					.noCull()
					.e("cactus_side")
					.uv(6, 0, 10, 4)
					.noCull();
		}
		else
		{
			// The plant texture is the content block's registered name.
			String plant = BlockMap.getName(this.content);
			
			// After the shell, two vertical planes spanning 2.6 to 13.4 cross at the centre, each
			// rotated 45 degrees about Y around (8, 8, 8), and show the plant from height 4 to 16.
			return new Model("flower_pot")
					.add(5, 0, 5, 6, 6, 11)
					.d()
					.uv(5, 5, 6, 11)
					.u()
					.uv(5, 5, 6, 11)
					.noCull()
					.n()
					.uv(10, 10, 11, 16)
					.noCull()
					.s()
					.uv(5, 10, 6, 16)
					.noCull()
					.w()
					.uv(5, 10, 11, 16)
					.noCull()
					.e()
					.uv(5, 10, 11, 16)
					.noCull()
					.add(10, 0, 5, 11, 6, 11)
					.d()
					.uv(10, 5, 11, 11)
					.u()
					.uv(10, 5, 11, 11)
					.noCull()
					.n()
					.uv(5, 10, 6, 16)
					.noCull()
					.s()
					.uv(10, 10, 11, 16)
					.noCull()
					.w()
					.uv(5, 10, 11, 16)
					.noCull()
					.e()
					.uv(5, 10, 11, 16)
					.noCull()
					.add(6, 0, 5, 10, 6, 6)
					.d()
					.uv(6, 10, 10, 11)
					.u()
					.uv(6, 5, 10, 6)
					.noCull()
					.n()
					.uv(6, 10, 10, 16)
					.noCull()
					.s()
					.uv(6, 10, 10, 16)
					.noCull()
					.add(6, 0, 10, 10, 6, 11)
					.d()
					.uv(6, 5, 10, 6)
					.u()
					.uv(6, 10, 10, 11)
					.noCull()
					.n()
					.uv(6, 10, 10, 16)
					.noCull()
					.s()
					.uv(6, 10, 10, 16)
					.noCull()
					.add(6, 0, 6, 10, 4, 10)
					.d()
					.uv(6, 6, 10, 10)
					.u("dirt")
					.uv(6, 6, 10, 10)
					.noCull()
					.add(2.6F, 4, 8, 13.4F, 16, 8)
					.rotate(8, 8, 8, Axis.Y, 45, true)
					.n(plant)
					.uv(0, 0, 16, 16)
					.noCull()
					.s(plant)
					.uv(0, 0, 16, 16)
					.noCull()
					.add(8, 4, 2.6F, 8, 16, 13.4F)
					.rotate(8, 8, 8, Axis.Y, 45, true)
					.w(plant)
					.uv(0, 0, 16, 16)
					.noCull()
					.e(plant)
					.uv(0, 0, 16, 16)
					.noCull();
		}
	}
	
	@Override
	public boolean hasRegisteredItem()
	{
		// Only the empty pot has its own registered item; filled pots come about through planting.
		return this.content == null;
	}
}
