/*
 * Holds one shared set of totals over the positions it has been given. add and remove keep the
 * list and, on each position, a listener on "unrealizedPnL", so every new quote of any position
 * runs update again. update sums every position in one pass, stores all six totals and then fires
 * a change for each.
 */
package com.melsanex.platform.databean;

import app.bean.ObservableBean;

import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The totals over all positions, for the totals rows under the position tables: the open profit
 * (all, long and short positions apart), the realized profit (all, and of the open positions
 * apart), and the realized profit of the closed positions. The position directory adds and
 * removes positions and calls update; each of these works the totals out and tells the listeners,
 * as does a new open profit of a position.
 */
public class PositionTotal extends ObservableBean
{
  /**
   * Built eagerly and the constructor is private, so every table reads and listens to this one
   * object.
   */
  private static final PositionTotal instance = new PositionTotal();

  /**
   * Copy-on-write, so update iterates over a snapshot and never throws
   * ConcurrentModificationException when a position is added or removed during the loop.
   */
  private final List<Position> positions = new CopyOnWriteArrayList<>();
  private double unrealizedPnl, openPnl, buyPnl, sellPnl, pnl, closedPnl;

  private PositionTotal()
  {
    super(false);
  }

  public static PositionTotal getInstance() { return instance; }

  /** Works the totals out again when the open profit of a position follows a new quote. */
  private final PropertyChangeListener plListener = e -> update();

  public void add(Position pos)
  {
    // Without the contains check a position added twice would sit twice in the list, be summed
    // twice and get the listener twice.
    if (pos == null || positions.contains(pos)) return;
    positions.add(pos);
    pos.addPropertyChangeListener("unrealizedPnL", plListener);
    update();
  }

  public void remove(Position pos)
  {
    // remove returns false for a position that was never added, so its listener is left alone and
    // no update runs.
    if (pos == null || !positions.remove(pos)) return;
    pos.removePropertyChangeListener("unrealizedPnL", plListener);
    update();
  }

  /** Works the totals out from the positions and tells the listeners of each one that changed. */
  public void update()
  {
    // p sums every position, o the open ones and c the closed ones, so p always equals o + c. For
    // an open long of pnl 50 and unrealized 20, plus a closed one of pnl -10: p = 40, o = 50, c =
    // -10, u = 20, b = 20, s = 0.
    double u = 0, o = 0, b = 0, s = 0, p = 0, c = 0;
    for (Position pos : positions)
    {
      p += pos.getPnl();
      if (pos.isOpen())
      {
        u += pos.getUnrealizedPnL();
        o += pos.getPnl();
        // Only a quantity above zero counts as long; an open position with zero quantity falls
        // into the short sum.
        if (pos.getQuantity() > 0) b += pos.getUnrealizedPnL();
        else s += pos.getUnrealizedPnL();
      }
      else
        c += pos.getPnl();
    }
    // The old totals are kept so each event carries old and new. The fields are written before any
    // event fires, so a listener that reads another getter already sees the new totals.
    double ou = unrealizedPnl, oo = openPnl, ob = buyPnl, os = sellPnl, op = pnl, oc = closedPnl;
    unrealizedPnl = u; openPnl = o; buyPnl = b; sellPnl = s; pnl = p; closedPnl = c;
    firePropertyChange("unrealizedPnl", ou, u);
    firePropertyChange("openPnl", oo, o);
    firePropertyChange("buyPnl", ob, b);
    firePropertyChange("sellPnl", os, s);
    firePropertyChange("pnl", op, p);
    firePropertyChange("closedPnl", oc, c);
  }

  public double getUnrealizedPnl() { return unrealizedPnl; }
  /** The profit already realized on the positions still open (partly closed ones). */
  public double getOpenPnl() { return openPnl; }
  public double getBuyPnl() { return buyPnl; }
  public double getSellPnl() { return sellPnl; }
  public double getPnl() { return pnl; }
  public double getClosedPnl() { return closedPnl; }
}
