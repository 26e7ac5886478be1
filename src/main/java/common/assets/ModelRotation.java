package common.assets;

import common.util.BaseEnum;
import common.util.Side;

/**
 * Rotation of a whole block model in quarter turns, first around X, then around Y. X90 turns the
 * top of the model to the north, Y90 turns north to east. x and y are the angles in degrees.
 */
public enum ModelRotation implements BaseEnum<ModelRotation> {
	X0_Y0(0, 0),
	X0_Y90(0, 90),
	X0_Y180(0, 180),
	X0_Y270(0, 270),
	X90_Y0(90, 0),
	X90_Y90(90, 90),
	X90_Y180(90, 180),
	X90_Y270(90, 270),
	X180_Y0(180, 0),
	X180_Y90(180, 90),
	X180_Y180(180, 180),
	X180_Y270(180, 270),
	X270_Y0(270, 0),
	X270_Y90(270, 90),
	X270_Y180(270, 180),
	X270_Y270(270, 270);

	public final int x;
	public final int y;

	private ModelRotation(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Constants are ordered by X quarters, then Y quarters.
	 */
	private static ModelRotation get(int xQuarters, int yQuarters) {
		return values()[(xQuarters & 3) * 4 + (yQuarters & 3)];
	}

	/**
	 * Turns a model built facing north to the given side: NORTH X0_Y0, EAST X0_Y90, SOUTH X0_Y180,
	 * WEST X0_Y270, DOWN X90_Y0, UP X270_Y0.
	 */
	public static ModelRotation getNorthRot(Side side) {
		return switch (side) {
			case DOWN -> X90_Y0;
			case UP -> X270_Y0;
			// Horizontal indices run SOUTH 0, WEST 1, NORTH 2, EAST 3.
			default -> get(0, side.getHorizontalIndex() + 2);
		};
	}

	/**
	 * Turns a model built facing east to the given horizontal side: EAST Y0, SOUTH Y90, WEST
	 * Y180, NORTH Y270; upper turns it upside down around X as well.
	 * 
	 * @deprecated new models are built facing north and turned with {@link #getNorthRot(Side)}
	 */
	@Deprecated
	public static ModelRotation getEastRot(Side side, boolean upper) {
		return get(upper ? 2 : 0, side.getHorizontalIndex() + 1);
	}
}
