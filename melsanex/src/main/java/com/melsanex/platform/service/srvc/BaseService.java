/*
 * Base for services whose subclasses fill hooks. TradingService's subscription changes go to
 * subscribe, account and position refreshes go to refreshAccount, and an order refresh runs
 * loadOrders, then loadTradeHistory. A drop reported by sessionLost sets reconnecting. Later,
 * doWakeup or ensureReady check wantsReconnect and call reconnect, which disconnects and logs in
 * again with the kept login request. execute runs requests one at a time under one lock, while
 * sendThrottled queues messages on a single daemon thread.
 */
package com.melsanex.platform.service.srvc;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.MWException;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.service.AppServices;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A connection whose subclass logs in with connect(Request, boolean) itself and names its hooks
 * after the service's calls: subscribe for the ticker changes and refreshAccount, loadOrders and
 * loadTradeHistory for the refresh. A session that drops is opened again by the keep-alive
 * (doWakeup) when the service is reconnectable.
 */
public abstract class BaseService extends TradingService
{
  /** Set when the session dropped, until the keep-alive has opened it again. */
  protected volatile boolean reconnecting = false;
  /**
   * Shared by every execute call of this instance, so its requests never overlap. The lock is held
   * for the whole run, so a slow request holds up the rest.
   */
  private final Object requestLock = new Object();
  /**
   * One daemon thread per service keeps the queue in order and does not keep the process alive at
   * exit.
   */
  private final ExecutorService sender = Executors.newSingleThreadExecutor(r ->
  {
    Thread t = new Thread(r, getClass().getSimpleName() + " Sender");
    t.setDaemon(true);
    return t;
  });

  public BaseService(ServiceContext context)
  {
    super(context);
  }

  @Override
  protected void updateSubscriptions(List added, List removed, List depthAdded, List depthRemoved, List extraAdded, List extraRemoved)
  {
    // Hands the lists to subscribe unchanged and in the same order; subclasses override subscribe
    // rather than this.
    subscribe(added, removed, depthAdded, depthRemoved, extraAdded, extraRemoved);
  }

  /** Subscribes and unsubscribes quotes, depth and options. */
  protected void subscribe(List liveSubs, List unsubTicks, List marketDepth, List unsubDepth, List optionSubs, List unsubOptions) {}

  @Override
  public void refreshAccountData() { refreshAccount(); }

  /** The service's holdings are the account's balances, which refreshAccount loads. */
  @Override
  public void refreshPositionData() { refreshAccount(); }

  @Override
  public void refreshOrderData()
  {
    try
    {
      // Orders load before trade history. If loadOrders throws, trade history is skipped and the
      // error is only printed.
      loadOrders();
      loadTradeHistory();
    }
    catch (MWException e) { e.printStackTrace(); }
  }

  public void refreshAccount() {}
  public void loadOrders() throws MWException {}
  public void loadTradeHistory() {}

  // The session

  /** True when the session is up and has not dropped since. */
  protected boolean isSessionValid() { return connected && !reconnecting; }

  /** Readies a session that has just been opened: it has not dropped, and its accounts, orders and trades are loaded. */
  protected void initialize()
  {
    // Cleared before the loads, so isSessionValid can report true while they run if connected is
    // set.
    reconnecting = false;
    refreshAccount();
    refreshOrderData();
  }

  /** Drops what the session loaded: its accounts and loading states. */
  protected void clearState() { reset(); }

  public boolean isReconnecting() { return reconnecting; }

  /** The session dropped (its socket closed unasked): the keep-alive is to open it again. */
  public void sessionLost()
  {
    // A drop while not connected, or during a disconnect that was asked for, is ignored, so a
    // logout does not lead to a reconnect.
    if (connected && !disconnecting) reconnecting = true;
  }

  protected boolean isReconnectable() { return false; }
  /** How often a reconnect tries to log in before it gives up until the next wake-up. */
  protected int getMaxRetries() { return 1; }

  /** True when the session dropped and the service may and can log in again. */
  protected boolean wantsReconnect()
  {
    // All five must hold: the drop flag, a subclass that allows reconnecting, a kept login
    // request, no disconnect under way, and no application shutdown.
    return reconnecting && isReconnectable() && loginRequest != null && !disconnecting && !AppServices.isShuttingDown();
  }

  /** Called by the keep-alive: opens a dropped session again. */
  protected void doWakeup()
  {
    if (wantsReconnect()) reconnect();
  }

  /** Ends what is left of the session and logs in again with the last login, up to getMaxRetries times. */
  protected void reconnect()
  {
    // Math.max makes at least one attempt, even when getMaxRetries returns zero or less. Each
    // attempt first closes whatever remains, then logs in with keepCredentials false.
    for (int i = 0; i < Math.max(1, getMaxRetries()); i++)
    {
      try
      {
        disconnect();
        if (connect(loginRequest, false))
        {
          // The first successful login ends the loop at once and tells AppServices.
          AppServices.serviceReconnected(this);
          return;
        }
      }
      catch (Exception e) { CommonUtil.logger.warning("BaseService::reconnect() " + this + ": " + CommonUtil.messageOf(e)); }
    }
    // Every attempt failed or threw, so the flag stays set and the next doWakeup or ensureReady
    // tries again.
    reconnecting = true;
  }

  /** Logs in again first when the session dropped. */
  protected void ensureReady()
  {
    // Runs on the caller's thread, so a caller waits for the whole reconnect, with all its
    // retries, before its request goes out.
    if (wantsReconnect()) reconnect();
  }

  // Feeds and calls

  /** Counts the tickers among those the service streams quotes for. */
  protected void prepareTickers(List tickers)
  {
    // Every element must be a LiveTicker; any other element throws ClassCastException partway
    // through the list.
    for (Object t : tickers) addLiveTicker((LiveTicker)t);
  }

  /** The first data of the ticker is in: its views redraw every value. */
  protected void markTickerLoaded(LiveTicker ticker) { ticker.notifyAllProperties(); }

  /** Runs a request of the service; requests run one at a time. */
  protected void execute(Runnable request)
  {
    // The request runs on the calling thread while the lock is held, so a request that calls
    // execute again from another thread would wait for this one.
    synchronized (requestLock) { request.run(); }
  }

  /**
   * Sends a message on the service's sending thread once the throttle lets it, so the caller does
   * not wait; messages go out in the order they were given.
   */
  protected void sendThrottled(Throttle throttle, Runnable send)
  {
    sender.execute(() ->
    {
      // A failure is logged and swallowed, so one failing message does not stop the ones queued
      // behind it.
      try { runWithThrottle(throttle, send); }
      catch (Exception e) { CommonUtil.logger.warning("BaseService::send() " + this + ": " + CommonUtil.messageOf(e)); }
    });
  }
}
