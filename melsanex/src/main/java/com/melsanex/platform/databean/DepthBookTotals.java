/*
 * Holds the bid and ask volume totals and order-count totals for one instrument's depth book and
 * publishes them as observable properties. Callers push new numbers through setTotals or the
 * single-side setters, which store them and fire property changes. getProperty and format answer
 * by key, working out net, ratio and combined values on each request. The money value of each side
 * is computed lazily from the ticker's mid-or-last price and cached, with -1 marking the cache as
 * stale. setTotals ignores calls while the ticker found by setInstrument is null.
 */
package com.melsanex.platform.databean;

import app.bean.ObservableBean;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.TimeFormatter;
import com.melsanex.platform.service.AppServices;

public class DepthBookTotals extends ObservableBean
{
  /**
   * Only stored and reported through the "loading" property; nothing else in this class reads it.
   */
  private boolean loading=false;
  private MWInstrument instrument;
  private LiveTicker ticker;
  private float bidTotal, askTotal;
  /**
   * A value of -1 means the side must be recomputed. The fields start at 0, which the getters
   * treat as an already cached value until the first change to a total.
   */
  private double bidTotalValue, askTotalValue;
  private int bidCountTotal, askCountTotal;

  public DepthBookTotals(MWInstrument instrument)
  {
    setInstrument(instrument);
  }
  
  @Override
  public Object getProperty(String key)
  {
    // Derived keys such as ratio and net are recomputed on every call, not stored. Unknown keys
    // fall through to the superclass.
    switch(key)
    {
      case "bidCountTotal": return bidCountTotal;
      case "askCountTotal": return askCountTotal;
      case "bidAskCountTotal": return askCountTotal+bidCountTotal;
      case "bidTotal": return bidTotal;
      case "bidTotalValue": return getBidTotalValue();
      case "askTotal": return askTotal;
      case "askTotalValue": return getAskTotalValue();
      case "ratio": return getRatio();
      case "net": return getNet();
      case "netRatio": return getNetRatio();
      case "askRatio": return getAskRatio();
      case "askNet": return getAskNet();
      case "askNetRatio": return getAskNetRatio();
    }
    return super.getProperty(key);
  }

  @Override
  public String format(String key)
  {
    switch(key)
    {
      case "bidCountTotal": return formatVol(bidCountTotal);
      case "askCountTotal": return formatVol(askCountTotal);
      case "bidAskCountTotal": return formatVol(askCountTotal+bidCountTotal);
      // A zero bid or ask total formats as an empty string so the cell shows blank, while a zero
      // count total goes through formatVol and shows "0".
      case "bidTotal": return (bidTotal==0f) ? "" : formatVol(bidTotal);
      case "askTotal": return (askTotal==0f) ? "" : formatVol(askTotal);
      // The two sides are joined with "/"; a zero side still shows as "0" here because formatVol,
      // not the blank rule above, handles it.
      case "bidAskTotal": return formatVol(bidTotal)+"/"+formatVol(askTotal);
      case "ratio": return CommonUtil.formatDecimal(getRatio(),1);
      case "net": return (getNet()==0f) ? "" : formatVol(getNet());
      // getNetRatio already returns formatted text, so it is passed through unchanged.
      case "netRatio": return getNetRatio();
      case "askRatio": return CommonUtil.formatDecimal(getAskRatio(),1);
      case "askNet": return (getAskNet()==0f) ?  "" : formatVol(getAskNet());
      case "askNetRatio": return getAskNetRatio();
      case "askTotalValue": return TimeFormatter.formatValue(getAskTotalValue());
      case "bidTotalValue": return TimeFormatter.formatValue(getBidTotalValue());
    }
    return super.format(key);
  }

  /**
   * Fractional-volume instruments use their own formatter. Otherwise the volume is truncated to a
   * long: 9999.7 becomes 9999 and gets plain long formatting, while 12000 goes to
   * formatLongVolume.
   */
  private String formatVol(float volume)
  {
    if (volume == 0f) return "0";
    MWInstrument instrument = this.instrument;
    if (instrument != null && instrument.supportsFractionalVolume())
      return TimeFormatter.formatFractionalVolume(volume, instrument);
    else
    {
      long l = (long)volume;
      return (l < 10000 && l > -10000) ? CommonUtil.formatLong(l) : TimeFormatter.formatLongVolume(l);
    }
  }

  public MWInstrument getInstrument() { return instrument; }
  /**
   * The ticker looked up here is the price source for the money values and the gate checked by
   * setTotals.
   */
  public void setInstrument(MWInstrument instrument) { this.instrument = instrument; ticker = LiveTicker.get(instrument); }

  public float getBidTotal() { return bidTotal; }
  public void setBidTotal(float bidTotal)
  {
    float old = this.bidTotal;
    this.bidTotal = bidTotal;
    // Resetting to -1 invalidates the cached money value, so the next getProperty("bidTotalValue")
    // recomputes it. The old value of 0.0 differs from the -1 that is fired.
    this.bidTotalValue = -1;
    firePropertyChange("bidTotal", old, this.bidTotal);
    firePropertyChange("bidAskTotal", old, this.bidTotal);
    firePropertyChange("bidTotalValue", 0.0, bidTotalValue);
  }
  public float getAskTotal() { return askTotal; }
  public void setAskTotal(float askTotal)
  {
    float old = this.askTotal;
    this.askTotal = askTotal;
    this.askTotalValue = -1;
    firePropertyChange("askTotal", old, this.askTotal);
    firePropertyChange("bidAskTotal", old, this.askTotal);
    firePropertyChange("askTotalValue", 0.0, askTotalValue);
  }

  public int getBidCountTotal() { return bidCountTotal; }
  public int getAskCountTotal() { return askCountTotal; }

  /**
   * Returns the cache when it is 0 or more, or the stored value when there is no ticker. Otherwise
   * it converts bidTotal at the ticker's mid-or-last price into the base currency. A negative
   * result is not treated as cached, so it is recomputed on the next call.
   */
  private double getBidTotalValue()
  {
    if (bidTotalValue >= 0 || ticker == null) return bidTotalValue;
    bidTotalValue = instrument.calcPnLAndConvert(0, ticker.getMidOrLast(), bidTotal, AppServices.getBaseCurrency());
    return bidTotalValue;
  }

  private double getAskTotalValue()
  {
    if (askTotalValue >= 0 || ticker == null) return askTotalValue;
    askTotalValue = instrument.calcPnLAndConvert(0, ticker.getMidOrLast(), askTotal, AppServices.getBaseCurrency());
    return askTotalValue;
  }

  public void setTotals(float bidTotal, int bidCountTotal, float askTotal, int askCountTotal)
  {
    // With no ticker even clear() leaves the totals untouched.
    if (ticker == null) return;
    boolean changed = false;
    if (bidTotal != this.bidTotal)
    {
      changed = true;
      float old = this.bidTotal;
      this.bidTotal = bidTotal;
      this.bidTotalValue = -1;
      firePropertyChange("bidTotal", old, this.bidTotal);
      firePropertyChange("bidTotalValue", 0.0, bidTotalValue);
    }
    if (askTotal != this.askTotal)
    {
      changed = true;
      float old = this.askTotal;
      this.askTotal = askTotal;
      this.askTotalValue = -1;
      firePropertyChange("askTotal", old, this.askTotal);
      firePropertyChange("askTotalValue", 0.0, askTotalValue);
    }
    // A single combined event covers a change on either side or both. Its -1 old value keeps it
    // distinct from the new ask total.
    if (changed) firePropertyChange("bidAskTotal", -1f, this.askTotal);

    // The sum is taken before either count changes. For example, bid 3/ask 2 becoming 4/1 fires
    // both side events, but the sum stays 5, so no bidAskCountTotal event fires.
    int oldCountTotal = this.bidCountTotal+this.askCountTotal;
    if (this.bidCountTotal != bidCountTotal)
    {
      int old = this.bidCountTotal;
      this.bidCountTotal = bidCountTotal;
      firePropertyChange("bidCountTotal", old, this.bidCountTotal);
    }
    if (this.askCountTotal != askCountTotal)
    {
      int old = this.askCountTotal;
      this.askCountTotal = askCountTotal;
      firePropertyChange("askCountTotal", old, this.askCountTotal);
    }
    if (oldCountTotal != bidCountTotal+askCountTotal)
      firePropertyChange("bidAskCountTotal", oldCountTotal, bidCountTotal+askCountTotal);
  }

  public void setLoading(boolean b)
  {
    boolean old = loading;
    loading = b;
    firePropertyChange("loading", old, loading);
  }
  public boolean isLoading() { return loading; }

  /**
   * The trailing "update" event makes listeners refresh even when the totals were already zero and
   * setTotals fired nothing.
   */
  public void clear()
  {
    setTotals(0, 0, 0, 0);
    fireUpdate();
  }

  /**
   * Bid 300 against ask 200 gives 1.5; a zero ask total yields 0 instead of dividing.
   */
  public double getRatio() { return (askTotal==0f ? 0.0 : (((double)bidTotal)/askTotal)); }
  public float getNet() { return bidTotal-askTotal; }
  /**
   * Bid 300 against ask 200 gives the formatted net of 100 followed by "(1.5)". With no ask
   * volume, only the net is returned.
   */
  public String getNetRatio()
  {
    if (askTotal == 0f) return format("net");
    return format("net")+" ("+format("ratio")+")";
  }

  /**
   * Mirrors getRatio with the sides swapped: ask 200 against bid 400 gives 0.5.
   */
  public double getAskRatio() { return (bidTotal==0f ? 0.0 : (((double)askTotal)/bidTotal)); }
  public float getAskNet() { return askTotal-bidTotal; }
  public String getAskNetRatio()
  {
    if (bidTotal == 0f) return format("askNet");
    return format("askNet")+" ("+format("askRatio")+")";
  }

  /**
   * The values 0 and 1 always differ, so this serves as a generic refresh signal for listeners.
   */
  public void fireUpdate()
  {
    firePropertyChange("update", 0, 1);
  }
}
