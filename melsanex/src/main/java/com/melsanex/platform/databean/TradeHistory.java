/*
 * Keeps one fill of the trade history and tracks, for an opening fill, how much later closing
 * fills took and at what average price. Records come from broker executions (from) or CSV lines
 * (fromCSV) and go back out through toCSV, with column numbers shared across records in a
 * name-to-column map that addIds grows. updateInfo reads the other records of the position from
 * TradeHistoryDirectory to decide whether this fill was an entry, and fill reports each change
 * back to that directory.
 */
package com.melsanex.platform.databean;

import app.bean.ObservableBean;
import app.trading.ExecutionInfo;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.CsvUtil;
import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.common.Enums.OrderAction;
import com.melsanex.platform.common.Enums.ServiceType;
import com.melsanex.platform.service.AppServices;

import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One fill of an account in an instrument, as the trade history keeps it: its trade id, the order
 * and position it belongs to, its time, side, quantity (unsigned; the side is the action) and price,
 * and the profit, commission and FIFO profit it realized. An opening fill is matched against the
 * fills that close its position (fill); the two are then linked. Records are written to and read
 * from a CSV file whose header names the columns (toCSV, fromCSV).
 */
public class TradeHistory extends ObservableBean implements Comparable<TradeHistory>
{
  /** The CSV columns in their default order, used when a file has no header. */
  private static final String[] FIELDS = {"id", "parentId", "accountId", "userId", "positionId", "orderId", "time", "exchange",
    "action", "quantity", "price", "pnl", "commission", "plFifo", "replay", "symbol", "instrumentType", "instrumentExchange",
    "currency", "sourceId", "sourceType"};

  /**
   * Null when the record has no instrument; the getters that read it return null then.
   */
  private final Ticker ticker;
  private final String id, parentId, accountId, userId, positionId, orderId, exchange;
  private final long time;
  private final OrderAction action;
  private final float quantity, price;
  private final boolean replay;
  private final double pnl, commission, plFifo;
  /**
   * Both stay 0 until fill closes part of this record.
   */
  private float closedQuantity, exitPrice;
  private boolean entry = true;
  private TradeHistory linkedTrade;

  public TradeHistory(Ticker ticker, String id, String parentId, String accountId, String userId, String positionId, String orderId,
    long time, String exchange, OrderAction action, float quantity, float price, boolean replay, double pnl, double commission, double plFifo)
  {
    this.ticker = ticker;
    this.id = id;
    this.parentId = parentId;
    this.accountId = accountId;
    this.userId = userId;
    this.positionId = positionId;
    this.orderId = orderId;
    this.time = time;
    this.exchange = exchange;
    this.action = action;
    this.quantity = quantity;
    this.price = price;
    this.replay = replay;
    this.pnl = pnl;
    this.commission = commission;
    this.plFifo = plFifo;
  }

  /** The record of a broker's execution, or null when its instrument is not known. */
  public static TradeHistory from(ExecutionInfo info)
  {
    MWInstrument inst = MWInstrument.getByKey(info.getInstrumentKey());
    if (inst == null) return null;
    // The quantity is kept unsigned; the side lives in the action.
    float qty = Math.abs(CommonUtil.toFloat(info.getQuantity()));
    // A fill price of 0 or less falls back to the execution's average price.
    float prc = info.getFillPrice() > 0 ? info.getFillPrice() : info.getAvgPrice();
    // The execution's "partial" flag is the buy flag it was made with.
    OrderAction action = info.isPartial() ? OrderAction.BUY : OrderAction.SELL;
    // Position, parent and user are not known from an execution, and profit and FIFO profit start
    // at 0.
    return new TradeHistory(LiveTicker.get(inst), info.getExecutionId(), null, info.getAccountId(), null, null, info.getOrderId(),
      info.getFillTime(), info.getExchange(), action, qty, prc, false, 0, info.getCommission(), 0);
  }

  public Ticker getTicker() { return ticker; }
  public MWInstrument getMWInstrument() { return ticker == null ? null : ticker.getInstrument(); }
  public String getId() { return id; }
  public String getParentId() { return parentId; }
  public String getAccountId() { return accountId; }
  public Account getAccount() { return AppServices.findAccount(accountId); }
  public String getUserId() { return userId; }
  public String getPositionId() { return positionId; }
  public String getOrderId() { return orderId; }
  public long getTime() { return time; }
  public String getExchange() { return exchange; }
  public OrderAction getAction() { return action; }
  public boolean isBuy() { return action == OrderAction.BUY; }
  public float getQuantity() { return quantity; }
  /** The quantity with the sign of the side: negative for a sell. */
  public float getSignedQuantity() { return isBuy() ? Math.abs(quantity) : -Math.abs(quantity); }
  public float getPrice() { return price; }
  /** The fill price; a record is one fill, so its average price is its price. */
  public float getAvgPrice() { return price; }
  /**
   * True for a fill of a market replay account or ticker, which the history does not save. The
   * flag a fill is registered with does not tell it: brokers and the simulator hand in whether the
   * fill opened its position.
   */
  public boolean isReplay()
  {
    return (accountId != null && accountId.startsWith(Account.REPLAY_PREFIX)) || (ticker != null && ticker.isReplay());
  }
  public double getPnl() { return pnl; }
  public double getCommission() { return commission; }
  public double getPlFifo() { return plFifo; }
  /** True when the fill opened (or added to) its position, false when it closed part of it. */
  public boolean isEntry() { return entry; }
  public String getSymbolDisplay() { return ticker == null ? null : ticker.getSymbolDisplay(); }
  /** The quantity of this opening fill that later fills have closed. */
  public float getClosedQuantity() { return closedQuantity; }
  /** The average price at which the quantity of this opening fill was closed. */
  public float getExitPrice() { return exitPrice; }
  public TradeHistory getLinkedTrade() { return linkedTrade; }

  public void setLinkedTrade(TradeHistory th)
  {
    TradeHistory o = linkedTrade;
    linkedTrade = th;
    firePropertyChange("linkedTrade", o, th);
  }

  /**
   * Closes part of this fill's open quantity with a closing quantity rem (signed by the closing
   * side) at the price, and returns what is left of rem. A fill on the same side as rem, or with
   * nothing left open, takes nothing.
   */
  public float fill(float rem, float price)
  {
    float open = Math.abs(quantity) - closedQuantity;
    // rem is signed by the closing side, a buy positive and a sell negative; a rem of the same
    // side as this fill would add to the position, not close it.
    if (rem == 0 || open <= 0 || (rem > 0) == isBuy()) return rem;
    // Example: a buy of 10 at 100 with nothing closed, and rem -4 at 105: take is 4, the exit
    // price becomes 105 and 0 is returned. A later rem of -8 at 110 takes the remaining 6, the
    // exit price becomes (105*4 + 110*6)/10 = 108, and -2 is returned for the next opening fill.
    float take = Math.min(open, Math.abs(rem));
    // take is above 0 here, so the divisor is never 0.
    exitPrice = (exitPrice * closedQuantity + price * take) / (closedQuantity + take);
    closedQuantity += take;
    firePropertyChange("closedQuantity", closedQuantity - take, closedQuantity);
    // The directory is told after the change so it sees the new closed quantity and exit price.
    TradeHistoryDirectory.update(this);
    // The unused part keeps the sign of rem.
    return rem > 0 ? rem - take : rem + take;
  }

  /**
   * Works out again what the other records of the position say of this one: a fill on the side of
   * the position's first fill opened it or added to it, a fill on the other side closed it.
   */
  public void updateInfo()
  {
    boolean o = entry;
    TradeHistory first = null;
    if (!CommonUtil.isEmpty(positionId))
    {
      // The earliest record wins; among records with the same earliest time the first one the
      // directory returns is kept.
      for (TradeHistory th : TradeHistoryDirectory.getByPosition(positionId))
        if (first == null || th.time < first.time) first = th;
    }
    // With no position id, or no records for it, the fill counts as an entry.
    entry = first == null || first.isBuy() == isBuy();
    firePropertyChange("entry", o, entry);
  }

  @Override
  public void destroy()
  {
    // Drops the link to the other record before the bean's own teardown.
    linkedTrade = null;
    super.destroy();
  }

  // The CSV form.

  /** The values of the record by column name; empty values are left out. */
  private Map<String, String> values()
  {
    // A LinkedHashMap keeps the column order written here, which addIds uses to number new
    // columns.
    Map<String, String> m = new LinkedHashMap<>();
    put(m, "id", id);
    put(m, "parentId", parentId);
    put(m, "accountId", accountId);
    put(m, "userId", userId);
    put(m, "positionId", positionId);
    put(m, "orderId", orderId);
    put(m, "time", String.valueOf(time));
    put(m, "exchange", exchange);
    put(m, "action", action == null ? null : action.name());
    put(m, "quantity", String.valueOf(quantity));
    put(m, "price", String.valueOf(price));
    put(m, "pnl", String.valueOf(pnl));
    put(m, "commission", String.valueOf(commission));
    put(m, "plFifo", String.valueOf(plFifo));
    put(m, "replay", String.valueOf(replay));
    // The instrument columns are written only when there is an instrument, so a record without a
    // ticker has none of them.
    MWInstrument inst = getMWInstrument();
    if (inst != null)
    {
      put(m, "symbol", inst.getSymbol());
      put(m, "instrumentType", inst.getType() == null ? null : inst.getType().name());
      put(m, "instrumentExchange", inst.getExchange());
      put(m, "currency", inst.getCurrency());
      put(m, "sourceId", inst.getSource() == null ? null : inst.getSource().getId());
      put(m, "sourceType", inst.getSourceType() == null ? null : inst.getSourceType().name());
    }
    return m;
  }

  private static void put(Map<String, String> m, String key, String value)
  {
    if (!CommonUtil.isEmpty(value)) m.put(key, value);
  }

  /**
   * Numbers the columns of the record's values that the map does not hold yet, from k on, and
   * returns the next free column.
   */
  public static int addIds(TradeHistory th, Map<String, Integer> fieldMap, int k)
  {
    // Example: with an empty map and k 1, a record with id, accountId, time, action, quantity,
    // price, pnl, commission, plFifo and replay gets columns 1 to 10 in that order; a later record
    // that has a positionId adds it as 11. Values a record leaves empty are not numbered.
    for (String key : th.values().keySet())
      if (!fieldMap.containsKey(key)) fieldMap.put(key, k++);
    return k;
  }

  /** Writes the record as one line, each value at the column the map gives its name. */
  public static void toCSV(TradeHistory th, Map<String, Integer> fieldMap, PrintWriter writer)
  {
    int n = 0;
    // The row is as wide as the highest column in the map, not only as this record's values, so
    // every line has the same width.
    for (int k : fieldMap.values()) n = Math.max(n, k);
    Object[] row = new Object[n + 1];
    // Column 0 is always empty; numbered columns start at 1, as the defaults in fromCSV do.
    row[0] = "";
    for (Map.Entry<String, String> e : th.values().entrySet())
    {
      Integer col = fieldMap.get(e.getKey());
      // A value whose name is not in the map is not written, so addIds must have run for this
      // record first.
      if (col != null) row[col] = e.getValue();
    }
    CsvUtil.write(writer, row);
  }

  /**
   * The record of a line, reading each value at the column the map gives its name (the default
   * columns when the map is null), or null when the line holds no trade or its instrument can't
   * be made.
   */
  public static TradeHistory fromCSV(String line, Map<String, Integer> fieldMap)
  {
    List<String> fields = CsvUtil.parseLine(line);
    if (fieldMap == null)
    {
      fieldMap = new LinkedHashMap<>();
      // The default columns start at 1, matching the empty column 0 that toCSV writes.
      for (int i = 0; i < FIELDS.length; i++) fieldMap.put(FIELDS[i], i + 1);
    }
    Map<String, String> v = new LinkedHashMap<>();
    for (Map.Entry<String, Integer> e : fieldMap.entrySet())
    {
      int col = e.getValue();
      // A column past the end of the line or holding an empty value is left out, so the record
      // gets null for it.
      if (col < fields.size() && !fields.get(col).isEmpty()) v.put(e.getKey(), fields.get(col));
    }
    String id = v.get("id"), symbol = v.get("symbol"), action = v.get("action");
    // These three are needed to rebuild the record; a header line or a line without them gives
    // null.
    if (id == null || symbol == null || action == null) return null;
    try
    {
      MWInstrument inst = MWInstrument.create(instrument(v));
      // The record is rebuilt with the instrument made from the saved values, not one looked up by
      // key.
      return new TradeHistory(LiveTicker.get(inst), id, v.get("parentId"), v.get("accountId"), v.get("userId"), v.get("positionId"),
        v.get("orderId"), CommonUtil.toLong(v.get("time")), v.get("exchange"), OrderAction.valueOf(action), CommonUtil.toFloat(v.get("quantity")),
        CommonUtil.toFloat(v.get("price")), CommonUtil.toBoolean(v.get("replay")), CommonUtil.toDouble(v.get("pnl")),
        CommonUtil.toDouble(v.get("commission")), CommonUtil.toDouble(v.get("plFifo")));
    }
    catch (IllegalArgumentException e)
    {
      CommonUtil.logger.warning("TradeHistory::fromCSV() bad line: " + line);
      return null;
    }
  }

  /** The instrument the values describe, with the source it was traded through. */
  private static MWInstrument instrument(Map<String, String> v)
  {
    String type = v.get("instrumentType"), sourceId = v.get("sourceId"), sourceType = v.get("sourceType");
    MWInstrument inst = new MWInstrument(v.get("symbol"), type == null ? null : InstrumentType.valueOf(type), v.get("instrumentExchange"), v.get("currency"));
    // The source id doubles as the connection's second argument, and a missing source type is
    // passed as null.
    if (sourceId != null) inst.setSource(ConnectionID.get(sourceId, sourceId, sourceType == null ? null : ServiceType.valueOf(sourceType)));
    return inst;
  }

  /** Records are ordered by time, then by id. */
  @Override
  public int compareTo(TradeHistory o)
  {
    // Comparing explicitly avoids the overflow a subtraction of two longs could give.
    if (time != o.time) return time < o.time ? -1 : 1;
    // String.valueOf turns a null id into the text null, so null ids sort as that text and do not
    // throw.
    return String.valueOf(id).compareTo(String.valueOf(o.id));
  }

  /** Two records are the same trade when they have the same id in the same account. */
  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (!(o instanceof TradeHistory)) return false;
    TradeHistory th = (TradeHistory)o;
    // Time, quantity and price play no part, so a record read back from CSV equals the live one
    // with the same id and account.
    return CommonUtil.isEqual(id, th.id) && CommonUtil.isEqual(accountId, th.accountId);
  }

  @Override
  public int hashCode() { return java.util.Objects.hash(id, accountId); }

  @Override
  public String toString()
  {
    return "TradeHistory[" + id + " " + accountId + " " + (ticker == null ? null : ticker.getSymbolDisplay()) + " " + action + " " + quantity + "@" + price + "]";
  }
}
