/*
 * Describes what a look or ray test hit: a block with the struck side and hit point, an entity, or
 * nothing. type tells which fields apply. Block and side are null for entity hits, and entity is
 * null otherwise. The block constructor stores a new Vec3 built from the given coordinates, while
 * the entity constructors keep the given vector or build one from the entity's position.
 */
package client.world;

import client.entity.EntityClient;

import common.util.BaseEnum;
import common.util.LocalPos;
import common.util.Side;
import common.util.Vec3;

public class HitPositionClient
{
    public final HitPositionClient.ObjectType type;
    public final LocalPos block;
    public final Side side;
    public final Vec3 vec;
    public final EntityClient entity;

    public HitPositionClient(EntityClient entity)
    {
        this(entity, new Vec3(entity.posX, entity.posY, entity.posZ));
    }

    public HitPositionClient(HitPositionClient.ObjectType type, Vec3 vec, Side side, LocalPos block)
    {
        this.type = type;
        this.block = block;
        this.side = side;
        this.entity = null;
        this.vec = new Vec3(vec.x, vec.y, vec.z);
    }

    public HitPositionClient(EntityClient entity, Vec3 vec)
    {
        this.type = HitPositionClient.ObjectType.ENTITY;
        this.block = null;
        this.side = null;
        this.entity = entity;
        this.vec = vec;
    }

    /**
     * MISS and BLOCK results are built with the four-argument constructor; only ENTITY is set by
     * the entity constructors.
     */
    public static enum ObjectType implements BaseEnum<HitPositionClient.ObjectType>
    {
        MISS,
        BLOCK,
        ENTITY;
    }
}
