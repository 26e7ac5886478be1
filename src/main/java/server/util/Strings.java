/*
 * Builds German display strings for tier suffixes and compression prefixes. It also logs a made-up
 * processor meltdown warning filled with random figures, and offers a varargs helper for creating
 * a mutable ArrayList.
 */
package server.util;

import common.log.Log;
import common.util.Random;

import java.util.ArrayList;
import java.util.Collections;

public abstract class Strings
{
	private static final String[] TIERS = {"II","III","IV","V","VI","VII","VIII","IX","X"};
	private static final String[] NUMBERS = {"Zwei", "Drei", "Vier", "Fünf", "Sechs", "Sieben", "Acht", "Neun", "Zehn", "Elf", "Zwölf"};
	
	public static String getTierSuffix(int tier)
	{
		// The numeral shown is tier + 1, which is why index tier-1 holds II. For example, tier 1
		// gives " II" and tier 9 gives " X". Tier 10 runs past the table and gives " 11" in
		// digits, and tier 0 or below gives "".
		return (tier <= 0 ? "" : " " + (tier > TIERS.length ? tier + 1 : TIERS[tier-1]));
	}
	
	public static String getCompressionPrefix(String prefix, int level)
	{
		// Level 1 gives the prefix unchanged, and levels 2 to 12 take a word from NUMBERS, so
		// level 3 gives "Dreifach " plus the lowercased prefix. From level 13 the number is
		// written in digits, as in "13-Fach ". Level 0 or below gives "".
		return level <= 0 ? "" : level == 1 ? prefix + " " : (level > NUMBERS.length + 1 ? level + "-Fach " + prefix.toLowerCase() + " " : NUMBERS[level - 2] + "fach " + prefix.toLowerCase() + " ");
	}
	
	/**
	 * Logs a fake processor meltdown warning with random figures.
	 */
	public static void meltdown()
	{
		// Each figure is a random value from rand.range and fills the format placeholders in
		// order: the core number, the two parts of the radius, the energy, then the minutes and
		// the seconds.
		Random rand = new Random();
		
		Log.SYSTEM.error("CORE_MELTDOWN: Nuclear processor core meltdown imminent\n\n"
				+ "  ************************ CAUTION ************************\n"
				+ "       KCTL: Processor core #%02d has reached a critical\n"
				+ "         temperature, system explosion is imminent!   \n"
				+ "           According to the general core density      \n"
				+ "           calculation routine defined by the SKC     \n"
				+ "          (Hard) Warfare Testing Facility (SKC-WTF)   \n"
				+ "         your processor will cause a detonation with  \n"
				+ "            a radius of (roughly) %d.%d kilometers.     \n"
				+ "          In addition, it will release appoximately   \n"
				+ "           %d megajoules of ionizing radiation.    \n"
				+ "         You have an estimate time of %d minutes and   \n"
				+ "        %d seconds left to clear the detonation area. \n"
				+ "  ************************ CAUTION ************************\n", 
				 rand.range(1, 64), rand.range(1, 9), rand.range(0, 9), rand.range(10000, 39999), rand.range(3, 9), rand.range(2, 59));
	}
	
    public static <E> ArrayList<E> list(E... elements)
    {
    	// The list is sized to the element count up front, and unlike a fixed-size view it can
    	// still grow.
    	ArrayList<E> list = new ArrayList<E>(elements.length);
    	Collections.addAll(list, elements);
    	return list;
    }
}
