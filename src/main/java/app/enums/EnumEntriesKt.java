package app.enums;

import ta.l_2;

public abstract class EnumEntriesKt {

    /**
     * Wraps the given enum constants in a list; the entries array must not be null.
     */
    public static final <T extends Enum<T>> EnumEntries<T> createEnumEntries(T[] entries) {
        l_2.e(entries, "entries");
        return new EnumEntriesList(entries);
    }
}
