// Stand-in for FXCM's API: a security that can be traded in the session; not the real API.
package com.fxcm.fix;

/**
 * A security listed by the trading session, named by its symbol.
 */
public class TradingSecurity {
  private final String symbol;

  public TradingSecurity(String symbol) {
    this.symbol = symbol;
  }

  public String getSymbol() {
    return symbol;
  }

  @Override
  public String toString() {
    return symbol;
  }
}
