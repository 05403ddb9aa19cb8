/*
 * Holds one price level of an order book side as observable properties that cells read by name.
 * setFrom copies values from a DepthRow, or from a single PriceLevel when one is given, and sets a
 * per-field dirty flag only when a value changes. fireUpdates later sends one property change per
 * dirty flag and clears it, so several setters can run before a single fire. clear, setBgColor and
 * highlight mark every field dirty so all cells redraw. destroy drops the ticker and panel, and
 * getProperty and format then return nothing.
 */
package com.melsanex.platform.databean.cell;

import app.bean.ObservableBean;
import app.dom.OrderBookPanel;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.TimeFormatter;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.Ticker;
import com.melsanex.platform.service.AppServices;
import com.melsanex.platform.service.DepthRow;
import com.melsanex.platform.service.PriceLevel;

import javafx.scene.paint.Color;

public class OrderBookRow extends ObservableBean {
  /**
   * Fractional volume support is read once from the instrument, so the ticker must be non-null
   * here.
   */
  public OrderBookRow(OrderBookPanel obp, Ticker ticker, boolean ask) {
    this.orderBook = obp;
    this.ticker = ticker;
    fractionalVolume = ticker.getInstrument().supportsFractionalVolume();
    this.ask = ask;
  }

  public void setFrom(DepthRow row, PriceLevel level, float sum) {
    // Without a level, the aggregated depth row supplies the name list, size and order count; with
    // a level the row stands for that one entry, so count is 1.
    if (level == null) {
      if (!CommonUtil.isEqual(mmName, row.getIdList())) {
        mmName = row.getIdList();
        mmNameUpdate = true;
      }
      if (size != row.getSize()) {
        size = row.getSize();
        sizeUpdate = true;
      }
      if (count != row.getOrderCount()) {
        count = row.getOrderCount();
        countUpdate = true;
      }
    }
    else {
      if (!CommonUtil.isEqual(mmName, level.getName())) {
        mmName = level.getName();
        mmNameUpdate = true;
      }
      if (size != level.getSize()) {
        size = level.getSize();
        sizeUpdate = true;
      }
      if (count != 1) {
        count = 1;
        countUpdate = true;
      }
    }
    if (price != row.getPrice()) {
      price = row.getPrice();
      // priceInt is refreshed only when the float price changes.
      priceInt = row.getPriceInt();
      priceUpdate = true;
    }
    // The side is overwritten from the depth row on every call without setting a dirty flag.
    ask = row.isAsk();
    if (this.sum != sum) {
      this.sum = sum;
      sumUpdate = true;
    }

    // Cash and crypto values are shown in the base currency
    MWInstrument ins = ticker.getInstrument();
    double pnl = ins.calcPnL(0, price, size);
    if (ins.isCash() || ins.isCrypto()) pnl = (float)ins.convertTo(pnl, AppServices.getBaseCurrency());
    // Comparing after the float cast fires no update for differences below float precision.
    if ((float)pnl != value) {
      value = (float)pnl;
      valueUpdate = true;
    }
    empty = false;
  }

  public void fireUpdates() {
    if (priceUpdate) {
      // Each event carries a fixed old value rather than the previous one, so listeners should
      // read only the new value.
      firePropertyChange("price", -9999999f, price);
      priceUpdate = false;
    }
    if (sizeUpdate) {
      firePropertyChange("size", -1f, size);
      sizeUpdate = false;
    }
    if (mmNameUpdate) {
      firePropertyChange("mmName", null, mmName);
      mmNameUpdate = false;
    }
    if (countUpdate) {
      firePropertyChange("count", -1, count);
      countUpdate = false;
    }
    if (sumUpdate) {
      firePropertyChange("sum", -1f, sum);
      sumUpdate = false;
    }
    if (valueUpdate) {
      firePropertyChange("value", -1f, value);
      valueUpdate = false;
    }
  }

  public void clear() {
    // An already empty row returns early, so repeated clears don't mark fields dirty again.
    if (empty) return;
    value = 0;
    sum = 0;
    maxSize = 0;
    size = 0;
    price = 0;
    count = 0;
    maxCount = 0;
    mmName = "";
    bgColor = null;
    empty = true;
    // clear only marks fields dirty; a later fireUpdates call is needed for cells to see the
    // reset.
    updateAll();
  }

  @Override
  public void destroy() {
    destroyed = true;
    ticker = null;
    orderBook = null;
    value = 0;
    sum = 0;
    size = 0;
    price = 0;
    count = 0;
    bgColor = null;
    super.destroy();
  }

  @Override
  public Object getProperty(String name) {
    // After destroy, every property name yields null.
    if (destroyed) return null;
    switch (name) {
      case "price": return price;
      case "size": return size;
      case "value": return value;
      case "maxSize": return maxSize;
      case "maxCount": return maxCount;
      case "count": return count;
      case "sum": return sum;
      case "ticker": return ticker;
      case "mmName": return mmName;
      default: return super.getProperty(name);
    }
  }

  @Override
  public String format(String name) {
    // Empty or destroyed rows format as empty strings, and zero size, sum or count also show
    // blank.
    if (destroyed || empty) return "";
    switch (name) {
      case "price": return ticker.format(price);
      case "size": return (size > 0) ? formatVol(size) : "";
      case "sum": return sum > 0 ? formatVol(sum) : "";
      case "mmName": return CommonUtil.toDisplayString(mmName);
      case "count": return count > 0 ? formatVol(count) : "";
      case "value": return TimeFormatter.formatValue(value);
      default: return "";
    }
  }

  public OrderBookPanel getOrderBook() { return orderBook; }

  private String formatVol(float volume) {
    if (fractionalVolume)
      return TimeFormatter.formatVolume(volume, ticker.getInstrument());
    // For example, without fractional volume, 12345.6 rounds to 12346 and is shown through
    // formatCompact, while 9999.4 prints as 9999.
    int n = Math.round(volume);
    return n > 10000 ? TimeFormatter.formatCompact(n) : (""+n);
  }

  public boolean isEmpty() { return empty; }
  public float getPrice() { return price; }
  public int getPriceInt() { return priceInt; }
  public float getSize() { return size; }
  public float getValue() { return value; }
  public int getCount() { return count; }
  public int getMaxCount() { return maxCount; }
  public void setMaxCount(int count) {
    // A new maximum count marks count dirty, so the count cell redraws against the new scale.
    if (count == maxCount) return;
    maxCount = count;
    countUpdate = true;
  }

  public float getSum() { return sum; }
  public String getMMName() { return mmName;}
  public void setMaxSize(float maxSize) {
    if (maxSize == this.maxSize) return;
    this.maxSize = maxSize;
    // Size is marked dirty because the size cell scales its bar by this value.
    sizeUpdate = true;
  }

  public float getMaxSize() { return maxSize; }
  public boolean isAsk() { return ask; }
  public void notifyHighlight() {
    // Only a row with an active highlight gets a full refresh and an immediate fire.
    if (!highlighted) return;
    updateAll();
    fireUpdates();
  }

  // Highlight fades out over 600 ms, starting at half opacity
  public Color getHighlightColor(boolean dark) {
    // For example, at 0 ms the opacity is 0.5 and at 300 ms it is 0.25. From 600 ms on, the flag
    // is cleared and null is returned. Asks use the price-down colour and bids the price-up
    // colour, each chosen with the inverse of the dark flag.
    if (!highlighted || empty) return null;
    long elapsed = System.currentTimeMillis() - highlightActivated;
    if (elapsed >= 600) {
      highlighted = false;
      return null;
    }
    float a = (1f-((float)elapsed/600f)) / 2f;
    if (a <= 0) return null;
    Color c = ask ? BaseCell.getPriceDownColor(!dark) : BaseCell.getPriceUpColor(!dark);
    if (a < 1) c = UIUtil.withOpacity(c, a);
    return c;
  }

  public void highlight() {
    highlighted = true;
    // Records the start time and fires right away so cells pick up the colour.
    highlightActivated = System.currentTimeMillis();
    notifyHighlight();
  }

  public void clearHighlight() {
    // No update is fired, so the colour disappears only on the next redraw.
    highlighted = false;
  }

  /**
   * Empty rows report no background, whatever was set before.
   */
  public Color getBgColor() { return empty ? null : bgColor; }
  public void setBgColor(Color c) {
    // An equal colour skips the full refresh.
    if (CommonUtil.isEqual(c, bgColor)) return;
    bgColor = c;
    updateAll();
  }

  private void updateAll() {
    sizeUpdate = priceUpdate = mmNameUpdate = countUpdate = sumUpdate = valueUpdate = true;
  }

  private boolean ask = false;
  private boolean empty = true;
  private float price;
  private int priceInt;
  private float size;
  private float maxSize;
  private float sum;
  private float value;
  private String mmName;
  private int count;
  private int maxCount;
  private Ticker ticker;
  private OrderBookPanel orderBook;
  private Color bgColor;
  private boolean fractionalVolume;

  private boolean highlighted = false;
  private long highlightActivated = 0;
  /**
   * Dirty flags set by setters and cleared one by one in fireUpdates.
   */
  private boolean sizeUpdate = false, priceUpdate = false, mmNameUpdate = false, countUpdate = false, valueUpdate = false, sumUpdate=false;
}
