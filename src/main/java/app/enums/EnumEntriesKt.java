/*
 * Wraps an enum's constants array in an EnumEntriesList after rejecting a null array.
 */
package app.enums;

import kotlin.jvm.internal.Intrinsics;

public abstract class EnumEntriesKt {

    public static final <T extends Enum<T>> EnumEntries<T> createEnumEntries(T[] entries) {
        Intrinsics.checkNotNullParameter(entries, "entries");
        return new EnumEntriesList(entries);
    }
}
