/*
 * Keeps the live market state of one instrument and pushes every change to the bean's property
 * listeners as it is stored. Feeds call the typed update overloads: the int, long, double and
 * String ones handle their own few kinds and pass the rest on as float, and the float one routes
 * unknown kinds to the option figures. Trade ticks go separately to the tick listeners through
 * recordTick. Price helpers derive midpoint, close-out price and tick counts from the quote,
 * falling back to the last price and to the instrument's tick, point size and formatting, with
 * fixed defaults when there is no instrument.
 */
package com.melsanex.platform.databean;

import app.bean.ObservableBean;

import bars.Tick2;

import com.melsanex.platform.common.Enums.OptionType;
import com.melsanex.platform.sdk.common.Instrument;
import com.melsanex.platform.service.TickType;

import feed.TickListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The market data of one instrument: the quote (bid, ask and their sizes), the last trade, the
 * session's open, high, low, close and settlement, and option figures. Each update changes the
 * value and tells the property listeners under the value's property name; recorded ticks go to the
 * tick listeners. Prices are rounded and formatted by the instrument's tick.
 */
public class Ticker extends ObservableBean implements Instrument
{
  protected final MWInstrument instrument;
  /**
   * A copy-on-write list, so listeners can add or remove themselves while recordTick is iterating
   * over them.
   */
  protected final List<TickListener> tickListeners = new CopyOnWriteArrayList<>();

  private float bidPrice, askPrice, bidSize, askSize, lastPrice, lastSize;
  private float open, high, low, close, settlement, highPrevDay, lowPrevDay, volume, yesterdayVolume;
  private float change, theoreticalPrice;
  private double delta, gamma, theta, vega, rho, impliedVolatility, dividendAmount, dividendYield;
  private int openInterest;
  private long lastTimestamp;
  private String lastExchange;

  public Ticker(MWInstrument instrument)
  {
    this.instrument = instrument;
  }

  public MWInstrument getInstrument() { return instrument; }
  @Override
  public String getKey() { return instrument == null ? null : instrument.getKey(); }
  public String getSymbol() { return instrument == null ? null : instrument.getSymbol(); }
  /** The symbol the service knows the instrument by. */
  public String getSymbol(com.melsanex.platform.common.Enums.ServiceType type) { return instrument == null ? null : instrument.getSymbol(type); }
  public String getSymbolDisplay() { return instrument == null ? null : instrument.getSymbolDisplay(); }
  /**
   * The exchange of the last trade, once reported, wins over the instrument's listed exchange.
   */
  public String getExchangeSymbol() { return lastExchange != null ? lastExchange : instrument == null ? null : instrument.getExchange(); }

  /** True for a ticker that plays back recorded data. */
  public boolean isReplay() { return false; }

  /**
   * A listener already present is not added twice, so it gets each tick once.
   */
  public void addTickListener(TickListener l) { if (!tickListeners.contains(l)) tickListeners.add(l); }
  public void removeTickListener(TickListener l) { tickListeners.remove(l); }

  /** Tells the tick listeners of a trade. */
  public void recordTick(Tick2 tick)
  {
    for (TickListener l : tickListeners) l.tick(tick);
  }

  /** Stores a price or size of the given kind and tells the listeners of the property. */
  public void update(TickType type, float value)
  {
    switch (type) {
      // Each case saves the old value before storing, so the event carries both values.
      case BID_PRICE: float ob = bidPrice; bidPrice = value; firePropertyChange("bidPrice", ob, value); break;
      case ASK_PRICE: float oa = askPrice; askPrice = value; firePropertyChange("askPrice", oa, value); break;
      case BID_SIZE: float obs = bidSize; bidSize = value; firePropertyChange("bidSize", obs, value); break;
      case ASK_SIZE: float oas = askSize; askSize = value; firePropertyChange("askSize", oas, value); break;
      case LAST_PRICE:
        float ol = lastPrice; lastPrice = value;
        // A high or low of 0 counts as unset. Example: with high and low 0, a trade at 101.5 sets
        // both to 101.5; a later 102 raises the high and leaves the low. Their events fire before
        // the lastPrice event.
        if (high == 0 || value > high) update(TickType.HIGH, value);
        if (low == 0 || value < low) update(TickType.LOW, value);
        firePropertyChange("lastPrice", ol, value);
        break;
      case LAST_SIZE: float ols = lastSize; lastSize = value; firePropertyChange("lastSize", ols, value); break;
      case OPEN: float oo = open; open = value; firePropertyChange("open", oo, value); break;
      case HIGH: float oh = high; high = value; firePropertyChange("high", oh, value); break;
      case LOW: float olo = low; low = value; firePropertyChange("low", olo, value); break;
      // The close fires under previousClose, the name of its getter.
      case CLOSE: float oc = close; close = value; firePropertyChange("previousClose", oc, value); break;
      case SETTLE: float os = settlement; settlement = value; firePropertyChange("settlement", os, value); break;
      case VOLUME: float ov = volume; volume = value; firePropertyChange("volume", ov, value); break;
      case YESTERDAY_VOLUME: float oy = yesterdayVolume; yesterdayVolume = value; firePropertyChange("yesterdayVolume", oy, value); break;
      case THEORETICAL_PRICE: float ot = theoreticalPrice; theoreticalPrice = value; firePropertyChange("theoreticalPrice", ot, value); break;
      // A float value for a kind with no case here is widened to double for the option figures; a
      // kind that is not one of those either is dropped.
      default: updateGreek(type, value);
    }
  }

  public void update(TickType type, double value)
  {
    // Option figures are tried first so they keep double precision; only other kinds are narrowed
    // to float.
    if (!updateGreek(type, value)) update(type, (float)value);
  }

  /** Stores an option figure; false when the type is not one. */
  private boolean updateGreek(TickType type, double value)
  {
    switch (type) {
      case DELTA: double od = delta; delta = value; firePropertyChange("delta", od, value); break;
      case GAMMA: double og = gamma; gamma = value; firePropertyChange("gamma", og, value); break;
      case THETA: double ot = theta; theta = value; firePropertyChange("theta", ot, value); break;
      case VEGA: double ov = vega; vega = value; firePropertyChange("vega", ov, value); break;
      case RHO: double or = rho; rho = value; firePropertyChange("rho", or, value); break;
      case IMPLIED_VOLATILITY: double oi = impliedVolatility; impliedVolatility = value; firePropertyChange("impliedVolatility", oi, value); break;
      case DIVIDEND_AMT: double oda = dividendAmount; dividendAmount = value; firePropertyChange("dividendAmount", oda, value); break;
      default: return false;
    }
    return true;
  }

  public void update(TickType type, int value)
  {
    // Only open interest is stored as an int; any other kind, such as a size, goes on as float.
    if (type == TickType.OPEN_INTEREST) {
      int old = openInterest;
      openInterest = value;
      firePropertyChange("openInterest", old, value);
    }
    else update(type, (float)value);
  }

  public void update(TickType type, long value)
  {
    // Only the timestamp is stored as a long; any other kind goes on as float.
    if (type == TickType.LAST_TIMESTAMP) {
      long old = lastTimestamp;
      lastTimestamp = value;
      firePropertyChange("lastTimestamp", old, value);
    }
    else update(type, (float)value);
  }

  public void update(TickType type, String value)
  {
    // Other kinds given as a String are ignored.
    if (type == TickType.LAST_EXCHANGE) {
      String old = lastExchange;
      lastExchange = value;
      firePropertyChange("lastExchange", old, value);
    }
  }

  /** Recomputes the change of the last price from the previous close (or the open). */
  public void updateChange()
  {
    // Example: close 100 and last 101.25 give 1.25; with no close and an open of 99, the same last
    // gives 2.25; with no last price, or neither close nor open, the change is 0. update never
    // calls this, so callers run it after storing prices.
    float ref = close != 0 ? close : open;
    float old = change;
    change = ref == 0 || lastPrice == 0 ? 0 : lastPrice - ref;
    firePropertyChange("change", old, change);
  }

  public float getBidPrice() { return bidPrice; }
  public float getAskPrice() { return askPrice; }
  public float getBidSize() { return bidSize; }
  public float getAskSize() { return askSize; }
  public float getBidSizeAsFloat() { return bidSize; }
  public float getAskSizeAsFloat() { return askSize; }
  public float getLastPrice() { return lastPrice; }
  public float getLastSize() { return lastSize; }
  public float getLastSizeAsFloat() { return lastSize; }
  public long getLastTimestamp() { return lastTimestamp; }
  public float getOpen() { return open; }
  public float getHigh() { return high; }
  public float getLow() { return low; }
  public float getHighPrevDay() { return highPrevDay; }
  public float getLowPrevDay() { return lowPrevDay; }
  public float getPreviousClose() { return close; }
  public float getSettlement() { return settlement; }
  public float getVolume() { return volume; }
  public float getChange() { return change; }
  public int getOpenInterest() { return openInterest; }
  public double getImpliedVolatility() { return impliedVolatility; }
  public double getDividendYield() { return dividendYield; }
  public double getDelta() { return delta; }
  public double getGamma() { return gamma; }

  /** The midpoint of bid and ask, rounded to the tick; the last price when either is missing. */
  public float getMidpoint()
  {
    // A bid or ask of 0 or less counts as missing.
    if (bidPrice <= 0 || askPrice <= 0) return lastPrice;
    return round((bidPrice + askPrice) / 2);
  }

  /** The midpoint of a valid quote, else the last price. */
  public float getMidOrLast()
  {
    // Unlike getMidpoint this also needs ask not below bid and does not round: bid 10.00 and ask
    // 10.25 give 10.125.
    return bidPrice > 0 && askPrice > 0 && askPrice >= bidPrice ? (bidPrice + askPrice) / 2 : lastPrice;
  }

  /** The price a position would close at: the bid for a long, the ask for a short, else the last. */
  public float getCurrentPrice(float position)
  {
    // Example: a long position reads the bid; if the bid is 0, the next line returns the last
    // price instead.
    float p = position > 0 ? bidPrice : position < 0 ? askPrice : lastPrice;
    return p > 0 ? p : lastPrice;
  }

  public double getTickSize() { return instrument == null ? 0 : instrument.getMinTick(); }
  public float getMinTickFloat() { return instrument == null ? 0 : instrument.getMinTickFloat(); }
  /**
   * Without an instrument the point size, point value and divisor are 1, so multiplying or
   * dividing by them changes nothing.
   */
  public double getPointSize() { return instrument == null ? 1 : instrument.getPointSize(); }
  public double getPointValue() { return instrument == null ? 1 : instrument.getPointValue(); }
  public double getPLDivisor() { return instrument == null ? 1 : instrument.getPLDivisor(); }
  public Double getStrikePrice() { return instrument == null ? null : instrument.getStrikePrice(); }
  public OptionType getOptionType() { return instrument == null ? null : instrument.getOptionType(); }

  public float round(float price) { return instrument == null ? price : instrument.round(price); }

  /** The price as a count of ticks. */
  public int priceToInt(float price)
  {
    float tick = getMinTickFloat();
    // Example: a tick of 0.25 turns 101.5 into 406; with no tick the price is rounded to a whole
    // number.
    return tick <= 0 ? Math.round(price) : Math.round(price / tick);
  }

  @Override
  public String format(float price) { return instrument == null ? String.valueOf(price) : instrument.formatPrice(price); }

  @Override
  public String formatPrice(float price) { return format(price); }

  @Override
  public String toString() { return getSymbolDisplay(); }
}
