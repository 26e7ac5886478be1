package client.entity.effect;

import client.Client;
import client.world.WorldClient;

/**
 * A lightning bolt. It flashes the sky while lit and may strike again a few times with a new
 * shape; thunder and damage come from the server.
 */
public class LightningClient extends EffectNodeClient {
    public final int color;
    /**
     * Seed for the shape of the bolt, new for every strike.
     */
    public long boltVertex;
    private int lightningState;
    private int boltLivingTime;

    /**
     * The data value is the colour of the bolt.
     */
    public LightningClient(WorldClient worldIn, double x, double y, double z, int data) {
        super(worldIn);
        this.setLocationAndAngles(x, y, z, 0.0F, 0.0F);
        this.lightningState = 2;
        this.color = data;
        this.boltVertex = this.rand.longv();
        // Strikes left after this one.
        this.boltLivingTime = this.rand.roll(3);
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        --this.lightningState;

        if (this.lightningState < 0) {
            // Dark below zero: the bolt dies without strikes left, or flashes again once the
            // state passes a random threshold drawn anew each tick.
            if (this.boltLivingTime == 0) {
                this.setDead();
            } else if (this.lightningState < -this.rand.zrange(10)) {
                --this.boltLivingTime;
                this.lightningState = 1;
                this.boltVertex = this.rand.longv();
            }
        }

        if (this.lightningState >= 0) {
            Client.CLIENT.renderer.setLastLightning(2, this.color);
        }
    }

    @Override
    public String getName() {
        return "Blitz";
    }
}
