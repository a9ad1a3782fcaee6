/*
 * Thin static wrappers over android.os.Trace; each begin must be matched by an end on the same
 * thread.
 */
package app.trace;

import android.os.Trace;

/**
 * Marks sections in the system trace.
 */
final class Tracer {
    private Tracer() {
    }

    static void begin(String name) {
        Trace.beginSection(name);
    }

    static void end() {
        Trace.endSection();
    }
}
