package server.living;

import common.util.BaseEnum;

/**
 * Species-level flags, set through Species.addFlags and read with Species.hasFlag. LEASHABLE,
 * FISHABLE and FEEDABLE are only accepted there once the species already has the ANIMAL or MONSTER
 * flag. FEEDABLE must also be present before Species.setBreeding is called, or it throws. A
 * species can combine any number of these flags, and a subclass made with getSubClass starts with
 * a copy of its parent's set.
 */
public enum SpeciesFlag implements BaseEnum<SpeciesFlag> {

	/** Entity greift spontan an. */
	MOB_AGGRESSION,
	/** Entity hält Opfer fest. */
	MELEE_ATTACK_BITING,
	/** Entity gibt den Angriff auf, wenn kein Pfad gefunden wird. */
	MELEE_ATTACK_FORGET_NOPATH,
	/** Entity springt das Opfer an. */
	ATTACK_LEAPING,
	/** Entity vergisst das Ziel nach einer zufälligen Weile. */
	ATTACK_FORGET_RANDOM,
	/** Entity hat eine bessere Fähigkeit zu pathen. */
	EXTENDED_PATHING,

	/** Entity kann eine Aufladungsangriff machen */
	CHARGEABLE,
	/** Nimmt nicht am Nahkampf-Kampf teil, selbst wenn sie Items trägt */
	NO_MELEE,
	/** Nimmt nicht am Fernkampf-Kampf teil, selbst wenn sie Items trägt */
	NO_RANGED,
	/** Trägt keine Items, selbst wenn eine Waffe gefunden wird */
	NO_HANDS,
	/** Entity hebt niemals Items auf */
	NO_PICKUP,
	/** Die Attacken der Entity vergiften */
	POISONOUS,

	/** Entity spawnt in Flüssigkeiten */
	SPAWN_LIQUID,
	/** Entity spawnt unterhalb des Meeresspiegels */
	SPAWN_BELOW_SEA,
	/** Entities spawnen nur mit einer zufälligen Chance */
	SPAWN_RANDOM_CHANCE,
	/** Entity spawnt immer */
	SPAWN_ALWAYS,
	/** Entities kann auf Erde und ähnlichen Materialen spawnen */
	SPAWN_ON_SOIL,
	/** Entities kann auf Stein und ähnlichen Materialen spawnen */
	SPAWN_ON_ROCK,

	/** Entity ist magnetisch */
	MAGNETIC,

	/** Entitiy regeneriert Leben in allen Bedingungen */
	SELF_HEAL,
	/** Heiltränke verletzen die Entity */
	INVERT_HEAL_POTIONS,
	/** Entity erhält verringerten Rückstoß */
	KNOCKBACK_DECREASED,
	/** Entity ruft Verstärkung */
	REINFORCEMENTS,
	/** Entity bekehrt andere Entities */
	CONVERTING,
	/** Entity kann bekehrt werden */
	CONVERTABLE,
	/** Entitys permanente Lebenshöhe ändert sich mit der Entitygröße */
	HEALTH_SCALE_SIZE,
	/** Entity spielt nicht */
	NO_PLAYING,
	/** Spawnt ein paar kleinere Entities wenn sie stirbt */
	SPLIT_ON_DEATH,
	/** Verletzt bei Berührung (wie z.B. Kakteen) */
	DAMAGE_TOUCHING,

	/** Kann an eine Leine gebunden werden */
	LEASHABLE,
	/** Entity kann geangelt werden */
	FISHABLE,
	/** Entity kann gefüttert werden */
	FEEDABLE,
	/** Entity wird von einem fütternden Spieler in diese Richtung gezogen */
	TEMPTABLE,
	/** Entity fühlt sich durch Bewegungen um sie herum geängstigt */
	TEMPT_SCARED_BY_MOVE,
	/** Entity kann in Panik versetzt werden */
	PANICKABLE,
	/** Entity schaut sich im Leerlauf herum */
	LOOK_IDLE,
	/** Entity paart sich schneller */
	FAST_MATING,
	/** Folgt seinen Eltern */
	FOLLOW_PARENTS,
	/** Wird keine Türen öffnen. */
	NO_DOOR_OPENING,
	/** Kann sich nur mit Tieren der gleichen Spezies vermehren */
	MATING_SAME_SPECIES,
	/** Wird versuchen erdige Blöcke zu bewohnen */
	PREFER_SOIL,
	/** Kann gemolken werden */
	MILKABLE,
	/** Entity legt Eier */
	LAYING_EGGS,
	/** Entity frisst Pflanzen */
	CONSUME_PLANTS,
	/** Entity paart sich nach dem Verzehr von Nahrung */
	MATE_ON_CONSUME,
	/** Entity spricht Sprachen. */
	TALKING,

	/** Entity ist untot */
	UNDEAD,
	/** Entity erleidet keinen Fallschaden */
	IMMUNITY_FALLING,
	/** Kann nicht in Flammen gesetzt werden */
	IMMUNITY_FIRE,
	/** Entity hat Blitzangriffimmunität */
	IMMUNITY_LIGHTNING,
	/** Wird im Umkreis nicht von Explosionen verletzt */
	IMMUNITY_EXPLOSION,
	/** Entity ist immun gegen Tränke */
	IMMUNITY_POTION;

}
