/*
 * Random ticks drive the reed. It breaks when reedDry is set and the temperature is at least 50
 * °C, and it breaks when canBlockStay fails. Otherwise the topmost reed ages until it places a new
 * reed above itself and starts again. Placement, neighbour updates and ticks all use canBlockStay,
 * so a reed that loses its support breaks at whichever of these runs first.
 */
package server.block.foliage;

import common.assets.GuiPosition;
import common.assets.Model;
import common.data.CheatTab;
import common.data.PropertyInteger;
import common.util.BoundingBox;
import common.util.LocalPos;
import common.util.Random;
import common.util.Side;

import server.block.Block;
import server.block.natural.BlockDirt;
import server.block.natural.BlockSand;
import server.vars.Vars;
import server.world.IBlockArea;
import server.world.State;
import server.world.World;

/**
 * Reeds grow in columns on ground beside water, one block per 16 growth ticks up to reedHeight.
 */
public class BlockReed extends Block {
	/**
	 * Only a reed with air above it ages. Its AGE goes back to 0 each time it adds a block.
	 */
	public static final PropertyInteger AGE = PropertyInteger.create("age", 0, 15);
	
	public BlockReed() {
		super(AGE);
		this.setDefaultState(this.getBaseState().withProperty(AGE, 0));
		float f = 0.375F;
		// With f = 0.375 the box spans 0.125 to 0.875 on x and z and the full height.
		this.setBlockBounds(0.5F - f, 0.0F, 0.5F - f, 0.5F + f, 1.0F, 0.5F + f);
		this.setTicked();
		this.setNoCube();
		this.setTab(CheatTab.PLANTS);
		this.setFlammable(15, 60);
		this.setItemPosition(GuiPosition.CROSS);
	}
	
	@Override
	public void tick(World worldIn, LocalPos pos, State state, Random rand) {
		if(Vars.reedDry && worldIn.getTemperatureC(pos) >= 50F) {
			worldIn.destroyBlock(pos, true, false);
			return;
		}
		if(!this.canBlockStay(worldIn, pos)) {
			worldIn.destroyBlock(pos, true, false);
			return;
		}
		// A reedHeight of 0 or less turns growth off.
		if(Vars.reedHeight > 0 && worldIn.isAirBlock(pos.up())) {
			int i;
			// i ends as the height of the column up to this block.
			for(i = 1; worldIn.getState(pos.down(i)).getBlock() == this; ++i) {}
			// With reedHeight 3, a reed standing on two reeds gets i = 3, so a column stops at
			// three blocks.
			if(i < Vars.reedHeight) {
				int age = state.getValue(AGE);
				if(age == 15) {
					// The new reed above starts from the default state with AGE 0.
					worldIn.setState(pos.up(), this.getState());
					worldIn.setState(pos, state.withProperty(AGE, 0), false);
				}
				else {
					worldIn.setState(pos, state.withProperty(AGE, age + 1), false);
				}
			}
		}
	}
	
	@Override
	public BoundingBox getCollisionBox(State state) {
		return null;
	}
	
	@Override
	public boolean canPlace(World worldIn, LocalPos pos) {
		return super.canPlace(worldIn, pos) && this.canBlockStay(worldIn, pos);
	}
	
	@Override
	public void onUpdate(World worldIn, LocalPos pos, State state, Block neighborBlock) {
		if(!this.canBlockStay(worldIn, pos))
			worldIn.destroyBlock(pos, true, false);
	}
	
	/**
	 * Stands on another reed, or on dirt, grass or sand with water beside that ground block.
	 */
	public boolean canBlockStay(IBlockArea worldIn, LocalPos pos) {
		LocalPos below = pos.down();
		Block ground = worldIn.getState(below).getBlock();
		// Only the bottom reed of a column needs water. Reeds stacked on it stay up without any.
		if(ground == this)
			return true;
		// Because these are instanceof checks, subclasses of these ground blocks also count.
		if(!(ground instanceof BlockDirt || ground instanceof BlockGrass || ground instanceof BlockSand))
			return false;
		// The cold liquid must touch the ground block below the reed. Liquid beside the reed
		// itself does not count.
		for(Side side : Side.HORIZONTAL) {
			Block block = worldIn.getState(below.offset(side)).getBlock();
			if(block.isColdLiquid())
				return true;
		}
		return false;
	}
	
	@Override
	public Model getModel(String name, State state) {
		return BlockBush.makeCrossModel(new Model(name));
	}
}
