/*
 * Lists the ore kinds with their ToolMaterial, display names, dropped item id and drop numbers,
 * plus optional fuel and compressability values. The three constructors chain so that shorter
 * forms fill in defaults: without an item id the ore's name is used, and without an item display
 * name the ore's display name is reused. COAL and CHARGED set extra values in constant bodies that
 * run after the constructor, and every other constant keeps fuel and compressability at 0.
 */
package server.init;

import server.item.ToolMaterial;

public enum OreType {
    /**
     * The double braces make a constant-specific body whose initializer calls the setters after
     * construction, giving COAL fuel 16000 and compressability 3.
     */
    COAL("coal", "Kohle", new ToolMaterial(2, 0, 0, 900, 0, 0, 0, 10, 0, 1, 1, 1, 1)
            .removeTools().removeWeapons().removeArmor(), 1, 1, 0) {{
        this.setFuel(16000).setCompressability(3);
    }},
    CINNABAR("cinnabar", "Zinnober",
            new ToolMaterial(2, 32, 8, 5500, 2, 1, 10, 10, 9, 1, 3, 2, 1)
                    .removeTools().removeWeapons().removeArmor(), 2, 1, 1),
    LAPIS("lapis", "Lapislazuli",
            new ToolMaterial(2, 8, 32, 6500, 2, 1, 15, 15, 9, 1, 3, 2, 1)
                    .removeTools().removeWeapons().removeArmor(),
            "lapis_lazuli", 2, 4, 4),
    EMERALD("emerald", "Smaragd",
            new ToolMaterial(3, 8, 0, 6800, 3, 2, 14, 15, 9, 2, 6, 5, 2)
                    .removeTools().removeWeapons().removeArmor(), 3, 1, 0),
    RUBY("ruby", "Rubin",
            new ToolMaterial(3, 8, 0, 4500, 3, 2, 14, 15, 9, 2, 6, 5, 2)
                    .removeTools().removeWeapons().removeArmor(), 3, 1, 0),
    CHARGED("charged", "Ladungs", "Geladener Staub",
            new ToolMaterial(3, 80, 80, 1, 180, 22, 1, 1, 1, 18, 33, 21, 15)
                    .removeTools().removeWeapons().removeArmor(),
            "charged_powder", 4, 4, 2) {{
        this.setCompressability(1);
    }},
    /**
     * DIAMOND, THETIUM and NICHUN keep their material without any remove calls, ARDITE drops only
     * tools, and GYRIYN drops weapons and armor.
     */
    DIAMOND("diamond", "Diamant", new ToolMaterial(3, 12, 2, 9800, 4, 3, 10, 33, 10, 3, 8, 6, 3), 3, 1, 0),
    THETIUM("thetium", "Thetium", "Thi-Fragment", new ToolMaterial(4, 20, 4, 12500, 6, 7, 12, 59, 12, 4, 9, 7, 4),
            "thi_fragment", 5, 1, 0),
    ARDITE("ardite", "Ardit", "Ahrd-Fragment",
            new ToolMaterial(5, 30, 12, 26200, 10, 11, 12, 86, 12, 6, 12, 9, 5).removeTools(), "ahrd_fragment", 7, 1, 0),
    GYRIYN("gyriyn", "Gyriyn", "Ghi-Fragment",
            new ToolMaterial(5, 40, 26, 22300, 10, 11, 12, 62, 13, 8, 16, 12, 7)
                    .removeWeapons().removeArmor(), "ghi_fragment", 7, 1, 0),
    NICHUN("nichun", "Nichun", "Nieh-Fragment",
            new ToolMaterial(6, 50, 40, 82100, 16, 18, 15, 172, 15, 12, 23, 14, 11),
            "nieh_fragment", 10, 1, 0);

    public final ToolMaterial material;
    /**
     * item is the id of the dropped item; for example COAL drops 'coal' and LAPIS drops
     * 'lapis_lazuli'.
     */
    public final String name, display, itemDisplay, item;

    public final int experience, dropQuantity, bonusChance;

    /**
     * Not final, so the protected setters can assign these from constant bodies; they stay 0
     * unless set.
     */
    private int fuel, compressability;

    /**
     * Uses the ore's name as the item id, so COAL drops item 'coal'.
     */
    OreType(String name, String display, ToolMaterial material, int xpDrop, int dropped, int bonus) {
        this(name, display, material, name, xpDrop, dropped, bonus);
    }

    /**
     * Reuses display as itemDisplay, so LAPIS shows 'Lapislazuli' for both the ore and its item.
     */
    OreType(String name, String display, ToolMaterial material, String gem, int xpDrop, int dropped, int bonus) {
        this(name, display, display, material, gem, xpDrop, dropped, bonus);
    }

    OreType(String name, String display, String itemDisplay, ToolMaterial material, String gem, int xpDrop, int dropped, int bonus) {
        this.material = material;

        this.name = name;
        this.display = display;
        this.itemDisplay = itemDisplay;

        this.item = gem;

        this.experience = xpDrop;
        this.dropQuantity = dropped;
        this.bonusChance = bonus;
    }

    /**
     * Returns this so that calls can chain inside a constant body, as COAL does.
     */
    protected OreType setFuel(int fuel) {
        this.fuel = fuel;
        return this;
    }

    protected OreType setCompressability(int comp) {
        this.compressability = comp;
        return this;
    }

    public int getFuel() {
        return this.fuel;
    }

    public int getCompressability() {
        return this.compressability;
    }
}
