/*
 * Registers sound names with SoundMap: first the internal ones from Sounds, then the named
 * constants here, whose ids follow their declaration order. Each constant holds its own name as
 * returned by the map call.
 */
package server.init;

import common.assets.Sounds;
import common.log.Log;

public abstract class SoundsAll {

	// Internal sounds are mapped first so they keep the lowest ids
	static{
		// Java runs static initializers in text order, so this block completes before any constant
		// below is registered.
		for(String s : Sounds.internal()) SoundMap.map(s);
	}

	public static final String
		STONE = register("stone"),
		GLASS = register("glass"),
		SLIME = register("slime"),
		CLOTH = register("cloth"),
		GRASS = register("grass"),
		PLANT = register("plant"),
		GRAVEL = register("gravel"),
		SAND = register("sand"),
		SNOW = register("snow"),
		WOOD = register("wood"),
		THUNDER = register("thunder"),
		FIZZ = register("fizz"),
		FUSE = register("fuse"),
		LEVELUP = register("levelup"),
		ORB = register("orb"),
		POP = register("pop"),
		SPLASH = register("splash"),
		FALL_BIG = register("fallbig"),
		FALL_SMALL = register("fallsmall"),
		HIT = register("hit"),
		BOWHIT = register("bowhit"),
		BREAK = register("break"),
		METALHIT = register("metalhit"),
		TELEPORT = register("teleport"),
		TELEPORT_REV = register("teleport_back"),
		EXPLODE = register("explode"),
		CLICK = register("click"),
		SPELL = register("spell"),
		FIREBALL = register("fireball"),
		METAL = register("metal"),
		ANVIL_LAND = register("anvil_land"),
		ANVIL_USE = register("anvil_use"),
		THROW = register("bow"),
		CHESTCLOSED = register("chestclosed"),
		CHESTOPEN = register("chestopen"),
		DOOR = register("door"),
		DRINK = register("drink"),
		EAT = register("eat"),
		EXPLODE_ALT = register("explode_alt"),
		IGNITE = register("ignite"),	
		PISTON_IN = register("piston_in"),
		PISTON_OUT = register("piston_out"),
		PLOP = register("plop"),
		NOTE = register("note");
	
	/**
	 * Delegates to SoundMap.map. It is kept apart from the public no-argument register, which only
	 * logs.
	 */
	private static String register(String name){
		return SoundMap.map(name);
	}
	
	/**
	 * Calling this forces class initialization, which performs all the registrations above, and
	 * then logs how many sounds exist.
	 */
	public static void register(){
		Log.SYSTEM.debug("%d Sounds registriert", SoundMap.sounds().size());
	}
}
