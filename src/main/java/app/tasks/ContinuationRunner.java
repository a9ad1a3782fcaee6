/*
 * Runs a continuation on a completed task's result and reports the outcome to its
 * ContinuationTaskBridge. A thrown exception becomes a failure or a cancellation on the bridge. A
 * returned task gets the bridge attached as its success, failure and cancel listener on the
 * callback executor, so that task's outcome completes the bridge's target.
 */
package app.tasks;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

final class ContinuationRunner implements Runnable {
    final ContinuationTaskBridge owner;
    final Task task;

    ContinuationRunner(ContinuationTaskBridge continuationTaskBridge, Task task) {
        this.task = task;
        this.owner = continuationTaskBridge;
    }

    @Override
    public final void run() {
        Task task;
        try {
            task = ContinuationTaskBridge.getContinuation(this.owner).then(this.task.getResult());
        } catch (WrappedTaskException e) {
            // The cause is unwrapped so listeners see the original exception; a cause that is not
            // an Exception falls back to the wrapper itself.
            if (e.getCause() instanceof Exception) {
                this.owner.onFailure((Exception) e.getCause());
                return;
            } else {
                this.owner.onFailure(e);
                return;
            }
        } catch (CancellationException cancellation) {
            this.owner.onCanceled();
            return;
        } catch (Exception failure) {
            this.owner.onFailure(failure);
            return;
        }
        // A null task cannot be chained, so it is turned into a failure.
        if (task == null) {
            this.owner.onFailure(new NullPointerException("Continuation returned null"));
            return;
        }
        Executor executor = TaskExecutors.callbackExecutor;
        task.addOnSuccessListener(executor, this.owner);
        task.addOnFailureListener(executor, this.owner);
        task.addOnCanceledListener(executor, this.owner);
    }
}
