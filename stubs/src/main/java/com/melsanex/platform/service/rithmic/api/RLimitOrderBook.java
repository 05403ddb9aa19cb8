// Stand-in for the Rithmic API's RLimitOrderBook: a snapshot of the price levels of a book; not the real API.
package com.melsanex.platform.service.rithmic.api;

/**
 * The price levels of a book, best first on each side, with their sizes and order counts.
 */
public class RLimitOrderBook {
  public String symbol;
  public String exchange;
  public double[] askPrices;
  public int[] askSizes;
  public int[] askNumOrders;
  public double[] bidPrices;
  public int[] bidSizes;
  public int[] bidNumOrders;
}
