package common.data;

/**
 * Hotbar selection categories. The order is the order of the selection keys and of the category
 * bar, and the ordinal is sent to the client.
 */
public enum ItemCategory
{
    USEABLE("Verwendbares"),
    TOOL("Werkzeuge"),
    WEAPON("Waffen"),
    THROWABLE("Werfbares"),
    CONSUMABLE("Einnehmbares"),
    PLACEABLE("Platzierbares");
    
    private final String display;
    
    private ItemCategory(String display)
    {
        this.display = display;
    }
    
    @Override
    public String toString()
    {
        return this.display;
    }
}
