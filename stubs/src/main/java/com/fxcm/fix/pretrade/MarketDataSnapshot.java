// Stand-in for FXCM's API: a FIX market data snapshot; not the real API.
package com.fxcm.fix.pretrade;

import com.fxcm.messaging.ITransportable;

/**
 * Prices of one security. A reply to a market data request carries that request's id; a streamed
 * quote carries a quote id instead.
 */
public class MarketDataSnapshot implements ITransportable {
  private final String mdReqId;
  private final String quoteId;
  private final String symbol;
  private final double bid;
  private final double ask;

  public MarketDataSnapshot(String mdReqId, String quoteId, String symbol, double bid, double ask) {
    this.mdReqId = mdReqId;
    this.quoteId = quoteId;
    this.symbol = symbol;
    this.bid = bid;
    this.ask = ask;
  }

  public String getMDReqID() {
    return mdReqId;
  }

  public String getQuoteID() {
    return quoteId;
  }

  /**
   * Bid and ask have no getters in this stub, while the real snapshot exposes its prices.
   */
  @Override
  public String toString() {
    return "MarketDataSnapshot{request=" + mdReqId + ", symbol=" + symbol + ", bid=" + bid + ", ask=" + ask + "}";
  }
}
