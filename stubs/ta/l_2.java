// Stands in for kotlin.jvm.internal.Intrinsics under its shrunk name; e is checkNotNullParameter.
package ta;

public final class l_2 {
    private l_2() {
    }

    public static void e(Object value, String paramName) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(value, paramName);
    }
}
