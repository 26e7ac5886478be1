/*
 * Builds one 16x16 item texture by tinting and stacking image layers found under items/, uploads
 * it to the texture id from getGlTextureId, and keeps a copy of the pixels. A layer of the wrong
 * size, a missing layer file or an empty layer list makes it upload a 16x16 dummy image instead.
 */
package client.renderer.data;

import client.item.ItemClient;
import client.renderer.TextureManager;
import client.util.StringUtil;
import client.window.Draw;

import common.log.Log;
import common.util.Pair;

import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;

public class LayeredTexture extends Texture {

    /**
     * Each layer pairs its path with the item's tint for that layer position.
     */
    public final Pair<String, Integer>[] layers;
    public int[] data;
    public int width;
    public int height;

    public LayeredTexture(ItemClient item, String[] layers) {
        this.layers = new Pair[layers.length];

        for (int z = 0; z < layers.length; ++z) {
            this.layers[z] = new Pair<>("items/" + layers[z], item.getTextureColor(z));
        }
    }

    @Override
    @SuppressWarnings("boxing")
    public void loadTexture() {
        // The old texture is deleted first so that a reload replaces it; -1 means none existed.
        int id = this.deleteGlTexture();

        if (id != -1) {
            Log.RENDER.debug("Textur '%s' mit ID #%d wurde gelöscht", StringUtil.join('|', pair -> pair.first(), this.layers), id);
        }

        BufferedImage img = null;
        int progress = 0;

        try {
            for (Pair<String, Integer> s : this.layers) {
                BufferedImage layer = TextureManager.getServerTexture(s.first());

                // Because every layer is checked here, width and height always end up as 16.
                if (layer.getWidth() != 16 || layer.getHeight() != 16) {
                    Log.IO.warn("Textur %s hat die falsche Größe (%d x %d)", s.first(), layer.getWidth(), layer.getHeight());
                    img = null;
                    break;
                }

                // A white tint leaves the layer unchanged, so it is skipped. Otherwise each
                // channel is scaled by tint / 255 and alpha is kept: red 200 with a tint red of
                // 0x80 becomes 200 * 128 / 255 = 100.
                if (s.second() != 0xFFFFFF) {
                    int w = layer.getWidth();
                    int h = layer.getHeight();
                    int[] data = new int[w * h];
                    layer.getRGB(0, 0, w, h, data, 0, w);

                    int tintR = (s.second() >> 16) & 0xFF;
                    int tintG = (s.second() >> 8) & 0xFF;
                    int tintB = s.second() & 0xFF;

                    for (int z = 0; z < data.length; ++z) {
                        int color = data[z];
                        data[z] = (color & ~0xFFFFFF) | ((((color >> 16) & 0xFF) * tintR / 255) << 16)
                            | ((((color >> 8) & 0xFF) * tintG / 255) << 8) | (((color & 0xFF) * tintB / 255));
                    }

                    layer.setRGB(0, 0, w, h, data, 0, w);
                }

                // Layers are drawn in list order onto one ARGB image, so later layers cover
                // earlier ones where they are opaque.
                if (img == null) {
                    img = new BufferedImage(layer.getWidth(), layer.getHeight(), BufferedImage.TYPE_INT_ARGB);
                }

                img.getGraphics().drawImage(layer, 0, 0, null);
                // progress is the index of the layer being loaded, so the catch below can name the
                // missing file.
                ++progress;
            }
        } catch (FileNotFoundException e) {
            Log.IO.warn("Konnte Textur '%s' mit mehreren Schichten nicht laden: Datei '%s' nicht gefunden", StringUtil.join('|', pair -> pair.first(), this.layers), this.layers[progress].first());
            img = null;
        }

        // Also reached when the layer list is empty, since no layer ever creates the image.
        if (img == null) {
            img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
            img.setRGB(0, 0, 16, 16, TextureManager.DUMMY_DATA_SMALL, 0, 16);
        }

        int tex = this.getGlTextureId();
        Draw.bindTexture(tex);
        Draw.setParams(false, false, false, false, 1);
        Draw.uploadTexture(img);
        this.width = img.getWidth();
        this.height = img.getHeight();
        // Keeps the uploaded pixels as ARGB ints, row by row.
        this.data = new int[this.width * this.height];
        img.getRGB(0, 0, this.width, this.height, this.data, 0, this.width);
        Log.RENDER.debug("Textur '%s' wurde mit ID #%d geladen", StringUtil.join('|', pair -> pair.first(), this.layers), tex);
    }
}
