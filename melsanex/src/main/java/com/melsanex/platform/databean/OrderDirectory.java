/*
 * Keeps a process-wide registry of orders keyed by order id, plus the side tables that tie
 * client-managed orders together: OCO groups, orders attached to a parent, exit triggers waiting
 * on entry orders, and copier links from lead orders to follower orders. Broker reports enter
 * through update(), client code builds orders with the create methods, and fills, cancels, rejects
 * and modifications pass through orderFilled, cancelOrder, orderRejected and orderModified, which
 * set the status, cascade to linked orders and then tell the registered OrderListener objects.
 * write() and read() carry the client-side state across sessions as JSON, with a reader for older
 * XML workspace entries, and refreshOrders() rebuilds the registry from the service connections
 * while keeping unfilled client orders. Writers of the order map hold its monitor, and most
 * lookups iterate a snapshot copy from getValues() so they run without the lock.
 */
package com.melsanex.platform.databean;

import com.melsanex.common.util.JsonUtil;
import com.melsanex.common.AsyncRunner;
import com.melsanex.common.CallbackTask;
import com.melsanex.common.Colors;
import com.melsanex.common.CommonUtil;
import com.melsanex.common.MWException;
import com.melsanex.common.util.ItemList;
import com.melsanex.common.util.XmlUtil;
import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.DataFeatures;
import com.melsanex.platform.common.ErrorCode;
import com.melsanex.platform.common.LogMessages;
import com.melsanex.platform.common.OrderUtil;
import com.melsanex.platform.common.TimeFormatter;
import com.melsanex.platform.common.Enums.JournalAction;
import com.melsanex.platform.common.Enums.OrderAction;
import com.melsanex.platform.common.Enums.OrderCombo;
import com.melsanex.platform.common.Enums.OrderExpiry;
import com.melsanex.platform.common.Enums.OrderStatus;
import com.melsanex.platform.common.Enums.OrderStatusFilter;
import com.melsanex.platform.common.Enums.OrderType;
import com.melsanex.platform.common.Enums.ServiceType;
import com.melsanex.platform.common.Enums.TIF;
import com.melsanex.platform.common.themes.ChartTheme;
import com.melsanex.platform.service.AppServices;
import com.melsanex.platform.service.DataSourceEntry;
import com.melsanex.platform.service.DepthRow;
import com.melsanex.platform.service.MarketDepth;
import com.melsanex.platform.service.srvc.ServiceConnection;
import com.melsanex.platform.service.srvc.ServiceContext;
import com.melsanex.platform.ui.console.Console;
import copier.CopierSettings;
import copytrade.CopyTradeAccount;
import copier.FollowerAccount;
import mail.EmailSender;
import app.trading.Order2;
import listener.OrderListener;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * Every member is static, so the maps and counters declared at the end of the class are shared by
 * the whole process and every caller works on the same directory.
 */
public class OrderDirectory
{
  /**
   * Serializes the client-side state with write() and stores it as orders.json in the workspace
   * directory returned for "orders"; read() locates its input through Workspace.findFile("orders")
   * instead.
   */
  public static void saveAll()
  {
    File file = new File(Workspace.findDir("orders"), "orders.json");
    CommonUtil.writeFile(file, write());
  }

  /**
   * Same serialization as saveAll, written to a file chosen by the caller.
   */
  public static void write(File file)
  {
    CommonUtil.writeFile(file, write());
  }
  
  /**
   * Queue positions are only tracked for tickers whose feed supports MBO; for those the work is
   * handed to a QueuePositionTask run 100 ms later on the AsyncRunner rather than on the caller's
   * thread.
   */
  public static void updatePIQ(LiveTicker ticker)
  {
    if (!ticker.supportsMBO())
      return;
    
    // Update the queue positions after a short delay
    AsyncRunner.schedule(new QueuePositionTask(ticker), 100);
  }
  
  /** Update the estimated position in queue for the specified order relative to the market depth book. */
  public static void setEstPositionInQueue(MWOrder order)
  {
    // Only live limit orders get an estimate; non-limit, replay and simulated orders return here
    // with their previous value untouched.
    if (order == null || !order.isLimit() || order.isReplay() || order.isSimulatedOrder())
      return;

    // -1 marks the estimate as unknown; it is set before the later early returns so that an active
    // parent, a missing ticker or a missing book all leave the order marked unknown, and
    // updateEPIQ treats any negative value as a prompt to take the level's size.
    order.setEstPositionInQueue(-1);
    
    // Skip orders whose parent order is active
    MWOrder porder = order.getParentOrder();
    if (porder != null && porder.isActive()) 
      return;

    Ticker ticker = order.getTicker();
    if (ticker == null)
      return;
    // The cast assumes the order's ticker is a LiveTicker; any other Ticker subtype would throw
    // ClassCastException here.
    MarketDepth book = ((LiveTicker)ticker).getDepthBook();
    if (book == null)
      return;

    // The order is placed at the back of the queue: its estimate is the full displayed size at its
    // limit price on its own side of the book, e.g. a buy limit at 100.25 with 40 lots bid at
    // 100.25 gets 40. No row at that price leaves -1.
    DepthRow row = order.isBuy() ? book.getBidAt(order.getLimitPrice()) : book.getAskAt(order.getLimitPrice());
    if (row != null)
      order.setEstPositionInQueue(row.getSize());
  }
  

  /**
   * Adjusts the queue estimate of every limit order on the instrument at exactly this price after
   * the book level changes. newSize is the level's new size and sizeDelta = newSize - delta is
   * negative when the level shrank relative to delta. A new size of 0 returns at once, leaving
   * every estimate as it was.
   */
  public static void updateEPIQ(MWInstrument inst, float price, float newSize, float delta)
  {
    if (newSize == 0)
      return;

    // Example: newSize 80 and delta 100 give sizeDelta -20; a zero or positive result sends the
    // order to the else branch below, where the estimate is only capped at the new level size.
    float sizeDelta = newSize-delta;
    
    for(MWOrder order : (List<MWOrder>)findLimitOrders(inst, price))
    {
      float qpos = order.getEstPositionInQueue();
      
      // A negative estimate is still unknown (see setEstPositionInQueue), so it is seeded with the
      // whole level size.
      if (qpos < 0)
        order.setEstPositionInQueue(newSize);
      else
      {
        // A shrinking level moves the order forward in proportion to how much of the level lies
        // ahead of it; an order already at the front (0) stays put. When the level grew, new size
        // sits behind the order and the estimate changes only if it now exceeds the level size.
        if (sizeDelta < 0 && qpos > 0)
        {
          // Orders cancelled at this price level
          float epiq = qpos;
          
          // epiq is capped at delta so the ratio below stays within 0..1.
          if (epiq > delta)
            epiq = delta;
          
          float ratio = epiq/delta;
          if (ratio > 1)
            ratio = 1; 

          // Worked example: qpos 30, delta 100, newSize 80 give epiq 30, ratio 0.3, sizeDelta -20,
          // adjAmt round(-6) = -6 and newQpos 24. The clamps keep the result between 0 and epiq
          // and never above the new level size, so an estimate only moves forward.
          float adjAmt = (float)Math.round(sizeDelta * ratio);
          float newQpos = epiq+adjAmt;
          if (newQpos < 0) newQpos = 0;
          if (newQpos > epiq) newQpos = epiq;
          if (newQpos > newSize)
            newQpos = newSize;
          order.setEstPositionInQueue(newQpos);
        }
        else
          if (qpos> newSize)
            order.setEstPositionInQueue(newSize); // The book size shrank
      }
    }
  }
  
  /**
   * Same arithmetic as the instrument overload, but over a caller-supplied list instead of
   * findLimitOrders, so the caller decides which orders take part; orders are matched by price
   * only, with no instrument check.
   */
  public static void updateEPIQ(List orders, float price, float newSize, float delta)
  {
    if (newSize == 0)
      return;

    float sizeDelta = newSize-delta;
    
    for(Iterator iter = orders.iterator(); iter.hasNext(); )
    {
      MWOrder order = (MWOrder)iter.next();
      // Exact float comparison: an order whose limit price differs from the level price by any
      // rounding amount is skipped.
      if (order.getLimitPrice() != price)
        continue;
      
      float qpos = order.getEstPositionInQueue();
      
      if (qpos < 0)
        order.setEstPositionInQueue(newSize);
      else
      {
        if (sizeDelta < 0 && qpos > 0)
        {
          // Orders cancelled at this price level
          float epiq = qpos;
          
          if (epiq > delta)
            epiq = delta;
          
          float ratio = epiq/delta;
          if (ratio > 1)
            ratio = 1; 

          float adjAmt = (float)Math.round(sizeDelta * ratio);
          float newQpos = epiq+adjAmt;
          if (newQpos < 0) newQpos = 0;
          if (newQpos > epiq) newQpos = epiq;
          if (newQpos > newSize)
            newQpos = newSize;
          order.setEstPositionInQueue(newQpos);
        }
        else
          if (qpos> newSize)
            order.setEstPositionInQueue(newSize); // The book size shrank
      }
    }
  }
  
  /**
   * Merges a batch of broker order reports (Order2) into the directory inside an AppServices
   * update bracket. Each report is matched to an existing MWOrder or turned into a new one, every
   * order is registered, closing-order links are resolved, and only then are listeners told, in
   * the fixed order fills, cancels, creations, modifications. Nothing happens when the service
   * manager is not yet available.
   */
  public static void update(List list, ConnectionID connId)
  {
    if (AppServices.getServiceManager() == null)
      return;
    
    // endUpdate in the finally block pairs with this call on every later path, including the early
    // return for an empty batch and any exception.
    AppServices.beginUpdate();
    try
    {
      ArrayList addedOrders = new ArrayList();
      ArrayList partFilledOrders = new ArrayList();
      ArrayList fullFilledOrders = new ArrayList();
      ArrayList cancelledOrders = new ArrayList();
      ArrayList updatedOrders = new ArrayList();

      // Sort the list so that parent orders are processed first.
      ArrayList tempList = new ArrayList();
      // Two passes keep the broker's relative order inside each group; e.g. [childA, parentB,
      // childC] becomes [parentB, childA, childC], so a parent is already in the directory when
      // its children look it up.
      for(Iterator iter = list.iterator(); iter.hasNext(); )
      {
        Order2 data = (Order2)iter.next();
        if (CommonUtil.isEmpty(data.getParentId()))
          tempList.add(data);
      }
      for(Iterator iter = list.iterator(); iter.hasNext(); )
      {
        Order2 data = (Order2)iter.next();
        if (!CommonUtil.isEmpty(data.getParentId()))
          tempList.add(data);
      }
      list = tempList;
      
      // Skip cancelled orders which are in a cancel/replace state
      List processList = new ArrayList();
      for(Iterator iter = list.iterator(); iter.hasNext(); )
      {
        Order2 data = (Order2)iter.next();
        // A cancelled or pending-cancel report for an order whose cancel/replace is in progress is
        // dropped, so it neither cancels nor modifies the local order.
        if (CommonUtil.isOneOf(data.getStatus(), OrderStatus.CANCELED, OrderStatus.PENDING_CANCEL))
        {
          MWOrder order = findOrder(data.getAccountId(), data.getOrderId());
          if (order != null && order.isCancelReplaceInProgress())
            continue;
        }
        processList.add(data);
      }
      
      if (processList.isEmpty())
        return;

      ArrayList orderList = new ArrayList();
      for (Iterator iter = processList.iterator(); iter.hasNext();)
      {
        Order2 data = (Order2) iter.next();
        // Reports for instruments the application does not know are logged and skipped; they are
        // neither registered nor notified.
        MWInstrument inst = TimeFormatter.findInstrument(data.getInstrumentKey());
        if (inst == null)
        {
          CommonUtil.logger.warning("OrderDirectory::update() instrument not found: " + data.getInstrumentKey());
          continue;
        }

        // Lookup falls back step by step: account plus order id, then the previous order id, then
        // the client tag, then the chain id; the first hit wins.
        MWOrder order = findOrder(data.getAccountId(), data.getOrderId());
        if (order == null && !CommonUtil.isEmpty(data.getPrevOrderId()))
          order = findOrder(data.getAccountId(), data.getPrevOrderId());
        if (order == null && !CommonUtil.isEmpty(data.getTag()))
          order = findByTag(data.getTag());
        if (order == null && !CommonUtil.isEmpty(data.getChainId()))
          order = findByChainId(data.getChainId());
        if (order != null)
        {
          // The order leaves the map while it is updated and possibly renamed; register() below
          // puts it back under whatever id it ends with.
          synchronized (directory)
          {
            directory.remove(order.getOrderId());
          }

          float prevFilled = order.getFilled();
          // Status and fill are captured before updateFrom so that only transitions are reported:
          // a second FILLED report for an already filled order is not added to fullFilledOrders,
          // and a PARTIALLY_FILLED report counts only when the filled quantity changed, e.g. 2 to
          // 3.
          boolean wasFilled = order.getStatus() == OrderStatus.FILLED;
          boolean wasCancelled = order.getStatus() == OrderStatus.CANCELED;
          order.updateFrom(data);
          // A report under a new id renames the local order through assignNewOrderId, which also
          // rewrites child, OCO, attached, trigger and copier references to it.
          if (!CommonUtil.isEqual(order.getOrderId(), data.getOrderId()))
            assignNewOrderId(order, data.getOrderId());

          order.setStatus(data.getStatus());
          // At most one of the three lists gets the order, FILLED being tested first; every
          // matched order is also queued for orderModified below.
          if (order.getStatus() == OrderStatus.FILLED && !wasFilled)
            fullFilledOrders.add(order);
          else
            if (order.getStatus() == OrderStatus.PARTIALLY_FILLED && prevFilled != order.getFilled())
              partFilledOrders.add(order);
            else
              if (order.getStatus() == OrderStatus.CANCELED && !wasCancelled)
                cancelledOrders.add(order);

          updatedOrders.add(order);
        }
        else
        {
          // An unseen order becomes a new MWOrder; if it is already filled or partly filled it
          // goes on the fill lists too, but an order first seen as cancelled is not added to
          // cancelledOrders.
          order = new MWOrder(data);
          addedOrders.add(order);
          if (order.getStatus() == OrderStatus.FILLED)
            fullFilledOrders.add(order);
          else
            if (order.getStatus() == OrderStatus.PARTIALLY_FILLED)
              partFilledOrders.add(order);
        }
        
        // register() puts the order in the map without changing its exists flag or notifying
        // anyone; listeners hear about it only in the loops below.
        register(order);
        orderList.add(order);
      }

      // Resolve the closing orders through the parent order if there is one
      for(Iterator iter = orderList.iterator(); iter.hasNext(); )
      {
        MWOrder order = (MWOrder)iter.next();

        // With a parent present, the parent resolves the links for the whole family; otherwise the
        // order resolves its own closing orders.
        MWOrder porder = order.getParentOrder();
        if (porder != null)
          porder.resolveClosingOrders();
        else
          order.resolveClosingOrders();
      }
      
      // orderFilled recomputes the status from the remaining quantity and runs the fill side
      // effects such as OCO cancels, exit triggers and attached submissions.
      for(Iterator iter = fullFilledOrders.iterator(); iter.hasNext(); )
        orderFilled(((MWOrder)iter.next()).getOrderId());

      // force is true because setStatus above already marked the order CANCELED, and cancelOrder
      // without force returns early for cancelled orders.
      for(Iterator iter = cancelledOrders.iterator(); iter.hasNext(); )
        cancelOrder(((MWOrder)iter.next()).getOrderId(), true);

      for(Iterator iter = addedOrders.iterator(); iter.hasNext(); )
        notifyCreated((MWOrder)iter.next());

      for(Iterator iter = updatedOrders.iterator(); iter.hasNext(); )
        orderModified(((MWOrder)iter.next()).getOrderId());
    } finally
    {
      AppServices.endUpdate();
    }
  }

  
  /**
   * Builds the JSON document behind saveAll: unsubmitted client orders, OCO and attached groups,
   * exit triggers, copier lead links, the id counter, recent filled ids and permanent ids. As a
   * side effect it also trims stale entries from the live OCO and attached lists and, with the
   * copier on, from the lead map.
   */
  private static String write()
  {
    JsonBuilder builder = new JsonBuilder();
    List list = CommonUtil.toList();
    
    List children = CommonUtil.toList();
    // Save the client orders
    for(MWOrder order : (List<MWOrder>)getAllOrders())
    {
      // Only client orders still pending locally qualify: not filled, not new, not replay, not
      // cancelled and not part of an exit strategy.
      if (order.isClientOrder() && !order.isFilled() && !order.isNew() && !order.isReplay()
          && !order.isCancelled() && !order.isExitStrategy())
      {
        // Simulated orders that pass the filter are saved whatever their status.
        if (order.isSimulatedOrder())
        {
          children.add(order);
          continue;
        }

        // MIT orders on a service without MIT support are saved whatever their status.
        if (order.getType() == OrderType.MIT && !order.supportsMITOrders())
        {
          children.add(order);
          continue;
        }
        
        // A child order that is not SUBMITTED is saved only when its service cannot hold attached
        // orders; other client orders meeting the filter above are not written.
        if (order.getStatus() != OrderStatus.SUBMITTED && order.hasParent() && !order.supportsAttachedOrders())
          children.add(order);
      }
    }
    
    list.add(builder.put("clientOrders", children));
        
    List ocaList = CommonUtil.toList();
    // Ids of orders no longer in the directory are removed from the live group list, so writing
    // also prunes clientOCOOrderMap; a group left empty is not written, but its key stays in the
    // map.
    for (String ocaId : (Set<String>)clientOCOOrderMap.keySet())
    {
      List orders = (List)clientOCOOrderMap.get(ocaId);
      for (String orderId : new ArrayList<String>(orders))
      {
        if (findOrder(orderId) == null)
          orders.remove(orderId);
      }
      
      // Each group is written as an object holding the OCA id and its order ids joined by commas,
      // e.g. orders "17,18".
      if (!CommonUtil.isEmpty(orders))
        ocaList.add(builder.object(builder.field("id", ocaId), builder.field("orders", CommonUtil.join(orders, ","))));      
    }
    list.add(builder.put("ocoOrders", ocaList));

    List attachedList = CommonUtil.toList();
    for (String parentId : (Set<String>)clientAttachedOrderMap.keySet())
    {
      List orders = (List)clientAttachedOrderMap.get(parentId);
      for (String orderId : new ArrayList<String>(orders))
      {
        if (findOrder(orderId) == null)
          orders.remove(orderId);
      }
      
      if (!CommonUtil.isEmpty(orders))
        attachedList.add(builder.object(builder.attribute("id", parentId), builder.attribute("orders", CommonUtil.join(orders, ","))));      
    }
    list.add(builder.put("attachedOrders", attachedList));

    // Save any order exit triggers
    List triggers = CommonUtil.toList();
    for(ExitTrigger trigger : (Collection<ExitTrigger>)exitTriggerOrders.values())
    {
      try
      {
        // Skip triggers whose entry orders no longer exist
        boolean isValid = false;
        // A trigger is written when at least one of its entry orders is still in the directory; an
        // exception while checking one trigger skips only that trigger.
        for(String entryId : (List<String>)trigger.getAllEntryIds())
        {
          if (directory.containsKey(entryId))
          {
            isValid = true;
            break;
          }
        }
        if (!isValid)
        {
          CommonUtil.logger.info("OrderDirectory::writeSettings() trigger is no longer valid: "+trigger.toJSON());
          continue;
        }
        triggers.add(trigger);
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
    }
    list.add(builder.put("triggers", triggers));
    
    // With the copier enabled, lead links whose lead order is gone or no longer active are dropped
    // from the live map before it is written.
    if (AppServices.isCopierEnabled())
    {
      synchronized(lead2FollowerIds) // Drop lead links whose orders are no longer active
      {
        for(String orderId : new ArrayList<String>(lead2FollowerIds.keySet()))
        {
          MWOrder order = findOrder(orderId);
          if (order != null && order.isActive())
            continue;
          CommonUtil.logger.info("OrderDirectory::refreshOrder() removing lead order: "+orderId);
          lead2FollowerIds.remove(orderId);
        }
      }
    }
    list.add(builder.put("leadOrders", lead2FollowerIds));
    
    list.add(builder.put("lastOrderId", lastOrderId));
    
    // Simulated and replay fill ids are left out, recognised by their "simulated:" and "REPLAY-"
    // prefixes.
    List filled = new ArrayList();
    synchronized(filledOrderIds)
    {
      for(String id : (List<String>)filledOrderIds)
        if (!id.startsWith("simulated:") && !id.startsWith("REPLAY-"))
          filled.add(id);
    }
    
    // Only the newest 1000 ids are kept, the list being in insertion order: with 1500 ids, indices
    // 500 to 1499 are written.
    if (filled.size() > 1000)
      filled = filled.subList(filled.size() - 1000, filled.size());
    list.add(builder.put("filledIds", filled));
    list.add(builder.put("permIds", permIdMap));
    
    return builder.toJson(list);
  }
  
  public static void read()
  {
    File file = Workspace.findFile("orders");
    read(file);
  }
  
  /**
   * Restores the state written by write(); skipped entirely when trading is disabled. With a JSON
   * file it replaces the OCO, attached, trigger and copier maps; without one it reads the older
   * XML entries from the workspace instead.
   */
  private static void read(File file)
  {
    if (!DataFeatures.isTradingEnabled())
      return;
    
    if (file != null && file.exists())
    {
      try
      {
        JSONObject jobj = new JSONObject(CommonUtil.readFile(file));
        
        // The counter only moves forward, so ids already handed out by getNextOrderId in this
        // session are not issued again: a saved 120 against a current 135 keeps 135.
        long id = jobj.getLong("lastOrderId");
        if (id > lastOrderId)
          lastOrderId = id;
        
        if (jobj.has("filledIds"))
        {
          synchronized(filledOrderIds)
          {
            // Saved fill ids are appended to the in-memory list rather than replacing it, again
            // without simulated or replay ids.
            for(String val : (List<String>)JsonUtil.getStringList(jobj, "filledIds"))
            {
              if (!val.startsWith("simulated:") && !val.startsWith("REPLAY-"))
                filledOrderIds.add(val);
            }
          }
        }
        
        if (jobj.has("permIds"))
        {
          // The saved permanent ids replace the map wholesale rather than being merged with
          // entries put since startup.
          Map map = new HashMap();
          JSONObject pjson = jobj.optJSONObject("permIds");
          for(String key : (Set<String>)pjson.keySet())
            map.put(key, pjson.optString(key));
          permIdMap = map;
        }
        
        ArrayList closedOrders = new ArrayList();
        // Cancelled orders are dropped. Submitted client orders are skipped unless simulated or
        // client MIT; every other saved order is registered, announced by createOrder and given a
        // handler.
        for(JSONObject ojson : (List<JSONObject>)JsonUtil.getObjList(jobj, "clientOrders"))
        {
          MWOrder order = new MWOrder(ojson);
          if (order.isCancelled())
            continue;
          
          // Submitted client MIT orders are collected so that their MIT handlers are created only
          // after triggers and copier links have been restored below.
          if (order.isClientMITOrder() && order.getStatus() == OrderStatus.SUBMITTED)
            closedOrders.add(order);

          if (!order.isSimulatedOrder() && order.getStatus() == OrderStatus.SUBMITTED && !order.isClientMITOrder())
            continue;
          createOrder(order);
          order.createHandler();
        }
        
        // The OCO groups are restored after the orders exist, so resolveClientOCOId can stamp each
        // registered order with its group id.
        clientOCOOrderMap.clear();
        for(JSONObject ojson : (List<JSONObject>)JsonUtil.getObjList(jobj, "ocoOrders"))
        {
          String ocoId = ojson.optString("id");
          String orderIds = ojson.optString("orders");
          clientOCOOrderMap.put(ocoId, CommonUtil.split(orderIds, ','));
        }
        for(MWOrder order : (List<MWOrder>)getValues())
          resolveClientOCOId(order);

        clientAttachedOrderMap.clear();
        for(JSONObject ojson : (List<JSONObject>)JsonUtil.getObjList(jobj, "attachedOrders"))
        {
          String parentId = ojson.optString("id");
          String orderIds = ojson.optString("orders");
          clientAttachedOrderMap.put(parentId, CommonUtil.split(orderIds, ','));
        }
                
        exitTriggerOrders.clear();
        // Triggers are created after the orders because createExitTrigger looks up each entry
        // order and runs checkExitTriggers at once for those already filled.
        for(JSONObject tjson : (List<JSONObject>)JsonUtil.getObjList(jobj, "triggers"))
        {
          ExitTrigger trigger = new ExitTrigger(tjson);
          if (trigger.isValid()) 
            createExitTrigger(trigger);
        }
        
        lead2FollowerIds.clear();
        if (jobj.has("leadOrders"))
        {
          JSONObject ldjson = jobj.optJSONObject("leadOrders");
          for(String orderId : (Set<String>)ldjson.keySet())
          {
            String flinkStr = ldjson.optString(orderId);
            // Each lead link is stored as a string and rebuilt by FollowerLink.parse.
            FollowerLink flnk = FollowerLink.parse(flinkStr);
            lead2FollowerIds.put(orderId, flnk);
          }
        }
        
        for(MWOrder order : (List<MWOrder>)closedOrders)
          order.createMITHandler();
      }
      catch(Exception ex)
      {
        // A parse error stops the restore where it happened; whatever was already restored stays,
        // and the stack trace is printed.
        ex.printStackTrace();
      }
    }
    else
    {
      // Read the older XML format
      try
      {
        // Older layout: lastOrderId and clientOrders are workspace values, the latter an XML
        // document with child_orders, oco_orders and attached_orders sections. Here lastOrderId is
        // overwritten rather than raised to the maximum, and the maps are added to without being
        // cleared.
        String lastOrderIdStr = Workspace.get("lastOrderId");
        if (!CommonUtil.isEmpty(lastOrderIdStr))
          lastOrderId = CommonUtil.parseLong(lastOrderIdStr);

        String ordersStr = Workspace.get("clientOrders");
        if (CommonUtil.isEmpty(ordersStr))
          return;

        Element el = XmlUtil.parse(ordersStr).getDocumentElement();
        if (el == null)
          return;

        Element childEl = XmlUtil.getChild("child_orders", el);
        if (childEl != null)
        {
          for(Iterator iter = XmlUtil.getChildren("order", childEl).iterator(); iter.hasNext(); )
          {
            Element oel = (Element)iter.next();
            MWOrder order = MWOrder.read(oel);
            createOrder(order);
          }
        }
        
        childEl = XmlUtil.getChild("oco_orders", el);
        if (childEl != null)
        {
          for(Iterator iter = XmlUtil.getChildren("oco", childEl).iterator(); iter.hasNext(); )
          {
            Element cel = (Element)iter.next();
            clientOCOOrderMap.put(cel.getAttribute("id"), CommonUtil.split(cel.getAttribute("orders"), ','));
          }
          // OCA ids are stamped on registered orders only when the oco_orders section exists.
          for(MWOrder order : (List<MWOrder>)getValues())
            resolveClientOCOId(order);
        }

        childEl = XmlUtil.getChild("attached_orders", el);
        if (childEl != null)
        {
          for(Iterator iter = XmlUtil.getChildren("parent_order", childEl).iterator(); iter.hasNext(); )
          {
            Element cel = (Element)iter.next();
            clientAttachedOrderMap.put(cel.getAttribute("id"), CommonUtil.split(cel.getAttribute("orders"), ','));
          }
        }
      } catch(Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * Set for the duration of refreshOrders so that a call made while a refresh is running returns
   * at once instead of clearing the directory again.
   */
  private static boolean refreshInProgress = false;

  /**
   * Rebuilds the directory from the broker: unfilled client orders are set aside, the map is
   * emptied and listeners told to drop everything, each refreshable connection is asked to
   * refresh, and the set-aside orders are then put back and announced.
   */
  public static void refreshOrders()
  {
    if (refreshInProgress)
      return;

    try
    {
      refreshInProgress = true;

      List srvcList = CommonUtil.toList();
      for(DataSourceEntry de : (List<DataSourceEntry>)AppServices.getDataSources())
        if (de.getConnection() != null)
          srvcList.add(de.getConnection());

      // With no connected data source the method returns before anything is cleared.
      if (CommonUtil.isEmpty(srvcList))
        return;

      // Client orders that carry an exit trigger and have a parent are not kept; every other
      // unfilled client order is.
      List saveList = CommonUtil.toList();
      for(MWOrder order : (List<MWOrder>)getValues())
        if (!(order.getExitTrigger() != null && order.hasParent()))
        if (order.isClientOrder() && !order.isFilled())
          saveList.add(order);

      synchronized (directory)
      {
        // The map is cleared under the directory lock; notifyRemoveAll runs after the lock is
        // released.
        directory.clear();
      }
      notifyRemoveAll();

      for(Iterator iter = srvcList.iterator(); iter.hasNext(); )
      {
        ServiceConnection srvc = (ServiceConnection)iter.next();
        if (!srvc.isRefreshable())
          continue;

        try
        {
          // A failing refresh on one connection is printed and the next connection is still
          // refreshed.
          srvc.refresh();
        } catch(MWException e)
        {
          e.printStackTrace();
        }
      }
      // Add any client created orders back to the list
      List allOrders = getAllOrders();
      for(Iterator iter2 = saveList.iterator(); iter2.hasNext(); )
      {
        MWOrder order = (MWOrder)iter2.next();
        // allOrders, taken just above, holds only the orders the refresh brought back. Each saved
        // order is registered with exists set to false, so that createOrder below does not take it
        // as already present and return early.
        order.setExists(false);
        register(order);
      }

      // All saved orders are registered before the references between them are resolved
      for(Iterator iter2 = saveList.iterator(); iter2.hasNext(); )
      {
        MWOrder order = (MWOrder)iter2.next();
        // Links are resolved only after all saved orders are back in the map, so an order can find
        // a sibling or parent that comes later in saveList.
        order.resolveClosingOrders();
        resolveClientOCOId(order);
      }

      for(Iterator iter2 = saveList.iterator(); iter2.hasNext(); )
      {
        MWOrder order = (MWOrder)iter2.next();
        // createOrder re-puts the order, sets exists, resolves children, notifies listeners and
        // refreshes any exit trigger placeholders for it.
        createOrder(order); // Create will handle notifying listeners
      }

      for(Iterator iter2 = allOrders.iterator(); iter2.hasNext(); )
      {
        MWOrder order = (MWOrder)iter2.next();
        // The broker orders resolve their closing orders again now that the client orders they may
        // point to are registered.
        order.resolveClosingOrders();
      }

    }
    finally
    {
      refreshInProgress = false;
    }
  }

  /**
   * Drops unfilled non-client orders whose primary service is the given connection from both the
   * live and the historical map, then notifies and destroys them outside the lock.
   */
  public static void clearOrders(ServiceConnection connection)
  {
    List removedList = new ArrayList();

    // Remove non-client orders associated with this connection
    synchronized (directory)
    {
      for(MWOrder order : new ArrayList<MWOrder>(directory.values()))
      {
        if (order == null || order.isFilled() || order.isClientOrder())
          continue;
        if (order.getPrimaryService() != connection)
          continue;
        directory.remove(order.getOrderId());
        oldDirectory.remove(order.getOrderId());
        removedList.add(order);
      }

      // A second pass catches orders that are only in oldDirectory, such as ones already taken out
      // of the live map by removeOrder, which leaves oldDirectory untouched.
      for(MWOrder order : new ArrayList<MWOrder>(oldDirectory.values()))
      {
        if (order == null || order.isFilled() || order.isClientOrder())
          continue;
        if (order.getPrimaryService() != connection)
          continue;
        oldDirectory.remove(order.getOrderId());
        removedList.add(order);
      }
    }

    for(Iterator iter = ((List)removedList).iterator(); iter.hasNext(); )
    {
      MWOrder order = (MWOrder)iter.next();
      notifyRemoved(order);
      // Listeners are told before destroy() is called on each order.
      order.destroy();
    }
  }

  /**
   * Removes open orders of the account that are not tied to a position; net-close, simulated and
   * replay orders are kept. A null account does nothing.
   */
  public static void removeNonPositionOrders(Account account)
  {
    if (account == null)
      return;

    for(Iterator iter = getOpenOrders().iterator(); iter.hasNext(); )
    {
      MWOrder order = (MWOrder)iter.next();
      if (!account.isAccount(order.getAccountID()))
        continue;
      if (order.getPosition() == null && !order.isNetClose() && !order.isSimulatedOrder() && !order.isReplay())
        removeOrder(order);
    }
  }
  
  /**
   * Removes the order from the live map, telling listeners only when it exists (placeholders are
   * not announced) and destroying it only if this call took it out of the map, so a second call
   * for the same order does not destroy it again. oldDirectory keeps its entry.
   */
  public static void removeOrder(MWOrder order)
  {
    if (order == null) return;
    boolean removed = false;
    synchronized (directory)
    {
      removed = directory.remove(order.getOrderId()) != null;
    }
    if (order.exists())
      notifyRemoved(order);
    if (removed)
      order.destroy();
  }

  /**
   * A null instrument matches every instrument; orders with no account instrument are kept.
   */
  public static void removeFilledOrders(MWInstrument inst)
  {
    for (MWOrder order : (List<MWOrder>)getValues())
    {
      if (order != null && order.getAcctInstrument() != null && order.isFilled() && (inst == null || order.isInstrument(inst)))
        removeOrder(order);
    }
  }

  /**
   * Removes every order of the account, then forgets the account's fill ids, recognised by the
   * prefix accountID followed by a colon.
   */
  public static void removeByAccount(String accountID)
  {
    for (MWOrder order : (List<MWOrder>)getValues())
    {
      if (CommonUtil.isEqual(order.getAccountID(), accountID))
        removeOrder(order);
    }
    
    synchronized(filledOrderIds)
    {
      String prefix = accountID+":";
      for(String id : new ArrayList<String>(filledOrderIds))
        if (id.startsWith(prefix))
          filledOrderIds.remove(id);
    }
  }

  /**
   * Duplicates are filtered by order id through contains(), a linear scan, so building the list
   * costs quadratic time in the number of orders.
   */
  public static List getOpenOrders(MWInstrument inst)
  {
    List list = new ArrayList();
    for (Iterator iter = getValues().iterator(); iter.hasNext();)
    {
      MWOrder order = (MWOrder) iter.next();
      if (order == null) continue;
      if (order.isInstrument(inst) && !order.isFilled() && !order.isCancelled() && !contains(list, order))
        list.add(order);
    }
    return list;
  }
  
  /**
   * Compares by order id rather than object identity, so two objects with the same id count as
   * one.
   */
  private static boolean contains(List list, MWOrder order)
  {
    for(Iterator iter = list.iterator(); iter.hasNext(); )
      if (CommonUtil.isEqual( ((MWOrder)iter.next()).getOrderId(), order.getOrderId()))
        return true;
    return false;
  }

  public static List getOpenOrders()
  {
    List list = new ArrayList();
    for (Iterator iter = getValues().iterator(); iter.hasNext();)
    {
      MWOrder order = (MWOrder) iter.next();
      if (order != null && !order.isFilled() && !order.isCancelled() && !contains(list, order))
        list.add(order);
    }
    return list;
  }

  public static List getOpenOrders(String accountID)
  {
    List list = new ArrayList();
    for (Iterator iter = getValues().iterator(); iter.hasNext();)
    {
      MWOrder order = (MWOrder) iter.next();
      if (order != null && CommonUtil.isEqual(order.getAccountID(), accountID) && !order.isFilled() && !order.isCancelled() && !contains(list, order))
        list.add(order);
    }
    return list;
  }

  /**
   * Returns the snapshot from getValues: a new list the caller may change freely, which does not
   * follow later changes to the directory.
   */
  public static List getAllOrders()
  {
    return getValues();
  }

  /**
   * Direct map lookup by id, without the account check done by the two-argument overload.
   */
  public static MWOrder findOrder(String orderID)
  {
    return (MWOrder) directory.get(orderID);
  }

  public static MWOrder findOldOrder(String orderID)
  {
    return (MWOrder) oldDirectory.get(orderID);
  }

  /**
   * Linear scan requiring both account and id to match, so equal ids under different accounts are
   * told apart; null when none matches.
   */
  public static MWOrder findOrder(String accountID, String orderID)
  {
    for (Iterator oit = getAllOrders().iterator(); oit.hasNext();)
    {
      MWOrder order = (MWOrder) oit.next();
      if (CommonUtil.isEqual(accountID, order.getAccountID()) && CommonUtil.isEqual(order.getOrderId(), orderID))
        return order;
    }
    return null;
  }

  /**
   * Empty tags return null at once; otherwise the first order with an equal tag in snapshot order
   * is returned.
   */
  public static MWOrder findByTag(String tag)
  {
    if (CommonUtil.isEmpty(tag))
      return null;
    for (MWOrder order : (List<MWOrder>)getValues())
    {
      if (CommonUtil.isEqual(order.getTag(), tag))
        return order;
    }
    return null;
  }

  public static List findOCOOrders(String ocoId, MWInstrument inst)
  {
    List list = new ArrayList();
    if (CommonUtil.isEmpty(ocoId))
      return list;
    for (MWOrder order : (List<MWOrder>)getValues())
    {
      if (CommonUtil.isEqual(order.getOCAId(), ocoId) && order.isInstrument(inst))
        list.add(order);
    }
    return list;
  }
  
  /**
   * Returns all orders on the instrument with a limit at exactly this price, active or not. When
   * none match it returns Collections.emptyList(), which is immutable, so callers must not add to
   * the result.
   */
  public static List findLimitOrders(MWInstrument instrument, float price)
  {
    List list = null;
    for (MWOrder o : (List<MWOrder>)getValues())
    {
      if (!o.isInstrument(instrument) || !o.isLimit() || o.getLimitPrice() != price)
        continue;
      if (list == null)
        list = new ArrayList();
      list.add(o);
    }
    if (list == null)
      return Collections.emptyList();
    return list;
  }
  
  /**
   * Like the price overload, but keeps active limit orders at any price; the same immutable empty
   * list comes back when nothing matches.
   */
  public static List findLimitOrders(MWInstrument instrument)
  {
    List list = null;
    for (MWOrder o : (List<MWOrder>)getValues())
    {
      if (!o.isInstrument(instrument) || !o.isLimit() || !o.isActive())
        continue;
      if (list == null)
        list = new ArrayList();
      list.add(o);
    }
    if (list == null)
      return Collections.emptyList();
    return list;
  }

  public static List findNetOrders(MWInstrument inst)
  {
    List list = new ArrayList();
    for (MWOrder order : (List<MWOrder>)getValues())
    {
      if (order.isNetClose() && order.isInstrument(inst))
        list.add(order);
    }
    return list;
  }

  public static List findOrders(MWInstrument inst)
  {
    List list = new ArrayList();
    for (MWOrder order : (List<MWOrder>)getValues())
    {
      if (order.isInstrument(inst))
        list.add(order);
    }
    return list;
  }

  /**
   * First unfilled stop or trailing order whose trade id equals the given id; null for an empty id
   * or no match.
   */
  public static MWOrder findActiveStopTrailOrder(String orderId)
  {
    if (CommonUtil.isEmpty(orderId))
      return null;

    for (MWOrder order : (List<MWOrder>)getValues())
    {
      if (CommonUtil.isEqual(order.getTradeId(), orderId) && (order.isStop() || order.isTrail()) && !order.isFilled())
        return order;
    }
    return null;
  }
  
  /**
   * Copies the values under the directory lock and returns the copy, so every scan in this class
   * iterates without holding the lock and sees no later changes.
   */
  private static List getValues()
  {
    synchronized(directory)
    {
      return new ArrayList(directory.values());
    }
  }

  public static List findChildOrders(String orderId)
  {
    List list = new ArrayList();

    for (MWOrder order : (List<MWOrder>)getValues())
    {
      if (CommonUtil.isEqual(order.getParentId(), orderId))
        list.add(order);
    }
    return list;
  }

  /**
   * First unfilled limit order whose trade id equals the given id; null for an empty id or no
   * match.
   */
  public static MWOrder findActiveLimitOrder(String orderId)
  {
    if (CommonUtil.isEmpty(orderId))
      return null;

    for (MWOrder order : (List<MWOrder>)getValues())
    {
      if (CommonUtil.isEqual(order.getTradeId(), orderId) && (order.isLimit()) && !order.isFilled())
        return order;
    }
    return null;
  }

  /**
   * First unfilled net-close limit order on the instrument; an empty account id accepts any
   * account, otherwise the account must match.
   */
  public static MWOrder findNetLimitOrder(MWInstrument inst, String accountID)
  {
    for (MWOrder order : (List<MWOrder>)getValues())
    {
      if (!order.isNetClose() || order.isFilled())
        continue;
      if (!order.isInstrument(inst) || !order.isLimit())
        continue;
      if (CommonUtil.isEmpty(accountID))
        return order;
      if (CommonUtil.isEqual(order.getAccountID(), accountID))
        return order;
    }
    return null;
  }

  /**
   * Stop-side twin of findNetLimitOrder, where trailing orders count as stops.
   */
  public static MWOrder findNetStopOrder(MWInstrument inst, String accountID)
  {
    for (MWOrder order : (List<MWOrder>)getValues())
    {
      if (!order.isNetClose() || order.isFilled())
        continue;
      if (!order.isInstrument(inst) || (!order.isStop() && !order.isTrail()))
        continue;
      if (CommonUtil.isEmpty(accountID))
        return order;
      if (CommonUtil.isEqual(order.getAccountID(), accountID))
        return order;
    }
    return null;
  }

  /**
   * Orders whose trade id equals the given one, leaving out filled, cancelled and cancel-pending
   * ones.
   */
  public static List findActiveByTradeId(String tradeId)
  {
    List list = new ArrayList();
    for (MWOrder order : (List<MWOrder>)getValues())
    {
      if (order.isFilled() || order.isCancelInProgress() || order.isCancelled())
        continue;
      if (CommonUtil.isEqual(order.getTradeId(), tradeId))
        list.add(order);
    }
    return list;
  }

  /**
   * Lists the orders that would close the position. Live accounts other than replay are matched by
   * trade id; all others by account, instrument, side and size.
   */
  public static List findClosingOrders(Position position)
  {
    List list = new ArrayList();
    if (position == null)
      return list;

    // Live accounts (other than replay) match the closing orders by trade id
    if (!AppServices.isReplayAccount(position.getAccount()) && AppServices.isLiveAccount(position.getAccount()))
    {
      // The position ticket is tried first; if nothing matches and the transaction id is set and
      // differs from the ticket, that id is tried instead.
      List list2 = findActiveByTradeId(position.getTicket());
      if (CommonUtil.isEmpty(list2) && !CommonUtil.isEmpty(position.getTransactionId()) 
          && !CommonUtil.isEqual(position.getTicket(), position.getTransactionId()))
        list2 = findActiveByTradeId(position.getTransactionId());
      return list2;
    }
    
    for (MWOrder order : (List<MWOrder>)getValues())
    {
      if (CommonUtil.isEqual(position.getAccountID(), order.getAccountID()))
      {
        if (order.isFilled() || order.isCancelled() || order.isCancelInProgress())
          continue;
        
        // A child order counts only once its parent is filled or can no longer be found; with an
        // unfilled parent it is skipped.
        if (order.hasParent())
        {
          MWOrder porder = order.getParentOrder();
          if (porder != null && !porder.isFilled())
            continue;
          // Pre-submitted child orders are only included for IB
          if (order.isPreSubmitted() && (order.getServiceType() == null || !order.getServiceType().isIB()))
            continue;
        }
        
        // Either the account instrument must be related to the position's instrument or the order
        // must be on that instrument itself.
        if (!MWInstrument.isRelated(position.getInstrument(), order.getAcctInstrument()) && !order.isInstrument(position.getInstrument()))
          continue;

        // Only include orders that sell if qty > 0 and buy if qty < 0
        if (position.getQuantity() > 0 && order.isBuy())
          continue;
        if (position.getQuantity() < 0 && order.isSell())
          continue;

        // Only include the order if the qty is <= the position quantity
        if (Math.abs(order.getQuantity()) <= Math.abs(position.getQuantity()))
        {
          // Example: a long position of 5 takes sell orders of up to 5, so a sell of 7 is left
          // out; a short of -3 takes buy orders of up to 3.
          list.add(order);
        }
      }
    }
    return list;
  }

  /**
   * Collects orders that depend on this one: its unfilled parent (by id or, failing that, by
   * original id), and among the other unfilled orders net-close orders on the same instrument,
   * orders in the same OCA group, and its children by id or original id. An order matching the
   * net-close test and one of the others appears twice.
   */
  public static List findDependentOrders(MWOrder order)
  {
    // First get parent order if it exists or child orders if any exist
    List list = new ArrayList();
    if (order == null)
      return list;

    if (!CommonUtil.isEmpty(order.getParentId()))
    {
      MWOrder porder = findOrder(order.getParentId());
      if (porder == null)
        porder = findByOrigId(order.getParentId());
      if (porder != null && !porder.isFilled())
        list.add(porder);
    }
    
    for(MWOrder o : (List<MWOrder>)getValues())
    {
      if (order == o || o.isFilled()) continue;
      
      if (order.isNetClose() && o.isNetClose() && order.isInstrument(o.getInstrument()))
        list.add(o);

      // The OCA test comes first: children are looked for only when the OCA ids do not match.
      if (!CommonUtil.isEmpty(order.getOCAId())
          && CommonUtil.isEqual(order.getOCAId(), o.getOCAId()))
        list.add(o);
      else
        if (CommonUtil.isEqual(o.getParentId(), order.getOrderId()))
          list.add(o);
        else
          if (!CommonUtil.isEmpty(order.getOrigOrderId())
              && CommonUtil.isEqual(o.getParentId(), order.getOrigOrderId()))
            list.add(o);
    }

    return list;
  }
  
  private static void resolveStopLimit(MWOrder order)
  {
  }

  /**
   * Shortcuts for the four-argument byAccount with ALL statuses and/or no ticker key.
   */
  public static List byAccount(Account account)
  {
    return byAccount(account, OrderStatusFilter.ALL, null);
  }

  public static List byAccount(Account account, OrderStatusFilter statusFilter)
  {
    return byAccount(account, statusFilter, null);
  }

  public static List byAccount(Account account, String key)
  {
    return byAccount(account, OrderStatusFilter.ALL, key);
  }

  /** Return orders for the account. If a key is provided only those matching the key are returned. Otherwise all are returned. */
  public static List byAccount(Account account, OrderStatusFilter statusFilter, String key)
  {
    ArrayList accountOrders = new ArrayList();

    // A null filter is read as ALL.
    if (statusFilter == null)
      statusFilter = OrderStatusFilter.ALL;

    for (MWOrder order : (List<MWOrder>)getValues())
    {
      // Orders without a ticker are left out even when no key is given.
      if (order.getTicker() == null)
        continue;

      if (key != null && !CommonUtil.isEqual(key, order.getTicker().getKey()))
        continue;

      // A null account matches all accounts
      if (account == null || CommonUtil.isEqual(order.getAccountID(), account.getAccountID()))
      {
        if (!statusFilter.matches(order))
          continue;
        if (!accountOrders.contains(order))
          accountOrders.add(order);
      }
    }
    
    // For a simulated account with a key, orders on the same instrument as mapped to the other
    // connected service types are added too.
    if (key != null && account != null && account.isSimulatedAccount())
    {
      MWInstrument instr = MWInstrument.getByKey(key);
      if (instr == null)
        return accountOrders;
      ArrayList srvc_types = new ArrayList();
      for(Iterator iter = AppServices.getDataSources().iterator(); iter.hasNext(); )
      {
        DataSourceEntry dse = (DataSourceEntry)iter.next();
        for(ServiceConnection conn : (List<ServiceConnection>)dse.getConnections())
          if (!srvc_types.contains(conn.getServiceType()))
            srvc_types.add(conn.getServiceType());
      }
      
      // Include orders on the same instrument from the other service types
      for(Iterator iter = srvc_types.iterator(); iter.hasNext(); )
      {
        ServiceType st = (ServiceType)iter.next();
        // getInstrument(st, false) maps the instrument to the service type; no mapping, or the
        // same object, means nothing extra to add.
        MWInstrument instr2 = instr.getInstrument(st, false);
        if (instr2 == instr || instr2 == null)
          continue;
        
        for(MWOrder order : (List<MWOrder>)getValues())
        {
          if (!CommonUtil.isEqual(instr2.getKey(), order.getTicker().getKey()))
            continue;

          if (account == null || CommonUtil.isEqual(order.getAccountID(), account.getAccountID()))
          {
            if (!statusFilter.matches(order))
              continue;
            if (!accountOrders.contains(order))
              accountOrders.add(order);
          }
        }
      }
    }

    return accountOrders;
  }

  /**
   * Orders sharing the OCA id; an empty id returns an empty list rather than matching every order
   * without an OCA id.
   */
  public static List findByOCAId(String ocaId)
  {
    List list = new ArrayList();
    if (CommonUtil.isEmpty(ocaId))
      return list;

    for (MWOrder order : (List<MWOrder>)getValues())
    {
      if (CommonUtil.isEqual(order.getOCAId(), ocaId))
        list.add(order);
    }
    return list;
  }
  
  /**
   * First order whose original id matches; findDependentOrders and notifyParentModified use it for
   * parents and children still known by an earlier id.
   */
  public static MWOrder findByOrigId(String orderID)
  {
    if (CommonUtil.isEmpty(orderID))
      return null;

    for (MWOrder order : (List<MWOrder>)getValues())
    {
      if (CommonUtil.isEqual(order.getOrigOrderId(), orderID))
        return order;
    }
    return null;
  }
  
  public static MWOrder findByChainId(String id)
  {
    if (CommonUtil.isEmpty(id))
      return null;

    for (MWOrder order : (List<MWOrder>)getValues())
    {
      if (CommonUtil.isEqual(order.getChainId(), id))
        return order;
    }
    return null;
  }
  
  public static MWOrder findByClientId(String id)
  {
    if (CommonUtil.isEmpty(id))
      return null;

    for (MWOrder order : (List<MWOrder>)getValues())
    {
      if (CommonUtil.isEqual(order.getClientId(), id))
        return order;
    }
    return null;
  }
  
  /**
   * All orders in the chain, unlike findByChainId, which stops at the first.
   */
  public static List findAllByChainId(String id)
  {
    List list = new ArrayList();
    if (CommonUtil.isEmpty(id))
      return list;

    for (MWOrder order : (List<MWOrder>)getValues())
    {
      if (CommonUtil.isEqual(order.getChainId(), id))
        list.add(order);
    }
    return list;
  }

  /**
   * Rebuilds the order's child list from scratch: every order whose parent id equals this order's
   * id, or its original id when that is set, is added.
   */
  public static void resolveChildren(MWOrder order)
  {
    if (!order.exists()) // Don't bother linking up placeholders
      return;
    order.removeAllChildren();
    for (MWOrder o : (List<MWOrder>)getValues())
    {
      if (CommonUtil.isEmpty(o.getParentId()))
        continue;
      if (CommonUtil.isEqual(order.getOrderId(), o.getParentId()))
        order.addChild(o.getOrderId());
      else
        if (!CommonUtil.isEmpty(order.getOrigOrderId()) 
            && CommonUtil.isEqual(order.getOrigOrderId(), o.getParentId()))
          order.addChild(o.getOrderId());
    }
  }

  /**
   * Every create method follows the same steps: build the order, fill in its fields, put it in the
   * map and mark it existing under the directory lock, then notify listeners outside the lock.
   * This one calls setFromDefaults first, so the TIF and quantity given here override those
   * defaults.
   */
  public static MWOrder createOrder(String accountID, Ticker ticker, OrderAction action, float qty, OrderType type, TIF tif)
  {
    MWOrder order = new MWOrder(accountID, ticker, action, type);
    order.setFromDefaults();
    order.setTif(tif);
    order.setQuantity(qty);
    synchronized (directory)
    {
      putOrder(order);
      order.setExists(true);
    }
    notifyCreated(order);
    resolveStopLimit(order);
    return order;
  }

  public static void createOrder(MWOrder order)
  {
    // An order already in the map and marked existing is left alone; an order in the map with
    // exists false, such as one restored by refreshOrders, is put again and announced.
    if (order == null || (directory.containsKey(order.getOrderId()) && order.exists()))
      return;

    synchronized (directory)
    {
      putOrder(order);
      order.setExists(true);
    }
    resolveChildren(order);
    resolveStopLimit(order);
    notifyCreated(order);
    
    // If the order is an entry order of an exit trigger, the trigger refreshes its placeholder
    // orders now that the entry exists.
    ExitTrigger trigger = (ExitTrigger)exitTriggerOrders.get(order.getOrderId());
    if (trigger != null)
      trigger.updatePlaceholderOrders();
  }

  /**
   * Builds the two legs of an OCO combination, each registered and announced on its own; no OCA id
   * is set on them here. OCO_LIMIT and OCO_STOP reverse the action of the second leg, the other
   * combos use the same action for both, and any other combo returns an empty list.
   */
  public static List createOCO(OrderCombo combo,String acctId, MWInstrument inst, OrderAction action, TIF tif, OrderExpiry expiry, float quantity, float price, float price2, Ticker ticker)
  {
    List orders = new ArrayList();
    MWOrder order = null;
    switch(combo)
    {
      case OCO_LIMIT:
      {
        order = createLimitOrder(acctId, ticker, action, tif, quantity, price);
        if (expiry != null) order.setExpiryDate(expiry.toLong());
        orders.add(order);
        order = createLimitOrder(acctId, ticker, action.reverse(), tif, quantity, price2);
        if (expiry != null) order.setExpiryDate(expiry.toLong());
        orders.add(order);
        break;
      }
      case OCO_LIMIT_MIT:
      {
        order = createLimitOrder(acctId, ticker, action, tif, quantity, price);
        if (expiry != null) order.setExpiryDate(expiry.toLong());
        orders.add(order);
        order = createMITOrder(acctId, ticker, action, tif, quantity, price2);
        if (expiry != null) order.setExpiryDate(expiry.toLong());
        orders.add(order);
        break;
      }
      case OCO_STOP:
      {
        order = createStopOrder(acctId, ticker, action, tif, quantity, price);
        if (expiry != null) order.setExpiryDate(expiry.toLong());
        orders.add(order);
        order = createStopOrder(acctId, ticker, action.reverse(), tif, quantity, price2);
        if (expiry != null) order.setExpiryDate(expiry.toLong());
        orders.add(order);
        break;
      }
      case OCO_LIMIT_STOP:
      {
        order = createLimitOrder(acctId, ticker, action, tif, quantity, price);
        if (expiry != null) order.setExpiryDate(expiry.toLong());
        orders.add(order);
        order = createStopOrder(acctId, ticker, action, tif, quantity, price2);
        if (expiry != null) order.setExpiryDate(expiry.toLong());
        orders.add(order);
        break;
      }
      case OCO_LIMIT_SL:
      {
        order = createLimitOrder(acctId, ticker, action, tif, quantity, price);
        if (expiry != null) order.setExpiryDate(expiry.toLong());
        orders.add(order);
        order = createStopLimitOrder(acctId, ticker, action, tif, quantity, price2);
        if (expiry != null) order.setExpiryDate(expiry.toLong());
        orders.add(order);
        break;
      }
    }
    
    return orders;
  }
  
  public static MWOrder createOrder(OrderCombo combo, String accountID, Ticker ticker, OrderAction action, TIF tif, OrderExpiry expiry, float qty, float price)
  {
    // The combo's primary type decides the entry order; market entries go through
    // createMarketOrder and so ignore price and expiry.
    OrderType type = combo.getPrimaryType();

    MWOrder order = null;
    if (type == OrderType.MKT)
      order = createMarketOrder(accountID, ticker, action, tif, qty);
    else
    {
      order = new MWOrder(accountID, ticker, action, type);
      order.setTif(tif);
      if (expiry != null) order.setExpiryDate(expiry.toLong());
      
      order.setQuantity(qty);
      // A stop-limit entry uses the one price for both stop and limit.
      if (type == OrderType.STPLMT)
      {
        order.setStopLimitPrice(price);
        order.setStopPrice(price);
      }
      else if (type == OrderType.TRAIL)
      {
        // When the account uses the default trail setting, the auto-save flag decides between a
        // price distance and an absolute price; otherwise the account's own trail-pips setting
        // does.
        boolean usePips = AppServices.usesDefaultTrail(order.getAccount()) 
            ? AppConfig.isAutoSaveEnabled() : AppServices.usesTrailPips(order.getAccount());
            
        float price2 = price;
        // Converted to a distance from the last price: price 101.50 with last 100.00 gives aux
        // 1.50, and a price below the last gives the same positive distance.
        if (usePips)
          price2 = ticker.round(Math.abs(price-ticker.getLastPrice()));
        order.setAuxPrice(price2);
      }
      else if (type.isLimit())
        order.setLimitPrice(price);
      else if (type.isStop())
        order.setStopPrice(price);
    }

    synchronized (directory)
    {
      putOrder(order);
      order.setExists(true);
    }
    notifyCreated(order);
    resolveStopLimit(order);

    // Add children for bracket orders
    switch (combo)
    {
      // Bracket children are added only after the parent has been registered and announced; combos
      // not listed get no children.
      case MKT_S: case STOP_S: case LIMIT_S: OrderUtil.addStopChildOrder(order); break;
      case MKT_MIT: case LIMIT_MIT: OrderUtil.addMitChildOrder(order); break;
      case MKT_T: case STOP_T: case LIMIT_T: OrderUtil.addTrailChildOrder(order); break;
      case MKT_SL: case STOP_SL: case LIMIT_SL: OrderUtil.addStopBracket(order); break;
      case MKT_ML: case LIMIT_ML: OrderUtil.addMitBracket(order); break;
      case MKT_TL: case STOP_TL: case LIMIT_TL: OrderUtil.addTrailingBracket(order); break;
    }
    
    return order;
  }
  
  public static MWOrder createLimitOrder(String accountID, Ticker ticker, OrderAction action, TIF tif, float qty, float price)
  {
    return createLimitOrder(accountID, ticker, action, tif, null, qty, price);
  }

  /**
   * Limit entry with an optional expiry; a null expiry leaves the expiry date unset.
   */
  public static MWOrder createLimitOrder(String accountID, Ticker ticker, OrderAction action, TIF tif, OrderExpiry expiry, float qty, float price)
  {
    MWOrder order = new MWOrder(accountID, ticker, action, OrderType.LMT);
    order.setTif(tif);
    order.setQuantity(qty);
    order.setLimitPrice(price);
    if (expiry != null) order.setExpiryDate(expiry.toLong());
    synchronized (directory)
    {
      putOrder(order);
      order.setExists(true);
    }
    notifyCreated(order);
    resolveStopLimit(order);
    return order;
  }

  public static MWOrder createStopOrder(String accountID, Ticker ticker, OrderAction action, TIF tif, float qty, float price)
  {
    return createStopOrder(accountID, ticker, action, tif, null, qty, price);
  }
  
  public static MWOrder createMITOrder(String accountID, Ticker ticker, OrderAction action, TIF tif, float qty, float price)
  {
    return createMITOrder(accountID, ticker, action, tif, null, qty, price);
  }

  /**
   * Stop counterpart of createLimitOrder: the price becomes the stop price.
   */
  public static MWOrder createStopOrder(String accountID, Ticker ticker, OrderAction action, TIF tif, OrderExpiry expiry, float qty, float price)
  {
    MWOrder order = new MWOrder(accountID, ticker, action, OrderType.STP);
    order.setTif(tif);
    if (expiry != null) order.setExpiryDate(expiry.toLong());
    order.setQuantity(qty);
    order.setStopPrice(price);
    synchronized (directory)
    {
      putOrder(order);
      order.setExists(true);
    }
    notifyCreated(order);
    resolveStopLimit(order);
    return order;
  }

  /**
   * The MIT trigger price is stored as the aux price.
   */
  public static MWOrder createMITOrder(String accountID, Ticker ticker, OrderAction action, TIF tif, OrderExpiry expiry, float qty, float price)
  {
    MWOrder order = new MWOrder(accountID, ticker, action, OrderType.MIT);
    order.setTif(tif);
    if (expiry != null) order.setExpiryDate(expiry.toLong());
    order.setQuantity(qty);
    order.setAuxPrice(price);
    synchronized (directory)
    {
      putOrder(order);
      order.setExists(true);
    }
    notifyCreated(order);
    resolveStopLimit(order);
    return order;
  }

  /**
   * Stop-limit with stop and limit both at the given price; it takes no expiry.
   */
  public static MWOrder createStopLimitOrder(String accountID, Ticker ticker, OrderAction action, TIF tif, float qty, float price)
  {
    MWOrder order = new MWOrder(accountID, ticker, action, OrderType.STPLMT);
    order.setTif(tif);
    order.setQuantity(qty);
    order.setStopPrice(price);
    order.setLimitPrice(price);
    synchronized (directory)
    {
      putOrder(order);
      order.setExists(true);
    }
    notifyCreated(order);
    resolveStopLimit(order);
    return order;
  }

  public static MWOrder createTrailOrder(String accountID, Ticker ticker, OrderAction action, TIF tif, float quantity, float price)
  {
    MWOrder order = new MWOrder(accountID, ticker, action, OrderType.TRAIL);
    order.setTif(tif);
    order.setQuantity(quantity);

    // The ternary binds last, so when the account does not use the default trail a simulated
    // account also takes the distance form. Trigger-trail accounts are converted too, giving the
    // same distance: price 99 with last 100 gives 1.
    boolean usePips = AppServices.usesDefaultTrail(order.getAccount()) 
        ? AppConfig.isAutoSaveEnabled() : AppServices.usesTrailPips(order.getAccount()) || order.getAccount().isSimulatedAccount();
    float price2 = price;
    if (AppServices.usesTriggerTrail(order.getAccount()))
    {
      price2 = ticker.round(Math.abs(price-ticker.getLastPrice()));
    }
    if (usePips)
      price2 = ticker.round(Math.abs(price-ticker.getLastPrice()));
    order.setAuxPrice(price2);
    
    synchronized (directory)
    {
      putOrder(order);
      order.setExists(true);
    }
    notifyCreated(order);
    return order;
  }

  /**
   * A null account falls back to the default account for the ticker's instrument; with none the
   * method returns null without creating anything.
   */
  public static MWOrder createMarketOrder(Account account, Ticker ticker, OrderAction action, TIF tif, float qty)
  {
    if (account == null)
      account = AppServices.getDefaultAccount(ticker.getInstrument()); 
    if (account == null)
      return null;
    
    return createMarketOrder(account.getAccountID(), ticker, action, tif, qty);
  }  
  
  public static MWOrder createMarketOrder(String accountID, Ticker ticker, OrderAction action, TIF tif, float qty)
  {
    MWOrder order = new MWOrder(accountID, ticker, action, OrderType.MKT);
    order.setTif(tif);
    order.setQuantity(qty);
    synchronized (directory)
    {
      putOrder(order);
      order.setExists(true);
    }
    notifyCreated(order);
    resolveStopLimit(order);
    return order;
  }

  /**
   * A market order that closes an existing trade: parent and trade id are both the given id, and
   * it is marked as not an entry order.
   */
  public static MWOrder createCloseMarket(String accountID, Ticker ticker, String parentId, 
    OrderAction action, TIF tif, float qty)
  {
    MWOrder order = new MWOrder(accountID, ticker, action, OrderType.MKT);
    order.setParentId(parentId);
    order.setTradeId(parentId);
    order.setTif(tif);
    order.setQuantity(qty);
    order.setEntryOrder(false);
    synchronized (directory)
    {
      putOrder(order);
      order.setExists(true);
    }
    notifyCreated(order);
    resolveStopLimit(order);
    return order;
  }

  /**
   * General factory: tradeId becomes both parent and trade id, limit goes to the limit price and
   * stop to the aux price.
   */
  public static MWOrder createOrder(String accountID, Ticker ticker, String tradeId, OrderAction action, 
    float qty, float limit, float stop,
    OrderType type, TIF tif, Date gtd, boolean usePips)
  {
    MWOrder order = new MWOrder(accountID, ticker, action, type);
    order.setParentId(tradeId);
    order.setTradeId(tradeId);
    order.setTif(tif);
    order.setGTD(gtd);
    order.setQuantity(qty);
    order.setLimitPrice(limit);
    order.setAuxPrice(stop);
    order.setUsePips(usePips);
    // Only a non-empty trade id clears the entry flag; otherwise the value set by the constructor
    // stands.
    if (!CommonUtil.isEmpty(tradeId))
      order.setEntryOrder(false);
    synchronized (directory)
    {
      putOrder(order);
      order.setExists(true);
    }
    notifyCreated(order);
    resolveStopLimit(order);
    return order;
  }

  /**
   * Same as above, but the caller sets the entry and net-close flags directly, whatever the trade
   * id.
   */
  public static MWOrder createOrder(String accountID, Ticker ticker, String tradeId, OrderAction action, 
    float qty, float limit, float stop,
    OrderType type, TIF tif, Date gtd, boolean usePips, boolean isEntry, boolean isNetClose)
  {
    MWOrder order = new MWOrder(accountID, ticker, action, type);
    order.setParentId(tradeId);
    order.setTradeId(tradeId);
    order.setTif(tif);
    order.setGTD(gtd);
    order.setQuantity(qty);
    order.setLimitPrice(limit);
    order.setAuxPrice(stop);
    order.setUsePips(usePips);
    order.setEntryOrder(isEntry);
    order.setNetClose(isNetClose);

    synchronized (directory)
    {
      putOrder(order);
      order.setExists(true);
    }
    notifyCreated(order);
    resolveStopLimit(order);
    return order;
  }

  /**
   * Pre-increments the counter and returns it as a string: with lastOrderId 41 the result is "42".
   * The counter is not synchronized.
   */
  public static String getNextOrderId()
  {
    return ++lastOrderId+"";
  }
  
  public static void assignNewOrderId(MWOrder order)
  {
    assignNewOrderId(order, getNextOrderId());
  }

  /**
   * Renames an order and carries the new id into every table that refers to it. If another order
   * already holds the new id, that order takes this one's data, this one is removed and given the
   * id, and no orderIdChanged event is sent.
   */
  public static void assignNewOrderId(MWOrder order, String id)
  {
    String oldId = order.getOrderId();
    if( CommonUtil.isEqual(oldId, id)) return;
    MWOrder o = findOrder(id);
    if (o != null)
    {
      CommonUtil.logger.warning("assignNewOrderId() order already exists!");
      o.updateFrom(new Order2(order));
      removeOrder(order);
      order.setOrderId(id);
      return;
    }

    // Closing-order links are resolved while the order still has its old id.
    order.resolveClosingOrders();

    order.setOrderId(id);
    synchronized (directory)
    {
      directory.remove(oldId);
      // The old key is removed and the new one put within one hold of the directory lock.
      putOrder(order);
      order.setExists(true);
    }

    // Children, the limit order and the stop/trail order all get the new id as both parent and
    // trade id.
    List children = order.getChildren();
    if (!CommonUtil.isEmpty(children))
    {
      for(String childId : (List<String>)children)
      {
        MWOrder child = findOrder(childId);
        if (child != null)
        {
          child.setParentId(id);
          child.setTradeId(id);
        }
      }
    }

    MWOrder limit = order.getLimitOrder();
    MWOrder stop = order.getStopTrailOrder();

    if (limit != null)
    {
      limit.setParentId(id);
      limit.setTradeId(id);
    }
    if (stop != null)
    {
      stop.setParentId(id);
      stop.setTradeId(id);
    }

    // In OCO and attached lists the old id is replaced by the new one at the end of the list, so
    // member order within a group can change.
    synchronized (clientOCOOrderMap)
    {
      for(List list : (Collection<List>)clientOCOOrderMap.values())
      {
        if (list.contains(oldId))
        {
          list.remove(oldId);
          list.add(id);
        }
      }
    }

    synchronized (clientAttachedOrderMap)
    {
      for(List list : (Collection<List>)clientAttachedOrderMap.values())
      {
        if (list.contains(oldId))
        {
          list.remove(oldId);
          list.add(id);
        }
      }
    }

    // The attached map is also keyed by parent id, so a parent's own entry moves to the new key.
    synchronized (clientAttachedOrderMap)
    {
      if (clientAttachedOrderMap.containsKey(oldId))
      {
        List list = (List)clientAttachedOrderMap.remove(oldId);
        clientAttachedOrderMap.put(id, list);
      }
    }

    // Only the trigger entry keyed by the old id moves; the old id is also replaced inside the
    // trigger's entry-order groups.
    synchronized (exitTriggerOrders)
    {
      ExitTrigger trigger = (ExitTrigger)exitTriggerOrders.remove(oldId);
      if (trigger != null)
      {
        exitTriggerOrders.put(id, trigger);
        for(List orders : (List<List<String>>)trigger.getEntryOrders())
        {
          if (orders.contains(oldId))
          {
            orders.remove(oldId);
            orders.add(id);
          }
        }
      }
    }

    assignNewCopierOrderId(oldId, id);

    // Listeners get the old and new id after all tables are updated.
    for (OrderListener listener : (List<OrderListener>) listeners.getItems())
      listener.orderIdChanged(oldId, order.getOrderId());
  }

  
  /**
   * Rewrites an order id in the copier tables: as a key of lead2FollowerIds, inside each link's
   * sibling and follower lists, in the lead lists per exit link and in the parked follower
   * batches.
   */
  public static void assignNewCopierOrderId(String oldid, String newid)
  {
    synchronized(lead2FollowerIds)
    {
      for(Map.Entry<String, FollowerLink> me : new ArrayList<Map.Entry<String, FollowerLink>>(lead2FollowerIds.entrySet()))
      {
        String orderId = me.getKey();
        FollowerLink flnk = me.getValue();
        // The entry moves to the new key; the loop runs over a copy of the entry set, so changing
        // the map here is allowed.
        if (CommonUtil.isEqual(orderId, oldid))
        {
          lead2FollowerIds.put(newid, flnk);
          lead2FollowerIds.remove(orderId);
        }
        else
        {
          int ix = 0;
          for(String sib : (List<String>)flnk.siblingIds)
          {
            if (CommonUtil.isEqual(sib, oldid))
            {
              // Positions are replaced in place with set(), so list order is kept.
              flnk.siblingIds.set(ix, newid);
            }
            ix++;
          }
          ix = 0;
          for(String foid : (List<String>)flnk.followerIds)
          {
            if (CommonUtil.isEqual(foid, oldid))
            {
              flnk.followerIds.set(ix, newid);
            }
            ix++;
          }
        }
      }
    }
    
    synchronized(exit2LeadOrderId)
    {
      for(Map.Entry<String, List<List<String>>> me : ((Map<String, List<List<String>>>)exit2LeadOrderId).entrySet())
      {
        for(List<String> list : me.getValue())
        {
          int ix = list.indexOf(oldid);
          if (ix >= 0)
          {
            list.set(ix, newid);
            // Returning leaves the whole method at the first hit, so once the id is found in a
            // lead list the follower batches below are not searched.
            return;
          }
        }
      }
    }

    synchronized(exit2FollowerIds)
    {
      // Each copier link holds a list of follower id lists
      for(List<List<List<String>>> list : ((Map<String, List<List<List<String>>>>)exit2FollowerIds).values())
      {
        for(List<List<String>> lists : list)
        {
          for(List<String> olist : lists)
          {
            int ix = olist.indexOf(oldid);
            if (ix >= 0)
            {
              olist.set(ix, newid);
              // Likewise the first hit in a follower batch ends the method.
              return;
            }
          }
        }
      }
    }
  }
  
  public static void cancelOrder(final String orderId)
  {
    cancelOrder(orderId, false);
  }
  
  /**
   * Marks an order cancelled locally and runs the cascades: it is detached from its parent's
   * bracket slot, its attached or bracket orders are cancelled, it leaves every child list,
   * listeners are told, copier followers are cancelled when needed, and 2 s later it is removed
   * from the map. Already cancelled orders are skipped unless force is set.
   */
  public static void cancelOrder(final String orderId, boolean force)
  {
    final MWOrder order = findOrder(orderId);
    if (order == null || (!force && order.isCancelled()))
      return;
    
    // A stop, trailing or MIT child clears the parent's stop/trail slot; a limit child clears the
    // limit slot.
    MWOrder porder = order.getParentOrder();
    if (porder != null)
    {
      if (order.isStop() || order.isTrail() || order.isMIT())
        porder.setStopTrailOrder(null);
      else
        if (order.isLimit())
          porder.setLimitOrder(null);
    }

    order.discardChanges();
    order.setStatus(OrderStatus.CANCELED);

    // Runs after the status is CANCELED, so a nested cancelOrder reaching this order again returns
    // early.
    cancelAttachedOrders(order);
    removeAsChild(orderId);

    notifyCancelled(order);

    // Follower orders of a lead order are cancelled unless this is a cancel/replace
    if (!order.isCancelReplaceInProgress() && (porder == null || !porder.isCancelReplaceInProgress()))
    {
      // Followers are handled only for a real cancel; a cancel/replace of this order or of its
      // parent keeps the copier link.
      List followerOrders = null;
      List siblingIds = null;
      synchronized(lead2FollowerIds)
      {
        // The link is removed before anything else, so a second cancel of the same lead finds
        // nothing to do. The sibling copy excludes this order itself.
        FollowerLink flink = (FollowerLink)lead2FollowerIds.remove(orderId);
        if (flink != null)
        {
          siblingIds = new ArrayList(flink.siblingIds);
          siblingIds.remove(orderId);
          List followerIds = flink.followerIds;
          if (followerIds != null && !followerIds.isEmpty())
          {
            followerOrders = new ArrayList();
            for(Iterator iter2 = followerIds.iterator(); iter2.hasNext(); )
            {
              String followerId = (String)iter2.next();
              MWOrder o = findOrder(followerId);
              if (o == null)
              {
                CommonUtil.logger.warning("OrderDirectory::cancelOrder() follower order not found: "+followerId);
                continue;
              }
              // Followers already being cancelled are skipped; for the others every child order is
              // flagged cancel-in-progress before the follower is queued.
              if (!o.isCancelInProgress())
              {
                for(MWOrder co : (List<MWOrder>)o.getChildOrders())
                  co.setCancelInProgress(true);
                followerOrders.add(o);
              }
            }
          }
        }
      }

      if (followerOrders != null && !followerOrders.isEmpty())
      {
        // The followers are kept if a sibling order has been filled
        boolean submit = true;
        // With siblings: if one is already filled the followers are left alone. Otherwise, unless
        // the lead is pre-submitted, the check is repeated 500 ms later and the followers are
        // cancelled only if still no sibling has filled.
        if (siblingIds != null && !siblingIds.isEmpty())
        {
          for(Iterator iter2 = siblingIds.iterator(); iter2.hasNext(); )
          {
            MWOrder o = findOrder((String)iter2.next());
            if (o != null && o.isFilled())
              submit = false;
          }
          
          // Wait briefly and cancel the followers only if no sibling has been filled by then
          if (submit && !order.isPreSubmitted())
          {
            submit = false;
            final List finalSiblings = siblingIds;
            final List finalFollowers = followerOrders;
            AsyncRunner.schedule(new Runnable()
            {
              public void run() 
              {
                try
                {
                  for (Iterator iter2 = finalSiblings.iterator(); iter2.hasNext();)
                  {
                    MWOrder o = findOrder((String) iter2.next());
                    if (o == null)
                      continue;
                    if (o.isFilled())
                      return;
                  }
                  AppServices.cancelOrders(finalFollowers);
                } catch(Exception e)
                {
                  e.printStackTrace();
                }
              }
            }, 500);          
          }
        }
        
        // Followers are cancelled at once on the AsyncRunner when the lead has no siblings, or is
        // pre-submitted with no filled sibling.
        if (submit)
        {
          CommonUtil.logger.warning("OrderDirectory::cancelOrder() cancelling follower orders: ");
          for (MWOrder o : (List<MWOrder>)followerOrders)
            CommonUtil.logger.warning("  -> " + o);
          final List finalFollowerOrders = followerOrders;
          AsyncRunner.schedule(new Runnable()
          {
            public void run() 
            {
              try
              {
                AppServices.cancelOrders(finalFollowerOrders);
              }
              catch (Exception e)
              {
                e.printStackTrace();
              }
            }
          }, 0);
        }
      }
    }

    // The cancelled order stays in the map for 2 seconds, so lookups by id still find it; then
    // removeOrder drops it.
    removeLater(order);
  }

  /**
   * When the client attached map has an entry for the order, exactly those orders are cancelled;
   * otherwise its own stop/trail and limit orders are. The entry is removed before the loop, so a
   * recursive cancel cannot reach it again.
   */
  private static void cancelAttachedOrders(MWOrder order)
  {
    if (order == null)
      return;
    
    String id = order.getOrderId();
    List aorders = null;

    synchronized (clientAttachedOrderMap)
    {
      aorders = (List)clientAttachedOrderMap.remove(id);
    }
    
    if (!CommonUtil.isEmpty(aorders))
    {
      for (String aoid : (List<String>) aorders)
      {
        cancelOrder(aoid);
      }
    }
    else
    {
      if (order.getStopTrailOrder() != null)
        cancelOrder(order.getStopTrailOrder().getOrderId());
      if (order.getLimitOrder() != null)
        cancelOrder(order.getLimitOrder().getOrderId());
    }
  }

  /**
   * A new order is discarded by detaching it from its parent and cancelling it and its bracket
   * orders locally. An existing order only loses its pending edits and cancel flags; nothing is
   * sent to the broker here.
   */
  public static void discardOrder(MWOrder order)
  {
    if (order == null)
      return;

    if (order.isNew())
    {
      MWOrder porder = order.getParentOrder();
      if (porder != null)
      {
        if (order.isStop() || order.isTrail() || order.isMIT())
          porder.setStopTrailOrder(null);
        else
          if (order.isLimit())
            porder.setLimitOrder(null);
      }

      if (order.getStopTrailOrder() != null)
        cancelOrder(order.getStopTrailOrder().getOrderId());
      if (order.getLimitOrder() != null)
        cancelOrder(order.getLimitOrder().getOrderId());
      cancelOrder(order.getOrderId());
    }
    else
    {
      order.setCancelInProgress(false);
      // Clears the cancel/replace flag on the order, its bracket orders and its parent.
      clearCancelReplace(order);
      order.discardChanges();
      if (order.getStopTrailOrder() != null)
        order.getStopTrailOrder().discardChanges();
      if (order.getLimitOrder() != null)
        order.getLimitOrder().discardChanges();
    }
  }

  public static boolean hasClientAttachedOrders(String orderId)
  {
    synchronized(clientAttachedOrderMap)
    {
      return clientAttachedOrderMap.containsKey(orderId);
    }
  }
  
  /**
   * Submits the client orders attached to a parent that has just filled. The map entry is removed
   * first, so a parent's attached orders are submitted at most once; missing, cancelled, filled
   * and rejected ones are skipped with a warning.
   */
  private static void submitAttachedOrders(String orderId)
  {
    List attachedList = null;
    synchronized(clientAttachedOrderMap)
    {
      attachedList = (List)clientAttachedOrderMap.remove(orderId);
      if (CommonUtil.isEmpty(attachedList))
        return;
    }

    CommonUtil.logger.info("OrderDirectory::submitAttachedOrders() parent order: "+orderId);

    List orders = new ArrayList();
    List ocaIds = new ArrayList();

    for(String attachedId : (List<String>)attachedList)
    {
      MWOrder oorder = findOrder(attachedId);
      if (oorder == null)
      {
        CommonUtil.logger.warning("OrderDirectory::submitAttachedOrders() attached order not found: "+attachedId);
        continue;
      }
      if (oorder.isCancelled() || oorder.isFilled() || oorder.isRejected())
      {
        CommonUtil.logger.warning("OrderDirectory::submitAttachedOrders() invalid order status: "+attachedId+" status: "+oorder.getStatus());
        continue;
      }
      
      orders.add(oorder);
      if (!CommonUtil.isEmpty(oorder.getOCAId()) && !ocaIds.contains(oorder.getOCAId()))
        ocaIds.add(oorder.getOCAId()); 
    }
    
    if (CommonUtil.isEmpty(orders))
    {
      CommonUtil.logger.warning("OrderDirectory::submitAttachedOrders() no attached orders found: "+CommonUtil.join(attachedList, ","));
      return;
    }

    // Handle any OCO orders first
    for(String ocoId : (List<String>)ocaIds)
    {
      // Orders sharing an OCA id are pulled out of the list and submitted together, one group per
      // OCA id, through submitWithWindow; a failure is shown on the ticker tape and the other
      // groups still go.
      List ocaList = new ArrayList();
      for(MWOrder order : new ArrayList<MWOrder>(orders))
      {
        if (CommonUtil.isEqual(order.getOCAId(), ocoId))
        {
          ocaList.add(order);
          orders.remove(order);
        }
      }
      try
      {
        CommonUtil.logger.info("OrderDirectory::submitAttachedOrders() placing OCO orders: "+CommonUtil.join(ocaIds, ","));
        AppServices.submitWithWindow(ocaList, Console.getTickerTapePanel());
      } catch (Exception e)
      {
        e.printStackTrace();
        Console.getTickerTapePanel().showError("TITLE_E_SUBMIT_ATTACHED_ORDER", e.getMessage());
      }
    }
    
    if (CommonUtil.isEmpty(orders))
      return;
    
    // The remaining orders lose their parent id, so they are submitted with no parent.
    for(MWOrder order : (List<MWOrder>)orders)
      order.setParentId(null);
    
    try
    {
      CommonUtil.logger.info("OrderDirectory::submitAttachedOrders() placing attached orders:");
      for(String oid : (List<String>)attachedList)
        CommonUtil.logger.info("  -> "+oid);
      AppServices.submitOrders(orders, null);
    } catch (Exception e)
    {
      e.printStackTrace();
      Console.getTickerTapePanel().showError("TITLE_E_SUBMIT_ATTACHED_ORDER", e.getMessage());
    }
    
    // After submitting, the reject reasons of all rejected orders are joined, one per line, into a
    // single error dialog.
    String errorStr = "";
    for(MWOrder order : (List<MWOrder>)orders)
    {
      if (order.isRejected())
        errorStr += "\n"+order.getRejectReason();
    }
    if (!CommonUtil.isEmpty(errorStr))
    {
      Console.getTickerTapePanel().showError("TITLE_ERROR_PLACING_ORDERS",
          ErrorCode.E_PLACE_ORDERS.format(errorStr));
    }
  }
  
  public static void orderRejected(String orderId)
  {
    orderRejected(orderId, false);
  }

  /**
   * The condition reads as null or (already rejected and not forced), since && binds tighter than
   * ||.
   */
  public static void orderRejected(String orderId, boolean force)
  {
    MWOrder order = findOrder(orderId);
    if (order == null || order.isRejected() && !force)
      return;

    CommonUtil.logger.info("OrderDirectory::orderRejected() order: " + order);

    // Rejection mirrors cancellation: pending changes dropped, cancel/replace flags cleared,
    // attached orders cancelled, the order leaves child lists, listeners are told, and removal
    // follows 2 s later.
    order.discardChanges();
    clearCancelReplace(order);

    order.setRejected(true);
    
    cancelAttachedOrders(order);
    removeAsChild(orderId);

    notifyRejected(order);
    removeLater(order);
  }
  
  private static void clearCancelReplace(MWOrder order)
  {
    if (order == null) return;
    order.setCancelReplaceInProgress(false);
    MWOrder limit = order.getLimitOrder();
    if (limit != null)
      limit.setCancelReplaceInProgress(false);
    MWOrder stop = order.getStopTrailOrder();
    if (stop != null)
      stop.setCancelReplaceInProgress(false);
    MWOrder porder = order.getParentOrder();
    if (porder != null)
      porder.setCancelReplaceInProgress(false);
  }
  
  /**
   * Schedules removeOrder 2000 ms later on the AsyncRunner.
   */
  private static void removeLater(final MWOrder order)
  {
    if (order == null) return;

    AsyncRunner.schedule(new Runnable()
    {
      public void run()
      {
        OrderDirectory.removeOrder(order);
      }
    }, 2000);
  }

  /**
   * Puts the order in the map without setting exists or notifying listeners; update() and
   * refreshOrders announce orders separately afterwards.
   */
  public static void register(MWOrder order)
  {
    if (order == null) return;
    synchronized (directory)
    {
      putOrder(order);
    }
  }
  
  /**
   * Entry point for a fill reported as an MWOrder. A full fill whose unique id is already recorded
   * is ignored; otherwise the order is registered through createOrder and processed by
   * orderFilled(String).
   */
  public static void orderFilled(MWOrder order)
  {
    if (order == null) return;
    order.discardChanges();
    
    // Example: quantity 10 with 4 remaining becomes PARTIALLY_FILLED; 0 remaining becomes FILLED.
    boolean hasRemaining = order.getRemaining() > 0;
    order.setStatus(hasRemaining ? OrderStatus.PARTIALLY_FILLED : OrderStatus.FILLED);

    // Ignore a fill that has already been processed
    if (!hasRemaining)
    {
      synchronized(filledOrderIds)
      {
        if (filledOrderIds.contains(order.getUniqueId()))
          return;
      }
    }
    
    // createOrder does nothing if the order is already registered and existing, so a known order
    // is only processed, not announced again.
    createOrder(order);
    orderFilled(order.getOrderId());
  }
  
  /**
   * Returns the live list, not a copy; this class synchronizes on it whenever it reads or changes
   * it.
   */
  public static List getFilledOrderIds()
  {
    return filledOrderIds;
  }
  
  /**
   * Runs the fill side effects for a registered order: status, duplicate check, simulated
   * positions, listener and OCO cascades, attached-order submission and a throttled account
   * refresh. An unknown id is logged with a state dump.
   */
  public static void orderFilled(final String orderId)
  {
    MWOrder order = null;
    synchronized(directory)
    {
      order = (MWOrder)directory.get(orderId);
    }
    if (order == null)
    {
      CommonUtil.logger.warning("OrderDirectory::orderFilled() order not found: "+orderId);
      CommonUtil.dumpState();
      return;
    }

    clearCancelReplace(order);
    order.discardChanges();

    boolean hasRemaining = order.getRemaining() > 0;
    order.setStatus(hasRemaining ? OrderStatus.PARTIALLY_FILLED : OrderStatus.FILLED);

    removeAsChild(orderId);

    Account acct = order.getAccount();
    
    // Ignore a fill that has already been processed
    boolean preventDoubles = !hasRemaining && acct != null && acct.isIB();
    // Duplicate full fills are screened only for IB accounts: the first full fill records the
    // unique id, and a repeat removes the order and stops here.
    if (preventDoubles)
    {
      synchronized(filledOrderIds)
      {
        if (!filledOrderIds.contains(order.getUniqueId()))
          filledOrderIds.add(order.getUniqueId());
        else
        {
          CommonUtil.logger.info("OrderDirectory::orderFilled() (2) order: "+order+" has already been filled! "+order.getUniqueId());
          removeOrder(order);
          return;
        }
      }
    }
    
    // Simulated and replay fills build positions locally through processSimPosition and return
    // before the broker refresh below.
    boolean preventDoubles2 = order.isSimulatedOrder() || order.isReplay();
    
    CommonUtil.logger.info("OrderDirectory::orderFilled() order: "+order+" fill price: "+order.getAvgFillPrice()+" "+order.getFilled());

    if (preventDoubles2)
      processSimPosition(order);

    notifyFilled(order);
    
    // Attached orders go out only after a full fill, on the AsyncRunner.
    if (hasClientAttachedOrders(orderId) && !hasRemaining)
    {
      AsyncRunner.execute(new Runnable()
      {
        public void run()
        {
          submitAttachedOrders(orderId);
        }
      });
    }

    if (preventDoubles2)
      return;

    DataSourceEntry dse = AppServices.getDataSource(order.getAccount());
    if (dse == null)
      return;
    ServiceContext context = dse.getContext();
    final ServiceConnection service = order.getPrimaryService();

    if (service == null) return;

    // Skip fills older than 5 minutes
    if ((AppServices.currentTime() - order.getLastFillTime()) > 5*60*1000)
      return;
    
    // Refresh the account data at most every 10 seconds
    if (System.currentTimeMillis() - lastAccountRefresh < 10*1000)
      return;
    // Fills older than 5 minutes (300,000 ms) by AppServices.currentTime() trigger no refresh, and
    // after one refresh any other fill within 10 s is skipped; the throttle is one timestamp for
    // all accounts.
    lastAccountRefresh = System.currentTimeMillis();

    // The context decides what to request: both orders and positions, positions only, or orders
    // only; neither flag means no request.
    if (context.needsOrderRefresh() && context.needsPositionRefresh())
    {
      AsyncRunner.execute(new CallbackTask()
      {
        public void run()
        {
          service.requestOrders(0);
          service.requestPositions();
        }
      });
    }
    else if (context.needsPositionRefresh())
    {
      AsyncRunner.execute(new CallbackTask()
      {
        public void run()
        {
          service.requestPositions();
        }
      });
    }
    else if (context.needsOrderRefresh())
    {
      AsyncRunner.execute(new CallbackTask()
      {
        public void run()
        {
          service.requestOrders(0);
        }
      });
    }
  }
  
  /**
   * Handles a modification report: listeners hear about it unless the order is cancelled, exit
   * trigger placeholders refresh, the queue estimate is recomputed, and follower orders are
   * updated on the AsyncRunner.
   */
  public static void orderModified(String orderId)
  {
    MWOrder order;
    synchronized(directory)
    {
      order = (MWOrder)directory.get(orderId);
    }

    if (order != null && !order.isCancelled())
    {
      order.discardChanges();
      notifyModified(order);
    }

    // Trigger placeholders are refreshed even when the order itself is not found, since the
    // trigger is looked up by id alone.
    ExitTrigger trigger = (ExitTrigger)exitTriggerOrders.get(orderId);
    if (trigger != null)
      trigger.updatePlaceholderOrders();

    if (order == null)
    {
      CommonUtil.logger.warning("OrderDirectory::orderModified() order not found: "+orderId);
      CommonUtil.dumpState();
      return;
    }

    clearCancelReplace(order);

    // Only active limit orders on a LiveTicker with a depth book get their queue position
    // recomputed by the book.
    if (order.isActive() && order.isLimit())
    {
      Ticker ticker = order.getTicker();
      if (ticker != null && ticker instanceof LiveTicker)
      {
        MarketDepth book = ((LiveTicker)ticker).getDepthBook();
        if (book != null)
          book.updateQueuePosition(order);
      }
    }
    
    AsyncRunner.execute(new Runnable()
    {
      public void run() 
      {
        updateFollowerOrders(order);
      }
    });    
  }
  
  /**
   * Copies a lead order's quantity, TIF, prices and GTD to its followers. Differences are
   * collected as OrderUpdate objects while holding the copier lock; the modify calls run after it
   * is released.
   */
  public static void updateFollowerOrders(MWOrder order)
  {
    // Pending orders are not copied to the followers
    if (CommonUtil.isOneOf(order.getStatus(), OrderStatus.PENDING_REPLACE, OrderStatus.PENDING_NEW))
      return;

    List nlist = null;

    synchronized(lead2FollowerIds)
    {
      FollowerLink flnk = (FollowerLink)lead2FollowerIds.get(order.getOrderId());
      if (flnk == null)
        return;

      List list = flnk.followerIds;
      if (list == null || list.isEmpty()) 
        return;
      
      Account lead = AppServices.getAccount(flnk.accountId);
      if (lead == null || !(lead instanceof CopyTradeAccount))
      {
        CommonUtil.logger.warning("OrderDirectory::updateFollowerOrders() trade copier account not found: "+flnk.accountId);
        return;
      }
      
      nlist = new ArrayList();
      
      CopierSettings cs = ((CopyTradeAccount)lead).getCopier();

      for(Iterator iter2 = list.iterator(); iter2.hasNext(); )
      {
        String followerId = (String)iter2.next();
        MWOrder o = findOrder(followerId);
        if (o == null)
        {
          CommonUtil.logger.warning("OrderDirectory::updateFollowerOrders() follower order not found: "+followerId);
          continue;
        }
        
        FollowerAccount fa = cs.getFollowerAccount(o.getAccountID());
        if (fa == null)
        {
          CommonUtil.logger.warning("OrderDirectory::updateFollowerOrders() follower account not found: "+o.getAccountID());
          continue;
        }

        // Quantity comes from the follower account's adjustQuantity applied to the lead's adjusted
        // quantity.
        float qty = fa.adjustQuantity(order.getAdjustedQuantity(), o);
        OrderUpdate update = new OrderUpdate(o);
        if (qty != o.getQuantity())
          update.quantity = qty;
        
        if (order.getAdjustedTif() != o.getTif())
          update.tif = order.getAdjustedTif();
        
        if (order.getAdjustedLimitPrice() != o.getLimitPrice())
          update.limitPrice = order.getAdjustedLimitPrice();
        // Trail values are translated between styles: a trailing lead copied to a non-trailing
        // follower, or a trigger-trail lead copied to a non-trigger-trail follower, sends the
        // trigger price; the reverse sends the trail offset amount; every other case copies the
        // adjusted aux price.
        if (order.getAdjustedAuxPrice() != o.getAuxPrice())
        {
          if (order.isTrail() && !o.isTrail())
            update.auxPrice = order.getTriggerPrice();
          else if (order.isTrail() && AppServices.usesTriggerTrail(order.getAccount()) && !AppServices.usesTriggerTrail(o.getAccount()))
            update.auxPrice = order.getTriggerPrice();
          else if (order.isTrail() && !AppServices.usesTriggerTrail(order.getAccount()) && AppServices.usesTriggerTrail(o.getAccount()))
            update.auxPrice = order.getTrailOffsetAmount();
          else
            update.auxPrice = order.getAdjustedAuxPrice();
        }

        if (!CommonUtil.isEqual(order.getAdjustedGTD(), o.getAdjustedGTD()))
          update.gtd = order.getAdjustedGTD();

        // Followers with no difference get no update.
        if (update.hasChanges())
          nlist.add(update);
      }
    }
      
    if (CommonUtil.isEmpty(nlist))
      return;
    
    try
    {
      ArrayList modifyList = new ArrayList();
      for(Iterator iter2 = nlist.iterator(); iter2.hasNext(); )
      {
        OrderUpdate update = (OrderUpdate)iter2.next();
        update.apply();
        // After apply(), only followers marked adjusted and not already updating are sent.
        if (!update.order.isAdjusted() || update.order.isUpdateInProgress())
          continue;
        modifyList.add(update.order);
      }
      if (modifyList.isEmpty())
        return;

      CommonUtil.logger.warning("OrderDirectory::updateFollowerOrders() modifying follower orders:");
      for(MWOrder mO : (List<MWOrder>)modifyList) CommonUtil.logger.warning("  -> "+mO);
      
      // The ignore-child-update flag is set on every follower for the duration of the modify call
      // and cleared afterwards.
      for(MWOrder mO : (List<MWOrder>)modifyList)
        mO.setIgnoreChildUpdate(true);
      AppServices.modifyOrders(modifyList);
      for(MWOrder mO : (List<MWOrder>)modifyList)
        mO.setIgnoreChildUpdate(false);
    } catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Copies a lead order's bracket orders to its followers: the limit and stop/trail orders are
   * cloned, retargeted to each follower's account, instrument and quantity, sent with one modify
   * call per follower on the AsyncRunner, and then registered as leads of the follower's new
   * bracket orders.
   */
  public static void updateFollowerAttached(final MWOrder order)
  {
    // Pending orders are not copied to the followers
    if (CommonUtil.isOneOf(order.getStatus(), OrderStatus.PENDING_REPLACE, OrderStatus.PENDING_NEW))
      return;
    
    synchronized(lead2FollowerIds)
    {
      final FollowerLink flnk = (FollowerLink)lead2FollowerIds.get(order.getOrderId());
      if (flnk == null)
        return;

      List list = flnk.followerIds;
      if (list == null || list.isEmpty()) 
        return;
      
      for(Iterator iter2 = list.iterator(); iter2.hasNext(); )
      {
        String followerId = (String)iter2.next();
        MWOrder o = findOrder(followerId);
        if (o == null)
        {
          CommonUtil.logger.warning("OrderDirectory::updateFollowerAttached() follower order not found: "+followerId);
          continue;
        }

        // The lead's limit and stop/trail orders are read for each follower, and a fresh clone is
        // made for each one.
        final MWOrder oso = order.getLimitOrder();
        final MWOrder oso2 = order.getStopTrailOrder();
        
        final MWOrder nso = oso == null ? null : oso.clone();
        final MWOrder nso2 = oso2 == null? null : oso2.clone();
        final MWOrder ofollower = o;
        
        if (nso != null)
        {
          nso.setAccountID(ofollower.getAccountID());
          nso.setInstrument(ofollower.getAcctInstrument());
          nso.setQuantity(ofollower.getQuantity());
          nso.setLimitPrice(oso.getAdjustedLimitPrice());
        }
        if (nso2 != null)
        {
          nso2.setAccountID(ofollower.getAccountID());
          nso2.setInstrument(ofollower.getAcctInstrument());
          nso2.setQuantity(ofollower.getQuantity());
          nso2.setAuxPrice(oso2.getAdjustedAuxPrice());
          // Trail values are translated between trigger-trail and offset styles the same way as in
          // updateFollowerOrders.
          if (nso2.isTrail() && AppServices.usesTriggerTrail(ofollower.getAccount()) && !AppServices.usesTriggerTrail(order.getAccount()))
            nso2.setAuxPrice(oso2.getTrailOffsetAmount());
          else
            if (nso2.isTrail() && !AppServices.usesTriggerTrail(ofollower.getAccount()) && AppServices.usesTriggerTrail(order.getAccount()))
              nso2.setAuxPrice(oso2.getTriggerPrice());
          // Use a stop order when the follower account does not support trail offsets
          if (nso2.isTrail() && !AppServices.usesTrailOffset(ofollower.getAccountID()))
          {
            // A trailing stop for a follower account without trail offsets becomes a plain stop at
            // the lead's current trigger price.
            nso2.setType(OrderType.STP);
            nso2.setAuxPrice(oso2.getTriggerPrice());
            nso2.setAdjustedAuxPrice(oso2.getTriggerPrice());
          }
        }

        AsyncRunner.execute(new Runnable()
        {
          public void run()
          {
            try
            {
              AppServices.modifyOrders(ofollower, nso2, nso, Console.getTickerTapePanel());

              // Each lead bracket order is linked to the clone sent to this follower, so
              // updateFollowerOrders finds it as a follower later.
              if (oso != null)
                registerLead(oso, flnk.accountId, CommonUtil.toList(nso));
              if (oso2 != null)
                registerLead(oso2, flnk.accountId, CommonUtil.toList(nso2));
            } catch (Exception e)
            {
              e.printStackTrace();
            }
          }
        });
      }
    }
  }
  
  /**
   * Each OCO group keeps the color it was first given; colors are handed out in turn from the
   * theme's palette and cached in ocoColors for the life of the process. Empty ids get null.
   */
  static Color getOCOColor(String groupId)
  {
    if (CommonUtil.isEmpty(groupId))
      return null;
    Color c = (Color)ocoColors.get(groupId);
    if (c == null)
    {
      c = getNextColor();
      ocoColors.put(groupId, c);
    }
    return c;
  }

  static Color getNextColor()
  {
    // A dark theme draws from the light palette and a light theme from the dark one; each palette
    // is filled on first use.
    if (ChartTheme.getTheme().isDark())
    {
      synchronized(lightColors)
      {
        if (CommonUtil.isEmpty(lightColors))
        {
          lightColors.add(Colors.LIGHT_GREEN);
          lightColors.add(Colors.PINK);
          lightColors.add(Colors.MEDIUM_TURQUOISE);
          lightColors.add(Colors.KHAKI);
          lightColors.add(Colors.SILVER);
          lightColors.add(Colors.VIOLET);
          lightColors.add(Colors.ORANGE_RED);
          lightColors.add(Colors.ROSY_BROWN);
          lightColors.add(Colors.PALE_GREEN);
          lightColors.add(Colors.LIGHT_BLUE);
          lightColors.add(Colors.LEMON_CHIFFON);
          lightColors.add(Colors.AQUAMARINE);
          lightColors.add(Colors.RED);
        }
        // colorIndex is shared by both palettes and wraps to 0 at the end: the 14th pick from the
        // 13 light colors returns the first again.
        if (colorIndex >= lightColors.size())
          colorIndex = 0;
        return (Color) lightColors.get(colorIndex++);
      }
    }
    else
    {
      synchronized(darkColors)
      {
        if (CommonUtil.isEmpty(darkColors))
        {
          darkColors.add(Colors.GREEN);
          darkColors.add(Colors.TOMATO);
          darkColors.add(Colors.TURQUOISE);
          darkColors.add(Colors.DARK_KHAKI);
          darkColors.add(Colors.LIGHT_SLATE_GRAY);
          darkColors.add(Colors.PURPLE);
          darkColors.add(Colors.ORANGE_RED);
          darkColors.add(Colors.SADDLE_BROWN);
          darkColors.add(Colors.OLIVE);
          darkColors.add(Colors.BLUE);
          darkColors.add(Colors.GOLD);
          darkColors.add(Colors.ORCHID);
          darkColors.add(Colors.TEAL);
          darkColors.add(Colors.ROSY_BROWN);
          darkColors.add(Colors.STEEL_BLUE);
        }
        if (colorIndex >= darkColors.size())
          colorIndex = 0;
        return (Color) darkColors.get(colorIndex++);
      }
    }
  }

  /**
   * Removes the id from every order's child list.
   */
  private static void removeAsChild(String id)
  {
    for (MWOrder o : (List<MWOrder>)getValues())
    {
      o.removeChild(id);
    }
  }

  public static long getLastOrderId()
  {
    return lastOrderId;
  }

  public static void setLastOrderId(long lastOrderId)
  {
    OrderDirectory.lastOrderId = lastOrderId;
  }

  public static void addListener(OrderListener listener)
  {
    listeners.add(listener);
  }

  public static void removeListener(OrderListener listener)
  {
    listeners.remove(listener);
  }

  /**
   * Stamps the modification time, cancels OCO siblings when the order is partly filled, tells
   * listeners, journals the change, and then tells listeners about each child.
   */
  public static void notifyModified(MWOrder order)
  {
    order.updateLastModified();
    
    if (order.getStatus() == OrderStatus.PARTIALLY_FILLED)
      cancelClientOCO(order);
    
    for (OrderListener listener : (List<OrderListener>)listeners.getItems())
    {
      // Each listener runs in its own try, so one that throws does not keep the others from being
      // told.
      try
      {
        listener.orderModified(order);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    
    JournalDirectory.order(order, JournalAction.ORDER_MODIFIED, TimeFormatter.formatMessage("JRNL_ORDER_MODIFIED", order.toString()));
    
    notifyParentModified(order);
  }
  
  /**
   * Puts two client orders in a new OCO group unless they already share a non-empty OCA id.
   */
  public static void updateClientOCO(MWOrder o1, MWOrder o2)
  {
    if (o1 == null || o2 == null) return;
    if (!o1.isClientOrder() || !o2.isClientOrder()) return;
    if (!CommonUtil.isEmpty(o2.getOCAId()) && CommonUtil.isEqual(o2.getOCAId(), o1.getOCAId()))
      return;
    createClientOCO(CommonUtil.toList(o1, o2));
  }
  
  /**
   * Creates a group with a fresh id, sets that id on every order in the list and records their ids
   * under it; the id is returned.
   */
  public static String createClientOCO(List list)
  {
    String ocoId = genOCOID();
    List ids = new ArrayList();
    for(Iterator iter = list.iterator(); iter.hasNext(); )
    {
      MWOrder order = (MWOrder)iter.next();
      ids.add(order.getOrderId());
      order.setOCAId(ocoId);
    }

    synchronized(clientOCOOrderMap)
    {
      clientOCOOrderMap.put(ocoId, ids);
    }

    return ocoId;
  }

  public static void removeClientOCO(String ocoId)
  {
    if (CommonUtil.isEmpty(ocoId)) return;

    synchronized(clientOCOOrderMap)
    {
      List list = (List)clientOCOOrderMap.remove(ocoId);
      if (CommonUtil.isEmpty(list)) return;

      for(Iterator iter = list.iterator(); iter.hasNext(); )
      {
        MWOrder order = findOrder((String)iter.next());
        if (order == null) continue;
        // The OCA id is cleared before notifyModified, so a partly filled member does not set off
        // cancelClientOCO here. Listeners run while the OCO map lock is held.
        order.setOCAId(null);
        notifyModified(order);
      }
    }
  }

  /**
   * Ids have the form OCO-<time>-<counter>. The time is the current millisecond clock in
   * upper-case base 32, cut to its last 7 digits, and the counter grows with each call, so two ids
   * made in the same millisecond differ. Seven base-32 digits cover 32^7 ms, about 397 days,
   * before the time part repeats.
   */
  public static String genOCOID()
  {
    synchronized(TAG_SYNC)
    {
      // Last 7 characters of the current time in base 32
      String id = Long.toUnsignedString(System.currentTimeMillis(), 32).toUpperCase();
      if (id.length() > 7)
        id = id.substring(id.length() - 7);
      id = "OCO"+"-"+id+"-"+(ocoTag++);
      // Interned so equal ids share one String instance.
      return id.intern();
    }
  }
  
  /**
   * Same scheme as genOCOID, with an OSO prefix and its own counter.
   */
  public static String genOSOID()
  {
    synchronized(TAG_SYNC)
    {
      // Last 7 characters of the current time in base 32
      String id = Long.toUnsignedString(System.currentTimeMillis(), 32).toUpperCase();
      if (id.length() > 7)
        id = id.substring(id.length() - 7);
      id = "OSO"+"-"+id+"-"+(osoTag++);
      return id.intern();
    }
  }
  
  /**
   * Tags have the form MW-<symbol>-<time>-<counter>, the symbol taken for the order's service type
   * with punctuation stripped; e.g. "ES" at counter 3 gives MW-ES-<time>-3. New orders also get
   * their order id appended, e.g. -42.
   */
  public static String genOrderTag(MWOrder order)
  {
    synchronized(TAG_SYNC)
    {
      MWInstrument inst = order.getAcctInstrument();
      // Last 7 characters of the current time in base 32
      String id = Long.toUnsignedString(System.currentTimeMillis(), 32).toUpperCase();
      if (id.length() > 7)
        id = id.substring(id.length() - 7);
      id = "MW"+"-"+CommonUtil.removeChars(inst.getSymbol(order.getServiceType()),"!@#$%^&*()-_+=/?.><,\"';:|}{[]~`")+"-"+id+"-"+(orderTag++);
      if (order.isNew())
        id += "-"+order.getOrderId();
      return id.intern();
    }
  }

  /**
   * Same as the MWOrder version, but the symbol comes from the report's instrument key, without a
   * service type.
   */
  public static String genOrderTag(Order2 data)
  {
    synchronized(TAG_SYNC)
    {
      MWInstrument inst = MWInstrument.getByKey(data.getInstrumentKey());
      // Last 7 characters of the current time in base 32
      String id = Long.toUnsignedString(System.currentTimeMillis(), 32).toUpperCase();
      if (id.length() > 7)
        id = id.substring(id.length() - 7);
      id = "MW"+"-"+CommonUtil.removeChars(inst.getSymbol(),"!@#$%^&*()-_+=/?.><,\"';:|}{[]~`")+"-"+id+"-"+(orderTag++);
      if (data.isNew())
        id += "-"+data.getOrderId();
      return id.intern();
    }
  }

  /** Register a client order to be attached to another. Attached orders are submitted once the parent order is filled. */
  public static void attachClientOrder(MWOrder parent, MWOrder order)
  {
    List list = null;
    synchronized(clientAttachedOrderMap)
    {
      // Lists are created synchronized and hold each order id once.
      list = (List)clientAttachedOrderMap.get(parent.getOrderId());
      if (list == null)
      {
        list = Collections.synchronizedList(new ArrayList());
        clientAttachedOrderMap.put(parent.getOrderId(), list);
      }
    
      if (!list.contains(order.getOrderId()))
        list.add(order.getOrderId());
    }

    // PRE_SUBMITTED marks the order as waiting for its parent; cancelClientOCO skips such orders,
    // and submitAttachedOrders sends them when the parent fully fills.
    order.setStatus(OrderStatus.PRE_SUBMITTED);
  }

  /**
   * Removes the order from the parent's attached list and sets it back to NEW; a parent without a
   * list leaves the status unchanged.
   */
  public static void unattachClientOrder(MWOrder parent, MWOrder order)
  {
    List list = null;
    synchronized(clientAttachedOrderMap)
    {
      list = (List)clientAttachedOrderMap.get(parent.getOrderId());
      if (list == null)
        return;
      list.remove(order.getOrderId());
    }
    order.setStatus(OrderStatus.NEW);
  }
  
  /** Returns true if the order has client attached orders or is one of them */
  static boolean isClientAttachedOrder(MWOrder child)
  {
    if (CommonUtil.isEmpty(clientAttachedOrderMap))
      return false;

    synchronized(clientAttachedOrderMap)
    {
      // True when the order is a parent key or appears in any attached list.
      if (clientAttachedOrderMap.containsKey(child.getOrderId()))
        return true;
      for(List list : (Collection<List>)clientAttachedOrderMap.values())
        if (list.contains(child.getOrderId()))
          return true;
    }

    return false;
  }

  /** Register a lead order to a list of follower orders */
  public static void registerLead(MWOrder order, String copierId, List followerOrders)
  {
    synchronized(lead2FollowerIds)
    {
      // Sibling ids are the other orders in the same OCO group
      List sibs = new ArrayList();
      // Siblings are the other orders of the lead's OCA group; with no OCA id findByOCAId returns
      // nothing, so the lead has none.
      for(MWOrder o : (List<MWOrder>)findByOCAId(order.getOCAId()))
        sibs.add(o.getOrderId());
      sibs.remove(order.getOrderId());
      FollowerLink flnk = (FollowerLink)lead2FollowerIds.get(order.getOrderId());
      // For a known lead, new follower ids are appended without duplicates, and the sibling list
      // is replaced only when its content differs.
      if (flnk != null)
      {
        for(MWOrder order2 : (List<MWOrder>)followerOrders)
          if (!flnk.followerIds.contains(order2.getOrderId()))
            flnk.followerIds.add(order2.getOrderId());
        if (!CommonUtil.sameElements(flnk.siblingIds, sibs))
          flnk.siblingIds = sibs;
        return;
      }
      List fils = new ArrayList();
      for(MWOrder follower : (List<MWOrder>)followerOrders)
        fils.add(follower.getOrderId());
      lead2FollowerIds.put(order.getOrderId(), new FollowerLink(copierId, sibs, fils));
    }
  }
  
  /**
   * Registers lead orders of an exit trigger for the copier. leadIds is a list of groups of order
   * ids, and follower ids parked earlier by registerFollowers under the trigger's copier link id
   * are matched by the same two indices. Example: leads [[A,B]] with a parked batch [[F1,F2]] link
   * A to F1 and B to F2, and A gets B as its sibling.
   */
  public static void registerLeads(List leadIds, ExitTrigger trigger)
  {
    synchronized(lead2FollowerIds)
    {
      for(int ix=0; ix<leadIds.size(); ix++)
      {
        List l = (List)leadIds.get(ix);
        for(int ix2=0; ix2<l.size(); ix2++)
        {
          String leadOrderId = (String)l.get(ix2);
          // A lead already linked is skipped and keeps its followers.
          if (lead2FollowerIds.containsKey(leadOrderId))
            continue;
          List typeLists = (List)exit2FollowerIds.get(trigger.getCopierLinkId());
          List fll = new ArrayList();
          if (!CommonUtil.isEmpty(typeLists))
          {
            // The follower lists are in the same order as the lead lists
            for(List typeList : (List<List>)typeLists)
            {
              // A parked batch with fewer groups or ids than the lead lists gives no follower for
              // that lead; a warning is logged and the next batch is tried.
              if (typeList.size() <= ix)
              {
                CommonUtil.logger.warning("registerLeads() unable to find corresponding follower id: "+leadOrderId);
                continue;
              }
              List idList = (List)typeList.get(ix);
              if (idList.size() <= ix2)
              {
                CommonUtil.logger.warning("registerLeads() unable to find corresponding follower id(2): "+leadOrderId);
                continue;
              }
              String fid = (String)idList.get(ix2); 
              fll.add(fid);
            }
          }
          List sibs = new ArrayList(l);
          sibs.remove(leadOrderId);
          lead2FollowerIds.put(leadOrderId, new FollowerLink(trigger.getCopierAccountId(), sibs, fll));
        }
      }
    }
    
    // The lead lists are kept under the copier link id so registerFollowers can match followers
    // that arrive later.
    synchronized(exit2LeadOrderId)
    {
      exit2LeadOrderId.put(trigger.getCopierLinkId(), leadIds);
    }
  }
  
  /**
   * Follower side of registerLeads; the two calls can come in either order. When the leads are
   * already known, follower [ix][ix2] is linked to lead [ix][ix2]; otherwise the batch is parked
   * in exit2FollowerIds for registerLeads.
   */
  public static void registerFollowers(final List follOrders, ExitTrigger trigger)
  {
    List leadOrderIds = null;
    synchronized(exit2LeadOrderId)
    {
      leadOrderIds = (List)exit2LeadOrderId.get(trigger.getCopierLinkId());
    }
      
    if (!CommonUtil.isEmpty(leadOrderIds))
    {
      synchronized(lead2FollowerIds)
      {
        for(int ix=0; ix<leadOrderIds.size(); ix++)
        {
          List l = (List)leadOrderIds.get(ix);
          for(int ix2=0; ix2<l.size(); ix2++)
          {
            String leadOrderId = (String)l.get(ix2);
            if (follOrders.size() <= ix)
            {
              CommonUtil.logger.warning("registerFollower() unable to find corresponding follower id: "+leadOrderId);
              continue;
            }
            List fl = (List)follOrders.get(ix);
            if (fl.size() <= ix2)
            {
              CommonUtil.logger.warning("registerFollower() unable to find corresponding follower id(2): "+leadOrderId);
              continue;
            }
            String followOrderId = (String)fl.get(ix2);
            FollowerLink flnk = (FollowerLink)lead2FollowerIds.get(leadOrderId);
            if (flnk != null)
            {
              // Existing links get the follower id appended once; a lead without a link gets a new
              // one with its group peers as siblings.
              if (!flnk.followerIds.contains(followOrderId))
                flnk.followerIds.add(followOrderId);
            }
            else
            {
              List sibs = new ArrayList(l);
              sibs.remove(leadOrderId);
              lead2FollowerIds.put(leadOrderId, new FollowerLink(trigger.getCopierAccountId(), sibs, CommonUtil.toList(followOrderId)));
            }
          }
        }
      }
    }
    else
    {
      // The leads are not registered yet, keep the followers until they are
      synchronized(exit2FollowerIds)
      {
        List followerIds = (List)exit2FollowerIds.get(trigger.getCopierLinkId());
        if (followerIds != null)
          followerIds.add(follOrders);
        else
        {
          List l = new ArrayList();
          l.add(follOrders);
          exit2FollowerIds.put(trigger.getCopierLinkId(), l);
        }
      }
    }
  }
  
  /**
   * Maps every entry order id of the trigger to it, runs checkExitTriggers at once for entries
   * already filled, and refreshes the trigger's placeholder orders. Missing or rejected entries
   * are logged and skipped.
   */
  public static void createExitTrigger(ExitTrigger trigger)
  {
    if (trigger == null)
      return;
    
    synchronized(exitTriggerOrders)
    {
      // Iterates a copy of the entry groups because checkExitTriggers removes groups from the
      // trigger.
      for(Iterator oit = new ArrayList(trigger.getEntryOrders()).iterator(); oit.hasNext(); )
        for(String id : (List<String>)oit.next())
          exitTriggerOrders.put(id, trigger);
    }

    for (Iterator oit = new ArrayList(trigger.getEntryOrders()).iterator(); oit.hasNext();)
    {
      for(String id : (List<String>)oit.next())
      {
        MWOrder order = findOrder(id);
        if (order == null)
        {
          CommonUtil.logger.warning("OrderDirectory::createExitTrigger() order not found: "+id);
          continue;
        }
        if (order.isRejected())
        {
          CommonUtil.logger.warning("OrderDirectory::createExitTrigger() order was rejected: "+id);
          continue;
        }
        if (order.isFilled())
          checkExitTriggers(order);
      }
    }

    trigger.updatePlaceholderOrders();
  }
  
  /** The exit trigger that waits for the entry order with the id, or null. */
  static ExitTrigger findExitTrigger(String orderId)
  {
    synchronized(exitTriggerOrders)
    {
      return (ExitTrigger)exitTriggerOrders.get(orderId);
    }
  }

  /**
   * Drops a cancelled or rejected order from its exit trigger: the id leaves every entry group,
   * empty groups are removed, and a trigger left with no groups is removed and destroyed.
   */
  public static void removeTriggerOrder(MWOrder order)
  {
    String id = order.getOrderId();
    synchronized(exitTriggerOrders)
    {
      ExitTrigger trigger = (ExitTrigger)exitTriggerOrders.remove(id);
      if (trigger != null)
      {
        for (List<String> ids : new ArrayList<List<String>>(trigger.getEntryOrders()))
        {
          ids.remove(id);
          if (CommonUtil.isEmpty(ids))
            trigger.getEntryOrders().remove(ids);
        }

        // Remove the trigger once it has no entry orders left
        if (CommonUtil.isEmpty(trigger.getEntryOrders()))
          removeExitTrigger(trigger);
      }
    }
  }

  /**
   * Removes every key that maps to this trigger, compared by identity, and then destroys it.
   */
  private static void removeExitTrigger(ExitTrigger trigger)
  {
    if (trigger == null)
      return;
    
    synchronized (exitTriggerOrders)
    {
      for (Map.Entry<String, ExitTrigger> me : new ArrayList<Map.Entry<String, ExitTrigger>>(exitTriggerOrders.entrySet()))
      {
        if (me.getValue() == trigger)
        {
          exitTriggerOrders.remove(me.getKey());
        }
      }
    }
    
    trigger.destroy();
  }
  
  /**
   * Sets the order's OCA id from the group that lists it. An order listed in several groups takes
   * the one visited last in HashMap order; an order in none keeps its current id.
   */
  private static void resolveClientOCOId(MWOrder order)
  {
    List list;
    synchronized(clientOCOOrderMap)
    {
      for (String ocaId : (Set<String>)clientOCOOrderMap.keySet())
      {
        list = (List)clientOCOOrderMap.get(ocaId);
        if (list.contains(order.getOrderId()))
          order.setOCAId(ocaId);
      }
    }
  }

  /**
   * The OCA id is resolved before listeners see the new order.
   */
  private static void notifyCreated(MWOrder order)
  {
    resolveClientOCOId(order);

    for (OrderListener listener : (List<OrderListener>)listeners.getItems())
    {
      try
      {
        listener.orderCreated(order);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }

  }
  
  /**
   * Updates an exit trigger when one of its entry orders fills, and activates it once all entry
   * groups are satisfied.
   */
  private static void checkExitTriggers(MWOrder order)
  {
    String orderId = order.getOrderId();
    Account account = order.getAccount();

    ExitTrigger trigger = (ExitTrigger)exitTriggerOrders.get(orderId);
    if (trigger == null)
      return;
    
    synchronized(trigger)
    {
      // qty is the filled amount signed by side: a sell of 2 gives -2.
      float qty = order.getFilled();
      if (order.isSell()) qty *= -1;
      
      float pos = trigger.getPosition();
      
      float prc = order.getAvgFillPrice();
      trigger.setPosition(pos+qty);
      // The average is weighted by position: pos 2 at 100 plus a buy of 1 at 103 gives (200+103)/3
      // = 101 on a position of 3.
      if (pos == 0)
      {
        trigger.setAvgPrice(prc);
      }
      else
      {
        trigger.setAvgPrice(Math.abs(order.getAcctInstrument().round((trigger.getAvgPrice()*pos+prc*qty)/(pos+qty))));
      }

      // For an exit strategy the trigger quantity becomes this fill's absolute size, not the
      // accumulated position.
      if (trigger.isExitStrategy())
        trigger.setQuantity(Math.abs(qty));
      
      trigger.setTradeId(order.getTradeId());
      // A fill satisfies the whole group containing the order: every id in that group is unmapped
      // and the group is removed, so the other orders of the group no longer count.
      for(List<String> ids : new ArrayList<List<String>>(trigger.getEntryOrders()))
      {
        if (ids.contains(orderId))
        {
          for (String id : (List<String>)ids)
            exitTriggerOrders.remove(id);
          trigger.getEntryOrders().remove(ids);
        }
      }
      
      // No entry orders left: activate the trigger
      if (CommonUtil.isEmpty(trigger.getEntryOrders()))
      {
        removeExitTrigger(trigger);
        // Hedging accounts register a TriggerActivator as a position listener; other accounts
        // activate the trigger at once on the AsyncRunner.
        if (account.isHedging() )
        {
          PositionDirectory.addListener(new TriggerActivator(trigger));
        }
        else
        {
          AsyncRunner.execute(new Runnable()
          {
            public void run()
            {
              trigger.activate();
            }
          });
        }
      }
    }
  }

  /**
   * Order of work: modification time, OCO siblings, exit trigger cleanup, listeners, journal,
   * child notifications.
   */
  private static void notifyCancelled(MWOrder order)
  {
    order.updateLastModified();
    
    cancelClientOCO(order);
    
    removeTriggerOrder(order);
    
    for (OrderListener listener : (List<OrderListener>)listeners.getItems())
    {
      try
      {
        listener.orderCancelled(order);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    
    JournalDirectory.order(order, JournalAction.ORDER_CANCELLED, TimeFormatter.formatMessage("JRNL_ORDER_CANCELLED", order.toString()));
    
    notifyParentModified(order);
  }
  
  /**
   * Cancels the other members of the order's client OCO group. The group is removed from the map
   * as soon as one member is processed, so it fires once; the cancels run on the AsyncRunner.
   */
  private static void cancelClientOCO(final MWOrder order)
  {
    if (!CommonUtil.isEmpty(order.getOCAId()))
    {
      // Cancel the other orders in the same OCO group
      final List orders = new ArrayList();
      synchronized(clientOCOOrderMap)
      {
        for (String ocaId : new ArrayList<String>(clientOCOOrderMap.keySet()))
        {
          List ids = (List)clientOCOOrderMap.get(ocaId);
          if (ids.contains(order.getOrderId()))
          {
            clientOCOOrderMap.remove(ocaId);
            for (Iterator iter2 = ids.iterator(); iter2.hasNext();)
            {
              String id2 = (String) iter2.next();
              if (CommonUtil.isEqual(id2, order.getOrderId()))
                continue; // Skip this order
              MWOrder o = findOrder(id2);
              if (o == null || o.isCancelled() || o.isFilled())
                continue;
              // Members that are missing, cancelled, filled or still PRE_SUBMITTED are left alone.
              if (o.getStatus() == OrderStatus.PRE_SUBMITTED)
                continue;
              if (!orders.contains(o))
                orders.add(o);
            }
          }
        }
      }
      
      if (CommonUtil.isEmpty(orders)) return;

      AsyncRunner.execute(new Runnable()
      {
        public void run()
        {
          try
          {
            for(MWOrder o : (List<MWOrder>)orders)
            {
              if (o.isFilled())
                continue;
              // If the triggering order is NEW or replay, siblings are cancelled locally through
              // cancelOrder; otherwise a cancel is sent to the broker unless one is in progress or
              // the sibling is already cancelled.
              if (order.getStatus() == OrderStatus.NEW || order.isReplay())
                cancelOrder(o.getOrderId());
              else
              {
                if (!o.isCancelInProgress() && !o.isCancelled())
                  AppServices.cancelOrder(o);
              }
            }
          }
          catch (MWException e)
          {
            // An exception stops the loop, so siblings after the failing one are not cancelled;
            // the error is logged and shown on the ticker tape.
            CommonUtil.logger.severe("OrderDirectory::cancelClientOCO() error cancelling dependent orders: "+e.getMessage());
            e.printStackTrace();
            Console.getTickerTapePanel().showError("TITLE_E_CANCEL_OCO_ORDER", e.getMessage());
          }
        }
      });
    }
  }
  
  private static void notifyRemoved(MWOrder order)
  {
    for (OrderListener listener : (List<OrderListener>)listeners.getItems())
    {
      try
      {
        listener.orderRemoved(order);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * Same order of work as notifyCancelled, followed by an optional e-mail. Without a configured
   * recipient the e-mail is skipped with a warning after the listeners have already run.
   */
  private static void notifyRejected(final MWOrder order)
  {
    order.updateLastModified();
    
    cancelClientOCO(order);
    
    removeTriggerOrder(order);
    
    for (OrderListener listener : (List<OrderListener>)listeners.getItems())
    {
      try
      {
        listener.orderRejected(order);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }

    JournalDirectory.order(order, JournalAction.ORDER_REJECTED, TimeFormatter.formatMessage("JRNL_ORDER_REJECTED", order.getRejectReason()));
    
    notifyParentModified(order);
    
    if (AppConfig.getAlertSettings().isRejectAlertEnabled() && !order.isReplay())
    {
      if (CommonUtil.isEmpty(AppConfig.getSmtpTo()))
      {
        CommonUtil.logger.warning("OrderDirectory::notifyRejected() unable to send email, email address is not configured");
        return;
      }

      CommonUtil.logger.warning("OrderDirectory::notifyRejected() sending email notification to: " + AppConfig.getSmtpTo() + " order: " + order);

      AsyncRunner.execute(new CallbackTask()
      {
        public void run()
        {
          MWInstrument inst = order.getAcctInstrument();

          String priceStr = "";
          // Price text is MKT for market orders, else the limit price for limit types and the aux
          // price for the rest.
          if (order.isMarket())
            priceStr = "MKT";
          else
            priceStr = order.isLimit() ? inst.formatPrice(order.getLimitPrice()) : inst.formatPrice(order.getAuxPrice());

          String qtyStr = TimeFormatter.formatQuantity(order.getFilled(), inst);

          String subject = LogMessages.get("EMAIL_ORDER_REJECTED_SUBJECT") + " " + inst.getSymbolDisplay()
              + " " + order.getAction() + " " + qtyStr + "@" + priceStr;

          String account = "";
          DataSourceEntry dse = AppServices.getDataSource(order.getAccount());
          if (dse != null)
            account = dse.getContext().getAccountName();
          
          String time = CommonUtil.formatTime(AppServices.currentTime());

          String content = LogMessages.get("EMAIL_ORDER_REJECTED_BODY"
              , time
              , account
              , order.getAccountID()
              , order.getOrderId()
              , order.getType()
              , inst.getSymbolDisplay()
              , order.getAction()
              , qtyStr
              , priceStr
              , order.getTif()
              );

          EmailSender.send(AppConfig.getSmtpTo(), subject, content);
        }
      });
    }
  }
  
  /**
   * Fill handling: OCO siblings are cancelled, exit triggers advance only on a full fill,
   * listeners and the journal are told, children are notified, and an e-mail goes out when fill
   * alerts are on and the order is not replay.
   */
  private static void notifyFilled(final MWOrder order)
  {
    order.updateLastModified();
    
    cancelClientOCO(order);
    
    if (order.isFilled())
      checkExitTriggers(order);
    
    for (OrderListener listener : (List<OrderListener>)listeners.getItems())
    {
      try
      {
        listener.orderFilled(order);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    JournalDirectory.order(order, JournalAction.ORDER_FILLED, TimeFormatter.formatMessage("JRNL_ORDER_FILLED", order));
    
    notifyParentModified(order);
    
    if (AppConfig.getAlertSettings().isFillAlertEnabled() && !order.isReplay())
    {
      if (CommonUtil.isEmpty(AppConfig.getSmtpTo()))
      {
        CommonUtil.logger.warning("OrderDirectory::notifyFilled() unable to send email, email address is not configured");
        return;
      }

      CommonUtil.logger.warning("OrderDirectory::notifyFilled() sending email notification to: " + AppConfig.getSmtpTo() + " order: " + order);

      AsyncRunner.execute(new CallbackTask()
      {
        public void run()
        {
          MWInstrument inst = order.getAcctInstrument();

          String typeStr = order.isBuy() ? LogMessages.get("LBL_BOUGHT") : LogMessages.get("LBL_SOLD");
          String priceStr = inst.formatPrice(order.getAvgFillPrice());
          String qtyStr = TimeFormatter.formatQuantity(order.getFilled(), inst);

          String subject = LogMessages.get("EMAIL_ORDER_FILLED_SUBJECT") + " " + inst
              + " " + typeStr + " " + qtyStr + "@" + priceStr;

          String account = "";
          DataSourceEntry dse = AppServices.getDataSource(order.getAccount());
          if (dse != null)
            account = dse.getContext().getAccountName();

          // A missing fill time (0) becomes the current time, and for non-replay orders so does a
          // fill time older than 24 hours (86,400,000 ms).
          long fillTime = order.getLastFillTime();
          if (fillTime == 0)
            fillTime = AppServices.currentTime();
          if (!order.isReplay() && fillTime < AppServices.currentTime() - 24L * 60 * 60 * 1000)
            fillTime = AppServices.currentTime();
          
          String time = CommonUtil.formatTime(fillTime);

          String content = LogMessages.get("EMAIL_ORDER_FILLED_BODY"
              , time
              , account
              , order.getAccountID()
              , order.getOrderId()
              , order.getType()
              , inst.getSymbolDisplay()
              , order.getAction()
              , qtyStr
              , priceStr
              , order.getTif()
              );

          EmailSender.send(AppConfig.getSmtpTo(), subject, content);
        }
      });

    }

  }

  private static void notifyRemoveAll()
  {
    for (OrderListener listener : (List<OrderListener>)listeners.getItems())
    {
      try
      {
        listener.removeAllOrders();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  private static void notifyParentModified(MWOrder order)
  {
    List list = listeners.getItems();
    
    // Notify the listeners about each child order of the modified order
    for(String id : (List<String>)order.getChildren())
    {
      MWOrder child = findOrder(id);
      if (child == null)
        child = findByOrigId(id);
      if (child == null)
        continue;
      for (OrderListener listener : (List<OrderListener>)list)
      {
        try
        {
          listener.childModified(child);
        }
        catch (Exception x)
        {
          x.printStackTrace();
        }
      }
    }
  }
  
  /**
   * Books a simulated or replay fill into local positions, account balance and trade history. The
   * fill either opens a position, adds to one, reduces one, or closes one and opens the residual
   * in the other direction.
   */
  private static void processSimPosition(MWOrder order)
  {
    Account account = order.getAccount();
    // filled is signed by side: buys positive, sells negative.
    float filled = Math.abs(order.getFilled());
    if (order.isSell())
      filled = filled * -1;

    MWInstrument instrument = order.getAcctInstrument();
    // The position is looked up by account instrument first, then by the order's own instrument,
    // which is then used for the P&L and price rounding below.
    Position position = PositionDirectory.findByInstrument(instrument, order.getAccountID());
    if (position == null)
    {
      position = PositionDirectory.findByInstrument(order.getInstrument(), order.getAccountID());
      if (position != null)
        instrument = order.getInstrument();
    }

    double pnl = 0;
    float closedQty = 0.0f;
    
    // Commission is deducted from the account once, up front, and only when the account includes
    // commission.
    double comm = account.isIncludeCommission() ? order.getCommission() : 0;
    account.adjustAccount(-comm);

    // Non-replay orders placed on a different instrument are priced with the live ticker of the
    // account instrument.
    Ticker ticker = order.getTicker();
    if (!order.isReplay() && order.getInstrument() != order.getAcctInstrument())
      ticker = LiveTicker.get(order.getAcctInstrument());

    if (position == null)
    {
      position = new Position(order.isReplay() ? Account.genUniqueReplayID() : Account.genUniqueID(), order.getAccountID(), order.getOrderId(), ticker, true, (ConnectionID)null);
      position.setAvgPrice(order.getAvgFillPrice());
      position.setOpenTime(order.getLastFillTime());
      position.setQuantity(filled);
      position.setTransactionId(position.getId());
      position.setCommission(comm);
      position.updateUnrealizedPnL();
      position.updateMarketValue();
      String openId = position.getId();
      PositionDirectory.created(position);
      TradeHistoryDirectory.register(order.getOrderId(), openId, order, true, filled, order.getAvgFillPrice(), 0);
      account.calcPnl();
    }
    else
    {
      // An opposite-side fill closes up to the position's size: closedQty carries the position's
      // sign and is capped at the position, so long 3 with a sell of 5 gives closedQty 3.
      if (position.getQuantity() < 0 && filled > 0 || position.getQuantity() > 0 && filled < 0)
      {
        closedQty = Math.abs(filled);
        if (position.getQuantity() < 0) closedQty *= -1;
        if (Math.abs(closedQty) > Math.abs(position.getQuantity()))
          closedQty = position.getQuantity();
        pnl = instrument.calcPnLAndConvert(position.getAvgPrice(), order.getAvgFillPrice(), closedQty, account.getBaseCurrency());
      }
      float qty = position.getQuantity()+filled;
      String openId = position.getId();
      // A fill that flattens or reverses the position closes it completely. Example: long 3 at 100
      // and a sell of 5 give qty -2, so the 3 are closed and a new short of 2 is opened below.
      if (qty == 0 || closedQty != 0 && Math.abs(filled) > Math.abs(closedQty))
      {
        // Make sure the opposing STOP or LIMIT orders are cancelled
        try
        {
          if (!order.is(position.getStopTrailOrder()))
            AppServices.cancelOrder(position.getStopTrailOrder());
          if (!order.is(position.getLimitOrder()))
            AppServices.cancelOrder(position.getLimitOrder());
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }

        // Close the position
        position.setPnl(position.getPnl()+pnl);
        position.setQuantity(0);
        if (closedQty != 0)
          position.setClosedQuantity(position.getClosedQuantity()+closedQty);
        position.setCloseTime(order.getLastFillTime());
        position.setCloseOrderId(order.getOrderId());
        position.setOpen(false);
        position.setAvgClosePrice(order.getAvgFillPrice());
        position.updateUnrealizedPnL();
        position.updateMarketValue();
        // The closed part bears commission in proportion: 3 of 5 lots take 3/5 of it, and the
        // residual position below takes the other 2/5.
        position.setCommission(position.getCommission()+comm*Math.abs(closedQty)/Math.abs(filled));

        PositionDirectory.updated(position);
        PositionDirectory.closed(position);
        account.adjustAccount(pnl);
        account.calcPnl();
        TradeHistory trade = TradeHistoryDirectory.register(order.getOrderId(), openId, order, false, closedQty, order.getAvgFillPrice(), pnl);
        // The closing trade is matched against the position's trades in order, passing the negated
        // closed quantity; each trade that absorbs part of it is linked both ways with the closing
        // trade, until nothing remains.
        List trades = TradeHistoryDirectory.getByPosition(openId);
        if (!CommonUtil.isEmpty(trades))
        {
          float rem = closedQty*-1;
          for(TradeHistory trade2 : (List<TradeHistory>)trades)
          {
            float prevRem = rem;
            rem = trade2.fill(rem, order.getLastFillPrice());
            if (prevRem != rem)
            {
              trade2.setLinkedTrade(trade);
              trade.setLinkedTrade(trade2);
            }
            if (rem == 0)
              break;
          }
        }
        if (Math.abs(filled) > Math.abs(closedQty))
        {
          // Open a new position with the residual quantity
          float residual = (Math.abs(filled)-Math.abs(closedQty));
          if (order.isSell()) residual *= -1;

          position = new Position(order.isReplay() ? Account.genUniqueReplayID() : Account.genUniqueID(), order.getAccountID(), order.getOrderId(), ticker, true, (ConnectionID)null);
          position.setAvgPrice(order.getAvgFillPrice());
          position.setOpenTime(order.getLastFillTime());
          position.setQuantity(residual);
          position.setTransactionId(position.getId());
          position.setCommission(comm*Math.abs(residual)/Math.abs(filled));
          position.updateUnrealizedPnL();
          position.updateMarketValue();
          openId = position.getId();
          PositionDirectory.created(position);
          // The residual opening trade is registered under the order id with ":1" appended, so it
          // does not collide with the closing trade of the same order.
          TradeHistoryDirectory.register(order.getOrderId()+":1", openId, order, true, residual, order.getAvgFillPrice(), 0);
        }
      }
      else
      {
        // Same sign for fill and new quantity means adding: long 2 at 100 plus a buy of 2 at 102
        // gives 4 at 101. Otherwise the fill reduces the position without flattening it: long 5
        // with a sell of 2 leaves 3 and books P&L on 2.
        if (filled < 0 && qty < 0 || filled > 0 && qty > 0)
        {
          // Add to the position
          position.setAvgPrice(instrument.round((position.getAvgPrice()*position.getQuantity()+order.getAvgFillPrice()*filled)/(position.getQuantity()+filled)));
          position.setQuantity(position.getQuantity()+filled);
          position.setCommission(position.getCommission()+comm);
          position.updateUnrealizedPnL();
          position.updateMarketValue();
          PositionDirectory.updated(position);
          TradeHistoryDirectory.register(order.getOrderId(), openId, order, true, filled, order.getAvgFillPrice(), 0);
        }
        else
        {
          // Reduce the position
          position.setPnl(position.getPnl()+pnl);
          position.setQuantity(qty);
          if (closedQty != 0)
            position.setClosedQuantity(position.getClosedQuantity()+closedQty);
          position.setCommission(position.getCommission()+comm);
          position.updateUnrealizedPnL();
          position.updateMarketValue();
          PositionDirectory.updated(position);
          account.adjustAccount(pnl);
          account.calcPnl();
          TradeHistory trade = TradeHistoryDirectory.register(order.getOrderId(), openId, order, false, Math.abs(filled), order.getAvgFillPrice(), pnl);
          List trades = TradeHistoryDirectory.getByPosition(openId);
          if (!CommonUtil.isEmpty(trades))
          {
            float rem = filled;
            for(TradeHistory trade2 : (List<TradeHistory>)trades)
            {
              float prevRem = rem;
              rem = trade2.fill(rem, order.getLastFillPrice());
              if (prevRem != rem)
              {
                trade2.setLinkedTrade(trade);
                trade.setLinkedTrade(trade2);
              }
              if (rem == 0)
                break;
            }
          }
        }
      }
    }
  }

  /**
   * Puts the order under its id in both the live and the historical map and records its permanent
   * id. An existing entry is replaced; when an inactive entry is replaced by an active order, a
   * warning and a state dump are written.
   */
  private static void putOrder(MWOrder order)
  {
    if (order == null) return;
    synchronized (directory)
    {
      MWOrder exist = (MWOrder) directory.get(order.getOrderId());
      if (exist != null)
      {
        if (!exist.isActive() && order.isActive())
        {
          CommonUtil.logger.warning("OrderDirectory::putOrder() existing order is not active: \n"+order+"\n"+exist);
          CommonUtil.dumpState();
        }
      }
      
      directory.put(order.getOrderId(), order);
      oldDirectory.put(order.getOrderId(), order);
      
      permIdMap.put(order.getOrderId(), order.getPermanentId());
    }
  }
  
  /**
   * Read under the directory lock because putOrder writes permIdMap under that same lock.
   */
  public static String getPermId(String orderId)
  {
    synchronized (directory)
    {
      return (String) permIdMap.get(orderId);
    }
  }
  
  /**
   * OCO group id to the Color chosen for it by getOCOColor.
   */
  private static Map ocoColors = new HashMap();
  /**
   * Order id to MWOrder for every known order; writers hold its monitor and most readers use
   * getValues snapshots.
   */
  private static Map directory = new HashMap();
  /**
   * Every order ever put, by id; removeOrder leaves entries here and only clearOrders removes
   * them. Read through findOldOrder.
   */
  private static Map oldDirectory = Collections.synchronizedMap(new HashMap());
  
  /**
   * Unique ids of fully filled orders, used to drop duplicate fill reports and saved (newest 1000)
   * by write(); guarded by its own monitor.
   */
  private static List filledOrderIds = new ArrayList();
  private static ItemList listeners = new ItemList();
  /**
   * OCA id to the list of client order ids in that group.
   */
  private static Map clientOCOOrderMap = new HashMap();
  /**
   * Parent order id to the client orders submitted when it fully fills.
   */
  private static Map clientAttachedOrderMap = new HashMap();
  /**
   * Last issued numeric order id; getNextOrderId increments it and read() restores it.
   */
  private static long lastOrderId = 0;
  /**
   * Next palette index, shared by both palettes.
   */
  private static int colorIndex = 0;
  private static int ocoTag = 0;
  private static int orderTag = 0;
  private static int osoTag = 0;
  /**
   * A fresh String object, not the interned literal, serves as the lock for the id and tag
   * counters.
   */
  private static String TAG_SYNC = new String("TAG_SYNC"+System.currentTimeMillis());
  private static List darkColors = new ArrayList();
  private static List lightColors = new ArrayList();

  /**
   * Entry order id to the exit trigger waiting on it; several ids can map to one trigger.
   */
  private static Map exitTriggerOrders = new HashMap();
  /**
   * Order id to permanent id, filled by putOrder and saved by write().
   */
  private static Map permIdMap = new HashMap();
  
  // Time of the last account refresh requested after a fill
  private static long lastAccountRefresh = 0;
  /**
   * Copier link id to the lead order id groups of an exit trigger.
   */
  private static Map exit2LeadOrderId = new HashMap();
  /**
   * Copier link id to follower batches parked until their leads are registered.
   */
  private static Map exit2FollowerIds = new HashMap();
  /**
   * Lead order id to its FollowerLink holding the copier account id, sibling ids and follower ids.
   */
  private static Map lead2FollowerIds = new HashMap();
}
