/*
 * Crucible blocks in two kinds: one empty crucible (liquid null) and one filled variant per static
 * liquid. Each filled variant registers itself in CRUCIBLES keyed by its liquid. Secondary use
 * with an empty bucket empties a filled crucible into Blocks.crucible and hands back that liquid's
 * bucket. Using a filled bucket on the empty crucible swaps it for the matching filled variant and
 * returns an empty bucket. Rain can fill the empty crucible. Entities touching the contents are
 * extinguished or set alight depending on the liquid's temperature.
 */
package server.block.artificial;

import common.assets.Model;
import common.data.CheatTab;
import common.data.DisplayType;
import common.data.Equipment;
import common.data.ItemControl;
import common.util.BoundingBox;
import common.util.LocalPos;
import common.util.Side;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import server.block.Block;
import server.block.BlockLiquid;
import server.block.BlockStaticLiquid;
import server.entity.Entity;
import server.entity.living.Living;
import server.init.BlockMap;
import server.init.Blocks;
import server.init.Items;
import server.item.Item;
import server.item.ItemStack;
import server.world.State;
import server.world.World;

public class BlockCrucible extends Block {

	/**
	 * Keys are compared by identity. An entry exists only for liquids passed to the constructor,
	 * and onUse and onRain look up filled variants here.
	 */
	private static final Map<BlockStaticLiquid, BlockCrucible> CRUCIBLES = new IdentityHashMap<>();

	private final BlockStaticLiquid liquid;

	public BlockCrucible(final BlockStaticLiquid liquid) {
		super();
		this.setNoCube();
		this.liquid = liquid;
		// A hot liquid gives the block random smoke. Any liquid passes its light level on to the
		// crucible.
		if ((liquid != null) && liquid.isHotLiquid()) {
			this.setDisplayType(DisplayType.SMOKE_RANDOM);
		}
		this.setDisplay("Braukessel" + (liquid == null ? "" : ": " + liquid.getDisplay()));
		this.setTab(CheatTab.DECORATION);
		this.setMiningTool(Equipment.PICKAXE, 0);
		if (liquid != null) {
			this.setLight(liquid.getLight());
			CRUCIBLES.put(liquid, this);
		}
	}

	@Override
	public boolean hasRegisteredItem() {
		// Only the empty crucible has an item of its own, so filled variants are reached only by
		// filling one in the world.
		return (this.liquid == null);
	}

	@Override
	public void getCollisionBoxes(final State state, final List<BoundingBox> list) {
		final float thickness = 0.125F;
		// Collision is built from five boxes: a floor 5/16 high and four walls 2/16 thick. Each
		// box is set into the shared block bounds before super adds it. The bounds are reset to a
		// full cube at the end so later code does not see the last wall.
		this.setBlockBounds(0, 0, 0, 1, 5 / 16.0F, 1);
		super.getCollisionBoxes(state, list);
		this.setBlockBounds(0, 0, 0, thickness, 1, 1);
		super.getCollisionBoxes(state, list);
		this.setBlockBounds(0, 0, 0, 1, 1, thickness);
		super.getCollisionBoxes(state, list);
		this.setBlockBounds(1 - thickness, 0, 0, 1, 1, 1);
		super.getCollisionBoxes(state, list);
		this.setBlockBounds(0, 0, 1 - thickness, 1, 1, 1);
		super.getCollisionBoxes(state, list);
		this.setBlockBounds(0, 0, 0, 1, 1, 1);
	}

	@Override
	public void onCollide(final World worldIn, final LocalPos pos, final State state, final Entity entityIn) {
		if (this.liquid == null) {
			return;
		}

		// The contents count as reached just below the rim. At y = 64, top is 64.9375, so an
		// entity whose box bottom is at or below that is affected.
		final float top = pos.getY() + (1 - (1 / 16.0F));
		if (entityIn.getEntityBoundingBox().minY <= top) {
			if (this.liquid.isColdLiquid()) {
				entityIn.extinguish();
			} else if (this.liquid.isHotLiquid()) {
				entityIn.setOnFireFromMolten();
			}
		}
	}

	@Override
	public boolean onUse(final World worldIn, final LocalPos pos, final State state, final Living playerIn, final ItemControl control, final Side side, final float hitX, final float hitY,
			final float hitZ, final boolean dm) {
		if (control != ItemControl.SECONDARY) {
			return false;
		}
		final ItemStack itemstack = playerIn.getHeldItem();
		if (itemstack == null) {
			return false;
		}
		final Item item = itemstack.getItem();
		// This maps the held item to the liquid it holds as a filled bucket. It is null when the
		// item is not one.
		final BlockStaticLiquid liquid = BlockLiquid.BUCKETS.get(item);
		if ((this.liquid != null) && (item == Items.bucket)) {
			worldIn.setState(pos, Blocks.crucible.getState(), false);

			final ItemStack newStack = new ItemStack(this.liquid.getBucket());
			// When decrSize returns true, the new bucket goes into the hand. Otherwise it goes
			// into the inventory, or is dropped if the inventory has no room.
			if (itemstack.decrSize()) {
				playerIn.setHeldItem(newStack);
			} else if (!playerIn.addItemStackToInventory(newStack)) {
				playerIn.dropItem(newStack, false);
			}
			return true;
		} else if ((this.liquid == null) && (liquid != null)) {
			final BlockCrucible block = CRUCIBLES.get(liquid);
			worldIn.setState(pos, block.getState(), false);

			final ItemStack newStack = new ItemStack(Items.bucket);
			if (itemstack.decrSize()) {
				playerIn.setHeldItem(newStack);
			} else if (!playerIn.addItemStackToInventory(newStack)) {
				playerIn.dropItem(newStack, false);
			}
			return true;
		} else if (item == Items.bottle) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String getBlockAction(final ItemControl action) {
		return action == ItemControl.SECONDARY ? "Füllen / Leeren" : super.getBlockAction(action);
	}

	@Override
	public void onRain(final World worldIn, final LocalPos pos, final BlockStaticLiquid liquid) {
		// Only the empty crucible reacts, and by random chance it becomes the variant for the
		// rain's liquid.
		if ((this.liquid == null) && worldIn.rand.chance(20)) {
			worldIn.setState(pos, CRUCIBLES.get(liquid).getState(), false);
		}
	}

	@Override
	public boolean isMagnetic() {
		return true;
	}

	@Override
	public Model getModel(final String name, final State state) {
		// The model is in 1/16 units: four walls from height 3 to 16, an inner floor at 3 to 4,
		// and a base below. Filled variants add a surface plane at height 15 using the liquid's
		// "_still" texture.
		final Model model = new Model("crucible_side")
				.add(0, 3, 0,  2, 16, 16).d("crucible_inner").uv(0,  0,  2, 16).u("crucible_top").uv(0, 0,  2, 16).n().uv( 2, 0,  0, 13).s().uv(0, 0,  2, 13).w().uv( 0, 0, 16, 13).e().uv( 0, 0, 16, 13).noCull()
				.add(2, 3, 2, 14,  4, 14).d("crucible_inner").uv(2,  2, 14, 14).u("crucible_inner").uv(2, 2, 14, 14).n().uv( 2, 0,  0, 13).s().uv(0, 0,  2, 13).w().uv( 0, 0, 16, 13).e().uv( 0, 0, 16, 13)
				.add(14, 3, 0, 16, 16, 16).d("crucible_inner").uv(14, 0, 16, 16).u("crucible_top").uv(14, 0, 16, 16).n().uv(16, 0, 14, 13).s().uv(14, 0, 16, 13).w().uv(0, 0, 16, 13).noCull().e().uv(0, 0, 16, 13)
				.add(2, 3, 0, 14, 16,  2).d("crucible_inner").uv(2,  0, 14,  2).u("crucible_top").uv(2, 0, 14,  2).n().uv( 2, 0, 14, 13).s().uv( 2, 0, 14, 13).noCull().w().uv( 0, 0,  2, 13).e().uv( 0, 0,  2, 13)
				.add(2, 3, 14, 14, 16, 16).d("crucible_inner").uv(2, 14, 14, 16).u("crucible_top").uv(2, 14, 14, 16).n().uv( 2, 0, 14, 13).noCull().s().uv( 2, 0, 14, 13).w().uv(14, 0, 16, 13).e().uv(14, 0, 16, 13)
				.add(2, 0, 2, 14,  3, 14).d("crucible_inner").uv(2,  2, 14, 14).u("crucible_inner").uv(2, 2, 14, 14).noCull().n().uv( 2, 13, 14, 16).noCull().s().uv( 2, 13, 14, 16).noCull().w().uv( 2, 13, 14, 16).noCull().e().uv( 2, 13, 14, 16).noCull();
		return this.liquid == null ? model : model
				.add(2, 15, 2, 14, 15, 14).u(BlockMap.getName(this.liquid) + "_still").uv(2, 2, 14, 14).noCull();
	}
}
