/*
 * Unpacks a flat array of four vertices into position vectors and a uv array, and keeps the face,
 * normal side and material value alongside them.
 */
package client.renderer.data;

import common.util.Side;
import common.util.Vec3f;

public class BakedQuad {

    public final Side face;
    public final Side normal;
    public final float material;
    public final Vec3f[] positions;
    public final float[] uvs;

    /**
     * data holds five floats per vertex (x, y, z, u, v), so it needs at least 20 entries; uvs
     * stores the u, v pairs in vertex order.
     */
    public BakedQuad(float[] data, Side face, Side normal, float material) {
        this.face = face;
        this.normal = normal;
        this.material = material;
        this.positions = new Vec3f[4];
        this.uvs = new float[8];

        for (int z = 0; z < 4; ++z) {
            this.positions[z] = new Vec3f(data[z * 5 + 0], data[z * 5 + 1], data[z * 5 + 2]); // position
            this.uvs[z * 2 + 0] = data[z * 5 + 3]; // u
            this.uvs[z * 2 + 1] = data[z * 5 + 4]; // v
        }
    }
}
