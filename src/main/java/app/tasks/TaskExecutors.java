/*
 * Two shared static executors that task listeners can be handed to; the private constructor keeps
 * the class from being instantiated.
 */
package app.tasks;

import java.util.concurrent.Executor;

/**
 * Executors for task listeners: the main thread, and the completing thread itself.
 */
final class TaskExecutors {
    static final Executor mainThread = new MainThreadExecutor();
    static final Executor callbackExecutor = new DirectExecutor();

    private TaskExecutors() {
    }
}
