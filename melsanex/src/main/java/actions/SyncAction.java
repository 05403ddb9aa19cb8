/*
 * Base of the queued actions. Each one records a millisecond timestamp, by default its
 * construction time, and a clearFirst flag that subclasses set, and applies itself to a trading
 * service in consume.
 */
package actions;

import com.melsanex.platform.service.srvc.TradingService;

public abstract class SyncAction {
  private long timestamp;
  protected boolean clearFirst = false;

  public SyncAction() {
    this(System.currentTimeMillis());
  }

  public SyncAction(long ts) {
    timestamp = ts;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public boolean getClearFirst() {
    return clearFirst;
  }

  public abstract void consume(TradingService service);
}
