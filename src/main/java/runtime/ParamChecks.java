/*
 * Static wrappers that forward to kotlin's Intrinsics null checks, so Java code fails at once on a
 * null parameter or a null platform-call result.
 */
package runtime;

import kotlin.jvm.internal.Intrinsics;

/**
 * Null checks of kotlin's runtime, for parameters and for values returned by platform calls.
 */
public abstract class ParamChecks {
    public static void requireParam(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }

    public static void requireValue(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }
}
