/*
 * One runnable reschedules itself. It shares keepAliveTask with the service, and comparing that
 * field before and after doWakeup decides whether this chain goes on.
 */
package coinbase;

import com.melsanex.common.AsyncRunner;

import java.util.concurrent.ScheduledFuture;

/**
 * The service's keep-alive: every five minutes while the service is connected it lets the service
 * reconnect if it has to (doWakeup), then schedules itself again. Disconnecting clears the
 * service's task, which ends the cycle, unless the session dropped and is still to be opened again.
 */
class CoinbaseWakeupTask implements Runnable
{
  /**
   * Five minutes, in milliseconds.
   */
  static final long INTERVAL = 300 * 1000;

  private final CoinbaseService service;

  CoinbaseWakeupTask(CoinbaseService service)
  {
    this.service = service;
  }

  @Override
  public void run()
  {
    // The task this run belongs to; null means the service cleared it, which ends the chain unless
    // a reconnect is pending.
    ScheduledFuture own = service.keepAliveTask;
    if (own == null && !service.isReconnecting()) return;
    try
    {
      service.doWakeup();
    }
    finally
    {
      // A reconnect that logged in has scheduled a task of its own; one that failed leaves the
      // session to the next wake-up.
      if (service.keepAliveTask == own || (service.keepAliveTask == null && service.isReconnecting()))
        service.keepAliveTask = AsyncRunner.schedule(this, INTERVAL);
    }
  }
}
