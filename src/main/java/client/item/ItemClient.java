package client.item;

import client.init.ItemTagClient;
import client.item.ItemStackClient.ItemProperty;
import client.renderer.item.ItemModel;

import common.data.CheatTab;
import common.data.Color;
import common.data.ItemAction;
import common.data.ItemCategory;
import common.data.ItemControl;
import common.data.ItemWeight;
import common.data.WieldType;

/**
 * Mutable item definition. Most setters return this for chaining; setItemAction, setTooltips,
 * setBaseTooltips, setCamera and setDmOnly return nothing.
 */
public final class ItemClient {
	/**
	 * One action name per ItemControl, indexed by ordinal; null until set.
	 */
	private final String[] actions = new String[ItemControl.values().length];
	private Object block = null;
	private int weight = ItemWeight.M.getWeight();
	private String display = null;
	private String[] description = null;
	private ItemProperty[] baseTooltips = new ItemProperty[0];
	private ItemProperty[] tooltips = new ItemProperty[0];
	private CheatTab tab = null;
	private Color color = Color.WHITE;
	/**
	 * -1 marks the item as not dyeable. ItemStackClient falls back to this when the stack has no
	 * color.
	 */
	private int defColor = -1;
	/**
	 * 0 marks the item as not damageable.
	 */
	private int maxDamage = 0;
	private ItemAction position = ItemAction.NONE;
	private WieldType type = null;
	private ItemCategory category = null;
	/**
	 * The default tag is an empty anonymous ItemTagClient, so armor slots reject the item until an
	 * ArmorInfo tag is set.
	 */
	private ItemTagClient tag = new ItemTagClient() {};
	/**
	 * One color per texture pass; the default is a single white pass.
	 */
	private int[] colors = {0xFFFFFF};
	private String[] textures = null;
	private boolean builtinModel = false, dmOnly = false, camera = false;
	public ItemModel model;

	/**
	 * Sets the weight for the item
	 *
	 * @param weight: The weight
	 * @return this item for method chaining of set calls
	 */
	public final ItemClient setWeight(int weight) {
		this.weight = weight;
		return this;
	}

	/**
	 * Sets the item to use a specific WeightClass, determined by the {@link ItemWeight} enum
	 *
	 * @param size: The weight class
	 * @return this item for method chaining of set calls
	 */
	public final ItemClient setWeight(ItemWeight size) {
		return this.setWeight(size.getWeight());
	}

	/**
	 * Sets the name that is displayed ingame on hover-over
	 *
	 * @param name: The name
	 * @return this item for method chaining of set calls
	 */
	public final ItemClient setDisplay(String name) {
		this.display = name;
		return this;
	}

	/**
	 * Sets a text description for the item
	 *
	 * @param name: The name
	 * @param desc: The description
	 * @return this item for method chaining of set calls
	 */
	public final ItemClient setDisplay(String name, String... desc) {
		this.display = name;
		// With no desc arguments this stores an empty array, not null.
		description = desc;
		return this;
	}

	/**
	 * Sets the action name for the given control
	 *
	 * @param action: The control
	 * @param name: The name
	 */
	public final void setItemAction(ItemControl action, String name) {
		// Unlike most setters, returns nothing, so it cannot be chained.
		actions[action.ordinal()] = name;
	}

	/**
	 * Sets the cheat menu type for this item
	 *
	 * @param tab: The type
	 * @return this item for method chaining of set calls
	 */
	public final ItemClient setTab(CheatTab tab) {
		this.tab = tab;
		return this;
	}

	/**
	 * Sets the color that the item's name is drawn in
	 *
	 * @param color: The color
	 * @return this item for method chaining of set calls
	 */
	public final ItemClient setColor(Color color) {
		this.color = color;
		return this;
	}

	public final Object getBlock() {
		return block;
	}

	public final ItemClient setBlock(Object block) {
		this.block = block;
		return this;
	}

	/**
	 * Returns the item's weight value
	 *
	 * @return int: The weight
	 */
	public final int getWeight() {
		return this.weight;
	}

	/**
	 * Returns the item's display name
	 *
	 * @return String: The name
	 */
	public final String getDisplay() {
		return this.display;
	}

	/**
	 * Returns the item's action name for the given control
	 *
	 * @return String: The name
	 */
	public final String getItemAction(ItemControl action) {
		return this.actions[action.ordinal()];
	}

	/**
	 * Returns the item's text description
	 *
	 * @return String: The description
	 */
	public final String[] getDescription() {
		return this.description;
	}

	/**
	 * Returns the item's name color
	 *
	 * @return Color: The color
	 */
	public final Color getColor() {
		return this.color;
	}

	/**
	 * Returns the cheat menu type of the item
	 *
	 * @return CheatTab: The type
	 */
	public final CheatTab getTab() {
		return this.tab;
	}

	/**
	 * Returns the held texture type for this item
	 *
	 * @return WieldType: The type
	 */
	public final WieldType getWieldType() {
		return this.type;
	}

	/**
	 * Sets the held texture type for this item
	 *
	 * @param type: The new type
	 * @return this item for method chaining of set calls
	 */
	public final ItemClient setWieldType(WieldType type) {
		this.type = type;
		return this;
	}

	/**
	 * Returns whether or not this tool can be dyed
	 *
	 * @return True if the item can be dyed, false otherwise
	 */
	public final boolean canBeDyed() {
		// Only -1 is the sentinel; any other value, negative included, counts as a dye color.
		return this.defColor != -1;
	}

	/**
	 * Returns whether or not this tool can be damaged
	 *
	 * @return True if the item has the ability to be damaged, false otherwise
	 */
	public final boolean canBeDamaged() {
		// Any nonzero value counts, including a negative one.
		return maxDamage != 0;
	}

	/**
	 * Returns the default color of this item
	 *
	 * @return int: Default color
	 */
	public final int getDefaultColor() {
		return defColor;
	}

	/**
	 * Returns the max damage of this item
	 *
	 * @return int: Max damage
	 */
	public final int getMaxDamage() {
		return this.maxDamage;
	}

	/**
	 * Sets the default color of this item
	 *
	 * @param col: Default color
	 * @return this item for method chaining of set calls
	 */
	public final ItemClient setDefaultColor(int col) {
		this.defColor = col;
		return this;
	}

	/**
	 * Sets the max damage of this item
	 *
	 * @param damage: Max damage
	 * @return this item for method chaining of set calls
	 */
	public final ItemClient setMaxDamage(int damage) {
		this.maxDamage = damage;
		return this;
	}

	/**
	 * Returns the position style of when to use this item.
	 *
	 * @return ItemAction: Position type
	 */
	public final ItemAction getItemPosition() {
		return this.position;
	}

	/**
	 * Sets the position style of when to use this item.
	 *
	 * @param position: Position type
	 * @return this item for method chaining of set calls
	 */
	public final ItemClient setItemPosition(ItemAction position) {
		this.position = position;
		return this;
	}

	public final ItemCategory getCategory() {
		return this.category;
	}

	public final ItemClient setCategory(ItemCategory category) {
		this.category = category;
		return this;
	}

	public final ItemProperty[] getTooltips() {
		return tooltips;
	}

	public final void setTooltips(ItemProperty[] tooltips) {
		this.tooltips = tooltips;
	}

	public final ItemProperty[] getBaseTooltips() {
		return baseTooltips;
	}

	public final void setBaseTooltips(ItemProperty[] tooltips) {
		this.baseTooltips = tooltips;
	}

	public final ItemTagClient getTag() {
		return tag;
	}

	public final ItemClient setTag(ItemTagClient tag) {
		this.tag = tag;
		return this;
	}

	public final boolean isCamera() {
		return camera;
	}

	public final void setCamera() {
		this.camera = true;
	}

	public final boolean isDmOnly() {
		return this.dmOnly;
	}

	public final void setDmOnly() {
		this.dmOnly = true;
	}

	public final int getTextureColor(int pass) {
		// pass must be below the number of colors, or this throws ArrayIndexOutOfBoundsException.
		return colors[pass];
	}

	public final int[] getTextureColors() {
		return colors;
	}

	public final ItemClient setTextureColors(int... color) {
		// Stores the array itself; later edits to an array passed directly show through here.
		this.colors = color;
		return this;
	}

	public final boolean hasBuiltinModel() {
		return builtinModel;
	}

	public final ItemClient setBuiltinModel() {
		builtinModel = true;
		return this;
	}

	public final String[] getTextures() {
		return textures;
	}

	public final ItemClient setTextures(String... textures) {
		this.textures = textures;
		return this;
	}
}
