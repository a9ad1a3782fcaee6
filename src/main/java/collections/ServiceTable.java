/*
 * Copies any Iterable into a Set through Kotlin's toSet, dropping duplicates.
 */
package collections;

import java.util.Set;

import kotlin.collections.CollectionsKt;

/**
 * Set copies of kotlin's collections.
 */
public abstract class ServiceTable {
    public static Set copyOf(Iterable values) {
        return CollectionsKt.toSet(values);
    }
}
