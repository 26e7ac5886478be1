package client.renderer.chunk;

import client.block.TileEntityClient;

import common.util.LocalPos;
import common.util.Side;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of one build of a render chunk: whether it has geometry, its tile entities and which
 * faces see each other through it.
 */
public class CompiledChunk {
    /**
     * Stands for a chunk that was never built: it is empty and no sight passes through it.
     */
    public static final CompiledChunk DUMMY = new CompiledChunk() {
        @Override
        public boolean isVisible(Side from, Side to) {
            return false;
        }
    };

    private final List<TileEntityClient> tiles = new ArrayList<>();
    /**
     * Positions of tile blocks found by the build; their tiles are looked up on the main thread.
     */
    final List<LocalPos> tilePositions = new ArrayList<>();
    private SetVisibility visibility = new SetVisibility();
    private boolean empty = true;

    void setLayerUsed() {
        this.empty = false;
    }

    void setVisibility(SetVisibility visibility) {
        this.visibility = visibility;
    }

    void addTileEntity(TileEntityClient tile) {
        this.tiles.add(tile);
    }

    public boolean isEmpty() {
        return this.empty && this.tiles.isEmpty();
    }

    /**
     * True when the build wrote no geometry, so there is nothing to draw.
     */
    public boolean isLayerEmpty() {
        return this.empty;
    }

    public List<TileEntityClient> getTileEntities() {
        return this.tiles;
    }

    public boolean isVisible(Side from, Side to) {
        return this.visibility.isVisible(from, to);
    }
}
