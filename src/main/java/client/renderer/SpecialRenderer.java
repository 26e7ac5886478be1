/*
 * Draws extra per-tile-entity content in the world: sign text and pixel displays. renderTile skips
 * tiles whose centre is 64 or more blocks from the camera. It finds a renderer by the tile's exact
 * runtime class and passes camera-relative coordinates and the block's combined light. Display
 * pixels are uploaded into dynamic textures cached in DISPLAYS, keyed by block position, and
 * re-uploaded when the tile's lastUpdated changes. When the cache is full, entries unused for over
 * a minute are evicted, and unloadTextures drops every cached texture.
 */
package client.renderer;

import client.block.ClientDisplay;
import client.block.ClientSign;
import client.block.TileEntityClient;
import client.gui.Gui;
import client.renderer.data.DynamicTexture;
import client.renderer.data.Texture;
import client.window.Draw;
import client.world.StateClient;
import client.world.WorldClient;

import common.data.Rotatable;
import common.util.LocalPos;
import common.util.Side;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SpecialRenderer {

    private interface ElementRenderer<T extends TileEntityClient> {
        void renderElements(T te, double x, double y, double z, float partialTicks, int light);
    }

    /**
     * Keyed by exact class, so a subclass of ClientSign or ClientDisplay finds no renderer. The
     * map comes from Map.of and is cast through Object to fit the wildcard type.
     */
    private static final Map<Class<? extends TileEntityClient>, ElementRenderer<? extends TileEntityClient>> RENDERERS;
    static {
        @SuppressWarnings("unchecked")
        Map<Class<? extends TileEntityClient>, ElementRenderer<? extends TileEntityClient>> m =
                (Map<Class<? extends TileEntityClient>, ElementRenderer<? extends TileEntityClient>>)
                        (Object) Map.of(ClientSign.class, (ElementRenderer<ClientSign>) (te, x, y, z, partialTicks, light) -> {
                    // Each renderer brackets its transforms with push and pop so nothing leaks to
                    // later draws. Facing index 2 turns the sign 180 degrees, 4 turns it 90, 5
                    // turns it -90, and any other index keeps 0. A wall sign is also pushed 0.4375
                    // along z after the rotation.
                    DrawBuf.push();
                    float scale = 0.6666667F;
                    StateClient state = te.getState();
                    if (te.standing) {
                        DrawBuf.translate((float) x + 0.5F, (float) y + 0.75F * scale, (float) z + 0.5F);
                        // When the state has no FACING property the index falls back to 0, which
                        // leaves the rotation at 0.
                        int facing = state.getProperties().containsKey(Rotatable.FACING) ? state.getValue(Rotatable.FACING).getIndex() : 0;
                        float rot = 0.0F;
                        if (facing == 2) rot = 180F;
                        if (facing == 4) rot = 90F;
                        if (facing == 5) rot = -90F;
                        DrawBuf.rotateY(-rot);
                        DrawBuf.translate(0.0F, scale * -0.0625F * 2, 0.0F);
                    } else {
                        int facing = state.getProperties().containsKey(Rotatable.FACING) ? state.getValue(Rotatable.FACING).getIndex() : 0;
                        float rot = 0.0F;
                        if (facing == 2) rot = 180F;
                        if (facing == 4) rot = 90F;
                        if (facing == 5) rot = -90F;
                        DrawBuf.translate((float) x + 0.5F, (float) y + 0.75F * scale, (float) z + 0.5F);
                        DrawBuf.rotateY(-rot);
                        DrawBuf.translate(0, -0.3125F - scale * 0.0625F * 0.5F, -0.4375F);
                    }
                    // 0.015625 * 0.6666667 is about 0.0104 units per font unit. The negated y
                    // scale flips text drawing, whose y grows downward, so the text reads upright
                    // in world space.
                    float textScale = 0.015625F * scale;
                    DrawBuf.translate(0, 0.5F * scale, 0.1F * scale);
                    DrawBuf.scale(textScale, -textScale, textScale);
                    // Depth writes are off while the text draws and switched back on right after.
                    Draw.depthMask(false);
                    for (int j = 0; j < te.text.length; j++) {
                        if (te.text[j] != null && !te.text[j].isEmpty()) {
                            String line = te.text[j].length() > 50 ? te.text[j].substring(0, 50) : te.text[j];
                            DrawBuf.push();
                            DrawBuf.scale(0.75F, 0.75F, 0.75F);
                            Drawing.drawTextCenteredN(line, Gui.FONT, 0, j * 15 - 30, 0xFF000000, light);
                            DrawBuf.pop();
                        }
                    }
                    Draw.depthMask(true);
                    DrawBuf.pop();
                }

                , ClientDisplay.class, (ElementRenderer<ClientDisplay>) (te, x, y, z, partialTicks, light) -> {
                    // Without a FACING property the display faces SOUTH with no rotation; NORTH
                    // turns it 180 degrees, WEST 90 and EAST -90.
                    StateClient state = te.getState();
                    Side dir = state.getProperties().containsKey(Rotatable.FACING) ? state.getValue(Rotatable.FACING) : Side.SOUTH;
                    float rot = 0;
                    if (dir == Side.NORTH) rot = 180F;
                    else if (dir == Side.WEST) rot = 90F;
                    else if (dir == Side.EAST) rot = -90F;
                    DrawBuf.push();
                    DrawBuf.translate((float) x + 0.5F, (float) y + 1, (float) z + 0.5F);
                    DrawBuf.rotateY(-rot);
                    DrawBuf.translate(-0.5F, 0, -0.4325F);
                    // The scale makes the density-by-density quad span one block. For density 32,
                    // the factor is 1 / 2 = 0.5, each pixel is 0.03125 units, and 32 pixels cover
                    // 1.0.
                    float density = 1F / (te.density / 16);
                    DrawBuf.scale(0.0625F * density, -0.0625F * density, 0.0625F * density);
                    Drawing.drawTexturedRect(-1, getTexture(te), te.density, te.density, 0, 0, 0, 0, te.density, te.density);
                    DrawBuf.pop();
                }
        );
        RENDERERS = m;
    }

    /**
     * time is the last use in milliseconds and drives eviction; updated is the tile's lastUpdated
     * value at the last upload.
     */
    private static class TimedTexture {
        public long time, updated;
        public String texture;
    }

    private static final Map<String, TimedTexture> DISPLAYS = new HashMap<>();

    /**
     * Position (1,-2,3) gives "display/1,-2,3". The same string is the cache key and the
     * TextureManager name.
     */
    private static String getTextureLocation(LocalPos pos) {
        return "display/" + pos.getX() + "," + pos.getY() + "," + pos.getZ();
    }

    public static void unloadTextures() {
        for (TimedTexture tex : DISPLAYS.values()) {
            TextureManager.deleteTexture(tex.texture);
        }
        DISPLAYS.clear();
    }

    /**
     * Returns the texture name to draw the display with. It uploads on first sight, re-uploads
     * when lastUpdated changes, and returns null when the cache is full and nothing can be
     * evicted.
     */
    private static String getTexture(ClientDisplay te) {
        String id = getTextureLocation(te.getPos());
        TimedTexture tex = DISPLAYS.get(id);
        if (tex == null) {
            // cache full: drop display textures unused for over a minute
            if (DISPLAYS.size() >= 256) {
                long now = System.currentTimeMillis();
                Iterator<String> iterator = DISPLAYS.keySet().iterator();
                while (iterator.hasNext()) {
                    String oid = iterator.next();
                    TimedTexture ttex = DISPLAYS.get(oid);
                    if (now - ttex.time > 60000L) {
                        TextureManager.deleteTexture(ttex.texture);
                        iterator.remove();
                    }
                }
                // When every one of the 256 entries was used within the last minute, nothing is
                // cached and null is returned. That repeats on each call until some entry ages
                // out.
                if (DISPLAYS.size() >= 256) return null;
            }
            tex = new TimedTexture();
            tex.texture = id;
            tex.updated = te.lastUpdated;
            DynamicTexture dtex = new DynamicTexture(te.density, te.density);
            // Copies the shorter of the two lengths. Source pixels beyond the texture size are
            // ignored, and texture pixels beyond the source keep their initial contents.
            System.arraycopy(te.data, 0, dtex.getData(), 0, Math.min(te.data.length, dtex.getData().length));
            dtex.updateTexture();
            TextureManager.loadTexture(tex.texture, dtex);
            DISPLAYS.put(id, tex);
        } else if (te.lastUpdated != tex.updated) {
            tex.updated = te.lastUpdated;
            Texture texture;
            if ((texture = TextureManager.getTexture(tex.texture)) instanceof DynamicTexture) {
                DynamicTexture dtex = (DynamicTexture) texture;
                if (dtex.getWidth() * dtex.getHeight() != te.data.length) {
                    TextureManager.deleteTexture(tex.texture);
                    TextureManager.loadTexture(tex.texture, dtex = new DynamicTexture(te.density, te.density));
                }
                System.arraycopy(te.data, 0, dtex.getData(), 0, Math.min(te.data.length, dtex.getData().length));
                dtex.updateTexture();
            }
        }
        // Refreshed on every call, including cache hits, so displays in view never count as stale.
        tex.time = System.currentTimeMillis();
        return tex.texture;
    }

    /**
     * Compares squared distance to 4096 to avoid a square root. Offsets (40, 40, 30) give 1600 +
     * 1600 + 900 = 4100, so that tile is skipped.
     */
    public static void renderTile(WorldClient world, TileEntityClient tile, float partial) {
        LocalPos pos = tile.getPos();
        double dx = pos.getX() + 0.5 - RenderManager.posX;
        double dy = pos.getY() + 0.5 - RenderManager.posY;
        double dz = pos.getZ() + 0.5 - RenderManager.posZ;
        if (dx * dx + dy * dy + dz * dz < 64 * 64) {
            @SuppressWarnings("unchecked")
            ElementRenderer<TileEntityClient> renderer = (ElementRenderer<TileEntityClient>) RENDERERS.get(tile.getClass());
            if (renderer != null) {
                renderer.renderElements(tile, pos.getX() - RenderManager.posX, pos.getY() - RenderManager.posY, pos.getZ() - RenderManager.posZ, partial, world.getCombinedLight(pos));
            }
        }
    }
}
