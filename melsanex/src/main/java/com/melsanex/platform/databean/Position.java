/*
 * Models one account's position in one instrument as an observable bean whose setters fire a
 * property change per field. On construction it subscribes to the ticker's quotes, and while open
 * it recomputes open profit and market value on each bid, ask or last change; destroy must be
 * called to unsubscribe. As an OrderListener it finds its limit and its stop or trail closing
 * orders again through OrderDirectory whenever an order of its account and instrument changes.
 */
package com.melsanex.platform.databean;

import app.bean.ObservableBean;

import listener.OrderListener;

import com.melsanex.platform.common.Enums.ServiceType;
import com.melsanex.platform.service.AppServices;

/**
 * A position of an account in an instrument: its quantity (negative when short), average and entry
 * prices, the quantity closed and the profit realized by closing it, its commission and margin, and
 * the orders that close it. The open profit and the market value follow the ticker's quotes
 * (updateUnrealizedPnL and updateMarketValue). Listeners hear of each change by property name.
 */
public class Position extends ObservableBean implements OrderListener
{
  private final String id, accountID, orderId;
  private final Ticker ticker;
  private final ConnectionID connId;
  private boolean open;
  private float quantity, avgPrice, entryPrice, avgClosePrice;
  private float closedQuantity;
  private double pnl, commission, maintenanceMargin, unrealizedPnL, marketValue;
  private long openTime, closeTime;
  private String closeOrderId, transactionId, ticket;
  /**
   * Cached by resolveOrders; each is null when no matching working order is found.
   */
  private MWOrder limitOrder, stopTrailOrder;
  /** Brings the open profit and the value up to each new quote while the position is open. */
  private final java.beans.PropertyChangeListener quoteListener = e -> {
    if (open && ("bidPrice".equals(e.getPropertyName()) || "askPrice".equals(e.getPropertyName()) || "lastPrice".equals(e.getPropertyName())))
    {
      updateUnrealizedPnL();
      updateMarketValue();
    }
  };

  /** A position reported by the service of the given type (null for the platform's own). */
  public Position(String id, String accountID, String orderId, Ticker ticker, boolean open, ServiceType service)
  {
    // Positions from the same service type share one ConnectionID built from that type, used as
    // both of the first two arguments.
    this(id, accountID, orderId, ticker, open, service == null ? null : ConnectionID.get("__" + service + "__", "__" + service + "__", service));
  }

  /** A position reported by the service with the given id. */
  public Position(String id, String accountID, String orderId, Ticker ticker, boolean open, String serviceId)
  {
    // The service id serves as both of the first two arguments, with no service type.
    this(id, accountID, orderId, ticker, open, serviceId == null ? null : ConnectionID.get(serviceId, serviceId, null));
  }

  public Position(String id, String accountID, String orderId, Ticker ticker, boolean open, ConnectionID connId)
  {
    this.id = id;
    this.accountID = accountID;
    this.orderId = orderId;
    this.ticker = ticker;
    this.open = open;
    this.connId = connId;
    // The open time defaults to the moment of construction; setOpenTime can replace it.
    openTime = System.currentTimeMillis();
    // This registration ties the position to the ticker until destroy removes the listener;
    // without that the ticker keeps the position reachable and keeps updating it.
    if (ticker != null) ticker.addPropertyChangeListener(quoteListener);
  }

  /** The position a service reported; null when its instrument is not known. */
  public static Position from(app.trading.OrderRequest p)
  {
    MWInstrument inst = MWInstrument.getByKey(p.getInstrument());
    if (inst == null) return null;
    // The service's trade id becomes the position's orderId, and the position is open exactly when
    // the reported quantity is non-zero; the quantity is set after construction, which fires a
    // quantity change.
    Position pos = new Position(p.getId(), p.getAccount(), p.getTradeId(), LiveTicker.get(inst), p.getPosition() != 0, inst.getSource());
    pos.setQuantity(p.getPosition());
    return pos;
  }

  public String getId() { return id; }
  public String getAccountID() { return accountID; }
  public Account getAccount() { return AppServices.findAccount(accountID); }
  /**
   * Falls back to the raw account id when no account with that id is found.
   */
  public String getAccountName() { Account a = getAccount(); return a == null ? accountID : a.getDisplayName(); }
  public String getOrderId() { return orderId; }
  public ConnectionID getConnId() { return connId; }
  public Ticker getTicker() { return ticker; }
  public MWInstrument getInstrument() { return ticker == null ? null : ticker.getInstrument(); }
  public String getSymbolDisplay() { return ticker == null ? null : ticker.getSymbolDisplay(); }
  public boolean isReplay() { return (id != null && id.startsWith(Account.REPLAY_PREFIX)) || (ticker != null && ticker.isReplay()); }
  /**
   * Without a ticket of its own, the position shows its id.
   */
  public String getTicket() { return ticket != null ? ticket : id; }
  public void setTicket(String t) { ticket = t; }
  public String getTransactionId() { return transactionId; }
  public void setTransactionId(String t) { transactionId = t; }

  public boolean isOpen() { return open; }
  public boolean isClosed() { return !open; }
  public void setOpen(boolean b) { boolean o = open; open = b; firePropertyChange("open", o, b); }
  public long getOpenTime() { return openTime; }
  public void setOpenTime(long t) { openTime = t; }
  public long getCloseTime() { return closeTime; }
  public void setCloseTime(long t) { closeTime = t; }
  public String getCloseOrderId() { return closeOrderId; }
  public void setCloseOrderId(String id) { closeOrderId = id; }

  public float getQuantity() { return quantity; }
  public void setQuantity(float q) { float o = quantity; quantity = q; firePropertyChange("quantity", o, q); }
  public void setQuantity(int q) { setQuantity((float)q); }
  public float getAvgPrice() { return avgPrice; }
  /** The average price; the first one set is also the entry price. */
  public void setAvgPrice(float p) { float o = avgPrice; avgPrice = p; if (entryPrice == 0) entryPrice = p; firePropertyChange("avgPrice", o, p); }
  public float getEntryPrice() { return entryPrice; }
  public float getClosedQuantity() { return closedQuantity; }
  public void setClosedQuantity(float q) { float o = closedQuantity; closedQuantity = q; firePropertyChange("closedQuantity", o, q); }
  public float getAvgClosePrice() { return avgClosePrice; }
  public void setAvgClosePrice(float p) { float o = avgClosePrice; avgClosePrice = p; firePropertyChange("avgClosePrice", o, p); }
  /** The profit realized by closing. */
  public double getPnl() { return pnl; }
  public void setPnl(double p) { double o = pnl; pnl = p; firePropertyChange("pnl", o, p); }
  /**
   * Realized profit less commission: pnl 250 and commission 4.5 give 245.5.
   */
  public double getNetPnl() { return pnl - commission; }
  public double getCommission() { return commission; }
  public void setCommission(double c) { double o = commission; commission = c; firePropertyChange("commission", o, c); }
  public double getMaintenanceMargin() { return maintenanceMargin; }
  public void setMaintenanceMargin(double m) { double o = maintenanceMargin; maintenanceMargin = m; firePropertyChange("maintenanceMargin", o, m); }
  public double getUnrealizedPnL() { return unrealizedPnL; }
  public double getMarketValue() { return marketValue; }

  /** Works out the open profit at the price the position would close at now. */
  public void updateUnrealizedPnL()
  {
    double o = unrealizedPnL;
    MWInstrument inst = getInstrument();
    float price = ticker == null ? 0 : ticker.getCurrentPrice(quantity);
    // The result is 0 when the position is closed, has no instrument, has no usable price or is
    // flat; otherwise the move from the average price and the signed quantity go to calcPnL, so
    // long 2 at 100 with a price of 103 passes 3 and 2.
    unrealizedPnL = !open || inst == null || price <= 0 || quantity == 0 ? 0 : inst.calcPnL(price - avgPrice, quantity);
    firePropertyChange("unrealizedPnL", o, unrealizedPnL);
    // PositionDirectory is told only when the value actually changed, not on every quote.
    if (o != unrealizedPnL) PositionDirectory.notifyPLUpdate(inst, accountID);
  }

  /** Works out the value of the position at the last price. */
  public void updateMarketValue()
  {
    double o = marketValue;
    MWInstrument inst = getInstrument();
    float price = ticker == null ? 0 : ticker.getMidOrLast();
    // The mid or last price and the signed quantity go to calcPnL; a closed position, or one with
    // no instrument, is worth 0.
    marketValue = inst == null || !open ? 0 : inst.calcPnL(price, quantity);
    firePropertyChange("marketValue", o, marketValue);
  }

  /** The limit and the stop or trail orders that close the position. */
  public MWOrder getLimitOrder() { return limitOrder; }
  public MWOrder getStopTrailOrder() { return stopTrailOrder; }
  /**
   * Both prices read 0 when there is no such order, and otherwise the order's adjusted price.
   */
  public float getLimitPrice() { return limitOrder == null ? 0 : limitOrder.getAdjustedLimitPrice(); }
  public float getStopTrailPrice() { return stopTrailOrder == null ? 0 : stopTrailOrder.getAdjustedTriggerPrice(); }

  /** Finds the working orders that close the position. */
  public void resolveOrders()
  {
    MWOrder limit = null, stop = null;
    for (MWOrder o : (java.util.List<MWOrder>)OrderDirectory.findClosingOrders(this))
    {
      // Only the first limit or MIT order and the first stop, trail or trigger-limit order in the
      // directory's list are kept; other order kinds are ignored.
      if (o.isLimit() || o.isMIT()) { if (limit == null) limit = o; }
      else if (o.isStop() || o.isTrail() || o.isTriggerLimit()) { if (stop == null) stop = o; }
    }
    MWOrder ol = limitOrder, os = stopTrailOrder;
    // Both fields are replaced each time, so an order that is no longer returned is dropped and
    // its field becomes null.
    limitOrder = limit;
    stopTrailOrder = stop;
    firePropertyChange("limitOrder", ol, limit);
    firePropertyChange("stopTrailOrder", os, stop);
  }

  /** An order of the position's account and instrument changed: the closing orders are found again. */
  @Override
  public void orderUpdated(MWOrder order)
  {
    // Orders of other accounts or instruments are ignored; with no account id or no instrument,
    // nothing is resolved here.
    if (order != null && accountID != null && accountID.equals(order.getAccountID()) && getInstrument() != null
        && getInstrument().equals(order.getInstrument()))
      resolveOrders();
  }

  @Override
  public void removeAllOrders()
  {
    // Searches again, so both fields match whatever the directory now holds.
    resolveOrders();
  }

  @Override
  public void destroy()
  {
    if (ticker != null) ticker.removePropertyChangeListener(quoteListener);
    super.destroy();
  }

  @Override
  public String toString()
  {
    return "Position[" + id + " " + accountID + " " + getSymbolDisplay() + " " + quantity + "@" + avgPrice + (open ? " open" : " closed") + "]";
  }
}
