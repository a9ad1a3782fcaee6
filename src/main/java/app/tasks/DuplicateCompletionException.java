/*
 * Builds the error for a task that is completed twice; its message says how the task was first
 * completed.
 */
package app.tasks;

public final class DuplicateCompletionException extends IllegalStateException {
    private DuplicateCompletionException(String message, Throwable cause) {
        super(message, cause);
    }

    public static IllegalStateException create(Task task) {
        // When the task is not complete, this returns a plain IllegalStateException rather than
        // throwing.
        if (!task.isComplete()) {
            return new IllegalStateException("DuplicateTaskCompletionException can only be created from completed Task.");
        }
        Exception exception = task.getException();
        // Checked in order: failure, then result, then cancellation. A successful task with result
        // 5 gives "Complete with: result 5".
        String concat = "Complete with: ".concat(exception != null ? "failure" : task.isSuccessful() ? "result ".concat(String.valueOf(task.getResult())) : task.isCanceled() ? "cancellation" : "unknown issue");
        return new DuplicateCompletionException(concat, exception);
    }
}
