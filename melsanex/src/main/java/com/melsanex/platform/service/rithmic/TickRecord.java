/*
 * Tick2 subclass for replayed trades. Its own bidPrice and askPrice fields hide Tick2's fields of
 * the same name, so the getters and priceFor must bridge the two.
 */
package com.melsanex.platform.service.rithmic;

import bars.Tick2;
import com.melsanex.platform.sdk.common.Enums;

/**
 * A replayed trade whose quote is made up from its side: the bid and ask are set after it is
 * built, and hasQuote tells that they were.
 */
class TickRecord extends Tick2
{
  float bidPrice, askPrice;
  boolean hasQuote;

  TickRecord(float price, int volume, long time)
  {
    // Tick2's constructor takes time first, unlike this one.
    super(time, price, volume);
  }

  /**
   * An ask tick is stored through setBuy, so it reads back as a buy.
   */
  void setAskTick(boolean askTick) { setBuy(askTick); }

  /** Takes the side of the trade before it. */
  void copySide(Tick2 prev) { setBuy(prev.isAskTick()); }

  @Override
  public float getBidPrice() { return bidPrice; }

  @Override
  public float getAskPrice() { return askPrice; }

  @Override
  public float priceFor(Enums.BarData data)
  {
    // Copied into the parent's hidden fields first; without this, super.priceFor would read
    // Tick2's values rather than the ones set on this record.
    super.bidPrice = bidPrice;
    super.askPrice = askPrice;
    return super.priceFor(data);
  }
}
