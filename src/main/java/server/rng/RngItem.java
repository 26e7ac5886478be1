/*
 * Base for the items WeightedList picks; weight sets the relative chance.
 */
package server.rng;

public abstract class RngItem
{
    public final int weight;

    public RngItem(final int weight)
    {
        this.weight = weight;
    }
}
