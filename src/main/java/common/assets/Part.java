package common.assets;

/**
 * A body part texture for one slot. Each axis whose minimum and maximum differ can be moved by
 * the player within that range; dimensions counts those axes and moveable tells whether there is
 * any. alphaMask has one entry per color region and tells whether that color carries alpha.
 */
public class Part {
	public final String texture;
	public final String name;
	public final int minX;
	public final int minY;
	public final int minZ;
	public final int maxX;
	public final int maxY;
	public final int maxZ;
	public final boolean moveableX;
	public final boolean moveableY;
	public final boolean moveableZ;
	public final boolean moveable;
	public final int dimensions;
	public final boolean[] alphaMask;
	public final int colors;
	public final boolean hasColor;
	/**
	 * Null, a Boolean or an Integer, handed to the model that draws the part.
	 */
	public final Object options;

	public Part(String texture, String name, int minX, int minY, int minZ, int maxX, int maxY, int maxZ, boolean[] alphaMask, Object options) {
		this.texture = texture;
		this.name = name;
		this.minX = minX;
		this.minY = minY;
		this.minZ = minZ;
		this.maxX = maxX;
		this.maxY = maxY;
		this.maxZ = maxZ;
		this.moveableX = minX != maxX;
		this.moveableY = minY != maxY;
		this.moveableZ = minZ != maxZ;
		this.dimensions = (this.moveableX ? 1 : 0) + (this.moveableY ? 1 : 0) + (this.moveableZ ? 1 : 0);
		this.moveable = this.dimensions > 0;
		this.alphaMask = alphaMask;
		this.colors = alphaMask.length;
		this.hasColor = this.colors > 0;
		this.options = options;
	}
}
