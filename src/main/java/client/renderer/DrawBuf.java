/*
 * Collects vertices into a direct byte buffer and draws them through a shader, alongside static
 * render state: a model matrix stack, view and projection matrices, an origin, an alpha cutoff and
 * a shading flag. An instance is used as begin(), any number of put calls, then one of two
 * endings. draw() finishes, uploads into the shared VBO and draws at once, while finish() followed
 * by store() uploads into a VertexBuffer for later drawing by the static draw methods. Each vertex
 * is nine ints, 36 bytes: position, uv, packed normal, colour, light and a material float.
 */
package client.renderer;

import client.util.Matrix;
import client.window.Draw;

import common.log.Log;
import common.util.LocalPos;
import common.util.Side;
import common.util.Vec3f;
import common.util.Vec3i;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Stack;

public class DrawBuf {
    /**
     * Growth step for the buffer, in bytes; grow rounds new sizes up to whole blocks of this size.
     */
    private static final int BLOCK_SIZE = 2097152;
    /**
     * Splits quad corners 0 to 3 into triangles 0-1-2 and 2-3-0, so each quad writes six vertices.
     */
    private static final int[] QUAD_TO_TRI = new int[] {0, 1, 2, 2, 3, 0};
    /**
     * Shared instance whose constructor takes ints, so 2097152 gives 8388608 bytes. That is room
     * for 233016 vertices before it must grow.
     */
    private static final DrawBuf BUFFER = new DrawBuf(2097152);
    /**
     * Scratch space for one 4x4 matrix, overwritten by each matrix() call before upload.
     */
    private static final FloatBuffer MATRIX_BUFFER = ByteBuffer.allocateDirect(16 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    /**
     * Array and buffer objects used by the instance draw(), whose vertex data is replaced on every
     * call.
     */
    private static final int VAO = Draw.createArray();
    private static final int VBO = Draw.createBuffer(VAO);
    /**
     * Holds the copies made by push; while the stack is non-empty, the current model matrix is
     * always its top entry.
     */
    private static final Stack<Matrix> STACK = new Stack<>();
    private static float minAlpha = 0.1F;
    private static boolean shade = false;
    private static Matrix model = new Matrix();
    private static Matrix view = new Matrix();
    private static Matrix projection = new Matrix();
    private static float originX;
    private static float originY;
    private static float originZ;
    private ByteBuffer buffer;
    private IntBuffer intBuf;
    private int count;
    private boolean drawing;

    public static DrawBuf getBuffer() {
        return BUFFER;
    }

    public static void minAlpha(float min) {
        minAlpha = min;
    }

    public static void shade() {
        shade = true;
    }

    public static void noShade() {
        shade = false;
    }

    public static void origin(float x, float y, float z) {
        originX = x;
        originY = y;
        originZ = z;
    }

    public static void noOrigin() {
        originX = 0.0F;
        originY = 0.0F;
        originZ = 0.0F;
    }

    public static Matrix getMatrix() {
        return model;
    }

    public static Matrix getViewMatrix() {
        return view;
    }

    public static Matrix getProjectionMatrix() {
        return projection;
    }

    /**
     * The matrix is kept by reference, so later changes to the caller's object show up in every
     * draw.
     */
    public static void setView(Matrix mat) {
        view = mat;
    }

    public static void setProjection(Matrix mat) {
        projection = mat;
    }

    public static void identity() {
        model.identity();
    }

    /**
     * Copies the current model and makes the copy current, so transforms after this change only
     * the new top. For example, push, translate(1,0,0), push, rotateY(90), pop leaves the
     * translated matrix current.
     */
    public static void push() {
        STACK.push(model = model.copy());
    }
	
    /**
     * When the stack empties, the model becomes a new Matrix instead of the object that was
     * current before the first push.
     */
    public static void pop() {
        STACK.pop();
        model = STACK.isEmpty() ? new Matrix() : STACK.lastElement();
    }

    public static void translate(float x, float y, float z) {
        model.translate(new Vec3f(x, y, z));
    }

    public static void rotateX(float angle) {
        model.rotateDeg(angle, new Vec3f(1.0F, 0.0F, 0.0F));
    }

    public static void rotateY(float angle) {
        model.rotateDeg(angle, new Vec3f(0.0F, 1.0F, 0.0F));
    }

    public static void rotateZ(float angle) {
        model.rotateDeg(angle, new Vec3f(0.0F, 0.0F, 1.0F));
    }

    public static void rotateAxis(float angle, float x, float y, float z) {
        model.rotateDeg(angle, new Vec3f(x, y, z).normalize());
    }

    public static void scale(float x, float y, float z) {
        model.scale(new Vec3f(x, y, z));
    }

    /**
     * Goes through the shared MATRIX_BUFFER, so each call overwrites the data of the previous
     * upload.
     */
    public static void matrix(int loc, Matrix mat) {
        mat.store(MATRIX_BUFFER);
        Draw.matrix(loc, MATRIX_BUFFER);
    }

    public static void vec(int loc, Vec3f vec) {
        Draw.vec3(loc, vec.x, vec.y, vec.z);
    }

    /**
     * Draws each Drawable with its own model matrix and origin instead of the static ones. The
     * camera offset is subtracted in double before the cast to float, so position x 1000000 with
     * camera x 999999.5 gives exactly 0.5.
     */
    public static void draw(double x, double y, double z, Iterable<Drawable> draws, int mode, Shader shader, String texture) {
        if (texture != null) TextureManager.bindTexture(texture);

        Draw.beginShader(shader.getProgram());
        Draw.boolv(shader.use_tex, texture != null);
        DrawBuf.matrix(shader.view, view);
        DrawBuf.matrix(shader.projection, projection);
        Draw.vec1(shader.min_alpha, minAlpha);
        Draw.boolv(shader.shade, shade);

        for (Drawable draw : draws) {
            Vec3i pos = draw.getPosition();
            Draw.vec3(shader.offset, (float) (pos.getX() - x), (float) (pos.getY() - y), (float) (pos.getZ() - z));
            DrawBuf.matrix(shader.model, draw.getModelMatrix());
            Draw.vec3(shader.origin, pos.getX(), pos.getY(), pos.getZ());
            Draw.drawBuffer(mode, draw.getVertexCount(), draw.getVertexArrayId());
        }

        // Resets offset so later draws with this shader, whose other paths never set it, start
        // from zero.
        Draw.vec3(shader.offset, 0.0F, 0.0F, 0.0F);
        Draw.endShader();
    }
	
    /**
     * Draws a prebuilt VertexBuffer with the static model matrix and origin; a null texture
     * switches texturing off through use_tex.
     */
    public static void draw(VertexBuffer draw, int mode, Shader shader, String texture) {
        if (texture != null) TextureManager.bindTexture(texture);

        Draw.beginShader(shader.getProgram());
        Draw.boolv(shader.use_tex, texture != null);
        DrawBuf.matrix(shader.model, model);
        DrawBuf.matrix(shader.view, view);
        DrawBuf.matrix(shader.projection, projection);
        Draw.vec3(shader.origin, originX, originY, originZ);
        Draw.vec1(shader.min_alpha, minAlpha);
        Draw.boolv(shader.shade, shade);
        Draw.drawBuffer(mode, draw.getVertexCount(), draw.getVertexArrayId());
        Draw.endShader();
    }

    /**
     * Packs a unit normal as signed bytes: x in bits 0 to 7, y in 8 to 15 and z in 16 to 23. 127
     * means +1, and 129 read as a signed byte is -127, meaning -1. DOWN takes the default branch.
     */
    private static int getNormal(Side facing) {
        switch (facing) {
            case UP: return 127 << 8; // (0, 1, 0)
            case NORTH: return 129 << 16; // (0, 0, -1)
            case SOUTH: return 127 << 16; // (0, 0, 1)
            case WEST: return 129; // (-1, 0, 0)
            case EAST: return 127; // (1, 0, 0)
            default: return 129 << 8; // (0, -1, 0)
        }
    }

    /**
     * size counts ints, so the buffer holds size * 4 bytes. intBuf is a view over the same memory
     * with its own position.
     */
    public DrawBuf(int size) {
        buffer = ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder());
        intBuf = buffer.asIntBuffer();
    }

    /**
     * Requires begin(), since finish() throws otherwise; finish() also resets count so the next
     * begin starts empty. The vertex count used for drawing comes from the upload, not from this
     * object.
     */
    public void draw(int mode, Shader shader, String texture) {
        finish();
        int count = Draw.uploadBuffer(buffer, VBO);
        if (texture != null) TextureManager.bindTexture(texture);

        Draw.beginShader(shader.getProgram());
        Draw.boolv(shader.use_tex, texture != null);
        DrawBuf.matrix(shader.model, model);
        DrawBuf.matrix(shader.view, view);
        DrawBuf.matrix(shader.projection, projection);
        Draw.vec3(shader.origin, originX, originY, originZ);
        Draw.vec1(shader.min_alpha, minAlpha);
        Draw.boolv(shader.shade, shade);
        Draw.drawBuffer(mode, count, VAO);
        Draw.endShader();
    }
	
    /**
     * Limits the byte buffer to the written vertices and rewinds it so an upload reads from the
     * start. For example, 6 vertices give a limit of 216 bytes.
     */
    public void finish() {
        if (drawing) {
            drawing = false;
            this.buffer.position(0);
            this.buffer.limit(count * 9 * 4);
            count = 0;
        } else throw new IllegalStateException("Puffer nicht in Verwendung");
    }
	
    /**
     * Throws while drawing. It uploads whatever range finish() last set on the byte buffer into
     * the target buffer and records the returned vertex count.
     */
    public void store(VertexBuffer draw) {
        if (!drawing) {
            draw.setVertexCount(Draw.uploadBuffer(this.buffer, draw.getVertexBufferId()));
        } else throw new IllegalStateException("Puffer bereits in Verwendung");
    }

    /**
     * Restores the full limit left short by finish(), so grow copies every byte already written.
     */
    public void begin() {
        if (!drawing) {
            drawing = true;
            count = 0;
            this.buffer.limit(this.buffer.capacity());
        } else throw new IllegalStateException("Puffer bereits in Verwendung");
    }

    /**
     * size is in ints and is checked against the room after intBuf's current position, and the new
     * size is rounded up to whole blocks past the need. For example, 8388608 bytes at position
     * 2097100 with size 54 needs 8388616 bytes, which gives 5 blocks or 10485760 bytes. The old
     * contents are copied and the int position restored, so writing continues where it stopped.
     */
    private void grow(int size) {
        if (size > this.intBuf.remaining()) {
            int cap = this.buffer.capacity();
            int ex = cap % BLOCK_SIZE;
            int alloc = ex + (((this.intBuf.position() + size) * 4 - ex) / BLOCK_SIZE + 1) * BLOCK_SIZE;
            Log.RENDER.warn("Musste Puffer vergrößern: Alte Größe " + cap + " Bytes, neue Größe " + alloc + " Bytes.");
            int pos = this.intBuf.position();
            ByteBuffer buf = ByteBuffer.allocateDirect(alloc).order(ByteOrder.nativeOrder());
            this.buffer.position(0);
            buf.put(this.buffer);
            buf.rewind();
            this.buffer = buf;
            this.intBuf = this.buffer.asIntBuffer();
            this.intBuf.position(pos);
        }
    }

    public void put(LocalPos offset, LocalPos pos, int color, int light, Side normal, float material, Vec3f[] positions, float[] uvs) {
        // Swaps the red and blue bytes and keeps alpha and green, so 0xFF112233 becomes
        // 0xFF332211, which a little-endian buffer stores as bytes 11, 22, 33, FF.
        color = color & 0xFF000000 | (color << 16) & 0x00FF0000 | color & 0x0000FF00 | (color >> 16) & 0x000000FF;
        // Same swap for light, but the top byte is cleared, so 0x123456 becomes 0x563412.
        light = (light << 16) & 0x00FF0000 | light & 0x0000FF00 | (light >> 16) & 0x000000FF;
        // Room for six vertices of nine ints each. positions needs four corners and uvs eight
        // values, both indexed through QUAD_TO_TRI.
        grow(9 * 6);
        // The write position comes from the vertex count, not from wherever intBuf last stopped.
        this.intBuf.position(count * 9);
		
        for (int s = 0; s < 6; s++) {
            int n = QUAD_TO_TRI[s];
            // The block position minus the offset is taken in double, cast to float, and then the
            // float corner is added.
            this.intBuf.put(Float.floatToRawIntBits((float) (pos.getX() + (double) -offset.getX()) + positions[n].x)); // x
            this.intBuf.put(Float.floatToRawIntBits((float) (pos.getY() + (double) -offset.getY()) + positions[n].y)); // y
            this.intBuf.put(Float.floatToRawIntBits((float) (pos.getZ() + (double) -offset.getZ()) + positions[n].z)); // z
            this.intBuf.put(Float.floatToRawIntBits(uvs[n * 2 + 0])); // u
            this.intBuf.put(Float.floatToRawIntBits(uvs[n * 2 + 1])); // v
            this.intBuf.put(normal != null ? DrawBuf.getNormal(normal) : 0); // Normale
            this.intBuf.put(color); // Farbe
            this.intBuf.put(light); // Lichtstufe
            this.intBuf.put(Float.floatToRawIntBits(material)); // Metallwert
        }
		
        count += 6;
    }

    public void put(LocalPos offset, LocalPos pos, int light, Side normal, float material, double x, double y, double z, double u, double v) {
        grow(9);
        light = (light << 16) & 0x00FF0000 | light & 0x0000FF00 | (light >> 16) & 0x000000FF;
        this.intBuf.position(count * 9);
        this.intBuf.put(Float.floatToRawIntBits((float) (pos.getX() + (double) -offset.getX()) + (float) x)); // x
        this.intBuf.put(Float.floatToRawIntBits((float) (pos.getY() + (double) -offset.getY()) + (float) y)); // y
        this.intBuf.put(Float.floatToRawIntBits((float) (pos.getZ() + (double) -offset.getZ()) + (float) z)); // z
        this.intBuf.put(Float.floatToRawIntBits((float) u)); // u
        this.intBuf.put(Float.floatToRawIntBits((float) v)); // v
        this.intBuf.put(normal != null ? DrawBuf.getNormal(normal) : 0); // Normale
        // -1 sets every colour byte to 0xFF, opaque white, so no byte swap is needed.
        this.intBuf.put(-1); // Farbe
        this.intBuf.put(light); // Lichtstufe
        this.intBuf.put(Float.floatToRawIntBits(material)); // Metallwert
        count++;
    }

    /**
     * Base overload that the shorter put methods delegate to; it applies no block offset and swaps
     * the colour and light bytes inline.
     */
    public void put(int color, int light, Side normal, float material, double x, double y, double z, double u, double v) {
        grow(9);
        this.intBuf.position(count * 9);
        this.intBuf.put(Float.floatToRawIntBits((float) x)); // x
        this.intBuf.put(Float.floatToRawIntBits((float) y)); // y
        this.intBuf.put(Float.floatToRawIntBits((float) z)); // z
        this.intBuf.put(Float.floatToRawIntBits((float) u)); // u
        this.intBuf.put(Float.floatToRawIntBits((float) v)); // v
        this.intBuf.put(normal != null ? DrawBuf.getNormal(normal) : 0); // Normale
        this.intBuf.put(color & 0xFF000000 | (color << 16) & 0x00FF0000 | color & 0x0000FF00 | (color >> 16) & 0x000000FF); // Farbe
        this.intBuf.put((light << 16) & 0x00FF0000 | light & 0x0000FF00 | (light >> 16) & 0x000000FF); // Lichtstufe
        this.intBuf.put(Float.floatToRawIntBits(material)); // Metallwert
        count++;
    }

    /**
     * Overloads without light, normal or material pass 0, null and 0.0, and those without uv pass
     * 0.0 for both.
     */
    public void put(double x, double y, double z, double u, double v, int color) {
        put(color, 0, null, 0.0f, x, y, z, u, v);
    }

    public void put(double x, double y, double z, int color) {
        put(color, 0, null, 0.0f, x, y, z, 0.0, 0.0);
    }

    public void put(double x, double y, double z, double u, double v, float r, float g, float b, float a) {
        // Each float component is scaled by 255 and truncated, so r 1, g 0.5, b 0, a 1 gives
        // 0xFF7F0000 before the swap.
        put((int) (a * 255.0F) << 24 | (int) (r * 255.0F) << 16 | (int) (g * 255.0F) << 8 | (int) (b * 255.0F), 0, null, 0.0f, x, y, z, u, v);
    }

    public void put(double x, double y, double z, float r, float g, float b, float a) {
        put((int) (a * 255.0F) << 24 | (int) (r * 255.0F) << 16 | (int) (g * 255.0F) << 8 | (int) (b * 255.0F), 0, null, 0.0f, x, y, z, 0.0, 0.0);
    }

    public void put(double x, double y, double z, float u, float v, int color, int light) {
        put(color, light, null, 0.0f, x, y, z, u, v);
    }

    public void put(double x, double y, double z, int color, int light) {
        put(color, light, null, 0.0f, x, y, z, 0.0, 0.0);
    }

    public void put(double x, double y, double z, double u, double v, float r, float g, float b, float a, int light) {
        put((int) (a * 255.0F) << 24 | (int) (r * 255.0F) << 16 | (int) (g * 255.0F) << 8 | (int) (b * 255.0F), light, null, 0.0f, x, y, z, u, v);
    }

    public void put(double x, double y, double z, float r, float g, float b, float a, int light) {
        put((int) (a * 255.0F) << 24 | (int) (r * 255.0F) << 16 | (int) (g * 255.0F) << 8 | (int) (b * 255.0F), light, null, 0.0f, x, y, z, 0.0, 0.0);
    }

    public void put(double x, double y, double z, double u, double v, int color, int light, Side normal) {
        put(color, light, normal, 0.0f, x, y, z, u, v);
    }
}
