/*
 * Builds one serial executor over a thread executor passed in by the caller. It exposes that
 * executor both directly and as the scope object wrapped by ExecutorDispatchers. Main-thread work
 * is posted to a Handler bound to the main Looper.
 */
package app.concurrent;

import android.os.Handler;
import android.os.Looper;

import db.ExecutorDispatchers;
import db.StringUtils;

import java.util.concurrent.Executor;

import serial.SerialExecutorImpl;

public class DefaultAppExecutors implements AppExecutors {
    private final StringUtils scope;
    private final SerialExecutorImpl serialExecutor;
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Work is posted, not run inline, so it runs later on the main thread even when submitted from
     * the main thread.
     */
    private final Executor mainExecutor = new Executor() {
        @Override
        public void execute(Runnable runnable) {
            DefaultAppExecutors.this.mainHandler.post(runnable);
        }
    };

    public DefaultAppExecutors(Executor threadExecutor) {
        SerialExecutorImpl serialDispatcher = new SerialExecutorImpl(threadExecutor);
        this.serialExecutor = serialDispatcher;
        // The scope wraps this same SerialExecutorImpl instance, so getCoroutineScope and
        // getSerialExecutor both reach one serial executor.
        this.scope = ExecutorDispatchers.wrap(serialDispatcher);
    }

    @Override
    public StringUtils getCoroutineScope() {
        return this.scope;
    }

    @Override
    public Executor getMainExecutor() {
        return this.mainExecutor;
    }

    @Override
    public SerialExecutorImpl getSerialExecutor() {
        return this.serialExecutor;
    }
}
