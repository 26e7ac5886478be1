/*
 * Pairs a texture animation kind with an int color value.
 */
package common.assets;

public record TextureAnimInfo(TextureAnimation anim, int color) {
}
