/*
 * Single static helper that gives Java callers Kotlin's hash-map capacity calculation.
 */
package collections;

import kotlin.collections.MapsKt;

/**
 * Map sizing of kotlin's collections.
 */
public abstract class TagCodec {
    /**
     * The initial capacity of a hash map that holds the given number of entries without growing.
     */
    public static int capacityFor(int expectedSize) {
        return MapsKt.mapCapacity(expectedSize);
    }
}
