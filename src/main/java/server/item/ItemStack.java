/*
 * Holds one stack of an Item: its count plus per-stack data (dye colour, damage, custom name and
 * an enchantment map). It saves and loads that data through TagObject, compares and copies stacks,
 * and builds tooltip lines. readFromTag constructs the stack before calling readTags, which needs
 * the item because it checks dyeability and max damage. The enchantment map is either null or
 * non-empty, and isItemEnchanted relies on that. Colour and damage setters throw when the item
 * lacks support, while readTags falls back to defaults.
 */
package server.item;

import common.data.CharacterStat;
import common.data.Color;
import common.util.ExtMath;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.enchantment.Enchantment;
import server.enchantment.EnchantmentHelper;
import server.init.ItemMap;
import server.init.ItemTag;
import server.tags.TagObject;

public final class ItemStack
{
	/**
	 * Tooltip line made of an icon texture name, its text and a colour; every line except the
	 * enchantment lines passes -1 as the colour.
	 */
	public static record ItemProperty(String texture, String desc, int color) {}
	public static final DecimalFormat DECIMALFORMAT = new DecimalFormat("#.###");

	/**
	 * Returns null for a null stack; otherwise the lines come in this order: weight, dye colour,
	 * durability, stat modifiers, tool enchantment damage, then enchantments.
	 */
	public static ItemProperty[] getProperties(ItemStack stack)
	{
		if (stack == null)
			return null;

		List<ItemProperty> props = new ArrayList<>();
		// For stacks of any size other than 1, the weight line shows the total and its breakdown:
		// size 3 of weight 2 gives "6 (3x 2)", while size 1 shows just 2.
		props.add(new ItemProperty("item_weight", "Gewicht: " + (stack.getSize() != 1 ? stack.getSize() * stack.getItem().getWeight() + " (" + stack.getSize() + "x " + stack.getItem().getWeight() + ")"
			: (Object) stack.getItem().getWeight()), -1));

		if (stack.getItem().canBeDyed())
			props.add(new ItemProperty("item_color", "Farbe: " + Color.rgb(stack.getDyeColor()) + "#" + Integer.toHexString(stack.getDyeColor()).toUpperCase(), -1));

		// Durability shows remaining over max only once the item is damaged: max 100 with damage
		// 30 gives "70 / 100", and an undamaged item shows just 100.
		if (stack.getItem().canBeDamaged())
			props.add(new ItemProperty("item_damage", "Haltbarkeit: " + (stack.isDamaged() ? (stack.getItem().getMaxDamage() - stack.getDamage()) + " / " : "") + stack.getItem().getMaxDamage(), -1));

		Map<CharacterStat, Integer> mods = stack.getAttributeModifiers();

		for (Map.Entry<CharacterStat, Integer> entry : mods.entrySet())
		{
			int amt = entry.getValue();

			// In a stack of several items, each modifier is multiplied by the size, so +2 in a
			// stack of 3 gives "+6 ... [3x +2]". Negatives are printed with the sign pulled out,
			// and modifiers of zero produce no line.
			if (stack.getSize() != 1)
			{
				int total = amt * stack.getSize();

				if (amt > 0)
					props.add(new ItemProperty("mod_" + entry.getKey().getName(), Color.BLUE + String.format("+%d %s [%dx +%d]", total, entry.getKey().getDisplay(), stack.getSize(), amt), -1));
				else if (amt < 0)
					props.add(new ItemProperty("mod_" + entry.getKey().getName(), Color.RED + String.format("-%d %s [%dx -%d]", -total, entry.getKey().getDisplay(), stack.getSize(), -amt), -1));
			}
			else if (amt > 0)
				props.add(new ItemProperty("mod_" + entry.getKey().getName(), Color.BLUE + String.format("+%d %s", entry.getValue(), entry.getKey().getDisplay()), -1));
			else if (amt < 0)
				props.add(new ItemProperty("mod_" + entry.getKey().getName(), Color.RED + String.format("-%d %s", -entry.getValue(), entry.getKey().getDisplay()), -1));
		}

		ItemTag tag;

		if ((tag = stack.getItem().getTag()) instanceof ItemTag.ToolInfo tool)
		{
			// Enchantment damage is looked up only for tools whose type damage is not negative,
			// and only a positive result adds a line.
			int dmg = tool.type().getDamage() >= 0 ? EnchantmentHelper.getDamageModifier(stack) : 0;

			if (dmg > 0)
				props.add(new ItemProperty("tool_ench_damage", Color.DARK_VIOLET + "+" + dmg + " Verzauberungsschaden", -1));
		}

		// These lines come from a HashMap, so their order is not fixed.
		if (stack.enchantments != null)
			for (Map.Entry<Enchantment, Integer> enc : stack.enchantments.entrySet())
				props.add(new ItemProperty("ench_" + enc.getKey().getName(), enc.getKey().getFormattedName(enc.getValue()), enc.getKey().getColor()));

		return props.toArray(new ItemProperty[props.size()]);
	}

	public static ItemStack readFromTag(TagObject tag)
	{
		// An absent or unknown id, or a stored size below 1, yields null instead of a stack; a
		// missing size means 1.
		Item item = tag.hasString("id") ? ItemMap.byName(tag.getString("id")) : null;
		int size = tag.hasInt("size") ? tag.getInt("size") : 1;

		if (item == null || size < 1)
			return null;
		else
		{
			ItemStack stack = new ItemStack(item, size);
			stack.readTags(tag);

			return stack;
		}
	}

	public static boolean itemEquals(ItemStack stackA, ItemStack stackB)
	{
		return ((stackA == null) && (stackB == null)) ? true : (((stackA == null) || (stackB == null)) ? false : stackA.itemEquals(stackB));
	}

	public static boolean dataEquals(ItemStack stackA, ItemStack stackB)
	{
		return ((stackA == null) && (stackB == null)) ? true : (((stackA == null) || (stackB == null)) ? false : stackA.dataEquals(stackB));
	}

	public static boolean allEquals(ItemStack stackA, ItemStack stackB)
	{
		return ((stackA == null) && (stackB == null)) ? true : (((stackA == null) || (stackB == null)) ? false : stackA.allEquals(stackB));
	}

	public static ItemStack copy(ItemStack stack)
	{
		return (stack == null) ? null : stack.copy();
	}

	private Item item;
	private int size;
	private String name;
	private int color = -1;
	private int damage;
	private Map<Enchantment, Integer> enchantments;

	public ItemStack(Item item)
	{
		this(item, 1);
	}

	public ItemStack(Item item, int size)
	{
		this.item = item;
		this.size = size;
	}

	/**
	 * Fields at their default (size 1, colour -1, damage 0, no name, enchantment level 1) are left
	 * out, and readTags fills in the same defaults when they are missing.
	 */
	public TagObject writeTags(TagObject tag)
	{
		if (this.item != null)
			tag.setString("id", ItemMap.getName(this.item));

		if (this.size != 1)
			tag.setInt("size", this.size);

		if (this.color != -1)
			tag.setInt("color", this.color);

		if (this.damage != 0)
			tag.setInt("dmg", this.damage);

		if (this.name != null)
			tag.setString("name", this.name);

		if (this.enchantments != null)
		{
			List<TagObject> list = new ArrayList<>();

			for (Map.Entry<Enchantment, Integer> ench : this.enchantments.entrySet())
			{
				TagObject enc = new TagObject();
				enc.setString("id", ench.getKey().getName());

				if (ench.getValue() != 1) // default
					enc.setShort("lvl", ench.getValue().shortValue());

				list.add(enc);
			}

			tag.setList("ench", list);
		}

		return tag;
	}

	public void readTags(TagObject tag)
	{
		// Colour is kept only for dyeable items and only when it fits in 24 bits; 0x1000000 has a
		// bit above 0xFFFFFF and falls back to -1.
		this.color = (tag.hasInt("color") && this.item.canBeDyed()) ? tag.getInt("color") : -1;
		this.color = ((this.color & ~0xFFFFFF) != 0) ? -1 : this.color;

		// Damage is clamped into the range 0 to max damage, so a stored 150 on an item with max
		// 100 loads as 100.
		this.damage = (tag.hasInt("dmg") && this.item.canBeDamaged()) ? ExtMath.clampi(tag.getInt("dmg"), 0, this.item.getMaxDamage()) : 0;
		this.name = tag.hasString("name") ? tag.getString("name") : null;
		this.name = (this.name != null && this.name.length() > 32) ? this.name.substring(0, 32) : this.name;
		// Entries without an id, with an unknown id or with a level below 1 are skipped, and a map
		// left empty is reset to null.
		this.enchantments = tag.hasList("ench") ? new HashMap<>() : null;

		if (this.enchantments != null)
		{
			List<TagObject> list = tag.getList("ench");

			for (TagObject enc : list)
			{
				if (!enc.hasString("id"))
					continue;

				Enchantment ench = Enchantment.getEnchantment(enc.getString("id"));
				int level = enc.hasShort("lvl") ? enc.getShort("lvl") : 1;

				if (ench != null && level > 0)
					this.enchantments.put(ench, level);
			}

			if (this.enchantments.isEmpty())
				this.enchantments = null;
		}
	}

	public boolean itemEquals(ItemStack other)
	{
		return ((other != null) ? this.item == other.item : false);
	}

	/**
	 * Compares only per-stack data, not item or size, and needs a non-null other; the static
	 * overload handles nulls. The enchantment maps must be the same size, with every key mapping
	 * to an equal level in both.
	 */
	public boolean dataEquals(ItemStack other)
	{
		return (this.color == other.color && this.damage == other.damage && ((this.name != null) == (other.name != null)) && ((this.name == null) || this.name.equals(other.name)) && ((this.enchantments != null) == (other.enchantments != null)) && ((this.enchantments == null) || (this.enchantments.size() == other.enchantments.size())))
			? ((this.enchantments == null) ? true : this.enchantments.entrySet().stream().noneMatch(ench -> !ench.getValue().equals(other.enchantments.get(ench.getKey())))) : false;
	}

	public boolean allEquals(ItemStack other)
	{
		// Stricter than dataEquals, because size and item identity must match too.
		return (this.size == other.size && this.item == other.item && this.dataEquals(other));
	}

	/**
	 * Enchantments go into a new HashMap, so later changes to either stack stay separate; item and
	 * size are not copied.
	 */
	public void copyData(ItemStack stack)
	{
		this.color = stack.color;
		this.damage = stack.damage;
		this.name = stack.name;
		this.enchantments = (stack.enchantments == null) ? null : new HashMap<>();

		if (this.enchantments != null)
			this.enchantments.putAll(stack.enchantments);
	}

	public ItemStack copy()
	{
		ItemStack ret = new ItemStack(this.item, this.size);
		ret.copyData(this);

		return ret;
	}

	public ItemStack copy(int size)
	{
		ItemStack ret = new ItemStack(this.item, size);
		ret.copyData(this);

		return ret;
	}

	/**
	 * The returned stack has exactly the requested size, and this stack loses that many without
	 * going below 0: splitting 4 from 10 leaves 6.
	 */
	public ItemStack split(int size)
	{
		ItemStack copy = new ItemStack(this.item, size);
		copy.copyData(this);

		this.size = Math.max(this.size - size, 0);
		return copy;
	}

	public Item getItem()
	{
		return this.item;
	}

	public int getSize()
	{
		return this.size;
	}

	public boolean isEmpty()
	{
		// Sizes of 0 or less count as empty; every method that shrinks the size clamps it at 0.
		return (this.size <= 0);
	}

	public String getDisplayName()
	{
		return (this.name != null) ? this.name : this.item.getDisplay();
	}

	public String getColoredName()
	{
		return this.item.getColor() + this.getDisplayName();
	}

	public String getColoredName(Color reset)
	{
		return Color.DARK_GRAY + "[" + this.item.getColor() + this.getDisplayName() + Color.DARK_GRAY + "]" + reset;
	}

	public boolean hasDisplayName()
	{
		return (this.name != null);
	}

	/**
	 * Returns a view backed by the live map, or null when the stack has no enchantments.
	 */
	public Set<Map.Entry<Enchantment, Integer>> getEnchantments()
	{
		return (this.enchantments == null) ? null : this.enchantments.entrySet();
	}

	public Integer getEnchantment(Enchantment ench)
	{
		return (this.enchantments == null) ? null : this.enchantments.get(ench);
	}

	/**
	 * Unlike getEnchantment, this gives 0 rather than null when the enchantment is absent.
	 */
	public int getEnchantmentLevel(Enchantment ench)
	{
		return (this.enchantments == null) ? 0 : this.enchantments.getOrDefault(ench, 0);
	}

	public boolean isItemEnchanted()
	{
		return (this.enchantments != null);
	}

	public Map<CharacterStat, Integer> getAttributeModifiers()
	{
		return this.item.getModifiers();
	}

	public boolean hasColor()
	{
		return (this.item.canBeDyed() && this.color != -1);
	}

	public int getRawColor()
	{
		return this.item.canBeDyed() ? this.color : -1;
	}

	/**
	 * A dyeable stack with no colour of its own reports the item's default; a non-dyeable item
	 * reports -1.
	 */
	public int getDyeColor()
	{
		return !this.item.canBeDyed() ? -1 : ((this.color != -1) ? this.color : this.item.getDefaultColor());
	}

	/**
	 * A null or empty name clears the custom name, and longer names are cut to 32 characters.
	 */
	public void setName(String name)
	{
		this.name = (name != null && !name.isEmpty()) ? name : null;
		this.name = (this.name != null && this.name.length() > 32) ? this.name.substring(0, 32) : this.name;
	}

	public void clearName()
	{
		this.name = null;
	}

	public void addEnchantment(Enchantment enchantment, int level)
	{
		if (this.enchantments == null)
			this.enchantments = new HashMap<>();

		this.enchantments.put(enchantment, level);
	}

	/**
	 * Returns true only if the enchantment was present; removing the last one resets the map to
	 * null.
	 */
	public boolean removeEnchantment(Enchantment enchantment)
	{
		if (this.enchantments != null && this.enchantments.remove(enchantment) != null)
		{
			if (this.enchantments.isEmpty())
				this.enchantments = null;

			return true;
		}

		return false;
	}

	public boolean clearEnchantments()
	{
		if (this.enchantments != null)
		{
			this.enchantments = null;
			return true;
		}

		return false;
	}

	/**
	 * A null or empty map clears all enchantments; otherwise the entries are copied into this
	 * stack's own map, which is reused if it already exists.
	 */
	public void setEnchantments(Map<Enchantment, Integer> enchantments)
	{
		if ((enchantments == null) || enchantments.isEmpty())
			this.enchantments = null;
		else
		{
			if (this.enchantments == null)
				this.enchantments = new HashMap<>();
			else
				this.enchantments.clear();

			this.enchantments.putAll(enchantments);
		}
	}

	public void setItem(Item item)
	{
		this.item = item;
	}

	public void removeColor()
	{
		if (!this.item.canBeDyed())
			throw new UnsupportedOperationException("Kann diesen Gegenstand nicht entf\u00e4rben!");

		this.color = -1;
	}

	public void setColor(int color)
	{
		if (!this.item.canBeDyed())
			throw new UnsupportedOperationException("Kann diesen Gegenstand nicht einf\u00e4rben!");

		// Any value with bits above 0xFFFFFF clears the colour to -1 instead of being stored.
		this.color = ((color & ~0xFFFFFF) != 0) ? -1 : color;
	}

	public void setSize(int size)
	{
		this.size = Math.max(size, 0);
	}

	public boolean decrSize()
	{
		this.size = Math.max(this.size - 1, 0);
		return (this.size <= 0);
	}

	public boolean decrSize(int amount)
	{
		this.size = Math.max(this.size - amount, 0);
		return (this.size <= 0);
	}

	public void incrSize()
	{
		this.size++;
	}

	public void incrSize(int amount)
	{
		this.size += amount;
	}

	public int getDamage()
	{
		return this.item.canBeDamaged() ? this.damage : 0;
	}

	public boolean isDamaged()
	{
		return (this.item.canBeDamaged() && this.damage != 0);
	}

	public boolean isBroken()
	{
		return (this.item.canBeDamaged() && this.damage >= this.item.getMaxDamage());
	}

	public void setDamage(int damage)
	{
		if (!this.item.canBeDamaged())
			throw new UnsupportedOperationException("Kann den Schaden dieses Gegenstands nicht setzen!");

		this.damage = ExtMath.clampi(damage, 0, this.item.getMaxDamage());
	}

	/**
	 * Damage stops at the max, and the result tells whether the item is now broken: damage 95 of
	 * max 100 plus 10 gives 100 and true.
	 */
	public boolean damage(int amount)
	{
		if (!this.item.canBeDamaged())
			throw new UnsupportedOperationException("Kann diesen Gegenstand nicht besch\u00e4digen!");

		this.damage = Math.min(this.damage + amount, this.item.getMaxDamage());
		return (this.damage >= this.item.getMaxDamage());
	}

	public boolean repair(int amount)
	{
		if (!this.item.canBeDamaged())
			throw new UnsupportedOperationException("Kann diesen Gegenstand nicht reparieren!");

		this.damage = Math.max(this.damage - amount, 0);
		return (this.damage <= 0);
	}
}
