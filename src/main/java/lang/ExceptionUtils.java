/*
 * Static forwarder: the suppressed throwable is attached to cause by Kotlin's addSuppressed.
 */
package lang;

import kotlin.ExceptionsKt;

/**
 * Exception helpers of kotlin's runtime.
 */
public abstract class ExceptionUtils {
    public static void addSuppressed(Throwable cause, Throwable suppressed) {
        ExceptionsKt.addSuppressed(cause, suppressed);
    }
}
