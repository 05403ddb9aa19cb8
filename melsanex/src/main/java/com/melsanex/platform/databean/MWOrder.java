/*
 * Each order keeps its state in plain fields whose setters mostly fire property changes through
 * ObservableBean, next to nullable adj* fields that the getAdjusted* accessors read over them.
 * Orders refer to one another only by id text (parent, children, OCA group) and look each other up
 * in OrderDirectory when needed, while limitOrder and stopTrailOrder cache the live closing
 * children that resolveClosingOrders picks. An order comes from the platform with the next id,
 * from a broker's report through updateFrom, or from saved JSON or XML; toJSON writes what the
 * JSON constructor reads. For orders the platform works, watch hangs a listener on the ticker that
 * tests isTriggered on each change, then fills locally or resubmits as a market order, and
 * setStatus and destroy take it off again.
 */
package com.melsanex.platform.databean;

import app.bean.ObservableBean;
import app.trading.Order2;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.util.XmlUtil;
import com.melsanex.platform.common.Enums.OrderAction;
import com.melsanex.platform.common.Enums.OrderExpiry;
import com.melsanex.platform.common.Enums.OrderStatus;
import com.melsanex.platform.common.Enums.OrderType;
import com.melsanex.platform.common.Enums.ServiceType;
import com.melsanex.platform.common.Enums.TIF;
import com.melsanex.platform.service.AppServices;
import com.melsanex.platform.service.DataSourceEntry;
import com.melsanex.platform.service.TradeRoute;
import com.melsanex.platform.service.srvc.ServiceConnection;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * An order of an account on an instrument: its side, type, time in force, quantity and prices, its
 * fill state and its links to a parent order, child (bracket) orders, an OCA group and a trade.
 * Changes the user makes to a working order are kept apart as adjusted values until they are sent
 * (commitChanges) or dropped (discardChanges); an order that is not yet submitted takes them at
 * once. Orders the platform works itself (simulated orders and market-if-touched orders the broker
 * lacks) get a handler that watches the ticker and fills or triggers them. Listeners hear of each
 * change under the property's name.
 */
public class MWOrder extends ObservableBean
{
  private String accountID, orderId, origOrderId, exchOrderId, clientId, chainId, tag, ticket;
  private String parentId, ocaId, tradeId, permanentId, statusCode, rejectCode, rejectReason, failedMsg;
  private Ticker ticker;
  private MWInstrument instrument;
  private OrderAction action;
  private OrderType type;
  /**
   * Orders start NEW, which makes the setAdjusted* methods write straight to the real values.
   */
  private OrderStatus status = OrderStatus.NEW;
  private TIF tif = TIF.DAY;
  /**
   * remaining follows quantity through setQuantity only while nothing is filled.
   */
  private float quantity, filled, remaining, avgFillPrice, lastFillPrice, commission;
  /**
   * The queue positions start at -1 until a value is set.
   */
  private float limitPrice, auxPrice, trailStopPrice, positionInQueue = -1, estPositionInQueue = -1;
  private int offsetTicks, maxShowQty;
  private long created, orderDate, lastFillTime, lastModified;
  private Date gtd;
  /**
   * Orders are entry orders unless setChildOrder, a report or the saved form says otherwise.
   */
  private boolean outsideRTH, usePips, entryOrder = true, netClose, rejected, exists, waiting;
  private boolean maxShowQtyEnabled, cancelInProgress, cancelReplaceInProgress, ignoreChildUpdate;
  private boolean forceClientAttached;
  private TradeRoute tradeRoute;
  private Position position;
  private ExitTrigger exitTrigger;
  /**
   * Child ids only, resolved through OrderDirectory; copy-on-write so they can be iterated while
   * ids are added.
   */
  private final List<String> children = new CopyOnWriteArrayList<>();
  /**
   * Cached live closing children set by resolveClosingOrders or the setters, and cleared by
   * removeChild when their id goes.
   */
  private MWOrder limitOrder, stopTrailOrder;

  // The changes not yet sent; null where the value is unchanged.
  private Float adjQuantity, adjLimitPrice, adjAuxPrice, adjMaxShowQty;
  private TIF adjTif;
  private Date adjGTD;
  private Boolean adjOutsideRTH, adjUsePips;

  /**
   * The ticker listener set by watch; non-null only while the platform works this order, which
   * also stops a second listener being added.
   */
  private PropertyChangeListener handler;

  /** A new order of the platform, under the next order id. */
  public MWOrder(String accountID, Ticker ticker, OrderAction action, OrderType type)
  {
    // OrderDirectory supplies the id.
    this(accountID, OrderDirectory.getNextOrderId(), ticker, action, type, OrderStatus.NEW);
  }

  /**
   * A new order of the platform with its quantity, time in force and price: the limit of a limit
   * order, the trigger of the others.
   */
  public MWOrder(String accountID, Ticker ticker, OrderAction action, OrderType type, float quantity, TIF tif, float price, OrderStatus status)
  {
    this(accountID, OrderDirectory.getNextOrderId(), ticker, action, type, status);
    // Nothing is filled yet, so remaining equals quantity.
    this.quantity = this.remaining = quantity;
    if (tif != null) this.tif = tif;
    // The choice uses OrderType.isLimit rather than this class's isLimit, which tests for LMT
    // only.
    if (type.isLimit()) limitPrice = price;
    else auxPrice = price;
  }

  /** An order the broker reported under its own id. */
  public MWOrder(String accountID, String orderId, Ticker ticker, OrderAction action, OrderType type, OrderStatus status)
  {
    this.accountID = accountID;
    this.orderId = orderId;
    this.ticker = ticker;
    this.action = action;
    this.type = type;
    if (status != null) this.status = status;
    // All three times start now; the JSON constructor may overwrite created and orderDate.
    created = orderDate = lastModified = System.currentTimeMillis();
  }

  /** An order built from a broker's report. */
  public MWOrder(Order2 data)
  {
    // An instrument key that is not registered gives a null ticker, so getInstrument returns null;
    // updateFrom then copies the rest of the report.
    this(data.getAccountId(), data.getOrderId(), tickerOf(data.getInstrumentKey()), data.getAction(), data.getType(), data.getStatus());
    updateFrom(data);
  }

  /** An order read back from the saved orders (see toJSON). */
  public MWOrder(JSONObject json)
  {
    // "action" and "type" must be present (getString throws otherwise), and valueOf throws on a
    // name the enums lack.
    this(json.optString("accountID", null), json.optString("orderId", null), tickerOf(json.optString("instrument", null)),
        OrderAction.valueOf(json.getString("action")), OrderType.valueOf(json.getString("type")),
        OrderStatus.valueOf(json.optString("status", "NEW")));
    tif = TIF.valueOf(json.optString("tif", "DAY"));
    quantity = (float)json.optDouble("quantity", 0);
    filled = (float)json.optDouble("filled", 0);
    // The default is worked out from the quantity and filled read just above, so these lines must
    // keep their order: 10 and 4 give 6.
    remaining = (float)json.optDouble("remaining", quantity - filled);
    limitPrice = (float)json.optDouble("limitPrice", 0);
    auxPrice = (float)json.optDouble("auxPrice", 0);
    avgFillPrice = (float)json.optDouble("avgFillPrice", 0);
    offsetTicks = json.optInt("offsetTicks", 0);
    if (json.has("gtd")) gtd = new Date(json.getLong("gtd"));
    // Without a saved value, the constructor's current time stays.
    created = json.optLong("created", created);
    orderDate = json.optLong("orderDate", orderDate);
    parentId = json.optString("parentId", null);
    ocaId = json.optString("ocaId", null);
    tradeId = json.optString("tradeId", null);
    tag = json.optString("tag", null);
    outsideRTH = json.optBoolean("outsideRTH", false);
    usePips = json.optBoolean("usePips", false);
    entryOrder = json.optBoolean("entryOrder", true);
    netClose = json.optBoolean("netClose", false);
    forceClientAttached = json.optBoolean("forceClientAttached", false);
  }

  /**
   * Looks only in the registry: a key never registered gives a null ticker rather than being
   * resolved.
   */
  private static Ticker tickerOf(String instrumentKey)
  {
    MWInstrument inst = MWInstrument.getByKey(instrumentKey);
    return inst == null ? null : LiveTicker.get(inst);
  }

  /** The saved form of an order, read back by MWOrder(JSONObject). */
  public JSONObject toJSON()
  {
    JSONObject json = new JSONObject();
    json.put("accountID", accountID);
    json.put("orderId", orderId);
    // org.json drops a key put with a null value, so null fields here and below are simply absent,
    // and optString reads them back as null.
    json.put("instrument", getInstrument() == null ? null : getInstrument().getKey());
    // action and type must be set, since name() is called on them.
    json.put("action", action.name());
    json.put("type", type.name());
    json.put("status", status.name());
    // A null time in force is saved as DAY.
    json.put("tif", tif == null ? TIF.DAY.name() : tif.name());
    json.put("quantity", quantity);
    json.put("filled", filled);
    json.put("remaining", remaining);
    json.put("limitPrice", limitPrice);
    json.put("auxPrice", auxPrice);
    json.put("avgFillPrice", avgFillPrice);
    json.put("offsetTicks", offsetTicks);
    // Written only when set, matching the has("gtd") check on reading.
    if (gtd != null) json.put("gtd", gtd.getTime());
    json.put("created", created);
    json.put("orderDate", orderDate);
    json.put("parentId", parentId);
    json.put("ocaId", ocaId);
    json.put("tradeId", tradeId);
    json.put("tag", tag);
    json.put("outsideRTH", outsideRTH);
    json.put("usePips", usePips);
    json.put("entryOrder", entryOrder);
    json.put("netClose", netClose);
    // Children, commission, fill times and pending adjusted values are not written, so an order
    // read back has none of them.
    json.put("forceClientAttached", forceClientAttached);
    return json;
  }

  /** Reads an order of the older XML format: an order element whose attributes hold the values. */
  public static MWOrder read(Element el)
  {
    // getAttribute returns empty text for a missing attribute, so a missing status reads as NEW;
    // action and type must be present.
    MWOrder order = new MWOrder(el.getAttribute("accountID"), el.getAttribute("orderId"), tickerOf(el.getAttribute("instrument")),
        OrderAction.valueOf(el.getAttribute("action")), OrderType.valueOf(el.getAttribute("type")),
        CommonUtil.isEmpty(el.getAttribute("status")) ? OrderStatus.NEW : OrderStatus.valueOf(el.getAttribute("status")));
    if (!CommonUtil.isEmpty(el.getAttribute("tif"))) order.tif = TIF.valueOf(el.getAttribute("tif"));
    // This format has no fill state, so remaining equals quantity.
    order.quantity = order.remaining = CommonUtil.parseFloat(el.getAttribute("quantity"));
    order.limitPrice = CommonUtil.parseFloat(el.getAttribute("limitPrice"));
    order.auxPrice = CommonUtil.parseFloat(el.getAttribute("auxPrice"));
    // Empty attributes become null so that hasParent and isOCO see no link.
    order.parentId = CommonUtil.isEmpty(el.getAttribute("parentId")) ? null : el.getAttribute("parentId");
    order.ocaId = CommonUtil.isEmpty(el.getAttribute("ocaId")) ? null : el.getAttribute("ocaId");
    order.tradeId = CommonUtil.isEmpty(el.getAttribute("tradeId")) ? null : el.getAttribute("tradeId");
    // Only the exact text "true" counts.
    order.outsideRTH = "true".equals(el.getAttribute("outsideRTH"));
    return order;
  }

  /** Takes the state a broker reported. */
  public void updateFrom(Order2 data)
  {
    // Null fields in the report keep the current values; each setter fires its change.
    if (data.getType() != null) setType(data.getType());
    if (data.getAction() != null) setAction(data.getAction());
    if (data.getStatus() != null) setStatus(data.getStatus());
    if (data.getTif() != null) setTif(data.getTif());
    setQuantity(data.getQuantity());
    setFilled(data.getFilledQuantity());
    // Never negative: a quantity of 5 with 7 reported filled gives 0.
    setRemaining(Math.max(0, data.getQuantity() - data.getFilledQuantity()));
    setLimitPrice(data.getLimitPrice());
    setAuxPrice(data.getStopPrice());
    // A zero average price, commission, fill time or expiry counts as not reported and keeps the
    // current value.
    if (data.getAvgFillPrice() != 0) setAvgFillPrice(data.getAvgFillPrice());
    if (data.getCommission() != 0) commission = data.getCommission();
    if (data.getFillTime() != 0) setLastFillTime(data.getFillTime());
    if (data.getGtdTime() != 0) gtd = new Date(data.getGtdTime());
    // The report's offset is rounded to whole ticks.
    offsetTicks = Math.round(data.getOffsetTicks());
    outsideRTH = data.isOutsideRTH();
    usePips = data.isUsePips();
    if (data.getTag() != null) tag = data.getTag();
    if (data.getParentId() != null) parentId = data.getParentId();
    if (data.getOcaId() != null) ocaId = data.getOcaId();
    if (data.getChainId() != null) chainId = data.getChainId();
    if (data.getTradeId() != null) tradeId = data.getTradeId();
    if (data.getRejectReason() != null) rejectReason = data.getRejectReason();
    if (data.getEntryOrder() != null) entryOrder = data.getEntryOrder();
    // Only the first report naming a previous order id sets it; later ones keep it.
    if (data.getPrevOrderId() != null && origOrderId == null) origOrderId = data.getPrevOrderId();
    updateLastModified();
  }

  /** Takes every value of another order, except its id, listeners and links to children. */
  public void copyFrom(MWOrder o)
  {
    // Plain field copies fire no property changes; the order id, children, cached closing orders
    // and ticker handler are not copied.
    accountID = o.accountID; ticker = o.ticker; instrument = o.instrument; action = o.action; type = o.type;
    status = o.status; tif = o.tif; quantity = o.quantity; filled = o.filled; remaining = o.remaining;
    limitPrice = o.limitPrice; auxPrice = o.auxPrice; trailStopPrice = o.trailStopPrice; offsetTicks = o.offsetTicks;
    maxShowQty = o.maxShowQty; maxShowQtyEnabled = o.maxShowQtyEnabled; gtd = o.gtd; outsideRTH = o.outsideRTH;
    usePips = o.usePips; entryOrder = o.entryOrder; netClose = o.netClose; tag = o.tag; parentId = o.parentId;
    ocaId = o.ocaId; tradeId = o.tradeId; tradeRoute = o.tradeRoute; position = o.position;
    forceClientAttached = o.forceClientAttached;
    // Pending changes come along too, so a copy shows the same unsent edits.
    adjQuantity = o.adjQuantity; adjLimitPrice = o.adjLimitPrice; adjAuxPrice = o.adjAuxPrice; adjTif = o.adjTif;
    adjGTD = o.adjGTD; adjOutsideRTH = o.adjOutsideRTH; adjUsePips = o.adjUsePips; adjMaxShowQty = o.adjMaxShowQty;
  }

  /** A copy under the same id, with no listeners and no children. */
  @Override
  public MWOrder clone()
  {
    // The constructor carries the id, which copyFrom leaves alone.
    MWOrder c = new MWOrder(accountID, orderId, ticker, action, type, status);
    c.copyFrom(this);
    return c;
  }

  /** Takes the order-entry defaults of the instrument: time in force, quantity and outside-RTH. */
  public void setFromDefaults()
  {
    MWInstrument inst = getAcctInstrument();
    // Without an instrument the order keeps its values.
    if (inst == null) return;
    // Both setters fire changes, and setQuantity also resets remaining while nothing is filled.
    setTif(inst.getDefaultTIF());
    setQuantity(inst.getDefaultQuantity());
    OrderPreset preset = inst.getOrderPreset();
    if (preset != null)
    {
      // The preset's expiry applies only when the time in force just set is GTD.
      if (preset.getOrderExpiry() != null && tif == TIF.GTD) setExpiryDate(preset.getOrderExpiry().toLong());
      // Set directly, so no change is fired for it.
      outsideRTH = preset.isTriggerOTH();
    }
  }

  // Identity

  public String getAccountID() { return accountID; }
  /**
   * Each setter of this form fires the old and new value under the property's name.
   */
  public void setAccountID(String id) { String o = accountID; accountID = id; firePropertyChange("accountID", o, id); }
  public Account getAccount() { return AppServices.findAccount(accountID); }
  public String getAccountName() { Account a = getAccount(); return a == null ? accountID : a.getDisplayName(); }
  public String getOrderId() { return orderId; }
  public void setOrderId(String id) { String o = orderId; orderId = id; firePropertyChange("orderId", o, id); }
  public String getOrigOrderId() { return origOrderId; }
  public void setOrigOrderId(String id) { origOrderId = id; }
  public String getExchOrderId() { return exchOrderId; }
  public void setExchOrderId(String id) { exchOrderId = id; }
  public String getClientId() { return clientId; }
  public void setClientId(String id) { clientId = id; }
  public String getChainId() { return chainId; }
  public String getTag() { return tag; }
  public void setTag(String t) { tag = t; }
  /**
   * Falls back to the order id when no ticket is set.
   */
  public String getTicket() { return ticket != null ? ticket : orderId; }
  public void setTicket(String t) { ticket = t; }
  public String getPermanentId() { return permanentId != null ? permanentId : orderId; }
  /** The id across accounts: the account and the order id. */
  public String getUniqueId() { return accountID + ":" + orderId; }
  /** True when o is this order, or an order under the same id. */
  public boolean is(MWOrder o) { return o != null && (o == this || CommonUtil.isEqual(o.getOrderId(), orderId)); }

  public Ticker getTicker() { return ticker; }
  /**
   * An explicitly set instrument wins over the ticker's.
   */
  public MWInstrument getInstrument() { return instrument != null ? instrument : ticker == null ? null : ticker.getInstrument(); }
  /**
   * A null argument clears the explicit instrument but keeps the ticker, so getInstrument falls
   * back to the ticker's instrument.
   */
  public void setInstrument(MWInstrument inst) { instrument = inst; ticker = inst == null ? ticker : LiveTicker.get(inst); }
  /** The instrument as the order's account trades it. */
  public MWInstrument getAcctInstrument() { MWInstrument i = getInstrument(); return i == null ? null : i.getAcctInstrument(getAccount()); }
  /**
   * isRelated also matches contracts of the same base and source type, so any such contract
   * counts.
   */
  public boolean isInstrument(MWInstrument inst) { return inst != null && MWInstrument.isRelated(inst, getInstrument()); }
  public String getSymbolDisplay() { return ticker == null ? null : ticker.getSymbolDisplay(); }
  public String getSymbolDisplay2() { MWInstrument i = getInstrument(); return i == null ? null : i.getSymbol(); }
  public String getExchange() { MWInstrument i = getInstrument(); return i == null ? null : i.getExchange(); }
  public TradeRoute getTradeRoute() { return tradeRoute; }
  public void setTradeRoute(TradeRoute r) { tradeRoute = r; }

  public ServiceType getServiceType() { Account a = getAccount(); return a == null ? null : a.getServiceType(); }
  public String getServiceName() { ServiceType s = getServiceType(); return s == null ? null : s.toString(); }
  /** The connection the order's account trades through. */
  public ServiceConnection getPrimaryService()
  {
    // The account's data source entry gives the connection; either may be missing, giving null.
    DataSourceEntry dse = AppServices.getDataSource(getAccount());
    return dse == null ? null : dse.getConnection();
  }
  public String getConnectionName() { ServiceConnection c = getPrimaryService(); return c == null ? null : c.toString(); }

  /**
   * Replay of either the account or the ticker makes the order a replay order.
   */
  public boolean isReplay() { Account a = getAccount(); return (a != null && a.isReplay()) || (ticker != null && ticker.isReplay()); }
  public boolean isSimulatedOrder() { Account a = getAccount(); return a != null && a.isSimulatedAccount(); }

  // Side and type

  public OrderAction getAction() { return action; }
  public void setAction(OrderAction a) { OrderAction o = action; action = a; firePropertyChange("action", o, a); }
  public boolean isBuy() { return action == OrderAction.BUY; }
  /**
   * SHORT counts as a sell, so isBuy and isSell never both hold.
   */
  public boolean isSell() { return action == OrderAction.SELL || action == OrderAction.SHORT; }
  public OrderType getType() { return type; }
  public void setType(OrderType t) { OrderType o = type; type = t; firePropertyChange("type", o, t); }
  /**
   * MOC counts as a market order.
   */
  public boolean isMarket() { return type == OrderType.MKT || type == OrderType.MOC; }
  public boolean isLimit() { return type == OrderType.LMT; }
  public boolean isStop() { return type == OrderType.STP; }
  public boolean isMIT() { return type == OrderType.MIT; }
  public boolean isTrail() { return type == OrderType.TRAIL; }
  /** Stop and market-if-touched orders: a trigger price and no limit. */
  public boolean isTrigger() { return type == OrderType.STP || type == OrderType.MIT; }
  /** Stop-limit and limit-if-touched orders: a trigger price and a limit. */
  public boolean isTriggerLimit() { return type == OrderType.STPLMT || type == OrderType.LIT; }

  /** Changes the type and carries the order's price over to the field the new type uses. */
  public void setPrices(OrderType t)
  {
    // Read before setType, because getOrderPrice picks its field by the current type: a LMT at 100
    // switched to STP carries 100 into the aux price.
    float price = getOrderPrice();
    // The type changes at once; only the prices go through the adjusted values when the order is
    // not NEW.
    setType(t);
    if (t == OrderType.STPLMT || t == OrderType.LIT) { setAdjustedAuxPrice(price); setAdjustedLimitPrice(price); }
    else if (t.isLimit()) setAdjustedLimitPrice(price);
    else if (t.isStop() || t == OrderType.TRAIL) setAdjustedAuxPrice(price);
  }

  // Status

  public OrderStatus getStatus() { return status; }
  public void setStatus(OrderStatus s)
  {
    OrderStatus o = status;
    status = s;
    // The flag stays set if the status later changes, and isRejected still reports it.
    if (s == OrderStatus.REJECTED) rejected = true;
    firePropertyChange("status", o, s);
    // The change is fired first; then a filled, cancelled or rejected order stops watching the
    // ticker.
    if (!isActive() && !isNew()) removeHandler();
  }
  public String getStatusCode() { return statusCode; }
  public void setStatusCode(String c) { statusCode = c; }
  public boolean isNew() { return status == OrderStatus.NEW; }
  public boolean isPreSubmitted() { return status == OrderStatus.PRE_SUBMITTED; }
  public boolean isFilled() { return status == OrderStatus.FILLED; }
  public boolean isPartiallyFilled() { return status == OrderStatus.PARTIALLY_FILLED; }
  /**
   * EXPIRED counts as cancelled.
   */
  public boolean isCancelled() { return status == OrderStatus.CANCELED || status == OrderStatus.EXPIRED; }
  public boolean isRejected() { return rejected || status == OrderStatus.REJECTED; }
  /**
   * Clearing the flag leaves the status alone.
   */
  public void setRejected(boolean b) { rejected = b; if (b) setStatus(OrderStatus.REJECTED); }
  /** Working at the broker or the platform: submitted and not yet filled, cancelled or rejected. */
  public boolean isActive()
  {
    // NEW is not active; isModifiable and the ticker handler test it on its own.
    switch (status) {
      case PENDING_NEW: case PRE_SUBMITTED: case SUBMITTED: case RECEIVED: case TRIGGERED: case PARTIALLY_FILLED:
      case PENDING_CANCEL: case PENDING_REPLACE: case CANCEL_FAILED: case MODIFY_FAILED: case SUSPENDED:
        return true;
      default:
        return false;
    }
  }
  /** New and working orders can be changed. */
  public boolean isModifiable() { return !isReplay() && (isNew() || (isActive() && !cancelInProgress)); }
  public String getRejectCode() { return rejectCode; }
  public void setRejectCode(String c) { rejectCode = c; }
  /**
   * Kept as text, like the other overload.
   */
  public void setRejectCode(int c) { rejectCode = String.valueOf(c); }
  public String getRejectReason() { return rejectReason; }
  public void setRejectReason(String r) { rejectReason = r; }
  public String getFailedMsg() { return failedMsg; }
  public void setFailedMsg(String m) { failedMsg = m; }
  public void setWaiting(boolean b) { boolean o = waiting; waiting = b; firePropertyChange("waiting", o, b); }
  /** True while a change sent to the broker waits for its answer. */
  public boolean isUpdateInProgress() { return waiting || cancelReplaceInProgress; }
  public boolean isCancelInProgress() { return cancelInProgress; }
  public void setCancelInProgress(boolean b) { boolean o = cancelInProgress; cancelInProgress = b; firePropertyChange("cancelInProgress", o, b); }
  public boolean isCancelReplaceInProgress() { return cancelReplaceInProgress; }
  public void setCancelReplaceInProgress(boolean b) { cancelReplaceInProgress = b; }
  public boolean exists() { return exists; }
  public void setExists(boolean b) { exists = b; }

  // Times

  public void setCreated(long t) { created = t; }
  /**
   * A new Date each call; an orderDate of 0 gives the epoch.
   */
  public Date getOrderDate() { return new Date(orderDate); }
  public void setOrderDate(long t) { orderDate = t; }
  /**
   * A null date is stored as 0.
   */
  public void setOrderDate(Date d) { orderDate = d == null ? 0 : d.getTime(); }
  public long getLastFillTime() { return lastFillTime; }
  public void setLastFillTime(long t) { long o = lastFillTime; lastFillTime = t; firePropertyChange("lastFillTime", o, t); }
  public void updateLastModified() { lastModified = System.currentTimeMillis(); }

  // Quantities and fills

  public float getQuantity() { return quantity; }
  /**
   * After any fill, remaining no longer follows: with 3 filled, raising the quantity from 10 to 12
   * leaves remaining as reported.
   */
  public void setQuantity(float q) { float o = quantity; quantity = q; if (filled == 0) remaining = q; firePropertyChange("quantity", o, q); }
  public void setQuantity(int q) { setQuantity((float)q); }
  public float getFilled() { return filled; }
  public void setFilled(float f) { float o = filled; filled = f; firePropertyChange("filled", o, f); }
  public void setFilled(int f) { setFilled((float)f); }
  public float getRemaining() { return remaining; }
  public void setRemaining(float r) { float o = remaining; remaining = r; firePropertyChange("remaining", o, r); }
  public void setRemaining(int r) { setRemaining((float)r); }
  public float getAvgFillPrice() { return avgFillPrice; }
  public void setAvgFillPrice(float p) { float o = avgFillPrice; avgFillPrice = p; firePropertyChange("avgFillPrice", o, p); }
  /**
   * Falls back to the average fill price when no last fill price is set.
   */
  public float getLastFillPrice() { return lastFillPrice != 0 ? lastFillPrice : avgFillPrice; }
  public void setLastFillPrice(float p) { lastFillPrice = p; }
  public float getCommission() { return commission; }
  public int getMaxShowQty() { return maxShowQty; }
  public void setMaxShowQty(int q) { maxShowQty = q; }
  public boolean isMaxShowQtyEnabled() { return maxShowQtyEnabled; }
  public void setMaxShowQtyEnabled(boolean b) { maxShowQtyEnabled = b; }
  public float getPositionInQueue() { return positionInQueue; }
  public void setPositionInQueue(float p) { float o = positionInQueue; positionInQueue = p; firePropertyChange("positionInQueue", o, p); }
  public void setPositionInQueue(int p) { setPositionInQueue((float)p); }
  public float getEstPositionInQueue() { return estPositionInQueue; }
  public void setEstPositionInQueue(float p) { float o = estPositionInQueue; estPositionInQueue = p; firePropertyChange("estPositionInQueue", o, p); }
  public void setEstPositionInQueue(int p) { setEstPositionInQueue((float)p); }

  // Prices

  public float getLimitPrice() { return limitPrice; }
  public void setLimitPrice(float p) { float o = limitPrice; limitPrice = p; firePropertyChange("limitPrice", o, p); }
  /** The limit price of a stop-limit order. */
  public void setStopLimitPrice(float p) { setLimitPrice(p); }
  /** The stop, trigger or trail price. */
  public float getAuxPrice() { return auxPrice; }
  public void setAuxPrice(float p) { float o = auxPrice; auxPrice = p; firePropertyChange("auxPrice", o, p); }
  /**
   * The stop price and the aux price are the same field.
   */
  public float getStopPrice() { return auxPrice; }
  public void setStopPrice(float p) { setAuxPrice(p); }
  public float getTrailStopPrice() { return trailStopPrice; }
  public void setTrailStopPrice(float p) { float o = trailStopPrice; trailStopPrice = p; firePropertyChange("trailStopPrice", o, p); }
  public int getOffsetTicks() { return offsetTicks; }
  public void setOffsetTicks(int t) { offsetTicks = t; }
  public boolean isOutsideRTH() { return outsideRTH; }
  public boolean isUsePips() { return usePips; }
  public void setUsePips(boolean b) { usePips = b; }

  /** The market price the order would meet now: the ask for a buy, the bid for a sell, else the last. */
  public float getMktPrice()
  {
    if (ticker == null) return 0;
    // SHORT is not a buy, so it reads the bid; a bid or ask of 0 or below falls back to the last
    // price.
    float p = isBuy() ? ticker.getAskPrice() : ticker.getBidPrice();
    return p > 0 ? p : ticker.getLastPrice();
  }

  /**
   * The current stop level of a trailing stop. A reported level wins; an offset (pips) trails the
   * last price, below it for a sell and above it for a buy; else the aux price is the level.
   */
  public float getTrailPrice() { return trailPrice(auxPrice, usePips); }

  private float trailPrice(float aux, boolean pips)
  {
    if (trailStopPrice != 0) return trailStopPrice;
    if (!pips) return aux;
    float last = ticker == null ? 0 : ticker.getLastPrice();
    // A sell with an offset of 2 and last 50 gives a level of 48; a buy gives 52.
    return isSell() ? last - Math.abs(aux) : last + Math.abs(aux);
  }

  /** The distance of a trailing stop from the market. */
  public float getTrailOffsetAmount()
  {
    // With pips the aux price is the distance itself; otherwise it is the level, so with last 50
    // and aux 48 the distance is 2, and with no last price |aux| is used.
    if (usePips) return Math.abs(auxPrice);
    float last = ticker == null ? 0 : ticker.getLastPrice();
    return last == 0 ? Math.abs(auxPrice) : Math.abs(last - auxPrice);
  }

  /** The price at which the order triggers (or fills, for a limit). */
  public float getTriggerPrice() { return triggerPrice(limitPrice, auxPrice, usePips); }
  /**
   * The pending values are used, but the type tests inside triggerPrice still use the current
   * type.
   */
  public float getAdjustedTriggerPrice() { return triggerPrice(getAdjustedLimitPrice(), getAdjustedAuxPrice(), isAdjustedUsePips()); }

  private float triggerPrice(float limit, float aux, boolean pips)
  {
    // Trailing is tested first; market and any other type fall through to the current market
    // price.
    if (isTrail()) return trailPrice(aux, pips);
    if (isTrigger() || isTriggerLimit()) return aux;
    if (isLimit()) return limit;
    return getMktPrice();
  }

  /** The price shown for the order: the limit of a limit order, the trigger of the others. */
  public float getOrderPrice()
  {
    // Reads the adjusted values, so a table shows unsent edits.
    if (isLimit()) return getAdjustedLimitPrice();
    if (isMarket()) return getMktPrice();
    if (isTrail()) return getAdjustedTriggerPrice();
    return getAdjustedAuxPrice();
  }

  public void setOrderPrice(float p)
  {
    // A market order has no price, so nothing is stored.
    if (isLimit()) setAdjustedLimitPrice(p);
    else if (!isMarket()) setAdjustedAuxPrice(p);
  }

  // Time in force

  public TIF getTif() { return tif; }
  public void setTif(TIF t) { TIF o = tif; tif = t; firePropertyChange("tif", o, t); }
  public Date getGTD() { return gtd; }
  public void setGTD(Date d) { gtd = d; }
  public long getGTDTime() { return gtd == null ? 0 : gtd.getTime(); }
  /** Sets the time the order expires: a good-till-date order. */
  public void setExpiryDate(long t) { gtd = t <= 0 ? null : new Date(t); if (gtd != null) tif = TIF.GTD; }

  // Adjusted values

  public float getAdjustedQuantity() { return adjQuantity != null ? adjQuantity : quantity; }
  /**
   * A NEW order takes the change directly and fires its property change; a working one only stores
   * it and announces the pending change.
   */
  public void setAdjustedQuantity(float q) { if (isNew()) setQuantity(q); else { adjQuantity = q; adjusted(); } }
  /**
   * Setting the current value again counts as no change.
   */
  public boolean isQuantityAdjusted() { return adjQuantity != null && adjQuantity != quantity; }
  public float getAdjustedLimitPrice() { return adjLimitPrice != null ? adjLimitPrice : limitPrice; }
  public void setAdjustedLimitPrice(float p) { if (isNew()) setLimitPrice(p); else { adjLimitPrice = p; adjusted(); } }
  public float getAdjustedAuxPrice() { return adjAuxPrice != null ? adjAuxPrice : auxPrice; }
  public void setAdjustedAuxPrice(float p) { if (isNew()) setAuxPrice(p); else { adjAuxPrice = p; adjusted(); } }
  public TIF getAdjustedTif() { return adjTif != null ? adjTif : tif; }
  public Date getAdjustedGTD() { return adjGTD != null ? adjGTD : gtd; }
  public Date getAdjustedExpiryDate() { return getAdjustedGTD(); }
  public boolean isAdjustedOutsideRTH() { return adjOutsideRTH != null ? adjOutsideRTH : outsideRTH; }
  public boolean isAdjustedUsePips() { return adjUsePips != null ? adjUsePips : usePips; }
  public float getAdjustedMaxShowQty() { return adjMaxShowQty != null ? adjMaxShowQty : maxShowQty; }

  /** The expiry shown in the orders table: the date of a good-till-date order, else the time in force. */
  public Object getAdjustedExpires() { return getAdjustedTif() == TIF.GTD && getAdjustedGTD() != null ? getAdjustedGTD() : getAdjustedTif(); }

  /** Takes an expiry chosen in the orders table: a time in force, an expiry period or a date. */
  public void setAdjustedExpires(Object val)
  {
    // A TIF keeps its own value with no date; an expiry period, a Date or a Long of milliseconds
    // means GTD with that date; anything else is ignored.
    Date d = null;
    TIF t = TIF.GTD;
    if (val instanceof TIF) { t = (TIF)val; }
    else if (val instanceof OrderExpiry) d = new Date(((OrderExpiry)val).toLong());
    else if (val instanceof Date) d = (Date)val;
    else if (val instanceof Long) d = new Date((Long)val);
    else return;
    // For a NEW order the date is set without a change event, and choosing a TIF clears it; for a
    // working one a null adjGTD means the date stays as it is.
    if (isNew()) { setTif(t); gtd = d; }
    else { adjTif = t; adjGTD = d; adjusted(); }
  }

  /** True when a change to the order waits to be sent. */
  public boolean isAdjusted()
  {
    // Each field counts only when a pending value exists and differs from the current one.
    return isQuantityAdjusted() || (adjLimitPrice != null && adjLimitPrice != limitPrice)
        || (adjAuxPrice != null && adjAuxPrice != auxPrice) || (adjTif != null && adjTif != tif)
        || (adjGTD != null && !adjGTD.equals(gtd)) || (adjOutsideRTH != null && adjOutsideRTH != outsideRTH)
        || (adjUsePips != null && adjUsePips != usePips) || (adjMaxShowQty != null && adjMaxShowQty != maxShowQty);
  }

  /** True when a stop or limit order attached to this one waits to send a change. */
  public boolean isStopLimitAdjusted()
  {
    // A closing-order cache that points at this order itself is not counted.
    return (stopTrailOrder != null && stopTrailOrder != this && stopTrailOrder.isAdjusted())
        || (limitOrder != null && limitOrder != this && limitOrder.isAdjusted());
  }

  private void adjusted()
  {
    // The listeners get the overall pending state, true or false.
    firePropertyChange("adjusted", null, isAdjusted());
    MWOrder parent = getParentOrder();
    // The parent is told so it can show the state of its bracket; setIgnoreChildUpdate lets it
    // silence these.
    if (parent != null && !parent.ignoreChildUpdate) parent.firePropertyChange("stopLimitAdjusted", null, parent.isStopLimitAdjusted());
  }

  /** The adjusted values were sent: they become the order's values. */
  public void commitChanges()
  {
    // Goes through the setters so listeners hear of each committed value; setQuantity may also
    // reset remaining.
    if (adjQuantity != null) setQuantity(adjQuantity);
    if (adjLimitPrice != null) setLimitPrice(adjLimitPrice);
    if (adjAuxPrice != null) setAuxPrice(adjAuxPrice);
    if (adjTif != null) setTif(adjTif);
    // These fields are set without change events; the shown size is rounded back to an int.
    if (adjGTD != null) gtd = adjGTD;
    if (adjOutsideRTH != null) outsideRTH = adjOutsideRTH;
    if (adjUsePips != null) usePips = adjUsePips;
    if (adjMaxShowQty != null) maxShowQty = Math.round(adjMaxShowQty);
    // Clearing afterwards fires "adjusted" again, now false, and tells the parent.
    discardChanges();
  }

  /** Drops the adjusted values. */
  public void discardChanges()
  {
    adjQuantity = adjLimitPrice = adjAuxPrice = adjMaxShowQty = null;
    adjTif = null;
    adjGTD = null;
    adjOutsideRTH = adjUsePips = null;
    adjusted();
  }

  // Links: parent, children, OCA group, trade and position

  public String getParentId() { return parentId; }
  public void setParentId(String id) { parentId = id; }
  /**
   * Empty text counts as no parent.
   */
  public boolean hasParent() { return !CommonUtil.isEmpty(parentId); }
  public boolean isParentEmpty() { return !hasParent(); }
  /**
   * Looked up in the directory on each call rather than cached.
   */
  public MWOrder getParentOrder() { return hasParent() ? OrderDirectory.findOrder(parentId) : null; }
  public String getOCAId() { return ocaId; }
  public void setOCAId(String id) { String o = ocaId; ocaId = id; firePropertyChange("OCAId", o, id); }
  public boolean isOCO() { return !CommonUtil.isEmpty(ocaId); }
  /**
   * The directory supplies one color per OCA id.
   */
  public Color getGroupColor() { return OrderDirectory.getOCOColor(ocaId); }
  public String getTradeId() { return tradeId; }
  public void setTradeId(String id) { tradeId = id; }
  public boolean isEntryOrder() { return entryOrder; }
  public void setEntryOrder(boolean b) { entryOrder = b; }
  public boolean isNetClose() { return netClose; }
  public void setNetClose(boolean b) { netClose = b; }
  public Position getPosition() { return position; }
  public void setPosition(Position p) { position = p; }
  /** The exit trigger that placed this order, or that waits for this entry order to fill. */
  public ExitTrigger getExitTrigger() { return exitTrigger != null ? exitTrigger : OrderDirectory.findExitTrigger(orderId); }
  void setExitTrigger(ExitTrigger t) { exitTrigger = t; }
  public boolean isExitStrategy() { ExitTrigger t = getExitTrigger(); return t != null && t.isExitStrategy(); }
  public boolean isForceClientAttached() { return forceClientAttached; }

  /** The ids of the child orders. */
  public List<String> getChildren() { return new ArrayList<>(children); }
  public boolean hasChildren() { return !children.isEmpty(); }
  /**
   * Null and duplicate ids are ignored.
   */
  public void addChild(String id) { if (id != null && !children.contains(id)) children.add(id); }
  public void removeChild(String id)
  {
    children.remove(id);
    // A removed child must not stay cached as a closing order.
    if (limitOrder != null && CommonUtil.isEqual(limitOrder.getOrderId(), id)) limitOrder = null;
    if (stopTrailOrder != null && CommonUtil.isEqual(stopTrailOrder.getOrderId(), id)) stopTrailOrder = null;
  }
  public void removeAllChildren() { children.clear(); limitOrder = stopTrailOrder = null; }
  public void setIgnoreChildUpdate(boolean b) { ignoreChildUpdate = b; }

  /** Attaches an order as a child: it takes this order as its parent and trade. */
  public void setChildOrder(MWOrder child)
  {
    if (child == null) return;
    // The child's parent and trade ids both become this order's id, and it stops being an entry
    // order.
    child.setParentId(orderId);
    child.setTradeId(orderId);
    child.setEntryOrder(false);
    addChild(child.getOrderId());
    // The limit and stop caches are picked again from the directory's children of this order.
    resolveClosingOrders();
  }

  /** The child orders found in the directory. */
  public List<MWOrder> getChildOrders()
  {
    List<MWOrder> list = new ArrayList<>();
    // Ids whose order the directory no longer holds are skipped.
    for (String id : children)
    {
      MWOrder o = OrderDirectory.findOrder(id);
      if (o != null) list.add(o);
    }
    return list;
  }

  /** The orders that close this one: its limit child and its stop or trail child. */
  public void resolveClosingOrders()
  {
    MWOrder limit = null, stop = null;
    // Every child found is added to the id list, even a cancelled or rejected one; only live
    // children fill the caches, and the last match of each kind wins.
    for (MWOrder o : (List<MWOrder>)OrderDirectory.findChildOrders(orderId))
    {
      addChild(o.getOrderId());
      if (o.isCancelled() || o.isRejected()) continue;
      // MIT and LIT children sit on the limit side; STPLMT children on the stop side.
      if (o.isLimit() || o.isMIT() || o.getType() == OrderType.LIT) limit = o;
      else if (o.isStop() || o.isTrail() || o.getType() == OrderType.STPLMT) stop = o;
    }
    // Both caches are replaced, and become null when no live child of that kind exists.
    limitOrder = limit;
    stopTrailOrder = stop;
  }

  public MWOrder getLimitOrder() { return limitOrder; }
  public void setLimitOrder(MWOrder o) { limitOrder = o; }
  public MWOrder getStopTrailOrder() { return stopTrailOrder; }
  public void setStopTrailOrder(MWOrder o) { stopTrailOrder = o; }
  public List<MWOrder> getLimitOrders() { return childrenWhere(true); }
  public List<MWOrder> getStopTrailOrders() { return childrenWhere(false); }

  /**
   * The same grouping as resolveClosingOrders, but cancelled and rejected children are listed too.
   */
  private List<MWOrder> childrenWhere(boolean limit)
  {
    List<MWOrder> list = new ArrayList<>();
    for (MWOrder o : getChildOrders())
      if (limit ? (o.isLimit() || o.isMIT() || o.getType() == OrderType.LIT) : (o.isStop() || o.isTrail() || o.getType() == OrderType.STPLMT))
        list.add(o);
    return list;
  }

  /** The price of the stop or trail child, or of this order where it is a stop or trail itself. */
  public float getStopTrailOrderPrice()
  {
    // The child's adjusted trigger; otherwise this order's own adjusted aux price when it is a
    // stop, trail, stop-limit or LIT.
    if (stopTrailOrder != null && stopTrailOrder != this) return stopTrailOrder.getAdjustedTriggerPrice();
    return isStop() || isTrail() || isTriggerLimit() ? getAdjustedAuxPrice() : 0;
  }
  /**
   * 0 when there is no limit child, or when the cache points at this order.
   */
  public float getLimitOrderPrice() { return limitOrder == null || limitOrder == this ? 0 : limitOrder.getOrderPrice(); }
  /** The profit or loss if the stop or trail child filled at its price. */
  public double getStopOrderPL() { return closingPL(stopTrailOrder == null ? 0 : getStopTrailOrderPrice()); }
  public double getLimitOrderPL() { return closingPL(getLimitOrderPrice()); }

  private double closingPL(float exit)
  {
    MWInstrument inst = getInstrument();
    // An exit of 0 means there is no closing price.
    if (exit == 0 || inst == null) return 0;
    // Uses the average fill once filled, else the price the order asks.
    float entry = filled > 0 ? avgFillPrice : getOrderPrice();
    double diff = isBuy() ? exit - entry : entry - exit;
    // A buy entered at 100 with exit 98, quantity 2 and point value 50 gives -2 × 2 × 50 = -200.
    return diff * getAdjustedQuantity() * inst.getPointValue();
  }

  /** The orders tied to this one: its parent, its children and the orders of its OCA group. */
  public List<MWOrder> findRelated()
  {
    // Parent first, then children, then the other orders of the OCA group, each once; this order
    // is left out.
    List<MWOrder> list = new ArrayList<>();
    MWOrder parent = getParentOrder();
    if (parent != null) list.add(parent);
    list.addAll(getChildOrders());
    if (isOCO())
      for (MWOrder o : (List<MWOrder>)OrderDirectory.findByOCAId(ocaId))
        if (o != this && !list.contains(o)) list.add(o);
    return list;
  }

  // Orders the platform works itself

  /** The broker takes market-if-touched orders of this account. */
  public boolean supportsMITOrders() { return AppServices.getAllowedOrderTypes(getAccount(), getInstrument()).contains(OrderType.MIT); }
  /** The broker holds child orders attached to a parent. */
  public boolean supportsAttachedOrders() { return AppServices.usesParentOrder(getAccount()); }
  /** A bracket the broker holds with its own stop-limit child. */
  public boolean hasServerAttachedStopLimit() { return hasChildren() && !forceClientAttached && supportsAttachedOrders(); }
  /**
   * A client MIT order is a MIT on a live account whose broker does not list MIT among its allowed
   * types.
   */
  public boolean isClientMITOrder() { return type == OrderType.MIT && !isSimulatedOrder() && !supportsMITOrders(); }
  /** Orders the platform works: simulated ones, MIT orders the broker lacks and children it holds back. */
  public boolean isClientOrder()
  {
    // A replay order and a child the broker cannot hold attached are worked here too.
    return isSimulatedOrder() || isReplay() || isClientMITOrder() || forceClientAttached
        || (hasParent() && !supportsAttachedOrders());
  }

  /** Starts working a simulated order: it fills when the market reaches its price, at once when it has. */
  public void createHandler()
  {
    // Only orders of simulated accounts are filled locally.
    if (isSimulatedOrder()) watch(false);
  }

  /** Starts working a client MIT order: it is sent as a market order when the market touches its price. */
  public void createMITHandler()
  {
    // Only client MIT orders are watched this way.
    if (isClientMITOrder()) watch(true);
  }

  private void watch(boolean mit)
  {
    // Without a ticker nothing can be watched; with a handler already set, no second one is added.
    if (ticker == null || handler != null) return;
    // The event is ignored: every property change of the ticker re-tests the order.
    handler = e -> {
      // A finished order detaches its handler.
      if (!isActive() && !isNew()) { removeHandler(); return; }
      // A NEW order is not active yet, so it waits until its status shows it working.
      if (!isActive() || !isTriggered()) return;
      if (mit)
      {
        // Detached first, so ticks during the resubmission cannot trigger it again.
        removeHandler();
        // The order itself becomes a market order before it is submitted.
        setType(OrderType.MKT);
        AppServices.submitOrders(CommonUtil.toList(this), null);
      }
      else
      {
        // A triggered stop-limit or limit-if-touched order works on as a limit order.
        if (isTriggerLimit()) { setType(OrderType.LMT); if (!isTriggered()) return; }
        // A limit order fills at its limit; anything else at the market price for its side.
        fill(isLimit() ? limitPrice : getMktPrice());
      }
    };
    // From here on each ticker change runs the handler.
    ticker.addPropertyChangeListener(handler);
    // A market order, or a price the market has already reached, is worked at once.
    handler.propertyChange(null);
  }

  /** True when the market has reached the order's price. */
  private boolean isTriggered()
  {
    // The three prices are read once so that every test sees the same values.
    float last = ticker.getLastPrice(), bid = ticker.getBidPrice(), ask = ticker.getAskPrice();
    if (isMarket()) return true;
    // Prices of 0 or below are ignored: a buy limit at 100 with ask 100.5 and last 99.75 triggers
    // on the last price.
    if (isLimit()) return isBuy() ? (ask > 0 && ask <= limitPrice) || (last > 0 && last <= limitPrice)
                                  : (bid > 0 && bid >= limitPrice) || (last > 0 && last >= limitPrice);
    // The first last price sets the starting level of a pips trail, which getTriggerPrice then
    // returns.
    if (isTrail() && usePips && trailStopPrice == 0 && last > 0) setTrailStopPrice(trailPrice(auxPrice, true));
    float trigger = getTriggerPrice();
    // Without a last price or a trigger nothing fires.
    if (last <= 0 || trigger <= 0) return false;
    // Stops trigger when the market moves through them, MIT orders when it comes back to them.
    boolean above = last >= trigger, below = last <= trigger;
    // A buy MIT at 100 fires once the last is 100 or lower; a sell MIT once it is 100 or higher.
    if (isMIT()) return isBuy() ? below : above;
    // A buy stop fires at or above its trigger, a sell stop at or below.
    boolean hit = isBuy() ? above : below;
    if (!hit && isTrail() && usePips)
    {
      // The level follows the market only in the order's favour.
      float level = isSell() ? last - Math.abs(auxPrice) : last + Math.abs(auxPrice);
      // With an offset of 2 and a level of 48, a sell whose last rises to 51 moves the level to
      // 49; a fall back to 50 gives 48, which is not higher, so 49 stays.
      if (isSell() ? level > trailStopPrice : level < trailStopPrice) setTrailStopPrice(level);
    }
    return hit;
  }

  private void fill(float price)
  {
    // Detached first so that no later tick fills the order again.
    removeHandler();
    // The whole quantity fills at one price; this path gives no partial fills.
    setFilled(quantity);
    setRemaining(0f);
    setAvgFillPrice(price);
    setLastFillPrice(price);
    // The fill time is taken from AppServices.currentTime.
    setLastFillTime(AppServices.currentTime());
    // The directory is told once every fill field is set.
    OrderDirectory.orderFilled(this);
  }

  private void removeHandler()
  {
    // The handler field is cleared even when there is no ticker.
    if (handler != null && ticker != null) ticker.removePropertyChangeListener(handler);
    handler = null;
  }

  @Override
  public void destroy()
  {
    // Detaches from the ticker before the base class cleans up.
    removeHandler();
    super.destroy();
  }

  @Override
  public String toString()
  {
    // The parent part appears only for a child order.
    return "MWOrder[" + orderId + " " + accountID + " " + action + " " + quantity + " " + getSymbolDisplay() + " " + type
        + " lmt=" + limitPrice + " aux=" + auxPrice + " " + status + (parentId != null ? " parent=" + parentId : "") + "]";
  }
}
