/*
 * A depth row that also carries two figures reported by the quote feed. QuoteBook creates these
 * rows and afterwards changes only their built size, so the quote figures stay as last set.
 */
package com.melsanex.platform.service;

/**
 * A price level of a quote book. Beside the size built from the individual orders it keeps the
 * size and order count the aggregated quote reported, so that the two can be compared.
 */
public class BookRow extends DepthRow
{
  private float quoteSize;
  private int quoteNumOrders;

  public BookRow(float price, int priceInt, float size, boolean ask)
  {
    super(price, priceInt, size, ask);
  }

  public float getQuoteSize() { return quoteSize; }
  public void setQuoteSize(float quoteSize) { this.quoteSize = quoteSize; }
  public int getQuoteNumOrders() { return quoteNumOrders; }
  public void setQuoteNumOrders(int quoteNumOrders) { this.quoteNumOrders = quoteNumOrders; }
}
