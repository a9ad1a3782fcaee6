/*
 * Callback a finished task invokes once, whatever its outcome.
 */
package app.tasks;

/**
 * Called once a task completes, whether it succeeded, failed or was canceled.
 */
public interface OnCompleteListener {
    void onComplete(Task task);
}
