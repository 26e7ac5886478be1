/*
 * Computes a logic function over the gate inputs around it and publishes the result as its POWERED
 * trigger state. An input's setState schedules a tick here. tick collects SIGNAL from each
 * horizontal neighbour that is a BlockLogicGateInput facing this block into a shared buffer,
 * applies the selected LogicOp to that many values, and writes POWERED and calls updateTrigger
 * only when the result changes. A secondary use in DM mode cycles the operation and schedules the
 * same re-evaluation.
 */
package server.block.tech;

import common.assets.Model;
import common.data.Color;
import common.data.Equipment;
import common.data.ItemControl;
import common.data.PropertyEnum;
import common.util.Enumerable;
import common.util.LocalPos;
import common.util.Random;
import common.util.Side;

import server.entity.living.Living;
import server.world.State;
import server.world.World;

public class BlockLogicGateOutput extends BlockTrigger {

    /**
     * Each operation reads only the first num entries of states, so values left in the shared
     * buffer beyond them are ignored. With num=0 the loops are skipped: OR, NAND and XOR give
     * false, while NOR, AND and XNOR give true.
     */
    public enum LogicOp implements Enumerable<LogicOp> {
        OR("or") {
            @Override
            public boolean apply(boolean[] states, int num) {
                for (int z = 0; z < num; ++z)
                    if (states[z])
                        return true;
                return false;
            }
        },
        NOR("nor") {
            @Override
            public boolean apply(boolean[] states, int num) {
                for (int z = 0; z < num; ++z)
                    if (states[z])
                        return false;
                return true;
            }
        },
        AND("and") {
            @Override
            public boolean apply(boolean[] states, int num) {
                for (int z = 0; z < num; ++z)
                    if (!states[z])
                        return false;
                return true;
            }
        },
        NAND("nand") {
            @Override
            public boolean apply(boolean[] states, int num) {
                for (int z = 0; z < num; ++z)
                    if (!states[z])
                        return true;
                return false;
            }
        },
        XOR("xor") {
            @Override
            public boolean apply(boolean[] states, int num) {
                // True when the counted inputs disagree: with three inputs, two on gives n=2,
                // num=3 and true, while all three on gives n=3 and false.
                int n = 0;
                for (int z = 0; z < num; ++z)
                    if (states[z])
                        ++n;
                return n != 0 && n != num;
            }
        },
        XNOR("xnor") {
            @Override
            public boolean apply(boolean[] states, int num) {
                int n = 0;
                for (int z = 0; z < num; ++z)
                    if (states[z])
                        ++n;
                // The negation of XOR, so it is true when all inputs agree, including when there
                // are none.
                return !(n != 0 && n != num);
            }
        };

        private final String name;

        LogicOp(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getDisplay() {
            return name;
        }

        public abstract boolean apply(boolean[] states, int num);
    }

    /**
     * cycleProperty steps through these values in declaration order, from OR to XNOR.
     */
    public static final PropertyEnum<LogicOp> OP = PropertyEnum.create("op", LogicOp.class, LogicOp.values());
    /**
     * One array shared by every output block, with one slot per horizontal side; tick refills it
     * from index zero each time.
     */
    private static final boolean[] BUFFER = new boolean[Side.HORIZONTAL.length];

    public BlockLogicGateOutput() {
        super(OP);
        setDefaultState(this.getBaseState().withProperty(OP, LogicOp.OR).withProperty(POWERED, false));
        setMiningTool(Equipment.PICKAXE, 0);
    }

    @Override
    public void tick(World world, LocalPos pos, State state, Random rand) {
        int z = 0;
        for (Side side : Side.HORIZONTAL) {
            State input = world.getState(pos.offset(side));
            // An input counts only if its FACING points back here, e.g. the neighbour on the EAST
            // side must face WEST; inputs pointing elsewhere take no slot.
            if (input.getBlock() instanceof BlockLogicGateInput && input.getValue(BlockLogicGateInput.FACING) == side.getOpposite())
                BUFFER[z++] = input.getValue(BlockLogicGateInput.SIGNAL);
        }

        boolean out = state.getValue(OP).apply(BUFFER, z);
        // Because the state is written and the trigger fired only on a change, a re-tick with the
        // same inputs does nothing.
        if (out != state.getValue(POWERED)) {
            world.setState(pos, state.withProperty(POWERED, out), false);
            updateTrigger(world, pos, out);
        }
    }

    @Override
    public boolean onUse(World worldIn, LocalPos pos, State state, Living playerIn, ItemControl control, Side side, float hitX, float hitY, float hitZ, boolean dm) {
        if (control == ItemControl.SECONDARY && dm) {
            state = state.cycleProperty(OP);
            worldIn.setState(pos, state, false);
            // The rescheduled tick recomputes the output under the newly selected operation.
            worldIn.scheduleUpdate(pos, this, 1);
            playerIn.connection.addHotbar(Color.GREEN + "Funktion auf %s gesetzt", state.getValue(OP).getName().toUpperCase());
            return true;
        }
        return super.onUse(worldIn, pos, state, playerIn, control, side, hitX, hitY, hitZ, dm);
    }

    @Override
    public String getBlockAction(ItemControl action) {
        return action == ItemControl.SECONDARY ? (Color.DM + "Funktion ändern") : super.getBlockAction(action);
    }

    @Override
    public Model getModel(String name, State state) {
        // The texture name combines POWERED, the block name and the operation name, e.g. a suffix
        // of _xor.
        return new Model("logic_gate_" + state.getValue(POWERED) + ";" + name + ";" + name + "_" + state.getValue(OP).getName()).add().all();
    }
}
