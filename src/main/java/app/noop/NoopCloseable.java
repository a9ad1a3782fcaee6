/*
 * Provides one shared Closeable whose close does nothing; getInstance ignores both arguments and
 * always returns that single instance.
 */
package app.noop;

import java.io.Closeable;

/**
 * No-op Closeable.
 */
public final class NoopCloseable implements Closeable {

    public static NoopCloseable getInstance(boolean b, Settings settings) {
        return INSTANCE;
    }

    private final static NoopCloseable INSTANCE = new NoopCloseable(false, null);

    private NoopCloseable(boolean b, Options options){}
    @Override public final void close() {
        /* no-op */
    }

}
