/*
 * Each row listens to its call and put tickers and fires their events again under prefixed names.
 * getProperty answers the same names by stripping the prefix and asking the ticker. A "bidPrice"
 * event on the call ticker comes out as "callBidPrice", and getProperty("callBidPrice") reads
 * "bidPrice" from that ticker. destroy takes the listeners off the tickers when the row is
 * dropped.
 */
package com.melsanex.platform.databean;

import app.bean.ObservableBean;

import java.beans.PropertyChangeListener;

/**
 * A row of the option chain: the call and the put of one strike. The columns read the quotes of
 * either side under the side's prefix ("callBidPrice" is the bid price of the call's ticker,
 * "putPnl" the open profit of the put), and hear of their changes under the same names.
 */
public class CallPutOption extends ObservableBean
{
  private final double strikePrice;
  private final LiveTicker callTicker, putTicker;
  private final PropertyChangeListener callListener = e -> firePropertyChange("call" + capitalize(e.getPropertyName()), e.getOldValue(), e.getNewValue());
  private final PropertyChangeListener putListener = e -> firePropertyChange("put" + capitalize(e.getPropertyName()), e.getOldValue(), e.getNewValue());

  public CallPutOption(double strikePrice, LiveTicker callTicker, LiveTicker putTicker)
  {
    this.strikePrice = strikePrice;
    this.callTicker = callTicker;
    this.putTicker = putTicker;
    if (callTicker != null) callTicker.addPropertyChangeListener(callListener);
    if (putTicker != null) putTicker.addPropertyChangeListener(putListener);
  }

  public double getStrikePrice() { return strikePrice; }
  public LiveTicker getCallTicker() { return callTicker; }
  public LiveTicker getPutTicker() { return putTicker; }

  @Override
  public Object getProperty(String key)
  {
    LiveTicker t = key.startsWith("call") ? callTicker : key.startsWith("put") ? putTicker : null;
    // Keys without a prefix, or for a side with no ticker, go to the bean's own properties.
    if (t == null) return super.getProperty(key);
    String name = key.substring(key.startsWith("call") ? 4 : 3);
    // "Pnl" is read from getUnrealizedPnL instead of by name.
    if (name.equals("Pnl")) return t.getUnrealizedPnL();
    return t.getProperty(Character.toLowerCase(name.charAt(0)) + name.substring(1));
  }

  /** Stops following the two tickers. */
  @Override
  public void destroy()
  {
    if (callTicker != null) callTicker.removePropertyChangeListener(callListener);
    if (putTicker != null) putTicker.removePropertyChangeListener(putListener);
    super.destroy();
  }

  private static String capitalize(String s)
  {
    // A null or empty name gives "", so the event is named just "call" or "put".
    return s == null || s.isEmpty() ? "" : Character.toUpperCase(s.charAt(0)) + s.substring(1);
  }
}
