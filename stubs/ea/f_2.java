// Stands in for kotlin.KotlinVersion under its shrunk name; y is CURRENT.
package ea;

public final class f_2 {
    public static final kotlin.KotlinVersion y = kotlin.KotlinVersion.CURRENT;

    private f_2() {
    }
}
