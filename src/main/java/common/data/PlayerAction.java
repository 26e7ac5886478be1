package common.data;

import common.util.BaseEnum;

/**
 * The comments only mark groups; the constant order is all the enum defines.
 */
public enum PlayerAction implements BaseEnum<PlayerAction>{

	// Common actions
	SLOT,

	// Movement actions
	SNEAK, SPRINT, HOVER, RIDE_JUMP, FLY,

	// Inventory actions
	THROW, DROP, DROP_FROM, DROP_ALL_FROM, MOVE, MOVE_SINGLE, MOVE_MORE, MOVE_ALL, CLOSE_WINDOW,

	// Crafting actions
	CRAFT, CRAFT_MULTIPLE, CRAFT_MORE, CRAFT_ALL,

	// Cheat oriented actions
	GOD, NOCLIP, SPEED, HEAL, REPAIR, PERF, MAGNET, WARP_MODE, PROFILING,

	// Character Editor Actions
	CREATE_CHARACTER, EDIT_CHARACTER, CLOSE_EDITOR, SELECT_CHARACTER, DELETE_CHARACTER, SET_SPECIES, SET_CLASS, SET_HEIGHT, SET_ALIGN, SET_PART;

}
