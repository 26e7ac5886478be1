/*
 * One flat, flammable carpet block per colour, each registering itself in CARPETS under its
 * colour's ordinal. A carpet needs a non-air block below it both to be placed and to stay. After a
 * neighbour update, a carpet left above air drops itself and turns to air. Bounds are a fixed
 * 1/16-high slab.
 */
package server.block.artificial;

import common.assets.Model;
import common.data.CheatTab;
import common.data.Color;
import common.util.LocalPos;

import server.block.Block;
import server.world.State;
import server.world.World;

public class BlockCarpet extends Block {

	/**
	 * Indexed by Color ordinal and filled as each carpet is constructed. getByColor returns null
	 * for a colour whose carpet has not been built.
	 */
	public static final BlockCarpet[] CARPETS = new BlockCarpet[Color.VALUES.length];

	public static BlockCarpet getByColor(final Color color) {
		return CARPETS[color.ordinal()];
	}

	private final Color color;

	public BlockCarpet(final Color color) {
		super();
		this.color = color;
		this.setBlockBounds(0, 0, 0, 1, 1 / 16.0F, 1);
		this.setTab(CheatTab.DECORATION);
		this.setBlockBoundsFromMeta();
		this.setFlammable(60, 20);
		this.setNoCube();
		this.setForceReplaceable();
		CARPETS[color.ordinal()] = this;
	}

	public Color getColor() {
		return this.color;
	}

	@Override
	public void setBlockBounds(final State state) {
		this.setBlockBoundsFromMeta();
	}

	private void setBlockBoundsFromMeta() {
		final int meta = 0;
		// meta is always 0, so the height works out to 1 * 1 / 16 = 0.0625 of a block.
		final float height = 1 * (1 + meta) / 16.0F;
		this.setBlockBounds(0.0F, 0.0F, 0.0F, 1.0F, height, 1.0F);
	}

	@Override
	public boolean canPlace(final World worldIn, final LocalPos pos) {
		// Both the inherited check and support from a non-air block below are required.
		if (!super.canPlace(worldIn, pos) || !this.canBlockStay(worldIn, pos)) return false;
		return true;
	}

	@Override
	public void onUpdate(final World worldIn, final LocalPos pos, final State state,
			final Block neighborBlock) {
		this.checkForDrop(worldIn, pos, state);
	}

	private boolean checkForDrop(final World worldIn, final LocalPos pos, final State state) {
		if (!this.canBlockStay(worldIn, pos)) {
			this.drop(worldIn, pos, state, 0, null);
			worldIn.setBlockToAir(pos);
			return false;
		} else
			return true;
	}

	private boolean canBlockStay(final World worldIn, final LocalPos pos) {
		return !worldIn.isAirBlock(pos.down());
	}

	@Override
	public Model getModel(final String name, final State state) {
		// The model uses the matching wool texture. Its side faces take the bottom one-pixel strip
		// (v 15 to 16).
		return new Model(this.color.getName() + "_wool")
				.add(0, 0, 0, 16, 1, 16).nswe().uv(0, 15, 16, 16).d().u().noCull();
	}
}
