/*
 * Keeps one process-wide ExecutorFactory in a volatile static field, initially the private
 * default, and returns it through getFactory. The default factory's executors each wrap a
 * one-thread pool built from the caller's ThreadFactory, so tasks given to one executor run one at
 * a time in submission order.
 */
package app.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Provider for the singleton ExecutorFactory.
 */
public abstract class ExecutorProvider {
  /**
   * The default factory
   */
  private static final ExecutorFactory defaultFactory = new DefaultExecutorFactory();

  /**
   * The current factory
   */
  private static volatile ExecutorFactory factory = defaultFactory;

  /**
   * Getter for the current factory
   *
   * @return get the current factory
   */
  public static ExecutorFactory getFactory() {
    return factory;
  }


  private static class DefaultExecutorFactory implements ExecutorFactory {

    @Override
    public ExecutorService createExecutor(ThreadFactory threadFactory,
        ExecutorCallback callback) {
      return newPool(1, threadFactory, callback);
    }

    public ExecutorService newPool(int minSize, ThreadFactory threadFactory,
        ExecutorCallback callback) {
      // Equal core and maximum sizes plus an unbounded queue mean extra tasks wait in the queue
      // and the pool never grows.
      ThreadPoolExecutor threadService = new ThreadPoolExecutor(minSize, minSize,
          60L, TimeUnit.SECONDS,
          new LinkedBlockingQueue<Runnable>(),
          threadFactory);
      // Idle core threads end after 60 seconds, so an unused executor holds no thread.
      threadService.allowCoreThreadTimeOut(true);

      // The wrapper exposes only ExecutorService methods, so callers cannot cast back and resize
      // the pool.
      return Executors.unconfigurableExecutorService(threadService);
    }
  }

}
