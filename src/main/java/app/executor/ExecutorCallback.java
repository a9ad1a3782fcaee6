package app.executor;

/**
 * Callback handed to an executor factory along with the thread factory.
 */
public interface ExecutorCallback {
}
