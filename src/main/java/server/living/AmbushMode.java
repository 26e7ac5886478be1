package server.living;

import java.util.function.BiPredicate;

import server.entity.living.Living;

/**
 * Decides whether a creature attacks a target that has not attacked it first. The predicate gets
 * the creature and then the target. The risk levels compare maximum health: a safe creature only
 * ambushes targets no stronger than itself, a risky one targets up to twice and a very risky one
 * up to four times as strong.
 */
public enum AmbushMode {
	ALWAYS((e, t) -> true),
	NEVER((e, t) -> false),
	VERY_RISKY((e, t) -> t.getMaxHealth() <= e.getMaxHealth() * 4),
	RISKY((e, t) -> t.getMaxHealth() <= e.getMaxHealth() * 2),
	SAFE((e, t) -> t.getMaxHealth() <= e.getMaxHealth()),
	/**
	 * Like SAFE, and the creature must also have more health left than the target.
	 */
	SAFE_AND_HEALTHIER((e, t) -> t.getMaxHealth() <= e.getMaxHealth() && e.getHealth() > t.getHealth());

	private final BiPredicate<Living, Living> predicate;

	private AmbushMode(BiPredicate<Living, Living> predicate) {
		this.predicate = predicate;
	}

	public BiPredicate<Living, Living> getPredicate() {
		return this.predicate;
	}
}
