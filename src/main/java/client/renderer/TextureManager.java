/*
 * Keeps a static name-to-texture registry over Draw's GL texture calls. loadTexture uploads a
 * texture and registers it. Binding an unknown name binds 0, and deleting removes the GL texture
 * and the entry. Texture data sent by the server is kept separately by id and turned into images
 * on request. clearServerTextures deletes registry entries whose names match those ids. The dummy
 * arrays are fixed black and magenta checkerboards.
 */
package client.renderer;

import client.packet.RPacketRegistry;
import client.renderer.data.Texture;
import client.window.Draw;

import common.log.Log;

import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

public abstract class TextureManager {
    /**
     * The checkerboards are 16x16 with 2-pixel cells, 64x64 with 8-pixel cells and 256x256 with
     * 32-pixel cells. In the small one, (x=2, y=0) gives 1 ^ 0 = 1, which is magenta, and (0,0) is
     * black.
     */
    public static final int[] DUMMY_DATA_SMALL = new int[256];

    public static final int[] DUMMY_DATA_LARGE = new int[4096];

    public static final int[] DUMMY_DATA_XL = new int[256 * 256];
    static {
        int color1 = 0xFF000000;
        int color2 = 0xFFFF00FF;
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                DUMMY_DATA_SMALL[y * 16 + x] = (x >> 1 & 1 ^ y >> 1 & 1) == 0 ? color1 : color2;
            }
        }
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                DUMMY_DATA_LARGE[y * 64 + x] = (x >> 3 & 1 ^ y >> 3 & 1) == 0 ? color1 : color2;
            }
        }
        for (int x = 0; x < 256; x++) {
            for (int y = 0; y < 256; y++) {
                DUMMY_DATA_XL[y * 256 + x] = (x >> 5 & 1 ^ y >> 5 & 1) == 0 ? color1 : color2;
            }
        }
    }

    private static final Map<String, Texture> TEXTURES = new HashMap<>();
    private static final Map<String, RPacketRegistry.TextureInfo> SERVER_TEXTURES = new HashMap<>();

    /**
     * An unregistered name binds texture 0.
     */
    public static void bindTexture(String res) {
        Texture tex = TEXTURES.get(res);
        Draw.bindTexture(tex == null ? 0 : tex.getGlTextureId());
    }

    /**
     * The texture uploads before it is stored, so if loadTexture throws, nothing is registered.
     */
    public static void loadTexture(String res, Texture tex) {
        tex.loadTexture();
        TEXTURES.put(res, tex);
    }

    public static Texture getTexture(String res) {
        return TEXTURES.get(res);
    }

    /**
     * An id of -1 is treated as never uploaded, so no GL delete happens. The entry is removed
     * either way.
     */
    public static void deleteTexture(String res) {
        Texture tex = getTexture(res);
        if (tex != null) {
            int id = tex.getGlTextureId();
            if (id != -1) {
                Draw.deleteTexture(id);
                Log.RENDER.debug("Textur '%s' mit ID #%d wurde gelöscht (Manager)", res, id);
            }
        }
        TEXTURES.remove(res);
    }

    /**
     * Replaces the whole set of server textures and skips null entries. When two entries share an
     * id, the later one wins.
     */
    public static void setServerTextures(RPacketRegistry.TextureInfo[] textures) {
        SERVER_TEXTURES.clear();
        for (RPacketRegistry.TextureInfo texture : textures) {
            if (texture != null) {
                SERVER_TEXTURES.put(texture.id(), texture);
            }
        }
    }

    public static void clearServerTextures() {
        for (String texture : SERVER_TEXTURES.keySet()) {
            deleteTexture(texture);
        }
        SERVER_TEXTURES.clear();
    }

    /**
     * The data array is read as ARGB rows of texture.width() pixels each, so it must hold at least
     * width * height ints. An unknown id throws FileNotFoundException.
     */
    public static BufferedImage getServerTexture(String id) throws FileNotFoundException {
        RPacketRegistry.TextureInfo texture = SERVER_TEXTURES.get(id);
        if (texture == null) {
            throw new FileNotFoundException(id);
        }
        BufferedImage img = new BufferedImage(texture.width(), texture.height(), BufferedImage.TYPE_INT_ARGB);
        img.setRGB(0, 0, texture.width(), texture.height(), texture.data(), 0, texture.width());
        return img;
    }
}
