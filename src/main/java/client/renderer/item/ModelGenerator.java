/*
 * Turns an item's texture pixels into flat 3D geometry: a front and back slab, plus thin edge
 * faces along every boundary between opaque and transparent pixels. compileSpans scans a region,
 * and for each opaque pixel checkAdd records each side whose neighbour is transparent (zero alpha
 * or outside the region). It merges that side into a Span with the same facing and row or column.
 * bakeModel turns the spans into ModelBox entries scaled to the texture's real resolution.
 * compileParts and bakeParts turn them into BlockParts in 0 to 16 model units, between z 7.5 and
 * 8.5.
 */
package client.renderer.item;

import client.renderer.data.ModelBox;

import common.assets.BlockFaceUV;
import common.assets.BlockPart;
import common.assets.BlockPartFace;
import common.util.BaseEnum;
import common.util.Side;
import common.util.Vec3f;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ModelGenerator {

	/**
	 * Builds boxes for the region (tx, ty, w, h) of a texture laid out as tw by th units, placed
	 * in the box x..x+width, y..y+height, z..z+depth.
	 */
	public static List<ModelBox> bakeModel(int[] texture, int tx, int ty, int tw, int th, int w, int h, float x, float y,
			float z, float width, float height, float depth) {
		List<ModelBox> parts = new ArrayList<>();
		List<Span> spans = new ArrayList<>();

		int size = 1;

		// Finds the texture's real scale: size doubles while a texture twice as wide and tall
		// would still fit. For tw = th = 64 and 16384 ints, 128*128 fits so size becomes 2;
		// 256*256 does not fit, so it stops there.
		while (tw * size * 2 * (th * size * 2) <= texture.length) { size *= 2; }

		compileSpans(spans, texture, tx * size, ty * size, w * size, h * size, tw * size, th * size);

		// A fully transparent region yields no boxes, not even the front and back.
		if (spans.isEmpty()) { return parts; }
		// The front and back faces cover the whole region; the swapped U bounds on the south face
		// mirror it against the north one.
		parts.add(new ModelBox(tw, th, tx + w, ty, tx, ty + h, x, y, z, x + width, y + height, z, Side.SOUTH));
		parts.add(new ModelBox(tw, th, tx, ty, tx + w, ty + h, x, y, z + depth, x + width, y + height, z + depth,
				Side.NORTH));

		for (Span span : spans) {
			int x1 = 0, y1 = 0, x2 = 0, y2 = 0;
			int u1 = 0, u2 = 0, v1 = 0, v2 = 0;
			int start = span.getStart();
			int end = span.getEnd();
			int adj = span.getAdjacent();
			SpanFacing facing = span.getFacing();

			// Coordinates are in scaled pixels inside the region. UP edges sit on the top line of
			// row adj and DOWN edges on its bottom line (adj + 1); LEFT and RIGHT use the column's
			// left and right lines.
			switch (facing) {
				case UP:
					u1 = x1 = start;
					u2 = x2 = end + 1;
					v1 = y1 = adj;
					v2 = adj + 1;
					y2 = adj;
					break;
				case DOWN:
					v2 = adj + 1;
					v1 = adj;
					u1 = x1 = start;
					u2 = x2 = end + 1;
					y2 = y1 = adj + 1;
					break;
				case LEFT:
					u1 = x1 = adj;
					u2 = adj + 1;
					x2 = adj;
					v2 = y1 = start;
					y2 = v1 = end + 1;
					break;
				case RIGHT:
					u2 = adj + 1;
					u1 = adj;
					x2 = x1 = adj + 1;
					v2 = y1 = start;
					y2 = v1 = end + 1;
					break;
			}

			// Pixel coordinates are scaled by width / (size * w): with size 2, w 16 and width 8,
			// pixel 4 maps to x + 1. The y bounds take y2 first and y1 second.
			parts.add(new ModelBox(tw * size, th * size, tx * size + u1, ty * size + v1, tx * size + u2, ty * size + v2,
					x + x1 / ((float) size * w) * width, y + y2 / ((float) size * h) * height, z,
					x + x2 / ((float) size * w) * width, y + y1 / ((float) size * h) * height, z + depth,
					facing.getFacing()));
		}

		return parts;
	}

	/**
	 * Generates simple item model from texture data
	 */
	public static List<BlockPart> compileParts(int layer, String tex, int[] data, int dw, int dh) {
		// Bake base block
		Map<Side, BlockPartFace> map = new HashMap<>();
		// The base slab spans the full 16 by 16 texture between z 7.5 and 8.5; the north face's U
		// runs from 16 to 0, so the back mirrors the front.
		map.put(Side.SOUTH, new BlockPartFace(null, tex, new BlockFaceUV(new float[] { 0F, 0F, 16F, 16F }, 0)));
		map.put(Side.NORTH, new BlockPartFace(null, tex, new BlockFaceUV(new float[] { 16F, 0F, 0F, 16F }, 0)));
		List<BlockPart> parts = new ArrayList<>();
		parts.add(new BlockPart(new Vec3f(0F, 0F, 7.5F), new Vec3f(16F, 16F, 8.5F), map, null, true));

		// Edge faces from the opaque outline follow the slab.
		parts.addAll(bakeParts(data, dw, dh, tex, layer));

		return parts;
	}

	private static List<BlockPart> bakeParts(int[] data, int dw, int dh, String tex, int layer) {
		// Float copies keep the divisions below from being integer divisions.
		float w = dw, h = dh;
		List<BlockPart> parts = new ArrayList<>();
		List<Span> spans = compileSpans(data, dw, dh);

		for (Span span : spans) {
			float x1 = 0F, y1 = 0F, x2 = 0F, y2 = 0F;
			float u1 = 0F, u2 = 0F, v1 = 0F, v2 = 0F;
			float xs = 0F, ys = 0F;
			float start = span.getStart();
			float end = span.getEnd();
			float adj = span.getAdjacent();
			SpanFacing facing = span.getFacing();

			switch (facing) {
				case DOWN:
					x1 = start;
					u1 = x1;
					x2 = end + 1F;
					u2 = x2;
					y1 = adj + 1F;
					v2 = adj;
					y2 = adj + 1F;
					v1 = adj;
					// UV scale: the axis along the edge uses 16 / size and the axis across it uses
					// 16 / (size - 1); for a 16-pixel texture that is 1 and 16/15.
					xs = 16F / w;
					ys = 16F / (h - 1F);
					break;
				case UP:
					x1 = start;
					u1 = x1;
					x2 = end + 1F;
					u2 = x2;
					y1 = adj;
					v2 = y1;
					y2 = adj;
					v1 = y2;
					xs = 16F / w;
					ys = 16F / (h - 1F);
					break;
				case LEFT:
					x1 = adj;
					u1 = x1;
					x2 = adj;
					u2 = x2;
					y1 = start;
					v2 = y1;
					y2 = end + 1F;
					v1 = y2;
					xs = 16F / (w - 1F);
					ys = 16F / h;
					break;
				case RIGHT:
					x1 = adj + 1F;
					u1 = adj;
					x2 = adj + 1F;
					u2 = adj;
					y1 = start;
					v2 = y1;
					y2 = end + 1F;
					v1 = y2;
					xs = 16F / (w - 1F);
					ys = 16F / h;
					break;
			}

			// Positions map pixels to 0..16 model units, and y is flipped, so row 0 of a 16-pixel
			// image lands at y 16.
			float rx = 16F / w;
			float ry = 16F / h;
			x1 *= rx;
			x2 *= rx;
			y1 *= ry;
			y2 *= ry;
			y1 = 16F - y1;
			y2 = 16F - y2;

			u1 *= xs;
			u2 *= xs;
			v1 *= ys;
			v2 *= ys;

			// Each edge part carries one face, on its facing's side, and is flat along one axis:
			// UP and DOWN parts have equal y bounds, LEFT and RIGHT equal x bounds.
			Map<Side, BlockPartFace> map = new HashMap<>();
			map.put(facing.getFacing(), new BlockPartFace(null, tex, new BlockFaceUV(new float[] { u1, v1, u2, v2 }, 0)));

			switch (facing) {
				case UP:
					parts.add(new BlockPart(new Vec3f(x1, y1, 7.5F), new Vec3f(x2, y1, 8.5F), map, null, true));
					break;
				case DOWN:
					parts.add(new BlockPart(new Vec3f(x1, y2, 7.5F), new Vec3f(x2, y2, 8.5F), map, null, true));
					break;
				case LEFT:
					parts.add(new BlockPart(new Vec3f(x1, y1, 7.5F), new Vec3f(x1, y2, 8.5F), map, null, true));
					break;
				case RIGHT:
					parts.add(new BlockPart(new Vec3f(x2, y1, 7.5F), new Vec3f(x2, y2, 8.5F), map, null, true));
					break;
			}
		}

		return parts;
	}

	private static List<Span> compileSpans(int[] data, int w, int h) {
		List<Span> spans = new ArrayList<>();
		compileSpans(spans, data, 0, 0, w, h, w, h);
		return spans;
	}

	/**
	 * Scans the region row by row, with data indexed at row stride tw; each opaque pixel is tested
	 * on all four sides.
	 */
	private static void compileSpans(List<Span> spans, int[] data, int tx, int ty, int w, int h, int tw, int th) {

		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				if (isTransparent(data, tw, tx + x, ty + y, tx, ty, w, h)) {
					continue;
				}
				checkAdd(SpanFacing.UP, spans, data, x, y, tx, ty, w, h, tw, th);
				checkAdd(SpanFacing.DOWN, spans, data, x, y, tx, ty, w, h, tw, th);
				checkAdd(SpanFacing.LEFT, spans, data, x, y, tx, ty, w, h, tw, th);
				checkAdd(SpanFacing.RIGHT, spans, data, x, y, tx, ty, w, h, tw, th);
			}
		}
	}

	private static void checkAdd(SpanFacing facing, List<Span> spans, int[] data, int x, int y, int tx, int ty, int w, int h, int tw, int th) {
		// A face is only needed where the neighbour in the facing's direction is transparent; the
		// Z direction value serves as the row offset here.
		if (!isTransparent(data, tw, tx + x + facing.getXDirection(), ty + y + facing.getZDirection(), tx, ty, w, h)) {
			return;
		}

		Span nspan = null;

		// Finds the first span with the same facing in the same row (UP/DOWN) or column
		// (LEFT/RIGHT).
		for (Span span : spans) {
			if (span.getFacing() == facing) {
				int adj = facing.isYAxis() ? y : x;

				if (span.getAdjacent() == adj) {
					nspan = span;
					break;
				}
			}
		}

		int adj = facing.isYAxis() ? y : x;
		int pos = facing.isYAxis() ? x : y;

		// A new span starts at a single position; otherwise the matching span widens to include
		// pos, since a span keeps only its lowest and highest position.
		if (nspan == null) {
			spans.add(new Span(facing, pos, adj));
		} else {
			nspan.addPosition(pos);
		}
	}

	private static boolean isTransparent(int[] data, int tw, int x, int y, int tx, int ty, int w, int h) {
		// Pixels outside the region count as transparent, so pixels on the region border get edge
		// faces; otherwise a zero top byte means transparent, as in 0x00FFFFFF.
		return x < tx || y < ty || x >= tx + w || y >= ty + h ? true : ((data[y * tw + x] >> 24) & 0xFF) == 0;
	}

	/**
	 * Maps each edge direction to the Side it faces and to the neighbour offset tested; LEFT faces
	 * EAST and RIGHT faces WEST.
	 */
	private static enum SpanFacing implements BaseEnum<SpanFacing> {
		UP(Side.UP, 0, -1),
		DOWN(Side.DOWN, 0, 1),
		LEFT(Side.EAST, -1, 0),
		RIGHT(Side.WEST, 1, 0);

		private final Side facing;
		private final int xdir;
		private final int zdir;

		private SpanFacing(Side facing, int xdir, int zdir) {
			this.facing = facing;
			this.xdir = xdir;
			this.zdir = zdir;
		}

		public Side getFacing() {
			return facing;
		}

		public int getXDirection() {
			return xdir;
		}

		public int getZDirection() {
			return zdir;
		}

		private boolean isYAxis() {
			return this == DOWN || this == UP;
		}
	}

	/**
	 * An edge run: its facing, the fixed row or column (adjacent), and the range start..end along
	 * it.
	 */
	private static class Span {

		private final SpanFacing facing;
		private int start;
		private int end;
		private final int adjacent;

		public Span(SpanFacing facing, int position, int adjacent) {
			this.facing = facing;
			this.start = position;
			this.end = position;
			this.adjacent = adjacent;
		}

		/**
		 * Widens the range; a position already inside it changes nothing.
		 */
		public void addPosition(int position) {
			if (position < start) {
				this.start = position;
			} else if (position > end) {
				this.end = position;
			}
		}

		public SpanFacing getFacing() {
			return facing;
		}

		public int getStart() {
			return start;
		}

		public int getEnd() {
			return end;
		}

		public int getAdjacent() {
			return adjacent;
		}
	}

}
