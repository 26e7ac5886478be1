package common.assets;

/**
 * A group of parts within one slot, for example a hair length. The id is the registry key, the
 * name is shown in the character editor.
 */
public record PartCategory(String id, String name) {
}
