/*
 * Keeps a running list of positions for one account and instrument, one entry per trade, each
 * holding net quantity and average cost after that trade. The constructor replays existing trade
 * history and then registers for trade updates. onTradesUpdated appends new trades and notifies
 * listeners. destroy unregisters from the trade directory.
 */
package pricing;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.util.Destroyable;
import com.melsanex.common.util.ItemList;
import com.melsanex.platform.databean.Account;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.TradeHistory;
import com.melsanex.platform.databean.TradeHistoryDirectory;
import com.melsanex.platform.databean.UpdateListener;
import com.melsanex.platform.service.AppServices;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import listeners.TradeHistoryListener;

public class PositionTracker implements Destroyable, TradeHistoryListener
{
  public PositionTracker (String accountId, MWInstrument inst)
  {
    account = AppServices.getAccount (accountId);
    instrument = inst;
    positions = new ItemList();

    Position position = null;
    // Each iteration feeds the previous position into updatePosition, so the order of this list
    // decides the cumulative results.
    List trades = TradeHistoryDirectory.getByAccount (account);
    for (Iterator it = trades.iterator (); it.hasNext ();)
    {
      TradeHistory trade = (TradeHistory)it.next ();
      if (!MWInstrument.isRelated (trade.getMWInstrument (), inst)) continue;
      position = updatePosition (position, trade);
      positions.add (position);

    }
    TradeHistoryDirectory.addListener (this);
  }
  
  public List getPositions() { return positions.getItems(); }

  public Position getLatestPosition() { return (Position)positions.getLast(); }
  
  @Override
  public void destroy() { TradeHistoryDirectory.removeListener (this); listeners.clear(); }
  
  public void addListener (UpdateListener l) { listeners.add (l); }
  public void removeListener (UpdateListener l) { listeners.remove (l); }

  @Override
  public void onTradesUpdated (List trades)
  {
    trades = TradeHistoryDirectory.filter (trades, account, instrument);
    if (CommonUtil.isEmpty ((Collection)trades)) return;
    
    // New trades continue from the latest stored position.
    Position position = (Position)positions.getLast();
    for (Iterator it = trades.iterator (); it.hasNext ();)
    {
      TradeHistory trade = (TradeHistory)it.next ();
      boolean dup = false;
      for (Iterator pit = positions.getItems ().iterator (); pit.hasNext ();)
      {
        Position pos = (Position)pit.next ();
        // A trade whose id already belongs to a stored position is skipped, so redelivered trades
        // are not counted twice.
        if (CommonUtil.isEqual ((Object)trade.getId(), (Object)pos.id))
        {
          dup = true;
          break;
        }
      }
      if (!dup) 
      {
        position = updatePosition (position, trade);
        positions.add (position);
      }
    }
    // Listeners are notified whenever filtered trades arrived, even if every one was a duplicate.
    for (Iterator it = listeners.getItems ().iterator (); it.hasNext(); )
      ((UpdateListener)it.next ()).updated ();
  }
  
  private Position updatePosition (Position position, TradeHistory trade)
  {
    float curPos = 0;
    float origCost = 0;
    if (position != null)
    {
      curPos = position.netPosition;
      origCost = position.netCost;
    }

    // The sign comes only from isBuy: buys add and sells subtract, whatever sign the reported
    // quantity has.
    float amt = Math.abs (trade.getQuantity ());
    float qty = trade.isBuy () ? amt : -amt;
    // Holding 100 at cost 10 and buying 50 at 13 gives netPosition 150 and netCost (1000 + 650) /
    // 150 = 11. A trade that flattens the position keeps the previous cost and avoids dividing by
    // zero.
    float netPosition = curPos + qty;

    // weighted average cost of the net position; unchanged when the position is flat
    float netCost = netPosition == 0 ? origCost : ((curPos * origCost) + (qty * trade.getAvgPrice ())) / netPosition;

    return new Position (trade.getId(), trade.getTime(), netCost, trade.getAvgPrice(), netPosition, qty);
  }

  
  private ItemList listeners = new ItemList();
  private ItemList positions;
  private Account account;
  private MWInstrument instrument;

}
