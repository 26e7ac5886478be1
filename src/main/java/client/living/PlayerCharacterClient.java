/*
 * Record of a player character's name, info text, alignment, position, type, level and class.
 */
package client.living;

import common.data.Alignment;
import common.util.LocalPos;

public record PlayerCharacterClient(String name, String info, Alignment align, LocalPos pos, String type, int level, LivingClassClient clazz) {}
