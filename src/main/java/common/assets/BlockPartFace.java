package common.assets;

import common.util.Side;

/**
 * One textured face of a model element. The face is left out when the neighbour on the cull side
 * hides it; a null cull side draws it always. The texture may list several names separated by ';',
 * drawn as layers.
 */
public class BlockPartFace {
	public final Side cull;
	public final String texture;
	public final BlockFaceUV uv;

	public BlockPartFace(Side cull, String texture, BlockFaceUV uv) {
		this.cull = cull;
		this.texture = texture;
		this.uv = uv;
	}
}
