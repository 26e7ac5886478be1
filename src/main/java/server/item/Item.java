/*
 * Describes one kind of item as shared properties set through chained setters and read back by
 * ItemStack and other callers. Per-stack state such as size, damage, dye colour and name lives in
 * ItemStack, which checks it against limits from here such as getMaxDamage and getDefaultColor.
 * Behaviour is plugged in as handler callbacks for use, block breaking, hitting, traps and
 * throwing; each default does nothing except the throw handler, which drops the stack. Sentinel
 * values switch features off: a default colour of -1 means not dyeable and a max damage of 0 means
 * not damageable.
 */
package server.item;

import common.data.CharacterStat;
import common.data.CheatTab;
import common.data.Color;
import common.data.ItemAction;
import common.data.ItemCategory;
import common.data.ItemControl;
import common.data.ItemWeight;
import common.data.WieldType;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import server.block.Block;
import server.entity.item.Drop;
import server.init.ItemTag;
import server.init.SoundsAll;
import server.item.ItemStack.ItemProperty;

public final class Item
{
	/**
	 * Stat bonuses keyed by stat; getModifiers and ItemStack.getAttributeModifiers hand out this
	 * live map, so every stack of this item shares it.
	 */
	private final Map<CharacterStat, Integer> attributes = new EnumMap<>(CharacterStat.class);
	private final List<ItemStack.ItemProperty> tooltips = new ArrayList<>();
	/**
	 * Action names indexed by ItemControl ordinal, one slot per constant; slots never set stay
	 * null, and getItemAction returns that null as is.
	 */
	private final String[] actions = new String[ItemControl.values().length];

	private Block block = null;
	private int weight = ItemWeight.M.getWeight();

	private Item containerItem = null;
	private String display = null;
	private String[] description = null;
	private ItemProperty[] baseTooltips = null;

	private CheatTab tab = null;
	private Color color = Color.WHITE;
	private float radiation = 0.0F;

	/**
	 * -1 marks the item as not dyeable; canBeDyed and the colour checks in ItemStack depend on
	 * this sentinel.
	 */
	private int defColor = -1;
	/**
	 * 0 means the item takes no damage; any other value is the upper bound ItemStack clamps damage
	 * to.
	 */
	private int maxDamage = 0;
	private int fuelAmount = 0;
	private int explosive = 0;
	private int enchantability = 0;
	private boolean magnetic = false;
	private boolean fragile = false;
	private boolean dm = false;

	private ItemAction position = ItemAction.NONE;
	private WieldType type = null;
	private ItemCategory category = null;
	/**
	 * An empty anonymous tag, so type checks such as the ToolInfo test in ItemStack fail until
	 * setTag supplies a specific one.
	 */
	private ItemTag tag = new ItemTag() {};
	/**
	 * The default use handler does nothing and returns -1.
	 */
	private InteractionHandler handler = (stack, player, world, control, pos, side, hitX, hitY, hitZ, target, onEntity, mouseover) -> -1;
	private DestroyedHandler destroyed = (stack, world, state, pos, player) -> {};
	private DamagedHandler damaged = (stack, target, player) -> {};

	private TrapHandler trap = (world, source, block, pos, side, stack) -> {};
	private String trapSound = SoundsAll.CLICK;

	/**
	 * Default impact: the stack goes to Drop.handleFall with 5.0, and only when that returns false
	 * is a Drop entity holding a copy of the stack spawned at the hit point.
	 */
	private ThrownHandler thrown = (entity, stack, thrower, world, hitX, hitY, hitZ, pos) ->
	{
		if (!Drop.handleFall(stack, world, hitX, hitY, hitZ, 5.0F))
			world.spawnEntityInWorld(new Drop(world, hitX, hitY, hitZ, stack.copy()));
	};

	private float throwVelocity = 1.5F;
	/**
	 * One white tint entry by default; setTextureColors replaces the whole array.
	 */
	private int[] colors = {0xFFFFFF};
	private String[] textures = null;
	private boolean builtinModel = false;
	private boolean camera = false;

	/**
	 * Every setter returns this, so registrations can chain calls.
	 */
	public final Item setWeight(int weight)
	{
		this.weight = weight;
		return this;
	}

	public final Item setWeight(ItemWeight size)
	{
		return this.setWeight(size.getWeight());
	}

	public final Item setDisplay(String name)
	{
		this.display = name;
		return this;
	}

	/**
	 * The varargs array itself becomes the description; with no extra arguments it is an empty
	 * array rather than null.
	 */
	public final Item setDisplay(String name, String... desc)
	{
		this.display = name;
		this.description = desc;
		return this;
	}

	public final Item setItemAction(ItemControl control, String name)
	{
		this.actions[control.ordinal()] = name;
		return this;
	}

	public final Item setContainerItem(Item containerItem)
	{
		this.containerItem = containerItem;
		return this;
	}

	public final Item setTab(CheatTab tab)
	{
		this.tab = tab;
		return this;
	}

	public final Item setColor(Color color)
	{
		this.color = color;
		return this;
	}

	public final Item setMagnetic()
	{
		this.magnetic = true;
		return this;
	}

	public final Item setFragile()
	{
		this.fragile = true;
		return this;
	}

	public final Item setFuelAmount(int fuel)
	{
		this.fuelAmount = fuel;
		return this;
	}

	/**
	 * This also overwrites the fuel amount with 1200 per explosive level, so explosive 2 burns for
	 * 2400. Call setFuelAmount afterwards to override it, or use setExplosiveRaw to leave the fuel
	 * amount alone.
	 */
	public final Item setExplosive(int explosive)
	{
		this.fuelAmount = 1200 * explosive;
		this.explosive = explosive;

		return this;
	}

	public final Item setExplosiveRaw(int raw)
	{
		this.explosive = raw;
		return this;
	}

	public final Block getBlock()
	{
		return this.block;
	}

	public final Item setBlock(Block block)
	{
		this.block = block;
		return this;
	}

	public final int getWeight()
	{
		return this.weight;
	}

	public final int getFuelAmount()
	{
		return this.fuelAmount;
	}

	public final int getExplosive()
	{
		return this.explosive;
	}

	public final String getDisplay()
	{
		return this.display;
	}

	/**
	 * Looks the name up by ordinal, so it returns null for any control that was never set.
	 */
	public final String getItemAction(ItemControl control)
	{
		return this.actions[control.ordinal()];
	}

	public final String[] getDescription()
	{
		return this.description;
	}

	public final Item getContainerItem()
	{
		return this.containerItem;
	}

	public final boolean hasContainerItem()
	{
		return (this.containerItem != null);
	}

	public final Color getColor()
	{
		return this.color;
	}

	public final CheatTab getTab()
	{
		return this.tab;
	}

	public final boolean isMagnetic()
	{
		return this.magnetic;
	}

	public final boolean isFragile()
	{
		return this.fragile;
	}

	public final WieldType getWieldType()
	{
		return this.type;
	}

	public final Item setWieldType(WieldType type)
	{
		this.type = type;
		return this;
	}

	public final boolean isDmItem()
	{
		return this.dm;
	}

	public final Item setDmItem()
	{
		this.dm = true;
		return this;
	}

	/**
	 * Dyeable exactly when a default colour other than -1 was set.
	 */
	public final boolean canBeDyed()
	{
		return (this.defColor != -1);
	}

	public final boolean canBeDamaged()
	{
		return (this.maxDamage != 0);
	}

	public final int getDefaultColor()
	{
		return this.defColor;
	}

	public final int getMaxDamage()
	{
		return this.maxDamage;
	}

	public final Item setDefaultColor(int color)
	{
		this.defColor = color;
		return this;
	}

	public final Item setMaxDamage(int damage)
	{
		this.maxDamage = damage;
		return this;
	}

	public final ItemAction getItemPosition()
	{
		return this.position;
	}

	public final Item setItemPosition(ItemAction position)
	{
		this.position = position;
		return this;
	}

	public final int getItemEnchantability()
	{
		return this.enchantability;
	}

	public final Item setEnchantability(int enchantability)
	{
		this.enchantability = enchantability;
		return this;
	}

	public final ItemCategory getCategory()
	{
		return this.category;
	}

	public final Item setCategory(ItemCategory category)
	{
		this.category = category;
		return this;
	}

	/**
	 * Scales the per-item value by the stack size: 0.5 per item in a stack of 4 gives 2.0.
	 */
	public final float getRadiation(ItemStack stack)
	{
		return this.radiation * stack.getSize();
	}

	public final float getRadiation()
	{
		return this.radiation;
	}

	public final Item setRadiation(float value)
	{
		this.radiation = value;
		return this;
	}

	public final Map<CharacterStat, Integer> getModifiers()
	{
		return this.attributes;
	}

	/**
	 * Putting the same stat again replaces its earlier value rather than adding to it.
	 */
	public final Item addModifier(CharacterStat attribute, int base)
	{
		this.attributes.put(attribute, base);
		return this;
	}

	public final List<ItemProperty> getTooltips()
	{
		return this.tooltips;
	}

	/**
	 * Each call appends one entry, so tooltips keep the order they were added in.
	 */
	public final Item addTooltip(String texture, String value, int color)
	{
		this.tooltips.add(new ItemProperty(texture, value, color));
		return this;
	}

	public final ItemProperty[] getBaseTooltips()
	{
		return this.baseTooltips;
	}

	public final Item setBaseTooltips(ItemProperty[] base)
	{
		this.baseTooltips = base;
		return this;
	}

	public final ItemTag getTag()
	{
		return this.tag;
	}

	public final Item setTag(ItemTag tag)
	{
		this.tag = tag;
		return this;
	}

	public final boolean isCamera()
	{
		return this.camera;
	}

	public final Item setCamera()
	{
		this.camera = true;
		return this;
	}

	public final InteractionHandler getHandler()
	{
		return this.handler;
	}

	public final Item setHandler(InteractionHandler handler)
	{
		this.handler = handler;
		return this;
	}

	public final DestroyedHandler getDestroyedHandler()
	{
		return this.destroyed;
	}

	public final Item setDestroyedHandler(DestroyedHandler destroyed)
	{
		this.destroyed = destroyed;
		return this;
	}

	public final DamagedHandler getDamagedHandler()
	{
		return this.damaged;
	}

	public final Item setDamagedHandler(DamagedHandler damaged)
	{
		this.damaged = damaged;
		return this;
	}

	public final TrapHandler getTrapHandler()
	{
		return this.trap;
	}

	public final String getTrapSound()
	{
		return this.trapSound;
	}

	/**
	 * Sound and handler are set together; until this is called, the click sound pairs with a
	 * handler that does nothing.
	 */
	public final Item setTrap(String sound, TrapHandler handler)
	{
		this.trapSound = sound;
		this.trap = handler;
		return this;
	}

	public final ThrownHandler getThrownHandler()
	{
		return this.thrown;
	}

	public final float getThrownVelocity()
	{
		return this.throwVelocity;
	}

	public final Item setThrown(ThrownHandler handler)
	{
		this.thrown = handler;
		return this;
	}

	/**
	 * Only this overload changes the velocity; otherwise it stays at 1.5.
	 */
	public final Item setThrown(float velocity, ThrownHandler handler)
	{
		this.throwVelocity = velocity;
		this.thrown = handler;
		return this;
	}

	public final int[] getTextureColors()
	{
		return this.colors;
	}

	public final Item setTextureColors(int... colors)
	{
		this.colors = colors;
		return this;
	}

	public final boolean hasBuiltinModel()
	{
		return this.builtinModel;
	}

	public final Item setBuiltinModel()
	{
		this.builtinModel = true;
		return this;
	}

	public final String[] getTextures()
	{
		return this.textures;
	}

	public final Item setTextures(String... texture)
	{
		this.textures = texture;
		return this;
	}
}
