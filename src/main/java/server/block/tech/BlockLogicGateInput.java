/*
 * Holds a directional gate input whose SIGNAL follows the power fed to it and which wakes the
 * BlockLogicGateOutput it points at whenever that signal flips. setState stores the new SIGNAL and
 * schedules a one-tick update on the block one step along FACING. The output's tick then reads
 * SIGNAL from each input aimed at it.
 */
package server.block.tech;

import common.assets.Model;
import common.assets.ModelRotation;
import common.data.CheatTab;
import common.data.Equipment;
import common.data.PropertyBool;
import common.data.Rotatable;
import common.util.Axis;
import common.util.LocalPos;
import common.util.Random;
import common.util.Side;

import server.block.Block;
import server.entity.living.Living;
import server.world.State;
import server.world.World;

public class BlockLogicGateInput extends BlockControllable implements Rotatable {
    public static final PropertyBool SIGNAL = PropertyBool.create("signal");

    public BlockLogicGateInput() {
        super(FACING, SIGNAL);
        setDefaultState(getBaseState().withProperty(FACING, Side.NORTH).withProperty(SIGNAL, false));
        setTab(CheatTab.DM_BLOCKS);
        setMiningTool(Equipment.PICKAXE, 0);
    }

    @Override
    public boolean setState(World world, LocalPos pos, State state, boolean powered) {
        // Nothing is written or scheduled when the signal is unchanged, so repeated calls with the
        // same power cost no output ticks.
        if (state.getValue(SIGNAL) != powered) {
            world.setState(pos, state.withProperty(SIGNAL, powered), false);

            // The target is the neighbour in front, e.g. FACING EAST at x=5 checks x=6; any other
            // block there is left alone.
            pos = pos.offset(state.getValue(FACING));
            State output = world.getState(pos);
            Block block;
            if ((block = output.getBlock()) instanceof BlockLogicGateOutput) {
                BlockLogicGateOutput out = (BlockLogicGateOutput) block;
                world.scheduleUpdate(pos, out, 1);
            }
        }

        return true;
    }

    @Override
    public State getPlacedState(World worldIn, LocalPos pos, Side facing, float hitX, float hitY, float hitZ, Living placer) {
        // Top and bottom faces carry no horizontal direction, so the placer's facing is used;
        // clicking a NORTH face gives FACING SOUTH, pointing back into the clicked block.
        return getState().withProperty(FACING, facing.getAxis() == Axis.Y ? placer.getHorizontalFacing() : facing.getOpposite());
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
    protected final int getDropAmount(Random rand) {
        return 0;
    }

    @Override
    public Model getModel(String name, State state) {
        // The SIGNAL value is part of every texture name, so on and off states use separate
        // textures.
        String base = "logic_gate_" + state.getValue(SIGNAL) + ";" + name + "_";
        return new Model(base + "side").add().du().we("logic_gate_" + state.getValue(SIGNAL)).s(base + "bottom").n(base + "top").rotate(ModelRotation.getNorthRot(state.getValue(FACING)));
    }
}
