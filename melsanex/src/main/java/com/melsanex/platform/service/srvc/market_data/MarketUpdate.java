/*
 * TradingService.publish resolves the symbol to an instrument of its service type, checks isReady
 * and then calls applyTo with that instrument's ticker; subclasses supply applyTo and may override
 * isReady.
 */
package com.melsanex.platform.service.srvc.market_data;

import com.melsanex.platform.databean.LiveTicker;

/**
 * A market data event for one symbol, applied to that symbol's live ticker.
 */
public abstract class MarketUpdate
{
  private final String symbol;

  public MarketUpdate(String symbol) { this.symbol = symbol; }

  public String getSymbol() { return symbol; }

  /** True when the update holds all it needs to be applied; one that is not ready is skipped. */
  public boolean isReady() { return true; }

  public abstract void applyTo(LiveTicker ticker);
}
