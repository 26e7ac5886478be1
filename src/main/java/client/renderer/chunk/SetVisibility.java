package client.renderer.chunk;

import common.util.Side;

import java.util.BitSet;
import java.util.Set;

/**
 * Which pairs of outer faces of a section see each other through its open cells. The relation is
 * symmetric; bit from + to * 6 is set together with to + from * 6.
 */
public class SetVisibility {
    private static final int COUNT = Side.values().length;

    private final BitSet bits = new BitSet(COUNT * COUNT);

    /**
     * Every face of the set sees every other one, and itself.
     */
    public void setVisible(Set<Side> sides) {
        for (Side from : sides) {
            for (Side to : sides) {
                this.setVisible(from, to, true);
            }
        }
    }

    public void setVisible(Side from, Side to, boolean visible) {
        this.bits.set(from.ordinal() + to.ordinal() * COUNT, visible);
        this.bits.set(to.ordinal() + from.ordinal() * COUNT, visible);
    }

    public void setAllVisible(boolean visible) {
        this.bits.set(0, COUNT * COUNT, visible);
    }

    public boolean isVisible(Side from, Side to) {
        return this.bits.get(from.ordinal() + to.ordinal() * COUNT);
    }
}
