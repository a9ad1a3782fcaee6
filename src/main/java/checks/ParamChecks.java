/*
 * Delegates to Kotlin's parameter check, which throws NullPointerException naming paramName when
 * value is null.
 */
package checks;

import kotlin.jvm.internal.Intrinsics;

/**
 * Parameter checks of kotlin's runtime.
 */
public abstract class ParamChecks {
    public static void checkNotNull(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }
}
