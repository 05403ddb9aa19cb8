package com.melsanex.platform.databean;

import app.bean.ObservableBean;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The totals over all positions, for the totals rows under the position tables: the open profit
 * (all, long and short positions apart), the realized profit, and the realized profit of the
 * closed positions. The position directory adds and removes positions and calls update, which
 * works the totals out and tells the listeners.
 */
public class PositionTotal extends ObservableBean
{
  private static final PositionTotal instance = new PositionTotal();

  private final List<Position> positions = new CopyOnWriteArrayList<>();
  private double unrealizedPnl, buyPnl, sellPnl, pnl, closedPnl;

  private PositionTotal()
  {
    super(false);
  }

  public static PositionTotal getInstance() { return instance; }

  public void add(Position pos) { if (pos != null && !positions.contains(pos)) positions.add(pos); }
  public void remove(Position pos) { positions.remove(pos); }

  /** Works the totals out from the positions and tells the listeners of each one that changed. */
  public void update()
  {
    double u = 0, b = 0, s = 0, p = 0, c = 0;
    for (Position pos : positions)
    {
      p += pos.getPnl();
      if (pos.isOpen())
      {
        u += pos.getUnrealizedPnL();
        if (pos.getQuantity() > 0) b += pos.getUnrealizedPnL();
        else s += pos.getUnrealizedPnL();
      }
      else
        c += pos.getPnl();
    }
    double ou = unrealizedPnl, ob = buyPnl, os = sellPnl, op = pnl, oc = closedPnl;
    unrealizedPnl = u; buyPnl = b; sellPnl = s; pnl = p; closedPnl = c;
    firePropertyChange("unrealizedPnl", ou, u);
    firePropertyChange("openPnl", ou, u);
    firePropertyChange("buyPnl", ob, b);
    firePropertyChange("sellPnl", os, s);
    firePropertyChange("pnl", op, p);
    firePropertyChange("closedPnl", oc, c);
  }

  public double getUnrealizedPnl() { return unrealizedPnl; }
  public double getOpenPnl() { return unrealizedPnl; }
  public double getBuyPnl() { return buyPnl; }
  public double getSellPnl() { return sellPnl; }
  public double getPnl() { return pnl; }
  public double getClosedPnl() { return closedPnl; }
}
