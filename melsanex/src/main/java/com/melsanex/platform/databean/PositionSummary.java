/*
 * Aggregates the positions of one account and instrument: callers add, replace and remove Position
 * objects, then call update or refresh to recompute the net totals, which are published as
 * property changes. The positions list is copy-on-write, so iteration here and in getPositions
 * works on a snapshot while others add or remove. As an OrderListener it looks up the net limit
 * and stop orders through OrderDirectory when an order of its account and instrument changes.
 */
package com.melsanex.platform.databean;

import app.bean.ObservableBean;

import listener.OrderListener;

import com.melsanex.platform.service.AppServices;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The open positions of one account in one instrument taken together: the net quantity, its
 * average price, the open and realized profit, and the net limit and stop orders that close it.
 * update() works the totals out again from the positions it holds; refresh() first brings each
 * position's open profit up to the current prices.
 */
public class PositionSummary extends ObservableBean implements OrderListener
{
  private final Ticker ticker;
  private final String accountId;
  private final ConnectionID connId;
  private final List<Position> positions = new CopyOnWriteArrayList<>();
  private float quantity, avgPrice;
  private double unrealizedPnL, pnl, commission;
  private MWOrder netLimitOrder, netStopTrailOrder;

  public PositionSummary(Ticker ticker, String accountId, ConnectionID connId)
  {
    this.ticker = ticker;
    this.accountId = accountId;
    this.connId = connId;
  }

  public Ticker getTicker() { return ticker; }
  public MWInstrument getInstrument() { return ticker == null ? null : ticker.getInstrument(); }
  public String getSymbolDisplay() { return ticker == null ? null : ticker.getSymbolDisplay(); }
  public String getAccountId() { return accountId; }
  public Account getAccount() { return AppServices.findAccount(accountId); }
  public ConnectionID getConnId() { return connId; }
  /**
   * Returns a copy, so callers cannot change the held list.
   */
  public List<Position> getPositions() { return new ArrayList<>(positions); }
  public boolean hasPositions() { return !positions.isEmpty(); }

  /** Adds the position, or takes the place of the one with its id. */
  public void addOrUpdate(Position pos)
  {
    // Matching is by id: the same instance is left in place, while a different one replaces the
    // old entry and moves to the end of the list.
    for (Position p : positions)
      if (p.getId().equals(pos.getId())) { if (p != pos) { positions.remove(p); positions.add(pos); } return; }
    positions.add(pos);
  }

  public void remove(Position pos)
  {
    // Removes by identity or by id, so a new object for the same position also removes the stored
    // one.
    positions.removeIf(p -> p == pos || p.getId().equals(pos.getId()));
  }

  /** Brings the positions' open profit up to the current prices, then the totals. */
  public void refresh()
  {
    // Open profits must be updated first, because update reads each position's stored value.
    for (Position p : positions) p.updateUnrealizedPnL();
    update();
  }

  /** Works the totals out from the open positions: net quantity, average price and profit. */
  public void update()
  {
    float qty = 0;
    double cost = 0, upl = 0, rpl = 0, comm = 0;
    for (Position p : positions)
    {
      // Realized profit and commission count closed positions too; quantity, cost and open profit
      // count only open ones.
      rpl += p.getPnl();
      comm += p.getCommission();
      if (!p.isOpen()) continue;
      qty += p.getQuantity();
      cost += (double)p.getAvgPrice() * p.getQuantity();
      upl += p.getUnrealizedPnL();
    }
    float oq = quantity, oa = avgPrice;
    double ou = unrealizedPnL, op = pnl;
    quantity = qty;
    // A cost-weighted average: 2 at 10 and 3 at 12 give a cost of 56 over 5, so 11.2; a flat net
    // of 2 and -2 gives 0 rather than a division by zero.
    avgPrice = qty == 0 ? 0 : (float)(cost / qty);
    unrealizedPnL = upl;
    pnl = rpl;
    commission = comm;
    firePropertyChange("quantity", oq, quantity);
    firePropertyChange("avgPrice", oa, avgPrice);
    firePropertyChange("unrealizedPnL", ou, unrealizedPnL);
    firePropertyChange("pnl", op, pnl);
  }

  public float getQuantity() { return quantity; }
  public float getAvgPrice() { return avgPrice; }
  public double getUnrealizedPnL() { return unrealizedPnL; }
  public double getPnl() { return pnl; }
  public double getCommission() { return commission; }
  public MWOrder getNetLimitOrder() { return netLimitOrder; }
  public void setNetLimitOrder(MWOrder o) { MWOrder old = netLimitOrder; netLimitOrder = o; firePropertyChange("netLimitOrder", old, o); }
  public MWOrder getNetStopTrailOrder() { return netStopTrailOrder; }
  public void setNetStopTrailOrder(MWOrder o) { MWOrder old = netStopTrailOrder; netStopTrailOrder = o; firePropertyChange("netStopTrailOrder", old, o); }
  /** An order of the account in the instrument changed: the net limit and stop orders are found again. */
  @Override
  public void orderUpdated(MWOrder order)
  {
    MWInstrument inst = getInstrument();
    // Orders of other accounts or instruments leave the net orders untouched.
    if (order == null || accountId == null || !accountId.equals(order.getAccountID()) || inst == null || !inst.equals(order.getInstrument())) return;
    setNetLimitOrder(OrderDirectory.findNetLimitOrder(inst, accountId));
    setNetStopTrailOrder(OrderDirectory.findNetStopOrder(inst, accountId));
  }

  public float getLimitPrice() { return netLimitOrder == null ? 0 : netLimitOrder.getAdjustedLimitPrice(); }
  public float getStopTrailPrice() { return netStopTrailOrder == null ? 0 : netStopTrailOrder.getAdjustedTriggerPrice(); }

  @Override
  public void destroy()
  {
    // Only empties the list; the positions themselves are not destroyed here.
    positions.clear();
    super.destroy();
  }
}
