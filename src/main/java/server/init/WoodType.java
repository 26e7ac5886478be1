/*
 * Lists wood kinds with internal and display names and a sapling chance. Oak and jungle alone also
 * carry an extra drop item name with its drop chance.
 */
package server.init;

public enum WoodType {
	OAK("oak","Eichen", 20, "apple", 200),
	SPRUCE("spruce","Fichten", 20),
	BIRCH("birch","Birken", 20),
	JUNGLE("jungle","Tropen", 40, "cocoa_powder",350),
	MARS("mars","Mars", 20),
	DARK_OAK("dark_oak","Schwarzeichen",20),
	CHERRY("cherry","Kirsch", 20),
	MAPLE("maple","Ahorn", 20),
	TIAN("tian_wood","Tian", 80),
	BLACKWOOD("black_wood","Schwarz", 60),
	SWAMP_OAK("swamp_oak","Sumpfeichen", 20);
	
	private final String name;
	private final int sapChance, dropChance;
	private final String item;
	private final String display;
	
	private WoodType(String name, String display, int sapChance){
		// Without an extra drop, item stays null and the drop chance is 0.
		this(name, display, sapChance, null, 0);
	}
	
	private WoodType(String name, String display, int sapChance, String item, int dropChance){
		this.name = name;
		this.sapChance = sapChance;
		this.dropChance = dropChance;
		this.item = item;
		this.display = display;
	}
	
	public int getSaplingChance(){ return sapChance; }
	
	public int getDropChance(){ return dropChance; }
	
	@Override
	public String toString(){ return name; }
	
	public String getName(){ return name; }
	
	public String getDisplay(){ return display; }
	
	public String getItem(){ return item; }
	
	/**
	 * Builds "<name>_<suffix>" for every wood in declaration order, such as "oak_planks" or
	 * "tian_wood_planks". The internal name is used, not the constant name.
	 */
	public static String[] getNames(String suffix){
		String[] names = new String[values().length];
		for(int i = 0; i < names.length; i++) names[i] = values()[i].name + "_" + suffix;
		return names;
	}
}
