/*
 * Holds two pools shared by the whole program: a growing pool that runs the work and a two-thread
 * timer that only waits out delays. Every piece of work is wrapped so that a throw is logged
 * instead of ending its thread. The enabled flag turns both entry points into no-ops after
 * shutdown.
 */
package com.melsanex.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs work off the calling thread, now or after a delay, on daemon threads.
 */
public class AsyncRunner {
  /** True until shutdown(); afterwards work is no longer taken. */
  public static volatile boolean enabled = true;

  private static final ExecutorService executor = Executors.newCachedThreadPool(threads("AsyncRunner"));
  private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2, threads("AsyncRunner-timer"));

  private static ThreadFactory threads(String name) {
    AtomicInteger count = new AtomicInteger();
    return r -> {
      // Each pool numbers its threads from 1, as "AsyncRunner-1", "AsyncRunner-2" and so on.
      Thread t = new Thread(r, name + "-" + count.incrementAndGet());
      t.setDaemon(true);
      return t;
    };
  }

  /** Logs what a piece of work throws, so the thread goes on. */
  private static Runnable guarded(Runnable r) {
    return () -> {
      try {
        r.run();
      } catch (Throwable t) {
        CommonUtil.logger.warning("AsyncRunner: " + CommonUtil.messageOf(t));
        t.printStackTrace();
      }
    };
  }

  /** Runs the work on another thread now; null once shut down. */
  public static Future<?> execute(Runnable r) {
    // Callers get null rather than an exception after shutdown, so they must allow for it.
    if (!enabled) return null;
    return executor.submit(guarded(r));
  }

  /** Runs the work once, on another thread, after the delay in milliseconds; null once shut down. */
  public static ScheduledFuture<?> schedule(Runnable r, long delayMillis) {
    if (!enabled) return null;
    // The timer thread only hands the work on to the main pool, so long work never holds one of
    // the two timer threads; a negative delay runs at once.
    return scheduler.schedule(() -> executor.execute(guarded(r)), Math.max(0, delayMillis), TimeUnit.MILLISECONDS);
  }

  /** Stops taking work and drops what waits. */
  public static void shutdown() {
    enabled = false;
    // Delayed work still waiting is dropped, while work already in the main pool may finish.
    scheduler.shutdownNow();
    executor.shutdown();
  }
}
