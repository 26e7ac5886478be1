package common.assets;

import common.util.Random;

import java.util.List;

/**
 * A part as worn by a character: its colors, one per color region of the part, and its offset on
 * the moveable axes. randomColors holds alternative color sets of a preset, of which randomize
 * picks one.
 */
public class PartInfo {
	public final Part part;
	public final int[] colors;
	public int xPos;
	public int yPos;
	public int zPos;
	public List<int[]> randomColors;

	public PartInfo(Part part) {
		this.part = part;
		this.colors = new int[part.colors];
	}

	/**
	 * Takes over the colors and the position of another info for the same part.
	 */
	public void copy(PartInfo info) {
		System.arraycopy(info.colors, 0, this.colors, 0, this.colors.length);
		this.xPos = info.xPos;
		this.yPos = info.yPos;
		this.zPos = info.zPos;
	}

	/**
	 * Returns a new info with the same position, colored with one of the random color sets if
	 * there are any, otherwise with the fixed colors.
	 */
	public PartInfo randomize(Random rand) {
		PartInfo info = new PartInfo(this.part);
		info.copy(this);
		if (this.randomColors != null && !this.randomColors.isEmpty())
			System.arraycopy(rand.pick(this.randomColors), 0, info.colors, 0, info.colors.length);
		return info;
	}
}
