// Stand-in for FXCM's API: a FIX market data request; not the real API.
package com.fxcm.fix.pretrade;

import com.fxcm.fix.TradingSecurity;
import com.fxcm.messaging.ITransportable;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for market data on a list of securities: the subscription request type (see
 * SubscriptionRequestTypeFactory) and the set of entry types, as bits.
 */
public class MarketDataRequest implements ITransportable {
  private final List<TradingSecurity> relatedSymbols = new ArrayList<>();
  private char subscriptionRequestType;
  private int mdEntryTypeSet;

  public void addRelatedSymbol(TradingSecurity security) {
    relatedSymbols.add(security);
  }

  public List<TradingSecurity> getRelatedSymbols() {
    return relatedSymbols;
  }

  public void setSubscriptionRequestType(char type) {
    this.subscriptionRequestType = type;
  }

  public char getSubscriptionRequestType() {
    return subscriptionRequestType;
  }

  public void setMDEntryTypeSet(int entryTypes) {
    this.mdEntryTypeSet = entryTypes;
  }

  @Override
  public String toString() {
    return "MarketDataRequest{symbols=" + relatedSymbols + ", type=" + subscriptionRequestType + ", entryTypes=" + mdEntryTypeSet + "}";
  }
}
