/*
 * Builds textured quads for model geometry and draws them into a DrawBuf with one colour and light
 * value. It can make a full box with six faces, a single flat quad, or one box face with explicit
 * uv bounds. The static helpers give the four corners of face 0 to 5 of a box. They also give that
 * face's texel rectangle {u1, v1, u2, v2} in an unfolded box texture that starts at (tx, ty).
 */
package client.renderer.data;

import client.renderer.DrawBuf;

import common.util.Side;
import common.util.Vec3;

public class ModelBox {

    /**
     * Face order: 0 at x2, 1 at x1, 2 at y1, 3 at y2, 4 at z1, 5 at z2; any other dir gives null.
     */
    private static Vec3[] getPoints(float x1, float y1, float z1, float x2, float y2, float z2, int dir) {
        switch (dir) {
        case 0:
            return new Vec3[] { new Vec3(x2, y1, z2), new Vec3(x2, y1, z1), new Vec3(x2, y2, z1), new Vec3(x2, y2, z2) };
        case 1:
            return new Vec3[] { new Vec3(x1, y1, z1), new Vec3(x1, y1, z2), new Vec3(x1, y2, z2), new Vec3(x1, y2, z1) };
        case 2:
            return new Vec3[] { new Vec3(x2, y1, z2), new Vec3(x1, y1, z2), new Vec3(x1, y1, z1), new Vec3(x2, y1, z1) };
        case 3:
            return new Vec3[] { new Vec3(x2, y2, z1), new Vec3(x1, y2, z1), new Vec3(x1, y2, z2), new Vec3(x2, y2, z2) };
        case 4:
            return new Vec3[] { new Vec3(x2, y1, z1), new Vec3(x1, y1, z1), new Vec3(x1, y2, z1), new Vec3(x2, y2, z1) };
        case 5:
            return new Vec3[] { new Vec3(x1, y1, z2), new Vec3(x2, y1, z2), new Vec3(x2, y2, z2), new Vec3(x1, y2, z2) };
        }

        return null;
    }

    /**
     * A top strip at ty, zs texels high, holds the y1 face and then the y2 face, each xs wide,
     * after a zs gap. The row below, ys high, holds the x1, z1, x2 and z2 faces at widths zs, xs,
     * zs and xs. Example with tx 0, ty 0, xs 8, ys 12, zs 4: face 4 is {4, 4, 12, 16}, and face 3
     * is {12, 4, 20, 0} with v reversed.
     */
    private static int[] getUvs(int xs, int ys, int zs, int tx, int ty, int dir) {
        switch (dir) {
        case 0:
            return new int[] { tx + zs + xs, ty + zs, tx + zs + xs + zs, ty + zs + ys };
        case 1:
            return new int[] { tx, ty + zs, tx + zs, ty + zs + ys };
        case 2:
            return new int[] { tx + zs, ty, tx + zs + xs, ty + zs };
        case 3:
            return new int[] { tx + zs + xs, ty + zs, tx + zs + xs + xs, ty };
        case 4:
            return new int[] { tx + zs, ty + zs, tx + zs + xs, ty + zs + ys };
        case 5:
            return new int[] { tx + zs + xs + zs, ty + zs, tx + zs + xs + zs + xs, ty + zs + ys };
        }

        return null;
    }

    /**
     * Same layout for a texture region xt wide on x while the box is only xs wide; the extra sh =
     * xt - xs texels decide which end of each wider strip is used. ys must equal yt, zs must equal
     * zt and |xt| must be at least xs, otherwise it throws IllegalArgumentException. A negative xt
     * selects the flip layout, which takes the other end of the strips for faces 2 to 5. Example
     * with xs 4 and xt 6: sh is 2, so unflipped face 4 starts at tx + zs + 2.
     */
    private static int[] getShiftedUvs(int xs, int ys, int zs, int xt, int yt, int zt, int tx, int ty, int dir) {
        boolean flip = xt < 0;
        xt = xt < 0 ? -xt : xt;

        if (ys != yt || zs != zt || xt < xs) {
            throw new IllegalArgumentException("ys != yt || zs != zt || xt < xs");
        }

        int sh = xt - xs;

        if (flip) {
            switch (dir) {
            case 0:
                return new int[] { tx + zs + xs + sh, ty + zs, tx + zs + xs + zs + sh, ty + zs + ys };
            case 1:
                return new int[] { tx, ty + zs, tx + zs, ty + zs + ys };
            case 2:
                return new int[] { tx + zs, ty, tx + zs + xs, ty + zs };
            case 3:
                return new int[] { tx + zs + xs + sh, ty + zs, tx + zs + xs + xs + sh, ty };
            case 4:
                return new int[] { tx + zs, ty + zs, tx + zs + xs, ty + zs + ys };
            case 5:
                return new int[] { tx + zs + xs + zs + sh + sh, ty + zs, tx + zs + xs + zs + xs + sh + sh, ty + zs + ys };
            }
        } else {
            switch (dir) {
            case 0:
                return new int[] { tx + zs + xs + sh, ty + zs, tx + zs + xs + zs + sh, ty + zs + ys };
            case 1:
                return new int[] { tx, ty + zs, tx + zs, ty + zs + ys };
            case 2:
                return new int[] { tx + zs + sh, ty, tx + zs + xs + sh, ty + zs };
            case 3:
                return new int[] { tx + zs + xs + sh + sh, ty + zs, tx + zs + xs + xs + sh + sh, ty };
            case 4:
                return new int[] { tx + zs + sh, ty + zs, tx + zs + xs + sh, ty + zs + ys };
            case 5:
                return new int[] { tx + zs + xs + zs + sh, ty + zs, tx + zs + xs + zs + xs + sh, ty + zs + ys };
            }
        }

        return null;
    }

    /**
     * One quad for the flat and explicit-uv constructors, and one per Side value for boxes.
     */
    private TexturedQuad[] quads;
    /**
     * Bounds before inflation by add and before mirroring.
     */
    public final float posX1;
    public final float posY1;
    public final float posZ1;
    public final float posX2;
    public final float posY2;
    public final float posZ2;

    /**
     * A single box face chosen by dir's quad index, with uv bounds given directly and a texture
     * size of tw by th.
     */
    public ModelBox(int tw, int th, float u1, float v1, float u2, float v2, float x1, float y1, float z1, float x2, float y2, float z2, Side dir) {
        this.posX1 = x1;
        this.posY1 = y1;
        this.posZ1 = z1;
        this.posX2 = x2;
        this.posY2 = y2;
        this.posZ2 = z2;
        this.quads = new TexturedQuad[1];
        this.quads[0] = new TexturedQuad(getPoints(x1, y1, z1, x2, y2, z2, dir.getQuadIndex()), u1, v1, u2, v2, tw, th);
    }

    /**
     * Takes its mirror flag from the renderer.
     */
    public ModelBox(ModelRenderer renderer, int tx, int ty, float x, float y, float z, int xs, int ys, int zs, float add) {
        this(renderer, tx, ty, x, y, z, xs, ys, zs, add, renderer.mirror);
    }

    public ModelBox(ModelRenderer renderer, int tx, int ty, float x1, float y1, float z1, int xs, int ys, int zs, float add, boolean mirror) {
        this.posX1 = x1;
        this.posY1 = y1;
        this.posZ1 = z1;
        this.posX2 = x1 + xs;
        this.posY2 = y1 + ys;
        this.posZ2 = z1 + zs;
        this.quads = new TexturedQuad[Side.values().length];
        float x2 = x1 + xs;
        float y2 = y1 + ys;
        float z2 = z1 + zs;
        // add inflates the drawn box on every side without changing the stored bounds: x1 -4, xs 8
        // and add 0.5 draw x from -4.5 to 4.5, while posX1 and posX2 stay -4 and 4.
        x1 -= add;
        y1 -= add;
        z1 -= add;
        x2 += add;
        y2 += add;
        z2 += add;

        // Mirroring swaps the x bounds so faces 0 and 1 trade places, and flipFace is then called
        // on every quad.
        if (mirror) {
            float x = x2;
            x2 = x1;
            x1 = x;
        }

        for (int n = 0; n < this.quads.length; ++n) {
            this.quads[n] = new TexturedQuad(getPoints(x1, y1, z1, x2, y2, z2, n), getUvs(xs, ys, zs, tx, ty, n), renderer.textureWidth, renderer.textureHeight);
        }

        if (mirror) {
            for (int i = 0; i < this.quads.length; ++i) {
                this.quads[i].flipFace();
            }
        }
    }

    /**
     * rx, ry and rz become xt, yt and zt of the shifted uv layout.
     */
    public ModelBox(ModelRenderer renderer, int tx, int ty, float x, float y, float z, int xs, int ys, int zs, int rx, int ry, int rz, float add) {
        this(renderer, tx, ty, x, y, z, xs, ys, zs, rx, ry, rz, add, renderer.mirror);
    }

    public ModelBox(ModelRenderer renderer, int tx, int ty, float x1, float y1, float z1, int xs, int ys, int zs, int xt, int yt, int zt, float add, boolean mirror) {
        this.posX1 = x1;
        this.posY1 = y1;
        this.posZ1 = z1;
        this.posX2 = x1 + xs;
        this.posY2 = y1 + ys;
        this.posZ2 = z1 + zs;
        this.quads = new TexturedQuad[Side.values().length];
        float x2 = x1 + xs;
        float y2 = y1 + ys;
        float z2 = z1 + zs;
        // Inflation and mirroring work as in the box constructor above.
        x1 -= add;
        y1 -= add;
        z1 -= add;
        x2 += add;
        y2 += add;
        z2 += add;

        if (mirror) {
            float x = x2;
            x2 = x1;
            x1 = x;
        }

        for (int n = 0; n < this.quads.length; ++n) {
            this.quads[n] = new TexturedQuad(getPoints(x1, y1, z1, x2, y2, z2, n), getShiftedUvs(xs, ys, zs, xt, yt, zt, tx, ty, n), renderer.textureWidth, renderer.textureHeight);
        }

        if (mirror) {
            for (int i = 0; i < this.quads.length; ++i) {
                this.quads[i].flipFace();
            }
        }
    }

    public ModelBox(ModelRenderer renderer, int tx, int ty, float x, float y, float z, int xs, int ys) {
        this(renderer, tx, ty, x, y, z, xs, ys, renderer.mirror);
    }

    /**
     * A flat quad in the plane z, using the SOUTH face's corner order and the texel rectangle from
     * (tx, ty) to (tx + xs, ty + ys); there is no inflation.
     */
    public ModelBox(ModelRenderer renderer, int tx, int ty, float x1, float y1, float z, int xs, int ys, boolean mirror) {
        this.posX1 = x1;
        this.posY1 = y1;
        this.posZ1 = z;
        this.posX2 = x1 + xs;
        this.posY2 = y1 + ys;
        this.posZ2 = z;
        this.quads = new TexturedQuad[1];
        float x2 = x1 + xs;
        float y2 = y1 + ys;

        if (mirror) {
            float x = x2;
            x2 = x1;
            x1 = x;
        }

        this.quads[0] = new TexturedQuad(getPoints(x1, y1, z, x2, y2, z, Side.SOUTH.getQuadIndex()), new int[] { tx, ty, tx + xs, ty + ys }, renderer.textureWidth, renderer.textureHeight);

        if (mirror) {
            this.quads[0].flipFace();
        }
    }

    /**
     * Each quad adds itself to the buffer in array order, with the same colour and light.
     */
    public void render(DrawBuf renderer, int color, int light) {
        for (int i = 0; i < this.quads.length; ++i) {
            this.quads[i].addTo(renderer, color, light);
        }
    }
}
