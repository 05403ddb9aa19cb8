/*
 * Carries a top-of-book and last-trade snapshot for one symbol and copies it into a ticker. A
 * field left at zero, or a null exchange, counts as not sent, so only the fields a message set are
 * pushed.
 */
package com.melsanex.platform.service.srvc.market_data;

import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.service.TickType;

public class QuoteUpdate extends MarketUpdate
{
  private float bidPrice;
  private float bidSize;
  private float askPrice;
  private float askSize;
  private float lastPrice;
  private float lastSize;
  private float volume;
  private long lastTimestamp;
  private String lastExchange;

  public QuoteUpdate(String symbol)
  {
    super(symbol);
  }

  public float getBidPrice() { return bidPrice; }
  public void setBidPrice(float bidPrice) { this.bidPrice = bidPrice; }

  public float getBidSize() { return bidSize; }
  public void setBidSize(float bidSize) { this.bidSize = bidSize; }

  public float getAskPrice() { return askPrice; }
  public void setAskPrice(float askPrice) { this.askPrice = askPrice; }

  public float getAskSize() { return askSize; }
  public void setAskSize(float askSize) { this.askSize = askSize; }

  public float getLastPrice() { return lastPrice; }
  public void setLastPrice(float lastPrice) { this.lastPrice = lastPrice; }

  public float getLastSize() { return lastSize; }
  public void setLastSize(float lastSize) { this.lastSize = lastSize; }

  public long getLastTimestamp() { return lastTimestamp; }
  public void setLastTimestamp(long lastTimestamp) { this.lastTimestamp = lastTimestamp; }

  public String getLastExchange() { return lastExchange; }
  public void setLastExchange(String lastExchange) { this.lastExchange = lastExchange; }

  public float getVolume() { return volume; }
  public void setVolume(float volume) { this.volume = volume; }

  @Override
  public void applyTo(LiveTicker ticker)
  {
    // A genuine zero value cannot pass through this way. For example, with only bidPrice 101.25
    // and askSize 7 set, just BID_PRICE and ASK_SIZE reach the ticker, and every other field keeps
    // its old value.
    if (volume != 0) ticker.update(TickType.VOLUME, volume);
    if (bidPrice != 0) ticker.update(TickType.BID_PRICE, bidPrice);
    if (bidSize != 0) ticker.update(TickType.BID_SIZE, bidSize);
    if (askPrice != 0) ticker.update(TickType.ASK_PRICE, askPrice);
    if (askSize != 0) ticker.update(TickType.ASK_SIZE, askSize);
    if (lastPrice != 0) ticker.update(TickType.LAST_PRICE, lastPrice);
    if (lastSize != 0) ticker.update(TickType.LAST_SIZE, lastSize);
    if (lastTimestamp != 0) ticker.update(TickType.LAST_TIMESTAMP, lastTimestamp);
    if (lastExchange != null) ticker.update(TickType.LAST_EXCHANGE,lastExchange);

    // The change is recomputed only when a last price came with the update, and only after
    // LAST_PRICE has already been set above.
    if (lastPrice != 0) ticker.updateChange();
  }
}
