/*
 * Declares the view of a service that updates are published through; TradingService.asHost answers
 * it from the service's own connection flag and instrument lookup.
 */
package com.melsanex.platform.service.srvc;

import actions.SyncAction;
import app.trading.Instrument2;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.service.srvc.market_data.MarketUpdate;

/**
 * What a service runs in: its connection state, the instruments it knows and where its market
 * and account updates are published.
 */
public interface ServiceHost
{
  Enums.ServiceType getServiceType();
  boolean isConnected();
  void disconnect();
  Instrument2 findInstrument(String key);
  void publish(MarketUpdate update);
  void publish(SyncAction action);
}
