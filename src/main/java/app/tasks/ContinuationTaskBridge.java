/*
 * Links a source task to the CompletableTask a continuation produces. onComplete schedules a
 * ContinuationRunner on the given executor. The success, failure and cancel callbacks that come
 * back later complete the target task in the matching state.
 */
package app.tasks;

import java.util.concurrent.Executor;

final class ContinuationTaskBridge implements OnSuccessListener, OnFailureListener, OnCanceledListener, CompletionListener {
    private final ConfirmDialog continuation;
    private final Executor executor;
    /**
     * Target task, completed only through this bridge's callbacks.
     */
    private final CompletableTask source;

    public ContinuationTaskBridge(Executor executor, ConfirmDialog continuation, CompletableTask source) {
        this.executor = executor;
        this.continuation = continuation;
        this.source = source;
    }

    /**
     * Static accessor that ContinuationRunner uses to reach the private continuation.
     */
    static ConfirmDialog getContinuation(ContinuationTaskBridge continuationTaskBridge) {
        return continuationTaskBridge.continuation;
    }

    @Override
    public final void cancel() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void onSuccess(Object obj) {
        this.source.setResult(obj);
    }

    @Override
    public final void onComplete(Task task) {
        this.executor.execute(new ContinuationRunner(this, task));
    }

    @Override
    public final void onCanceled() {
        this.source.markCanceled();
    }

    @Override
    public final void onFailure(Exception exc) {
        this.source.setException(exc);
    }
}
