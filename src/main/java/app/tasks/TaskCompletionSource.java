/*
 * Producer side of a task. It owns one CompletableTask, hands it out as a Task and completes it
 * with a result or an exception. The try variants return the boolean given back by the underlying
 * task.
 */
package app.tasks;

public class TaskCompletionSource {
    private final CompletableTask source = new CompletableTask();

    public Task getTask() {
        return this.source;
    }

    public void setException(Exception exc) {
        this.source.setException(exc);
    }

    public void setResult(Object obj) {
        this.source.setResult(obj);
    }

    public boolean trySetException(Exception exc) {
        return this.source.trySetException(exc);
    }

    public boolean trySetResult(Object obj) {
        return this.source.trySetResult(obj);
    }
}
