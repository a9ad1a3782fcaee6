/*
 * Presents an enum's constants array as an indexed list. h returns the array length, and get calls
 * c_2.q.a with the index and length before reading the slot. contains, indexOf and lastIndexOf
 * first filter out arguments that are not enums. They then use the element's ordinal as its
 * position instead of scanning, so they rely on the array holding constants in ordinal order.
 */
package app.enums;

import fa.c_2;

import java.io.Serializable;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

final class EnumEntriesList<T extends Enum<T>> extends c_2<T> implements EnumEntries<T>, Serializable {

    private final T[] entries;

    public EnumEntriesList(T[] entries) {
        super();
        Intrinsics.checkNotNullParameter(entries, "entries");
        this.entries = entries;
    }

    @Override
    public final boolean contains(Object o) {
        // A non-enum argument, including null, answers false before the unchecked cast is reached.
        if (!(o instanceof Enum)) return false;

        return containsElement((T) o);
    }

    @Override
    public int h() {
        return entries.length;
    }

    @Override
    public final int indexOf(Object o) {
        if (!(o instanceof Enum)) return -1;

        return indexOfElement((T) o);
    }

    @Override
    public final int lastIndexOf(Object o) {
        if (!(o instanceof Enum)) return -1;

        return lastIndexOfElement((T) o);
    }

    public boolean containsElement(T element) {
        Intrinsics.checkNotNullParameter(element, "element");

        // The ordinal picks the slot and identity decides. A constant of another enum type whose
        // ordinal fits still fails the == test, and an ordinal past the end gets null from
        // getOrNull, so the result is false.
        return ArraysKt.getOrNull(entries, element.ordinal()) == element;
    }

    @Override
    public T get(int index) {
        c_2.q.a(index, entries.length);
        return entries[index];
    }

    public int indexOfElement(T element) {
        Intrinsics.checkNotNullParameter(element, "element");

        final int ordinal = element.ordinal();
        final T el = ArraysKt.getOrNull(entries, ordinal);
        // For example, the constant with ordinal 2 returns 2 if entries[2] is that same constant,
        // otherwise -1.
        return (el == element) ? ordinal : -1;
    }
    public int lastIndexOfElement(T element) {
        Intrinsics.checkNotNullParameter(element, "element");

        // Each enum constant appears at most once in ordinal order, so the first index is also the
        // last, and this simply reuses indexOf.
        return indexOf(element);
    }
}
