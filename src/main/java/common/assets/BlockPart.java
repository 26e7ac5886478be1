package common.assets;

import common.util.Side;
import common.util.Vec3f;

import java.util.Map;

/**
 * A box of a block model from positionFrom to positionTo in sixteenths of a block, with its faces
 * by side, an optional rotation and whether it is shaded by the light direction.
 */
public class BlockPart {
	public final Vec3f positionFrom;
	public final Vec3f positionTo;
	public final Map<Side, BlockPartFace> mapFaces;
	public final BlockPartRotation partRotation;
	public final boolean shade;

	public BlockPart(Vec3f positionFrom, Vec3f positionTo, Map<Side, BlockPartFace> mapFaces, BlockPartRotation partRotation, boolean shade) {
		this.positionFrom = positionFrom;
		this.positionTo = positionTo;
		this.mapFaces = mapFaces;
		this.partRotation = partRotation;
		this.shade = shade;
	}
}
