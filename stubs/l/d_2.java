// Stands in for a shrunk outside helper that the ML Kit encoders call on the object to encode
// before anything else: a null check.
package l;

public final class d_2 {
    private d_2() {
    }

    public static void a(Object obj) {
        java.util.Objects.requireNonNull(obj);
    }
}
