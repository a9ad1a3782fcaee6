/*
 * Leaves the kind of executor to implementations; the caller supplies the thread factory and the
 * callback.
 */
package app.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * Creates the executors, each with its thread factory and callback.
 */
public interface ExecutorFactory {
    ExecutorService createExecutor(ThreadFactory threadFactory, ExecutorCallback callback);
}
