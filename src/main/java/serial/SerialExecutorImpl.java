/*
 * Adapts WorkManager's serial executor to the app's SerialExecutor interface by passing the given
 * thread executor straight to the superclass constructor.
 */
package serial;

import java.util.concurrent.Executor;

import app.concurrent.SerialExecutor;

/**
 * Serial executor over a thread executor: WorkManager's, which hands its tasks to the executor one
 * at a time.
 */
public class SerialExecutorImpl extends androidx.work.impl.utils.SerialExecutorImpl implements SerialExecutor {
    public SerialExecutorImpl(Executor executor) {
        super(executor);
    }
}
