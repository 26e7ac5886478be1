package client.entity.projectile;

import client.init.ItemMapping;
import client.item.ItemClient;
import client.world.WorldClient;

public class ThrownItemClient extends ThrownClient
{
    private final ItemClient item;

    /**
     * The data value is the id of the thrown item, resolved once for drawing; an unknown id
     * gives null.
     */
    public ThrownItemClient(WorldClient worldIn, double x, double y, double z, int data)
    {
        super(worldIn, x, y, z);
        this.item = ItemMapping.byId(data);
    }

    public ItemClient getItem()
    {
        return this.item;
    }
}
