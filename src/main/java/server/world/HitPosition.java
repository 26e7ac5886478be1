/*
 * Describes where a trace ended: a miss, a block with its face, or an entity. Fields that do not
 * apply to the kind are null.
 */
package server.world;

import common.util.BaseEnum;
import common.util.LocalPos;
import common.util.Side;
import common.util.Vec3;

import server.entity.Entity;

public class HitPosition {
	public final ObjectType type;
	public final LocalPos block;
	public final Side side;
	public final Vec3 vec;
	public final Entity entity;
	
	/**
	 * Uses the entity's current position as the hit point.
	 */
	public HitPosition(Entity entity) {
		this(entity, new Vec3(entity.posX, entity.posY, entity.posZ));
	}
	
	/**
	 * Copies the vector, so later changes to the caller's vector leave this hit unchanged.
	 */
	public HitPosition(ObjectType type, Vec3 vec, Side side, LocalPos block) {
		this.type = type;
		this.block = block;
		this.side = side;
		this.entity = null;
		this.vec = new Vec3(vec.x, vec.y, vec.z);
	}
	
	/**
	 * Stores the vector as given, without a copy.
	 */
	public HitPosition(Entity entity, Vec3 vec) {
		this.type = ObjectType.ENTITY;
		this.block = null;
		this.side = null;
		this.entity = entity;
		this.vec = vec;
	}
	
	public static enum ObjectType implements BaseEnum<ObjectType> {
		MISS,
		BLOCK,
		ENTITY
	}
}
