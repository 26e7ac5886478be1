/*
 * Lists the texture animation kinds: flame, magma and water variants.
 */
package common.assets;

import common.util.BaseEnum;

public enum TextureAnimation implements BaseEnum<TextureAnimation> {
	FLAME_BASE, FLAME_OFFSET, MAGMA_FLOW, MAGMA_STILL, WATER_FLOW, WATER_STILL	
}
