// Stand-in for the Rithmic API's RSettlementPrice: the settlement price of an instrument; not the real API.
package com.melsanex.platform.service.rithmic.api;

/**
 * The last settlement price of an instrument.
 */
public class RSettlementPrice {
  public String symbol;
  public String exchange;
  public double price;
}
