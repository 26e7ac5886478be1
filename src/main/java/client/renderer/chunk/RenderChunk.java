package client.renderer.chunk;

import client.Client;
import client.block.BlockClient;
import client.block.TileEntityClient;
import client.init.RegistryDeserializer;
import client.renderer.DrawBuf;
import client.renderer.Drawable;
import client.renderer.Renderer;
import client.util.Matrix;
import client.world.ChunkClient;
import client.world.StateClient;

import common.util.BoundingBox;
import common.util.LocalPos;
import common.util.MutablePos;
import common.util.Side;

/**
 * One 16^3 section of the view, drawn from its own vertex buffer. The vertices are stored relative
 * to the section origin, which DrawBuf passes as the offset, so the model matrix stays the
 * identity. A build runs in two steps: compile writes the geometry into a DrawBuf (on any
 * thread), upload stores it on the main thread.
 */
public class RenderChunk extends Drawable {
    private static final Matrix IDENTITY = new Matrix();

    /**
     * Uploads since the counter was last read and reset.
     */
    public static int renderChunksUpdated;

    private final Client gm;
    private final Renderer renderer;
    private final LocalPos[] offsets = new LocalPos[Side.values().length];
    private LocalPos position;
    private int frameIndex = -1;
    private volatile boolean needsUpdate = true;
    private Task task;
    public BoundingBox boundingBox;
    public CompiledChunk compiledChunk = CompiledChunk.DUMMY;

    /**
     * A pending build of one position. It is dropped when cancelled or when the chunk has started
     * another one since.
     */
    static class Task {
        final RenderChunk chunk;
        final LocalPos position;
        volatile boolean cancelled;
        CompiledChunk compiled;
        DrawBuf buffer;

        private Task(RenderChunk chunk, LocalPos position) {
            this.chunk = chunk;
            this.position = position;
        }
    }

    public RenderChunk(Client gm, Renderer renderer, LocalPos pos) {
        this.gm = gm;
        this.renderer = renderer;
        this.setPosition(pos);
    }

    @Override
    public Matrix getModelMatrix() {
        return IDENTITY;
    }

    @Override
    public LocalPos getPosition() {
        return this.position;
    }

    /**
     * Moves the chunk to another section. Its old geometry is dropped and a build is requested.
     */
    public void setPosition(LocalPos pos) {
        this.stopTask();
        this.position = pos;
        this.boundingBox = new BoundingBox(pos, pos.add(16, 16, 16));

        for (Side side : Side.values()) {
            this.offsets[side.ordinal()] = pos.offset(side, 16);
        }

        this.compiledChunk = CompiledChunk.DUMMY;
        this.setVertexCount(0);
        this.needsUpdate = true;
    }

    public LocalPos getBlockPosOffset16(Side side) {
        return this.offsets[side.ordinal()];
    }

    /**
     * Marks the chunk as visited in this frame; false when it already was.
     */
    public boolean setFrameIndex(int frame) {
        if (this.frameIndex == frame) {
            return false;
        }

        this.frameIndex = frame;
        return true;
    }

    public boolean isNeedsUpdate() {
        return this.needsUpdate;
    }

    public void setNeedsUpdate(boolean update) {
        this.needsUpdate = update;
    }

    public CompiledChunk getCompiledChunk() {
        return this.compiledChunk;
    }

    /**
     * Starts a new build of the current position and cancels the previous one.
     */
    Task makeTask() {
        this.stopTask();
        return this.task = new Task(this, this.position);
    }

    void stopTask() {
        Task task = this.task;

        if (task != null) {
            task.cancelled = true;
            this.task = null;
        }
    }

    /**
     * Writes the geometry of the task's section into the buffer. Reads the world only through a
     * fresh RenderCache, so it may run on a builder thread.
     */
    void compile(Task task, DrawBuf buf) {
        RenderCache cache = new RenderCache(this.gm, this.renderer, task.position);
        CompiledChunk compiled = new CompiledChunk();
        VisGraph graph = new VisGraph();

        if (!cache.isEmpty()) {
            buf.begin();

            for (MutablePos pos : MutablePos.mutableArea(task.position, task.position.add(15, 15, 15))) {
                StateClient state = cache.getState(pos);
                BlockClient block = state.getBlock();

                if (block.isOpaque()) {
                    graph.setOpaque(pos);
                }

                if (block instanceof RegistryDeserializer.BlockTile) {
                    compiled.tilePositions.add(new LocalPos(pos));
                }

                if (this.renderer.renderBlock(state, task.position, pos, cache, buf)) {
                    compiled.setLayerUsed();
                }
            }

            buf.finish();
        }

        compiled.setVisibility(graph.computeVisibility());
        task.compiled = compiled;
        task.buffer = buf;
    }

    /**
     * Main thread only: stores the compiled geometry and looks up the tile entities. Returns false
     * when the task was cancelled or replaced in the meantime.
     */
    boolean upload(Task task) {
        if (task.cancelled || task != this.task || task.compiled == null) {
            return false;
        }

        this.task = null;
        CompiledChunk compiled = task.compiled;

        if (compiled.isLayerEmpty()) {
            this.setVertexCount(0);
        }
        else {
            task.buffer.store(this);
        }

        for (LocalPos pos : compiled.tilePositions) {
            ChunkClient chunk = this.gm.getChunk(pos.getX() >> 4, pos.getZ() >> 4);
            TileEntityClient tile = chunk == null ? null : chunk.getTileEntity(pos, false);

            if (tile != null) {
                compiled.addTileEntity(tile);
            }
        }

        compiled.tilePositions.clear();
        this.compiledChunk = compiled;
        ++renderChunksUpdated;
        return true;
    }

    @Override
    public void delete() {
        this.stopTask();
        this.compiledChunk = CompiledChunk.DUMMY;
        super.delete();
    }
}
