/*
 * Unlit torch that turns into its paired lit torch when it gets a power signal or a ready ignite.
 * The lit torch keeps the same facing and starts with FUEL 7. The lit torch must be set through
 * setLitTorch before the torch is used, ignited or shows tooltips, because all of these read it.
 */
package server.block.tech;

import common.data.CheatTab;
import common.util.LocalPos;

import java.util.List;

import server.entity.living.Living;
import server.init.SoundsAll;
import server.item.ItemStack;
import server.world.State;
import server.world.World;

public class BlockUnlitTorch extends BlockTorch {
	private final int particleColor;
	private BlockLitTorch lit;

	public BlockUnlitTorch(int particleColor) {
		this.particleColor = particleColor;
		this.setTab(CheatTab.TECHNOLOGY);
	}

	@Override
	public boolean setState(World world, LocalPos pos, State state, boolean powered) {
		if (powered) {
			// The block is swapped in place. An unpowered signal leaves the torch unlit, but it
			// still returns true so the link stays.
			world.setState(pos, this.lit.getState().withProperty(FACING, state.getValue(FACING)).withProperty(BlockLitTorch.FUEL, 7), true);
			world.playSoundAtPos(pos, SoundsAll.SPELL, 1.0f);
		}

		return true;
	}

	void setLitTorch(BlockLitTorch lit) {
		this.lit = lit;
	}

	public int getParticleColor() {
		return this.particleColor;
	}

	@Override
	public boolean onIgnite(World worldIn, LocalPos pos, State state, Living playerIn, boolean ready) {
		if (ready) {
			// Ignition lights the torch the same way as power, with a louder sound (10 against 1).
			// Ignition with ready false does nothing, but still reports success.
			worldIn.setState(pos, this.lit.getState().withProperty(FACING, state.getValue(FACING)).withProperty(BlockLitTorch.FUEL, 7), true);
			worldIn.playSoundAtPos(pos, SoundsAll.SPELL, 10.0f);
		}

		return true;
	}

	@Override
	public void getTooltips(List<ItemStack.ItemProperty> tooltip) {
		// Tooltips are taken from the lit torch, so both torches describe themselves the same way.
		this.lit.getTooltips(tooltip);
	}
}
