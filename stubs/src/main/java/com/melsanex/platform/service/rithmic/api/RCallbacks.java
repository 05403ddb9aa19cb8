// Stand-in for the Rithmic API's RCallbacks: the market and order answers of REngine; not the real
// API.
package com.melsanex.platform.service.rithmic.api;

/**
 * What REngine answers to requests and streams for subscriptions. Every call comes on the engine's
 * own thread, in the order the engine produced them. Request ids are those given with the request.
 */
public interface RCallbacks {
  void onExchangeList(String[] exchanges);

  void onTradeRouteList(RTradeRoute[] routes);

  /** The state of a route, sent for each route of an FCM and IB once subscribed. */
  void onTradeRoute(RTradeRoute route);

  void onSearch(String requestId, RRefData[] list);

  /** The answer to getRefData; code 7 when the instrument is unknown. */
  void onRefData(RRefData ref);

  void onOptionList(String requestId, RRefData[] list, String[] underlyings, String[] expirations, String[] contracts);

  void onInstrumentByUnderlying(String requestId, RRefData[] list, String[] underlyings, String[] expirations, String[] contracts);

  void onBinaryContractList(String exchange, RRefData[] list);

  void onPriceIncrUpdate(String exchange, String symbol, RPriceIncr[] increments);

  void onMarketMode(String symbol, int state, int status, int reason, String mode, String tag);

  void onSettlementPrice(RSettlementPrice info);

  /**
   * A quote for a subscribed instrument, with the ids given to mapSymbol and mapExchange. quoteType:
   * 0 bid level and 2 ask level (a quantity of 0 removes the level), 1 best bid, 3 best ask, 4 open,
   * 5 high, 6 low, 7 previous close, 9 volume, 11 trade (updateType 2 for a live trade, 1 for the
   * last trade at subscription; aggressor 1 buyer, 2 seller). Times are Unix seconds and
   * microseconds.
   */
  void onQuote(int quoteType, int updateType, int sessionType, int symbolId, int exchangeId, double price, int qty,
      int flags, int numOrders, int aggressor, int seconds, int usecs, long totalVolume, long sequence);

  /** The answer to rebuildBook: every price level of the book. */
  void onLimitOrderBook(RLimitOrderBook book);

  /**
   * One order of an order-level book. updateType: 0 add, 1 change, 2 delete, -1 an order of a
   * rebuild. side: 1 ask, 2 bid. orderKey1 names the order; orderKey2 is its place in the queue.
   */
  void onDbo(int updateType, int symbolId, int exchangeId, double price, double prevPrice, int qty, int side,
      int impliedSize, int flags, int orderCount, int priority, long orderKey1, long orderKey2);

  /** Ends a rebuild of the whole book (price 0) or of one level. */
  void onDboRebuildComplete(int symbolId, int exchangeId, double price, int status);

  /**
   * One bar or tick of a replay. Bars start at seconds; daily bars also carry their endDate
   * (yyyyMMdd). A tick has its price in close and its size in volume, with the size again in
   * askVolume when the buyer was the aggressor or in bidVolume when the seller was.
   */
  void onBar(String requestId, String endDate, int seconds, int usecs, double open, double high, double low,
      double close, int volume, int numTrades, int askVolume, int bidVolume, double vwap, double settlement);

  /** Ends a replay: status 0 when done, 7 when the instrument is unknown. */
  void onBarEnd(String requestId, int status);

  void onLineUpdate(RLineInfo line);

  void onOrderReplay(RLineInfo[] lines);

  void onOpenOrderReplay(RLineInfo[] lines);

  void onExecutionReplay(ROrderFillReport[] fills);

  void onPnlReplay(RPnlInfo[] pnls);

  void onPnlUpdate(RPnlInfo pnl);

  void onSodUpdate(RSodReport report);

  void onStrategy(RStrategyLeg[] legs);

  void onStatusReport(ROrderStatusReport report);

  void onFillReport(ROrderFillReport report);

  void onModifyReport(ROrderModifyReport report);

  void onNotModifiedReport(ROrderNotModifiedReport report);

  void onCancelReport(ROrderCancelReport report);

  void onOrderNotCancelled(ROrderNotCancelledReport report);

  void onRejectReport(ROrderRejectReport report);

  void onFailureReport(ROrderFailureReport report);

  void onBustReport(ROrderBustReport report);

  void onTradeCorrectReport(ROrderTradeCorrectReport report);

  /** A stop limit or limit if touched order was triggered and now works as a limit order. */
  void onTriggerReport(ROrderTriggerReport report);

  void onTriggerPulledReport(ROrderReport report);

  void onOtherReport(ROrderReport report);

  /** The targets and stops of a bracket as they stand after a change. */
  void onBracketUpdate(RBracketInfo info);

  void onBracketReplay(RBracketInfo[] infos);

  void onBracketTierModify(RBracketTierModify modify);
}
