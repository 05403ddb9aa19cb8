// Stand-in for Brivato's event API: one trade with the quote at its time; not the real API.
package com.brivato.event.market;

/**
 * One trade: price, size, time in milliseconds, the aggressor side, and the bid and ask that stood
 * when it happened (0 when unknown).
 */
public class TimeAndSale {
  private long time;
  private double price;
  private double size;
  private Side aggressorSide = Side.UNDEFINED;
  private double bidPrice;
  private double bidSize;
  private double askPrice;
  private double askSize;

  public long getTime() { return time; }
  public void setTime(long time) { this.time = time; }

  public double getPrice() { return price; }
  public void setPrice(double price) { this.price = price; }

  public double getSizeAsDouble() { return size; }
  public void setSizeAsDouble(double size) { this.size = size; }

  public Side getAggressorSide() { return aggressorSide; }
  public void setAggressorSide(Side aggressorSide) { this.aggressorSide = aggressorSide; }

  public double getBidPrice() { return bidPrice; }
  public void setBidPrice(double bidPrice) { this.bidPrice = bidPrice; }

  public double getBidSize() { return bidSize; }
  public void setBidSize(double bidSize) { this.bidSize = bidSize; }

  public double getAskPrice() { return askPrice; }
  public void setAskPrice(double askPrice) { this.askPrice = askPrice; }

  public double getAskSize() { return askSize; }
  public void setAskSize(double askSize) { this.askSize = askSize; }
}
