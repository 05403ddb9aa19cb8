// Stand-in for Brivato's event API: the daily summary of an instrument; not the real API.
package com.brivato.event.market;

/**
 * Open, high, low and close of the day and the previous day's close and volume. Each close carries
 * its PriceType, FINAL once it is the settlement.
 */
public class Summary {
  private double dayOpenPrice;
  private double dayHighPrice;
  private double dayLowPrice;
  private double dayClosePrice;
  private PriceType dayClosePriceType = PriceType.REGULAR;
  private double prevDayClosePrice;
  private PriceType prevDayClosePriceType = PriceType.REGULAR;
  private double prevDayVolume;
  private long openInterest;

  public double getDayOpenPrice() { return dayOpenPrice; }
  public void setDayOpenPrice(double dayOpenPrice) { this.dayOpenPrice = dayOpenPrice; }

  public double getDayHighPrice() { return dayHighPrice; }
  public void setDayHighPrice(double dayHighPrice) { this.dayHighPrice = dayHighPrice; }

  public double getDayLowPrice() { return dayLowPrice; }
  public void setDayLowPrice(double dayLowPrice) { this.dayLowPrice = dayLowPrice; }

  public double getDayClosePrice() { return dayClosePrice; }

  public PriceType getDayClosePriceType() { return dayClosePriceType; }

  public double getPrevDayClosePrice() { return prevDayClosePrice; }
  public void setPrevDayClosePrice(double prevDayClosePrice) { this.prevDayClosePrice = prevDayClosePrice; }

  public PriceType getPrevDayClosePriceType() { return prevDayClosePriceType; }
  public void setPrevDayClosePriceType(PriceType type) { this.prevDayClosePriceType = type; }

  public double getPrevDayVolume() { return prevDayVolume; }
  public void setPrevDayVolume(double prevDayVolume) { this.prevDayVolume = prevDayVolume; }

  public long getOpenInterest() { return openInterest; }
  public void setOpenInterest(long openInterest) { this.openInterest = openInterest; }
}
