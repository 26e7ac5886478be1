/*
 * Defines the weather kinds with downfall, darkness, temperature and fog values, and picks weather
 * at random by temperature. Each constant's constructor adds it, with its chance values as
 * weights, to up to four weighted lists, one per temperature band. pick selects the band from a
 * temperature and draws from that list.
 */
package server.init;

import common.util.BaseEnum;
import common.util.Random;

import java.util.HashMap;
import java.util.Map;

import server.rng.RngItem;
import server.rng.WeightedList;

public enum Weather implements BaseEnum<Weather> {
	CLEAR("clear", "Schön", 0.0F, 0.0F, 12, 30, 9, 7),
	FOG("fog", "Nebel", -0.2F, 0.8F, 15, 12, 20, 14),
	COLD("cold", "Kalt", -0.4F, 0.1F, 20, 18, 25, 10),
	HOT("hot", "Heiß", 0.1F, 0.0F, 0, 1, 0, 0),
	FROST("frost", "Frost", -0.75F, 0.8F, 5, 4, 8, 4),
	RAIN("rain", "Regen", false, -0.05F, 0.4F, 30, 45, 40, 25),
	THUNDER("thunder", "Gewitter", true, -0.3F, 0.3F, 15, 25, 60, 8),
	SNOW("snow", "Schnee", false, -0.85F, 0.3F, 10, 4, 14, 30),
	HAIL("hail", "Hagel", false, -0.35F, 0.4F, 5, 8, 12, 3),
	STORM("storm", "Sturm", false, true, -0.3F, 0.3F, 5, 10, 20, 15),
	HAILSTORM("hailstorm", "Hagelsturm", true, -0.35F, 0.3F, 2, 1, 4, 2),
	ICE("ice", "Eis", -0.85F, 0.15F, 10, 4, 16, 4),
	SNOWSTORM("snowstorm", "Schneesturm", true, -0.85F, 0.25F, 2, 0, 2, 5),	
	/**
	 * These give no chances, so they never join a list and pick cannot return them.
	 */
	CHILLED("chilled", "Permafrost", -8.0F, 0.0F),
	ICEAGE("iceage", "Eiszeit", false, -8.0F, 0.45F),
	FIRE("fire", "Feuer", 8.0F, 0.0F),
	INFERNO("inferno", "Inferno", true, 8.0F, 0.0F);

	/**
	 * Filled only after all constants exist, since enum constants are built before the other
	 * static fields.
	 */
	private static final Map<String, Weather> LOOKUP = new HashMap<>();

	static {
		for (Weather t : values()) LOOKUP.put(t.name, t);
	}

	/**
	 * The lists live in a nested class so they are initialized on first use from the enum
	 * constructor, before Weather's own static fields are set.
	 */
	private static class RngWeather extends RngItem {
		@SuppressWarnings("unchecked")
		private static final WeightedList<RngWeather>[] LISTS = new WeightedList[4];

		static{
			for(int i = 0; i < LISTS.length; i++) LISTS[i] = new WeightedList<>();
		}
		
		private final Weather weather;

		private RngWeather(Weather type, int weight) {
			super(weight);
			weather = type;
		}
	}
	
	private final boolean downfall, dark;
	private final float temperature, fog;
	private final String name, display;

	/**
	 * Weather without boolean flags has no downfall and is not dark.
	 */
	private Weather(String name, String display, float temp, float fog, int... chances) {
		this(name, display, false, false, temp, fog, chances);
	}
	
	/**
	 * A single boolean means downfall, with that boolean as the darkness flag.
	 */
	private Weather(String name, String display, boolean dark, float temp, float fog, int... chances) {
		this(name, display, true, dark, temp, fog, chances);
	}
	
	private Weather(String name, String display, boolean fall, boolean dark, float temp, float fog, int... chances) {
		this.name = name;
		this.display = display;
		downfall = fall;
		this.dark = dark;
		// The stored temperature is 40 times the given factor: fire's 8.0 becomes 320 and hot's
		// 0.1 becomes 4.
		temperature = temp * 40.0F;
		this.fog = fog;
		
		// Missing chance values reuse the first one. A chance of 0 leaves the weather out of that
		// band, as with snowstorm in band 1.
		for(int i = 0; chances.length > 0 && i < RngWeather.LISTS.length; i++){
			int chance = i >= chances.length ? chances[0] : chances[i];
			if(chance > 0) RngWeather.LISTS[i].add(new RngWeather(this, chance));
		}
	}

	@Override
	public String getName() { return name; }
	
	@Override
	public String toString() { return name; }
	
	@Override
	public String getDisplay() { return display; }

	public boolean hasDownfall() { return downfall; }
	
	/**
	 * Reports the same dark flag as isDark.
	 */
	public boolean hasThunder() { return dark; }
	
	/**
	 * Only fire and inferno, at 320, fail this; chilled at -320 passes.
	 */
	public boolean canRain() { return temperature < 100.0F; }
	
	public boolean isDark() { return dark; }

	public float getTemperature() { return temperature; }

	/** Returns the fog intensity */
	public float getFogIntensity() { return fog; }

	public static Weather getByName(String name) { return LOOKUP.get(name.toLowerCase()); }
	
	public static Weather pick(float temp, Random rand) {
		temp += -273.15F; //Convert to Celsius
		// Bands: at or below 0 °C uses list 3, up to 12.5 uses list 2, up to 25 uses list 0, and
		// above that list 1. For example, 290 gives 16.85 °C and so list 0.
		return RngWeather.LISTS[temp <= 0.0F ? 3 : temp <= 12.5F ? 2 : temp <= 25.0F ? 0 : 1].pick(rand).weather;
	}
}
