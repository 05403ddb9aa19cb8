/*
 * Runs feed work one item at a time on a single daemon thread, fed by an unbounded queue. The
 * socket side calls post, while start and stop, both synchronized, create and retire the thread.
 * The volatile thread field is the switch that both sides read.
 */
package coinbase;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.service.ServiceConsumer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Works off the feed's messages on a thread of its own, in the order they arrived, so the socket's
 * reading thread never waits on the quote, depth and order updates. Started when the service
 * connects and stopped when it disconnects; messages posted while it is stopped are dropped.
 */
class CoinbaseConsumer extends ServiceConsumer
{
  private final CoinbaseService service;
  private final String name;
  private final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
  private volatile Thread thread;

  CoinbaseConsumer(CoinbaseService service, String name)
  {
    this.service = service;
    this.name = name;
  }

  /**
   * Queues the work; true when the consumer is running and took it.
   */
  boolean post(Runnable work)
  {
    // False while stopped, so the caller can run the work itself.
    if (thread == null) return false;
    return queue.offer(work);
  }

  public synchronized void start()
  {
    if (thread != null) return;
    // Work left over from an earlier run is dropped before the new thread begins.
    queue.clear();
    Thread t = new Thread(this::consume, name);
    t.setDaemon(true);
    // Set before t.start() so that consume's loop finds itself as the current thread; if it were
    // set afterwards, the loop could end at once.
    thread = t;
    t.start();
  }

  public synchronized void stop()
  {
    Thread t = thread;
    // The field is cleared first so the loop ends after the current item, and the interrupt wakes
    // a thread blocked in take.
    thread = null;
    if (t != null) t.interrupt();
    queue.clear();
  }

  private void consume()
  {
    Thread me = Thread.currentThread();
    // A thread replaced by a restart finds another thread here and ends, even if it missed its
    // interrupt.
    while (thread == me)
    {
      try
      {
        queue.take().run();
      }
      catch (InterruptedException e)
      {
        return;
      }
      catch (Exception e)
      {
        // One bad message must not end the feed.
        CommonUtil.logger.warning("CBConsumer::consume() " + service + ": " + CommonUtil.messageOf(e));
      }
    }
  }
}
