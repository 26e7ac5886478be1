package server.ai;

import server.entity.DamageSource;

/**
 * A single record in an entity's combat log, containing the damage source and amount,
 * the block type involved and the fall distance at the time of attack.
 */
public record CombatEntry (DamageSource source, int damage, String blockType, float fallDistance) {}
