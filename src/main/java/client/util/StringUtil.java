/*
 * Collects string helpers for prefix-matching enum names, parsing numbers and booleans, and
 * wrapping and joining text.
 */
package client.util;

import common.util.Enumerable;

import java.util.function.Function;

public class StringUtil {
	
	/**
	 * Returns 0 unless str2 is a case-insensitive prefix of str1. Otherwise it returns the prefix
	 * length, or Integer.MAX_VALUE on a full match, so ("medium", "MED") gives 3.
	 */
	public static int compareLower(String str1, String str2) {
		if(str2.length() > str1.length())
			return 0;
		for(int z = 0; z < str2.length(); z++)
			if(Character.toLowerCase(str1.charAt(z)) != Character.toLowerCase(str2.charAt(z)))
				return 0;
		return str2.length() == str1.length() ? Integer.MAX_VALUE : str2.length();
	}
	
	/**
	 * Takes an optional sign, a 0x hex prefix and digits below |base|, where 0 means base 10, so
	 * "0x1F" gives 31. A negative base reads unsigned: '-' is rejected, and values up to
	 * 0xFFFFFFFF wrap to int bits. Bad characters, no digits or overflow give null.
	 */
	public static Integer parseInt(String str, int base) {
		boolean tbase = false;
		int digits = 0;
		long v = 0, nbase = base != 0 ? (base < 0 ? -base : base) : 10, nsign = 1;
		for(int pos = 0; pos < str.length(); pos++) {
			char c = Character.toLowerCase(str.charAt(pos));
			if(pos == 0 && (c == '+' || c == '-' && base >= 0)) {
				nsign = c == '+' ? 1 : -1;
			}
			else if((pos == 0) && (c == '0')) {
				tbase = true;
				digits++;
			}
			else if(tbase && pos == 1 && c == 'x') {
				nbase    = 16;
				digits--;
			}
			else if(nbase == 16 && c >= 'a' && c <= 'f' || (c >= '0' && c <= '9' && c - '0' < nbase)) {
				v          *= nbase;
				v          += c >= '0' && c <= '9' ? c - '0' : 10 + (c - 'a');
				digits++;
			}
			else
				return null;
		}
		if(digits == 0)
			return null;
		v *= nsign;
		return base < 0 ? (v < 0 || v > 0xFFFFFFFFl) ? null : (int) (v & 0xFFFFFFFF) : (v < -0x80000000l || v > 0x7FFFFFFF) ? null : (int) ((v >> 32 & 0xFFFFFFFF80000000l) | (v & 0x7FFFFFFF));
	}
	
	/**
	 * An exact name beats any prefix and ties keep the earlier value; no match, or an empty str,
	 * gives null.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Enumerable<T>> T parseEnum(String str, T... values) {
		int max = 0, comp;
		T best = null;
		for(int z = 0; z < values.length; z++)
			if((comp = StringUtil.compareLower(values[z].getName(), str)) > max) {
				max = comp;
				best = values[z];
			}
		return best;
	}
	
	/**
	 * Searches several arrays in order by the same rule; the winning value is cast to T unchecked.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Enumerable<T>> T parseEnum(String str, Enumerable<?>[]... enums) {
		int max = 0;
		T best = null;
		for(Enumerable<?>[] values : enums) {
			for(int z = 0; z < values.length; z++) {
				int comp;
				if((comp = StringUtil.compareLower(values[z].getName(), str)) > max) {
					max = comp;
					best = (T) values[z];
				}
			}
		}
		return best;
	}
	
	/**
	 * Matches by identity, not by equals.
	 */
	public static <T> int indexOf(T[] arr, T obj) {
		for(int z = 0; z < arr.length; z++)
			if(arr[z] == obj)
				return z;
		return -1;
	}
	
	public static <T> int indexOfChecked(T[] arr, T obj) {
		for(int z = 0; z < arr.length; z++)
			if(arr[z] == obj)
				return z;
		throw new IllegalArgumentException("Objekt ist nicht in Array");
	}
	
	/**
	 * Words match case-insensitively; any other input, including null, gives null.
	 */
	public static Boolean parseBoolean(String str) {
		if("1".equals(str) || "true".equalsIgnoreCase(str) || "on".equalsIgnoreCase(str) || "yes".equalsIgnoreCase(str) || "y".equalsIgnoreCase(str))
			return true;
		else if("0".equals(str) || "false".equalsIgnoreCase(str) || "off".equalsIgnoreCase(str) || "no".equalsIgnoreCase(str) || "n".equalsIgnoreCase(str))
			return false;
		else
			return null;
	}
	
	/**
	 * Cuts the text into lines of width characters with the remainder last, so "abcdefg" with
	 * width 3 gives "abc\ndef\ng".
	 */
	public static String breakString(String str, int width) {
		StringBuilder sb = new StringBuilder();
		int z = 0;
		for(; z < str.length() / width; z++)
			sb.append(str.substring(z * width, (z + 1) * width)).append('\n');
		return sb.append(str.substring(str.length() - (str.length() % width), str.length())).toString();
	}
	
	/**
	 * A separator is added only once the builder holds text, so leading items that map to empty
	 * strings get none.
	 */
	@SafeVarargs
	public static <T> String join(char sep, Function<T,String> func, T... args) {
		StringBuilder sb = new StringBuilder();
		for(T val : args) {
			if(sb.length() > 0)
				sb.append(sep);
			sb.append(func.apply(val));
		}
		return sb.toString();
	}
	
}
