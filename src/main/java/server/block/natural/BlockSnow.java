/*
 * Snow cover made of 1 to 8 stacked layers held in LAYERS, where the selection bounds, collision
 * box, model and shovel drops all scale with the layer count. Support is checked against the block
 * below by canPlaceAt, both for placement and on every neighbor update, and the snow turns to air
 * without drops once support is gone. Random ticks melt it when Vars.snowMelt is set and the world
 * reports it cannot freeze at that position. Placing snow onto existing snow adds a layer in place
 * rather than putting a new block beside it.
 */
package server.block.natural;

import common.assets.Model;
import common.data.CheatTab;
import common.data.Equipment;
import common.data.PropertyInteger;
import common.util.BoundingBox;
import common.util.LocalPos;
import common.util.Random;
import common.util.Side;

import server.block.Block;
import server.entity.living.Living;
import server.init.BlockMap;
import server.init.ItemTag;
import server.init.Items;
import server.item.ItemStack;
import server.vars.Vars;
import server.world.IBlockArea;
import server.world.State;
import server.world.World;

public class BlockSnow extends Block {
	public static final PropertyInteger LAYERS = PropertyInteger.create("layers", 1, 8);
	
	/**
	 * Only the block directly below matters: leaves, snow with at least 7 layers, or a block that
	 * is both opaque and blocking.
	 */
	public static boolean canPlaceAt(IBlockArea world, LocalPos pos) {
		State state = world.getState(pos.down());
		Block block = state.getBlock();
		return block.isLeaves() || 
			(block instanceof BlockSnow && state.getValue(LAYERS) >= 7) ||
				(block.isOpaque() && block.isBlocking());
	}
	
	public BlockSnow() {
		super(LAYERS);
		setDefaultState(getBaseState().withProperty(LAYERS, 1));
		setTicked();
		setTab(CheatTab.DM_BLOCKS);
		setBoundsForLayers(1);
		setNoCube();
		setReplaceable();
	}
	
	@Override
	public boolean isPassable(IBlockArea worldIn, LocalPos pos) {
		// Entities can walk through snow of 1 to 4 layers; from 5 layers on it counts as an
		// obstacle.
		return worldIn.getState(pos).getValue(LAYERS) < 5;
	}
	
	@Override
	public BoundingBox getCollisionBox(State state) {
		// The collision box is one layer lower than the visible snow, so 3 layers collide at a
		// height of 2/8 = 0.25 and a single layer has no collision box at all.
		int layers = state.getValue(LAYERS) - 1;
		if(layers == 0)
			return null;
		// This rewrites the block's shared bounds to the reduced height, and they stay that way
		// until setBlockBounds is called again for some state.
		setBoundsForLayers(layers);
		return super.getCollisionBox(state);
	}
	
	@Override
	public void setBlockBounds(State state) {
		setBoundsForLayers(state.getValue(LAYERS));
	}
	
	/**
	 * Sets the block's bounds for the given number of layers. Args: layers
	 */
	protected void setBoundsForLayers(int layers) {
		// Height is layers / 8 of a full block, for example 4 layers give 0.5.
		setBlockBounds(0.0F, 0.0F, 0.0F, 1.0F, layers / 8.0F, 1.0F);
	}
	
	@Override
	public boolean canPlace(World worldIn, LocalPos pos) {
		return canPlaceAt(worldIn, pos);
	}
	
	@Override
	public void onUpdate(World worldIn, LocalPos pos, State state, Block neighborBlock) {
		checkBlock(worldIn, pos, state);
	}
	
	private boolean checkBlock(World worldIn, LocalPos pos, State state) {
		// Removal goes straight to air, so nothing drops when the supporting block disappears.
		if(!canPlace(worldIn, pos)) {
			worldIn.setBlockToAir(pos);
			return false;
		} else return true;
	}
	
	@Override
	public void postBroken(World worldIn, Living player, LocalPos pos, State state) {
		// Breaking with a shovel yields one snowball per layer; any other tool or an empty hand
		// falls through to the default, which drops nothing because getDropAmount returns 0.
		if(player.getHeldItem() != null) {
			ItemTag tag = player.getHeldItem().getItem().getTag();
			if(tag instanceof ItemTag.ToolInfo && ((ItemTag.ToolInfo)tag).type() == Equipment.SHOVEL) {
				dropItem(worldIn, pos, new ItemStack(Items.snowball, state.getValue(LAYERS)), player);
				return;
			}
		}
		super.postBroken(worldIn, player, pos, state);
	}
	
	@Override
	protected int getDropAmount(Random random) {
		return 0;
	}
	
	@Override
	public boolean hasDmItem() {
		return true;
	}
	
	@Override
	public boolean canSilkHarvest() {
		return false;
	}
	
	@Override
	public void tick(World worldIn, LocalPos pos, State state, Random rand) {
		if(Vars.snowMelt && !worldIn.canFreezeAt(pos))
			worldIn.setBlockToAir(pos);
	}
	
	@Override
	public boolean canReplace(World worldIn, LocalPos pos) {
		// Only a single layer can be overwritten by other placements, while thicker snow must be
		// broken first.
		return (worldIn.getState(pos).getValue(LAYERS)) == 1;
	}
	
	@Override
	public Model getModel(String name, State state) {
		// Height is in sixteenths, with 2 per layer, so 3 layers give 6. Only 8 layers (16) use a
		// plain full cube. Any other height gets a partial box whose side faces take the bottom
		// strip of the texture, from 16 - amount to 16.
		int amount = state.getValue(LAYERS) * 2;
		return amount == 16 ? new Model("snow").add().all() :
			new Model("snow").add(0.0F, 0.0F, 0.0F, 16.0F, amount, 16.0F).u().noCull().d().nswe().uv(0.0F, 16 - amount, 16.0F, 16.0F);
	}
	
	@Override
	public boolean place(ItemStack stack, Living playerIn, World worldIn, LocalPos pos, Side side, float hitX, float hitY, float hitZ) {
		if(pos == null) return false;
		if(stack.isEmpty()) return false;
		
		State blockState = worldIn.getState(pos);
		Block block = blockState.getBlock();
		LocalPos placePos = pos;
		
		// adds layer if block is snow
		if(side != Side.UP || block != this) if(block != BlockMap.air && !block.canReplace(worldIn, pos)) {
			placePos = pos.offset(side);
			blockState = worldIn.getState(placePos);
			block = blockState.getBlock();
		}
		
		if(block == this) {
			int layers = blockState.getValue(LAYERS);
			// Up to 7 layers can still grow by one, up to the maximum of 8.
			if(layers <= 7) {
				State newState = blockState.withProperty(LAYERS, layers + 1);
				// The entity check uses the collision box of the grown state, which lags one layer
				// behind. Going from 2 to 3 layers tests a box 2/8 high, so the box is never null
				// here.
				BoundingBox box = getCollisionBox(newState);
				if(box != null && worldIn.checkNoEntityCollision(box.offset(placePos.getX(), placePos.getY(), placePos.getZ())))
					if(worldIn.setState(placePos, newState, false)) {
						worldIn.sendSound(getSound(), placePos.getX() + 0.5F,
							placePos.getY() + 0.5F, placePos.getZ() + 0.5F, 1.0F);
						stack.decrSize();
						playerIn.swingItem();
						return true;
					}
			}
		}
		
		// Reached when the target is not snow, is already full, is blocked by an entity or could
		// not be set, and hands placement to the regular block logic at placePos.
		return super.place(stack, playerIn, worldIn, placePos, side, hitX, hitY, hitZ);
	}
	
	@Override
	public boolean isSnow() {
		return true;
	}
}
