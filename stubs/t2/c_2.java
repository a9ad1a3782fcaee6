// Stands in for com.google.android.datatransport.Encoding under its shrunk name: b(name) is of.
package t2;

public final class c_2 {
    private final String name;

    private c_2(String name) {
        this.name = name;
    }

    /**
     * Unlike the library, a null name is not refused here, and two encodings with the same name
     * are not equal.
     */
    public static c_2 b(String name) {
        return new c_2(name);
    }
}
