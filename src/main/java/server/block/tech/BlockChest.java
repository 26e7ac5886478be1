package server.block.tech;

import common.assets.Model;
import common.assets.ModelRotation;
import common.data.CheatTab;
import common.data.ItemControl;
import common.data.Rotatable;
import common.util.LocalPos;
import common.util.Random;
import common.util.Side;

import server.entity.item.Mimic;
import server.entity.living.Living;
import server.init.SoundsAll;
import server.tileentity.TileEntity;
import server.tileentity.TileEntityChest;
import server.vars.Vars;
import server.world.State;
import server.world.World;

/**
 * A lockable chest with a fixed number of slots. OPEN is the lid: only an open chest shows its
 * contents. A chest whose tile holds a mimic knocks now and then and turns into a Mimic when it
 * is opened.
 */
public class BlockChest extends BlockRestricted implements Rotatable {
	private final int capacity;
	
	public BlockChest(int capacity) {
		super(FACING, OPEN);
		this.capacity = capacity;
		this.setDefaultState(this.getBaseState().withProperty(FACING, Side.NORTH).withProperty(OPEN, false));
		this.setTab(CheatTab.DECORATION);
		// Inset 1/16 on each side and 14/16 tall, like the model.
		this.setBlockBounds(0.0625F, 0.0F, 0.0625F, 0.9375F, 0.875F, 0.9375F);
		this.setNoCube();
		this.setXrayVisible();
		this.setTicked();
	}
	
	@Override
	public TileEntityChest createNewTileEntity() {
		return new TileEntityChest(this.capacity);
	}
	
	private TileEntityChest getChest(World world, LocalPos pos) {
		TileEntity tile = world.getTileEntity(pos);
		return tile instanceof TileEntityChest chest ? chest : null;
	}
	
	@Override
	public State getPlacedState(World worldIn, LocalPos pos, Side facing, float hitX, float hitY, float hitZ, Living placer) {
		return this.getState().withProperty(FACING, placer.getHorizontalFacing().getOpposite()).withProperty(OPEN, false);
	}
	
	/**
	 * Power opens the lid and loss of power closes it. Opening a mimic lets it out.
	 */
	@Override
	public boolean setState(World world, LocalPos pos, State state, boolean powered) {
		if(state.getValue(OPEN) != powered) {
			if(powered && this.releaseMimic(world, pos, state))
				return false;
			world.setState(pos, state.withProperty(OPEN, powered), false);
			world.playSoundAtPos(pos, powered ? SoundsAll.CHESTOPEN : SoundsAll.CHESTCLOSED, 1.0F);
		}
		return true;
	}
	
	/**
	 * Replaces the chest with a Mimic entity that shows its state. The contents fall out.
	 */
	private boolean releaseMimic(World world, LocalPos pos, State state) {
		TileEntityChest chest = this.getChest(world, pos);
		if(chest == null || !chest.hasMimic())
			return false;
		dropItems(world, pos, chest);
		chest.clear();
		world.setBlockToAir(pos);
		Mimic mimic = new Mimic(world, pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, state);
		world.spawnEntityInWorld(mimic);
		world.playSoundAtPos(pos, SoundsAll.CHESTOPEN, 1.0F);
		return true;
	}
	
	/**
	 * SECONDARY opens a closed chest after the lock check and shows the contents of an open one;
	 * TERTIARY closes it.
	 */
	@Override
	public boolean onUse(World worldIn, LocalPos pos, State state, Living playerIn, ItemControl control, Side side, float hitX, float hitY, float hitZ, boolean dm) {
		if(control == ItemControl.TERTIARY) {
			if(!state.getValue(OPEN))
				return false;
			worldIn.setState(pos, state.withProperty(OPEN, false), false);
			worldIn.playSoundAtPos(pos, SoundsAll.CHESTCLOSED, 1.0F);
			return true;
		}
		if(control != ItemControl.SECONDARY)
			return super.onUse(worldIn, pos, state, playerIn, control, side, hitX, hitY, hitZ, dm);
		TileEntityChest chest = this.getChest(worldIn, pos);
		if(chest == null)
			return true;
		if(!state.getValue(OPEN)) {
			if(!chest.checkOpen(playerIn, null, dm))
				return true;
			if(this.releaseMimic(worldIn, pos, state))
				return true;
			state = state.withProperty(OPEN, true);
			worldIn.setState(pos, state, false);
			worldIn.playSoundAtPos(pos, SoundsAll.CHESTOPEN, 1.0F);
		}
		playerIn.connection.show(chest);
		return true;
	}
	
	@Override
	public String getBlockAction(ItemControl action) {
		return action == ItemControl.SECONDARY ? "Öffnen" : (action == ItemControl.TERTIARY ? "Schließen" : super.getBlockAction(action));
	}
	
	/**
	 * A mimic knocks from the inside, once in mimicKnock random ticks.
	 */
	@Override
	public void tick(World worldIn, LocalPos pos, State state, Random rand) {
		if(Vars.mimicKnock > 0 && rand.chance(Vars.mimicKnock)) {
			TileEntityChest chest = this.getChest(worldIn, pos);
			if(chest != null && chest.hasMimic())
				worldIn.playSoundAtPos(pos, SoundsAll.DOOR, 1.0F);
		}
	}
	
	@Override
	public void onRemoved(World worldIn, LocalPos pos, State state) {
		TileEntityChest chest = this.getChest(worldIn, pos);
		if(chest != null)
			dropItems(worldIn, pos, chest);
		super.onRemoved(worldIn, pos, state);
	}
	
	@Override
	public Model getModel(String name, State state) {
		if(state.getValue(OPEN))
			return new Model(name + "_side").add(1, 0, 1, 15, 10, 15).d(name + "_top").u(name + "_inside").noCull().n().noCull().s().noCull().we().noCull()
				.add(1, 10, 14, 15, 24, 15).n(name + "_top").noCull().s(name + "_top").noCull().du().noCull().we().noCull()
				.rotate(ModelRotation.getNorthRot(state.getValue(FACING)));
		return new Model(name + "_side").add(1, 0, 1, 15, 14, 15).d(name + "_top").u(name + "_top").noCull().n(name + "_side;" + name + "_front").noCull().s().noCull().we().noCull()
			.rotate(ModelRotation.getNorthRot(state.getValue(FACING)));
	}
}
