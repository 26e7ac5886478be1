package client.item;

/**
 * ItemStack used to hold ItemClients
 *
 */
public final class ItemStackClient {
	private final ItemClient item;
	/**
	 * Item and size are fixed at construction; a different count needs a new stack.
	 */
	private final int size;
	private String name;
	public record ItemProperty(String texture, String desc, int color) {}
	/**
	 * color -1 means use the item's default color; damage starts at 0.
	 */
	private int color = -1, damage;
	private ItemProperty[] properties = null;
	
	/**
	 * Creates a new stack from a given ItemClient
	 *
	 * @param itemIn: The base ItemClient
	 * @param amount: The stack size
	 */
	public ItemStackClient(ItemClient itemIn, int amount) {
		item = itemIn;
		size = amount;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setColor(int col) {
		color = col;
	}

	public void setDamage(int dam) {
		damage = dam;
	}

	public void setProperties(ItemProperty[] props) {
		properties = props;
	}

	/**
	 * Returns the ItemClient contained in the stack
	 *
	 * @return The ItemClient
	 */
	public ItemClient getItem() {
		return item;
	}

	/**
	 * Returns the size of the stack
	 *
	 * @return The size of the stack
	 */
	public int getSize() {
		return size;
	}

	public String getName() {
		return name;
	}

	public String getColoredName() {
		// A custom name replaces the item's display name. The item color's string form is put in
		// front.
		return item.getColor() + (name != null ? name : item.getDisplay());
	}

	public int getDyeColor() {
		// Example: color -1 and item default 0xFF0000 give 0xFF0000; color 0x00FF00 gives
		// 0x00FF00.
		return color != -1 ? color : item.getDefaultColor();
	}

	public int getDamage() {
		return damage;
	}

	public ItemProperty[] getProperties() {
		return properties;
	}
}
