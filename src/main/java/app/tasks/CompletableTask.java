/*
 * Holds one outcome, set once by setResult, setException or markCanceled (or their try forms), and
 * passes it to queued listener holders. Every add method queues a holder and then drains if the
 * task is already complete. Every completion drains after releasing the lock, so listener code
 * never runs while that lock is held. Holders decide for themselves whether to act: the complete
 * holder always runs, the canceled holder only on cancellation, and continuation holders complete
 * a new CompletableTask, which is how chains are built. Methods given no executor use
 * TaskExecutors.mainThread.
 */
package app.tasks;

import android.app.Activity;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

/**
 * The task that TaskCompletionSource hands out: completes once with a result, a failure or a
 * cancellation, and then delivers that outcome to every listener, added before or after.
 */
final class CompletableTask extends Task {
    /**
     * Guards complete, result and exception; each holder has its own separate lock.
     */
    private final Object lock = new Object();
    private final ListenerQueue listeners = new ListenerQueue();
    private boolean complete;
    /**
     * Volatile so isCanceled can read it without taking the lock; it is still written under the
     * lock.
     */
    private volatile boolean canceled;
    /**
     * May be null even on success, since setResult accepts null.
     */
    private Object result;
    private Exception exception;

    @Override
    public final Task addOnCanceledListener(Executor executor, OnCanceledListener onCanceledListener) {
        this.listeners.add(new CanceledListenerHolder(executor, onCanceledListener));
        drainIfComplete();
        return this;
    }

    @Override
    public final Task addOnCompleteListener(Activity activity, OnCompleteListener onCompleteListener) {
        // The holder is built before registration so TaskStopCallback can cancel that exact
        // holder.
        CompleteListenerHolder holder = new CompleteListenerHolder(TaskExecutors.mainThread, onCompleteListener);
        this.listeners.add(holder);
        // The listener is dropped when the activity stops, so it never reaches a stopped activity.
        TaskStopCallback.getInstance(activity).addListener(holder);
        drainIfComplete();
        return this;
    }

    @Override
    public final Task addOnCompleteListener(Executor executor, OnCompleteListener onCompleteListener) {
        this.listeners.add(new CompleteListenerHolder(executor, onCompleteListener));
        drainIfComplete();
        return this;
    }

    @Override
    public final Task addOnCompleteListener(OnCompleteListener onCompleteListener) {
        return addOnCompleteListener(TaskExecutors.mainThread, onCompleteListener);
    }

    @Override
    public final Task addOnFailureListener(Executor executor, OnFailureListener onFailureListener) {
        this.listeners.add(new ExceptionListenerHolder(executor, onFailureListener));
        drainIfComplete();
        return this;
    }

    @Override
    public final Task addOnFailureListener(OnFailureListener onFailureListener) {
        return addOnFailureListener(TaskExecutors.mainThread, onFailureListener);
    }

    @Override
    public final Task addOnSuccessListener(Executor executor, OnSuccessListener onSuccessListener) {
        this.listeners.add(new SuccessListenerHolder(executor, onSuccessListener));
        drainIfComplete();
        return this;
    }

    @Override
    public final Task addOnSuccessListener(OnSuccessListener onSuccessListener) {
        return addOnSuccessListener(TaskExecutors.mainThread, onSuccessListener);
    }

    @Override
    public final Task continueWith(Executor executor, Continuation continuation) {
        // Returns the new task, not this one, so each continueWith adds a link to the chain.
        CompletableTask next = new CompletableTask();
        this.listeners.add(new ContinuationHolder(executor, continuation, next, false));
        drainIfComplete();
        return next;
    }

    @Override
    public final Task continueWithTask(Executor executor, Continuation continuation) {
        CompletableTask next = new CompletableTask();
        this.listeners.add(new ContinuationHolder(executor, continuation, next, true));
        drainIfComplete();
        return next;
    }

    @Override
    public final Task continueWith(Continuation continuation) {
        return continueWith(TaskExecutors.mainThread, continuation);
    }

    @Override
    public final Exception getException() {
        // No completion check: the value is null while running, after success and after
        // cancellation.
        synchronized (this.lock) {
            return this.exception;
        }
    }

    @Override
    public final Object getResult() {
        synchronized (this.lock) {
            // The checks run in this order: not complete, then canceled, then failed; a successful
            // task may return null.
            checkComplete();
            if (this.canceled) {
                throw new CancellationException("Task is already canceled.");
            }
            if (this.exception != null) {
                throw new WrappedTaskException(this.exception);
            }
            return this.result;
        }
    }

    @Override
    public final Object getResult(Class cls) {
        synchronized (this.lock) {
            checkComplete();
            if (this.canceled) {
                throw new CancellationException("Task is already canceled.");
            }
            // A failure of the given type is thrown as is; any other stays wrapped.
            if (cls.isInstance(this.exception)) {
                // rethrow throws the stored exception itself, even a checked one. Example: a
                // failure with IOException and cls IOException.class throws that IOException; with
                // IllegalStateException.class it arrives wrapped.
                throw CompletableTask.<RuntimeException>rethrow(this.exception);
            }
            if (this.exception != null) {
                throw new WrappedTaskException(this.exception);
            }
            return this.result;
        }
    }

    @Override
    public final boolean isCanceled() {
        return this.canceled;
    }

    @Override
    public final boolean isComplete() {
        synchronized (this.lock) {
            return this.complete;
        }
    }

    @Override
    public final boolean isSuccessful() {
        synchronized (this.lock) {
            // A canceled task has no exception, but it still does not count as successful.
            return this.complete && !this.canceled && this.exception == null;
        }
    }

    @Override
    public final Task onSuccessTask(Executor executor, ConfirmDialog continuation) {
        CompletableTask next = new CompletableTask();
        // The new task is handed to the bridge, which is queued like any other holder.
        this.listeners.add(new ContinuationTaskBridge(executor, continuation, next));
        drainIfComplete();
        return next;
    }

    public final void setResult(Object obj) {
        synchronized (this.lock) {
            // Throws DuplicateCompletionException if any outcome was already set, a cancellation
            // included.
            checkNotComplete();
            this.complete = true;
            this.result = obj;
        }
        // Called after the lock is released, so listeners on other threads can query this task
        // without blocking.
        this.listeners.drain(this);
    }

    public final boolean trySetResult(Object obj) {
        synchronized (this.lock) {
            // The check and the set share one lock, so of two racing completions only one
            // succeeds.
            if (this.complete) {
                return false;
            }
            this.complete = true;
            this.result = obj;
        }
        this.listeners.drain(this);
        return true;
    }

    public final void setException(Exception exc) {
        // A null exception is rejected before the lock is taken, and the task stays incomplete.
        if (exc == null) {
            throw new NullPointerException("Exception must not be null");
        }
        synchronized (this.lock) {
            checkNotComplete();
            this.complete = true;
            this.exception = exc;
        }
        this.listeners.drain(this);
    }

    public final boolean trySetException(Exception exc) {
        if (exc == null) {
            throw new NullPointerException("Exception must not be null");
        }
        synchronized (this.lock) {
            if (this.complete) {
                return false;
            }
            this.complete = true;
            this.exception = exc;
        }
        this.listeners.drain(this);
        return true;
    }

    /**
     * Cancels the task unless it is already complete; returns whether it did.
     */
    public final boolean markCanceled() {
        synchronized (this.lock) {
            if (this.complete) {
                return false;
            }
            this.complete = true;
            // complete is set as well, so later set calls throw and try calls return false.
            this.canceled = true;
        }
        this.listeners.drain(this);
        return true;
    }

    private void checkComplete() {
        if (!this.complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
    }

    private void checkNotComplete() {
        if (this.complete) {
            throw DuplicateCompletionException.create(this);
        }
    }

    // Listeners added after completion are delivered at once.
    private void drainIfComplete() {
        synchronized (this.lock) {
            // The holder was queued before this check, so a completion racing with the add still
            // reaches it through its own drain or through this one.
            if (!this.complete) {
                return;
            }
        }
        this.listeners.drain(this);
    }

    /**
     * The cast is erased, so T only satisfies the compiler: the original Throwable is thrown
     * unchanged without a throws clause.
     */
    private static <T extends Throwable> T rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Calls a completion listener once the task completes, whatever the outcome.
     */
    private static final class CompleteListenerHolder implements CompletionListener {
        private final Executor executor;
        private OnCompleteListener listener;
        private final Object lock = new Object();

        CompleteListenerHolder(Executor executor, OnCompleteListener listener) {
            this.executor = executor;
            this.listener = listener;
        }

        @Override
        public final void cancel() {
            synchronized (this.lock) {
                this.listener = null;
            }
        }

        @Override
        public final void onComplete(Task task) {
            synchronized (this.lock) {
                // Checked again on the executor, so a cancel between queueing and running drops
                // the call.
                if (this.listener == null) {
                    return;
                }
            }
            this.executor.execute(() -> {
                synchronized (this.lock) {
                    if (this.listener != null) {
                        // Runs inside the holder's lock, so cancel waits for a running callback to
                        // finish.
                        this.listener.onComplete(task);
                    }
                }
            });
        }
    }

    /**
     * Calls a cancellation listener if the task was canceled.
     */
    private static final class CanceledListenerHolder implements CompletionListener {
        private final Executor executor;
        private OnCanceledListener listener;
        private final Object lock = new Object();

        CanceledListenerHolder(Executor executor, OnCanceledListener listener) {
            this.executor = executor;
            this.listener = listener;
        }

        @Override
        public final void cancel() {
            synchronized (this.lock) {
                this.listener = null;
            }
        }

        @Override
        public final void onComplete(Task task) {
            // Success or failure never reaches this listener; it returns before using the
            // executor.
            if (!task.isCanceled()) {
                return;
            }
            synchronized (this.lock) {
                if (this.listener == null) {
                    return;
                }
            }
            this.executor.execute(() -> {
                synchronized (this.lock) {
                    if (this.listener != null) {
                        this.listener.onCanceled();
                    }
                }
            });
        }
    }

    /**
     * Runs a Continuation on the finished task and completes the next task with what it gives:
     * its value (continueWith) or the outcome of the task it returns (continueWithTask).
     */
    private static final class ContinuationHolder implements CompletionListener {
        private final Executor executor;
        private final Continuation continuation;
        private final CompletableTask next;
        private final boolean returnsTask;

        ContinuationHolder(Executor executor, Continuation continuation, CompletableTask next, boolean returnsTask) {
            this.executor = executor;
            this.continuation = continuation;
            this.next = next;
            this.returnsTask = returnsTask;
        }

        @Override
        public final void cancel() {
            // A continuation can't be detached, because the next task depends on it.
            throw new UnsupportedOperationException();
        }

        @Override
        public final void onComplete(Task task) {
            // Always dispatched, whatever the outcome; run decides what to do with it.
            this.executor.execute(() -> run(task));
        }

        private void run(Task task) {
            // continueWith carries a cancellation through without running the continuation.
            if (!this.returnsTask && task.isCanceled()) {
                this.next.markCanceled();
                return;
            }
            Object value;
            try {
                // continueWithTask reaches this line even when the task was canceled, and the
                // continuation then sees the canceled task.
                value = this.continuation.then(task);
            } catch (WrappedTaskException e) {
                // Unwraps what getResult added. Example: the source failed with IOException and
                // the continuation calls getResult; next then fails with the IOException, not with
                // the wrapper.
                this.next.setException(e.getCause() instanceof Exception ? (Exception) e.getCause() : e);
                return;
            } catch (Exception failure) {
                // Only Exceptions are caught; an Error from the continuation propagates on the
                // executor's thread.
                this.next.setException(failure);
                return;
            }
            if (!this.returnsTask) {
                // continueWith's result is the continuation's value, null included.
                this.next.setResult(value);
                return;
            }
            if (value == null) {
                // A continuation given to continueWithTask must return a task; null fails next
                // rather than leaving it pending.
                this.next.setException(new NullPointerException("Continuation returned null"));
                return;
            }
            Task inner = (Task) value;
            // next takes on the inner task's outcome once that task completes, delivered on
            // callbackExecutor.
            inner.addOnCompleteListener(TaskExecutors.callbackExecutor, done -> {
                if (done.isCanceled()) {
                    this.next.markCanceled();
                } else if (done.isSuccessful()) {
                    this.next.setResult(done.getResult());
                } else {
                    this.next.setException(done.getException());
                }
            });
        }
    }
}
