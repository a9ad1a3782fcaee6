package app.enums;

/**
 * The list of an enum's constants in ordinal order: kotlin's EnumEntries.
 */
public interface EnumEntries<E extends Enum<E>> extends kotlin.enums.EnumEntries<E> {
}
