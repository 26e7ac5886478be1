/*
 * A burnable bookshelf built on a base block. Mining it drops three books, and its model reuses
 * the base block's primary texture on top and bottom, with a bookshelf layer on the four sides.
 */
package server.block.artificial;

import common.assets.Model;
import common.data.CheatTab;
import common.util.Random;

import server.block.Block;
import server.init.BlockMap;
import server.init.Items;
import server.init.SoundsAll;
import server.item.Item;
import server.world.State;

public class BlockBookshelf extends Block {

	private final Block base;

	public BlockBookshelf(final Block base) {
		super();
		this.setTab(CheatTab.DECORATION);
		this.setFlammable(30, 20);
		this.setSound(SoundsAll.WOOD);
		this.setFuelAmount(300);
		this.base = base;
	}

	@Override
	protected int getDropAmount(final Random random) {
		return 3;
	}

	@Override
	public Item getDrop(final State state, final Random rand, final int fortune) {
		return Items.book;
	}

	@Override
	public Model getModel(final String name, final State state) {
		// The texture is taken from the model of the base block's default state. The side texture
		// name is that texture joined to ";bookshelf".
		final String texture = this.base.getModel(BlockMap.getName(this.base), this.base.getState()).getPrimary();
		return new Model(texture + ";bookshelf")
				.add().nswe().du(texture);
	}
}
