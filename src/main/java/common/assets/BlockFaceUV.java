package common.assets;

/**
 * Texture coordinates of a face as u1, v1, u2, v2 in sixteenths of the texture, and the turn of
 * the texture on the face in degrees (0, 90, 180 or 270).
 */
public class BlockFaceUV {
	public final float[] uvs;
	public final int rotation;

	public BlockFaceUV(float[] uvs, int rotation) {
		this.uvs = uvs;
		this.rotation = rotation;
	}
}
