/*
 * Immutable group of a block model's quad lists and its base sprite.
 */
package client.renderer.data;

import java.util.List;

public record BlockModel(
    List<BakedQuad> getQuads,
    List<List<BakedQuad>> getFace,
    Sprite getBaseTexture
) {
}
