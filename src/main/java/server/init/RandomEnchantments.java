/*
 * Picks random enchantments for an item stack and applies them. addRandomEnchantment calls
 * buildEnchantmentList, which turns the item's enchantability and the requested level into a
 * randomized power value. It then asks mapEnchantmentData for every enchantment that fits that
 * power, draws one by weight and possibly more. Plain books accept any enchantment and are swapped
 * for an enchanted-book item from the table filled by mapBook.
 */
package server.init;

import common.util.Random;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import server.enchantment.Enchantment;
import server.item.Item;
import server.item.ItemStack;
import server.rng.RngItem;
import server.rng.WeightedList;

public abstract class RandomEnchantments {
	
	/**
	 * A weighted candidate pairing an enchantment with one level, with its weight taken from the
	 * enchantment.
	 */
	private static class RngEnchantment extends RngItem {
		public final Enchantment enchantment;
		public final int level;

		public RngEnchantment(Enchantment enchantment, int level) {
			super(enchantment.getWeight());
			this.enchantment = enchantment;
			this.level = level;
		}
	}
	
	private static final Map<Enchantment, List<Item>> BOOKMAP = new HashMap<>();
	
	/**
	 * Book items for an enchantment are kept in call order, which getEnchantedBook relies on when
	 * searching by level.
	 */
	public static void mapBook(Enchantment ench, Item item) {
		List<Item> list = BOOKMAP.get(ench);
		if (list == null) BOOKMAP.put(ench, list = new ArrayList<>());
		list.add(item);
	}
	
	/**
	 * Returns the first registered book whose tag level reaches the requested level, falling back
	 * to the last one. Each book's tag must be an ItemTag.EnchantmentInfo.
	 */
	private static Item getEnchantedBook(Enchantment ench, int level) {
		List<Item> list = BOOKMAP.get(ench);
		for (Item book : list) if (((ItemTag.EnchantmentInfo) book.getTag()).level() >= level) return book;
		return list.getLast();
	}
	
	public static ItemStack addRandomEnchantment(Random rand, ItemStack item, int level) {
		List<RngEnchantment> list = buildEnchantmentList(rand, item, level);
		boolean flag = item.getItem() == Items.book;

		if (list != null && !list.isEmpty()) {
			if (flag) {
				// One random pick decides which book item replaces the plain book; every chosen
				// enchantment is still added below.
				RngEnchantment ench = rand.pick(list);
				item.setItem(getEnchantedBook(ench.enchantment, ench.level));
			}

			for (RngEnchantment dat : list) item.addEnchantment(dat.enchantment, dat.level);
			return item;
		}
		else return item;
	}
	
	private static List<RngEnchantment> buildEnchantmentList(Random randomIn, ItemStack itemStackIn, int level) {
		Item item = itemStackIn.getItem();
		int i = item.getItemEnchantability();

		// Items with no enchantability get no list, which the caller treats like an empty one.
		if (i <= 0) return null;
		else {
			i /= 2;
			// Example: enchantability 10 halves to 5, and 5 >> 1 = 2, so both random calls get
			// bound 3.
			i = randomIn.roll((i >> 1) + 1) + randomIn.zrange((i >> 1) + 1);
			int j = i + level;
			float f = (randomIn.floatv() + randomIn.floatv() - 1.0F) * 0.15F;
			// Adding 0.5 before the cast rounds to nearest: j = 20 with f = 0.1 gives 22.5,
			// truncated to 22.
			int k = (int) ((float) j * (1.0F + f) + 0.5F);

			if (k < 1) k = 1;
			List<RngEnchantment> list = null;
			Map<Enchantment, RngEnchantment> map = mapEnchantmentData(k, itemStackIn);

			if (map != null && !map.isEmpty()) {
				RngEnchantment dat = new WeightedList<RngEnchantment>(map.values()).pick(randomIn);
				
				if (dat != null) {
					list = new ArrayList<RngEnchantment>();
					list.add(dat);

					// Each extra round first drops enchantments that clash with any already
					// chosen. Halving threshold makes further rounds less likely the longer the list
					// grows.
					for (int threshold = k; randomIn.zrange(50) <= threshold; threshold >>= 1) {
						Iterator<Enchantment> iterator = map.keySet().iterator();

						while (iterator.hasNext()) {
							Enchantment enchantment = iterator.next();
							boolean flag = true;

							for (RngEnchantment chosen : list) {
								if (!chosen.enchantment.canApplyTogether(enchantment)) {
									flag = false;
									break;
								}
							}

							if (!flag) iterator.remove();
						}

						if (!map.isEmpty()) {
							RngEnchantment next = new WeightedList<RngEnchantment>(map.values()).pick(randomIn);
							list.add(next);
						}
					}
				}
			}

			return list;
		}
	}

	private static Map<Enchantment, RngEnchantment> mapEnchantmentData(int level, ItemStack stack) {
		stack.getItem();
		Map<Enchantment, RngEnchantment> map = null;
		boolean flag = stack.getItem() == Items.book;

		for (Enchantment enchantment : Enchantment.VALUES) {
			// For books canApply is skipped, so any enchantment whose power window holds the level
			// is offered.
			if (enchantment != null && (enchantment.canApply(stack) || flag)) {
				for (int i = enchantment.getMinLevel(); i <= enchantment.getMaxLevel(); ++i) {
					if (level >= enchantment.getMinEnchantability(i) && level <= enchantment.getMaxEnchantability(i)) {
						if (map == null) map = new HashMap<>();
						// Later levels overwrite earlier ones, so the highest level whose window
						// contains the power wins.
						map.put(enchantment, new RngEnchantment(enchantment, i));
					}
				}
			}
		}

		// Stays null when nothing qualifies.
		return map;
	}
}
