/*
 * Adapts a CrossTicker and a market-depth service to the DOM interface. The instrument is the
 * ticker itself, and the ask and bid rows are fetched from the service on every call, with nothing
 * cached here.
 */
package com.melsanex.platform.databean;

import com.melsanex.platform.sdk.common.DOM;
import com.melsanex.platform.sdk.common.Instrument;

import java.util.List;

/**
 * Gives access to bids and asks and their quantities (DOM - Depth of Market)
 */
class DOMImpl implements DOM
{
  DOMImpl(CrossTicker ticker, com.melsanex.platform.service.MarketDepth ladder) {
    this.ticker = ticker;
    this.ladderService = ladder;
  }

  final  CrossTicker ticker;
  private com.melsanex.platform.service.MarketDepth ladderService;

  @Override
  public Instrument getInstrument()
  {
    // Returning the ticker as an Instrument requires CrossTicker to be an Instrument.
    return ticker;
  }

  @Override
  public List getAskRows() {
    return ladderService.getAskRows();
  }

  @Override
  public List getBidRows() {
    return ladderService.getBidRows();
  }

}
