// Stands in for kotlin.collections.ArraysKt under its shrunk name; x is getOrNull.
package fa;

public final class i_2 {
    private i_2() {
    }

    public static <T> T x(T[] array, int index) {
        return kotlin.collections.ArraysKt.getOrNull(array, index);
    }
}
