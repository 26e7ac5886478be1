package client.renderer.chunk;

import client.renderer.DrawBuf;

import common.log.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Builds render chunks on a few background threads. Each build takes a DrawBuf from a small pool;
 * the finished buffer waits in the upload queue until the main thread stores it in the chunk's
 * vertex buffer and returns it to the pool.
 */
public class ChunkRenderDispatcher {
    private static final int QUEUE_SIZE = 100;
    /**
     * Initial buffer size in ints (1 MiB); a buffer grows when a section needs more.
     */
    private static final int BUFFER_SIZE = 262144;

    private final BlockingQueue<RenderChunk.Task> queue = new ArrayBlockingQueue<>(QUEUE_SIZE);
    private final BlockingQueue<DrawBuf> buffers = new LinkedBlockingQueue<>();
    private final Queue<RenderChunk.Task> uploads = new ConcurrentLinkedQueue<>();
    private final List<Thread> workers = new ArrayList<>();
    private final DrawBuf mainBuffer = new DrawBuf(BUFFER_SIZE);
    private volatile boolean running = true;

    public ChunkRenderDispatcher() {
        int threads = Math.max(1, Math.min(4, Runtime.getRuntime().availableProcessors() - 1));

        for (int z = 0; z < threads * 2; ++z) {
            this.buffers.add(new DrawBuf(BUFFER_SIZE));
        }

        for (int z = 0; z < threads; ++z) {
            Thread thread = new Thread(this::runWorker, "Chunk-Builder #" + (z + 1));
            thread.setDaemon(true);
            thread.start();
            this.workers.add(thread);
        }
    }

    private void runWorker() {
        while (this.running) {
            RenderChunk.Task task;
            DrawBuf buf;

            try {
                task = this.queue.take();
                buf = this.buffers.take();
            }
            catch (InterruptedException e) {
                break;
            }

            if (task.cancelled) {
                this.buffers.add(buf);
                continue;
            }

            try {
                task.chunk.compile(task, buf);
                this.uploads.add(task);
            }
            catch (Throwable e) {
                // A failed build is tried again later.
                Log.RENDER.error(e, "Konnte Chunk nicht bauen");
                task.chunk.setNeedsUpdate(true);
                this.buffers.add(buf);
            }
        }
    }

    public String getDebugInfo() {
        return String.format("Warteschlange: %d, Hochladen: %d, Puffer: %d", this.queue.size(), this.uploads.size(), this.buffers.size());
    }

    /**
     * Queues a build; false when the queue is full.
     */
    public boolean updateChunkLater(RenderChunk chunk) {
        if (!this.running || this.queue.remainingCapacity() == 0) {
            return false;
        }

        RenderChunk.Task task = chunk.makeTask();

        if (!this.queue.offer(task)) {
            chunk.stopTask();
            return false;
        }

        return true;
    }

    /**
     * Builds and stores the chunk on the calling thread, which must be the main thread.
     */
    public void updateChunkNow(RenderChunk chunk) {
        RenderChunk.Task task = chunk.makeTask();

        try {
            chunk.compile(task, this.mainBuffer);
            chunk.upload(task);
        }
        catch (Exception e) {
            Log.RENDER.error(e, "Konnte Chunk nicht bauen");
            chunk.stopTask();
        }
    }

    /**
     * Stores finished builds until there are none left or the time is up. True when at least one
     * chunk changed.
     */
    public boolean runChunkUploads(long finishTimeNano) {
        boolean changed = false;
        RenderChunk.Task task;

        while ((task = this.uploads.poll()) != null) {
            changed |= task.chunk.upload(task);
            this.buffers.add(task.buffer);

            if (finishTimeNano - System.nanoTime() < 0L) {
                break;
            }
        }

        return changed;
    }

    /**
     * Drops the builds that have not started yet. Their chunks are marked again, so they are
     * queued once more when they are still in view.
     */
    public void clearChunkUpdates() {
        RenderChunk.Task task;

        while ((task = this.queue.poll()) != null) {
            task.cancelled = true;
            task.chunk.setNeedsUpdate(true);
        }
    }

    /**
     * Drops all pending builds and unstored results.
     */
    public void stopChunkUpdates() {
        this.clearChunkUpdates();
        RenderChunk.Task task;

        while ((task = this.uploads.poll()) != null) {
            task.cancelled = true;
            this.buffers.add(task.buffer);
        }
    }

    public void kill() {
        this.running = false;
        this.stopChunkUpdates();

        for (Thread thread : this.workers) {
            thread.interrupt();
        }

        this.workers.clear();
    }
}
