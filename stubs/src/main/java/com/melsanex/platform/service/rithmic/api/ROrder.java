// Stand-in for the Rithmic API's ROrder: an order as REngine takes it; not the real API.
package com.melsanex.platform.service.rithmic.api;

/**
 * An order sent to REngine. type is MKT, LMT, STP, STPLMT, MIT or LIT (a trailing stop is an STP
 * with trail set and trailTicks the distance); action is BUY or SELL; duration is DAY, GTC, IOC or
 * FOK. limit and trigger are prices in exchange units. The tag comes back in every report and
 * order line of the order.
 */
public class ROrder {
  public String accountId;
  public String exchange;
  public String symbol;
  public String tradeRoute;
  public String orderNum;
  public String type;
  public String action;
  public String duration;
  public String tag;
  public double limit;
  public double trigger;
  public int qty;
  public int maxShowQty;
  public boolean trail;
  public int trailTicks;
  public int trailPriceId;
  public String triggerExchange;
  public String triggerSymbol;
}
