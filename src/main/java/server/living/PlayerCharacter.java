package server.living;

import common.data.Alignment;
import common.util.LocalPos;

/**
 * Summary of one character slot as shown in the character list. info is the description and may
 * be null; type is the display name of the species.
 */
public record PlayerCharacter(String name, String info, Alignment align, LocalPos pos, String type, int level, LivingClass clazz) {}
