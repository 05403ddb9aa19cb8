// Stand-in for Brivato's event API: the best bid and ask of an instrument; not the real API.
package com.brivato.event.market;

/**
 * The best bid and ask with their sizes. A side the feed has no value for stays 0.
 */
public class Quote {
  private double bidPrice;
  private double bidSize;
  private double askPrice;
  private double askSize;

  public double getBidPrice() { return bidPrice; }
  public void setBidPrice(double bidPrice) { this.bidPrice = bidPrice; }

  public double getBidSizeAsDouble() { return bidSize; }
  public void setBidSizeAsDouble(double bidSize) { this.bidSize = bidSize; }

  public double getAskPrice() { return askPrice; }
  public void setAskPrice(double askPrice) { this.askPrice = askPrice; }

  public double getAskSizeAsDouble() { return askSize; }
  public void setAskSizeAsDouble(double askSize) { this.askSize = askSize; }
}
