// Stand-in for Brivato's event API: one order of an order book; not the real API.
package com.brivato.event.market;

/**
 * One order on one side of a book, with the market maker that shows it when the feed names one.
 */
public class Order {
  private long orderId;
  private double price;
  private long size;
  private String marketMaker;

  public long getOrderId() { return orderId; }
  public void setOrderId(long orderId) { this.orderId = orderId; }

  public double getPrice() { return price; }
  public void setPrice(double price) { this.price = price; }

  public long getSize() { return size; }
  public void setSize(long size) { this.size = size; }

  public String getMarketMaker() { return marketMaker; }
  public void setMarketMaker(String marketMaker) { this.marketMaker = marketMaker; }
}
