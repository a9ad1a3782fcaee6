/*
 * Forwards each dispatched block to the wrapped executor; the threading and ordering are whatever
 * that executor provides.
 */
package db;

import java.util.concurrent.Executor;

/**
 * Dispatcher of the executors' scope: runs work on the executor it wraps.
 */
public class StringUtils {
    private final Executor executor;

    StringUtils(Executor executor) {
        this.executor = executor;
    }

    public void dispatch(Runnable block) {
        this.executor.execute(block);
    }
}
