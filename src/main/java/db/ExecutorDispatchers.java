/*
 * Factory that wraps an executor in the package's dispatcher type.
 */
package db;

import java.util.concurrent.Executor;

/**
 * Makes a dispatcher from an executor.
 */
public abstract class ExecutorDispatchers {
    public static StringUtils wrap(Executor executor) {
        return new StringUtils(executor);
    }
}
