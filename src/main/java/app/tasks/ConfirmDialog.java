/*
 * Continuation that maps a successful task's result to the next task.
 */
package app.tasks;

/**
 * Continuation of onSuccessTask: takes the result of a successful task and returns the next task.
 */
public interface ConfirmDialog {
    Task then(Object result) throws Exception;
}
