/*
 * Connects the platform's service layer to a native trading engine (REngine): it logs in, resolves
 * instruments from reference data, streams quotes and depth-by-order into quote books, replays
 * historical bars and ticks, and sends, modifies and cancels orders. Engine callbacks are turned
 * into order, bracket, position, account and trade-history updates. A blocking call passes a key
 * (request id, order tag or account:orderId, interned so equal strings are one monitor) to
 * requestAndWait or callAndWait, and the matching callback stores its result in a shared map, then
 * calls notifyAll on the same interned key. Order, fill, P&L and bracket callbacks go through
 * enqueue onto one queue that a single consumer thread, started by connect, runs in arrival order.
 * Reference data, alerts and trade-route lists run through AsyncRunner instead.
 */
package com.melsanex.platform.service.rithmic;

import com.melsanex.common.MWException;
import actions.BalanceUpdateAction;
import app.trading.BalanceInfo;
import com.melsanex.common.AsyncRunner;
import com.melsanex.common.Task;
import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.common.Enums.OptionType;
import com.melsanex.platform.common.Enums.OrderAction;
import com.melsanex.platform.common.Enums.OrderStatus;
import com.melsanex.platform.common.Enums.OrderType;
import com.melsanex.platform.common.Enums.ServiceType;
import com.melsanex.platform.common.ErrorCode;
import com.melsanex.platform.common.OrderUtil;
import com.melsanex.platform.databean.Account;
import com.melsanex.platform.databean.Exchange;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.MWOrder;
import com.melsanex.platform.databean.OrderDirectory;
import com.melsanex.platform.databean.OrderPreset;
import com.melsanex.platform.databean.Position;
import com.melsanex.platform.databean.PositionDirectory;
import com.melsanex.platform.databean.Ticker;
import com.melsanex.platform.databean.TradeHistory;
import com.melsanex.platform.databean.TradeHistoryDirectory;
import com.melsanex.platform.databean.Workspace;
import com.melsanex.platform.service.AddRowResult;
import com.melsanex.platform.service.AppServices;
import com.melsanex.platform.service.BookRow;
import com.melsanex.platform.service.ConnectInfo;
import com.melsanex.platform.service.DataRequest;
import com.melsanex.platform.service.OrderSortKey;
import com.melsanex.platform.service.QuoteBook;
import com.melsanex.platform.service.SymbolUtil;
import com.melsanex.platform.service.TickType;
import com.melsanex.platform.service.TickUpdate;
import com.melsanex.platform.service.TradeRoute;
import com.melsanex.platform.service.rithmic.api.AdmCallbacks;
import com.melsanex.platform.service.rithmic.api.RAccount;
import com.melsanex.platform.service.rithmic.api.RAlertInfo;
import com.melsanex.platform.service.rithmic.api.RBracketInfo;
import com.melsanex.platform.service.rithmic.api.RBracketTier;
import com.melsanex.platform.service.rithmic.api.RBracketTierModify;
import com.melsanex.platform.service.rithmic.api.RCallbacks;
import com.melsanex.platform.service.rithmic.api.REngine;
import com.melsanex.platform.service.rithmic.api.RLimitOrderBook;
import com.melsanex.platform.service.rithmic.api.RLineInfo;
import com.melsanex.platform.service.rithmic.api.ROrder;
import com.melsanex.platform.service.rithmic.api.ROrderBustReport;
import com.melsanex.platform.service.rithmic.api.ROrderCancelReport;
import com.melsanex.platform.service.rithmic.api.ROrderFailureReport;
import com.melsanex.platform.service.rithmic.api.ROrderFillReport;
import com.melsanex.platform.service.rithmic.api.ROrderModifyReport;
import com.melsanex.platform.service.rithmic.api.ROrderNotCancelledReport;
import com.melsanex.platform.service.rithmic.api.ROrderNotModifiedReport;
import com.melsanex.platform.service.rithmic.api.ROrderRejectReport;
import com.melsanex.platform.service.rithmic.api.ROrderReport;
import com.melsanex.platform.service.rithmic.api.ROrderStatusReport;
import com.melsanex.platform.service.rithmic.api.ROrderTradeCorrectReport;
import com.melsanex.platform.service.rithmic.api.ROrderTriggerReport;
import com.melsanex.platform.service.rithmic.api.RPnlInfo;
import com.melsanex.platform.service.rithmic.api.RPriceIncr;
import com.melsanex.platform.service.rithmic.api.RProductRmsInfo;
import com.melsanex.platform.service.rithmic.api.RRefData;
import com.melsanex.platform.service.rithmic.api.RSettlementPrice;
import com.melsanex.platform.service.rithmic.api.RSodReport;
import com.melsanex.platform.service.rithmic.api.RStrategyLeg;
import com.melsanex.platform.service.rithmic.api.RTargetStop;
import com.melsanex.platform.service.rithmic.api.RTradeRoute;
import com.melsanex.platform.service.srvc.QuoteState;
import com.melsanex.platform.service.srvc.ServiceBase;
import com.melsanex.platform.service.srvc.ServiceContext;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import brand.BrandConfig;
import bars.Bar2;
import marketdata.BarUpdate;
import bars.Tick2;

/**
 * Implements both callback interfaces, which is why connect hands this same object to the engine
 * twice as its listener.
 */
public class RithmicService extends ServiceBase implements AdmCallbacks, RCallbacks {
  
  /**
   * Longest wait for a login alert after engine.login; when it runs out, connect throws a
   * connection timeout.
   */
  private static final long CONNECT_TIMEOUT_MS = 60000;
  /**
   * Wait for one bar or tick replay; getHistoricalData and getTickData treat a call that lasted
   * within 100 ms of this as timed out and throw.
   */
  private static final long REPLAY_TIMEOUT_MS = 120000;  
  /**
   * Wait for an order callback after a send, modify or cancel; cancelOrders also uses it for each
   * wait on cancelLock.
   */
  private static final long ORDER_TIMEOUT_MS = 30000; 
  private static final long WAIT_TIMEOUT_MS = 60000; 
  /**
   * How long a depth level must stay in quoteSpoofCandidates before dboRowRebuilder asks the
   * engine to rebuild that one price.
   */
  private static final long STALE_TIMEOUT_MS = 10000; 

  /**
   * connect keeps at most this many engine log files in the output folder, deleting the oldest by
   * modification time.
   */
  private static final int MAX_LOG_FILES = 20;
  
  /**
   * Thread that drains quoteTaskQueue; replaced by each startConsumer and set to null by
   * stopConsumer.
   */
  private Thread consumerThread;
  /**
   * Bounded to 10000 tasks; enqueue uses offer, so when the queue is full offer returns false and
   * the task is not queued, and the engine's callback thread never blocks here.
   */
  private BlockingQueue quoteTaskQueue = new LinkedBlockingQueue<>(10000); 

  /**
   * Builds a default context for the service type and delegates to the context constructor.
   */
  public RithmicService(ServiceType type) {
    this(new ServiceContextImpl(type));
  }    
  
  public RithmicService(ServiceContext context) {
    super(context);
    // The tick-rule thread starts at construction and loops for the life of the process, so
    // instruments queued by cacheInstrument are handled even before connect; disconnect does not
    // stop it.
    CommonUtil.startThread("Rithmic Min Tick Updater", ()-> { minTickUpdater(); });
    // Runs after field initializers, so connectionLock already holds its literal when handed to
    // the base class.
    setConnectionLock(connectionLock);
  }
  
  @Override
  protected boolean needsQuoteBook(LiveTicker ticker) {
    // A ticker needs a base quote book only when no depth-by-order book for it is rebuilding or
    // built, since in that case onQuote and onDbo maintain the book themselves.
    return !isBookSubscribed(ticker.getSymbol(getSource()), tickerExchange(ticker));
  }

  @Override
  public boolean usesLocalHistory(MWInstrument instrument) {
    return false;
  }
  
  @Override
  public List getTradeRoutes(String exchange) {
    // Routes are matched on the resolved exchange, case-insensitively; e.g. with only
    // 'CBOT-Delayed' in exchangeList, a request for 'CBOT' matches routes listed under
    // 'CBOT-Delayed'.
    String resolvedExchange = resolveExchange(exchange);
    List list = new ArrayList();
    // A blank exchange returns every route from onTradeRouteList.
    if (CommonUtil.isBlank(resolvedExchange)) list.addAll(tradeRoutes);
    else {
      for (Iterator it=tradeRoutes.iterator(); it.hasNext(); ) {
        TradeRoute route = (TradeRoute)it.next();
        if (CommonUtil.isEqualIgnoreCase(resolvedExchange, route.getExchange())) list.add(route);
      }
    }
    // When nothing matches, a single placeholder route named 'simulator' with empty fields is
    // returned, so the result is never empty.
    if (list.isEmpty()) {
      list.add(new TradeRoute("simulator", "", "", "", 0, ""));
    }
    return list;
  }
  
  @Override
  public List getContracts(String underlying) {
    // Blank or unknown underlyings give a new empty list; a known one gives a copy, so callers can
    // iterate it while cacheRefDataList keeps adding to the synchronized original.
    if (CommonUtil.isBlank(underlying)) return new ArrayList();
    List list = (List)contractsByUnderlying.get(underlying);
    if (list == null) return new ArrayList();
    return new ArrayList(list);
  }


  @Override
  public List getExchanges() {
    // Maps each exchange name from onExchangeList to its Exchange bean; before that callback
    // exchangeList is the empty list, so the result is empty.
    List list = new ArrayList();
    if (exchangeList == null) return Exchange.getAll();
    for (Iterator it = exchangeList.iterator(); it.hasNext(); ) {
      String exchange = (String)it.next();
      list.add(Exchange.get(exchange));
    }
    return list;
  }

  private void startConsumer() {
    // Stopping any earlier consumer first keeps one thread on quoteTaskQueue, so queued callback
    // work keeps its arrival order.
    stopConsumer();

    consumerThread = new Thread(()-> {
      while (true) {
        // Tasks run one at a time in queue order. An interrupt from stopConsumer ends the thread;
        // any other failure ends it only when the service is no longer connected, otherwise it is
        // logged and the next task runs.
        try {
          while (true) ((Runnable)quoteTaskQueue.take()).run();
        } catch (InterruptedException e) {
          break;
        } catch (Throwable e) {
          if (!isConnected()) break;
          CommonUtil.logger.warning("RithmicService::consumer() Error consuming quote! ");
          e.printStackTrace();
        }
      }
    });
    consumerThread.start();
  }

  /**
   * Interrupting makes the blocking take throw, which ends the thread; tasks still in
   * quoteTaskQueue are kept and run when the next consumer starts.
   */
  private void stopConsumer() {
    if (consumerThread == null) return;
    try {
      consumerThread.interrupt();
    } catch(Exception ex) {
      ex.printStackTrace();
    }
    consumerThread = null;
  }

  /**
   * Collects matches in three passes without duplicates: an exact lookupInstrument, then the
   * engine's search on the given exchange or on six fixed exchanges, then every cached non-expired
   * instrument of this source whose symbol starts with the text and whose exchange, type and title
   * or description match.
   */
  @Override
  protected List searchInstruments(String symbol, String text,
      InstrumentType type, String currency,
      String exchange, boolean exactMatch) {
    // A null symbol is treated as empty, which in the last pass lets every symbol through the
    // prefix test.
    if (symbol == null) symbol = "";
    symbol = symbol.toUpperCase();
    List list = new ArrayList();
    MWInstrument inst = lookupInstrument(symbol, type, currency, exchange);
    if (inst != null && !list.contains(inst)) list.add(inst);
    List exchList = new ArrayList();
    if (!CommonUtil.isBlank(exchange)) exchList.add(exchange.toUpperCase());
    else {
      // With no exchange given the engine search covers these six exchanges in this order.
      String array[] = {"NYMEX", "CBOT", "COMEX", "CME", "NYBOT", "EUREX"};
      for (String exch: array) exchList.add(exch);
    }
    for (Iterator it = exchList.iterator(); it.hasNext(); ) {
      String exch = (String)it.next();
      List refData = searchRefData(symbol, exch);
      for (Iterator it2 = refData.iterator(); it2.hasNext(); ) {
        MWInstrument instrument = (MWInstrument)it2.next();
        if (type != null && type != instrument.getType()) continue;
        if (!list.contains(instrument)) list.add(instrument);
      }
      // Checked after each exchange's results are added, so the list can pass 50 by up to one
      // exchange's worth.
      if (list.size() > 50) break;
    }
    List all = MWInstrument.getAll();
    for (Iterator it = all.iterator(); it.hasNext(); ) {
      MWInstrument instrument = (MWInstrument)it.next();
      if (instrument.getSourceType() != getSource()) continue;
      if (instrument.isExpired()) continue;
      // A failure on one cached instrument is printed and that instrument skipped, so the scan
      // goes on.
      try {
        if (((CommonUtil.isBlank(symbol) || instrument.getSymbol(getSource()).startsWith(symbol)) &&
            (CommonUtil.isBlank(exchange) || CommonUtil.isEqual(exchange, instrument.getExchange())) &&
            (type == null || type == instrument.getType()) &&
            (CommonUtil.isBlank(text) || (CommonUtil.containsIgnoreCase(instrument.getTitle(), text) ||
            CommonUtil.containsIgnoreCase(instrument.getDescription(), text)))) && 
            !list.contains(instrument)) list.add(instrument);
      } catch (Exception e) {e.printStackTrace();}
    }
    return list;
  }
  
  private List searchRefData(String symbol, String exchange) {
    // Without an engine there is nothing to ask, so the search pass contributes nothing.
    if (engine == null) return Collections.emptyList();
    // Each search gets a fresh id so concurrent searches do not read each other's replies.
    String requestId = "SEARCH:" + nextRequestId();
    requestAndWait(requestId, () -> engine.searchInstrument(requestId, exchange, symbol));
    
    // onSearch stores the reply under this id; removing it keeps searchResults from growing, and a
    // missing reply (timeout) gives an empty list.
    RRefData[] array = (RRefData[])searchResults.remove(requestId);
    List<MWInstrument> list = new ArrayList();
    if (array != null) {
      for (RRefData refData : array) {
        MWInstrument inst = toInstrument(refData);
        // Entries toInstrument rejects come back null and are left out.
        if (inst != null && !list.contains(inst)) list.add(inst);
      }
    }
    return list;
  }

  /**
   * Queues an instrument for minTickUpdater at most once for the service's life, since nothing
   * removes it from minTickPending; instruments with a tick override are never queued.
   */
  private void cacheInstrument(MWInstrument instrument) {
    if (instrument != null && !minTickPending.contains(instrument) && !instrument.isTickOverride()) {
      minTickPending.add(instrument);
      minTickQueue.add(instrument);
    }
  }

  @Override
  public MWInstrument lookupInstrument(String symbol, InstrumentType type, String currency, String exchange) {
    // The instrument cache is consulted first, so a known symbol never causes an engine request.
    MWInstrument instrument = MWInstrument.getStrict(symbol, getSource());
    if (instrument != null) return instrument;
    // Symbols that failed to resolve before return null at once instead of asking the engine
    // again.
    if (unresolvedSymbols.contains(symbol)) return null;
    if (CommonUtil.isBlank(exchange)) {
      // Derive the exchange from the symbol prefix
      String symPrefix = "";
      if (symbol.indexOf(' ') > 0) symPrefix = symbol.substring(0, symbol.indexOf(' '));
      if (symbol.length() == 4) symPrefix = symbol.substring(0, 2);
      else if (symbol.length() == 8) symPrefix = symbol.substring(0, 4);
      if (!CommonUtil.isBlank(symPrefix)) {
        String prefixExchange = SymbolUtil.getExchangeForPrefix(symPrefix);
        if (!CommonUtil.isBlank(prefixExchange)) exchange = prefixExchange;
      }
    }

    // A given or inferred exchange gets exactly one fetch; a miss is remembered in
    // unresolvedSymbols.
    if (!CommonUtil.isBlank(exchange)) {
      MWInstrument refDataInstrument = fetchInstrument(symbol, exchange);
      if (refDataInstrument == null && !this.unresolvedSymbols.contains(symbol)) this.unresolvedSymbols.add(symbol);
      return refDataInstrument;
    }

    // No exchange at all: every exchange the server listed is tried in turn, or the six fixed ones
    // before onExchangeList has filled the list; the first that resolves wins.
    List exchanges = exchangeList;
    if (CommonUtil.isEmpty(exchanges)) exchanges = CommonUtil.toList(new String[] {"NYMEX", "CBOT", "COMEX", "CME", "NYBOT", "EUREX"});
    for (Iterator it=exchanges.iterator(); it.hasNext();) {
      String exch = (String)it.next();
      MWInstrument instrument2 = fetchInstrument(symbol, exch);
      if (instrument2 != null) return instrument2;
    }
    if (!this.unresolvedSymbols.contains(symbol)) this.unresolvedSymbols.add(symbol);
    return null;
  }

  /**
   * Requests reference data under 'LOOKUP:SYMBOL:EXCHANGE'; onRefData registers the instrument and
   * notifies that same interned key, after which the result is read back from the instrument cache
   * rather than from the reply. A blank argument or no engine returns null without a request.
   */
  private MWInstrument fetchInstrument(String symbol, String exchange) {
    if (CommonUtil.isBlank(symbol) || CommonUtil.isBlank(exchange) || engine == null) return null;
    String requestId = ("LOOKUP:" + symbol.toUpperCase() + ":" + exchange.toUpperCase()); 
    requestAndWait(requestId, () -> engine.getRefData(exchange, symbol));
    MWInstrument instrument = MWInstrument.getStrict(symbol, getSource());
    // A resolved instrument is queued for its tick-size rules.
    cacheInstrument(instrument);
    return instrument;
  }

  /**
   * Asks each exchange (all listed ones when none is given) for the option list or the instruments
   * of the underlying, each under its own request id, and turns every returned 'yyyyMM' expiration
   * into a time. Results from all exchanges are combined and sorted. A blank symbol or no engine
   * returns null; no reply gives an empty list.
   */
  @Override
  protected List getExpirations(String symbol,
      InstrumentType type, String exchange) {
    List expiryTimes = new ArrayList();
    if (CommonUtil.isBlank(symbol) || engine == null) return null;
    String upperSymbol = symbol.toUpperCase();
    List exchangeList = new ArrayList();
    if (CommonUtil.isBlank(exchange)) {
      for (Iterator it=this.exchangeList.iterator(); it.hasNext(); ) {
        String exch2 = (String)it.next();
        exchangeList.add(exch2); 
      }
    } else exchangeList.add(exchange);
    for (Iterator it=exchangeList.iterator(); it.hasNext(); ) {
      String exch = (String)it.next();
      // intern() makes the id the same String object that cacheRefDataList later interns and
      // notifies on, so the monitor matches.
      String requestId = (upperSymbol+"."+CommonUtil.nonNull(exch)+":"+nextRequestId()).intern();
      requestAndWait(requestId, ()-> {
        // FUTURE_OPTION asks for the option list; every other type asks for contracts by
        // underlying.
        if (type == InstrumentType.FUTURE_OPTION) engine.getOptionList(exch, upperSymbol, null, requestId);
        else engine.getInstrumentByUnderlying(upperSymbol, exch, null, requestId);
      });
      // Removing the reply keeps refDataLookups from holding answers nobody will read again.
      ContractLookup  list = (ContractLookup)refDataLookups.remove(requestId);
      if (list != null) {
        // expiryFormat is a shared static SimpleDateFormat, which is not thread-safe, so every use
        // locks on it.
        synchronized(expiryFormat) { for (String expMonth : list.expirations) expiryTimes.add(Long.valueOf(toTime(expMonth, expiryFormat))); }
      }
    }
    CommonUtil.sort(expiryTimes);
    return expiryTimes;
  }

  /**
   * Same per-exchange lookup as getExpirations but limited to the expiry month, stopping at the
   * first exchange that returns any instruments; the result is the sorted distinct strikes of
   * those instruments.
   */
  @Override
  protected List getStrikes(String symbol, InstrumentType type,
                                      String exchange, Long expiry) {
    List strikes = new ArrayList();
    String upperSymbol = symbol.toUpperCase();
    List exchangeList = new ArrayList();
    if (CommonUtil.isBlank(exchange)) {
      for (Iterator it=this.exchangeList.iterator(); it.hasNext(); ) {
        String exch2 = (String)it.next();
        exchangeList.add(exch2); 
      }
    } else exchangeList.add(exchange);
    String expiryDate;
    // The expiry goes out as a 'yyyyMM' string, so the request names a month, not a single day.
    synchronized(expiryFormat) { expiryDate = toDateString(expiry, expiryFormat); }
    List contracts = new ArrayList();
    for (Iterator it=exchangeList.iterator(); it.hasNext(); ) {
      String exch = (String)it.next();
      String requestId = (upperSymbol+"."+CommonUtil.nonNull(exch)+":"+nextRequestId()).intern();
      requestAndWait(requestId, ()-> {
        if (type == InstrumentType.FUTURE_OPTION) engine.getOptionList(exch, upperSymbol, expiryDate, requestId);
        else engine.getInstrumentByUnderlying(upperSymbol, exch, expiryDate, requestId);
      });
      ContractLookup  list = (ContractLookup)refDataLookups.remove(requestId);
      if (list != null) {
        if (!CommonUtil.isEmpty(list.instruments)) {
          contracts.addAll(list.instruments);
          // The first exchange with contracts ends the search, so later exchanges are not asked.
          break;
        }
      }
    }
    for (Iterator it=contracts.iterator(); it.hasNext();) {
      MWInstrument instrument = (MWInstrument)it.next();
      if (!strikes.contains(instrument.getStrikePrice())) strikes.add(instrument.getStrikePrice());
    }

    CommonUtil.sort(strikes);
    return strikes;
  }

  /**
   * Returns null when disconnected and an empty list for a blank symbol. Fetches the contracts for
   * the expiry month from the first exchange that has any, then keeps those matching the strike
   * and option type; a null strike or option type means no filter on it.
   */
  @Override
  protected List getOptions(String symbol,
      InstrumentType type, String exchange, OptionType optionType, Long expiry, Double strike,
      boolean exactMatch) {
    if (!isConnected()) return null;
    List list = new ArrayList();
    if (CommonUtil.isBlank(symbol)) return list;
    String upperSym = symbol.toUpperCase();

    List contracts = new ArrayList();
    List exchangeList = new ArrayList();
    if (CommonUtil.isBlank(exchange)) {
      for (Iterator it=this.exchangeList.iterator(); it.hasNext(); ) {
        String exch2 = (String)it.next();
        exchangeList.add(exch2); 
      }
    } else exchangeList.add(exchange);

    String expiryDate;
    synchronized(expiryFormat) { expiryDate = toDateString(expiry, expiryFormat); }
    for (Iterator it=exchangeList.iterator(); it.hasNext(); ) {
      String exch = (String)it.next();
      String requestId = (upperSym+"."+CommonUtil.nonNull(exch)+":"+nextRequestId()).intern();
      requestAndWait(requestId, ()-> {
        if (type == InstrumentType.FUTURE_OPTION) engine.getOptionList(exch, upperSym, expiryDate, requestId);
        else engine.getInstrumentByUnderlying(upperSym, exch, expiryDate, requestId);
      });
      ContractLookup  refList = (ContractLookup)refDataLookups.remove(requestId);
      if (refList != null) {
        if (!CommonUtil.isEmpty(refList.instruments)) {
          contracts.addAll(refList.instruments);
          break;
        }
      }
    }

    for (Iterator it=contracts.iterator(); it.hasNext(); ) {
      MWInstrument instrument = (MWInstrument)it.next();
      if (strike != null) {
        // Check rounded 
        double rounded = instrument.round(strike.doubleValue());       
        // Both sides are rounded to the instrument's tick before comparing, so float noise does
        // not break an otherwise equal strike match.
        double strikeRnd = instrument.round(instrument.getStrikePrice().doubleValue());
        if (rounded != strikeRnd) continue;
      }
      // A null option type keeps both puts and calls.
      if (optionType != null && instrument.getOptionType() != optionType) continue;
      list.add(instrument);
    }
    return list;
  }

  /**
   * Merges quote and depth additions into one list and quote and depth removals into another, each
   * ticker once, then subscribes all additions before any removal is unsubscribed.
   */
  @Override
  protected void updateSubscriptions(List added, List removed, List depthAdded, List depthRemoved, List extraAdded,
                                     List extraRemoved) {
    List toSub = new ArrayList();
    List toRemove = new ArrayList();
    for (Iterator it=added.iterator(); it.hasNext(); ) {
      LiveTicker ticker = (LiveTicker)it.next();
      toSub.add(ticker);
    }

    for (Iterator it=removed.iterator(); it.hasNext(); ) {
      LiveTicker ticker = (LiveTicker)it.next();
      toRemove.add(ticker);
    }

    for (Iterator it=depthAdded.iterator(); it.hasNext(); ) {
      LiveTicker ticker = (LiveTicker)it.next();
      // A ticker already added for quotes is subscribed once; subscribeTicker decides on depth
      // itself from isDepthRequested.
      if (!toSub.contains(ticker)) toSub.add(ticker);
    }

    for (Iterator it=depthRemoved.iterator(); it.hasNext(); ) {
      LiveTicker ticker = (LiveTicker)it.next();
      if (!toRemove.contains(ticker)) toRemove.add(ticker);
    }

    for (Iterator it=toSub.iterator(); it.hasNext(); ) {
      LiveTicker ticker = (LiveTicker)it.next();
      subscribeTicker(ticker);
    }
    // A ticker that lost depth but still wants quotes is in the removal list; unsubscribeTicker
    // re-subscribes it without depth.
    for (Iterator it=toRemove.iterator(); it.hasNext(); ) {
      LiveTicker ticker = (LiveTicker)it.next();
      unsubscribeTicker(ticker);
    }
  }

  /**
   * Resolves the instrument if needed, then registers new numeric ids for the symbol and exchange
   * with the engine, because onQuote and onDbo identify streams only by these ids and look the
   * strings up in symbolsById and exchangesById. Each call takes fresh ids, even for a symbol seen
   * before.
   */
  private void subscribeTicker(LiveTicker ticker) {
    if (engine == null || ticker == null) return;
    String symbol = ticker.getSymbol(getSource());
    String exchange = tickerExchange(ticker);
    // An unresolved instrument is fetched first so its tick and exchange data exist before quotes
    // arrive.
    if (!ticker.getInstrument().isResolved()) fetchInstrument(symbol, exchange);
    boolean subBook = isDepthRequested(ticker);

    int symbolId = nextSymbolId++;
    this.symbolsById.put(symbolId, symbol);
    engine.mapSymbol(symbol, symbolId);

    if (!CommonUtil.isBlank(exchange)) {
      int exchId = nextExchangeId++;
      this.exchangesById.put(exchId, exchange);
      engine.mapExchange(exchange, exchId);
    }

    try {
      // The book must exist before the subscription, since onQuote returns early for a ticker
      // without a quote book.
      if (subBook) setQuoteBook(ticker, new QuoteBook(ticker, -1)); // Create quote book
      engine.subscribe(exchange, symbol, subBook);
      if (subBook) {
        engine.rebuildBook(exchange, symbol);
        // Depth-by-order runs only where supportsDbo allows; elsewhere the aggregated depth alone
        // fills the book.
        if (supportsDbo(exchange)) {
          // A state is stored before subscribing so onDbo has somewhere to buffer events while the
          // book rebuilds.
          dboStates.put(symbol + ":" + exchange, new DboState());
          // Price 0 stands for the whole book here; rebuildDboAt passes a single price instead,
          // and onDboRebuildComplete tells the two apart by the zero price.
          engine.subscribeDbo(exchange, symbol, 0);
          engine.rebuildDbo(exchange, symbol, 0);
        }
      }
    } catch (Exception e) {
      CommonUtil.logger.warning("RithmicService::requestLiveData() unable to subscribe to symbol: " +
          symbol + " error: " + e.getMessage());
    }
  }

  /**
   * Drops the quote book and both subscriptions, then re-subscribes without depth if the ticker is
   * still wanted for quotes, which is how a depth-only removal keeps its quote stream.
   */
  private void unsubscribeTicker(LiveTicker ticker) {
    if (engine == null || ticker == null) return;
    String symbol = ticker.getSymbol(getSource());
    String exchange = tickerExchange(ticker);
    try {
      removeQuoteBook(ticker);
      engine.unsubscribe(exchange, symbol);
      engine.unsubscribeDbo(exchange, symbol, 0);
      if (isQuoteRequested(ticker)) engine.subscribe(exchange, symbol, false);
    } catch (Exception e) {
      CommonUtil.logger.warning("RithmicService::removeTicker() unable to unsubscribe from symbol: " + symbol);
    }
  }

  /**
   * Replaces any existing engine, picks the environment matching the connect info, creates and
   * logs in a new engine, then blocks on connectionLock until onAlert sets loggedIn or
   * CONNECT_TIMEOUT_MS passes. A test connect only checks the credentials and logs out again. A
   * real login clears request state, starts the monitor and consumer, requests accounts, exchanges
   * and trade routes, resubscribes tickers, marks the service connected and starts the depth row
   * rebuilder.
   */
  @Override
  public boolean connect(ConnectInfo info, boolean test)
  throws MWException {
    // Stays true for the whole call, so onAlert hands a login alert to this waiter instead of
    // treating it as a reconnect.
    this.connecting = true;
    try {
      // The old engine is destroyed and set to null, so the block below always creates a new
      // instance.
      if (this.engine != null) {
        try {
          this.engine.destroy();
        } catch (Exception e) {
          e.printStackTrace();
        }
        this.engine = null;
      }
      REnv env = null;
      // Environments are matched on both system and location name, ignoring case; no match leaves
      // env null, which is logged and then thrown as a bad environment.
      for (REnv candidate: REnv.values()) {
        if (CommonUtil.isEqualIgnoreCase(candidate.getSystemName(), info.getSystem()) &&
            CommonUtil.isEqualIgnoreCase(candidate.getLocationName(), info.getLocation())) {
          env = candidate;
          break;
        }
      }
      CommonUtil.logger.info("RithmicService::connect() Connecting to server: " + env + 
          " username: " + info.getUsername() + " test: " + test);
      if (env == null) {
        throw new MWException(ErrorCode.E_RITHMIC_CONNECT_ERROR, "Bad Environment: " + info.getSystem() + " (" + info.getLocation() + ")");
      }
      // Connection type 'AGG' turns on the options feed flag for login; 'GATEWAY' asks for the
      // gateway, which is used only on Windows.
      boolean optionsFeed = CommonUtil.isEqual(info.getConnectionType(), "AGG");
      boolean optionsGateway = CommonUtil.isEqual(info.getConnectionType(), "GATEWAY");
      boolean gateway = optionsGateway && CommonUtil.isWindows();
  
      if (this.engine == null) {
        try {
          this.engine = new REngine();
        } catch (UnsatisfiedLinkError e) {
          e.printStackTrace();
          if (!CommonUtil.isMac()) throw new MWException(ErrorCode.E_LOAD_LIBRARY_VS8);
          throw new MWException(ErrorCode.E_LOAD_LIBRARY_OSX);
        } catch (Throwable e) {
          e.printStackTrace();
        }
  
        // The engine logs under the workspace output folder; a current log from an earlier run is
        // renamed with a month-day-time stamp so this session starts a new file.
        File outDir = new File(Workspace.getWorkingDir(), "output");
        if (!outDir.exists()) outDir.mkdir();
        File logFile = new File(outDir, "rithmic_log.000");
        if (!logFile.exists()) logFile = new File(outDir, "rithmic.txt.000");
        
        if (logFile.exists()) {
          logFile.renameTo(new File(outDir, "rithmic_log_" + CommonUtil.formatTime(System.currentTimeMillis(), "MMM-dd-HH-mm-ss") + ".txt"));
        }
        List logFiles = new ArrayList();
  
        File files[] = outDir.listFiles();
        // Every file in the folder whose name starts with the engine's log prefix counts toward
        // the limit.
        for (File file: files) if (file.getName().startsWith("rithmic")) logFiles.add(file);
  
        // Keep only the most recent log files
        if (logFiles.size() > MAX_LOG_FILES) {
          // Sorting oldest first lets the loop delete from the front until MAX_LOG_FILES remain;
          // e.g. 23 files lose their 3 oldest.
          Collections.sort(logFiles, (f1, f2) -> Long.compare(((File)f1).lastModified(), ((File)f2).lastModified()));
          while (logFiles.size() > MAX_LOG_FILES) {
            File oldest = (File)logFiles.remove(0);
            oldest.delete();
          }
        }
        String appName = "MelsaNex";
        // A branded build reports its brand name to the engine in place of the default application
        // name.
        if (!BrandConfig.isDefaultBrand()) appName = BrandConfig.getBrandName();
        
        this.engine.createInstance(env.getEnvId(), Workspace.getInstallDir().getAbsolutePath(),
            outDir.getAbsolutePath() + "/rithmic_log", info.getUsername(), appName, "6.7.8",
            this, this, gateway, false);
      }
      // Reset to null so the wait can tell 'no alert yet' from success or failure; lastError is
      // cleared so an older message is not reported.
      loggedIn = null;
      this.lastError = "";
      try {
        // A failing login call is printed and rethrown as a generic connect error, losing its own
        // message.
        engine.login(env.getEnvId(), gateway, optionsFeed, info.getUsername(), info.getPassword());
      } catch (MWException e) {
        e.printStackTrace();
        throw new MWException(ErrorCode.E_RITHMIC_CONNECT_ERROR);
      }

      try {
        // An alert that arrived before this check already set loggedIn, so the wait is skipped.
        if (loggedIn == null) {
          synchronized(this.connectionLock) {
            this.connectionLock.wait(CONNECT_TIMEOUT_MS);
          }
        }
        if (loggedIn == null) {
          CommonUtil.logger.warning("RithmicService::connect() unable to connect timeout (1)!");
          throw new MWException(ErrorCode.E_CONNECTION_TIMEOUT);
        }
      } catch (Exception e) {
        CommonUtil.logger.warning("RithmicService::connect() unable to connect timeout (2)!");
        throw new MWException(ErrorCode.E_CONNECTION_TIMEOUT);
      }
      // Only a real, successful login sets up the session; a test login or a failed one falls
      // through to the logout below.
      if (!test && loggedIn.booleanValue()) {
        // These maps are static and may hold entries from an earlier session, so they are emptied
        // before new requests go out.
        this.barEndFlags.clear();
        this.refDataLookups.clear();
        this.pendingRequests.clear();
  
        setPassword(info.getPassword());
        startMonitor();
        // The consumer runs before the account, exchange and route requests so the order and P&L
        // callbacks they lead to are drained.
        startConsumer();
  
        engine.getAccounts();
        this.connectTime = getCurrentTime();
        engine.listExchanges();
        engine.listTradeRoutes();
        resubscribeTickers();
        // Connected before the listeners hear of it, as they ask isConnected().
        this.connected = true;
        fireConnected();
        // The rebuilder loops while isConnected, so it starts only after connected is set, or it
        // would exit at once.
        CommonUtil.startThread("DBO Row Rebuilder", ()-> {dboRowRebuilder();});
        CommonUtil.logger.info("RithmicService::connect() connected to: " + env + " username: " + info.getUsername() + " test: " + test);
        return true;
      }
  
      // Reached for a test login or a failed one: the engine logs out and, outside test mode, the
      // service is marked disconnected.
      engine.logout();
      if (!test) connected = false;
      // On failure an error message containing 'OS ERROR' gets its own error code; any other
      // failure carries lastError to the caller.
      if (!loggedIn) {
        if (!CommonUtil.isBlank(this.lastError) && this.lastError.toUpperCase().indexOf("OS ERROR")>=0) {
          CommonUtil.logger.warning("RithmicService::connect() unable to connect: " + this.lastError);
          throw new MWException(ErrorCode.E_RITHMIC_CONNECT_ERROR);
        }
        CommonUtil.logger.warning("RithmicService::connect() connection failed: " + this.lastError);
        throw new MWException(ErrorCode.E_CONNECTION_FAILED, this.lastError);
      }
  
      CommonUtil.logger.info("RithmicService::connect() connected: " + loggedIn + " to: " + env + " username: " + info.getUsername() + " test: " + test);
      // A successful test login returns true without starting any session work.
      return loggedIn.booleanValue();
    } finally {
      // Cleared on every exit path, so later login alerts are treated by onAlert as reconnects.
      this.connecting = false;
    }
  }

  /**
   * Unsubscribes every live ticker's quote and depth-by-order streams, then logs out; each step's
   * failure is printed and skipped so the later steps still run. The finally block always marks
   * the service disconnected and stops the monitor and consumer. The engine object is kept for the
   * next connect to destroy.
   */
  @Override
  public void disconnect() {
    try {
      try {
        List tickers = getLiveTickers();
        for (Iterator it=tickers.iterator(); it.hasNext(); ) {
          LiveTicker ticker = (LiveTicker)it.next();
          engine.unsubscribe(tickerExchange(ticker), ticker.getSymbol(getSource()));
          engine.unsubscribeDbo(tickerExchange(ticker), ticker.getSymbol(getSource()), 0);
        }
      } catch (Exception e) {e.printStackTrace();}
      try {
        engine.logout();
      } catch (Exception e) {e.printStackTrace();}
      connected = false;
    } catch (Exception e) {e.printStackTrace();} finally {
      connected = false;
      stopMonitor();
      stopConsumer();
    }
  }

  @Override
  protected void resetConnection() {
    if (engine == null) return;
    connected = false;
    stopMonitor();
  }

  private String historicalSymbol(MWInstrument instrument) {
    if (!instrument.isFuture()) return instrument.getHistoricalSymbol(getSource());
    return instrument.getHistoricalSymbol(getSource());
  }

  /**
   * Loads bars by walking backwards from end towards start in up to 50 replay requests, all under
   * one request id that maps to a HistoryRequest which onBar fills and onBarEnd signals. After
   * each reply the next window ends at the earliest bar received. Bars are gathered in a TreeSet,
   * which orders them and keeps one of any bars it compares as equal.
   */
  @Override
  public List getHistoricalData(DataRequest request, long start, long end) throws MWException {
    MWInstrument instrument = request.getInstrument();
    int barSize = request.getBarSize();
    String symbol = historicalSymbol(instrument);
    String exchange = instrumentExchange(instrument);
    String requestId = (symbol+"."+exchange+":"+nextRequestId()).intern();
    
    long requestEnd = getCurrentTime();
    // An end in the future is cut to five minutes past the start of the current minute; e.g. at
    // 10:03:27 the end becomes 10:08:00.
    if (end > requestEnd) end = CommonUtil.startOfMinute(requestEnd)+300000L;
    
    long toTs = end;
    int requestCount = 0;
    TreeSet list = new TreeSet();
    while (toTs > start && requestCount < 50 && !request.isCancelled()) {
      requestCount++;
      long fromTs = start;
      // Minute bars are fetched at most seven days (604800000 ms) per request; e.g. 30 days of
      // 1-minute bars starts with the last 7, then the 7 before the earliest bar returned, and so
      // on. Other bar sizes ask for the whole remaining range.
      if (barSize == 1 && toTs-fromTs > 604800000L) fromTs = toTs-604800000L;
      HistoryRequest hr = new HistoryRequest(instrument, barSize, fromTs, toTs);
      // Registered before the call so onBar finds the request as soon as bars arrive.
      pendingRequests.put(requestId, hr);

      // Copies for the lambda, since fromTs and toTs change on every pass.
      long fromTs2 = fromTs;
      long toTs2 = toTs;
      long requestStart = System.currentTimeMillis();

      callAndWait(requestId, REPLAY_TIMEOUT_MS, () -> {
        try {
          // Daily bars (1440 minutes) are requested with 'yyyyMMdd' date strings; every other size
          // with Unix seconds.
          if (barSize == 1440) {
            String fromDay;
            String toDay;
            synchronized(dayFormat) {
              fromDay = toDateString(fromTs2, dayFormat);
              toDay = toDateString(toTs2, dayFormat);
            }
            engine.replayDailyBars(exchange, symbol, fromDay, toDay, requestId);
          }
          else {
            int uFrom = (int)(fromTs2/1000);
            int uTo = (int)(toTs2/1000);
            engine.replayMinuteBars(exchange, symbol, uFrom, uTo, requestId);
          }
        } catch (MWException err) {
          handleReplayError(instrument, err);
        }
      });
      pendingRequests.remove(requestId);
      // A call that lasted within 100 ms of REPLAY_TIMEOUT_MS is taken as a timeout and ends the
      // whole load with an error.
      if (System.currentTimeMillis()-requestStart >= REPLAY_TIMEOUT_MS-100) {
        CommonUtil.logger.warning("RithmicService::getHistoricalData() " + symbol + "." + exchange + 
            " barSize: " + barSize + " start: " + CommonUtil.formatTime(start) + " - " + CommonUtil.formatTime(end) + " timed out!");
        throw new MWException(ErrorCode.E_DATA_TIMEOUT, symbol+"."+exchange);
      }
      // The loop also ends when the earliest bar starts exactly at toTs, as the next window would
      // end at the same time and repeat itself.
      if (CommonUtil.isEmpty(hr.bars) || ((Bar2)hr.bars.get(0)).getStartTime() == toTs) break; // No data found
      list.addAll(hr.bars);
      // The next window ends where the earliest bar received starts.
      toTs = ((Bar2)hr.bars.get(0)).getStartTime();
      // Stops when less than one bar's length remains; e.g. 5-minute bars with 3 minutes left
      // (180000 < 300000 ms) end the loop.
      if (toTs-start < barSize*60000L) break;
    }
    return new ArrayList(list);
  }


  /**
   * Loads ticks backwards from end in windows of at most one day (86400000 ms), each a separate
   * tick replay under a new id, prepending each batch so the result stays in time order. An empty
   * window inside trading hours is retried up to 3 times, 5 seconds apart. A batch of 9500 or more
   * ticks is treated as cut short and continued from its last tick until a smaller batch arrives.
   */
  @Override
  public List getTickData(DataRequest request, long start, long end) {
    try {
      // An end more than 15 days (1296000000 ms) before now, or a disconnected service, gives an
      // empty list with no requests.
      if (end < getCurrentTime()-1296000000L || !isConnected()) return new ArrayList(); 

      MWInstrument instrument = request.getInstrument();
      // A custom continuous instrument is replaced by its active contract, so the replay names one
      // contract.
      if (instrument.isCustomContinuous()) instrument = instrument.getActiveContract();

      // Held final for the lambdas, since instrument itself may be reassigned above.
      final MWInstrument tickInstrument = instrument;
      String symbol = historicalSymbol(instrument);
      String exchange = instrumentExchange(instrument);
      long requestEnd = getCurrentTime();
      long bStart = System.currentTimeMillis();
      if (end > requestEnd) end = CommonUtil.startOfMinute(requestEnd)+300000L;
      long toTs = end;
      int itr = 0; 
      List ticks = new ArrayList();
      while (toTs > start && itr < 1000 && !request.isCancelled()) {
        String requestId = (symbol+"."+exchange+":"+"TICK"+":"+nextRequestId()).intern();
        itr++;
        long fromTs = start;
        // e.g. a three-day range is loaded as three one-day windows, latest first.
        if (toTs-fromTs > 86400000L) fromTs = toTs-86400000L; 
        HistoryRequest hr = new HistoryRequest(tickInstrument, 0, fromTs, toTs);
        pendingRequests.put(requestId, hr);
        long requestStart = System.currentTimeMillis();
        int uFrom = (int)(fromTs/1000);
        int uTo = (int)(toTs/1000);
        // Stops once both ends fall in the same Unix second, as there is nothing left to request.
        if (uFrom == uTo) break;
        System.err.println("Loading ticks: " + symbol + ":" + exchange + " " + CommonUtil.formatTime(fromTs) + " - " + CommonUtil.formatTime(toTs));
        callAndWait(requestId, REPLAY_TIMEOUT_MS, () -> {
          try {
          engine.replayTicks(exchange, symbol, uFrom, uTo, requestId);
          } catch (MWException err) {
            handleReplayError(tickInstrument, err);
          }
        });
        pendingRequests.remove(requestId);
        if (System.currentTimeMillis()-requestStart >= REPLAY_TIMEOUT_MS-100) {
          throw new MWException(ErrorCode.E_TIMEOUT_LOAD_TICK_DATA, symbol+"."+exchange);
        }
        if (CommonUtil.isEmpty(hr.ticks)) {
          System.err.println("No ticks available: " + symbol+"."+exchange + " " + CommonUtil.formatTime(fromTs) + " - " + CommonUtil.formatTime(toTs));
          // Retry up to 3 times if the range is inside trading hours
          if (instrument.isInsideTradingHours(fromTs, false) || instrument.isInsideTradingHours(toTs, false)) {
            // Windows of 5 seconds or less are not retried.
            if (toTs-fromTs > 5000) {
              for (int i=0; i < 3; i++) {
                System.err.println("Inside trading hours, trying again in 5 secs");
                try {
                  Thread.sleep(5000);
                  // The retry re-registers the same HistoryRequest under the same id, so onBar
                  // appends into hr.ticks, which was empty.
                  pendingRequests.put(requestId, hr);
                  System.err.println("Loading ticks (1a): " + symbol + ":" + exchange + " " + CommonUtil.formatTime(fromTs) + " - " + CommonUtil.formatTime(toTs));
                  callAndWait(requestId, REPLAY_TIMEOUT_MS, () -> {
                    try {
                      engine.replayTicks(exchange, symbol, uFrom, uTo, requestId);
                    } catch (MWException err) {
                      handleReplayError(tickInstrument, err);
                    }
                  });
                  pendingRequests.remove(requestId);
                } catch (Exception e) {} 
                if (!CommonUtil.isEmpty(hr.ticks)) break; 
                System.err.println("No ticks available (1a): " + symbol+"."+exchange + " " + CommonUtil.formatTime(fromTs) + " - " + CommonUtil.formatTime(toTs));
              }
            }
          }
        } else System.err.println("Ticks loaded: " + hr.ticks.size() + " " + symbol+"."+exchange + " " + CommonUtil.formatTime(fromTs) + " - " + CommonUtil.formatTime(toTs) + " " + hr.ticks.get(0) + " " + hr.ticks.get(hr.ticks.size()-1));
        // An empty window moves the end back to the window's start, so the next pass asks for the
        // day before; a batch under 9500 ticks is complete for its window and is prepended.
        if (CommonUtil.isEmpty(hr.ticks)) toTs = fromTs; // No data found, try next day
        else if (hr.ticks.size() < 9500) {
          ticks.addAll(0, hr.ticks);
          toTs = fromTs;
        }
        else { // A full batch may be truncated, keep replaying from the last tick until a smaller batch is returned
          // ticks2 starts as the first batch and grows with each continuation; the loop stops on a
          // smaller batch, after 10000 continuations or on cancel.
          List ticks2 = hr.ticks;
          int itr2 = 0;
          while (hr.ticks.size() >= 9500 && itr2 < 10000 && !request.isCancelled()) {
            itr2++;
            // Each continuation starts at the last tick's time; e.g. a batch ending at 14:05:10
            // triggers a request from 14:05:10 to toTs.
            long time = ((Tick2)hr.ticks.get(hr.ticks.size()-1)).getTime();
            hr = new HistoryRequest(tickInstrument, 0, time, toTs);
            pendingRequests.put(requestId, hr);
            System.err.println("Loading ticks (2): " + symbol + ":" + exchange + " " + CommonUtil.formatTime(time) + " - " + CommonUtil.formatTime(toTs));
            long requestStart2 = System.currentTimeMillis();
            int uFrom2 = (int)(time/1000);
            int uTo2 = (int)(toTs/1000);
            // As above, a continuation shorter than one second has nothing left to request.
            if (uFrom2 == uTo2) break;
            callAndWait(requestId, REPLAY_TIMEOUT_MS, () -> {
              try {
                engine.replayTicks(exchange, symbol, uFrom2, uTo2, requestId);
              } catch (MWException err) {
                handleReplayError(tickInstrument, err);              
              }
            });
            pendingRequests.remove(requestId);
            // Continuations use the same timeout rule as the first request of the window.
            if (System.currentTimeMillis()-requestStart2 >= REPLAY_TIMEOUT_MS-100) {
              CommonUtil.logger.warning("RithmicService::getTickData() " + symbol + "." + exchange + 
                  " start: " + CommonUtil.formatTime(start) + " - " + CommonUtil.formatTime(end) + " timed out!");
              throw new MWException(ErrorCode.E_DATA_TIMEOUT, symbol+"."+exchange);
            }
            if (CommonUtil.isEmpty(hr.ticks)) {
              System.err.println("No ticks available(2): " + symbol + "." + exchange + " " + CommonUtil.formatTime(time) + " - " + CommonUtil.formatTime(toTs));
              if (instrument.isInsideTradingHours(time, false) || instrument.isInsideTradingHours(toTs, false)) {
                for (int x=0; x < 3; x++) {
                  System.err.println("Inside trading hours, trying again in 5 secs");
                  try {
                    Thread.sleep(5000);
                    pendingRequests.put(requestId, hr);
                    System.err.println("Loading ticks (2a): " + symbol + ":" + exchange + " " + CommonUtil.formatTime(time) + " - " + CommonUtil.formatTime(toTs));
                    callAndWait(requestId, REPLAY_TIMEOUT_MS, () -> {
                      try {
                        engine.replayTicks(exchange, symbol, uFrom2, uTo2, requestId);
                      } catch (MWException err) {
                        handleReplayError(tickInstrument, err);
                      }
                    });
                    pendingRequests.remove(requestId);
                  } catch (Exception e) {} 
                  if (!CommonUtil.isEmpty(hr.ticks)) break;
                  System.err.println("No ticks available (2a): " + symbol + "." + exchange + " " + CommonUtil.formatTime(time) + " - " + CommonUtil.formatTime(toTs));
                }
              }
            } else System.err.println("Ticks loaded(2): " + hr.ticks.size() + " " + symbol + "." + exchange + " " + CommonUtil.formatTime(time) + " - " + CommonUtil.formatTime(toTs) + " " + hr.ticks.get(0) + " " + hr.ticks.get(hr.ticks.size()-1));
            // A continuation starts at the last tick's time, so only ticks strictly later are
            // appended; this avoids repeating that tick and also drops other ticks with the same
            // time.
            for (Iterator<Tick2> it=hr.ticks.iterator(); it.hasNext();) {
              Tick2 t = it.next();
              if (t.getTime() > time) ticks2.add(t);
            }
          }
          // The whole run goes in front of what later windows loaded, and the next window ends at
          // the run's first tick rather than at the window start.
          ticks.addAll(0, ticks2);
          toTs = ((Tick2)ticks2.get(0)).getTime();
        }
      }
      System.err.println("getTickData() elapsed: " + (System.currentTimeMillis()-bStart) + " ticks: " + ticks.size());
      return ticks;
    } catch (Throwable t) {
      // Any Throwable, including the checked MWException timeouts, leaves unchanged through
      // sneakyThrow although the method declares none.
      throw sneakyThrow(t);
    }
  }

  /**
   * Gives each order a fresh tag and one shared OCA id, which toRithmicOrder appends to the tag
   * after a '|', then sends all orders in one OCA call without waiting for a reply.
   */
  @Override
  public void submitOCOOrders(List orderList) {
    ROrder orders[] = new ROrder[orderList.size()];
    String ocaId = OrderDirectory.genOCOID();
    for (int i = 0; i < orderList.size(); i++) {
      MWOrder order = (MWOrder)orderList.get(i);
      order.setTag(generateOrderTag(order));
      order.setOCAId(ocaId); // Mark as part of OCO
      orders[i] = toRithmicOrder(order);
    }
    engine.sendOCA(orders);
  }


  /**
   * Sends an entry order with its target and stop given as tick distances from the entry price,
   * waiting on the order's tag for a callback. The child orders are added to pendingBracketIds, so
   * later callbacks treat them as server-managed bracket legs and submitOrder never sends them
   * alone.
   */
  private void sendBracketOrder(MWOrder order) {
    try {
      order.resolveClosingOrders();
      String tag = generateOrderTag(order);
      order.setTag(tag);
      order.setWaiting(true);
      order.setFailedMsg(null);
      MWInstrument instrument = order.getAcctInstrument();
      ROrder rOrder = toRithmicOrder(order);
      RTargetStop targets[] = new RTargetStop[0];
      RTargetStop stops[] = new RTargetStop[0];

      MWOrder limitOrder = order.getLimitOrder();
      // The entry price is the limit for a limit order with a valid limit, the stop price for a
      // stop order with a valid aux price, else the adjusted trigger price.
      float triggerPrice = order.getAdjustedTriggerPrice();
      if (order.isLimit() && instrument.isValueValid(order.getLimitPrice())) triggerPrice = order.getLimitPrice();
      else if (order.isStop() && instrument.isValueValid(order.getAuxPrice())) triggerPrice = order.getAuxPrice();
      if (limitOrder != null) {
        targets = new RTargetStop[1];
        targets[0] = new RTargetStop();
        // One tier covers the whole entry quantity.
        targets[0].qty = Math.round(Math.abs(order.getAdjustedQuantity()));
        float target = Math.abs(triggerPrice-limitOrder.getAdjustedLimitPrice());
        // E.g. entry 100.00 and target 102.00 with tick 0.25 gives 2.00/0.25 = 8 ticks. The result
        // is rounded to the nearest tick.
        targets[0].ticks = Math.round(target/instrument.getMinTickFloat());
        pendingBracketIds.add(limitOrder.getOrderId());
      }

      MWOrder stopTrailOrder = order.getStopTrailOrder();
      boolean trail = false;
      if (stopTrailOrder != null) {
        stops = new RTargetStop[1];
        stops[0] = new RTargetStop();
        stops[0].qty = Math.round(Math.abs(order.getAdjustedQuantity()));
        // The stop is likewise a rounded tick count; e.g. entry 100.00 and stop 99.00 on a 0.25
        // tick is 4 ticks.
        float stop = Math.abs(triggerPrice-stopTrailOrder.getAdjustedTriggerPrice());
        stops[0].ticks = Math.round(stop/instrument.getMinTickFloat());
        trail = stopTrailOrder.isTrail();
        pendingBracketIds.add(stopTrailOrder.getOrderId());
      }

      order.commitChanges();
      final boolean trailFinal = trail;
      final RTargetStop targetsFinal[] = targets;
      final RTargetStop stopsFinal[] = stops;
      // 6 is passed as the trail price id, the same value toRithmicOrder sets for trailing orders.
      callAndWait(tag, ORDER_TIMEOUT_MS, () -> { engine.sendBracket(rOrder, trailFinal, 6, targetsFinal, stopsFinal); });
      checkFailed(order);
      // The cancel-replace flags of the entry and both legs are cleared once the bracket has been
      // answered.
      order.setCancelReplaceInProgress(false);
      if (stopTrailOrder != null) stopTrailOrder.setCancelReplaceInProgress(false);
      if (limitOrder != null) limitOrder.setCancelReplaceInProgress(false);
      // After sending, the entry's queue position is taken from the book and the directory's
      // estimate refreshed.
      syncLimitLevel(order);
      OrderDirectory.setEstPositionInQueue(order);
    } finally {
      order.setWaiting(false);
    }

  }

  /**
   * A child goes out on its own only once its parent has filled, and not when it went with the
   * parent's bracket. Orders with a server attached stop or target are sent as a bracket.
   */
  @Override
  public void submitOrder(MWOrder order) {
    MWOrder parentOrder = order.getParentOrder();
    // A child of an unfilled parent returns without sending, and so does a child tracked as a
    // bracket leg, whatever the parent's state.
    if (parentOrder != null && (!parentOrder.isFilled() || isTrackedBracketOrder(order))) return;
    // Orders with server attached legs take the bracket path instead of a plain send.
    if (order.hasServerAttachedStopLimit()) {
      sendBracketOrder(order);
      return;
    }
    try {
      String tag = generateOrderTag(order);
      order.setTag(tag);
      order.setWaiting(true);
      order.setFailedMsg(null);
      ROrder orders[] = new ROrder[] {toRithmicOrder(order)};
      // callAndWait waits on the interned tag; notifyOrderWaiters wakes it when a report for this
      // order arrives, and checkFailed then inspects the failure message a report may have set.
      callAndWait(tag, ORDER_TIMEOUT_MS, () -> engine.sendOrders(orders));
      checkFailed(order);
      // Committed only after the reply, so a timed-out or failed send is checked before the
      // order's edits are accepted.
      order.commitChanges();
      order.setCancelReplaceInProgress(false);
      syncLimitLevel(order);
      OrderDirectory.setEstPositionInQueue(order);
    } finally {
      order.setWaiting(false);
    }
  }

  private void syncLimitLevel(MWOrder order) {
    // Only limit orders whose ticker has a quote book get their queue position refreshed from the
    // book.
    if (order == null || !order.isLimit()) return;

    QuoteBook quoteBook = getQuoteBook((LiveTicker)order.getTicker()); 
    if (quoteBook == null) return;

    quoteBook.updateQueuePosition(order);
  }
  
  /**
   * A tracked bracket leg whose only change is its price moves on the server through a tick-offset
   * modifyBracket on the parent, and any other change to such a leg cancels and replaces the
   * parent. A quantity change on an order with attached legs cancels and replaces it, and on an
   * OCO group resizes and replaces every member. A MIT or LIT trigger moved across the last price
   * is cancelled and replaced; anything else is a plain modify waited on by tag.
   */
  @Override
  public void modifyOrder(MWOrder order) {
    MWOrder parentOrder =  order.getParentOrder();
    boolean useRithmicBracketMods = false;
    
    if (parentOrder != null && !parentOrder.isForceClientAttached() && isTrackedBracketOrder(order)) { 
      // Server managed bracket orders can only be modified as a bracket if the price changed
      // and the quantity and TIF did not change
      if ((order.isLimit() && order.getAdjustedLimitPrice() != order.getLimitPrice()) || 
          (order.isStop() || order.isTrail()) && order.getAdjustedAuxPrice() != order.getAuxPrice()) {
        // Only a pure price change qualifies; e.g. moving a target from 102.00 to 102.50 with the
        // same quantity and TIF uses the bracket path.
        if (order.getQuantity() == order.getAdjustedQuantity() && order.getTif() == order.getAdjustedTif()) {
          useRithmicBracketMods = true;
        }
      }
      if (!useRithmicBracketMods) {
        cancelReplace(parentOrder);
        return;
      }
      try {
        // The wait key is the parent's tag, or account:orderId when it has none;
        // notifyOrderWaiters notifies both forms.
        String tag2 = parentOrder.getTag();
        if (CommonUtil.isBlank(tag2)) tag2 = parentOrder.getAccountID()+":"+parentOrder.getOrderId();
        float tickSize = order.getAcctInstrument().getMinTickFloat();
        // Offsets are measured from the parent's trigger price, except for a trailing leg, whose
        // price is itself the offset and so is measured from zero.
        float parentPrice = order.isTrail() ? 0f : parentOrder.getAdjustedTriggerPrice();
        // e.g. parent 100.00, old limit 102.00, new 102.50, tick 0.25: 8 old ticks and 10 new
        // ticks.
        int oldTicks = Math.round(Math.abs((order.isLimit() ? order.getLimitPrice() : order.getAuxPrice()) - parentPrice)/tickSize); 
        int newTicks = Math.round(Math.abs((order.isLimit() ? order.getAdjustedLimitPrice() : order.getAdjustedAuxPrice()) - parentPrice)/tickSize);
      
        parentOrder.setWaiting(true);
        parentOrder.setFailedMsg(null);
        callAndWait(tag2.intern(), ORDER_TIMEOUT_MS, ()-> { engine.modifyBracket(parentOrder.getAccountID(), 
               parentOrder.getOrderId(), order.isLimit(), oldTicks, newTicks); });
        checkFailed(parentOrder);
        parentOrder.commitChanges();
        order.commitChanges();
      } finally {
        parentOrder.setWaiting(false);
      }
      return;
    } 
    
    // Changing the size of an order with server attached legs cannot be done in place here, so it
    // is cancelled and replaced.
    if (order.hasServerAttachedStopLimit() && order.isQuantityAdjusted()) {
      cancelReplace(order);
      return;
    }
    
    if (order.isOCO() && order.isQuantityAdjusted()) {
      // If the quantity changed then we have to replace both orders
      List orders = OrderDirectory.findByOCAId(order.getOCAId());
      // A group with only this order left is modified on its own below.
      if (orders.size() > 1) {
        for (Iterator it=orders.iterator(); it.hasNext(); ) {
          MWOrder order2 = (MWOrder)it.next();
          order2.setAdjustedQuantity(order.getAdjustedQuantity());
        }
        // Every member gets the new size before the group is replaced together.
        replaceOrders(orders);
        return;
      }
    }

    // If the trigger price of a MIT/LIT order crosses the last price then cancel/replace
    if (CommonUtil.isOneOf(order.getType(), new Object[] {OrderType.MIT, OrderType.LIT})) {
      float triggerPrice = order.getTriggerPrice();
      float newTriggerPrice = order.getAdjustedTriggerPrice();
      float lastPrice = order.getTicker().getLastPrice();
      // With no last trade the mid or last price is used; e.g. a trigger moved from 101 to 99
      // while the market is at 100 crosses it and goes to cancelReplace.
      if (lastPrice == 0f) lastPrice = order.getTicker().getMidOrLast();
      if ((triggerPrice > lastPrice && newTriggerPrice < lastPrice) || (triggerPrice < lastPrice && newTriggerPrice > lastPrice)) {
        cancelReplace(order);
        return;
      }
    }

    try {
      order.setWaiting(true);
      order.setFailedMsg(null);
      boolean queuePositionChanged = checkQueueReposition(order);
  
      String tag = order.getTag();
      // The wait key falls back to account:orderId, which notifyOrderWaiters also notifies.
      if (CommonUtil.isBlank(tag)) tag = order.getAccountID()+":"+order.getOrderId();
      order.setWaiting(true);
      order.setFailedMsg(null);
      ROrder orders[] = new ROrder[] {toRithmicOrder(order)};
      callAndWait(tag.intern(), ORDER_TIMEOUT_MS, () -> engine.modifyOrders(orders));
      checkFailed(order);
      order.commitChanges();
      // When the queue position changed, both positions are reset to -1 and then recomputed from
      // the book and the directory.
      if (queuePositionChanged) {
        // Force Quote order book to resync with internal one
        order.setPositionInQueue(-1);
        order.setEstPositionInQueue(-1);
        syncLimitLevel(order);
        OrderDirectory.setEstPositionInQueue(order);
      }
    } finally {
      order.setWaiting(false);
    }
  }

  /**
   * Sends one bulk cancel and waits under cancelLock until finishCancel has taken every id out of
   * cancelPendingIds, or a single wait uses its whole timeout. The wait loop runs at most once per
   * order, each pass being one wait that any cancel, reject, bust or failure report for a pending
   * id can end. The finally block clears the waiting and cancel flags of every order passed in.
   */
  @Override
  public void cancelOrders(List orders) {
    if (CommonUtil.isEmpty(orders)) return;

    String accountIds[] = new String[orders.size()];
    String orderIds[] = new String[orders.size()];
    for (int i=0; i < orders.size(); i++) {
      orderIds[i] = ((MWOrder)orders.get(i)).getOrderId();
      accountIds[i] = ((MWOrder)orders.get(i)).getAccountID();
    }
    synchronized(this.cancelLock) {
      // A new list per call, read by finishCancel under the same lock; wait releases the lock so
      // report callbacks can take it.
      cancelPendingIds = new ArrayList();
      for (Iterator it=orders.iterator(); it.hasNext(); ) {
        MWOrder order = (MWOrder)it.next();
        // Orders already being cancelled are not added to the pending ids, though their ids are
        // still in the arrays sent below.
        if (order.isCancelInProgress()) continue;
        cancelPendingIds.add(order.getOrderId());
        order.setCancelInProgress(true);
        order.setWaiting(true);
        order.setFailedMsg(null);
      }
      try {
        engine.cancelOrders(accountIds, orderIds);
        for (Iterator it=orders.iterator(); it.hasNext(); ) {
          MWOrder order = (MWOrder)it.next();
          long bStart = System.currentTimeMillis();
          try {
            cancelLock.wait(ORDER_TIMEOUT_MS);
          } catch (Exception e) {
            e.printStackTrace();
          }
          // Ends early once all pending ids are gone or a single wait lasted its full timeout.
          if (CommonUtil.isEmpty(cancelPendingIds) || System.currentTimeMillis()-bStart >= ORDER_TIMEOUT_MS) break;
        }
        for (Iterator it=orders.iterator(); it.hasNext(); ) {
          MWOrder order = (MWOrder)it.next();
          // Each order's failure message, if a report set one, is checked after the waiting ends.
          checkFailed(order);
        }
      } finally {
        for (Iterator it=orders.iterator(); it.hasNext(); ) {
          MWOrder order = (MWOrder)it.next();
          order.setWaiting(false);
          order.setCancelInProgress(false);
        }
      }
    }
  }

  
  /**
   * A new String object rather than a literal, so this monitor is not the same object as any
   * interned string used elsewhere.
   */
  private String cancelLock = new String("CANCEL_ALL_SYNC: " + System.currentTimeMillis());
  /**
   * Ids still waiting for a cancel callback in the current cancelOrders call; null before the
   * first call.
   */
  private List cancelPendingIds;
  
  @Override
  public void cancelOrder(MWOrder order) {
    // New or already cancelled orders need no cancel.
    if (order == null || order.isNew() || order.isCancelled()) return;
    try {
      MWOrder parent = order.getParentOrder();
      // A child of a parent that is live, being cancelled or cancelled is cancelled only in the
      // local directory, with no request to the engine.
      if (parent != null && (parent.isActive() || parent.isCancelInProgress() || parent.isCancelled())) {
        OrderDirectory.cancelOrder(order.getOrderId());
        return;
      }
      
      order.setWaiting(true);
      order.setFailedMsg(null);
      // The key matches the account:orderId key that notifyOrderWaiters builds.
      callAndWait((order.getAccountID()+":"+order.getOrderId()).intern(), ORDER_TIMEOUT_MS, () -> engine.cancelOrder(order.getAccountID(), order.getOrderId()));
      order.setPositionInQueue(-1);
      order.setEstPositionInQueue(-1);
      
      checkFailed(order);

      // cancel the associated children
      MWOrder limitOrder = order.getLimitOrder();
      // Once the parent's cancel has been answered, its target and stop children are cancelled
      // locally.
      if (limitOrder != null && !limitOrder.isCancelled()) OrderDirectory.cancelOrder(limitOrder.getOrderId());
      MWOrder stopTrailOrder = order.getStopTrailOrder();
      if (stopTrailOrder != null && !stopTrailOrder.isCancelled()) OrderDirectory.cancelOrder(stopTrailOrder.getOrderId());
    } finally {
      order.setWaiting(false);
    }
  }

  @Override
  public void refreshOrders() {
    if (!isConnected()) return;
    try {
      OrderDirectory.clearOrders(this);
      exchOrderIndex.clear();
      List list = getAccounts();
      for (Iterator<Account> it=list.iterator(); it.hasNext(); ) {
        Account account = it.next();
        engine.replayOpenOrders(account.getAccountID());
        engine.replayAllOrders(account.getAccountID(), 0, (int)(getCurrentTime()/1000));
      }
    } catch (MWException e) {}    
  }

  @Override
  public void refreshAccounts() {
    if (!isConnected()) return;
    // The reply arrives as onAccountList.
    engine.getAccounts();
  }


  @Override
  public void refreshExecutions() {
    // Replay executions since the latest one we have recorded
    TradeHistory latest = TradeHistoryDirectory.getLatest(getSource());
    // With no recorded execution the replay starts from time zero.
    if (latest != null) replayExecutionsSince(latest.getTime());
    else replayExecutionsSince(0L);
  }

  /**
   * Times go out as whole Unix seconds; the fills come back through onExecutionReplay, which
   * records each in trade history on the consumer thread.
   */
  private void replayExecutionsSince(long sinceTime) {
    int fromSEC = (int)(sinceTime/1000);
    int toSEC = (int)(getCurrentTime()/1000);
    try {
      List list = getAccounts();
      for (Iterator<Account> it=list.iterator(); it.hasNext(); ) {
        Account account = it.next();
        engine.replayExecutions(account.getAccountID(), fromSEC, toSEC);
      }
    } catch (MWException e) {}
  }


  @Override
  public void refreshPositions() {
    if (engine == null) return;
    clearPositions();
    try {
      List list = getAccounts();
      for (Iterator<Account> it=list.iterator(); it.hasNext(); ) {
        Account account = it.next();
        engine.replayPnl(account.getAccountID());
      }
    } catch (MWException e) {}
  }

  // ----------------------------------------------------- internal methods  ------------------------------------------------

  void dboRowRebuilder() {
    // Every 500 ms takes the depth levels that have sat in quoteSpoofCandidates for at least
    // STALE_TIMEOUT_MS and asks for a depth-by-order rebuild at each level's price. A level
    // becomes a candidate in onQuote when its quote size and its order-built size differ by more
    // than 15 and by more than 40%. The thread ends when the service disconnects.
    while (isConnected()) {
      try {
        Thread.sleep(500);
      } catch (Exception e) {}
      if (quoteSpoofCandidates.isEmpty()) continue;
      List list = new ArrayList();
      // Values are copied before removing entries so the map is not changed while being iterated;
      // the lock keeps onQuote from adding candidates in the meantime.
      synchronized(quoteSpoofCandidates) {
        for (Object o: (new ArrayList(quoteSpoofCandidates.values()))) {
          QuoteSpoof spoof = (QuoteSpoof)o;
          if (System.currentTimeMillis()-spoof.time < STALE_TIMEOUT_MS) continue;
          list.add(spoof);
          quoteSpoofCandidates.remove(spoof.key);
        }
      }
      // Rebuild requests are made outside the lock so a slow engine call does not hold up onQuote.
      for (Iterator it=list.iterator(); it.hasNext(); ) {
        QuoteSpoof spoof = (QuoteSpoof)it.next();
        rebuildDboAt(spoof.instrument, spoof.price);
      }   
    }
  }

  void minTickUpdater() {
    // Takes instruments from minTickQueue for the life of the service and sets their tick-size
    // rules from the engine's price increments; a failure on one instrument is logged and the loop
    // moves on.
    try {
      while (true) {
        try {
          MWInstrument instr = (MWInstrument)minTickQueue.take();
          if (instr == null) continue;
          // Options share the min tick rules of their underlying
          if (instr.isOption() && instr.getUnderlyingInstrument() != null) {
            // Options reuse rules already fetched for another option on the same underlying, which
            // saves one request per contract.
            List ticks = (List)underlyingTickRules.get(instr.getUnderlyingInstrument());
            if (!CommonUtil.isEmpty(ticks)) {
              instr.setMinTickRules(ticks);
              continue;
            }
          }
          RPriceIncr incrs[] = getPriceIncrements(instr.getSymbol(getSource()), instrumentExchange(instr));
          // No engine or no increments sets an empty rule list.
          if (incrs == null || incrs.length == 0) instr.setMinTickRules(new ArrayList());
          else {
            List rules = new ArrayList();
            for (RPriceIncr incr: incrs) rules.add(incr.toRule());
            instr.setMinTickRules(rules);
            // If this is an option, store the rules
            if (instr.isOption() && instr.getUnderlyingInstrument() != null) underlyingTickRules.put(instr.getUnderlyingInstrument(), rules);
          }
        } catch (Throwable e) {
          CommonUtil.logger.warning("RithmicService::updateMinTick() Error updating min tick! ");
          e.printStackTrace();
        }
      }
    } catch (Throwable e) {e.printStackTrace();
    } finally {
      CommonUtil.logger.warning("RithmicService::consumeQuote() exiting thread");
    }
  }

  private MWOrder findOrderByReport(ROrderReport report) {
    // The exchange order id is parsed from text; findOrderByIdOrTag ignores it when it is zero.
    return findOrderByIdOrTag(report.orderNum, report.tag, CommonUtil.parseLong(report.exchOrdId));
  }

  private MWOrder findOrderByLine(RLineInfo line) {
    MWOrder order = findOrderByIdOrTag(line.orderNum, line.tag, CommonUtil.parseLong(line.exchOrdId));
    if (order != null) return order;
    return order;
  }

  private void removePendingChildren(MWOrder order) {
    // Only children still PRE_SUBMITTED, never sent to the server, are removed; legs already
    // working stay.
    if (order == null || !order.isFilled()) return;
    // Remove the attached orders in pending state as the parent has filled
    MWOrder child = order.getLimitOrder();
    if (child != null && child.getStatus() == OrderStatus.PRE_SUBMITTED) OrderDirectory.removeOrder(child);
    child = order.getStopTrailOrder();
    if (child != null && child.getStatus() == OrderStatus.PRE_SUBMITTED) OrderDirectory.removeOrder(child);
  }

  /**
   * Tags sent with an OCA id take the form key|ocaId (see toRithmicOrder); this returns the key,
   * the whole tag when there is no '|', and null for a blank tag.
   */
  private String extractOrderKey(String tag) {
    if (CommonUtil.isBlank(tag)) return null;
    int delim = tag.indexOf('|');
    if (delim < 0) return tag;
    return tag.substring(0, delim);
  }

  /**
   * Returns the text after the first '|', or null when there is none; e.g. 'MW-X.Y-1|42' gives
   * '42'.
   */
  private String extractOcaId(String tag) {
    if (CommonUtil.isBlank(tag)) return null;
    int delim = tag.indexOf('|');
    if (delim < 0) return null;
    return tag.substring(delim+1);
  }


  /**
   * Finds an order by its order id, falling back to the key part of its tag, so a report is
   * matched even when its order number is not yet the directory key.
   */
  private MWOrder findOrderByIdOrTag(String orderId, String tag, long exchOrdId) {
    MWOrder order = OrderDirectory.findOrder(orderId);
    if (order == null) order = OrderDirectory.findByTag(extractOrderKey(tag));
    if (order == null) return null;
    // When known, the exchange order id is stored on the order and indexed, so exchOrderIndex
    // tracks every order matched this way.
    if (!CommonUtil.isZero(exchOrdId)) {
      order.setExchOrderId(exchOrdId+"");
      exchOrderIndex.put(exchOrdId, order);
    }
    return order;
  }

  /**
   * Turns a fill report into a trade history record with its entry flag and realized P&L. Reports
   * with no size, start-of-day reports and fills on unknown instruments are skipped. The record id
   * joins symbol, exchange, report id and, when present, order number.
   */
  private void recordTradeHistory(ROrderFillReport report) {
    if (report.fillSize == 0) return;
    long ts = RithmicUtil.toMillis(report.seconds, report.usecs);
    // SOD reports are start of day statements
    if (CommonUtil.isEqualIgnoreCase(report.reportType, "SOD")) {
      CommonUtil.logger.info("RithmicService::createTradeHistory() ignoring sod report: " + report);
      return;
    }
    String exchangeOrderId = report.symbol+":"+report.exchange+":"+report.reportId;
    if (!CommonUtil.isBlank(report.orderNum)) exchangeOrderId += ":" + report.orderNum;
    MWInstrument instrument = findInstrument(report.symbol, report.exchange);
    if (instrument == null) {
      CommonUtil.logger.warning("RithmicService::createTradeHistory() instrument not found: " + report.symbol + "." + report.exchange);
      return;
    }
    String account = report.acctId;
    // A report without an account is booked to the first known account.
    if (CommonUtil.isBlank(account)) { 
      List list = getAccounts();
      if (!CommonUtil.isEmpty(list)) account = ((Account)list.get(0)).getAccountID();
    }
    // The fill belongs to the position of its account and contract. That position before this
    // fill, at its average cost, comes from the position's earlier fills; the part of this fill
    // that goes against it closes it, with that P&L.
    String posId = account+":"+report.symbol+":"+report.exchange;
    OrderAction action = RithmicUtil.toOrderAction(report.buySellType);
    float pos = 0;
    double avg = 0;
    double tick = instrument.getMinTick();
    // Replays the position's earlier fills: a fill in the same direction averages in, a reducing
    // fill keeps the average, and a fill that flips the side restarts it at that fill's price.
    // E.g. buy 2 at 100 and buy 2 at 102 give 4 at 101; a sell of 5 at 103 then leaves -1 at 103.
    for (TradeHistory th : TradeHistoryDirectory.getByPosition(posId)) {
      float q = th.isBuy() ? th.getQuantity() : -th.getQuantity();
      // Fill prices are on the tick; the record keeps them as floats.
      double price = tick > 0 ? Math.round(th.getPrice() / tick) * tick : th.getPrice();
      if (pos == 0 || Math.signum(pos) == Math.signum(q)) avg = (avg * Math.abs(pos) + price * Math.abs(q)) / (Math.abs(pos) + Math.abs(q));
      else if (Math.abs(q) > Math.abs(pos)) avg = price;
      pos += q;
    }
    double pnl = 0.0;
    // An entry is a fill from flat or in the position's direction; any other fill closes up to the
    // open size. E.g. long 4 at 101 and a 5-lot sell at 103 give calcPnL(2.0, 4), and the fifth
    // lot is not part of that P&L.
    boolean entry = pos == 0 || (pos > 0) == (action == OrderAction.BUY);
    if (!entry) pnl = instrument.calcPnL((float)(report.fillPrice - avg), Math.min(report.fillSize, Math.abs(pos)) * Math.signum(pos));
    // The fill is registered only after the history loop, so it is not counted in its own starting
    // position.
    TradeHistoryDirectory.register(instrument, exchangeOrderId, null, account, getLoginInfo().getUsername(), posId, 
        report.orderNum, ts, report.exchange, action, report.fillSize, (float)report.fillPrice, 0.0, entry, pnl);
  }


  @Override
  public void onAccountList(RAccount[] accounts) {
    boolean refresh = false;
    boolean empty = CommonUtil.isEmpty(getAccounts());
    List ids = new ArrayList();
    for (RAccount acct: accounts) ids.add(acct.id);
    
    List oldAccts = getAccountIds();
    CommonUtil.sort(oldAccts);
    List newAccts = new ArrayList(ids);
    CommonUtil.sort(newAccts);
    if (empty || !CommonUtil.isSameList(oldAccts, newAccts)) {
      refresh = true;
      clearAccounts();
      for (RAccount acct: accounts) {
        ids.add(acct.id);
        Account account = new Account(acct.id);
        account.setFcmId(acct.fcmId);
        account.setCashBalance(acct.cashOnHand);
        account.setBalance(acct.cashOnHand);
        account.setBaseCurrency("USD");
        account.setMinimumBalance(acct.minAccountBalance);
        account.setMinimumMarginBalance(acct.minMarginBalance);
        account.setLossLimit(acct.lossLimit);
        account.setBuyLimit(acct.buyLimit);
        account.setSellLimit(acct.sellLimit);
        account.setStatus(acct.status);
        addAccount(account);
      }
      fireAccountsChanged();
      // Only when no accounts existed before this list is trade data refreshed.
      if (empty) refreshTradeData();
    } else {
      for (RAccount acct: accounts) {
        // getAccount finds every id here because the sorted id lists matched.
        Account account = getAccount(acct.id);
        account.setFcmId(acct.fcmId);
        if (acct.cashOnHand != 0) {
          account.setCashBalance(acct.cashOnHand);
          account.setBalance(acct.cashOnHand);
        }
        account.setBaseCurrency("USD");
        if (acct.minAccountBalance != 0) account.setMinimumBalance(acct.minAccountBalance);
        if (acct.minMarginBalance != 0) account.setMinimumMarginBalance(acct.minMarginBalance);
        if (acct.lossLimit != 0) account.setLossLimit(acct.lossLimit);
        if (acct.buyLimit != 0) account.setBuyLimit(acct.buyLimit);
        if (acct.sellLimit != 0) account.setSellLimit(acct.sellLimit);
        if (!CommonUtil.isBlank(acct.status)) account.setStatus(acct.status);
      }
    }
    // Balances are published after both branches, so listeners always see the figures just stored.
    for (Account account : (List<Account>)getAccounts()) publishBalance(account);
    
    // Each account is subscribed off the callback thread, only when the account set was rebuilt.
    if (refresh) {
      AsyncRunner.execute(()-> {
        for (RAccount acct: accounts) {
          try {
            CommonUtil.logger.info("RithmicService::onAccountList() subscribing account: " + acct.id);
            engine.subscribeAccount(acct.id);
          } catch (Exception e) {
            e.printStackTrace();
          }
         }
      });
    }
  }

  @Override
  public void onExchangeList(String[] exchanges) {
    // A null list is stored as the empty list, so exchangeList is never null.
    if (exchanges == null) exchangeList = Collections.EMPTY_LIST;
    else exchangeList = CommonUtil.toList(exchanges);
    
    // With exchanges known, every exchange's option list is requested in the background; the
    // replies reach cacheRefDataList through onOptionList.
    if (exchanges == null || exchanges.length == 0) return;
    
    // Load the option lists off the callback thread
    AsyncRunner.execute(()-> {
      for (String exchange: exchanges) {
        try {
          String requestId = (exchange+":"+nextRequestId()).intern();
          engine.getOptionList(exchange, null, null, requestId);
        } catch (Exception e) {e.printStackTrace();}
      }
    });
  }

  private String tickerExchange(Ticker ticker) {
    // Null-safe; an empty string stands for no exchange.
    return ticker == null ? "" : instrumentExchange(ticker.getInstrument());
  }

  private String instrumentExchange(MWInstrument instrument) {
    return instrument == null ? "" : resolveExchange(instrument.getExchange(getSource()));
  }

  /**
   * Maps a name to the form the server listed: the name itself when listed or already delayed, its
   * '-Delayed' variant when only that is listed, else the name unchanged. E.g. with only
   * 'CBOT-Delayed' listed, 'CBOT' becomes 'CBOT-Delayed'.
   */
  private String resolveExchange(String exchange) {
    if (CommonUtil.isBlank(exchange)) return "";
    if (exchangeList.contains(exchange)) return exchange;
    int idx = CommonUtil.indexOfIgnoreCase(exchange, "-Delayed");
    if (idx >= 0) return exchange;
    String v2 = exchange+"-Delayed";
    if (exchangeList.contains(v2)) return v2;
    return exchange;
  }

  /**
   * Cuts at the first '-Delayed' (case-sensitive), so a report from a delayed feed resolves
   * against the plain exchange; e.g. 'CME-Delayed' gives 'CME'.
   */
  private String stripDelayedSuffix(String exchange) {
    if (CommonUtil.isBlank(exchange)) return "";
    int idx = exchange.indexOf("-Delayed");
    if (idx < 0) return exchange;
    return exchange.substring(0, idx);
  }


  @Override
  public void onMarketMode(String symbol, int state, 
      int status, int reason, String mode, String tag) {
  }


  @Override
  public void onPasswordChange(int status, String message) {
  }

  @Override
  public void onPnlReplay(RPnlInfo[] pnls) {
    // Queued to the consumer thread so P&L is applied in order with the order and fill reports
    // around it.
    enqueue(()-> {
      for (RPnlInfo pnl: pnls) {
        CommonUtil.logger.info("onPnlReplay() " + pnl);
        handlePnl(pnl);
      }
    });
  }

  @Override
  public void onPnlUpdate(RPnlInfo pnl) {
    enqueue(()-> { handlePnl(pnl); });
  }

  /** The account's balance goes to the balances through the program's sync action. */
  private void publishBalance(Account account) {
    // Available maps to the account balance, realized to session P&L and unrealized to open P&L.
    BalanceInfo b = new BalanceInfo(account.getAccountID(), account.getBaseCurrency());
    b.setAvailable(account.getBalance());
    b.setRealizedPL(account.getSessionPL());
    b.setUnrealizedPL(account.getOpen());
    publishEvent(new BalanceUpdateAction(List.of(b), false));
  }

  private MWInstrument findInstrument(String symbol, String exchange) {
    try {
      // Delayed exchange names are stripped before the lookup so delayed and live reports reach
      // one instrument; a failure prints and gives null.
      return lookupInstrument(symbol, null, null, stripDelayedSuffix(exchange));
    } catch (MWException e) {e.printStackTrace();}
    return null;
  }

  private void handlePnl(RPnlInfo pnl) {
    try {
      // A report without a symbol is account-level: each figure is copied only when its use flag
      // is 2, then the balance is published.
      if (CommonUtil.isBlank(pnl.symbol)) {
        Account account = getAccount(pnl.accountId);
        if (account == null) {
          CommonUtil.logger.warning("RithmicService::updatePosition() Account: " + pnl.accountId + " not found!");
          return;
        }
        if (pnl.useAccountBalance == 2) account.setBalance(pnl.accountBalance);
        if (pnl.useCashOnHand == 2) account.setCashBalance(pnl.cashOnHand);
        if (pnl.useMarginBalance == 2) account.setMarginBalance(pnl.marginBalance);
        if (pnl.useAvailableBuyingPower == 2) account.setBuyingPower(pnl.availableBuyingPower);
        if (pnl.useReservedBuyingPower == 2) account.setReservedBuyingPower(pnl.reservedBuyingPower);
        if (pnl.useUsedBuyingPower == 2) account.setUsedBuyingPower(pnl.usedBuyingPower);
        if (pnl.useClosedPnl == 2) account.setSessionPL(pnl.closedPnl);
        if (pnl.useOpenPnl == 2) account.setOpen(pnl.openPnl);
        publishBalance(account);
        return;
      }
      // A symbol report updates positions; if the instrument is not cached, resolving it is queued
      // as a new task behind the work already waiting instead of done inline.
      MWInstrument instrument = MWInstrument.get(pnl.symbol, pnl.exchange, getSource());
      if (instrument == null) {
        enqueue(()-> {
          MWInstrument instrument2 = findInstrument(pnl.symbol, pnl.exchange);  
          if (instrument2 == null) {
            CommonUtil.logger.info("RithmicService::updatePosition() instrument not found! " + pnl.symbol + ":" + pnl.exchange);
            return;
          }
          applyPosition(pnl, instrument2);
        });
      } else applyPosition(pnl, instrument);
    } catch (Exception e) {e.printStackTrace();}
  } 

  private void applyPosition(RPnlInfo pnl, MWInstrument instrument) {
    // A flagged position of 0 closes the open position: the flattening is queued onto the consumer
    // thread, and a non-zero closed P&L updates the separate closed position. Otherwise closed P&L
    // and open quantity are applied each when flagged.
    if (pnl.usePosition == 2 && pnl.position == 0) {
      Position p = PositionDirectory.find(pnl.accountId+":"+pnl.symbol+":"+pnl.exchange);
      // The open position is flat now: it leaves the open positions for the closed ones.
      if (p != null) enqueue(()-> { p.setQuantity(0); p.setOpen(false); p.updateUnrealizedPnL(); p.updateMarketValue(); PositionDirectory.closed(p); });
      if (pnl.closedPnl != 0) updateClosedPosition(pnl, instrument);
    } else {
      if (pnl.useClosedPnl == 2 && pnl.closedPnl != 0) updateClosedPosition(pnl, instrument);
      if (pnl.usePosition == 2 && pnl.position != 0) updateOpenPosition(pnl, instrument);
    }
  }

  /**
   * Creates or updates the open position keyed account:symbol:exchange; listeners hear created for
   * a new one and updated only when average price, quantity or margin changed.
   */
  private void updateOpenPosition(RPnlInfo pnl, MWInstrument instrument) {
    if (instrument == null) return;
    try {
      String posId = pnl.accountId+":"+pnl.symbol+":"+pnl.exchange;
      Position p = PositionDirectory.find(posId);
      // A position that went flat opens again as a new one.
      if (p != null && !p.isOpen()) { PositionDirectory.remove(p); p = null; }

      boolean addPosition = (p == null);
      LiveTicker ticker = LiveTicker.get(instrument);
      if (ticker == null) {
        CommonUtil.logger.info("RithmicService::updatePosition() ticker not found! " + pnl.symbol + ":" + pnl.exchange);
        return;
      }
      if (pnl.usePosition == 2 && pnl.position == 0) {
        CommonUtil.logger.info("RithmicService::updatePosition() ignoring empty position " + pnl.symbol + ":" + pnl.exchange);
        return;
      }
      float avgPrice = ticker.round((float)pnl.avgOpenFillPrice);
      if (avgPrice == 0f && pnl.useAvgOpenFillPrice == 2) {
        CommonUtil.logger.info("RithmicService::updatePosition() avgOpenFillPrice is 0! " + pnl.symbol + ":" + pnl.exchange);
        // Derive the average price from the open P&L
        float price = pnl.position > 0 ? ticker.getBidPrice() : ticker.getAskPrice();
        if (price == 0) price = ticker.getLastPrice();
        if (price == 0) price = pnl.position > 0 ? ticker.getAskPrice() : ticker.getBidPrice();
        double pl = pnl.openPnl;
        if (ticker.getPLDivisor() > 0) pl = pl/ticker.getPLDivisor();
        if (ticker.getPointValue() > 0 && ticker.getPointSize() > 0) avgPrice = price + (float)(((double)pl/pnl.position/ticker.getPointValue())*ticker.getPointSize());
        else avgPrice = price - (float)((double)pl/pnl.position);
      }
      // With a P&L divisor the price is divided by it and re-rounded; e.g. divisor 100 turns 12345
      // into 123.45.
      if (ticker.getPLDivisor() > 0 && avgPrice != 0f) avgPrice = ticker.round(avgPrice / (float)ticker.getPLDivisor());
      if (p == null) p = new Position(posId, pnl.accountId, "", ticker, true, getServiceType());
      boolean update = false;
      float aPrice = ticker.round(avgPrice);
      if (pnl.useAvgOpenFillPrice == 2 && aPrice != p.getAvgPrice()) {
        update = true;
        p.setAvgPrice(aPrice);
      }
      // The stored quantity is a float, so it is rounded before comparing with the report's whole
      // number.
      if (pnl.usePosition == 2 && Math.round(p.getQuantity()) != pnl.position) {
        update = true;
        p.setQuantity((int)pnl.position);
      }
      if (pnl.useMarginBalance == 2 && pnl.marginBalance != p.getMaintenanceMargin()) {
        update = true;
        p.setMaintenanceMargin(pnl.marginBalance);
      }
      
      p.updateUnrealizedPnL();
      p.updateMarketValue();
      
      if (addPosition) PositionDirectory.created(p);
      else if (update) PositionDirectory.updated(p);
    } catch (Exception e) {e.printStackTrace();}
  }

  /**
   * Keeps a closed position per account and contract, keyed with a ':C' suffix and created as not
   * open, holding the closed quantity and realized P&L from the report. A report without a
   * position flag is logged as a warning but still applied.
   */
  private void updateClosedPosition(RPnlInfo pnl, MWInstrument instrument) {
    if (instrument == null) return;
    try {
      if (pnl.usePosition != 2) CommonUtil.logger.warning("RithmicService::processClosedPosition() " + pnl);
      String posId = pnl.accountId+":"+pnl.symbol+":"+pnl.exchange+":C";
      Position p = PositionDirectory.find(posId);

      boolean addPosition = (p == null);
      LiveTicker ticker = LiveTicker.get(instrument);
      if (ticker == null) {
        CommonUtil.logger.info("RithmicService::updatePosition() ticker not found! " + pnl.symbol + ":" + pnl.exchange);
        return;
      }
      
      float avgPrice = ticker.round((float)pnl.avgOpenFillPrice);
      if (ticker.getPLDivisor() > 0 && avgPrice != 0f) avgPrice = ticker.round(avgPrice / (float)ticker.getPLDivisor());
      if (p == null) p = new Position(posId, pnl.accountId, "", ticker, false, getServiceType());
      boolean update = false;
      if (pnl.useAvgOpenFillPrice == 2 && avgPrice != p.getAvgPrice()) {
        update = true;
        p.setAvgPrice(avgPrice);
      }
      if (pnl.usePosition == 2 && pnl.position != Math.round(p.getQuantity())) {
        update = true;
        p.setQuantity((int)pnl.position);
        p.setClosedQuantity((int)pnl.position);
      }
      // Margin is copied without counting as a change, so on its own it fires no update.
      if (pnl.useMarginBalance == 2) {
        p.setMaintenanceMargin(pnl.marginBalance);
      }
      if (pnl.useClosedPnl == 2 && p.getPnl() != pnl.closedPnl) {
        update = true;
        p.setPnl(pnl.closedPnl);
      }

      if (addPosition) PositionDirectory.created(p);
      else if (update) PositionDirectory.updated(p);
    } catch (Exception e) {e.printStackTrace();}
  }

  /**
   * Served from the static priceIncrements cache when present; otherwise requested under
   * 'PRICEINC:SYMBOL:EXCHANGE' and read from the cache after onPriceIncrUpdate fills it and
   * notifies that key. Null when no reply arrived.
   */
  private RPriceIncr[] getPriceIncrements(String symbol, String exchange) {
    if (engine == null) return null;

    String key = symbol.toUpperCase() + ":" + exchange.toUpperCase();
    if (priceIncrements.containsKey(key)) return (RPriceIncr[])priceIncrements.get(key);
    requestAndWait(("PRICEINC:" + key).intern(), () -> engine.getPriceIncrInfo(exchange, symbol));
    return (RPriceIncr[])priceIncrements.get(key);
  }

  @Override
  public void onPriceIncrUpdate(String exchange, String symbol, RPriceIncr[] vals) {
    if (symbol == null || exchange == null || vals == null) return;
    AsyncRunner.execute(()-> {
      String key = symbol.toUpperCase() + ":" + exchange.toUpperCase();
      priceIncrements.put(key, vals);
      String requestKey = ("PRICEINC:" + key).intern();
      synchronized(requestKey) {
        requestKey.notifyAll();
      }
    });
  }

  @Override
  public void onProductRmsList(RProductRmsInfo[] products) {
    if (products == null) return;
  }

  /**
   * Builds or updates an instrument from reference data, or returns null for a missing reply or a
   * non-zero code. A reply with no point value, type or currency returns the instrument without
   * applying anything. Otherwise underlying and product code, point value, strike, expiry,
   * description and put/call are copied, the tick is set from the underlying unless overridden,
   * and the instrument is queued for its tick rules.
   */
  private MWInstrument toInstrument(RRefData ref) {
    if (ref == null || ref.code != 0) return null;
    
    MWInstrument instrument = MWInstrument.get(ref.symbol, ref.exchange, getSource());
    if (instrument == null) {
      if (CommonUtil.isBlank(ref.instrumentType)) {
        CommonUtil.logger.severe("RithmicService::toInstrument() instrument type is null! " + ref);
      }

      instrument = new MWInstrument(ref.symbol, RithmicUtil.toInstrumentType(ref.instrumentType), ref.exchange, ref.currency, getServiceType());
    }
    
    if (ref.singlePointValue == 0 && CommonUtil.isBlank(ref.instrumentType) && CommonUtil.isBlank(ref.currency)) {
      return instrument;
    }
    if (!CommonUtil.isBlank(ref.underlying)) instrument.setUnderlying(ref.underlying);
    if (!CommonUtil.isBlank(ref.productCode)) instrument.setProductCode(ref.productCode);

    // Futures and spreads take the product code as their underlying, replacing the one set just
    // above.
    if (CommonUtil.isOneOf(instrument.getType(), new Object[] {InstrumentType.FUTURE, InstrumentType.SPREAD}) && !CommonUtil.isBlank(ref.productCode)) instrument.setUnderlying(ref.productCode);
    if (ref.singlePointValue != 0) {
      instrument.setPointValue(ref.singlePointValue);
      instrument.setPointSize(1.0);
      // A reported point value also resets point size to 1 and the P&L divisor to 0.
      instrument.setPLDivisor(0.0);
    }
    if (ref.strikePrice != 0) {
      float mag = 1;
      if (instrument.getPriceMagnifier() > 1) mag = (float)instrument.getPriceMagnifier();
      // The strike is scaled by the price magnifier; e.g. 2.5 with magnifier 100 is stored as
      // 250.0.
      instrument.setStrikePrice(instrument.round(ref.strikePrice * mag));
    }
    Date expiry;
    synchronized(expiryDayFormat) { expiry = toDate(ref.expiration, expiryDayFormat); }
    if (expiry != null) {
      // The expiration date's midnight plus 8 hours (28800000 ms) is handed to getEndOfDay, and
      // its result becomes the expiry date.
      long expiryTime = instrument.getEndOfDay(expiry.getTime()+28800000L, true);
      instrument.setExpiryDate(new Date(expiryTime));
    }
    if (!CommonUtil.isBlank(ref.description)) instrument.setSourceDescription(ref.description);
    if (!CommonUtil.isBlank(ref.putCallIndicator)) {
      // Any indicator other than 'PUT' is taken as a call.
      if (CommonUtil.isEqualIgnoreCase(ref.putCallIndicator, "PUT")) instrument.setOptionType(OptionType.PUT);
      else instrument.setOptionType(OptionType.CALL);
    }
    if (!instrument.isTickOverride()) instrument.setMinTick(SymbolUtil.getTickSize(instrument.getUnderlying()));

    cacheInstrument(instrument); // Caches min tick size rules
    
    return instrument;
  }

  @Override
  public void onInstrumentByUnderlying(String requestId, RRefData[] list, String[] underlyings, String[] expirations, String[] contracts) {
    // Handled off the callback thread; the waiter is released by cacheRefDataList.
    AsyncRunner.execute(()-> {
      cacheRefDataList(requestId, list, underlyings, expirations, contracts);
    });
  }

  @Override
  public void onOptionList(String requestId, RRefData[] list, String[] underlyings, String[] expirations,
      String[] contracts) {
    AsyncRunner.execute(()-> {
      cacheRefDataList(requestId, list, underlyings, expirations, contracts);
    });
  }
  /**
   * Files a reference reply under its request id. A reply holding only contract names for one
   * underlying adds each name once to contractsByUnderlying and stores no ContractLookup. Every
   * other reply becomes a ContractLookup with the raw arrays and converted instruments for
   * getExpirations, getStrikes or getOptions to take. Either way the waiter is notified after the
   * data is stored.
   */
  private void cacheRefDataList(String requestId, RRefData[] list, String[] underlyings, String[] expirations, String[] contracts) {
    // intern() gives the same String object the requester used as its key, so notifyAll wakes it.
    requestId = requestId.intern();

    if (list.length == 0 && expirations.length == 0 && underlyings.length == 1 && contracts.length > 0) {
      // Only the contracts of the underlying were returned
      List contractList = (List)contractsByUnderlying.get(underlyings[0]);
      if (contractList == null) {
        contractList = Collections.synchronizedList(new ArrayList());
        contractsByUnderlying.put(underlyings[0], contractList);
      }
      for (String s:contracts) if (!contractList.contains(s)) contractList.add(s);
      synchronized(requestId) {
        requestId.notifyAll();
      }
      return;
    }

    ContractLookup rs = new ContractLookup();
    rs.underlyings = underlyings;
    rs.expirations = expirations;
    rs.contracts = contracts;
    for (RRefData info: list) {
      if (info == null) continue;
      rs.instruments.add(toInstrument(info));
    }
    refDataLookups.put(requestId, rs);
    synchronized(requestId) {
      requestId.notifyAll();
    }
  }

  @Override
  public void onRefData(RRefData ref) {
    if (ref == null) return;
    AsyncRunner.execute(() -> {
      // Checked before toInstrument, which may create the instrument, so 'existed' means it was
      // cached before this reply.
      boolean existed = MWInstrument.get(ref.symbol, ref.exchange, getSource()) != null;
      MWInstrument instrument = toInstrument(ref);
      String lookupKey = ("LOOKUP:" + ref.symbol.toUpperCase() + ":" + ref.exchange.toUpperCase()).intern();
      if (instrument == null) {
        synchronized(lookupKey) {
          lookupKey.notifyAll(); // Alert anyone who might be waiting
        }
        return;
      }
      try {
        instrument.setResolved(true);
        MWInstrument.update(instrument);
      } catch (Exception e) {
        e.printStackTrace();
      }
      if (existed) {
        // Notify anyone who might be waiting on this 
        synchronized(instrument) {
          instrument.notifyAll();
        }
      }
      synchronized(lookupKey) {
        lookupKey.notifyAll(); // Alert anyone who might be waiting
      }
    });
  }

  @Override
  public void onSodUpdate(RSodReport report) {
  }


  @Override
  public void onStrategy(RStrategyLeg[] legs) {
  }

  @Override
  public void onExecutionReplay(ROrderFillReport[] records) {
    // Records each replayed fill on the consumer thread, in order.
    enqueue(() -> {
      for (ROrderFillReport report: records) recordTradeHistory(report);
    });
  }

  @Override
  public void onBustReport(ROrderBustReport report) {
    // Marks the order busted with the report text as reason, drops pending edits, cancels its
    // children and untracks them as bracket legs, and reports it as rejected; a waiting
    // cancelOrders batch is released through finishCancel, otherwise single waiters are woken.
    enqueue(()-> {
      try {
        MWOrder order = findOrderByReport(report);
        if (order == null) {
          CommonUtil.logger.severe("RithmicService::onBustReport() order not found: " + report.orderNum + " symbol: " + report.symbol);
          return;
        }
    
        // A differing order number re-keys the directory entry to the server's number.
        if (!CommonUtil.isEqual(""+report.orderNum, order.getOrderId())) OrderDirectory.assignNewOrderId(order, ""+report.orderNum);
        order.setStatus(OrderStatus.BUSTED);
        if (!CommonUtil.isBlank(report.text)) {
          order.setRejectCode("BUSTED");
          order.setRejectReason(report.text);
        }
        order.discardChanges();
        // Cancel the child orders
        for (Iterator it = order.getChildOrders().iterator(); it.hasNext(); ) {
          MWOrder child = (MWOrder)it.next();
          OrderDirectory.cancelOrder(child.getOrderId());
          pendingBracketIds.remove(child.getOrderId());
        }
        OrderDirectory.orderRejected(order.getOrderId());
        if (order.isCancelInProgress()) finishCancel(order);
        else notifyOrderWaiters(order);
      } catch (Exception e) {e.printStackTrace();}
    });
  }


  @Override
  public void onCancelReport(ROrderCancelReport report) {
    // Children are cancelled and untracked before the parent, then finishCancel wakes both a
    // cancelOrders batch and single waiters.
    enqueue(()->{
      try {
        MWOrder order = findOrderByReport(report);
        if (order == null) {
          CommonUtil.logger.severe("RithmicService::onCancelReport() order not found: " + report.orderNum + " symbol: " + report.symbol);
          return;
        }
        for (Iterator it = order.getChildOrders().iterator(); it.hasNext(); ) {
          MWOrder child = (MWOrder)it.next();
          OrderDirectory.cancelOrder(child.getOrderId());
          pendingBracketIds.remove(child.getOrderId());
        }
        OrderDirectory.cancelOrder(order.getOrderId());
        finishCancel(order);
      } catch (Throwable e) {e.printStackTrace();}
    });
  }  
    
  /**
   * Under cancelLock, takes the id out of the current cancelOrders batch and wakes that waiter;
   * with no batch pending it only notifies single waiters. The list is replaced per batch, so an
   * id from an older batch is simply absent.
   */
  private void finishCancel(MWOrder order) {
    synchronized(this.cancelLock) {
      if (!CommonUtil.isEmpty(cancelPendingIds)) {
        order.setWaiting(false);
        cancelPendingIds.remove(order.getOrderId());
        this.cancelLock.notifyAll();
      }
    }
    notifyOrderWaiters(order);
  }

  @Override
  public void onFailureReport(ROrderFailureReport report) {
    enqueue(()-> {
      try {
        MWOrder order = findOrderByReport(report);
        if (order == null) {
          CommonUtil.logger.severe("RithmicService::onFailureReport() order not found: " + report.orderNum + " symbol: " + report.symbol);
          return;
        }
        // The failure text stays on the order for the waiting sender to find when it wakes.
        order.setFailedMsg(report.text);
        if (order.isCancelInProgress()) finishCancel(order);
        else notifyOrderWaiters(order);
      } catch (Throwable e) {e.printStackTrace();}
    });
  }

  @Override
  public void onFillReport(ROrderFillReport report) {
    // Applies average price, filled and remaining totals and fill time, announces the fill,
    // removes legs never sent, records the fill in trade history, wakes waiters and, for a recent
    // fill, refreshes trade data.
    enqueue(() -> {
      MWOrder order = findOrderByReport(report);
      if (order == null) {
        CommonUtil.logger.severe("RithmicService::onFillReport() order not found: " + report.orderNum + " symbol: " + report.symbol);
        return;
      }
      order.setAvgFillPrice((float)report.avgFillPrice);
      order.setLastFillPrice((float)report.avgFillPrice);
      order.setFilled(report.totalFilled);
      order.setRemaining(report.totalUnfilled);
      long ts = RithmicUtil.toMillis(report.seconds, report.usecs);
      if (ts > 0) order.setLastFillTime(ts);
      OrderDirectory.orderFilled(order);
      removePendingChildren(order);
      recordTradeHistory(report);
      notifyOrderWaiters(order);
      refreshIfRecentFill(order);
    });
  }

  @Override
  public void onModifyReport(ROrderModifyReport report) {
    // Copies the new size, TIF and the prices the order type uses, ignoring zero prices and
    // unchanged values, and announces a modification only when something changed; prices are
    // rounded to the tick first.
    enqueue(()-> {
      MWOrder order = findOrderByReport(report);
      if (order == null) {
        CommonUtil.logger.severe("RithmicService::onModifyReport() order not found: " + report.orderNum + " symbol: " + report.symbol);
        return;
      }
      boolean changed = false;
      MWInstrument inst = order.getAcctInstrument();
      float limitPrice = inst.round((float)report.priceToFill); 
      float triggerPrice = inst.round((float)report.triggerPrice);
      order.setStatus(OrderStatus.SUBMITTED);
      if (report.newSize != 0 && report.newSize != Math.round(order.getQuantity())) {
        order.setQuantity(report.newSize);
        changed = true;
      }
      
      order.setTif(RithmicUtil.toTif(report.orderDuration));
      switch (order.getType()) {
        case LMT:
          if (limitPrice != 0 && limitPrice != order.getLimitPrice()) {
            order.setLimitPrice(limitPrice);
            changed = true;
          }
          break;
        case STP:
        case MIT:
          if (triggerPrice != 0 && triggerPrice != order.getAuxPrice()) {
            order.setAuxPrice(triggerPrice);
            changed = true;
          }
          break;
        case STPLMT:
        case LIT:
          if (limitPrice != 0 && limitPrice != order.getLimitPrice()) {
            order.setLimitPrice(limitPrice);
            changed = true;
          }
          if (triggerPrice != 0 && triggerPrice != order.getAuxPrice()) {
            order.setAuxPrice(triggerPrice);
            changed = true;
          }
          break;
        case TRAIL:
          if (triggerPrice != 0 && triggerPrice != order.getTrailStopPrice()) {
            order.setTrailStopPrice(triggerPrice);
            changed = true;
          }
          break;
        default:
          break;
      }   
      order.discardChanges();
      if (changed) OrderDirectory.orderModified(order.getOrderId());
      notifyOrderWaiters(order);
    });
  }

  @Override
  public void onNotModifiedReport(ROrderNotModifiedReport report) {
    enqueue(()-> {
      // The order keeps its values; the report text becomes the failure message for the caller of
      // modifyOrder.
      MWOrder order = findOrderByReport(report);
      if (order == null) {
        CommonUtil.logger.severe("RithmicService::onNotModifiedReport() order not found: " + report.orderNum + " symbol: " + report.symbol);
        return;
      }
      if (!CommonUtil.isEqual(""+report.orderNum, order.getOrderId())) OrderDirectory.assignNewOrderId(order, ""+report.orderNum);
      
      order.setFailedMsg(report.text);
      notifyOrderWaiters(order);
    });
  }

  @Override
  public void onOrderNotCancelled(ROrderNotCancelledReport report) {
    enqueue(()->{
      // The report text becomes the failure message, and waiters on the order's tag and
      // account:orderId are woken.
      MWOrder order = findOrderByReport(report);
      if (order == null) {
        CommonUtil.logger.severe("RithmicService::onOrderNotCancelled() order not found: " + report.orderNum + " symbol: " + report.symbol);
        return;
      }
      order.setFailedMsg(report.text);
      notifyOrderWaiters(order);
    });
  }

  @Override
  public void onOtherReport(ROrderReport report) {
    enqueue(()->{
      // Its only effect is findOrderByReport recording the exchange order id on a matching order.
      MWOrder order = findOrderByReport(report);
      if (order == null) {
        CommonUtil.logger.severe("RithmicService::onOtherReport() order not found: " + report.orderNum + " symbol: " + report.symbol);
        return;
      }
    });
  }

  @Override
  public void onRejectReport(ROrderRejectReport report) {
    // Flags the order rejected with the report text as reason, cancels and untracks its children,
    // reports the rejection, then releases a cancelOrders batch or single waiters.
    enqueue(()-> {
      MWOrder order = findOrderByReport(report);
      if (order == null) {
        CommonUtil.logger.severe("RithmicService::onRejectReport() order not found: " + report.orderNum + " symbol: " + report.symbol);
        return;
      }
      if (!CommonUtil.isEqual(""+report.orderNum, order.getOrderId())) OrderDirectory.assignNewOrderId(order, ""+report.orderNum);
      
      order.setRejected(true);
      if (!CommonUtil.isBlank(report.text)) {
        order.setRejectCode("REJECTED");
        order.setRejectReason(report.text);
      }
      
      // Cancel the child orders
      for (Iterator it = order.getChildOrders().iterator(); it.hasNext(); ) {
        MWOrder child = (MWOrder)it.next();
        OrderDirectory.cancelOrder(child.getOrderId());
        pendingBracketIds.remove(child.getOrderId());
      }
      OrderDirectory.orderRejected(order.getOrderId(), true);
      if (order.isCancelInProgress()) finishCancel(order);
      else notifyOrderWaiters(order);
    });
  }

  @Override
  public void onStatusReport(ROrderStatusReport report) {
    // Treats the report as the order's full current state; e.g. 3 filled and 2 unfilled set
    // quantity 5, remaining 2 and filled 3. Prices are copied for the order type as sent, without
    // the rounding and zero checks onModifyReport applies.
    enqueue(()-> {
      MWOrder order = findOrderByReport(report);
      if (order == null) {
        CommonUtil.logger.severe("RithmicService::onStatusReport() order not found: " + report.orderNum + " symbol: " + report.symbol);
        return;
      }
      if (!CommonUtil.isEqual(""+report.orderNum, order.getOrderId())) OrderDirectory.assignNewOrderId(order, ""+report.orderNum);
      
      order.setStatus(OrderStatus.SUBMITTED);
      order.setQuantity(report.totalUnfilled+report.totalFilled);
      order.setRemaining(report.totalUnfilled);
      order.setFilled(report.totalFilled);
      order.setTif(RithmicUtil.toTif(report.orderDuration));
      
      switch (order.getType()) {
        case LMT:
          order.setLimitPrice((float)report.priceToFill);
          break;
        case STP:
        case MIT:
          order.setAuxPrice((float)report.triggerPrice);
          break;
        case STPLMT:
        case LIT:
          order.setLimitPrice((float)report.priceToFill);
          order.setAuxPrice((float)report.triggerPrice);
          break;
        case TRAIL:
          order.setTrailStopPrice((float)report.triggerPrice);
          break;
        default:
          break;
      }   
      order.discardChanges();
      // A modification is announced on every status report, changed or not.
      OrderDirectory.orderModified(order.getOrderId());
      notifyOrderWaiters(order);
    });
  }

  @Override
  public void onTriggerPulledReport(ROrderReport trade) {
    // Marks the order triggered; with a fill price it is handled like a fill, otherwise announced
    // as a modification.
    enqueue(()-> {
      MWOrder order = findOrderByReport(trade);
      if (order == null) {
        CommonUtil.logger.severe("RithmicService::onTriggerPulledReport() order not found: " + trade.orderNum + " symbol: " + trade.symbol);
        return;
      }
      order.setStatus(OrderStatus.TRIGGERED);
      if (trade.avgFillPrice > 0) {
        order.setAvgFillPrice((float)trade.avgFillPrice);
        order.setFilled(trade.totalFilled);
        order.setRemaining(trade.totalUnfilled);
        long ts = RithmicUtil.toMillis(trade.seconds, trade.usecs);
        if (ts > 0) order.setLastFillTime(ts);
        OrderDirectory.orderFilled(order);
        removePendingChildren(order);
        refreshIfRecentFill(order);
      } else OrderDirectory.orderModified(order.getOrderId());
      notifyOrderWaiters(order);
    });
  }

  @Override
  public void onTradeCorrectReport(ROrderTradeCorrectReport report) {
    enqueue(()->{
      // Its only effect is findOrderByReport recording the exchange order id on a matching order.
      MWOrder order = findOrderByReport(report);
      if (order == null) {
        CommonUtil.logger.severe("RithmicService::onTradeCorrectReport() order not found: " + report.orderNum + " symbol: " + report.symbol);
        return;
      }
    });
  }

  private void refreshIfRecentFill(MWOrder order) {
    // 18000000 ms is five hours; older fills do not refresh trade data.
    if (getCurrentTime()-order.getLastFillTime() < 18000000L) refreshTradeData();
  }

  @Override
  public void onTriggerReport(ROrderTriggerReport report) {
    // Like onTriggerPulledReport but the status is left as it was, and the last fill time is set
    // only once nothing remains unfilled.
    enqueue(()-> {
      MWOrder order = findOrderByReport(report);
      if (order == null) {
        CommonUtil.logger.severe("RithmicService::onTriggerReport() order not found: " + report.orderNum + " symbol: " + report.symbol);
        return;
      }
      if (report.avgFillPrice > 0) {
        order.setAvgFillPrice((float)report.avgFillPrice);
        order.setFilled(report.totalFilled);
        order.setRemaining(report.totalUnfilled);
        long ts = RithmicUtil.toMillis(report.seconds, report.usecs);
        if (report.totalUnfilled == 0 && ts > 0) order.setLastFillTime(ts);
        OrderDirectory.orderFilled(order);
        removePendingChildren(order);
        refreshIfRecentFill(order);
      } else OrderDirectory.orderModified(order.getOrderId());
      notifyOrderWaiters(order);
    });
  }

  @Override
  public void onLineUpdate(RLineInfo line) {
    // Live order lines go through the same applyOrderLine as replays, on the consumer thread.
    enqueue(()-> applyOrderLine(line));
  }

  /**
   * Turns a tick offset into a child price from the parent's trigger price: a target lies on the
   * profitable side, a stop on the losing side, and a trailing stop's price is the offset itself.
   * E.g. a buy at 100.00, tick 0.25, 8 ticks: target 102.00, stop 98.00, trail 2.00.
   */
  private float computeBracketPrice(MWOrder order, final int ticks, final boolean limit, final boolean trail) {
    MWInstrument inst = order.getInstrument();
    if (limit) return inst.round(order.getTriggerPrice() + (order.isBuy() ? ticks : -1*ticks)*inst.getMinTickFloat());
    float stop = (order.isBuy() ? -1*ticks : ticks)*inst.getMinTickFloat();
    if (!trail) stop += order.getTriggerPrice();
    return inst.round(Math.abs(stop));
  }

  @Override
  public void onBracketUpdate(RBracketInfo info) {
    // Marks the info as an update and applies it to its parent, or parks it in pendingBrackets
    // under the order number when the parent is unknown; applyOrderLine later applies parked infos
    // younger than 2 seconds.
    if (info == null) return;
    enqueue(()-> { 
      info.update = true;
      MWOrder order = findOrderByIdOrTag(info.orderNum, null, 0);
      if (order == null) {
        synchronized(pendingBrackets) {
          List list = (List)pendingBrackets.get(info.orderNum);
          if (list == null) {
            list = new ArrayList();
            pendingBrackets.put(info.orderNum, list);
          }
          list.add(info);
        }
      } else applyBracket(order, info);
    });
  }

  @Override
  public void onBracketTierModify(RBracketTierModify modify) {
    if (modify == null) return;
    enqueue(()-> {
      MWOrder order = findOrderByIdOrTag(modify.orderNum, null, 0);
      if (order == null || order.isFilled()) return;
      boolean buy = order.isBuy();
      if (modify.target) {
        MWOrder limitOrder = order.getLimitOrder();
        if (limitOrder == null) {
          limitOrder = new MWOrder(order.getAccountID(), order.getTicker(), 
              buy ? OrderAction.SELL : OrderAction.BUY, 
              OrderType.LMT, order.getQuantity(), order.getTif(), 
                  computeBracketPrice(order, modify.ticks, true, false), 
                  OrderStatus.PRE_SUBMITTED);
          limitOrder.setOffsetTicks(modify.ticks);
          limitOrder.setOCAId(order.getOrderId());    
          OrderDirectory.createOrder(limitOrder);
          OrderUtil.attachChildOrder(order, limitOrder);
          pendingBracketIds.add(limitOrder.getOrderId());
          return;
        }
        if (!isTrackedBracketOrder(limitOrder)) return;
        float price = computeBracketPrice(order, modify.ticks, true, false);
        // Nothing is announced when the price is unchanged and the leg is already PRE_SUBMITTED.
        if (price == limitOrder.getLimitPrice() && limitOrder.getStatus() == OrderStatus.PRE_SUBMITTED) return;
        
        limitOrder.setLimitPrice(price);
        limitOrder.setOffsetTicks(modify.ticks);
        limitOrder.setStatus(OrderStatus.PRE_SUBMITTED);   
        limitOrder.setOCAId(order.getOrderId());
        limitOrder.discardChanges();
        OrderDirectory.orderModified(limitOrder.getOrderId());
        notifyOrderWaiters(limitOrder);
        notifyOrderWaiters(order);
      } else {
        MWOrder stopTrailOrder = order.getStopTrailOrder();
        if (stopTrailOrder == null) {
          stopTrailOrder = new MWOrder(order.getAccountID(), order.getTicker(), 
              buy ? OrderAction.SELL : OrderAction.BUY, 
              OrderType.STP, order.getQuantity(), order.getTif(), 
              computeBracketPrice(order, modify.ticks, false, false), OrderStatus.PRE_SUBMITTED);
          stopTrailOrder.setOffsetTicks(modify.ticks);
          stopTrailOrder.setOCAId(order.getOrderId());    
          OrderDirectory.createOrder(stopTrailOrder);
          OrderUtil.attachChildOrder(order, stopTrailOrder);
          pendingBracketIds.add(stopTrailOrder.getOrderId());

          return;
        }
        if (!isTrackedBracketOrder(stopTrailOrder)) return;
        float price = computeBracketPrice(order, modify.ticks, false, stopTrailOrder.isTrail());
        if (price == stopTrailOrder.getAuxPrice() && stopTrailOrder.getStatus() == OrderStatus.PRE_SUBMITTED) return;
        stopTrailOrder.setAuxPrice(price);
        stopTrailOrder.setOffsetTicks(modify.ticks);
        stopTrailOrder.setOCAId(order.getOrderId());    
        stopTrailOrder.setStatus(OrderStatus.PRE_SUBMITTED);
        stopTrailOrder.discardChanges();
        OrderDirectory.orderModified(stopTrailOrder.getOrderId());
        notifyOrderWaiters(stopTrailOrder);
        notifyOrderWaiters(order);
      }
    });
  }

  /**
   * All order, fill, P&L and bracket callbacks pass through here and so run one at a time in
   * arrival order; when the queue is full offer returns false and the task is not run.
   */
  private void enqueue(Runnable r) {
    this.quoteTaskQueue.offer(r);
  }

  @Override
  public void onBracketReplay(RBracketInfo[] infos) {
    // Unlike onBracketUpdate it does not set info.update, so applyBracket uses whatever the engine
    // put in that field; unknown parents are parked the same way.
    if (infos == null) return;
    enqueue(()-> {
      for (RBracketInfo info: infos) {
        MWOrder order = findOrderByIdOrTag(info.orderNum, null, 0);
        if (order == null) {
          synchronized(pendingBrackets) {
            List list = (List)pendingBrackets.get(info.orderNum);
            if (list == null) {
              list = new ArrayList();
              pendingBrackets.put(info.orderNum, list);
            }
            list.add(info);
          }
        } else applyBracket(order, info);
      }
    });
  }

  private void applyBracket(MWOrder order, RBracketInfo info) {
    // An update handles one tier per side; a snapshot reconciles every tier with the existing
    // children.
    if (info.update) applyBracketUpdate(order, info);
    else applyBracketSnapshot(order, info);
  }

  /**
   * Uses only tiers with a non-zero quantity; more than one such tier on a side cannot map onto
   * the single stop or target child, so all orders are reloaded in the background instead. Missing
   * children are first looked up via resolveClosingOrders, then created; tracked ones are updated
   * only when price, size or status differ.
   */
  private void applyBracketUpdate(MWOrder order, RBracketInfo info) {
    if (order == null || order.isFilled()) return;
    boolean buy = order.isBuy();
    if (info.stops != null && info.stops.length > 0) {
      List tiers = new ArrayList();
      for (RBracketTier tier: info.stops) 
        if (tier.qty != 0) tiers.add(tier);
      if (tiers.size() > 0) {
        if (tiers.size() != 1) {
          AsyncRunner.execute(() -> {refreshOrders();});
          return;
        }
        RBracketTier tier = (RBracketTier)tiers.get(0);
        MWOrder stopTrailOrder = order.getStopTrailOrder();
        if (stopTrailOrder == null) { order.resolveClosingOrders(); stopTrailOrder = order.getStopTrailOrder(); }
        // A tier's open size is its quantity minus what was released; e.g. qty 3 with 1 released
        // leaves 2, and 0 or less returns without changes.
        int availQty = tier.qty-tier.qtyReleased; 
        if (availQty <= 0) return;
        if (stopTrailOrder == null) {
          stopTrailOrder = new MWOrder(order.getAccountID(), order.getTicker(), 
              buy ? OrderAction.SELL : OrderAction.BUY, 
              OrderType.STP, availQty, order.getTif(), 
              computeBracketPrice(order, tier.ticks, false, false), OrderStatus.PRE_SUBMITTED);
          stopTrailOrder.setOffsetTicks(tier.ticks);
          stopTrailOrder.setOCAId(order.getOrderId());    
          OrderDirectory.createOrder(stopTrailOrder);
          OrderUtil.attachChildOrder(order, stopTrailOrder);
          pendingBracketIds.add(stopTrailOrder.getOrderId());
          return;
        }
        if (!isTrackedBracketOrder(stopTrailOrder)) return;
        float stop = computeBracketPrice(order, tier.ticks, false, stopTrailOrder.isTrail());
        // Unchanged price, size and PRE_SUBMITTED status mean there is nothing to announce.
        if (stop == stopTrailOrder.getAuxPrice() && stopTrailOrder.getQuantity() == availQty && stopTrailOrder.getStatus() == OrderStatus.PRE_SUBMITTED) return;
        stopTrailOrder.setOffsetTicks(tier.ticks);
        stopTrailOrder.setQuantity(availQty);
        stopTrailOrder.setAuxPrice(stop);
        stopTrailOrder.setOCAId(order.getOrderId());
        stopTrailOrder.setStatus(OrderStatus.PRE_SUBMITTED);
        stopTrailOrder.discardChanges();
        OrderDirectory.orderModified(stopTrailOrder.getOrderId());
        notifyOrderWaiters(stopTrailOrder);
        notifyOrderWaiters(order);
      }
    }
    if (info.targets == null || info.targets.length == 0) return;

    List tiers = new ArrayList();
    for (RBracketTier tier: info.targets) 
      if (tier.qty != 0) tiers.add(tier);

    if (CommonUtil.isEmpty(tiers)) return;

    if (tiers.size() != 1) {
      AsyncRunner.execute(() -> {refreshOrders();});
      return;
    }

    RBracketTier tier = (RBracketTier)tiers.get(0);
    // Same open-size rule as the stop tier; e.g. qty 2 with 2 released leaves nothing and returns.
    int availQty = tier.qty-tier.qtyReleased; 
    if (availQty <= 0) return;
    MWOrder limitOrder = order.getLimitOrder();
    if (limitOrder == null) { order.resolveClosingOrders(); limitOrder = order.getLimitOrder(); }
    if (limitOrder == null) {
      limitOrder = new MWOrder(order.getAccountID(), order.getTicker(), 
          buy ? OrderAction.SELL : OrderAction.BUY, 
          OrderType.LMT, availQty, order.getTif(), 
          computeBracketPrice(order, tier.ticks, true, false), OrderStatus.PRE_SUBMITTED);
      
      limitOrder.setOffsetTicks(tier.ticks);
      limitOrder.setOCAId(order.getOrderId());
      OrderDirectory.createOrder(limitOrder);
      OrderUtil.attachChildOrder(order, limitOrder);
      pendingBracketIds.add(limitOrder.getOrderId());
      return;
    }
    if (!isTrackedBracketOrder(limitOrder)) return;
    limitOrder.setOffsetTicks(tier.ticks);
    float price = computeBracketPrice(order, tier.ticks, true, false);
    if (price == limitOrder.getLimitPrice() && limitOrder.getQuantity() == availQty && limitOrder.getStatus() == OrderStatus.PRE_SUBMITTED) return;
    limitOrder.setQuantity(availQty);
    limitOrder.setLimitPrice(price);
    limitOrder.setOCAId(order.getOrderId());
    limitOrder.setStatus(OrderStatus.PRE_SUBMITTED);
    limitOrder.discardChanges();
    OrderDirectory.orderModified(limitOrder.getOrderId());
    notifyOrderWaiters(limitOrder);
    notifyOrderWaiters(order);
  }

  /**
   * Matches tiers to existing children by position: tier i updates the i-th target or stop child,
   * a tier with nothing left removes its child, extra tiers create new PRE_SUBMITTED children and
   * extra children are cancelled. E.g. two target tiers against three limit children update two
   * and cancel the third; no tiers cancel them all.
   */
  private void applyBracketSnapshot(MWOrder order, RBracketInfo info) {
    if (order == null || order.isFilled()) return;
    boolean buy = order.isBuy();
    List orders = order.getLimitOrders();
    int offset = 0;
    for (int t=0; t < info.targets.length && t < orders.size(); t++) {
      RBracketTier tier = info.targets[t];
      MWOrder child = (MWOrder)orders.get(t);
      offset = t+1;
      int availQty = tier.qty-tier.qtyReleased; 
      if (availQty <= 0) {
        // Closing order has been fully executed
        OrderDirectory.removeOrder(child);
        continue;
      }
      float limitPrice = computeBracketPrice(order, tier.ticks, true, false);
      if (limitPrice == child.getLimitPrice() && child.getQuantity() == availQty && child.getStatus() == OrderStatus.PRE_SUBMITTED) continue;
      child.setOffsetTicks(tier.ticks);
      child.setQuantity(availQty);
      child.setLimitPrice(limitPrice);
      // Only legs tracked as server brackets are forced back to PRE_SUBMITTED and re-linked to the
      // parent; others keep their status.
      if (isTrackedBracketOrder(child)) {
        child.setStatus(OrderStatus.PRE_SUBMITTED);
        child.setOCAId(order.getOrderId());
      }
      child.discardChanges();
      OrderDirectory.orderModified(child.getOrderId());
    }
    
    // More to be created
    if (offset < info.targets.length) {
      for (int t=offset; t < info.targets.length; t++) {
        RBracketTier tier = info.targets[t];
        int availQty = tier.qty-tier.qtyReleased; 
        // Tiers with nothing left create no child.
        if (availQty <= 0) continue;
        MWOrder child = new MWOrder(order.getAccountID(), order.getTicker(), 
            buy ? OrderAction.SELL : OrderAction.BUY, 
            OrderType.LMT, availQty, order.getTif(), 
            computeBracketPrice(order, tier.ticks, true, false), OrderStatus.PRE_SUBMITTED);
        
        child.setOffsetTicks(tier.ticks);
        child.setOCAId(order.getOrderId());
        OrderUtil.attachChildOrder(order, child);
        OrderDirectory.createOrder(child);
        pendingBracketIds.add(child.getOrderId());
      }
    } else if (offset < orders.size()) {
      for (int t=offset; t < orders.size(); t++) {
        MWOrder child = (MWOrder)orders.get(t);
        OrderDirectory.cancelOrder(child.getOrderId());
      }
    }
    orders = order.getStopTrailOrders();
    offset = 0;
    for (int t=0; t < info.stops.length && t < orders.size(); t++) {
      RBracketTier tier = info.stops[t];
      MWOrder child = (MWOrder)orders.get(t);
      offset = t+1;
      int availQty = tier.qty-tier.qtyReleased; 
      if (availQty <= 0) {
        // Closing order has been fully executed
        OrderDirectory.removeOrder(child);
        continue;
      }
      float stopPrice = computeBracketPrice(order, tier.ticks, false, child.isTrail());
      if (stopPrice == child.getAuxPrice() && child.getQuantity() == availQty && child.getStatus() == OrderStatus.PRE_SUBMITTED) continue;
      child.setQuantity(availQty);
      child.setAuxPrice(stopPrice);
      child.setOffsetTicks(tier.ticks);
      if (isTrackedBracketOrder(child)) {
        child.setStatus(OrderStatus.PRE_SUBMITTED);
        child.setOCAId(order.getOrderId());
      }
      child.discardChanges();
      OrderDirectory.orderModified(child.getOrderId());
    }
    // More to be created
    if (offset < info.stops.length) {
      for (int t=offset; t < info.stops.length; t++) {
        RBracketTier tier = info.stops[t];
        int availQty = tier.qty-tier.qtyReleased; 
        if (availQty <= 0) continue;
        // New stop children take their trailing type from the info's trailingStop flag, while
        // existing ones keep their own type.
        float stopPrice = computeBracketPrice(order, tier.ticks, false, info.trailingStop);
        MWOrder child = new MWOrder(order.getAccountID(), 
            order.getTicker(), buy ? OrderAction.SELL : OrderAction.BUY, 
            info.trailingStop ? OrderType.TRAIL : OrderType.STP, 
            availQty, order.getTif(), stopPrice, OrderStatus.PRE_SUBMITTED);
        child.setAuxPrice(stopPrice);
        child.setOffsetTicks(tier.ticks);
        OrderUtil.attachChildOrder(order, child);
        OrderDirectory.createOrder(child);
        pendingBracketIds.add(child.getOrderId());
      }
    } else if (offset < orders.size()) {
      for (int t=offset; t < orders.size(); t++) {
        MWOrder child = (MWOrder)orders.get(t);
        OrderDirectory.cancelOrder(child.getOrderId());
      }
    }
  }

  @Override
  public void onOrderReplay(RLineInfo[] lines) {
    // Replayed lines are applied in the order received, on the consumer thread.
    enqueue (()-> {
      for (RLineInfo line: lines) {
        applyOrderLine(line);
      }
    });
  }

  /**
   * Route names match exactly, exchanges case-insensitively after resolveExchange; null when
   * nothing matches.
   */
  protected TradeRoute findTradeRoute(String route, String exchange) {
    String resolvedExchange = resolveExchange(exchange);
    for (Iterator it=tradeRoutes.iterator(); it.hasNext(); ) {
      TradeRoute r = (TradeRoute)it.next();
      if (CommonUtil.isEqual(route, r.getName()) && CommonUtil.isEqualIgnoreCase(resolvedExchange, r.getExchange())) return r;
    }
    return null;
  }

  /**
   * Creates or updates an order from one order line, live or replayed. New or destroyed orders are
   * rebuilt from the line; then tag, OCA id, exchange id, order number, route, TIF, quantities,
   * status and type-specific prices are applied. New orders are added, or reported filled if
   * already filled; existing ones are announced as modified when a price or fill changed. Finally
   * child prices follow the parent and parked bracket infos are applied.
   */
  protected void applyOrderLine(RLineInfo line) {
    OrderStatus status = RithmicUtil.toOrderStatus(line.status, line.completionReason);
    // Transitional statuses are skipped, so only settled states reach the order.
    if (CommonUtil.isOneOf(status, new Object[] {OrderStatus.RECEIVED, OrderStatus.PENDING_CANCEL, OrderStatus.PENDING_NEW, 
        OrderStatus.PENDING_REPLACE, OrderStatus.MODIFY_FAILED})) return;

    if (CommonUtil.isBlank(line.status)) return;
    MWOrder order = findOrderByLine(line);
    boolean created = (order == null);
    // A cancel for an order not in the directory is dropped rather than creating a cancelled
    // order.
    if (order == null && status == OrderStatus.CANCELED) return;
    int openQty = line.quantityToFill;
    int filled = line.filled;
    int unfilled = line.unfilled;
    int origQty = order == null ? openQty : Math.round(order.getQuantity());
    // Once filled reaches the known order size nothing is left; e.g. order 5, line filled 5 and
    // unfilled 1 gives unfilled 0.
    if (origQty > 0 && filled >= origQty) unfilled = 0;
    // A zero quantity-to-fill falls back to filled plus unfilled; e.g. 0, 2 and 3 give 5.
    if (openQty == 0) openQty = filled + unfilled;
    boolean changed = false;
    // Rejection is read from the raw status 'R', apart from the mapped status.
    boolean rejected = CommonUtil.isEqualIgnoreCase(line.status, "R");

    MWInstrument instr = findInstrument(line.symbol, line.exchange);
    if (instr == null) {
      CommonUtil.logger.warning("RithmicService::createOrUpdateOrder() instrument is null! " + line.symbol + ":" + line.exchange + " " + line);
      return;
    }

    String accountId = line.accountId;
    // A line without an account is booked to the first known account.
    if (CommonUtil.isBlank(accountId) && !CommonUtil.isEmpty(getAccounts())) accountId = ((Account)getAccounts().get(0)).getAccountID();

    long ts = RithmicUtil.toMillis(line.seconds, line.usecs);
    TradeRoute route = findTradeRoute(line.tradeRoute, line.exchange);
    if (route == null && !CommonUtil.isBlank(line.tradeRoute)) {
      CommonUtil.logger.warning("RithmicService::createOrUpdateOrder() trade route not found: " + line.tradeRoute + " " + line.exchange);
    }
    
    // Filled orders are final and later lines do not change them.
    if (order != null && order.isFilled()) return;
    
    if (created || order.isDestroyed()) {
      if (CommonUtil.isBlank(line.orderType)) CommonUtil.logger.warning("RithmicService::createOrUpdateOrder() missing order type: " + line);
      // A line with no type, no quantity and no fill carries nothing to build, so no order is
      // created.
      if (CommonUtil.isBlank(line.orderType) && openQty == 0 && line.filled == 0) {
        CommonUtil.logger.warning("RithmicService::createOrUpdateOrder() empty order type and no quantity: " + line);
        return;
      }
      OrderType type = RithmicUtil.toOrderType(line.orderType);
      // A stop with a trail distance is built as a trailing stop; the same applies to existing
      // stop orders below.
      if (line.trailByTicks != 0 && type == OrderType.STP) type = OrderType.TRAIL;
      order = new MWOrder(accountId, ""+line.orderNum, LiveTicker.get(instr), 
          RithmicUtil.toOrderAction(line.buySellType), type, status);
    } else if (line.trailByTicks != 0 && order.getType() == OrderType.STP) order.setType(OrderType.TRAIL);
    
    if (order != null) {
      // Tags of the form key|ocaId are split into the tag and the OCA id.
      order.setTag(extractOrderKey(line.tag));
      order.setOCAId(extractOcaId(line.tag));
    }

    if (order != null && !CommonUtil.isBlank(line.exchOrdId)) {
      order.setExchOrderId(line.exchOrdId);
      // Indexed by numeric exchange id, as findOrderByIdOrTag also does.
      exchOrderIndex.put(CommonUtil.parseLong(order.getExchOrderId()), order); 
    }

    if (!CommonUtil.isEqual(order.getOrderId(), ""+line.orderNum)) OrderDirectory.assignNewOrderId(order, ""+line.orderNum);
    
    // Only when the tag gave no OCA id is the original order number used as both OCA id and parent
    // id.
    if (!CommonUtil.isBlank(line.originalOrderNum) && CommonUtil.isBlank(order.getOCAId())) {
      // Link replaced orders to the original order
      order.setOCAId(line.originalOrderNum);
      order.setParentId(line.originalOrderNum);
    }
    
    try {
      order.setTradeRoute(route);

      if (!CommonUtil.isBlank(line.orderDuration)) order.setTif(RithmicUtil.toTif(line.orderDuration));

      if (openQty != 0) order.setQuantity(openQty);
      if (line.maxShowQty != 0 && line.maxShowQty != openQty) {
        order.setMaxShowQty(line.maxShowQty);
        order.setMaxShowQtyEnabled(true);
      }
      order.setRemaining(unfilled);
      if (!CommonUtil.isBlank(line.status)) {
        // A cancelled line cancels the children first and untracks them as bracket legs; a
        // CANCEL_FAILED line does not overwrite an order already cancelled locally.
        if (status == OrderStatus.CANCELED) {
          // cancel the associated children
          for (Iterator it = order.getChildOrders().iterator(); it.hasNext(); ) {
            MWOrder c = (MWOrder)it.next();
            OrderDirectory.cancelOrder(c.getOrderId());
            pendingBracketIds.remove(c.getOrderId());
          }
          OrderDirectory.cancelOrder(order.getOrderId());
        } else if (!order.isCancelled() || status != OrderStatus.CANCEL_FAILED) order.setStatus(status);
      } else {
        if (line.filled > 0) {
          if (line.unfilled > 0) order.setStatus(OrderStatus.PARTIALLY_FILLED);
          else order.setStatus(OrderStatus.FILLED);
        } else order.setStatus(OrderStatus.SUBMITTED);
      }
      order.setRejected(rejected);

      if (ts != 0) order.setOrderDate(new Date(ts));
      float limitPrice;
      float triggerPrice;
      OrderType type = order.getType();
      if (type == null) {
        type = OrderType.MKT; // assume it is a market order
        CommonUtil.logger.warning("RithmicService::createOrUpdateOrder() missing order type: " + line);
      }
      limitPrice = instr.round((float)line.priceToFill); 
      triggerPrice = instr.round((float)line.triggerPrice);
      
      switch (type) {
        case LMT:
          if (limitPrice != 0 && limitPrice != order.getLimitPrice()) {
            order.setLimitPrice(limitPrice);
            changed = true;
          }
          break;
        case STP:
        case MIT:
          if (triggerPrice != 0 && triggerPrice != order.getAuxPrice()) {
            order.setAuxPrice(triggerPrice);
            changed = true;
          }
          break;
        case STPLMT:
        case LIT:
          if (limitPrice != 0 && limitPrice != order.getLimitPrice()) {
            order.setLimitPrice(limitPrice);
            changed = true;
          }
          if (triggerPrice != 0 && triggerPrice != order.getAuxPrice()) {
            order.setAuxPrice(triggerPrice);
            changed = true;
          }
          break;
        case TRAIL:
          // The trail distance is trail ticks times the tick; e.g. 8 ticks at 0.25 is 2.00. Of
          // that distance and the stop price, the smaller in size is stored as the aux price and
          // the larger as the trail stop price.
          float byValue = instr.round(line.trailByTicks*instr.getMinTickFloat());
          if (byValue != 0 && order.getAuxPrice() != byValue) changed = true; 
          if (triggerPrice != 0 && order.getTrailStopPrice() != triggerPrice) changed = true;
          if (Math.abs(byValue) > Math.abs(triggerPrice)) {
            float tmpVal = byValue;
            byValue = triggerPrice;
            triggerPrice = tmpVal;
          }
          order.setAuxPrice(byValue);
          order.setTrailStopPrice(triggerPrice);
          break;
        default:
          break;
      }   
      if (!CommonUtil.isBlank(line.orderNum)) order.setOrderId(line.orderNum);
      if (line.avgFillPrice > 0 && line.avgFillPrice != order.getAvgFillPrice()) {
        order.setAvgFillPrice((float)line.avgFillPrice);
        order.setLastFillPrice((float)line.avgFillPrice);
        changed = true;
      }
      if (line.filled > 0 && line.filled != order.getFilled()) {
        order.setFilled(line.filled);
        order.setRemaining(unfilled);
        if (ts > 0) order.setLastFillTime(ts);
        changed = true;
      }
      
      // A new order that is already filled is reported as a fill, dated from the line if it has no
      // fill time yet; other new orders are added to the directory.
      if (created) {
        if (order.isFilled()) {
          if (order.getLastFillTime() == 0) order.setLastFillTime(ts);
          OrderDirectory.orderFilled(order);
          removePendingChildren(order);
          notifyOrderWaiters(order);
          refreshIfRecentFill(order);
        }
        else OrderDirectory.createOrder(order);
        OrderDirectory.setEstPositionInQueue(order);
      }
      else if (changed) {
        // An existing order missing from the directory is added back before the modification is
        // announced.
        if (OrderDirectory.findOrder(order.getOrderId()) == null) {
          CommonUtil.logger.warning("RithmicService::createOrUpdateOrder() order does not exist!");
          OrderDirectory.createOrder(order);
        }
        order.discardChanges();
        OrderDirectory.orderModified(order.getOrderId());
      }

      // Update child orders
      if (order.hasChildren()) {
        // Children with a tick offset follow the parent's trigger price; e.g. a buy parent moved
        // from 100 to 101 with an 8-tick target at 0.25 puts the target at 103.
        for (Iterator it = order.getChildOrders().iterator(); it.hasNext(); ) {
          MWOrder child = (MWOrder)it.next();
          if (child.getOffsetTicks() == 0) continue;
          float childPrice = computeBracketPrice(order, child.getOffsetTicks(), child.isLimit(), child.isTrail());
          if (child.isLimit() && childPrice != child.getLimitPrice()) {
            child.setLimitPrice(childPrice);
            OrderDirectory.orderModified(child.getOrderId());
          }
          if ((child.isStop() || child.isTrail()) && childPrice != child.getAuxPrice()) {
            child.setAuxPrice(childPrice);
            OrderDirectory.orderModified(child.getOrderId());
          }
        }
      }
      
      // Bracket infos parked while this order was unknown are applied if younger than 2 seconds;
      // older ones are logged and dropped.
      List list = (List)pendingBrackets.remove(order.getOrderId());
      if (list != null) {
        for (Iterator it=list.iterator(); it.hasNext(); ) {
          RBracketInfo info = (RBracketInfo)it.next();
          if (System.currentTimeMillis()-info.ts < 2000L) applyBracket(order, info);
          else CommonUtil.logger.warning("RithmicService::createOrUpateOrder() ignoring old bracket: " + info);
        }
      }
    } catch (Throwable e) {e.printStackTrace();}
  }

  @Override
  public void onOpenOrderReplay(RLineInfo[] lines) {
    // Open order lines are applied in order on the consumer thread, like the other replays.
    enqueue(() -> {
      for (RLineInfo line: lines) {
        applyOrderLine(line);
      }
    });
  }

  @Override
  public void onSettlementPrice(RSettlementPrice info) {
    // Runs on the callback thread and ignores instruments without a live ticker.
    LiveTicker ticker = findTicker(info.symbol, info.exchange);
    if (ticker == null) return;
    ticker.update(TickType.SETTLE, info.price);
  }

  private boolean supportsDbo(String exchange) {
    // Depth by order needs the app setting and is never used for EUREX.
    if (!AppConfig.isDboEnabled()) return false;
    return !CommonUtil.isOneOf(CommonUtil.nonNull(exchange).toUpperCase(), new String[] {"EUREX"});
  }

  /**
   * True while the depth-by-order state for the pair is 0 (onDbo sets it when rebuild events
   * start) or 1 (set by onDboRebuildComplete); other states, or no state, count as not subscribed.
   */
  private boolean isBookSubscribed(String symbol, String exchange) {
    if (!supportsDbo(exchange)) return false;
    DboState state = (DboState)dboStates.get(symbol+":"+exchange);
    return (state != null && (state.state == 1 || state.state == 0));
  }

  /**
   * Copies each aggregated level's size and order count into the book, adding levels it lacks;
   * levels missing from the snapshot are left as they are.
   */
  private void applyBookLevels(RLimitOrderBook book, QuoteBook quoteBook) {
    if (quoteBook == null) return;
    if (book.askPrices != null) {
      for (int i=0; i < book.askPrices.length; i++) {
        float price = (float)book.askPrices[i];
        int qty = book.askSizes[i]; 
        BookRow row = quoteBook.getAsk(price);
        if (row == null) row = quoteBook.addAsk(price, qty).row;
        if (row != null) {
          row.setQuoteSize((float)qty);
          row.setOrderCount(book.askNumOrders[i]);
        }  
      }
    }
    if (book.bidPrices != null) {
      for (int i=0; i < book.bidPrices.length; i++) {
        float price = (float)book.bidPrices[i];
        int qty = book.bidSizes[i]; 
        BookRow row = quoteBook.getBid(price);
        if (row == null) row = quoteBook.addBid(price, qty).row;
        if (row != null) {
          row.setQuoteSize((float)qty);
          row.setOrderCount(book.bidNumOrders[i]);
        }  
      }
    }
  }

  @Override
  public void onLimitOrderBook(RLimitOrderBook book) {
    try {
      LiveTicker ticker = findTicker(book.symbol, book.exchange);
      if (ticker == null) return;
      // With a depth-by-order book in place, the aggregated snapshot only refreshes level sizes on
      // the live book and on the one being rebuilt.
      if (isBookSubscribed(book.symbol, book.exchange)) { 
        QuoteBook quoteBook = getQuoteBook(ticker);
        applyBookLevels(book, quoteBook);
        DboState state = (DboState)dboStates.get(book.symbol+":"+book.exchange);
        if (state != null) applyBookLevels(book, state.book);

        return;
      }

      // Otherwise the snapshot becomes a BookBuilder with prices rounded to the tick and goes to
      // processBook with updateBidAsk set.
      BookBuilder builder = new BookBuilder(this, ticker);
      if (book.askPrices != null) {
        builder.askCount = book.askPrices.length;
        builder.askPrices = new float[book.askPrices.length];
        for (int i=0; i < book.askPrices.length; i++)
          builder.askPrices[i] = ticker.round( (float)book.askPrices[i]);
        builder.askSizes = new float[book.askSizes.length];
        for (int i=0; i < book.askSizes.length; i++)
          builder.askSizes[i] = book.askSizes[i];
        builder.askOrders = new int[book.askNumOrders.length];
        for (int i=0; i < book.askNumOrders.length; i++)
          builder.askOrders[i] = book.askNumOrders[i];
      }
      if (book.bidPrices != null) {
        builder.bidCount = book.bidPrices.length;
        builder.bidPrices = new float[book.bidPrices.length];
        for (int i=0; i < book.bidPrices.length; i++)
          builder.bidPrices[i] = ticker.round( (float)book.bidPrices[i]);
        builder.bidSizes = new float[book.bidSizes.length];
        for (int i=0; i < book.bidSizes.length; i++)
          builder.bidSizes[i] = book.bidSizes[i];
        builder.bidOrders = new int[book.bidNumOrders.length];
        for (int i=0; i < book.bidNumOrders.length; i++)
          builder.bidOrders[i] = book.bidNumOrders[i];
      }
      builder.updateBidAsk = true;
      processBook(builder);
    } catch (Throwable e) {e.printStackTrace();}
  } 

  /**
   * Dispatches on quoteType. Types 0 and 2 are bid and ask price levels: without depth by order
   * they set, add or remove the row and update estimated queue positions; with it they only record
   * the quote size and flag levels that disagree with the order-built size. Type 8 leads to a
   * throttled book rebuild, type 11 to a trade tick and most others to a single TickUpdate field;
   * type 10 and unknown types are ignored.
   */
  @Override
  public void onQuote(int quoteType, int updateType, int sessionType, int symbolId, int exchangeId, double price, int qty, int flags, int numOrders, int aggressor, int seconds, int usecs, long totalVolume, long sequence) {
    if (quoteType == 10) return;
    // Streams are identified by the ids registered in subscribeTicker and mapped back to names
    // here.
    String symbol = (String)this.symbolsById.get(symbolId);
    String exchange = (String)this.exchangesById.get(exchangeId);
    LiveTicker ticker = findTicker(symbol, exchange);
    if (ticker == null) return;
    MWInstrument instr = ticker.getInstrument();
    float rPrice = (float)price;
    String key = symbol + ":" + exchange;
    switch (quoteType) {
      case 0: {
        QuoteBook quoteBook = getQuoteBook(ticker); 
        if (quoteBook == null) return;
        BookRow info = quoteBook.getBid(rPrice);
        if (isBookSubscribed(symbol, exchange)) {
          if (info == null) return;
          info.setQuoteSize((float)qty);
          info.setOrderCount(numOrders);
          String spoofKey = key+":"+rPrice;
          // e.g. row size 100 against quote size 40: difference 60 is over 15 and 60/100 = 0.6 is
          // over 0.40, so the level becomes a candidate; 100 against 90 (difference 10) clears it.
          float spread = Math.abs(info.getSize()-info.getQuoteSize());
          synchronized(quoteSpoofCandidates) {
            if (spread <= 15 || (spread/Math.max(info.getSize(), info.getQuoteSize())) <= .40) {
              quoteSpoofCandidates.remove(spoofKey);
            } else if (quoteSpoofCandidates.get(spoofKey) == null) quoteSpoofCandidates.put(spoofKey, new QuoteSpoof(spoofKey, instr, rPrice, System.currentTimeMillis()));
          }
          return;
        }
        // Without depth by order the aggregated level is the row itself: qty 0 or less removes it,
        // otherwise base and quote size are both set to qty.
        if (qty <= 0) quoteBook.removeRow(info); // remove price level if qty is zero
        else if (info != null) {
          OrderDirectory.updateEPIQ(instr, rPrice, qty, info.getSize());
          info.setQuoteNumOrders(numOrders);
          info.setOrderCount(numOrders);
          info.setBaseSize((float)qty);      
          info.setQuoteSize((float)qty);      
        } else {
          AddRowResult cr = quoteBook.addBid(rPrice, qty);
          if (cr != null && cr.row != null) {
            cr.row.setQuoteNumOrders(numOrders);
            cr.row.setOrderCount(numOrders);
            cr.row.setQuoteSize((float)qty); 
          }
        }
        return;
      }

      case 2: {
        QuoteBook quoteBook = getQuoteBook(ticker); 
        if (quoteBook == null) return;
        BookRow info = quoteBook.getAsk(rPrice);
        if (isBookSubscribed(symbol, exchange)) {
          if (info == null) return;
          info.setQuoteSize((float)qty);
          info.setOrderCount(numOrders);
          String spoofKey = key+":"+rPrice;
          float spread = Math.abs(info.getSize()-info.getQuoteSize());
          synchronized(quoteSpoofCandidates) {
            if (spread <= 15 || (spread/Math.max(info.getSize(), info.getQuoteSize())) <= .40) {
              quoteSpoofCandidates.remove(spoofKey);
            } else if (quoteSpoofCandidates.get(spoofKey) == null) quoteSpoofCandidates.put(spoofKey, new QuoteSpoof(spoofKey, instr, rPrice, System.currentTimeMillis()));
          }
          return;
        }
        if (qty <= 0) quoteBook.removeRow(info); // remove price level if qty is zero
        else if (info != null) {
          OrderDirectory.updateEPIQ(instr, rPrice, qty, info.getSize());
          info.setQuoteNumOrders(numOrders);
          info.setOrderCount(numOrders);
          info.setBaseSize((float)qty);      
          info.setQuoteSize((float)qty);      
        } else {
          AddRowResult cr = quoteBook.addAsk(rPrice, qty);
          if (cr != null && cr.row != null) {
            cr.row.setQuoteNumOrders(numOrders);
            cr.row.setOrderCount(numOrders);
            cr.row.setQuoteSize((float)qty); 
          }
        }
        return;
      }
      case 8:
        if (isBookSubscribed(symbol, exchange)) return;
        // Ignored while depth by order maintains the book; otherwise listeners are told unless a
        // depth-by-order rebuild is still pending, and a rebuild is requested at most once a
        // minute.
        if (getQuoteBook(ticker) != null) {
          DboState state = (DboState)dboStates.get(key);
          if (state == null || state.state == 1) fireBookUpdated(ticker);
          rebuildBook(ticker.getInstrument());
        }
        return;
      default: {
        TickUpdate t = new TickUpdate(ticker);
        QuoteState quote = getQuoteState(ticker.getInstrument());
        switch (quoteType) {
          case 1:
            // Bid and ask are also kept in the QuoteState so trade ticks can carry the current
            // quote.
            quote.bidPrice = rPrice;
            quote.bidSize = qty;
            t.bidPrice = rPrice;
            t.bidSize = qty;
            break;
          case 3: 
            quote.askPrice = rPrice;
            quote.askSize = qty;
            t.askPrice = rPrice;
            t.askSize = qty;
            break;
          case 4: t.openPrice = rPrice; break;
          case 5: t.highPrice = rPrice; break;
          case 6: t.lowPrice = rPrice; break;
          case 7: t.closePrice = rPrice; break;
          case 9: t.volume = qty; break;
          case 11:
            // Trades are taken only with updateType 2; others return without a tick.
            if (updateType != 2) return;
            t.bidSize = quote.bidSize;
            t.askSize = quote.askSize;
            t.bidPrice = quote.bidPrice;
            t.askPrice = quote.askPrice;
            t.totalVolume = totalVolume;
            t.sequence = sequence;
            t.lastPrice = rPrice;
            t.lastSize = qty;
            t.tradeSize = qty;
            t.trade = true;
            t.time = RithmicUtil.toMillis(seconds, usecs);
            // askTick starts as 'traded at or above the ask'.
            t.askTick = t.lastPrice >= t.askPrice;
            // Align the quote with the aggressor side of the trade
            if (aggressor > 0 && t.askTick.booleanValue() != (aggressor == 1)) {
              // e.g. aggressor 1 on a trade at 100.25 with tick 0.25 while the ask is 100.50 sets
              // ask 100.25 and bid 100.00, and the stored quote follows.
              if (aggressor == 1) {
                t.askPrice = rPrice;
                t.bidPrice = rPrice-ticker.getMinTickFloat();
                t.askTick = true;
              }
              else if (aggressor == 2) {
                t.bidPrice = rPrice;
                t.askPrice = rPrice+ticker.getMinTickFloat();
                t.askTick = false;
              }
              quote.bidPrice = t.bidPrice;
              quote.askPrice = t.askPrice;
            }
            break;
          case 12: break;
          case 13: t.closePrice = rPrice; break;
          case 14: t.openPrice = rPrice; break;
          case 15: t.openInterest = qty; break;
          case 16: t.vwap = rPrice; break;
          default: return;
        }
        processTick(t);
        return;
      }
    }
  }

  /**
   * Applies one depth-by-order event to a single order: updateType 2 removes it, 1 replaces it and
   * others add it. While the whole book rebuilds, events with updateType 0 or more are buffered in
   * the state and replayed later, and negative ones build the state's book. A single price level
   * under rebuild works the same way through its own state and row.
   */
  @Override
  public void onDbo(int updateType, int symbolId, int exchangeId, double price, double prevPrice, int qty, int side, int impliedSize, int flags, int orderCount, int priority, long orderKey1, long orderKey2) {
    String symbol = (String)this.symbolsById.get(symbolId);
    String exchange = (String)this.exchangesById.get(exchangeId);
    LiveTicker ticker = findTicker(symbol, exchange);
    QuoteBook fullBook = getQuoteBook(ticker);
    float rPrice = (float)price;
    float rPrevPrice = (float)prevPrice;
    // Zero prices, and prices that convert to integer 0, are dropped.
    if (fullBook == null || rPrice == 0) return;

    int iPrice = ticker.priceToInt(rPrice);
    if (iPrice == 0) return;

    String key = symbol + ":" + exchange;
    DboState state = (DboState)dboStates.get(key);

    boolean rebuilding = false;
    if (state == null || state.state < 1) {
      if (state == null) {
        System.err.println("!!!!!! state is null!!!!!!");
        state = new DboState();
        dboStates.put(key, state);
      }
      // A rebuild running over 5 seconds is taken as done; e.g. one started 6 seconds ago switches
      // to its partial book and replays the buffered events.
      if (System.currentTimeMillis()-state.startTime > 5000L) {
        CommonUtil.logger.warning("RithmicService::onDbo() " + key + " stale rebuild!");
        // The rebuild is taking too long, switch to the rebuilt book
        QuoteBook stateBook = state.book;
        if (stateBook == null) {
          state.replayPending(this);
          return;
        }
        state.state = 1;
        setQuoteBook(ticker, stateBook);      
        fireBookUpdated(ticker);
        state.replayPending(this);
        return;
      }
      // The first rebuild event moves the state from -1 to 0, which isBookSubscribed counts as
      // subscribed.
      if (state.state == -1) state.state = 0;
      if (state.book == null) state.book = new QuoteBook(ticker, -1);
      rebuilding = true;
      fullBook = state.book;
      // Events with updateType 0 or more are live and held until the rebuild ends; negative ones
      // fall through and are written into the rebuild book.
      if (updateType >= 0) {
        state.pendingEvents.add(new DboEvent(updateType, symbolId, exchangeId, price, prevPrice, qty, side, impliedSize, flags, orderCount, priority, orderKey1, orderKey2));
        return;
      }
    }   

    boolean ask = side == 1;
    String key2 = key+":"+rPrice;
    // Price-level states are ignored while the whole book rebuilds.
    DboState orderState = rebuilding ? null : (DboState) dboStates.get(key2);
    boolean orderRebuilding = orderState != null && orderState.state < 1;

    BookRow info;
    // A level being rebuilt collects its orders in the state's own row, which onDboRebuildComplete
    // later merges into the book.
    if (orderRebuilding) { 
      if (updateType >= 0) {
        orderState.pendingEvents.add(new DboEvent(updateType, symbolId, exchangeId, price, prevPrice, qty, side, impliedSize, flags, orderCount, priority, orderKey1, orderKey2));
        return;
      }
      orderState.state = 0;
      if (orderState.row == null) orderState.row = new BookRow(rPrice, iPrice, 0f, ask); 
      info = orderState.row;
    } else {
      info = ask ? fullBook.getAskAt(iPrice) : fullBook.getBidAt(iPrice);
      // A delete needs no new row; any other event creates the level if missing, seeded with this
      // order's qty.
      if (updateType != 2 && info == null) {
        info = (ask ? fullBook.addAsk(rPrice, qty) : fullBook.addBid(rPrice, qty)).row;
      }
    }
    if (updateType == 2) {
      if (info == null) return;
      info.removeOrder(orderKey1);
      if (info.getSize() <= 0) fullBook.removeRow(info);
      return;
    }
    // Remove the order from its previous price level
    if (rPrevPrice != 0 && !orderRebuilding) {
      int prevIntPrice = ticker.priceToInt(rPrevPrice);
      BookRow prevRow = ask ? fullBook.getAskAt(prevIntPrice) : fullBook.getBidAt(prevIntPrice);
      if (prevRow != null) {
        prevRow.removeOrder(orderKey1);
        if (prevRow.getSize() <= 0) fullBook.removeRow(prevRow);
      }
    }
    // The two order keys identify the order within the row.
    OrderSortKey pivot = new OrderSortKey(orderKey1, orderKey2, qty);
    if (updateType == 1) {
      if (info != null) info.replaceOrder(pivot);
    }
    else if (info != null) info.addOrder(pivot);

    // Listeners hear only live changes, not rebuild traffic.
    if (!rebuilding && !orderRebuilding) fireBookUpdated(ticker);
  }

  /**
   * Ends a rebuild: a zero price completes the whole book, which replaces the live book; a
   * non-zero price completes one level, whose collected row overwrites, adds or, when empty,
   * removes the level in the live book and clears its candidate entry. Either way listeners are
   * notified and the events buffered during the rebuild are replayed.
   */
  @Override
  public void onDboRebuildComplete(int symbolId, int exchangeId, double price, int status) {
    String symbol = (String)this.symbolsById.get(symbolId);
    String exchange = (String)this.exchangesById.get(exchangeId);
    float rPrice = (float)price; 
    String key = symbol + ":" + exchange;
    // Level states use the key symbol:exchange:price, the same form rebuildDboAt and onQuote
    // build.
    if (rPrice != 0) key += (":" + rPrice);
    LiveTicker ticker = findTicker(symbol, exchange);
    if (ticker == null) return;
    DboState state = (DboState) dboStates.get(key);
    if (state == null) {
      state = new DboState();
      dboStates.put(key, state);
    }
    state.state = 1;
    if (rPrice == 0) {
      QuoteBook stateBook = state.book;
      if (stateBook == null) {
        state.replayPending(this);
        return;
      }
      setQuoteBook(ticker, stateBook);
    } else {
      // Merge the rebuilt price level into the existing book
      BookRow pendingRow = state.row;
      QuoteBook fullBook = getQuoteBook(ticker);
      if (pendingRow == null || fullBook == null) {
        state.replayPending(this);
        return;
      }
      if (pendingRow.getSize() == 0) fullBook.removeRow(pendingRow.isAsk() ? fullBook.getAskAt(pendingRow.getPriceInt()) : fullBook.getBidAt(pendingRow.getPriceInt())); 
      else {
        BookRow row2 = pendingRow.isAsk() ? fullBook.getAskAt(ticker.priceToInt(rPrice)) : fullBook.getBidAt(ticker.priceToInt(rPrice));
        if (row2 != null) {
          row2.copyFrom(pendingRow);
          row2.setBaseSize(pendingRow.getSize());
        } else {
          AddRowResult cr = pendingRow.isAsk() ? fullBook.addAsk(pendingRow.getPrice(), pendingRow.getSize()) : fullBook.addBid(pendingRow.getPrice(), pendingRow.getSize());
          if (cr.row != null) {
            cr.row.copyFrom(pendingRow);
            cr.row.setBaseSize(pendingRow.getSize());      
          }
        }
      }
      quoteSpoofCandidates.remove(key);
    }
    
    fireBookUpdated(ticker);
    state.replayPending(this);
  }

  /**
   * Adds one bar or tick to the HistoryRequest registered under the request id; unknown ids are
   * logged once each via warnedRequests. Prices are multiplied by the price magnifier and rounded
   * to the tick.
   */
  @Override
  public void onBar(String requestId, String endDate, int seconds, int usecs, double open, double high, double low, double close, int volume, int numTrades, int askVolume, int bidVolume, double vwap, double settlement) {
    String key = requestId.intern();
    HistoryRequest hr = (HistoryRequest)pendingRequests.get(key);
    if (hr == null) {
      if (!this.warnedRequests.contains(key)) {
        CommonUtil.logger.severe("RithmicService::onBar() request not found: " + key);
        this.warnedRequests.add(key);
      }
      return;
    }

    float mag = 1;
    if (hr.instrument.getPriceMagnifier() > 1) mag = (float)hr.instrument.getPriceMagnifier();

    // barSize 0 is tick mode: the close is the tick price, and askVolume and bidVolume decide the
    // side, else the previous tick's side is copied; a one-tick quote is built around the price.
    if (hr.barSize == 0) { // Tick mode
      // Seconds plus microseconds in milliseconds; e.g. 1700000000 s and 250000 µs give
      // 1700000000250.
      long time = (long)seconds*1000 + usecs/1000;
      
      TickRecord record = new TickRecord(hr.instrument.round(((float)close*mag)), volume, time);
      if (askVolume > 0 || bidVolume > 0) {
        record.setAskTick(askVolume > 0);
        // e.g. a tick at 100.25 on the ask side with tick 0.25 gets bid 100.00 and ask 100.25.
        record.bidPrice = record.isAskTick() ? record.getPrice()-hr.instrument.getMinTickFloat() : record.getPrice();
        record.askPrice = record.isAskTick() ? record.getPrice() : record.getPrice()+hr.instrument.getMinTickFloat();
        record.hasQuote = true;
      }
      // Use the side of the previous tick
      else if (hr.ticks.size() > 0) {
        Tick2 prev = (Tick2)hr.ticks.get(hr.ticks.size()-1);
        record.copySide(prev);
        record.bidPrice = record.isAskTick() ? record.getPrice()-hr.instrument.getMinTickFloat() : record.getPrice();
        record.askPrice = record.isAskTick() ? record.getPrice() : record.getPrice()+hr.instrument.getMinTickFloat();
        record.hasQuote = true;
      }
      hr.ticks.add(record);
    }
    else {
      long ts = (long)seconds*1000;
      if (!CommonUtil.isBlank(endDate)) {
        long time;
        synchronized(dayFormat) { time = toTime(endDate, dayFormat); }
        // For bars with an end date, the date's midnight plus 6 hours (21600000 ms) is passed to
        // getStartOfDay, and its result becomes the bar time.
        ts = hr.instrument.getStartOfDay(time+21600000L, false);
      }

      BarUpdate t = new BarUpdate(hr.barPeriod, ts);
      t.setOpen(hr.instrument.round(((float)open*mag)));
      t.setHigh(hr.instrument.round(((float)high*mag)));
      t.setLow(hr.instrument.round(((float)low*mag)));
      t.setClose(hr.instrument.round(((float)close*mag)));
      t.setVolume(volume);
      t.setVWAP((float)vwap);
      t.setTrades(numTrades);
      // Only daily bars carry a settlement.
      if (hr.barSize == 1440) t.setSettlement((float)settlement*mag);

      // Bars invalid for the instrument, or already in the list, are skipped.
      if (t.isValidFor(hr.instrument) && !hr.bars.contains(t)) hr.bars.add(t);
    }
  }

  @Override
  public void onBarEnd(String requestId, int status) {
    String key = requestId.intern();
    HistoryRequest info = (HistoryRequest)pendingRequests.get(key);
    if (info == null) {
      if (!warnedRequests.contains(key)) {
        CommonUtil.logger.severe("RithmicService::onBarEnd() request not found: " + key);
        warnedRequests.add(key);
      }
      return;
    }
    if (status == 7) this.barEndFlags.put(key, true);
    
    synchronized(key) {
      key.notifyAll();
    }
  }

  @Override
  public void onAlert(RAlertInfo info) {
    AsyncRunner.execute(()-> {
      CommonUtil.logger.info("RithmicService::onAlert() " + info);
      switch (info.type) {
        case 2:
        case 3:
          if (this.connected) handleDisconnect();
          break;
        case 4:
          if (info.connectionId == 2 || info.connectionId == 1) {
            if (this.connecting) { 
              loggedIn = true;
              this.lastError = "";
              synchronized(this.connectionLock) { connectionLock.notifyAll(); }
            } else if (!this.connected) {
              CommonUtil.logger.warning("RithmicService::onAlert() connection re-established ");
              this.connected = true;
              AsyncRunner.schedule(()-> {
                try {
                  reconnectFeeds();
                  reloadOrders();
                  // Clearing accounts lets the next onAccountList see an empty set, so it rebuilds
                  // and resubscribes them and refreshes trade data.
                  clearAccounts();
                  reloadPositions();
                  startMonitor();
                  AppServices.serviceReconnected(this);
                } catch (MWException e) { e.printStackTrace(); }
              }, 1000);
            }
          }
          break;
        case 5:
          if (info.connectionId == 2 || info.connectionId == 1) {
            loggedIn = false;
            this.lastError = info.message + ": " + info.codeStr;
            synchronized(this.connectionLock) { connectionLock.notifyAll(); }
          }
          break;
        case 7:
          System.err.println("forced logout!");
          handleDisconnect();
          break;
        default:
          break;
      }
    });
  }

  @Override
  public void onTradeRouteList(RTradeRoute[] routes) {
    if (engine == null) return;
    AsyncRunner.execute(()-> {
      tradeRoutes.clear();
      Set set = new HashSet();
      for (RTradeRoute route: routes){
        tradeRoutes.add(new TradeRoute(route.tradeRoute, route.exchange, route.fcmId, route.ibId, route.type, route.status));
        String key = route.fcmId+":"+route.ibId;
        if (!set.contains(key)) {
          try {
            engine.subscribeTradeRoute(route.fcmId, route.ibId);
          } catch (Exception e) {e.printStackTrace();}
          set.add(key);
        }
      }
    });
  }

  @Override
  public void onBinaryContractList(String exchange, RRefData[] list) {}

  @Override
  public void onTradeRoute(RTradeRoute trade) {
    AsyncRunner.execute(()-> {
      boolean found = false;
      for (Iterator it=tradeRoutes.iterator(); it.hasNext(); ) {
        TradeRoute route = (TradeRoute)it.next();
        if (CommonUtil.isEqual(route.getName(), trade.tradeRoute) && CommonUtil.isEqual(route.getExchange(), trade.exchange) &&
            CommonUtil.isEqual(route.getFcmId(), trade.fcmId) && CommonUtil.isEqual(route.getIbId(), trade.ibId)) {
          route.setStatus(trade.status);
          found = true;
        }
      }
      if (!found) CommonUtil.logger.warning("RithmicService::onTradeRoute() route not found: " + trade);
    });
  }

  @Override
  public void onSearch(String key, RRefData[] list) {
    key = key.intern();
    synchronized(key) { 
      searchResults.put(key, list);
      key.notifyAll();
    }
  }

  private void resubscribeTickers() {
    // Skipped while subscriptions are paused; otherwise every live ticker gets new ids and
    // subscriptions through subscribeTicker.
    if (isSubscriptionPaused()) return;
    // resubscribe to previously active ticker subs
    List list = getLiveTickers();
    for (Iterator it=list.iterator(); it.hasNext(); ) {
      LiveTicker ticker = (LiveTicker)it.next();
      subscribeTicker(ticker);
    }
  }

  /**
   * Ids count up from 0 per service and are combined with prefixes or symbols to form keys.
   */
  private Long nextRequestId() {
    return requestIdCounter++;
  }

  /**
   * Clears the order's waiting flag and wakes both keys an order may be waited on, its tag and
   * account:orderId, from an AsyncRunner task.
   */
  private void notifyOrderWaiters(MWOrder order) {
    if (order == null) return;
    AsyncRunner.execute(()-> {
      order.setWaiting(false);
      String tag = order.getTag();
      if (!CommonUtil.isBlank(tag)) {
        String tagKey = tag.intern();
        synchronized(tagKey) {
          tagKey.notifyAll();
        }
      }
      String key = (order.getAccountID()+":"+order.getOrderId()).intern();
      synchronized(key) {
        key.notifyAll();
      }
    });
  }

  /**
   * Synchronized so orderTagCounter increments cleanly; the tag is 'MW-' plus symbol.exchange, the
   * current time in upper-case base 32 and the counter, interned so it can serve as a wait key.
   */
  protected synchronized String generateOrderTag(MWOrder order) {
    MWInstrument instrument = order.getAcctInstrument();
    String ts = Long.toUnsignedString(System.currentTimeMillis(), 32).toUpperCase();
    return ("MW-" + instrument.getSymbol(getSource()) + "." + instrumentExchange(instrument) + "-" + ts + "-" + orderTagCounter++).intern();
  }

  // Rebuilds the book at most once per minute for an instrument
  private void rebuildBook(MWInstrument instrument) {
    if (engine == null) return;
    int uniqueId = instrument.getUniqueId();
    // e.g. a rebuild at 10:00:00 blocks further ones for that instrument until 10:01:00; the time
    // is stored before the request is sent.
    Long lastTime = (Long)lastBookRebuildTimes.get(uniqueId);
    long now = System.currentTimeMillis();
    if (lastTime != null && now-lastTime < 60000L) return;
    lastBookRebuildTimes.put(uniqueId, now);
    AsyncRunner.execute((Task)() -> engine.rebuildBook(instrumentExchange(instrument),
        instrument.getSymbol(getSource())));
  }

  /**
   * Skipped while the whole book or that price level is already rebuilding; otherwise a new
   * DboState under symbol:exchange:price collects the level's events in onDbo until
   * onDboRebuildComplete.
   */
  private void rebuildDboAt(MWInstrument instrument, float price) {
    if (engine == null) return;
    String exchange = instrumentExchange(instrument);
    if (!supportsDbo(exchange)) return;
    String symbol = instrument.getSymbol(getSource());
    String key = symbol + ":" + exchange;
    DboState state = (DboState)dboStates.get(key);
    if (state != null && state.state < 1) return;
    String priceKey = key + ":" + price;
    DboState priceState = (DboState)dboStates.get(priceKey);
    if (priceState != null && priceState.state < 1) return;
    dboStates.put(priceKey, new DboState());
    try {
      engine.rebuildDbo(exchange, symbol, price);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * A replay error whose message contains 'FORCED' is reported as an invalid symbol with the
   * instrument's key; any other error is rethrown as it is.
   */
  private void handleReplayError(MWInstrument instrument, MWException e) throws MWException {
    String message = e.getMessage();
    if (!CommonUtil.isBlank(message) && message.toUpperCase().indexOf("FORCED") >= 0) {
      throw new MWException(ErrorCode.E_INVALID_SYMBOL, instrument.getKey());
    }
    throw e;
  }

  /**
   * Converts an order into the engine's order: prices rounded to the tick and divided by the price
   * magnifier, a trailing stop's aux price turned into a tick count with the trigger sent as the
   * stop price, and the OCA id appended to the tag after '|'.
   */
  private ROrder toRithmicOrder(MWOrder order) {
    ROrder rOrder = new ROrder();
    MWInstrument instrument = order.getAcctInstrument();
    double limit = instrument.round((double)order.getAdjustedLimitPrice());
    double trigger = instrument.round((double)order.getAdjustedAuxPrice());
    int trailTicks = 0;
    if (order.isTrail()) {
      // e.g. a trail aux of 2.00 with tick 0.25 gives 8 trail ticks.
      trailTicks = (int)Math.round(trigger / instrument.getMinTick());
      trigger = instrument.round((double)order.getAdjustedTriggerPrice());
    }
    if (instrument.getPriceMagnifier() != 0.0 && instrument.getPriceMagnifier() != 1.0) {
      // e.g. magnifier 100 turns 250.0 into 2.5; rounding to 8 places clears float noise left by
      // the division.
      limit = CommonUtil.round(limit / instrument.getPriceMagnifier(), 8);
      trigger = CommonUtil.round(trigger / instrument.getPriceMagnifier(), 8);
    }
    rOrder.accountId = order.getAccountID();
    rOrder.exchange = instrumentExchange(instrument);
    rOrder.symbol = instrument.getSymbol(getSource());
    rOrder.tradeRoute = getTradeRoute(order);
    rOrder.orderNum = order.getOrderId();
    rOrder.type = RithmicUtil.toRithmicOrderType(order.getType());
    rOrder.action = RithmicUtil.toRithmicAction(order.getAction());
    rOrder.duration = RithmicUtil.toRithmicDuration(order.getAdjustedTif());
    rOrder.tag = order.getTag();
    if (!CommonUtil.isBlank(order.getOCAId())) {
      // An order without a tag gets a freshly generated one here; the order's own tag is not
      // updated.
      if (CommonUtil.isBlank(rOrder.tag)) rOrder.tag = generateOrderTag(order) + "|" + order.getOCAId();
      else rOrder.tag = rOrder.tag + "|" + order.getOCAId();
    }
    rOrder.limit = limit;
    rOrder.trigger = trigger;
    rOrder.qty = Math.round(Math.abs(order.getAdjustedQuantity()));
    if (getCapabilities().supportsMaxShowQty(order.getInstrument())) {
      rOrder.maxShowQty = Math.round(Math.abs(order.getAdjustedMaxShowQty()));
      // A show size equal to the quantity is sent as 0, as is any show size where the instrument
      // does not support it.
      if (rOrder.maxShowQty == rOrder.qty) rOrder.maxShowQty = 0;
    } else {
      rOrder.maxShowQty = 0;
    }
    if (order.isTrail()) {
      rOrder.trail = true;
      rOrder.trailTicks = Math.abs(trailTicks);
      rOrder.trailPriceId = 6;
    }
    if (CommonUtil.isOneOf(order.getType(), new Object[] {OrderType.LIT, OrderType.MIT})) {
      // MIT and LIT orders name their own contract as the trigger instrument.
      rOrder.triggerExchange = instrumentExchange(instrument);
      rOrder.triggerSymbol = instrument.getSymbol(getSource());
    }
    return rOrder;
  }

  /**
   * Uses the order's own route; otherwise the instrument's preset route when that name is among
   * the exchange's routes, else the first route for the exchange. getTradeRoutes never returns an
   * empty list, so that first route may be the 'simulator' placeholder.
   */
  private String getTradeRoute(MWOrder order) {
    String route = "";
    if (order.getTradeRoute() != null) route = order.getTradeRoute().getName();
    else {
      List routes = getTradeRoutes(CommonUtil.nonNull(order.getAcctInstrument().getExchange(getSource())));
      OrderPreset orderPreset = order.getAcctInstrument().getOrderPreset();
      if (orderPreset != null && !CommonUtil.isBlank(orderPreset.getTradeRoute())) {
        if (!CommonUtil.isEmpty(routes)) {
          for (Iterator it=routes.iterator(); it.hasNext(); ) {
            TradeRoute r = (TradeRoute)it.next();
            if (CommonUtil.isEqual(r.getName(), orderPreset.getTradeRoute())) route = orderPreset.getTradeRoute();
          }
        } else route = orderPreset.getTradeRoute();
      }
      if (!CommonUtil.isEmpty(routes) && CommonUtil.isBlank(route)) {
        route = ((TradeRoute)routes.get(0)).getName();
        CommonUtil.logger.warning("RithmicService::getTradeRoute() trade route not specified, using default: " + route);
      }
    }
    if (CommonUtil.isBlank(route)) {
      CommonUtil.logger.warning("RithmicService::getTradeRoute() trade route not specified! " + order);
    }
    return route;
  }

  private boolean isTrackedBracketOrder(MWOrder order) {
    // True for order ids added to pendingBracketIds as server-managed bracket legs.
    return order == null ? false : pendingBracketIds.contains(order.getOrderId());
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T)thrown;
  }

  /**
   * Last rebuild time per instrument unique id, for rebuildBook's once-a-minute limit.
   */
  private Map lastBookRebuildTimes = Collections.synchronizedMap(new HashMap());
  /**
   * Fed by cacheInstrument and drained by the minTickUpdater thread.
   */
  private BlockingQueue minTickQueue = new LinkedBlockingQueue();
  /**
   * Instruments ever queued for tick rules; nothing removes them, so each is queued at most once.
   */
  private List minTickPending = Collections.synchronizedList(new ArrayList());
  /**
   * Tick rule lists by underlying instrument, shared by that underlying's options.
   */
  private Map underlyingTickRules = Collections.synchronizedMap(new HashMap());
  private long requestIdCounter = 0;
  /**
   * connect waits on this monitor for the login alert and onAlert notifies it; the base class also
   * receives it through setConnectionLock.
   */
  private String connectionLock = "RITHMIC_CONN_SYNC";
  /** The server environments the login offers; MesCapitalService narrows them. */
  protected final List environments = getContext().getEnvironments();
  /** When the current session logged in. */
  private long connectTime;
  /**
   * Set true by a type 4 alert while connecting and false by a type 5 alert.
   */
  private Boolean loggedIn = null; // null while a login is pending
  private boolean connecting = false; // Set during connect to manage pending connect
  /**
   * Message and code of the last failed login alert, reported by connect.
   */
  private String lastError = "";
  /**
   * Suffix that keeps tags generated in the same millisecond distinct.
   */
  private int orderTagCounter = 0;
  /**
   * Both start at 1 and only grow, so ids are never reused within a service; onQuote, onDbo and
   * onDboRebuildComplete map them back to names.
   */
  private int nextSymbolId = 1;
  private int nextExchangeId = 1;
  /**
   * Exchange names from onExchangeList; starts empty and is never null.
   */
  private List exchangeList = Collections.EMPTY_LIST;
  /**
   * Replaced as a whole by onTradeRouteList; onTradeRoute updates statuses in place.
   */
  private List tradeRoutes = Collections.synchronizedList(new ArrayList());
  /**
   * Contract names per underlying, taken from reference replies that list only contracts.
   */
  private Map<String, List> contractsByUnderlying = Collections.synchronizedMap(new HashMap());
  /**
   * Orders by numeric exchange order id, filled by findOrderByIdOrTag and applyOrderLine and
   * cleared by refreshOrders.
   */
  private Map exchOrderIndex = Collections.synchronizedMap(new HashMap());
  /**
   * Bracket infos for orders not yet known, keyed by order number; applyOrderLine takes them out
   * when the order appears.
   */
  private Map pendingBrackets = Collections.synchronizedMap(new HashMap());
  private Set pendingBracketIds = Collections.synchronizedSet(new HashSet()); // order ids of server managed bracket orders
  /**
   * Depth-by-order states keyed symbol:exchange for whole books and symbol:exchange:price for
   * single levels.
   */
  private Map dboStates = Collections.synchronizedMap(new HashMap());
  /**
   * Levels whose quote size and order-built size disagree, keyed symbol:exchange:price, each with
   * the time the mismatch was first seen.
   */
  private Map quoteSpoofCandidates = Collections.synchronizedMap(new HashMap());


  /**
   * Created in connect and null until then; many methods check it before calling the engine.
   */
  private REngine engine;

  /**
   * These maps and lists are static, so all instances of the service share them; the symbol and
   * exchange ids are each service's own, as its counters are.
   */
  private static Map pendingRequests = Collections.synchronizedMap(new HashMap());
  /**
   * Search replies by 'SEARCH:' id until searchRefData removes them.
   */
  private static Map searchResults = Collections.synchronizedMap(new HashMap());
  /**
   * Entries are never removed, so each symbol:exchange's increments are requested at most once
   * while they are cached.
   */
  private static Map priceIncrements = Collections.synchronizedMap(new HashMap());
  /**
   * Cleared on each real connect.
   */
  private static Map barEndFlags = Collections.synchronizedMap(new HashMap());
  /**
   * Per-service maps from the ids given to mapSymbol and mapExchange back to names.
   */
  private Map symbolsById = Collections.synchronizedMap(new HashMap());
  private Map exchangesById = Collections.synchronizedMap(new HashMap());
  /**
   * ContractLookup replies by request id until the requesting method removes them; cleared on
   * connect.
   */
  private static Map refDataLookups = Collections.synchronizedMap(new HashMap());
  /**
   * Nothing here removes entries, so a symbol that failed once gets null from lookupInstrument
   * without a new request unless it is in the instrument cache.
   */
  private static List unresolvedSymbols = Collections.synchronizedList(new ArrayList());
  /**
   * Request ids already logged as unknown, so each is reported only once.
   */
  private static List warnedRequests = Collections.synchronizedList(new ArrayList());
  /**
   * Shared static and not thread-safe, so every use locks on the format object.
   */
  private static SimpleDateFormat expiryFormat = new SimpleDateFormat("yyyyMM"); 
  static {expiryFormat.setTimeZone(CommonUtil.DEFAULT_TZ);}

  /**
   * Parses reference expiration days in toInstrument.
   */
  private static SimpleDateFormat expiryDayFormat = new SimpleDateFormat("yyyyMMdd"); 
  static {expiryDayFormat.setTimeZone(CommonUtil.DEFAULT_TZ);}

  /**
   * Formats daily replay dates and parses daily bar end dates.
   */
  private static SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd"); 
  static {dayFormat.setTimeZone(CommonUtil.DEFAULT_TZ);}
}
