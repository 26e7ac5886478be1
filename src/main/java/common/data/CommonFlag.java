/*
 * Lists flags for movement, eye height, burning, invulnerability, riding and creature category,
 * among others.
 */
package common.data;

import common.util.BaseEnum;

public enum CommonFlag implements BaseEnum<CommonFlag>  {
	CAMERA,
	FLYING,
	HOVERING,
	GHOST,
	CLIMBING,
	SWIMMING,
	NO_WEB_STICKYNESS,
	MOISTURED,
	NIGHT_VISION,
	BOSS,
	INVULNERABILITY,
	RAISE_ARMS_ON_ATTACK,
	BURNING_ON_ATTACK,
	BURNING_ALWAYS,
	SMOKING,
	LOW_EYES,
	MID_EYES,
	HIGH_EYES,
	SLIMY,
	ANIMAL,
	MONSTER,
	SLOW_FALLING,
	HIGH_JUMP,
	HIGH_JUMP_PASSENGER,
	RIDEABLE,
	NO_LADDERS,
	PREFIXED;
}
