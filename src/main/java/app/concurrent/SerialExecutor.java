package app.concurrent;

import java.util.concurrent.Executor;

/**
 * Executor that runs its tasks one after another, in the order given.
 */
public interface SerialExecutor extends Executor {
}
