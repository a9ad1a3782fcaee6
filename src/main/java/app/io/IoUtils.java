/*
 * Closes a resource after use. A close failure either propagates or is folded into an error that
 * is already in flight.
 */
package app.io;

import java.io.Closeable;

import lang.ExceptionUtils;

public abstract class IoUtils {
    public static final void closeQuietly(Closeable closeable, Throwable cause) {
        try {
            if (closeable != null) {
                // With no earlier error, a close failure propagates. With one, the close failure
                // is attached as suppressed, so the earlier error stays the primary one.
                if (cause == null) {
                    closeable.close();
                    return;
                }
                try {
                    closeable.close();
                } catch (Throwable closeError) {
                    ExceptionUtils.addSuppressed(cause, closeError);
                }
            }
        } catch (Throwable error) {
            // rethrow lets a checked exception such as IOException leave a method that declares no
            // throws clause.
            throw rethrow(error);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown unchanged; the return type
        // only lets callers write "throw rethrow(...)".
        throw (T) thrown;
    }
}
