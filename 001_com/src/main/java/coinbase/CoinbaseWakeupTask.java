package coinbase;

import com.melsanex.common.AsyncRunner;

/**
 * The service's keep-alive: every five minutes while the service is connected it lets the service
 * reconnect if it has to (doWakeup), then schedules itself again. Disconnecting clears the
 * service's task, which ends the cycle.
 */
class CoinbaseWakeupTask implements Runnable
{
  static final long INTERVAL = 300 * 1000;

  private final CoinbaseService service;

  CoinbaseWakeupTask(CoinbaseService service)
  {
    this.service = service;
  }

  @Override
  public void run()
  {
    if (service.keepAliveTask == null) return;
    try
    {
      service.doWakeup();
    }
    finally
    {
      if (service.keepAliveTask != null)
        service.keepAliveTask = AsyncRunner.schedule(this, INTERVAL);
    }
  }
}
