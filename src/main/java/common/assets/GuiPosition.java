package common.assets;

import common.util.BaseEnum;

/**
 * Extra transform for a block model drawn as an item in the GUI, applied on top of the usual
 * isometric view: a translation, then rotations around Y, X and Z in degrees, then a uniform
 * scale. The block spans -0.25 to 0.25 at this stage.
 */
public enum GuiPosition implements BaseEnum<GuiPosition> {
	NORMAL(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f),
	/**
	 * Undoes the isometric turn, so a cross of two planes stands upright facing the viewer and
	 * fills the slot like a flat item (128 / 80 = 1.6).
	 */
	CROSS(0.0f, 0.0f, 0.0f, -30.0f, 135.0f, 0.0f, 1.6f),
	/**
	 * Like CROSS, enlarged and raised for plants that cover only the lower middle of their texture.
	 */
	CROSS_SMALL(0.0f, 0.1f, 0.0f, -30.0f, 135.0f, 0.0f, 2.0f),
	/**
	 * Thin models (fences) are shown larger.
	 */
	FENCE(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.25f),
	/**
	 * A sheet lying across the Z axis is turned to face the viewer.
	 */
	PANE(0.0f, 0.0f, 0.0f, 0.0f, -45.0f, 0.0f, 1.0f),
	/**
	 * A flat model against one side of the block (ladder, button, door), turned the same way.
	 */
	PANE_SIDE(0.0f, 0.0f, 0.0f, 0.0f, -45.0f, 0.0f, 1.0f),
	/**
	 * Small models on the ground (skull, flower pot) are enlarged and lifted to the middle.
	 */
	SMALL(0.0f, 0.1875f, 0.0f, 0.0f, 0.0f, 0.0f, 1.5f),
	/**
	 * Flat models on the ground (rails, plates) are lifted to the middle.
	 */
	SMALL_FLAT(0.0f, 0.25f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f),
	/**
	 * Stairs are turned a quarter, so their steps show from the side.
	 */
	STAIRS(0.0f, 0.0f, 0.0f, 0.0f, 90.0f, 0.0f, 1.0f);

	private final float translationX;
	private final float translationY;
	private final float translationZ;
	private final float rotationX;
	private final float rotationY;
	private final float rotationZ;
	private final float scale;

	private GuiPosition(float tx, float ty, float tz, float rx, float ry, float rz, float scale) {
		this.translationX = tx;
		this.translationY = ty;
		this.translationZ = tz;
		this.rotationX = rx;
		this.rotationY = ry;
		this.rotationZ = rz;
		this.scale = scale;
	}

	public float translationX() {
		return this.translationX;
	}

	public float translationY() {
		return this.translationY;
	}

	public float translationZ() {
		return this.translationZ;
	}

	public float rotationX() {
		return this.rotationX;
	}

	public float rotationY() {
		return this.rotationY;
	}

	public float rotationZ() {
		return this.rotationZ;
	}

	public float scale() {
		return this.scale;
	}
}
