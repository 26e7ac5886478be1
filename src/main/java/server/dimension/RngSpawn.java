/*
 * A weighted entry holding its own weighted list of SpawnInfo items, each pairing a weight with a
 * LivingInfo, plus min and max values stored as given.
 */
package server.dimension;

import server.living.LivingInfo;
import server.rng.RngItem;
import server.rng.WeightedList;

public class RngSpawn extends RngItem
{
    public static class SpawnInfo extends RngItem
    {
        public final LivingInfo info;

        public SpawnInfo(int weight, LivingInfo info)
        {
            super(weight);
            this.info = info;
        }
    }

    public final WeightedList<SpawnInfo> spawns;
    public final int min, max;

    public RngSpawn(WeightedList<SpawnInfo> spawns, int weight, int min, int max)
    {
        super(weight);
        this.spawns = spawns;
        this.min = min;
        this.max = max;
    }
}
