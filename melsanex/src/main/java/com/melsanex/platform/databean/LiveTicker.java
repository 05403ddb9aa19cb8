/*
 * A static map keyed by instrument key holds the one LiveTicker per instrument, which get creates.
 * Ticks arrive through recordTick and feed the history, getTicksByCount and calcVolumeProfile;
 * depth books arrive through notifyBookUpdate. Every add or remove of a tick, property or depth
 * listener calls updateSubscription, which keeps the service subscription in step with who is
 * listening. Position and average price are set from outside, and updateUnrealizedPnL has to be
 * called after them to bring the P/L up to date. Custom property subscribers are tracked under the
 * ticker's lock.
 */
package com.melsanex.platform.databean;

import bars.Tick2;

import com.melsanex.platform.service.BookListener;
import com.melsanex.platform.service.MarketDepth;
import com.melsanex.platform.service.ServiceManager;
import com.melsanex.platform.service.srvc.TradingService;

import feed.TickListener;

import java.beans.PropertyChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The live ticker of an instrument, one per instrument key. Beside the quote it keeps the ticks of
 * the session, the depth book with its listeners, the account position and average price with the
 * open P/L they give, and the custom (study) properties that views subscribe to.
 */
public class LiveTicker extends InstrumentImpl
{
  /**
   * computeIfAbsent makes one ticker per key, even when threads ask for the same instrument at
   * once.
   */
  private static final Map<String, LiveTicker> all = new ConcurrentHashMap<>();

  /**
   * The list is copy-on-write so that the history can be read and summed while new ticks are
   * added.
   */
  private final List<Tick2> ticks = new CopyOnWriteArrayList<>();
  private final List<BookListener> depthListeners = new CopyOnWriteArrayList<>();
  /**
   * This is a plain HashMap, so every use is synchronized on the ticker.
   */
  private final Map<String, Set<Object>> customSubscribers = new HashMap<>();
  private MarketDepth depthBook;
  private Map<Float, Float> volumeProfile = new HashMap<>();
  private volatile boolean profileCalcInProgress;
  private float position, avgPrice;
  private double unrealizedPnL;

  private LiveTicker(MWInstrument instrument)
  {
    super(instrument);
  }

  /** The ticker of the instrument, created on first request; null for no instrument. */
  public static LiveTicker get(MWInstrument instrument)
  {
    if (instrument == null) return null;
    // Tickers are keyed by getKey, so two instrument objects with the same key share one ticker.
    return all.computeIfAbsent(instrument.getKey(), k -> new LiveTicker(instrument));
  }

  /** Every ticker created so far. */
  public static List<LiveTicker> getAllLoaded()
  {
    return new ArrayList<>(all.values());
  }

  // Ticks

  /** Keeps the tick in the session's history and tells the tick listeners. */
  @Override
  public void recordTick(Tick2 tick)
  {
    // The tick is added before super.recordTick, so a tick listener already finds it in the
    // history.
    ticks.add(tick);
    super.recordTick(tick);
  }

  /**
   * This is a copy; the caller may keep or change it.
   */
  public List<Tick2> getTickHistory() { return new ArrayList<>(ticks); }

  /**
   * The last count ticks at or before the end time, oldest first; when newestFirst the order is
   * reversed.
   */
  public List getTicksByCount(long endTime, int count, boolean newestFirst)
  {
    List<Tick2> list = new ArrayList<>();
    // An endTime of zero or less takes every tick. For example, ticks at times 1 to 10 with
    // endTime 7 and count 3 give 5, 6, 7, or 7, 6, 5 when newestFirst.
    for (Tick2 t : ticks) if (endTime <= 0 || t.getTime() <= endTime) list.add(t);
    // A count of zero gives an empty list; a negative count makes subList throw.
    if (list.size() > count) list = new ArrayList<>(list.subList(list.size() - count, list.size()));
    if (newestFirst) java.util.Collections.reverse(list);
    return list;
  }

  /** Sums the traded volume at each price over the session's ticks. */
  public void calcVolumeProfile()
  {
    profileCalcInProgress = true;
    try {
      Map<Float, Float> profile = new HashMap<>();
      // Volumes at the same rounded price add up, so ticks of 5 and 3 at one price give 8.
      for (Tick2 t : ticks) profile.merge(round(t.getPrice()), (float)t.getVolume(), Float::sum);
      Map<Float, Float> old = volumeProfile;
      // The map is built apart and then swapped in, so getVolumeProfile never returns a
      // half-filled map; listeners get both the old map and the new one.
      volumeProfile = profile;
      firePropertyChange("volumeProfile", old, profile);
    }
    finally {
      // The flag is cleared in finally so that a failed run does not leave the profile shown as
      // loading.
      profileCalcInProgress = false;
    }
  }

  /** Whether calcVolumeProfile is running, so that views show the profile as loading. */
  public boolean isProfileCalcInProgress() { return profileCalcInProgress; }

  /**
   * This returns the map itself, not a copy.
   */
  public Map<Float, Float> getVolumeProfile() { return volumeProfile; }

  // Depth

  public MarketDepth getDepthBook()
  {
    // The book is made for this ticker on first use.
    if (depthBook == null) depthBook = new MarketDepth(this);
    return depthBook;
  }

  /**
   * Duplicates are ignored; each add or remove rechecks the subscription, which may start or stop
   * depth.
   */
  public void addDepthListener(BookListener l) { if (!depthListeners.contains(l)) depthListeners.add(l); updateSubscription(); }
  public void removeDepthListener(BookListener l) { depthListeners.remove(l); updateSubscription(); }
  public boolean hasDepthListener(BookListener l) { return depthListeners.contains(l); }

  /** Keeps the book and tells the depth listeners. */
  public void notifyBookUpdate(MarketDepth book)
  {
    // The given book replaces the kept one, so getDepthBook and supportsMBO use it from then on.
    depthBook = book;
    for (BookListener l : depthListeners) l.bookUpdate(book);
  }

  /** Market-by-order depth is available when the best level of the current book carries orders. */
  public boolean supportsMBO()
  {
    if (depthBook == null) return false;
    // Only the row at the best bid price is looked at, found through the key that priceToInt gives
    // for that price.
    com.melsanex.platform.service.DepthRow row = depthBook.getRow(priceToInt(depthBook.getBestBidPrice()), false);
    return row != null && row.getOrderCount() > 0;
  }

  // Subscription

  @Override
  public void addTickListener(TickListener l) { super.addTickListener(l); updateSubscription(); }
  /**
   * Each listener override calls super first, so updateSubscription counts the listener just added
   * or removed.
   */
  @Override
  public void removeTickListener(TickListener l) { super.removeTickListener(l); updateSubscription(); }
  @Override
  public void addPropertyChangeListener(PropertyChangeListener l) { super.addPropertyChangeListener(l); updateSubscription(); }
  @Override
  public void removePropertyChangeListener(PropertyChangeListener l) { super.removePropertyChangeListener(l); updateSubscription(); }
  @Override
  public void addPropertyChangeListener(String property, PropertyChangeListener l) { super.addPropertyChangeListener(property, l); updateSubscription(); }
  @Override
  public void removePropertyChangeListener(String property, PropertyChangeListener l) { super.removePropertyChangeListener(property, l); updateSubscription(); }

  /**
   * Keeps the ticker subscribed at the connected service of its instrument while anyone listens to
   * its quotes or ticks, with depth while anyone listens to its book; called as listeners come and
   * go, and for every ticker when a service connects.
   */
  public void updateSubscription()
  {
    // When the instrument has no service, nothing is changed.
    TradingService s = ServiceManager.getService(instrument);
    if (s == null) return;
    // Any depth listener also makes quotes needed.
    boolean depth = !depthListeners.isEmpty(), quotes = depth || hasListeners() || !tickListeners.isEmpty();
    // Only one step is taken per call, checked in this order: start depth, start quotes, stop
    // everything when nobody listens, and drop depth when no depth listener is left.
    if (depth && !s.isDepthRequested(this)) s.subscribe(this, true);
    else if (quotes && !s.isQuoteRequested(this)) s.subscribe(this, false);
    else if (!quotes && s.isWatched(this)) s.unsubscribe(this, false);
    else if (!depth && s.isDepthRequested(this)) s.unsubscribe(this, true);
  }

  // Position

  public void setPosition(float position)
  {
    // This fires a change but leaves the P/L as it was; updateUnrealizedPnL reads the new position
    // when it is called afterwards.
    float old = this.position;
    this.position = position;
    firePropertyChange("position", old, position);
  }

  public void setAvgPrice(float avgPrice)
  {
    float old = this.avgPrice;
    this.avgPrice = avgPrice;
    firePropertyChange("avgPrice", old, avgPrice);
  }

  public float getPosition() { return position; }
  public float getAvgPrice() { return avgPrice; }
  public double getUnrealizedPnL() { return unrealizedPnL; }

  /** The open P/L of the position at the price it would close at. */
  public void updateUnrealizedPnL()
  {
    double old = unrealizedPnL;
    float price = getCurrentPrice(position);
    // A position, average price or current price of zero, or no instrument, gives 0. For example,
    // an average of 100 and a price of 102 pass a difference of 2, with the position, to calcPnL.
    unrealizedPnL = position == 0 || avgPrice == 0 || price == 0 || instrument == null ? 0 : instrument.calcPnL(price - avgPrice, position);
    firePropertyChange("unrealizedPnL", old, unrealizedPnL);
  }

  // Properties

  /** True when the ticker has the property. */
  public boolean supports(String property) { return hasProperty(property); }

  /**
   * The format rule of the custom column whose condition holds for this ticker now, or null when
   * none holds; the cells of the column take their look from it. The yes/no study values that
   * decide a rule are not worked out for tickers here, so no rule is in force.
   */
  public FormatRule getFormatRule(String columnId) { return null; }

  /** Records that the subscriber shows the custom property, so it is kept up to date. */
  public synchronized void subscribeCustomProperty(String property, Object subscriber)
  {
    // Each property has a set, so a subscriber counts once however often it subscribes.
    customSubscribers.computeIfAbsent(property, k -> new HashSet<>()).add(subscriber);
  }

  public synchronized void unsubscribeCustomProperty(String property, Object subscriber)
  {
    Set<Object> s = customSubscribers.get(property);
    if (s == null) return;
    s.remove(subscriber);
    // An empty set is removed, so the keys are exactly the properties that have subscribers, and
    // these are what notifyAllProperties walks.
    if (s.isEmpty()) customSubscribers.remove(property);
  }

  /** Removes the subscriber from every custom property. */
  public synchronized void unsubscribeCustomProperties(Object subscriber)
  {
    // The keys are copied first because unsubscribeCustomProperty removes empty sets from the map
    // being walked.
    for (String p : new ArrayList<>(customSubscribers.keySet())) unsubscribeCustomProperty(p, subscriber);
  }

  /** Tells the listeners that every quote property may have changed, so views redraw them all. */
  public void notifyAllProperties()
  {
    // The quote properties are sent without the lock; the custom ones are sent under it because
    // their keys come from the HashMap.
    notifyProperties(this, "bidPrice", "askPrice", "bidSize", "askSize", "lastPrice", "lastSize", "open", "high", "low",
        "previousClose", "settlement", "volume", "change", "position", "avgPrice", "unrealizedPnL");
    synchronized (this) {
      for (String p : customSubscribers.keySet()) notifyProperty(this, p);
    }
  }
}
