package com.melsanex.platform.service.srvc;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.MWException;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.common.ErrorCode;
import com.melsanex.platform.databean.MWOrder;
import com.melsanex.platform.databean.OrderDirectory;
import com.melsanex.platform.sdk.common.BarSize;
import com.melsanex.platform.service.AppServices;
import com.melsanex.platform.service.Request;
import com.melsanex.platform.service.srvc.market_data.MarketUpdate;
import actions.SyncAction;
import app.trading.Instrument2;
import app.trading.Order2;
import app.trading.OrderRequest;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public abstract class ServiceBase extends TradingService
{
  public ServiceHost host;
  private List waiters = new ArrayList();
  private Throttle throttle = null;
  private boolean active = false;

  public ServiceBase(ServiceContext context)
  {
    super(context);
    host = asHost();
    // This runs before any subclass field initializers, so overrides of needsThrottle and the two
    // limits must not depend on subclass instance state.
    if (needsThrottle())
      throttle = new Throttle(getThrottleLimit(), getThrottleBatch());
  }

  public void setHost(ServiceHost host) { this.host = host; }

  public Enums.ServiceType getServiceType() { return host.getServiceType(); }

  public boolean isConnected() { return host.isConnected(); }
  public void disconnect() { host.disconnect(); }
  public long currentTime() { return System.currentTimeMillis(); }

  public boolean isActive() { return active; }
  public void setActive(boolean active) { this.active = active; }

  public boolean isAvailable() { return true; }
  public boolean isReady() { return true; }

  public void onInit() {}
  public abstract Subscription newSubscription();
  public abstract Subscription request(Request req, Object param, boolean retry);

  public InstrumentList lookupInstrument(String symbol, String exchange, Enums.InstrumentType type, String tradingClass, String multiplier) { return new InstrumentList(Collections.EMPTY_LIST); }
  public InstrumentList lookupOptionInstrument(String symbol, Enums.InstrumentType type, String exchange, Enums.OptionType otype, Long expirationDate, Double strike, boolean requirePrice) { return new InstrumentList(Collections.EMPTY_LIST); }

  public void onBatch(List quotes, List trades, List depth, List bars, List timers, List others) {}

  public abstract BarHistory loadBars(Instrument2 instr, BarSize size, long startTime, long endTime);
  public abstract TickHistory loadTicks(Instrument2 instr, long startTime, long endTime);

  public void onConnect() {}
  public void onDisconnect() {}
  public void onRefresh() {}
  public void onPause() {}
  public void onTimer(long id) {}
  public void onDestroy() {}

  public OrderResult placeMarketOrder(OrderRequest order, float qty) {
    // A long position is closed with SELL. A flat or short position gets BUY. The sign of qty is
    // dropped.
    Enums.OrderAction action = order.getPosition() > 0 ? Enums.OrderAction.SELL : Enums.OrderAction.BUY;
    Order2 mkt = Order2.market(order.getInstrument(), order.getAccount(), action, Math.abs(qty));
    // Marked as a non-entry order, tagged, and given the trade id so the result can be tied back
    // to the trade.
    mkt.setEntryOrder(false);
    mkt.setTag(OrderDirectory.genOrderTag(mkt));
    mkt.setTradeId(order.getTradeId());
    OrderResponse resp = submitOrder(mkt);

    if (!resp.isSuccess())
      return new OrderResult(order.getTradeId(), resp.getErrorCode(), resp.getErrorMessage());
    else
      return new OrderResult(order.getTradeId());
  }

  public DepthResponse subscribeDepth(List instruments) { return new DepthResponse("Not supported"); }
  public OrderResponse submitOrder(Order2 order) { return new OrderResponse("Not supported"); }
  public OrderResponse cancelOrder(Order2 order) { return new OrderResponse("Not supported"); }

  public OrderResponse submitOrders(List orders)
  {
    final List responses = new ArrayList();
    final List tasks = new ArrayList();
    for (final Order2 o : (List<Order2>) orders)
      tasks.add((Callable<Void>) () ->
        { responses.add(cancelOrder(o)); return null; }
      );

    AppServices.invokeAll(tasks, 2*60000, false);
    for (Object o : responses)
      if (!((OrderResponse)o).isSuccess()) return (OrderResponse)o;

    return new OrderResponse();
  }

  /** Orders of the platform go to the connector's submitOrder and submitOCOOrders. */
  @Override
  public void placeOrder(MWOrder order) { submitOrder(order); }

  @Override
  public void placeOcaOrders(List orders) { submitOCOOrders(orders); }

  public abstract void submitOrder(MWOrder order);

  public void submitOCOOrders(List orders)
  {
    for (Object o : orders) submitOrder((MWOrder)o);
  }

  public OrderResponse lookupAccount(String account, String strategy) { return new OrderResponse("Not supported"); }

  public void unsubscribe(Instrument2 instr, long type) {}
  public void cancelTimer(long id) {}

  public LookupResult findAlias(String account, String alias) { return new LookupResult(false, "Not Found"); }

  public void publishEvent(MarketUpdate event) { host.publish(event); }
  public void publishEvent(SyncAction action) { host.publish(action); }

  protected boolean needsThrottle() { return false; }
  /**
   * Default limit passed to Throttle when a subclass enables throttling.
   */
  protected int getThrottleLimit() { return 1000; }
  protected int getThrottleBatch() { return 50; }

  /**
   * These three wrappers use this service's own throttle, which is null unless needsThrottle()
   * returned true.
   */
  public void runStrict(Task task) throws MWException { runStrictly(throttle, task); }
  public void runQuiet(Task task) { runQuietly(throttle, task); }
  public void runThrottled(Runnable r) { runWithThrottle(throttle, r); }

  public void runWithThrottle(Throttle throttle, Runnable r)
  {
    if (throttle != null) throttle.check();
    r.run();
  }

  public void runQuietly(Throttle throttle, Task t)
  {
    if (throttle != null) throttle.check();
    try { t.run(); } catch (Exception e) { e.printStackTrace(); }
  }

  /**
   * A MWException passes through unchanged. Any other exception is printed and rewrapped as
   * E_CALL_ACTION, carrying over only its message.
   */
  public void runStrictly(Throttle throttle, Task t) throws MWException
  {
    if (throttle != null) throttle.check();
    try { t.run(); } catch (MWException e) { throw e; } catch (Exception e) { e.printStackTrace(); throw new MWException(ErrorCode.E_CALL_ACTION, e.getMessage()); }
  }

  // Runs the task, then waits on the interned call id until notifyWaiters() or the timeout
  protected void runSynchronized(String callId, Task task)
  {
    if (throttle != null) throttle.check();
    // Interning maps equal ids to one shared monitor, so every caller waiting on the same id is
    // woken together.
    Object o = callId.trim().intern();
    try
    {
      // Registered before taking the monitor so that notifyWaiters can see this waiter.
      register(o);
      synchronized (o)
      {
        // The task runs while holding the monitor. A notify from another thread blocks until
        // wait() releases it, so a reply cannot slip in between the task and the wait.
        task.run();
        // Returns after 30 s, or on any wakeup, with no sign of which happened. Exceptions are
        // only printed.
        o.wait(30000);
      }
    }
    catch (Exception e) { e.printStackTrace(); }
    finally
    {
    unregister(o);
    }
  }

  protected void runSynchronizedDefault(String callId, Task task) throws MWException { runSynchronizedTimed(callId, 30000, task); }

  /**
   * Same wait as runSynchronized, but with the caller's timeout, and failures are thrown as
   * MWException.
   */
  protected void runSynchronizedTimed(String callId, long timeout, Task task) throws MWException
  {
    if (throttle != null) throttle.check();
    Object o = callId.trim().intern();
    try
    {
      register(o);
      synchronized (o)
      {
        task.run();
        o.wait(timeout);
      }
    }
    catch (MWException e) { throw e; }
    catch (Exception e) { e.printStackTrace(); throw new MWException(ErrorCode.E_CALL_ACTION, e.getMessage()); }
    finally
    {
    unregister(o);
    }
  }

  protected void register(Object o)       { synchronized (waiters) { waiters.add(o); }};
  protected void unregister(Object o)     { synchronized (waiters) { waiters.remove(o); }};

  /**
   * Wakes every registered waiter, whatever its call id.
   */
  public void notifyWaiters()
  {
    final List w;
    // Copies the list under its lock so the monitors below are taken without holding it, and so
    // concurrent unregister calls cannot disturb the loop.
    synchronized(waiters) { w = new ArrayList(waiters); }
    if (CommonUtil.isEmpty((Collection)w)) return;
    for (Object o : w)
      synchronized(o) { o.notifyAll(); }
  }

  protected void releaseThrottle() { if (throttle != null) throttle.check(); }

  /**
   * Returns -1 for blank or unparseable input.
   */
  public long parseDate(String dstr, DateFormat df)
  {
    if (CommonUtil.isBlank(dstr)) return -1;
    try
    {
      // DateFormat holds mutable parse state, so callers sharing one instance are serialized on
      // it.
      synchronized (df) { return df.parse(dstr).getTime(); }
    }
    catch (Exception e)
    {
      CommonUtil.logger.warning("Service::parse() bad date/time format: " + dstr + " expected: " + df.toString());
      CommonUtil.dumpStack();
      return -1;
    }
  }

  public String formatDate(Long t, DateFormat df)
  {
    // Null in gives null out.
    if (t == null) return null;
    synchronized (df) { return df.format(new Date(t)); }
  }

  public void publishEventLater(final SyncAction action) { host.publish(action); }
  public void publishEventLater(final MarketUpdate event) { host.publish(event); }

  public Instrument2 lookupContract(String key) { return host.findInstrument(key); }

}
