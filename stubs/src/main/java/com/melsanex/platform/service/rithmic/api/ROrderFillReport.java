// Stand-in for the Rithmic API's ROrderFillReport: the report of a fill; not the real API.
package com.melsanex.platform.service.rithmic.api;

/**
 * The report of a fill: its size and price besides the order's totals. reportType is "fill" for a
 * fill of this session; buySellType is BUY or SELL.
 */
public class ROrderFillReport extends ROrderReport {
  public int fillSize;
  public double fillPrice;
  public String reportType;
  public String reportId;
  public String acctId;
  public String buySellType;
}
