/*
 * Unchecked wrapper that carries a failed task's exception as its cause.
 */
package app.tasks;

/**
 * Thrown by getResult of a failed task; its cause is the task's exception.
 */
public final class WrappedTaskException extends RuntimeException {
    public WrappedTaskException(Throwable cause) {
        super(cause);
    }
}
