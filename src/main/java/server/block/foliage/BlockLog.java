/*
 * A log block that works as a pillar: its axis comes from the face it was placed against, and its
 * model is rotated to match. When a log is removed, nearby leaves are flagged to decay and the
 * tree-felling routine in WorldUtils runs. A static flag wraps that whole cascade, so logs removed
 * during it do not start it again. Harvesting hands the item choice to a block assigned later
 * through setDrop, and always gives two.
 */
package server.block.foliage;

import common.assets.Model;
import common.assets.ModelRotation;
import common.data.CheatTab;
import common.data.Equipment;
import common.util.Axis;
import common.util.LocalPos;
import common.util.Random;
import common.util.Side;

import server.block.Block;
import server.block.Pillar;
import server.entity.living.Living;
import server.init.WoodType;
import server.item.Item;
import server.util.WorldUtils;
import server.world.State;
import server.world.World;

public class BlockLog extends Block implements Pillar {
	/**
	 * This flag is shared by every log instance. It is true only while onRemoved is doing its
	 * cascade, so any further log removals triggered inside it fall through without repeating the
	 * work.
	 */
	private static boolean destroying;
	
	private final WoodType type;
	
	/**
	 * This field is not set by the constructor. getDrop calls through it, so setDrop must be
	 * called before any log can be harvested.
	 */
	private Block drop;
	
	public BlockLog(WoodType type) {
		super(AXIS);
		this.setDefaultState(this.getBaseState().withProperty(AXIS, Axis.Y));
		this.setTab(CheatTab.DM_BLOCKS);
		this.setFlammable(5, 5);
		this.setMiningTool(Equipment.AXE);
		this.setFuelAmount(300);
		this.type = type;
	}
	
	public WoodType getWoodType() {
		return this.type;
	}
	
	public void setDrop(Block block) {
		this.drop = block;
	}
	
	@Override
	public void onRemoved(World worldIn, LocalPos pos, State state) {
		if(!BlockLog.destroying) {
			BlockLog.destroying = true;
			// The scan radius r = 4 covers a 9x9x9 cube around the log. The loaded check uses l =
			// 5, one block wider: for a log at (0,64,0) it checks (-5,59,-5) to (5,69,5) but only
			// scans (-4,60,-4) to (4,68,4).
			int r = 4; int l = r + 1;
			if(worldIn.isAreaLoaded(pos.add(-l, -l, -l), pos.add(l, l, l))) {
				for(LocalPos bpos : LocalPos.area(pos.add(-r, -r, -r), pos.add(r, r, r))) {
					State blk = worldIn.getState(bpos);
					// Bush leaves and leaves already marked DECAY are skipped. That leaves only
					// standing tree leaves to be switched on.
					if(blk.getBlock().isLeaves() && !blk.getValue(BlockLeaves.BUSH) && !blk.getValue(BlockLeaves.DECAY)) {
						worldIn.setState(bpos, blk.withProperty(BlockLeaves.DECAY, true), false);
					}
				}
			}
			// destroyTree runs even when the area check fails and no leaves were flagged.
			WorldUtils.destroyTree(worldIn, pos, this);
			// The flag is cleared here, so the next independent log removal starts a fresh
			// cascade.
			BlockLog.destroying = false;
		}
	}
	
	@Override
	public State getPlacedState(World worldIn, LocalPos pos, Side facing, float hitX, float hitY, float hitZ, Living placer) {
		// The axis follows the clicked face, not the placer's look direction. Placing against an
		// east or west face gives Axis.X.
		return this.getState().withProperty(AXIS, facing.getAxis());
	}
	
	@Override
	public Model getModel(String name, State state) {
		switch(state.getValue(AXIS)) {
			// The X layout is the Z layout turned a further 90 degrees about Y.
			case X: return new Model(name+"_bark").add().d().rot(180).u().n(name+"_top").rot(180).s(name+"_top").w().rot(270).e().rot(90).rotate(ModelRotation.X0_Y90);
			case Z: return new Model(name+"_bark").add().d().rot(180).u().n(name+"_top").rot(180).s(name+"_top").w().rot(270).e().rot(90);
			// Axis.Y and any other value fall here: bark on all four sides, with the top texture
			// on up and down.
			default: return new Model(name+"_bark").add().nswe().du(name+"_top");
		}
	}
	
	@Override
	public final boolean hasDmItem() {
		return true;
	}
	
	@Override
	public final boolean canSilkHarvest() {
		return false;
	}
	
	@Override
	public Item getDrop(State state, Random rand, int fortune) {
		return this.drop.getDrop(state, rand, fortune);
	}
	
	@Override
	protected final int getDropAmount(Random rand) {
		// The amount is fixed at two, and rand is ignored.
		return 2;
	}
	
}
