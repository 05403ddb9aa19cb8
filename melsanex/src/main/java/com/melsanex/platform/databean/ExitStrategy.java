/*
 * Each strategy is a Settings object with an id, a name and a list of ExitStep, and the static
 * list all holds the registered ones that getById searches. attach and execute both build the JSON
 * form an ExitTrigger reads, keyed by this strategy's id, and then hand it off. attach waits for
 * the entry order to fill, while execute activates the trigger at once. Every change to the list
 * ends in notifyUpdate.
 */
package com.melsanex.platform.databean;

import com.melsanex.platform.common.Enums.OrderAction;
import com.melsanex.platform.common.Enums.TIF;

import cu.ConfigListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A named set of exit steps: when an entry order fills, each step places a target and a stop for
 * its share of the quantity (see ExitTrigger). The registered strategies are kept here; listeners
 * are told when they change.
 */
public class ExitStrategy extends Settings
{
  /**
   * Copy-on-write, so lookups and listener calls can iterate while another thread registers a
   * strategy; getAll hands out a snapshot copy.
   */
  private static final List<ExitStrategy> all = new CopyOnWriteArrayList<>();
  private static final List<UpdateListener> listeners = new CopyOnWriteArrayList<>();
  private static final Definition def = new Definition() {
    @Override
    protected void doMapping()
    {
      map("id", String.class);
      map("name", String.class);
      // No default here, since the constructor sets an empty list; the lambda builds an ExitStep
      // from the stored data under this key.
      map("steps", (Object)null, (obj, key) -> new ExitStep(obj));
      map("riskEnabled", false);
    }
  };

  public ExitStrategy()
  {
    set("id", UUID.randomUUID().toString());
    set("steps", new ArrayList<ExitStep>());
  }

  @Override
  protected Definition getDefinition() { return def; }

  public String getId() { return (String)get("id"); }
  public String getName() { return (String)get("name"); }
  /**
   * A missing list yields a new empty list that is not stored, so steps added to that list are
   * lost.
   */
  public List<ExitStep> getSteps() { List<ExitStep> s = (List<ExitStep>)get("steps"); return s == null ? new ArrayList<>() : s; }

  @Override
  public ExitStrategy clone()
  {
    ExitStrategy s = (ExitStrategy)super.clone();
    // A fresh id, so registering the copy adds a new strategy instead of replacing the original.
    s.set("id", UUID.randomUUID().toString());
    return s;
  }

  @Override
  public String toString() { return getName(); }

  /**
   * Attaches this strategy to an entry order before it is sent: once the order fills, the exits of
   * each step are placed around its average fill price (see ExitTrigger). Until then they show as
   * placeholder orders. The exits are sent with the service's default time in force, not the
   * entry's. The notifier is told when the strategy can't be attached.
   */
  public void attach(ConfigListener notifier, TIF tif, MWOrder order)
  {
    JSONObject json = triggerJson(order.getAccountID(), order.getInstrument(), order.getTradeId(), order.getAction(), order.getQuantity());
    // A single group holding only this order's id, so the trigger waits on this order alone.
    json.put("entryOrders", new JSONArray().put(new JSONArray().put(order.getOrderId())));
    order.setEntryOrder(true);
    ExitTrigger trigger = new ExitTrigger(json);
    // isValid needs a known instrument and a non-empty entry list. Because exitStrategy is true,
    // it also needs this strategy registered under its id.
    if (trigger.isValid()) OrderDirectory.createExitTrigger(trigger);
    else if (notifier != null) notifier.showError("TITLE_EXIT_STRATEGY", "The exit strategy " + getName() + " can't be attached: it or the instrument is unknown.");
  }

  /**
   * Places the exits of this strategy now for a position that is already open: buy (a long
   * position) or sell, of the quantity, taken at the price. The trade id may be null. The exits are
   * sent with the service's default time in force. The notifier is told when nothing is placed.
   */
  public void execute(ConfigListener notifier, Ticker ticker, String accountId, String tradeId, boolean buy, float price, float qty, TIF tif)
  {
    JSONObject json = triggerJson(accountId, ticker == null ? null : ticker.getInstrument(), tradeId, buy ? OrderAction.BUY : OrderAction.SELL, qty);
    json.put("avgPrice", price);
    // Signed position: +qty for a long, -qty for a short. ExitTrigger falls back to the position
    // only when quantity is 0.
    json.put("position", buy ? qty : -qty);
    // getById(getId()) must find this strategy, because ExitTrigger looks it up by id; an
    // unregistered copy, such as a fresh clone, places nothing.
    if (ticker == null || ticker.getInstrument() == null || getSteps().isEmpty() || getById(getId()) == null) {
      if (notifier != null) notifier.showError("TITLE_EXIT_STRATEGY", "The exit strategy " + getName() + " has no exits to place for this instrument.");
      return;
    }
    new ExitTrigger(json).activate();
  }

  /** The form ExitTrigger reads, for a trade in the account and instrument with this strategy. */
  private JSONObject triggerJson(String accountId, MWInstrument instrument, String tradeId, OrderAction action, float qty)
  {
    JSONObject json = new JSONObject();
    json.put("accountId", accountId);
    // org.json drops a key that is put with null, so a null instrument or trade id is simply
    // absent and ExitTrigger's optString reads it back as null.
    json.put("instrument", instrument == null ? null : instrument.getKey());
    json.put("strategy", getId());
    json.put("tradeId", tradeId);
    json.put("action", action.name());
    json.put("quantity", qty);
    json.put("exitStrategy", true);
    return json;
  }

  public static List<ExitStrategy> getAll() { return new ArrayList<>(all); }

  public static ExitStrategy getById(String id)
  {
    if (id == null) return null;
    for (ExitStrategy s : all) if (id.equals(s.getId())) return s;
    return null;
  }

  /** Adds the strategy, or takes the place of the one with its id, and tells the listeners. */
  public static void register(ExitStrategy s)
  {
    ExitStrategy old = getById(s.getId());
    // Replaced at the same index, so the list keeps its order.
    if (old != null) all.set(all.indexOf(old), s);
    else all.add(s);
    notifyUpdate();
  }

  public static void setAll(List<ExitStrategy> list)
  {
    all.clear();
    all.addAll(list);
    notifyUpdate();
  }

  public static void remove(List<ExitStrategy> list)
  {
    all.removeAll(list);
    notifyUpdate();
  }

  public static void notifyUpdate()
  {
    for (UpdateListener l : listeners) l.updated();
  }

  /**
   * Adding the same listener twice has no effect.
   */
  public static void addListener(UpdateListener l) { if (!listeners.contains(l)) listeners.add(l); }
  public static void removeListener(UpdateListener l) { listeners.remove(l); }
}
