package client.renderer;

import client.window.Draw;

/**
 * Vertices kept on the graphics card: one vertex array with one buffer in the layout DrawBuf
 * writes. Both are created on first use and live until delete.
 */
public class VertexBuffer {
    private int vao = -1;
    private int vbo = -1;
    private int count;

    public int getVertexArrayId() {
        if (this.vao == -1) {
            this.vao = Draw.createArray();
            this.vbo = Draw.createBuffer(this.vao);
        }

        return this.vao;
    }

    public int getVertexBufferId() {
        this.getVertexArrayId();
        return this.vbo;
    }

    public int getVertexCount() {
        return this.count;
    }

    public void setVertexCount(int count) {
        this.count = count;
    }

    /**
     * Releases the array and the buffer; a later use creates new ones.
     */
    public void delete() {
        if (this.vao != -1) {
            Draw.deleteBuffer(this.vbo);
            Draw.deleteArray(this.vao);
            this.vao = -1;
            this.vbo = -1;
        }

        this.count = 0;
    }
}
