/*
 * State moves one way. The JSON constructor restores ids, prices and quantities, and
 * updatePlaceholderOrders shows provisional exits while entries are open. activate places the real
 * exits once and sets activated, after which no placeholders are made. exits builds the target and
 * stop orders and, as a side effect, refills ocoPairs, which activate reads right after calling
 * it.
 */
package com.melsanex.platform.databean;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.Enums.OrderAction;
import com.melsanex.platform.common.Enums.OrderStatus;
import com.melsanex.platform.common.Enums.OrderType;
import com.melsanex.platform.service.AppServices;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Waits for the entry orders of a trade to fill, then places its exits: for each step of the exit
 * strategy a target (limit) and a stop for the step's share of the quantity, the two in one OCO
 * group, at the step's offsets in ticks from the average fill price. Until then the exits show as
 * placeholder orders. Entry orders are kept in groups; a fill settles its whole group (see
 * OrderDirectory). Saved with the client orders and read back by ExitTrigger(JSONObject).
 */
public class ExitTrigger
{
  private String accountId, instrumentKey, strategyId, tradeId, copierLinkId, copierAccountId;
  private OrderAction action;
  private final List<List<String>> entryOrders = new ArrayList<>();
  /**
   * Filled once in the constructor and never trimmed, unlike entryOrders; after a save and reload
   * it holds only the ids that were still waiting.
   */
  private final List<String> allEntryIds = new ArrayList<>();
  private final List<MWOrder> placeholders = new ArrayList<>();
  /** The target and stop of each step that has both, in pairs, from the last call of exits. */
  private final List<MWOrder> ocoPairs = new ArrayList<>();
  private float position, avgPrice, quantity;
  private boolean exitStrategy, activated;

  public ExitTrigger(JSONObject json)
  {
    accountId = json.optString("accountId", null);
    instrumentKey = json.optString("instrument", null);
    strategyId = json.optString("strategy", null);
    tradeId = json.optString("tradeId", null);
    copierLinkId = json.optString("copierLinkId", null);
    copierAccountId = json.optString("copierAccountId", null);
    // A missing action means BUY, and exitStrategy defaults to whether a strategy id is present.
    action = json.has("action") ? OrderAction.valueOf(json.getString("action")) : OrderAction.BUY;
    position = (float)json.optDouble("position", 0);
    avgPrice = (float)json.optDouble("avgPrice", 0);
    quantity = (float)json.optDouble("quantity", 0);
    exitStrategy = json.optBoolean("exitStrategy", strategyId != null);
    JSONArray groups = json.optJSONArray("entryOrders");
    if (groups != null)
      for (int i = 0; i < groups.length(); i++)
      {
        List<String> ids = new ArrayList<>();
        JSONArray arr = groups.getJSONArray(i);
        for (int j = 0; j < arr.length(); j++) ids.add(arr.getString(j));
        entryOrders.add(ids);
        allEntryIds.addAll(ids);
      }
  }

  public JSONObject toJSON()
  {
    JSONObject json = new JSONObject();
    // org.json removes a key put with null, so null ids are left out and come back as null through
    // optString.
    json.put("accountId", accountId);
    json.put("instrument", instrumentKey);
    json.put("strategy", strategyId);
    json.put("tradeId", tradeId);
    json.put("copierLinkId", copierLinkId);
    json.put("copierAccountId", copierAccountId);
    json.put("action", action.name());
    json.put("position", position);
    json.put("avgPrice", avgPrice);
    json.put("quantity", quantity);
    json.put("exitStrategy", exitStrategy);
    JSONArray groups = new JSONArray();
    for (List<String> ids : entryOrders) groups.put(new JSONArray(ids));
    json.put("entryOrders", groups);
    return json;
  }

  /** The groups of entry order ids still waiting to fill; OrderDirectory changes this list. */
  public List<List<String>> getEntryOrders() { return entryOrders; }
  /** Every entry order id the trigger was made with. */
  public List<String> getAllEntryIds() { return new ArrayList<>(allEntryIds); }
  public boolean isExitStrategy() { return exitStrategy; }
  public float getPosition() { return position; }
  public void setPosition(float p) { position = p; }
  public float getAvgPrice() { return avgPrice; }
  public void setAvgPrice(float p) { avgPrice = p; }
  public void setQuantity(float q) { quantity = q; }
  public void setTradeId(String id) { tradeId = id; }
  public String getCopierLinkId() { return copierLinkId; }
  public String getCopierAccountId() { return copierAccountId; }

  private MWInstrument getInstrument() { return MWInstrument.getByKey(instrumentKey); }
  private ExitStrategy getStrategy() { return ExitStrategy.getById(strategyId); }

  /** True when the trigger's instrument is known and some entry order is left. */
  public boolean isValid()
  {
    // When exitStrategy is set, the strategy must also be registered under strategyId.
    return getInstrument() != null && !entryOrders.isEmpty() && (!exitStrategy || getStrategy() != null);
  }

  /** True when the position is the one this trigger's entries open. */
  boolean isFor(Position pos)
  {
    return CommonUtil.isEqual(pos.getAccountID(), accountId) && pos.getInstrument() != null
        && CommonUtil.isEqual(pos.getInstrument().getKey(), instrumentKey);
  }

  /** Shows the exits this trigger will place as placeholder orders of the open entry orders. */
  public void updatePlaceholderOrders()
  {
    // Old placeholders go first, so repeated calls replace them rather than stack them.
    removePlaceholders();
    // Nothing is shown after activation, or while no price is known.
    if (activated || avgPriceBasis() <= 0) return;
    for (MWOrder o : exits(avgPriceBasis(), totalEntryQuantity()))
    {
      o.setExitTrigger(this);
      placeholders.add(o);
      OrderDirectory.register(o);
    }
  }

  /** Places the exits at the average fill price, in place of the placeholders. */
  public void activate()
  {
    if (activated) return;
    // Set before any order is made, so a second call does nothing, even if this call placed no
    // orders.
    activated = true;
    removePlaceholders();
    // quantity wins when it is set; otherwise the position's size is used with its sign dropped,
    // so a position of -3 gives 3.
    float qty = Math.abs(quantity != 0 ? quantity : position);
    List<MWOrder> orders = exits(avgPrice, qty);
    // Reads the pairs that exits just filled; each target and stop pair becomes one client OCO
    // before the orders are created and submitted.
    for (int i = 0; i + 1 < ocoPairs.size(); i += 2)
      OrderDirectory.createClientOCO(CommonUtil.toList(ocoPairs.get(i), ocoPairs.get(i + 1)));
    for (MWOrder o : orders)
    {
      o.setExitTrigger(this);
      OrderDirectory.createOrder(o);
    }
    if (!orders.isEmpty()) AppServices.submitOrders(orders, null);
  }

  /** A target and a stop for each step of the strategy, around the price, for the quantity. */
  private List<MWOrder> exits(float price, float qty)
  {
    List<MWOrder> list = new ArrayList<>();
    ocoPairs.clear();
    MWInstrument inst = getInstrument();
    ExitStrategy strategy = getStrategy();
    // No orders are made without a known instrument, a registered strategy, a positive quantity
    // and a positive price.
    if (inst == null || strategy == null || qty <= 0 || price <= 0) return list;
    Ticker ticker = LiveTicker.get(inst);
    OrderAction exit = action.reverse();
    boolean longEntry = action == OrderAction.BUY;
    float tick = inst.getMinTickFloat();
    for (ExitStep step : strategy.getSteps())
    {
      // The step's percentage of qty, rounded half up: 5 at 50 gives 2.5, so 3; 1 at 40 gives 0.4,
      // so 0, and the step is skipped.
      float stepQty = Math.round(qty * step.getQtyPer() / 100.0);
      if (stepQty <= 0) continue;
      int first = list.size();
      if (step.isTargetEnabled())
      {
        MWOrder t = new MWOrder(accountId, ticker, exit, OrderType.LMT);
        t.setQuantity(stepQty);
        // For a long entry at 100 with tick 0.25 and offset 10, the target is 100 + 10 × 0.25 =
        // 102.5 before inst.round; a short entry puts it at 97.5.
        t.setLimitPrice(inst.round(price + (float)(longEntry ? step.getTargetOffset() : -step.getTargetOffset()) * tick));
        exitOf(t);
        list.add(t);
      }
      if (step.isStopEnabled())
      {
        MWOrder s = new MWOrder(accountId, ticker, exit, OrderType.STP);
        s.setQuantity(stepQty);
        // Mirror of the target: the same long entry's stop sits at 97.5 and a short one's at
        // 102.5.
        s.setAuxPrice(inst.round(price - (float)(longEntry ? step.getStopOffset() : -step.getStopOffset()) * tick));
        exitOf(s);
        list.add(s);
      }
      // Only a step with both target and stop adds a pair, so ocoPairs always holds a target and
      // then its stop, in twos.
      if (list.size() - first == 2) ocoPairs.addAll(list.subList(first, first + 2));
    }
    return list;
  }

  private void exitOf(MWOrder o)
  {
    // Marks each exit as a NEW, non-entry order of this trigger's trade.
    o.setEntryOrder(false);
    o.setTradeId(tradeId);
    o.setStatus(OrderStatus.NEW);
  }

  /** The price the placeholders are shown at: the average fill, or the first entry order's price. */
  private float avgPriceBasis()
  {
    if (avgPrice > 0) return avgPrice;
    // Otherwise it uses the price of the first entry order still found, in group order; 0 when
    // none is found, which stops placeholders.
    for (List<String> ids : entryOrders)
      for (String id : ids)
      {
        MWOrder o = OrderDirectory.findOrder(id);
        if (o != null) return o.getOrderPrice();
      }
    return 0;
  }

  private float totalEntryQuantity()
  {
    float q = 0;
    // Only the first order of each group counts, as a group settles as a whole: groups [a,b] and
    // [c], with a for 2 and c for 3, give 5.
    for (List<String> ids : entryOrders)
      if (!ids.isEmpty())
      {
        MWOrder o = OrderDirectory.findOrder(ids.get(0));
        if (o != null) q += o.getQuantity();
      }
    return q;
  }

  private void removePlaceholders()
  {
    for (MWOrder o : placeholders)
    {
      OrderDirectory.removeOrder(o);
      o.destroy();
    }
    placeholders.clear();
  }

  public void destroy()
  {
    removePlaceholders();
  }
}
