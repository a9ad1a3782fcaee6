/*
 * Contract for getting the app's main-thread executor, its serial executor and a scope object,
 * with a default method that submits work to the serial executor.
 */
package app.concurrent;

import db.StringUtils;

import java.util.concurrent.Executor;

public interface AppExecutors {
    default void executeOnSerial(Runnable runnable) {
        getSerialExecutor().execute(runnable);
    }

    StringUtils getCoroutineScope();

    Executor getMainExecutor();

    SerialExecutor getSerialExecutor();
}
