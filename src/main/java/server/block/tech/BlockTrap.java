/*
 * Turns any base block into a disguised trap whose look, basic properties and fuel amount come
 * from that block, and whose state lives in a DeviceTrap tile entity. A connected trigger drives
 * setState, which arms or disarms the trap. In DM mode the secondary control opens the trap's
 * screen and the tertiary control toggles it by hand. The trap block never drops anything.
 */
package server.block.tech;

import common.assets.Model;
import common.assets.ModelRotation;
import common.data.CheatTab;
import common.data.Color;
import common.data.ItemControl;
import common.data.Rotatable;
import common.util.LocalPos;
import common.util.Random;
import common.util.Side;

import server.block.Block;
import server.block.ITileEntityProvider;
import server.entity.living.Living;
import server.init.BlockMap;
import server.tileentity.DeviceTrap;
import server.tileentity.TileEntity;
import server.world.State;
import server.world.World;

public class BlockTrap extends BlockControllable implements ITileEntityProvider, Rotatable {
	/**
	 * Source of the borrowed texture in getModel, and of the properties copied in the constructor.
	 */
	private final Block base;

	public BlockTrap(Block base) {
		super(FACING);
		this.setDefaultState(this.getBaseState().withProperty(FACING, Side.NORTH));
		this.copyBasicProperties(base);
		this.setFuelAmount(base.getFuelAmount());
		this.setTab(CheatTab.DM_BLOCKS);
		this.base = base;
	}

	@Override
	public TileEntity createNewTileEntity() {
		return new DeviceTrap();
	}

	@Override
	public boolean setState(World world, LocalPos pos, State state, boolean powered) {
		TileEntity tileentity = world.getTileEntity(pos);

		if (tileentity instanceof DeviceTrap) {
			((DeviceTrap) tileentity).setArmed(powered);
		}

		// Returning true keeps this receiver connected, since BlockTrigger drops a receiver whose
		// setState returns false.
		return true;
	}

	@Override
	public Model getModel(String name, State state) {
		// Takes the primary texture of the base block's default-state model, so the trap's sides
		// match a plain block of that type.
		String base = this.base.getModel(BlockMap.getName(this.base), this.base.getState()).getPrimary();
		// The front face gets the base texture overlaid with trap_front, and the model is rotated
		// from its north-facing layout to FACING.
		return new Model(base + ";trap_front").add().du(base).n().s(base).we(base).rotate(ModelRotation.getNorthRot(state.getValue(FACING)));
	}

	@Override
	public State getPlacedState(World worldIn, LocalPos pos, Side facing, float hitX, float hitY, float hitZ, Living placer) {
		// The front is turned toward the player who places the block.
		return this.getState().withProperty(FACING, placer.getHorizontalFacing().getOpposite());
	}

	@Override
	public boolean onUse(World worldIn, LocalPos pos, State state, Living playerIn, ItemControl control, Side side, float hitX, float hitY, float hitZ, boolean dm) {
		// Because && binds tighter than ||, every control other than secondary or tertiary goes to
		// the superclass, and so does any control outside DM mode.
		if (control != ItemControl.SECONDARY && control != ItemControl.TERTIARY || !dm) {
			return super.onUse(worldIn, pos, state, playerIn, control, side, hitX, hitY, hitZ, dm);
		}

		TileEntity tileentity = worldIn.getTileEntity(pos);

		if (tileentity instanceof DeviceTrap) {
			DeviceTrap trap = (DeviceTrap) tileentity;

			if (control == ItemControl.SECONDARY) {
				playerIn.connection.show(trap);
			} else {
				trap.setArmed(!trap.isArmed());
				// The hotbar message is built from the state after the toggle, so arming shows the
				// red text and disarming shows the green text.
				playerIn.connection.addHotbar(trap.isArmed() ? (Color.RED + "Falle scharf geschaltet") : (Color.GREEN + "Falle entschärft"));
			}
		}

		return true;
	}

	@Override
	public String getBlockAction(ItemControl action) {
		return action == ItemControl.SECONDARY ? (Color.DM + "Falle ändern") : (action == ItemControl.TERTIARY ? (Color.DM + "Falle (un)scharf schalten") : super.getBlockAction(action));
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
	protected int getDropAmount(Random rand) {
		return 0;
	}
}
