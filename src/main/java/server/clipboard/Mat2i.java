/*
 * Integer 2x2 matrix that rotates x/z coordinates in quarter turns about the Y axis, with the
 * angle negated, after flipX or flipZ negates the matching input. For example, rotationY 90
 * without flips gives mulX(1,0) = 0 and mulZ(1,0) = 1.
 */
package server.clipboard;

public class Mat2i
{
	private final int xx, zx, xz, zz;

	public Mat2i(int rotationY, boolean flipX, boolean flipZ)
	{
		int cot = dCos(-rotationY);
		int sit = dSin(-rotationY);

		this.xx = cot * (flipX ? -1 : 1);
		this.zx = sit * (flipZ ? -1 : 1);
		this.xz = -sit * (flipX ? -1 : 1);
		this.zz = cot * (flipZ ? -1 : 1);
	}

	public int mulX(int x, int z)
	{
		return x * this.xx + z * this.zx;
	}

	public int mulZ(int x, int z)
	{
		return x * this.xz + z * this.zz;
	}

	/**
	 * Exact sine for multiples of 90 degrees, negatives folded into 0..359; any other angle throws
	 * IllegalArgumentException.
	 */
	private static int dSin(int degrees)
	{
		if (degrees % 90 == 0)
		{
			degrees %= 360;
			if (degrees < 0)
				degrees += 360;
			switch (degrees)
			{
				case   0: return  0;
				case  90: return  1;
				case 180: return  0;
				case 270: return -1;
			}
		}
		throw new IllegalArgumentException();
	}

	private static int dCos(int degrees)
	{
		if (degrees % 90 == 0)
		{
			degrees %= 360;
			if (degrees < 0)
				degrees += 360;
			switch (degrees)
			{
				case   0: return  1;
				case  90: return  0;
				case 180: return -1;
				case 270: return  0;
			}
		}
		throw new IllegalArgumentException();
	}
}
