/*
 * A burning torch paired with an unlit one, registering itself with the unlit block in its
 * constructor. On random ticks, when burnout is enabled and a chance roll succeeds, fuel drops by
 * one, and a roll at zero fuel extinguishes it. It also goes out on an unpowered setState or a
 * secondary use, and every item lookup uses the unlit torch.
 */
package server.block.tech;

import common.data.CheatTab;
import common.data.DisplayType;
import common.data.ItemControl;
import common.data.ParticleType;
import common.data.PropertyInteger;
import common.util.LocalPos;
import common.util.Random;
import common.util.Side;

import server.entity.living.Living;
import server.init.SoundsAll;
import server.item.Item;
import server.vars.Vars;
import server.world.State;
import server.world.World;

public class BlockLitTorch extends BlockTorch {
    /**
     * Fuel runs from 0 to 7 and starts at 7, so eight successful burnout rolls put a torch out:
     * seven decrements, then extinguishing at zero.
     */
    public static final PropertyInteger FUEL = PropertyInteger.create("fuel", 0, 7);
    private BlockUnlitTorch unlit;

    public BlockLitTorch(BlockUnlitTorch unlit) {
        super(FACING, FUEL);
        this.unlit = unlit;
        unlit.setLitTorch(this);

        setTab(CheatTab.TECHNOLOGY);
        setDefaultState(getBaseState().withProperty(FACING, Side.UP).withProperty(FUEL, 7));
        setTicked();

        // The particle kind depends on the unlit torch's color: TORCH_SMOKE when it equals
        // 0xFFFFFFFF, TORCH_DUST otherwise.
        setDisplayType(this.unlit.getParticleColor() == 0xFFFFFFFF ? DisplayType.TORCH_SMOKE : DisplayType.TORCH_DUST, this.unlit.getParticleColor());
    }

    @Override
    public boolean setState(World world, LocalPos pos, State state, boolean powered) {
        // Only an unpowered call acts, swapping in the unlit torch with the same facing; powered
        // calls change nothing.
        if (!powered) {
            world.setState(pos, unlit.getState().withProperty(FACING, state.getValue(FACING)), true);
            world.playSoundAtPos(pos, SoundsAll.FIZZ, 0.5F);
        }
        return true;
    }

    public void extinguish(World worldIn, LocalPos pos, State state, Random rand) {
        worldIn.setState(pos, unlit.getState().withProperty(FACING, state.getValue(FACING)), true);
        worldIn.playSoundAtPos(pos, SoundsAll.FIZZ, 0.5F);

        for (int i = 0; i < 5; i++) {
            // Each of the five smoke particles lands between 0.2 and 0.8 of the block along every
            // axis.
            double x = pos.getX() + rand.doublev() * 0.6D + 0.2D;
            double y = pos.getY() + rand.doublev() * 0.6D + 0.2D;
            double z = pos.getZ() + rand.doublev() * 0.6D + 0.2D;
            worldIn.spawnParticles(ParticleType.SMOKE, x, y, z);
        }
    }

    @Override
    public void tick(World worldIn, LocalPos pos, State state, Random rand) {
        // A burnout value of zero or less disables fuel loss entirely.
        if (Vars.torchBurnout > 0 && rand.chance(Vars.torchBurnout)) {
            int fuel = state.getValue(FUEL);

            if (fuel <= 0) extinguish(worldIn, pos, state, rand);
            else worldIn.setState(pos, state.withProperty(FUEL, fuel - 1), false);
        }
    }

    @Override
    public boolean onUse(World worldIn, LocalPos pos, State state, Living playerIn, ItemControl control, Side side, float hitX, float hitY, float hitZ, boolean dm) {
        if (control != ItemControl.SECONDARY) return super.onUse(worldIn, pos, state, playerIn, control, side, hitX, hitY, hitZ, dm);
        extinguish(worldIn, pos, state, worldIn.rand);
        return true;
    }

    @Override
    public String getBlockAction(ItemControl action) {
        return action == ItemControl.SECONDARY ? "Löschen" : super.getBlockAction(action);
    }

    @Override
    public boolean hasRegisteredItem() {
        // The lit torch has no item of its own; getItem returns the unlit torch's.
        return false;
    }

    @Override
    public Item getItem() {
        return unlit.getItem();
    }
}
