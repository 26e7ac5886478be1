/*
 * Nine size grades from XXXL to XXXS, each holding a weight that falls strictly with the grade
 * from 100 down to 1; getWeight returns it.
 */
package common.data;

import common.util.BaseEnum;

public enum ItemWeight implements BaseEnum<ItemWeight>
{
    XXXL(100),
    XXL(70),
    XL(35),
    L(20),
    M(10),
    S(6),
    XS(4),
    XXS(2),
    XXXS(1);
    
    private final int amount;
    
    private ItemWeight(int amount)
    {
        this.amount = amount;
    }
    
    public int getWeight()
    {
        return this.amount;
    }
}
