/*
 * Models a trading order and up to two child orders, a limit child and a stop child, as plain
 * mutable fields. Orders are built from explicit values through the market, limit and stop
 * factories, or copied from an MWOrder, which also copies that order's children one level deep.
 * The hasLimitOrder and hasStopOrder flags record the child state that was last synced, through
 * refreshChildFlags; isModified compares them with the current children and, through
 * checkModified, compares this order's fields with the copy found in OrderDirectory.
 * resetForResubmit gives a submitted order and its children fresh ids from OrderDirectory so they
 * can be sent again.
 */
package app.trading;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.MWOrder;
import com.melsanex.platform.databean.OrderDirectory;
import com.melsanex.platform.databean.OrderPreset;
import com.melsanex.platform.databean.Position;
import com.melsanex.platform.service.AppServices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Order2 {
   /**
    * Starts as NEW; isNew, isSubmitted, resetForResubmit and checkModified all key off this value.
    */
   Enums.OrderStatus status = Enums.OrderStatus.NEW;
   Enums.TIF tif = Enums.TIF.GTC;
   Enums.OrderType type;
   String orderId;
   String accountId;
   String instrumentKey;
   long timestamp;
   Enums.OrderAction action;
   boolean manual = false;
   boolean adjusted = false;
   boolean outsideRTH;
   /**
    * Boxed so it can stay null when no entry-order value was given; only the MWOrder constructor
    * and setEntryOrder fill it.
    */
   Boolean entryOrder;
   boolean paused = false;
   /**
    * Last synced child state, set by refreshChildFlags or the setters; isModified reports a change
    * when these differ from whether a child now exists.
    */
   boolean hasLimitOrder = false;
   boolean hasStopOrder = false;
   boolean usePips = false;
   String stopOrderId;
   String limitOrderId;
   String tag;
   String prevOrderId;
   String parentId;
   String ocaId;
   String note;
   String chainId;
   String tradeId;
   String rejectReason;
   String routeTo;
   String exchange;
   String executionId;
   String source;
   String reference;
   float quantity;
   float filledQuantity;
   float avgFillPrice = 0.0F;
   float limitPrice;
   float stopPrice;
   float trailOffsetAmount;
   float commission = 0.0F;
   float offsetTicks = 0.0F;
   long gtdTime;
   long fillTime;
   double realizedPnl = 0.0;

   /**
    * Child orders attached to this one; each is an Order2 in its own right and is checked
    * recursively by checkModified.
    */
   Order2 limitChild;
   Order2 stopChild;

   /**
    * Leaves status NEW and tif GTC from the field initializers; prices, ids and flags keep their
    * defaults.
    */
   public Order2(String accountId, String orderId, String instrumentKey, Enums.OrderType type, Enums.OrderAction side, float qty)
   {
     this.accountId = accountId;
     this.orderId = orderId;
     this.instrumentKey = instrumentKey;
     this.type = type;
     this.action = side;
     quantity = qty;
   }

   /**
    * Copies the adjusted values of an MWOrder, that is quantity, tif, RTH flag, prices and pips,
    * rather than the plain ones, so pending edits carry over.
    */
   public Order2(MWOrder order) {
      accountId = order.getAccountID();
      orderId = order.getOrderId();
      instrumentKey = order.getAcctInstrument().getKey();
      type = order.getType();
      action = order.getAction();
      quantity = order.getAdjustedQuantity();
      tif = order.getAdjustedTif();
      outsideRTH = order.isAdjustedOutsideRTH();
      tag = order.getTag();
      parentId = order.getParentId();
      limitPrice = order.getAdjustedLimitPrice();
      stopPrice = order.getAdjustedAuxPrice();
      // Trailing stops carry an offset; the stop price is derived from the active parent's trigger price
      if ((order.isTrail()) && (AppServices.usesTrailOffset(accountId)))
      {
         trailOffsetAmount = Math.abs(order.getAdjustedAuxPrice());
         MWOrder parent = order.getParentOrder();
         if ((parent != null) && (parent.isActive()))
         {
            // The offset is added to the parent's trigger price, negated for sells, e.g. trigger
            // 100 and offset 0.5 give a stop of 99.5 for a sell and 100.5 for a buy.
            float offset = trailOffsetAmount;
            if (order.isSell()) offset *= -1.0F;
            stopPrice = (parent.getAdjustedTriggerPrice() + offset);
         }
         else {
            // With no active parent there is no trigger price to measure from, so the stop price
            // is left at 0.
            stopPrice = 0.0F;
         }
      }
      usePips = order.isAdjustedUsePips();
      gtdTime = order.getGTDTime();
      offsetTicks = order.getOffsetTicks();
      status = order.getStatus();
      ocaId = order.getOCAId();
      tradeId = order.getTradeId();
      entryOrder = order.isEntryOrder();

      Position pos = order.getPosition();
      // The position's id is used only when the order carries no trade id of its own.
      if ((pos != null) && (CommonUtil.isEmpty(tradeId))) {
         tradeId = pos.getId();
      }

      MWOrder limitOrder = order.getLimitOrder();
      MWOrder stopOrder = order.getStopTrailOrder();

      // A child that is the order itself is skipped, which prevents the constructor from calling
      // itself on the same object.
      if ((limitOrder != null) && 
         (limitOrder != order)) {
         // The limit child's own child links are cleared on the source MWOrder before it is
         // copied, so the recursive constructor builds it without children; this changes the
         // MWOrder that was passed in.
         if (limitOrder.getLimitOrder() != null) {
            System.err.println("profit limit order: " + limitOrder.getLimitOrder());
            limitOrder.setLimitOrder(null);
            limitOrder.setStopTrailOrder(null);
         }
         limitChild = new Order2(limitOrder);
      }
      if ((stopOrder != null) && 
         (stopOrder != order)) {
         // Unlike the limit branch, this clears the links when either a limit or a stop grandchild
         // is present.
         if ((stopOrder.getLimitOrder() != null) || (stopOrder.getStopTrailOrder() != null))
         {
            System.err.println("stop order: " + stopOrder.getLimitOrder() + " " + stopOrder.getStopTrailOrder());
            stopOrder.setLimitOrder(null);
            stopOrder.setStopTrailOrder(null);
         }
         stopChild = new Order2(stopOrder);
      }
      // Takes the source order's adjusted flag as is; checkModified can later recompute it.
      adjusted = order.isAdjusted();
   }

   /**
    * The order id stays null until one is assigned, e.g. by resetForResubmit or setOrderId.
    */
   public static Order2 market(String accountId, String instrumentKey, Enums.OrderAction action, float qty) {
      return new Order2(accountId, null, instrumentKey, Enums.OrderType.MKT, action, qty);
   }

   public static Order2 limit(String accountId, String instrumentKey, Enums.OrderAction action, float qty, float limitPrice) {
      Order2 order = new Order2(accountId, null, instrumentKey, Enums.OrderType.LMT, action, qty);
      order.limitPrice = limitPrice;
      return order;
   }

   public static Order2 stop(String accountId, String instrumentKey, Enums.OrderAction action, float qty, float stopPrice) {
      Order2 order = new Order2(accountId, null, instrumentKey, Enums.OrderType.STP, action, qty);
      order.stopPrice = stopPrice;
      return order;
   }

   public boolean isBuy() {
      return action == Enums.OrderAction.BUY;
   }

   public boolean isSell() {
      return action == Enums.OrderAction.SELL;
   }

   public boolean isNew() {
      return status == Enums.OrderStatus.NEW;
   }

   /**
    * True for every status other than NEW, including CANCELED and FILLED.
    */
   public boolean isSubmitted() {
      return status != Enums.OrderStatus.NEW;
   }

   public boolean isMarket() {
      return (type == Enums.OrderType.MKT) || (type == Enums.OrderType.MOC);
   }

   public boolean isCanceled() {
      return status == Enums.OrderStatus.CANCELED;
   }

   public boolean isFilled() {
      return status == Enums.OrderStatus.FILLED;
   }

   public boolean isPartiallyFilled() {
      return status == Enums.OrderStatus.PARTIALLY_FILLED;
   }

   public boolean hasChildren() {
      return (limitChild != null) || (stopChild != null);
   }

   /**
    * Gives the limit child before the stop child, and the shared immutable empty list when neither
    * exists, so callers must not add to the result.
    */
   public List getChildren() {
      if (!hasChildren())
         return Collections.EMPTY_LIST;
      List children = new ArrayList();
      if (limitChild != null) children.add(limitChild);
      if (stopChild != null) children.add(stopChild);
      return children;
   }

   public Enums.OrderStatus getStatus() {
      return status;
   }

   public void setStatus(Enums.OrderStatus status) {
      this.status = status;
      if (status == Enums.OrderStatus.PARTIALLY_FILLED) CommonUtil.debugBreak();
   }

   public Enums.TIF getTif() {
      return tif;
   }

   public void setTif(Enums.TIF tif) {
      this.tif = tif;
   }

   public Enums.OrderType getType() {
      return type;
   }

   public void setType(Enums.OrderType type) {
      this.type = type;
   }

   public String getOrderId() {
      return orderId;
   }

   public void setOrderId(String orderId) {
      this.orderId = orderId;
   }

   public String getAccountId() {
      return accountId;
   }

   public void setAccountId(String accountId) {
      this.accountId = accountId;
   }

   public String getInstrumentKey() {
      return instrumentKey;
   }

   public void setInstrumentKey(String instrumentKey) {
      this.instrumentKey = instrumentKey;
   }

   public long getTimestamp() {
      return timestamp;
   }

   public void setTimestamp(long timestamp) {
      this.timestamp = timestamp;
   }

   public Enums.OrderAction getAction() {
      return action;
   }

   public void setAction(Enums.OrderAction action) {
      this.action = action;
   }

   public boolean isManual() {
      return manual;
   }

   public void setManual(boolean manual) {
      this.manual = manual;
   }

   public boolean isAdjusted() {
      return adjusted;
   }

   public void setAdjusted(boolean adjusted) {
      this.adjusted = adjusted;
   }

   public boolean isOutsideRTH() {
      return outsideRTH;
   }

   public void setOutsideRTH(boolean outsideRTH) {
      this.outsideRTH = outsideRTH;
   }

   public boolean isPaused() {
      return paused;
   }

   public void setPaused(boolean paused) {
      this.paused = paused;
   }

   public boolean isUsePips() {
      return usePips;
   }

   public void setUsePips(boolean usePips) {
      this.usePips = usePips;
   }

   public boolean hasLimitOrderFlag() {
      return hasLimitOrder;
   }

   public void setHasLimitOrder(boolean has) {
      hasLimitOrder = has;
   }

   public boolean hasStopOrderFlag() {
      return hasStopOrder;
   }

   public void setHasStopOrder(boolean has) {
      hasStopOrder = has;
   }

   public String getStopOrderId() {
      return stopOrderId;
   }

   public void setStopOrderId(String stopOrderId) {
      this.stopOrderId = stopOrderId;
   }

   public String getLimitOrderId() {
      return limitOrderId;
   }

   public void setLimitOrderId(String limitOrderId) {
      this.limitOrderId = limitOrderId;
   }

   public String getTag() {
      return tag;
   }

   public void setTag(String tag) {
      this.tag = tag;
   }

   public String getPrevOrderId() {
      return prevOrderId;
   }

   public void setPrevOrderId(String prevOrderId) {
      this.prevOrderId = prevOrderId;
   }

   public String getParentId() {
      return parentId;
   }

   public void setParentId(String parentId) {
      this.parentId = parentId;
   }

   public String getOcaId() {
      return ocaId;
   }

   public void setOcaId(String ocaId) {
      this.ocaId = ocaId;
   }

   public String getNote() {
      return note;
   }

   public void setNote(String note) {
      this.note = note;
   }

   public String getChainId() {
      return chainId;
   }

   public void setChainId(String chainId) {
      this.chainId = chainId;
   }

   public String getTradeId() {
      return tradeId;
   }

   public void setTradeId(String tradeId) {
      this.tradeId = tradeId;
   }

   public String getRejectReason() {
      return rejectReason;
   }

   public void setRejectReason(String rejectReason) {
      this.rejectReason = rejectReason;
   }

   public String getRouteTo() {
      return routeTo;
   }

   public void setRouteTo(String routeTo) {
      this.routeTo = routeTo;
   }

   public String getExchange() {
      return exchange;
   }

   public void setExchange(String exchange) {
      this.exchange = exchange;
   }

   public String getExecutionId() {
      return executionId;
   }

   public void setExecutionId(String executionId) {
      this.executionId = executionId;
   }

   public String getSource() {
      return source;
   }

   public void setSource(String source) {
      this.source = source;
   }

   public String getReference() {
      return reference;
   }

   public void setReference(String reference) {
      this.reference = reference;
   }

   public float getQuantity() {
      return quantity;
   }

   public void setQuantity(float quantity) {
      this.quantity = quantity;
   }

   public float getFilledQuantity() {
      return filledQuantity;
   }

   public void setFilledQuantity(float filledQuantity) {
      this.filledQuantity = filledQuantity;
   }

   public float getAvgFillPrice() {
      return avgFillPrice;
   }

   public void setAvgFillPrice(float avgFillPrice) {
      this.avgFillPrice = avgFillPrice;
   }

   public float getLimitPrice() {
      return limitPrice;
   }

   public void setLimitPrice(float limitPrice) {
      this.limitPrice = limitPrice;
   }

   public float getStopPrice() {
      return stopPrice;
   }

   public void setStopPrice(float stopPrice) {
      this.stopPrice = stopPrice;
   }

   public float getTrailOffsetAmount() {
      return trailOffsetAmount;
   }

   public void setTrailOffsetAmount(float trailOffsetAmount) {
      this.trailOffsetAmount = trailOffsetAmount;
   }

   public float getCommission() {
      return commission;
   }

   public void setCommission(float commission) {
      this.commission = commission;
   }

   public float getOffsetTicks() {
      return offsetTicks;
   }

   public void setOffsetTicks(float offsetTicks) {
      this.offsetTicks = offsetTicks;
   }

   public float getSlippage() {
      return 0.0F;
   }

   public void setSlippage(float slip)
   {
   }

   public double getRealizedPnl() {
      return realizedPnl;
   }

   public void setRealizedPnl(double realizedPnl) {
      this.realizedPnl = realizedPnl;
   }

   public long getGtdTime() {
      return gtdTime;
   }

   public void setGtdTime(long gtdTime) {
      this.gtdTime = gtdTime;
   }

   public long getFillTime() {
      return fillTime;
   }

   public void setFillTime(long fillTime) {
      this.fillTime = fillTime;
   }

   public Boolean getEntryOrder() {
      return entryOrder;
   }

   public void setEntryOrder(Boolean entryOrder) {
      this.entryOrder = entryOrder;
   }

   public Order2 getLimitChild() {
      return limitChild;
   }

   public void setLimitChild(Order2 limitChild) {
      this.limitChild = limitChild;
   }

   public Order2 getStopChild() {
      return stopChild;
   }

   public void setStopChild(Order2 stopChild) {
      this.stopChild = stopChild;
   }

   /**
    * The limit kinds are LMT, MIT and LIT; loadChildren uses the same set to sort children.
    */
   public boolean isLimitType() {
      Object[] types = { Enums.OrderType.LMT, Enums.OrderType.MIT, Enums.OrderType.LIT };

      return CommonUtil.isOneOf(type, types);
   }

   /**
    * The stop kinds are STP, STPLMT and TRAIL; loadChildren uses the same set to sort children.
    */
   public boolean isStopType() {
      Object[] types = { Enums.OrderType.STP, Enums.OrderType.STPLMT, Enums.OrderType.TRAIL };

      return CommonUtil.isOneOf(type, types);
   }

   /**
    * Does nothing for an order that is still NEW. Otherwise status, id, tag and execution id are
    * reset on this order and on each child, whatever the child's status.
    */
   public void resetForResubmit() {
      if (isNew()) return;
      Order2 child1 = stopChild;
      Order2 child2 = limitChild;

      // The parent takes its new id first, so the children below can point parentId at it.
      status = Enums.OrderStatus.NEW;
      orderId = OrderDirectory.getNextOrderId();
      tag = "";
      executionId = null;

      if (child1 != null) {
         child1.status = Enums.OrderStatus.NEW;
         child1.orderId = OrderDirectory.getNextOrderId();
         child1.tag = "";
         child1.executionId = null;
         child1.parentId = orderId;
      }
      if (child2 != null) {
         child2.status = Enums.OrderStatus.NEW;
         child2.orderId = OrderDirectory.getNextOrderId();
         child2.tag = "";
         child2.executionId = null;
         child2.parentId = orderId;
      }
   }

   /**
    * Falls back to the raw float text when no instrument is found for instrumentKey.
    */
   public String formatPrice(float price) {
      MWInstrument instr = MWInstrument.getByKey(instrumentKey);
      if (instr == null) return "" + price;
      return instr.formatPrice(price);
   }

   /**
    * Without an instrument or an order preset the quantity is truncated to an int, e.g. 2.7
    * becomes "2".
    */
   public String formatQuantity(float quantity) {
      MWInstrument instr = MWInstrument.getByKey(instrumentKey);
      if (instr == null) return "" + (int)quantity;

      OrderPreset preset = instr.getOrderPreset();
      if (preset == null) return "" + (int)quantity;

      int decimals = 0;
      float quantityInc = preset.getQuantityInc();
      // A quantity increment of 0 or less keeps 0 decimals; otherwise the decimal count is taken
      // from the increment.
      if (quantityInc > 0.0F)
         decimals = CommonUtil.getDecimalPlaces(quantityInc);
      return CommonUtil.formatDecimal(quantity, decimals);
   }

   /**
    * Rebuilds both children from the directory's child orders of this order id. When several
    * children share a kind the last one wins, and a kind with no match becomes null. Locals are
    * used so both fields are replaced together at the end.
    */
   public void loadChildren()
   {
      Order2 limitChild = null;
      Order2 stopChild = null;

      List<MWOrder> orders = OrderDirectory.findChildOrders(orderId);
      for (MWOrder child : orders) {
         if (CommonUtil.isOneOf(child.getType(), new Object[] { Enums.OrderType.LMT, Enums.OrderType.LIT, Enums.OrderType.MIT })) {
            limitChild = new Order2(child);
         } else if (CommonUtil.isOneOf(child.getType(), new Object[] { Enums.OrderType.STP, Enums.OrderType.STPLMT, Enums.OrderType.TRAIL })) {
            stopChild = new Order2(child);
         }
      }
      this.limitChild = limitChild;
      this.stopChild = stopChild;
   }

   public void refreshChildFlags() {
      hasLimitOrder = (limitChild != null);
      // When a child is absent the flag becomes false but the stored child id is left as it was.
      if (hasLimitOrder)
         limitOrderId = limitChild.orderId;
      hasStopOrder = (stopChild != null);
      if (hasStopOrder)
         stopOrderId = stopChild.orderId;
   }

   /**
    * NEW, SUBMITTED, PRE_SUBMITTED and SUSPENDED count as working; filled, canceled and any other
    * status do not.
    */
   public boolean isWorking() {
      Object[] values = { Enums.OrderStatus.NEW, Enums.OrderStatus.SUBMITTED, Enums.OrderStatus.PRE_SUBMITTED, Enums.OrderStatus.SUSPENDED };

      return CommonUtil.isOneOf(status, values);
   }

   void checkModified() {
      // Children are checked first so their adjusted flags are current before isModified reads
      // them.
      if (limitChild != null) limitChild.checkModified();
      if (stopChild != null) stopChild.checkModified();
      // A NEW order has no directory copy to compare against, so its adjusted flag keeps its
      // existing value.
      if (isNew()) return;
      MWOrder ord = OrderDirectory.findOrder(accountId, orderId);
      if (ord == null) return;

      // Any difference in the nine compared fields marks the order adjusted. Prices and quantities
      // are compared as exact float equality, and the stop price is compared with the directory
      // order's stop/trail order price.
      adjusted = ((ord.getQuantity() != quantity) || (ord.getTif() != tif) || (ord.getLimitPrice() != limitPrice) || (ord.getStopTrailOrderPrice() != stopPrice) || (ord.getTrailOffsetAmount() != trailOffsetAmount) || (ord.getGTDTime() != gtdTime) || (ord.getOffsetTicks() != offsetTicks) || (ord.getType() != type) || (ord.isOutsideRTH() != outsideRTH));
   }

   /**
    * Reports a change when this order differs from its directory copy, when a child is new or
    * adjusted, or when a child was added or removed since the flags were last synced.
    */
   public boolean isModified()
   {
      checkModified();
      if (adjusted) return true;
      if ((limitChild != null) && ((limitChild.isNew()) || (limitChild.adjusted))) return true;
      if ((stopChild != null) && ((stopChild.isNew()) || (stopChild.adjusted))) return true;
      // e.g. hasStopOrder true with stopChild now null means the stop was removed, which counts as
      // a change.
      if (hasLimitOrder != (limitChild != null)) return true;
      if (hasStopOrder != (stopChild != null)) return true;
      return false;
   }

   @Override
   public String toString()
   {
      // Builds a one-line debug text; offsetTicks is printed under the label parentOffset.
      return String.format("%s prevId: %s tag: %s chainId: %s parentId: %s accountId: %s instr: %s status: %s side: %s type: %s qty: %s limit: %s stop: %s trailOffset: %s tif: %s parentOffset: %s filled: %s", new Object[] { orderId, prevOrderId, tag, chainId, parentId, accountId, instrumentKey, status, action, type, Float.valueOf(quantity), Float.valueOf(limitPrice), Float.valueOf(stopPrice), Float.valueOf(trailOffsetAmount), tif, Float.valueOf(offsetTicks), Float.valueOf(filledQuantity) });
   }
}
