/*
 * Batches UI updates posted from worker threads and runs each batch in one UIUtil.runLater call
 * from a background loop. Callers queue plain tasks with post, deduplicated tasks or properties
 * with postAndReplace, and deduplicated urgent tasks with postAndReplaceHighPriority. Each queue
 * is a list guarded by locking that list, and the deduplicated queues pair it with a set that is
 * cleared together with it. On each pass, about every 10 ms, the loop drains the plain and
 * high-priority queues. It drains the two replaceable queues only once the configured interval has
 * passed, and runs replaceable tasks, then properties, then plain, then high-priority items.
 */
package com.melsanex.platform.databean.cell;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.AppConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class exists in order to post updates to the main UI from non UI thread without waiting.
 * The UIUpdater class allows one to replace updates in the queue.  A replaceable task that is already
 * waiting in the queue is not queued again until the next pass.
 */
public class UIUpdater {
  /** An update that runs on the UI thread when the updater drains its queues. */
  public interface Task {
    void doUpdate();
  }

  /**
   * Sets the run flag and starts the loop on a thread named "UIUpdater"; nothing posted runs until
   * this is called.
   */
  public static void start() {
    keepRunning = true;
    CommonUtil.startThread("UIUpdater", () -> {
      while (keepRunning) {
        try {
          List updateSet = null;
          // Replaceable items are drained at most once per AppConfig.getUpdateInterval() ms, and
          // in between they keep merging duplicates; with an interval of 250, repeated posts of
          // one task within that window run once.
          if (System.currentTimeMillis() - lastUpdate >= AppConfig.getUpdateInterval()) {
            lastUpdate = System.currentTimeMillis();
            synchronized(replaceAbleUpdates) {
              if (!replaceAbleUpdates.isEmpty()) {
                updateSet = new ArrayList(replaceAbleUpdates);
                replaceAbleUpdates.clear();
                // Clearing the set with the list lets the same task be queued again for the next
                // batch.
                uniqueUpdates.clear();
              }
            }
            synchronized(replaceAbleProperties) {
              if (!replaceAbleProperties.isEmpty()) {
                if (updateSet != null)
                  updateSet.addAll(replaceAbleProperties);
                else
                  updateSet = new ArrayList(replaceAbleProperties);
                replaceAbleProperties.clear();
                uniqueProperties.clear();
              }

            }
          }
          // Plain and high-priority queues are drained on every pass, whether or not the interval
          // has elapsed.
          synchronized(updates) {
            if (!updates.isEmpty()) {
              if (updateSet != null)
                updateSet.addAll(updates);
              else
                updateSet = new ArrayList(updates);
              updates.clear();
            }
          }

          synchronized(highPriorityUpdates) {
            if (!highPriorityUpdates.isEmpty()) {
              if (updateSet == null)
                updateSet = new ArrayList(highPriorityUpdates);
              else
                updateSet.addAll(highPriorityUpdates);
              highPriorityUpdates.clear();
              uniqueHighPriorityUpdates.clear();
            }
          }

          if (updateSet != null) {
            // The lambda needs an effectively final variable; this local shadows the static
            // updates field.
            List updates = updateSet;
            // The whole batch runs inside one UI-thread callback, in the order it was collected.
            UIUtil.runLater(() -> {
              for (Task update : (List<Task>) updates) {
                update.doUpdate();
              }
            });
          }

        }
        finally {
          try {
            // The sleep sits in finally so it follows every pass; an exception from a pass still
            // propagates after it and leaves the loop.
            Thread.sleep(10);
          }
          catch (Exception e) {}
        }
      }
    });
  }


  /**
   * Only clears the flag; the thread finishes its current pass and sleep before the loop exits.
   */
  public static void stop() {
    keepRunning = false;
  }


  /**
   * Plain queue with no deduplication, so posting one task twice runs it twice.
   */
  private static List updates = new ArrayList();
  /**
   * Each replaceable list is paired with a set holding the same items, and both change only under
   * the list's lock.
   */
  private static List replaceAbleUpdates = new ArrayList();
  private static Set uniqueUpdates = new HashSet();

  private static List highPriorityUpdates = new ArrayList();
  private static Set uniqueHighPriorityUpdates = new HashSet();

  private static List replaceAbleProperties = new ArrayList();
  private static Set uniqueProperties = new HashSet();
  private static boolean keepRunning = true;
  private static long lastUpdate = 0L;
  /**
   * Starts at -1 so the first oversize warning is always logged.
   */
  private static long lastWarning = -1L;

  public static void post(Task task) {
    synchronized(updates) {
      updates.add(task);
    }
  }


  public static void postAndReplace(BaseProperty property) {
    synchronized(replaceAbleProperties) {
      // Membership uses equals and hashCode; a duplicate already waiting is dropped and the
      // earlier entry keeps its place.
      if (!uniqueProperties.contains(property)) {
        uniqueProperties.add(property);
        replaceAbleProperties.add(property);
      }
    }
  }


  public static void postAndReplace(Task task) {
    synchronized(replaceAbleUpdates) {
      if (!uniqueUpdates.contains(task)) {
        // Past 500 waiting items, clearUpdates empties both the regular and high-priority task
        // queues, so this task is queued alone.
        if (replaceAbleUpdates.size() > 500) { // emergency case
          clearUpdates();
        }
        uniqueUpdates.add(task);
        replaceAbleUpdates.add(task);
      }
    }
  }


  public static void postAndReplaceHighPriority(Task task) {
    synchronized(highPriorityUpdates) {
      if (!uniqueHighPriorityUpdates.contains(task)) {
        if (highPriorityUpdates.size() > 500) { // emergency case
          clearUpdates();
        }
        uniqueHighPriorityUpdates.add(task);
        highPriorityUpdates.add(task);
      }
    }
  }


  private static void clearUpdates() {
    // Logging and the stack dump are limited to once per 60000 ms; the queues are cleared on every
    // call.
    if (System.currentTimeMillis() - lastWarning > 1000 * 60) {
      lastWarning = System.currentTimeMillis();
      CommonUtil.logger.warning("UIUpdater::postAndReplace() queue too large, regular: " + replaceAbleUpdates.size() + " high priority: " + highPriorityUpdates.size() + " resetting.");
      CommonUtil.dumpStack();
    }

    uniqueHighPriorityUpdates.clear();
    highPriorityUpdates.clear();
    uniqueUpdates.clear();
    replaceAbleUpdates.clear();
  }

}
