/*
 * Abstract asynchronous result with three end states: success, failure and cancellation. Callers
 * attach success, failure, cancel or completion listeners, optionally with an executor or an
 * Activity. They chain follow-up work with continueWith, continueWithTask and onSuccessTask. Every
 * add and chain method returns a Task, so calls can be strung together.
 */
package app.tasks;

import android.app.Activity;

import java.util.concurrent.Executor;

public abstract class Task {
    public abstract Task addOnCanceledListener(Executor executor, OnCanceledListener onCanceledListener);

    public abstract Task addOnCompleteListener(Activity activity, OnCompleteListener onCompleteListener);

    public abstract Task addOnCompleteListener(Executor executor, OnCompleteListener onCompleteListener);

    public abstract Task addOnCompleteListener(OnCompleteListener onCompleteListener);

    public abstract Task addOnFailureListener(Executor executor, OnFailureListener onFailureListener);

    public abstract Task addOnFailureListener(OnFailureListener onFailureListener);

    public abstract Task addOnSuccessListener(Executor executor, OnSuccessListener onSuccessListener);

    public abstract Task addOnSuccessListener(OnSuccessListener onSuccessListener);

    public abstract Task continueWith(Executor executor, Continuation continuation);

    public abstract Task continueWithTask(Executor executor, Continuation continuation);

    public abstract Task continueWith(Continuation continuation);

    public abstract Exception getException();

    public abstract Object getResult();

    public abstract Object getResult(Class cls);

    public abstract boolean isCanceled();

    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    /**
     * The continuation here is typed ConfirmDialog, the same type ContinuationTaskBridge runs.
     */
    public abstract Task onSuccessTask(Executor executor, ConfirmDialog continuation);
}
