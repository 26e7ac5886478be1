/*
 * Immediate-mode 2D drawing helpers: packed ARGB color arithmetic, text layout and rendering from
 * a 16-by-16 glyph atlas, and solid, gradient, bevelled, trapezoid and textured quads. Each
 * primitive fetches the buffer from DrawBuf.getBuffer(), calls begin(), puts six vertices per quad
 * as two triangles, and issues one draw() before returning, so no buffer stays open between calls.
 * The txt_ methods share one layout loop: per-glyph advance, wrap to x1 past x2, and a stop once
 * the pen leaves the clip box. Given the same arguments, txt_draw, txt_overlay, txt_size,
 * txt_coord and txt_offset therefore agree on positions. The text, rectangle, gradient and
 * trapezoid primitives enable blending around their draw, while the textured-quad methods leave
 * blend state to the caller.
 */
package client.renderer;

import client.renderer.data.Font;
import client.renderer.data.Font.FontChar;
import client.window.Draw;

import common.util.ExtMath;

public abstract class Drawing {

	/**
	 * Immutable integer pair, used both as a pen position and as a width/height result.
	 */
	public static class Vec2i {
		public final int xpos;
		public final int ypos;
		
		public Vec2i(int x, int y) {
			this.xpos = x;
			this.ypos = y;
		}
	}
	
	/**
	 * Pen position plus a character index; the private constructor leaves txt_offset as the only
	 * place that creates one.
	 */
	public static class Offset extends Vec2i {
		public final int offset;
		
		private Offset(int off, int x, int y) {
			super(x, y);
			this.offset = off;
		}
	}
	
	/**
	 * Keeps alpha and divides each RGB channel by four with a two-bit shift masked to six bits,
	 * e.g. 0xFFFFFFFF becomes 0xFF3F3F3F; drawText uses it for the drop shadow.
	 */
	public static int shadowColor(int color) {
		return (color & 0xFF000000) |
		((color >> 2) & 0x003f0000) |
		((color >> 2) & 0x00003f00) |
		((color >> 2) & 0x0000003f);
	}
	
	/**
	 * Averages each of the four channels, alpha included, rounding down; e.g. 0xFF000000 and
	 * 0xFFFFFFFF give 0xFF7F7F7F. Used for the corner pixels where the top-left and bottom-right
	 * bevel colors meet.
	 */
	public static int mixColor(int c1, int c2) {
		return (((c1 >> 24) & 0xFF) + ((c2 >> 24) & 0xFF)) / 2 << 24 |
		(((c1 >> 16) & 0xFF) + ((c2 >> 16) & 0xFF)) / 2 << 16 |
		(((c1 >> 8 ) & 0xFF) + ((c2 >> 8 ) & 0xFF)) / 2 << 8  |
		(((c1      ) & 0xFF) + ((c2      ) & 0xFF)) / 2;
	}
	
	/**
	 * Multiplies channels pairwise and divides by 255, so 255 acts as one: 0x80 times 0x80 gives
	 * 16384/255 = 64. With alpha false the alpha of color is kept unchanged.
	 */
	public static int mulColors(int color, int tint, boolean alpha) {
		return (alpha ? (((color >> 24) & 0xFF) * ((tint >> 24) & 0xFF) / 255) << 24 : color & 0xFF000000) |
		(((color >> 16) & 0xFF) * ((tint >> 16) & 0xFF) / 255) << 16 |
		(((color >> 8 ) & 0xFF) * ((tint >> 8 ) & 0xFF) / 255) << 8  |
		(((color      ) & 0xFF) * ((tint      ) & 0xFF) / 255);
	}
	
	/**
	 * Brightness is scaled to 0..255 and clamped, so values above 1 cannot brighten and negatives
	 * give black RGB; 0.5 gives 127, turning a channel of 200 into 200*127/255 = 99. Alpha is
	 * kept.
	 */
	public static int mulColor(int color, float brightness) {
		int mul = ExtMath.clampi((int)(brightness * 255F), 0, 255);
		return (color & 0xFF000000) |
		(((color >> 16) & 0xFF) * mul / 255) << 16 |
		(((color >> 8 ) & 0xFF) * mul / 255) << 8  |
		(((color      ) & 0xFF) * mul / 255);
	}

	/**
	 * Draws str inside the clip box x1..x2, y1..y2 from pen (x, y). A newline returns to x1, a
	 * glyph that would pass x2 wraps to x1 on the next line, and drawing stops at the first glyph
	 * placed outside the box.
	 */
	public static void txt_draw(int x, int y, int x1, int y1, int x2, int y2, int color, String str, Font font) {
		Draw.enableBlend();
		Draw.blendDepthOverlay();
		DrawBuf rb = DrawBuf.getBuffer();
		rb.begin();

		final int w = font.getWidth();
		final int h = font.getHeight();
		final FontChar[] sizes = font.getSizes();
		
		int ncolor = color;
		
		// Holds the low 12 bits of the first half of a color escape, or -1 when none is pending;
		// any other character discards a pending half.
		int cbuf = -1;
		for(int z = 0; z < str.length(); ++z) {
			char ch = str.charAt(z);
			
			if(ch == '\n') {
				x = x1;
				y += h;
				cbuf = -1;
				continue;
			}else if(ch >= '\uE000' && ch <= '\uEFFF') {
				if(cbuf >= 0) {
					ncolor = (color & 0xFF000000) | (cbuf << 12) | (ch & 0xFFF);
					cbuf = -1;
				}else {
					cbuf = ch & 0xFFF;
				}
				continue;
			}else if(ch == '\uF000') {
				ncolor = color;
				cbuf = -1;
				continue;
			}else if(ch == 0 || ch >= 256) {
				cbuf = -1;
				continue;
			}
			
			FontChar glyph = sizes[ch];
			cbuf = -1;

			// A zero-width glyph with nonzero v is skipped, while one with v of zero is drawn
			// using the entry at 0x7F instead.
			if(glyph.u == 0 && glyph.v != 0) continue; // invalid
			if(glyph.u == 0) glyph = sizes[0x7F];

			// Advance is glyph.u plus a 3-pixel gap minus the left offset s; e.g. s=1, u=5
			// advances 7 pixels.
			final int u = glyph.u + 3 - glyph.s;
			final int v = h;

			// Wrapping is per glyph, not per word: a glyph whose advance would end beyond x2 moves
			// to the start of the next line.
			int tx = x + u > x2 ? x1 : x;
			int ty = x + u > x2 ? y + h : y;
			x = tx;
			y = ty;

			// Checked after the wrap, so a wrap that moves below y2 ends the loop; glyphs put so
			// far are still drawn.
			if(x < x1 || y < y1 || x > x2 || y > y2) break;
			
			// The atlas is 16 by 16 cells of w by h pixels, with the cell column from the low
			// nibble of ch and the row from the high nibble. For example, 'A' (0x41) is column 1,
			// row 4; sampling starts s pixels into the cell and spans glyph.u pixels.
			putGlyph(rb, w * 16, h * 16, x, y, ((ch & 0xF)) * w + glyph.s, ((ch & 0xF0) >> 4) * h, glyph.u, h, ncolor, 0D);

			x += u;
		}

		// One draw call for the whole string, textured with the font atlas.
		rb.draw(4, Shader.TEXTURED, font.getTexture());

		Draw.disableBlend();
	}

	/**
	 * Paints a rectangle of color back behind each character whose index lies in start (inclusive)
	 * to end (exclusive), using the same layout as txt_draw. No glyphs are drawn, and newlines and
	 * skipped characters get no rectangle; each rectangle is its own drawRect call.
	 */
	public static void txt_overlay(int start, int end, int x, int y, int x1, int y1, int x2, int y2, int back, String str, Font font) {
		final int h = font.getHeight();
		final FontChar[] sizes = font.getSizes();
		
		// pos and lpos always hold the same index here.
		for(int pos = 0, lpos = pos; lpos < str.length(); pos = ++lpos) {
			char ch = str.charAt(lpos);
			
			if(ch == '\n') {
				x = x1;
				y += h;
				continue;
			}else if(ch == 0 || ch >= 256) {
				continue;
			}
			
			FontChar glyph = sizes[ch];

			if(glyph.u == 0 && glyph.v != 0) continue; // invalid
			if(glyph.u == 0) glyph = sizes[0x7F];

			final int u = glyph.u + 3 - glyph.s;
			final int v = h;

			int tx = x + u > x2 ? x1 : x;
			int ty = x + u > x2 ? y + h : y;
			x = tx;
			y = ty;

			if(x < x1 || y < y1 || x > x2 || y > y2) break;
			
			// The rectangle covers the full advance u and line height h, so adjacent highlighted
			// characters join without gaps.
			if(pos >= start && pos < end) drawRect(x, y, u, v, back);

			x += u;
		}
	}
	
	/**
	 * Returns the pen displacement from (x, y) after laying out str with the same wrapping and
	 * clipping as txt_draw. It measures where the text ends, not its bounding box, so after a wrap
	 * the x part can be negative.
	 */
	public static Vec2i txt_size(int x, int y, int x1, int y1, int x2, int y2, String str, Font font) {
		final int h = font.getHeight();
		final FontChar[] sizes = font.getSizes();
		
		int ix = x;
		int iy = y;
		
		for(int z = 0; z < str.length(); ++z) {
			char ch = str.charAt(z);
			
			if(ch == '\n') {
				x = x1;
				y += h;
				continue;
			}else if(ch == 0 || ch >= 256) {
				continue;
			}
			
			FontChar glyph = sizes[ch];

			if(glyph.u == 0 && glyph.v != 0) continue; // invalid
			if(glyph.u == 0) glyph = sizes[0x7F];

			final int u = glyph.u + 3 - glyph.s;
			final int v = h;

			int tx = x + u > x2 ? x1 : x;
			int ty = x + u > x2 ? y + h : y;
			x = tx;
			y = ty;

			if(x < x1 || y < y1 || x > x2 || y > y2) break;

			x += u;
		}
		
		return new Vec2i(x - ix, y - iy);
	}
	
	/**
	 * Returns the pen position where the character at index offset would start. The position is
	 * taken before that character is wrapped, so a character that wraps yields the end of the
	 * previous line. If offset is never reached (at or past the end, or layout stopped at the clip
	 * box), the final pen position is returned.
	 */
	public static Vec2i txt_coord(int offset, int x, int y, int x1, int y1, int x2, int y2, String str, Font font) {
		final int h = font.getHeight();
		final FontChar[] sizes = font.getSizes();
		
		for(int pos = 0, lpos = pos; lpos < str.length(); pos = ++lpos) {
			char ch = str.charAt(lpos);
			
			if(pos == offset) return new Vec2i(x, y);
			
			if(ch == '\n') {
				x = x1;
				y += h;
				continue;
			}else if(ch == 0 || ch >= 256) {
				continue;
			}
			
			FontChar glyph = sizes[ch];

			if(glyph.u == 0 && glyph.v != 0) continue; // invalid
			if(glyph.u == 0) glyph = sizes[0x7F];

			final int u = glyph.u + 3 - glyph.s;
			final int v = h;

			int tx = x + u > x2 ? x1 : x;
			int ty = x + u > x2 ? y + h : y;
			x = tx;
			y = ty;

			if(x < x1 || y < y1 || x > x2 || y > y2) break;
			
			x += u;
		}
		
		return new Vec2i(x, y);
	}
	
	/**
	 * Hit test that finds the character index under the point (ox, oy) for text laid out like
	 * txt_draw, returning it with the pen position for that index. A point above the first line
	 * gives null, and a point left of x1 is treated as being at x1.
	 */
	public static Offset txt_offset(int ox, int oy, int x, int y, int x1, int y1, int x2, int y2, String str, Font font) {
		final int h = font.getHeight();
		final FontChar[] sizes = font.getSizes();
		
		if(oy < y) return null;
		
		ox = ox < x1 ? x1 : ox;
		
		int pos = 0;
		int lpos = 0;
		for(; lpos < str.length(); pos = ++lpos) {
			char ch = str.charAt(lpos);
			
			if(ch == '\n') {
				// A point on this line right of the pen maps to the newline itself, i.e. the end
				// of the line.
				if(ox >= x && oy >= y && oy < y + h) {
					return new Offset(pos, x, y);
				}
				x = x1;
				y += h;
				continue;
			}else if(ch == 0 || ch >= 256) {
				continue;
			}
			
			FontChar glyph = sizes[ch];

			if(glyph.u == 0 && glyph.v != 0) continue; // invalid
			if(glyph.u == 0) glyph = sizes[0x7F];

			final int u = glyph.u + 3 - glyph.s;
			final int v = h;

			int tx = x + u > x2 ? x1 : x;
			int ty = x + u > x2 ? y + h : y;

			// When this glyph wraps and the point lies past the pen on the line being left, the
			// glyph's index is returned with its position on the new line.
			if(ty > y && ox >= x && oy >= y && oy < y + h) {
				return new Offset(pos, tx, ty);
			}
			
			x = tx;
			y = ty;

			// Layout has left the clip box, so the index after this character is returned with the
			// new pen position.
			if(x < x1 || y < y1 || x > x2 || y > y2) return new Offset(lpos + 1, x, y);
			
			// The hit box spans the whole advance, so any point over a glyph, even in its right
			// half, returns that glyph's index.
			if(ox >= x && oy >= y && ox < x + u && oy < y + h) {
				return new Offset(pos, x, y);
			}
			
			x += u;
		}
		
		// With no hit, for example a point below the last line, the string length is returned with
		// the end pen position.
		return new Offset(lpos, x, y);
	}
	
	/**
	 * Appends one glyph quad as two triangles, six vertices sharing color and depth; pixel texture
	 * coordinates are divided by the atlas size tw by th to map into 0..1.
	 */
	private static void putGlyph(DrawBuf rb, int tw, int th, int x, int y, int textureX, int textureY, int width, int height, int color, double depth) {
		float xs = 1F / tw;
		float ys = 1F / th;

		rb.put(x + 0    , y + height, depth, (textureX + 0    ) * xs, (textureY + height) * ys, color);
		rb.put(x + width, y + height, depth, (textureX + width) * xs, (textureY + height) * ys, color);
		rb.put(x + width, y + 0     , depth, (textureX + width) * xs, (textureY + 0     ) * ys, color);

		rb.put(x + width, y + 0     , depth, (textureX + width) * xs, (textureY + 0     ) * ys, color);
		rb.put(x + 0    , y + 0     , depth, (textureX + 0    ) * xs, (textureY + 0     ) * ys, color);
		rb.put(x + 0    , y + height, depth, (textureX + 0    ) * xs, (textureY + height) * ys, color);
	}

	/**
	 * Draws str at (x, y) with no wrapping or clipping, and a newline returns to the starting x.
	 * Two passes fill one buffer, a shadow one pixel right and down and then the text itself, each
	 * starting from its own base color. A single draw call flushes both.
	 */
	public static void drawText(String str, Font font, int x, int y, int color) {
		Draw.enableBlend();
		Draw.blendDepthOverlay();
		DrawBuf rb = DrawBuf.getBuffer();
		rb.begin();

		final int w = font.getWidth();
		final int h = font.getHeight();
		final FontChar[] sizes = font.getSizes();
		
		final int ox = x;
		int ncolor = color;
		final int oy = y;
		// Shadow base is a quarter-bright copy of color with the same alpha.
		final int scolor = shadowColor(color);

		int bcolor = scolor;
		int cbuf = -1;
		for(int z = 0; z < str.length(); ++z) {
			char ch = str.charAt(z);
			
			if(ch == '\n') {
				x = ox;
				y += h;
				cbuf = -1;
				continue;
			}else if(ch >= '\uE000' && ch <= '\uEFFF') {
				if(cbuf >= 0) {
					// In the shadow pass an escape color is darkened the same way, so colored text
					// keeps a matching shadow.
					bcolor = shadowColor((scolor & 0xFF000000) | (cbuf << 12) | (ch & 0xFFF));
					cbuf = -1;
				}else {
					cbuf = ch & 0xFFF;
				}
				continue;
			}else if(ch == '\uF000') {
				bcolor = scolor;
				cbuf = -1;
				continue;
			}else if(ch == 0 || ch >= 256) {
				cbuf = -1;
				continue;
			}
			
			FontChar glyph = sizes[ch];
			cbuf = -1;

			if(glyph.u == 0 && glyph.v != 0) continue; // invalid
			if(glyph.u == 0) glyph = sizes[0x7F];

			// The shadow gets a different depth from the text pass below, so the two layers do not
			// share a depth value.
			putGlyph(rb, w * 16, h * 16, x + 1, y + 1, ((ch & 0xF)) * w + glyph.s, ((ch & 0xF0) >> 4) * h, glyph.u, h, bcolor, -0.01D);

			x += glyph.u + 3 - glyph.s;
		}
		
		// Rewinds the pen for the second pass over the same string.
		x = ox;
		y = oy;

		cbuf = -1;
		for(int z = 0; z < str.length(); ++z) {
			char ch = str.charAt(z);
			
			if(ch == '\n') {
				x = ox;
				y += h;
				cbuf = -1;
				continue;
			}else if(ch >= '\uE000' && ch <= '\uEFFF') {
				if(cbuf >= 0) {
					ncolor = (color & 0xFF000000) | (cbuf << 12) | (ch & 0xFFF);
					cbuf = -1;
				}else {
					cbuf = ch & 0xFFF;
				}
				continue;
			}else if(ch == '\uF000') {
				ncolor = color;
				cbuf = -1;
				continue;
			}else if(ch == 0 || ch >= 256) {
				cbuf = -1;
				continue;
			}
			
			FontChar glyph = sizes[ch];
			cbuf = -1;

			if(glyph.u == 0 && glyph.v != 0) continue; // invalid
			if(glyph.u == 0) glyph = sizes[0x7F];

			putGlyph(rb, w * 16, h * 16, x, y, ((ch & 0xF)) * w + glyph.s, ((ch & 0xF0) >> 4) * h, glyph.u, h, ncolor, -0.02D);

			x += glyph.u + 3 - glyph.s;
		}

		rb.draw(4, Shader.TEXTURED, font.getTexture());

		Draw.disableBlend();
	}
	
	/**
	 * Measures str as drawText lays it out. Width is the longest line's pen advance minus 3,
	 * dropping the last glyph's trailing gap, and height is one line per newline plus one. E.g.
	 * "ab" with glyphs of u=5, s=0 advances 16, giving width 13 and height h; escape characters
	 * are above 255 and add no width.
	 */
	public static Vec2i getSize(String str, Font font) {
		final int h = font.getHeight();
		final FontChar[] sizes = font.getSizes();
		
		int x = 0;
		int y = 0;
		int ix = 0;
		
		for(int z = 0; z < str.length(); ++z) {
			char ch = str.charAt(z);
			
			if(ch == '\n') {
				ix = x > ix ? x : ix;
				x = 0;
				y += h;
				continue;
			}else if(ch == 0 || ch >= 256) {
				continue;
			}
			
			FontChar glyph = sizes[ch];

			if(glyph.u == 0 && glyph.v != 0) continue; // invalid
			if(glyph.u == 0) glyph = sizes[0x7F];

			x += glyph.u + 3 - glyph.s;
			ix = x > ix ? x : ix;
		}
		
		return new Vec2i(ix - 3, y + h);
	}
	
	/**
	 * Fills the rectangle with top color on the two upper vertices and bottom color on the two
	 * lower ones; no texture is bound (null).
	 */
	public static void drawGradient(int x, int y, int w, int h, int top, int bottom) {
		Draw.enableBlend();
		Draw.blendDepthOverlay();

		DrawBuf buf = DrawBuf.getBuffer();
		buf.begin();

		buf.put(x + w, y, 0D, top);
		buf.put(x, y, 0D, top);
		buf.put(x, y + h, 0D, bottom);

		buf.put(x, y + h, 0D, bottom);
		buf.put(x + w, y + h, 0D, bottom);
		buf.put(x + w, y, 0D, top);

		buf.draw(4, Shader.TEXTURED, null);

		Draw.disableBlend();
	}
	
	/**
	 * Solid rectangle as one quad, with blending enabled around its own draw call.
	 */
	public static void drawRect(int x, int y, int w, int h, int color) {
		DrawBuf rb = DrawBuf.getBuffer();
		Draw.enableBlend();
		Draw.blendDepthOverlay();
		rb.begin();

		rb.put(x        , y + h , 0D, color);
		rb.put(x + w    , y + h , 0D, color);
		rb.put(x + w    , y     , 0D, color);

		rb.put(x + w    , y     , 0D, color);
		rb.put(x        , y     , 0D, color);
		rb.put(x        , y + h , 0D, color);

		rb.draw(4, Shader.TEXTURED, null);

		Draw.disableBlend();
	}
	
	/**
	 * Corners 1 and 2 are the top edge and 3 and 4 the bottom edge, left to right as the callers
	 * pass them. The quad is split along the diagonal from 2 to 3 into two triangles, each vertex
	 * carrying its own color.
	 */
	public static void drawTrapezoid(int x1, int y1, int color1,
								 int x2, int y2, int color2,
								 int x3, int y3, int color3,
								 int x4, int y4, int color4) {
		DrawBuf rb = DrawBuf.getBuffer();
		Draw.enableBlend();
		Draw.blendDepthOverlay();
		rb.begin();

		rb.put(x3, y3, 0D, color3);
		rb.put(x4, y4, 0D, color4);
		rb.put(x2, y2, 0D, color2);

		rb.put(x2, y2, 0D, color2);
		rb.put(x1, y1, 0D, color1);
		rb.put(x3, y3, 0D, color3);

		rb.draw(4, Shader.TEXTURED, null);

		Draw.disableBlend();
	}
	
	/**
	 * Draws a bar with slanted ends in layers, each painted over the last: the outer trapezoid in
	 * border, then an inset bevel shaded topleft to btmright with mixed corners. The inner
	 * background in color follows, then an optional add segment and the fill segment on top. y3
	 * must differ from y1, since the insets divide by the height.
	 */
	public static void drawTrapezoidBorderBar(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4, int color,
											  int filltop, int fillbtm, int addtop, int addbtm,
											  int border, int topleft, int btmright, int margin, int inner, float fill, float add) {
		int xmargin = margin + 1;
		int corner = Drawing.mixColor(topleft, btmright);

		Drawing.drawTrapezoid(x1, y1, border, x2, y2, border, x3, y3, border, x4, y4, border);

		// These are horizontal corrections that keep inset corners on the slanted edges. With
		// margin 2 and a left edge from x1=20 at y1=0 to x3=10 at y3=20, fs1 = (10-20)*2/20 = -1
		// at the top and fs2 = +1 at the bottom, using integer division.
		int fs1 = ((x3 - x1) * margin) / (y3 - y1);
		int bs1 = ((x4 - x2) * margin) / (y3 - y1);
		int fs2 = ((x1 - x3) * margin) / (y3 - y1);
		int bs2 = ((x2 - x4) * margin) / (y3 - y1);

		Drawing.drawTrapezoid(x1 + xmargin + fs1, y1 + margin, topleft, x2 - xmargin + bs1, y2 + margin, corner, x3 + xmargin + fs2, y3 - margin, corner, x4 - xmargin + bs2, y4 - margin, btmright);

		// The background layer is inset further by inner, and by one more pixel horizontally than
		// the bevel.
		margin += inner;
		xmargin = margin + 2;
		fs1 = ((x3 - x1) * margin) / (y3 - y1);
		bs1 = ((x4 - x2) * margin) / (y3 - y1);
		fs2 = ((x1 - x3) * margin) / (y3 - y1);
		bs2 = ((x2 - x4) * margin) / (y3 - y1);
		Drawing.drawTrapezoid(x1 + xmargin + fs1, y1 + margin, color, x2 - xmargin + bs1, y2 + margin, color, x3 + xmargin + fs2, y3 - margin, color, x4 - xmargin + bs2, y4 - margin, color);

		// Usable width is the wider of the background's top and bottom edges; fill and add are
		// fractions of it.
		int w = Math.max(x2 - xmargin + bs1 - (x1 + xmargin + fs1), x4 - xmargin + bs2 - (x3 + xmargin + fs2));
		
		// The add segment spans fill + add of the width and is skipped once fill reaches 1; fill
		// is painted afterwards over its left part. E.g. w=100, fill=0.3, add=0.2 gives an add
		// segment 50 wide under a fill segment 30 wide.
		if(fill + add > 0F && fill < 1F) {
			int filled = (int)((float)w * (fill + add));
			// Right corners are clamped to the background's right edges, so fractions above 1 stop
			// at the bar's end.
			Drawing.drawTrapezoid(x1 + xmargin + fs1, y1 + margin, addtop, Math.min(x1 + xmargin + fs1 + filled, x2 - xmargin + bs1), y2 + margin, addtop, x3 + xmargin + fs2, y3 - margin, addbtm, Math.min(x3 + xmargin + fs2 + filled, x4 - xmargin + bs2), y4 - margin, addbtm);
		}
		
		if(fill > 0F) {
			int filled = (int)((float)w * fill);
			Drawing.drawTrapezoid(x1 + xmargin + fs1, y1 + margin, filltop, Math.min(x1 + xmargin + fs1 + filled, x2 - xmargin + bs1), y2 + margin, filltop, x3 + xmargin + fs2, y3 - margin, fillbtm, Math.min(x3 + xmargin + fs2 + filled, x4 - xmargin + bs2), y4 - margin, fillbtm);
		}

	}
	
	/**
	 * Converts a box with a slant into corners for the overload above. The top edge spans
	 * x+2*slant to x+w and the bottom edge x to x+w-2*slant, so the bar leans right and stays
	 * within x..x+w; e.g. x=0, w=100, slant=5 gives top 10..100 and bottom 0..90.
	 */
	public static void drawTrapezoidBorderBar(int x, int y, int w, int h, int slant, int color,
											  int filltop, int fillbtm, int addtop, int addbtm,
											  int border, int topleft, int btmright, int margin, int inner, float fill, float add) {
		w -= slant * 2;
		x += slant;
		drawTrapezoidBorderBar(x + slant, y, x + slant + w, y, x - slant, y + h, x - slant + w, y + h, color, 
								filltop, fillbtm, addtop, addbtm,
								border, topleft, btmright,
								margin, inner, fill, add);
	}

	/**
	 * Frame of thickness size inside the box; the side pieces run only between the top and bottom
	 * strips, so no pixel is painted twice, which matters when a translucent color is blended.
	 */
	public static void drawFrame(int x, int y, int w, int h, int size, int color) {
		drawRect(x, y, w, size, color); // top
		drawRect(x, y + size, size, h - size * 2, color); // left
		drawRect(x + w - size, y + size, size, h - size * 2, color); // right
		drawRect(x, y + h - size, w, size, color); // bottom
	}
	
	/**
	 * Draws a one-pixel border frame, then a one-pixel bevel inside it: top row and left column in
	 * topleft, right column and bottom row in btmright, the two off-diagonal corners in their mix.
	 * A vertical gradient then fills the rest from x+2, y+2.
	 */
	public static void drawGradientFrame(int x, int y, int w, int h, int top, int bottom, int border, int topleft, int btmright) {
		int corner = Drawing.mixColor(topleft, btmright);
		drawFrame(x, y, w, h, 1, border);
		drawRect(x + 1, y + 1, w - 3, 1, topleft); // toprow
		drawRect(x + 1, y + 2, 1, h - 3, topleft); // leftcolumn
		drawRect(x + w - 2, y + 1, 1, 1, corner); // top right
		drawRect(x + 1, y + h - 2, 1, 1, corner); // bottom left
		drawRect(x + w - 2, y + 2, 1, h - 3, btmright); // rightcolumn
		drawRect(x + 2, y + h - 2, w - 4, 1, btmright); // btmrow
		drawGradient(x + 2, y + 2, w - 4, h - 4, top, bottom);
	}

	/**
	 * Like drawGradientFrame, but the whole box is first filled with border, then the bevel and a
	 * solid center in color are painted over it.
	 */
	public static void drawRectBorder(int x, int y, int w, int h, int color, int border, int topleft, int btmright) {
		int corner = Drawing.mixColor(topleft, btmright);
		Drawing.drawRect(x, y, w, h, border);
		drawRect(x + 1, y + 1, w - 3, 1, topleft); // toprow
		drawRect(x + 1, y + 2, 1, h - 3, topleft); // leftcolumn
		drawRect(x + w - 2, y + 1, 1, 1, corner); // top right
		drawRect(x + 1, y + h - 2, 1, 1, corner); // bottom left
		drawRect(x + w - 2, y + 2, 1, h - 3, btmright); // rightcolumn
		drawRect(x + 2, y + h - 2, w - 4, 1, btmright); // btmrow
		Drawing.drawRect(x + 2, y + 2, w - 4, h - 4, color);
	}
	
	/**
	 * Same as drawRectBorder with a top-to-bottom gradient center instead of a solid one.
	 */
	public static void drawGradientBorder(int x, int y, int w, int h, int top, int bottom, int border, int topleft, int btmright) {
		int corner = Drawing.mixColor(topleft, btmright);
		Drawing.drawRect(x, y, w, h, border);
		drawRect(x + 1, y + 1, w - 3, 1, topleft); // toprow
		drawRect(x + 1, y + 2, 1, h - 3, topleft); // leftcolumn
		drawRect(x + w - 2, y + 1, 1, 1, corner); // top right
		drawRect(x + 1, y + h - 2, 1, 1, corner); // bottom left
		drawRect(x + w - 2, y + 2, 1, h - 3, btmright); // rightcolumn
		drawRect(x + 2, y + h - 2, w - 4, 1, btmright); // btmrow
		Drawing.drawGradient(x + 2, y + 2, w - 4, h - 4, top, bottom);
	}

	/**
	 * One-pixel bevel on the outermost edge with no separate border, around a solid center in
	 * color.
	 */
	public static void drawRect(int x, int y, int w, int h, int color, int topleft, int btmright) {
		int corner = Drawing.mixColor(topleft, btmright);
		drawRect(x, y, w - 1, 1, topleft); // toprow
		drawRect(x, y + 1, 1, h - 1, topleft); // leftcolumn
		drawRect(x + w - 1, y, 1, 1, corner); // top right
		drawRect(x, y + h - 1, 1, 1, corner); // bottom left
		drawRect(x + w - 1, y + 1, 1, h - 1, btmright); // rightcolumn
		drawRect(x + 1, y + h - 1, w - 2, 1, btmright); // btmrow
		Drawing.drawRect(x + 1, y + 1, w - 2, h - 2, color);
	}
	
	/**
	 * Two-pixel bevel on the outer edge around a gradient center inset by 2.
	 */
	public static void drawDoubleRect(int x, int y, int w, int h, int top, int bottom, int topleft, int btmright) {
		int corner = Drawing.mixColor(topleft, btmright);
		Drawing.drawRect(x, y, w - 2, 2, topleft);
		Drawing.drawRect(x, y + 2, 2, h - 2, topleft);
		Drawing.drawRect(x + w - 2, y, 2, 2, corner);
		Drawing.drawRect(x, y + h - 2, 2, 2, corner);
		Drawing.drawRect(x + w - 2, y + 2, 2, h - 2, btmright);
		Drawing.drawRect(x + 2, y + h - 2, w - 4, 2, btmright);
		Drawing.drawGradient(x + 2, y + 2, w - 4, h - 4, top, bottom);
	}

	/**
	 * One-pixel bevel on the outer edge around a gradient center inset by 1.
	 */
	public static void drawGradient(int x, int y, int w, int h, int top, int bottom, int topleft, int btmright) {
		int corner = Drawing.mixColor(topleft, btmright);
		Drawing.drawRect(x, y, w - 1, 1, topleft);
		Drawing.drawRect(x, y + 1, 1, h - 1, topleft);
		Drawing.drawRect(x + w - 1, y, 1, 1, corner);
		Drawing.drawRect(x, y + h - 1, 1, 1, corner);
		Drawing.drawRect(x + w - 1, y + 1, 1, h - 1, btmright);
		Drawing.drawRect(x + 1, y + h - 1, w - 2, 1, btmright);
		Drawing.drawGradient(x + 1, y + 1, w - 2, h - 2, top, bottom);
	}

	public static int getWidth(String str, Font font) {
		return getSize(str, font).xpos;
	}

	/**
	 * Adds the 2-pixel padding on each side that drawTextbox puts around the text.
	 */
	public static int getBoxWidth(String str, Font font) {
		return getSize(str, font).xpos + 4;
	}

	/**
	 * Background box 4 pixels wider and 2 taller than the text, with the text drawn white (-1 is
	 * 0xFFFFFFFF) 2 pixels in and 1 down.
	 */
	public static void drawTextbox(String str, Font font, int x, int y, int back) {

		Vec2i size = getSize(str, font);

		drawRect(x, y, size.xpos + 4, size.ypos + 2, back);
		drawText(str, font, x + 2, y + 1, -1);
	}

	/**
	 * Places the box so its right edge is at x.
	 */
	public static void drawTextboxRight(String str, Font font, int x, int y, int back) {
		drawTextbox(str, font, x - getBoxWidth(str, font), y, back);
	}

	public static void drawTextboxCentered(String str, Font font, int x, int y, int back) {
		drawTextbox(str, font, x - getBoxWidth(str, font) / 2, y, back);
	}

	/**
	 * Centers the text horizontally on x.
	 */
	public static void drawTextCentered(String str, Font font, int x, int y, int color) {
		Vec2i size = getSize(str, font);
		drawText(str, font, x - size.xpos / 2, y, color);
	}
	
	/**
	 * Right-aligns the text so it ends at x.
	 */
	public static void drawTextRight(String str, Font font, int x, int y, int color) {
		Vec2i size = getSize(str, font);
		drawText(str, font, x - size.xpos, y, color);
	}
	
	/**
	 * Centers horizontally on x with the text's bottom at y.
	 */
	public static void drawTextUpward(String str, Font font, int x, int y, int color) {
		Vec2i size = getSize(str, font);
		drawText(str, font, x - size.xpos / 2, y - size.ypos, color);
	}
	
	/**
	 * Texture coordinates are pixel sizes divided by 32, so a coordinate of 1 is reached every 32
	 * pixels; e.g. width 64 gives u from 0 to 2. Blend state is left as the caller set it.
	 */
	public static void drawScaled(String texture, int x, int y, int width, int height, int color) {
		DrawBuf buf = DrawBuf.getBuffer();

		double scale = 32D;

		buf.begin();
		buf.put(x        , y + height, 0D, 0D                  , height / scale, color);
		buf.put(x + width, y + height, 0D, width  / scale      , height / scale, color);
		buf.put(x + width, y         , 0D, width  / scale      , 0D            , color);

		buf.put(x + width, y         , 0D, width  / scale      , 0D            , color);
		buf.put(x        , y         , 0D, 0D                  , 0D            , color);
		buf.put(x        , y + height, 0D, 0D                  , height / scale, color);
		buf.draw(4, Shader.TEXTURED, texture);
	}

	/**
	 * Copies the width by height region at (u, v) of a texWidth by texHeight texture to the screen
	 * at the same size, tinted by color. E.g. a 256-pixel-wide texture with u=16 and width 16
	 * samples u from 0.0625 to 0.125.
	 */
	public static void drawTexturedRect(int color, String texture, int texWidth, int texHeight, int x, int y, int u, int v, int width, int height) {
		DrawBuf buf = DrawBuf.getBuffer();

		float xs = 1F / texWidth;
		float ys = 1F / texHeight;

		buf.begin();
		buf.put(x        , y + height, 0D, (u + 0    ) * xs, (v + height) * ys, color);
		buf.put(x + width, y + height, 0D, (u + width) * xs, (v + height) * ys, color);
		buf.put(x + width, y         , 0D, (u + width) * xs, (v + 0     ) * ys, color);

		buf.put(x + width, y         , 0D, (u + width) * xs, (v + 0     ) * ys, color);
		buf.put(x        , y         , 0D, (u + 0    ) * xs, (v + 0     ) * ys, color);
		buf.put(x        , y + height, 0D, (u + 0    ) * xs, (v + height) * ys, color);
		buf.draw(4, Shader.TEXTURED, texture);
	}

	/**
	 * Stretches the source region u1,v1 to u2,v2 (in texture pixels) over width by height on
	 * screen, with white vertex color and the caller's shader.
	 */
	public static void drawTexturedRect(Shader shader, String texture, int texWidth, int texHeight, int x, int y, int u1, int v1, int u2, int v2, int width, int height) {
		DrawBuf buf = DrawBuf.getBuffer();

		float xs = 1F / texWidth;
		float ys = 1F / texHeight;

		buf.begin();
		buf.put(x        , y + height, 0D, u1 * xs, v2 * ys, 0xFFFFFFFF);
		buf.put(x + width, y + height, 0D, u2 * xs, v2 * ys, 0xFFFFFFFF);
		buf.put(x + width, y         , 0D, u2 * xs, v1 * ys, 0xFFFFFFFF);

		buf.put(x + width, y         , 0D, u2 * xs, v1 * ys, 0xFFFFFFFF);
		buf.put(x        , y         , 0D, u1 * xs, v1 * ys, 0xFFFFFFFF);
		buf.put(x        , y + height, 0D, u1 * xs, v2 * ys, 0xFFFFFFFF);
		buf.draw(4, shader, texture);
	}
	
	/**
	 * Same quad as putGlyph with a light value added to every vertex.
	 */
	private static void putGlyphN(DrawBuf rb, int tw, int th, int x, int y, int textureX, int textureY, int width, int height, int color, int light, double depth) {
		float xs = 1F / tw;
		float ys = 1F / th;

		rb.put(x + 0    , y + height, depth, (textureX + 0    ) * xs, (textureY + height) * ys, color, light);
		rb.put(x + width, y + height, depth, (textureX + width) * xs, (textureY + height) * ys, color, light);
		rb.put(x + width, y + 0     , depth, (textureX + width) * xs, (textureY + 0     ) * ys, color, light);

		rb.put(x + width, y + 0     , depth, (textureX + width) * xs, (textureY + 0     ) * ys, color, light);
		rb.put(x + 0    , y + 0     , depth, (textureX + 0    ) * xs, (textureY + 0     ) * ys, color, light);
		rb.put(x + 0    , y + height, depth, (textureX + 0    ) * xs, (textureY + height) * ys, color, light);
	}

	/**
	 * Single-pass variant of drawText with no shadow, passing light to each vertex and drawing
	 * with Shader.LIGHTING; escapes, newlines and glyph selection behave as in drawText's text
	 * pass.
	 */
	public static void drawTextN(String str, Font font, int x, int y, int color, int light) {
		Draw.enableBlend();
		Draw.blendDepthOverlay();
		DrawBuf rb = DrawBuf.getBuffer();
		rb.begin();

		final int w = font.getWidth();
		final int h = font.getHeight();
		final FontChar[] sizes = font.getSizes();
		
		final int ox = x;
		int ncolor = color;

		int cbuf = -1;
		for(int z = 0; z < str.length(); ++z) {
			char ch = str.charAt(z);
			
			if(ch == '\n') {
				x = ox;
				y += h;
				cbuf = -1;
				continue;
			}else if(ch >= '\uE000' && ch <= '\uEFFF') {
				if(cbuf >= 0) {
					ncolor = (color & 0xFF000000) | (cbuf << 12) | (ch & 0xFFF);
					cbuf = -1;
				}else {
					cbuf = ch & 0xFFF;
				}
				continue;
			}else if(ch == '\uF000') {
				ncolor = color;
				cbuf = -1;
				continue;
			}else if(ch == 0 || ch >= 256) {
				cbuf = -1;
				continue;
			}
			
			FontChar glyph = sizes[ch];
			cbuf = -1;

			if(glyph.u == 0 && glyph.v != 0) continue; // invalid
			if(glyph.u == 0) glyph = sizes[0x7F];

			putGlyphN(rb, w * 16, h * 16, x, y, ((ch & 0xF)) * w + glyph.s, ((ch & 0xF0) >> 4) * h, glyph.u, h, ncolor, light, -0.02D);

			x += glyph.u + 3 - glyph.s;
		}

		rb.draw(4, Shader.LIGHTING, font.getTexture());

		Draw.disableBlend();
	}
	
	/**
	 * Centers horizontally on x like drawTextCentered, using the lit text path.
	 */
	public static void drawTextCenteredN(String str, Font font, int x, int y, int color, int light) {
		Vec2i size = getSize(str, font);
		drawTextN(str, font, x - size.xpos / 2, y, color, light);
	}

}
