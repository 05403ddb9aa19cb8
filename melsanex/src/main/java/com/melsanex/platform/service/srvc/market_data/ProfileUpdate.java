/*
 * Holds one price on one side of a ticker's depth book, with sizes, ids and counts arrays supplied
 * through setters after construction. applyTo totals the sizes and finds the row at the price's
 * integer tick on the side that bid chooses.
 */
package com.melsanex.platform.service.srvc.market_data;

import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.service.DepthRow;
import com.melsanex.platform.service.MarketDepth;

public class ProfileUpdate extends MarketUpdate
{
  private boolean bid;
  private boolean flag;
  private float price;
  private float[] sizes;
  private long[] ids;
  private int[] counts;

  public ProfileUpdate(String symbol, float price, boolean flag, boolean bid)
  {
    super(symbol);
    this.price = price;
    this.flag = flag;
    this.bid = bid;
  }

  /**
   * Reports ready whether or not setSizes has been called yet.
   */
  @Override
  public boolean isReady() { return true; }

  /**
   * sizes must be set before this runs. The summing loop dereferences it.
   */
  @Override
  public void applyTo(LiveTicker ticker)
  {
    MarketDepth book = ticker.getDepthBook();
    // An empty sizes array leaves the total at 0.
    float totSize = 0;
    // Example: sizes {2, 3, 5} give totSize 10.
    for (float f : sizes) totSize += f;

    int priceTick = ticker.getInstrument().priceToInt(price);

    DepthRow row = bid ? book.getBidAtTick(priceTick) : book.getAskAtTick(priceTick);
  }

  public boolean isBid() { return bid; }
  public boolean isFlag() { return flag;   }
  public float getPrice() { return price; }
  public float[] getSizes() { return sizes;  }
  /**
   * The reference is stored as given, so later changes the caller makes to the array show through
   * here.
   */
  public void setSizes(float[] sizes) { this.sizes = sizes;  }
  public long[] getIds() { return ids; }
  public void setIds(long[] ids) { this.ids = ids; }
  public int[] getCounts() { return counts; }
  public void setCounts(int[] counts) { this.counts = counts;  }
}
