/*
 * Filters an account's fills by instrument and time, pairs opposite fills into round-trip trades,
 * then sorts those trades into time buckets and builds a fixed table of metrics. calculate is the
 * only method that fills anything. It rebuilds the executions and the trades, then runs
 * fillPeriods before fillMetrics, because the metrics are read from the total that fillPeriods
 * rebuilds. The getters hand out the fields as they are. They show the last calculate and are
 * empty before the first one.
 */
package com.melsanex.platform.databean;

import app.bean.PropertyHolder;

import com.melsanex.common.Enums.DayOfWeek;
import com.melsanex.platform.common.AppConfig;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.function.Function;

/**
 * The report of the fills of an account (all accounts when null) in an instrument (all when null)
 * between two times (all times when -1): calculate pairs the fills first in, first out into round
 * trips, and sums those up as a whole (the metrics) and by day, week, month, hour and half hour of
 * the day and day of the week, in the user's time zone.
 */
public class TradeReport
{
  /**
   * Labels of the metric rows, looked up by the keys fillMetrics passes; a missing key makes
   * getString throw.
   */
  private static final ResourceBundle strings = ResourceBundle.getBundle("com.melsanex.platform.databean.TradeReport");

  private final Account account;
  private final MWInstrument instrument;
  private final long start, end;
  private final List<TradeHistory> executions = new ArrayList<>();
  private final List<Trade> trades = new ArrayList<>();
  private final List<Metric> metrics = new ArrayList<>();
  /**
   * Sum over all trades and the source of every metric; it is replaced, not cleared, on each run.
   */
  private PeriodData total = new PeriodData(0, null, null);
  /**
   * Keyed by the start of the day, week or month in milliseconds; the TreeMap keeps the keys in
   * time order.
   */
  private final Map<Long, PeriodData> daily = new TreeMap<>(), weekly = new TreeMap<>(), monthly = new TreeMap<>();
  /**
   * Keyed by the hour, 0 to 23, and the half hour, 0 to 47, of the day.
   */
  private final Map<Integer, PeriodData> hourly = new TreeMap<>(), halfHourly = new TreeMap<>();
  private final Map<DayOfWeek, PeriodData> byDay = new TreeMap<>();

  public TradeReport(Account account, MWInstrument instrument, long start, long end)
  {
    this.account = account;
    this.instrument = instrument;
    this.start = start;
    this.end = end;
  }

  /** Reads the fills from the trade history and works out the trades, metrics and periods. */
  public synchronized void calculate()
  {
    // Both lists are cleared so that a second calculate does not add the fills twice; the maps are
    // reset in fillPeriods.
    executions.clear();
    trades.clear();
    List<TradeHistory> list = TradeHistoryDirectory.getByAccount(account);
    for (TradeHistory th : list)
    {
      // Fills without an instrument are dropped, since the matching below keys on the instrument.
      if (th.getMWInstrument() == null) continue;
      // With an instrument set, fills in related instruments pass too, as MWInstrument.isRelated
      // decides.
      if (instrument != null && !MWInstrument.isRelated(instrument, th.getMWInstrument())) continue;
      // A start or end below zero leaves that side open; both bounds are inclusive.
      if ((start >= 0 && th.getTime() < start) || (end >= 0 && th.getTime() > end)) continue;
      executions.add(th);
    }
    // Uses the natural order of TradeHistory; the matching below takes the fills in this order,
    // and the oldest open lot is closed first.
    executions.sort(null);

    // Open lots by account and instrument, matched first in, first out.
    Map<String, Deque<double[]>> open = new LinkedHashMap<>();
    for (TradeHistory th : executions)
    {
      MWInstrument inst = th.getMWInstrument();
      // Keying by account id and instrument key keeps lots of different accounts or instruments
      // from closing each other.
      Deque<double[]> lots = open.computeIfAbsent(th.getAccountId() + "|" + inst.getKey(), k -> new ArrayDeque<>());
      float qty = th.getSignedQuantity();
      // Commission is spread per unit so that a partly matched fill passes on only its share; a
      // zero quantity gives zero instead of dividing by zero.
      double commPerUnit = th.getQuantity() == 0 ? 0 : th.getCommission() / Math.abs(th.getQuantity());
      // A lot is {signed quantity, price, time, commission per unit}; doubles keep the time exact.
      while (qty != 0 && !lots.isEmpty() && (lots.peekFirst()[0] > 0) != (qty > 0))
      {
        double[] lot = lots.peekFirst();
        float take = (float)Math.min(Math.abs(lot[0]), Math.abs(qty));
        float signed = lot[0] > 0 ? take : -take;
        // The trade takes its side, entry time and entry price from the lot, its exit from this
        // fill, and the commission of both fills for the matched units.
        trades.add(new Trade(inst, signed, (long)lot[2], (float)lot[1], th.getTime(), th.getPrice(), (lot[3] + commPerUnit) * take));
        lot[0] -= signed;
        // signed always has the opposite sign to qty, so adding it moves qty toward zero.
        qty += signed;
        if (lot[0] == 0) lots.pollFirst();
      }
      // The rest opens a lot at the back, so it is matched only after all older lots.
      if (qty != 0) lots.addLast(new double[] {qty, th.getPrice(), th.getTime(), commPerUnit});
    }

    fillPeriods();
    fillMetrics();
  }

  private void fillPeriods()
  {
    total = new PeriodData(0, null, null);
    daily.clear();
    weekly.clear();
    monthly.clear();
    hourly.clear();
    halfHourly.clear();
    byDay.clear();
    // One calendar in the user's time zone is reused for every trade, and each step below moves
    // it, so the steps must stay in this order.
    Calendar cal = Calendar.getInstance(AppConfig.getTimeZone());
    for (Trade t : trades)
    {
      total.add(t);
      cal.setTimeInMillis(t.getExitTime());
      // Buckets use the exit time. The half hour is the hour times two, plus one past :30, so
      // 14:45 gives 29.
      int hour = cal.get(Calendar.HOUR_OF_DAY), half = hour * 2 + cal.get(Calendar.MINUTE) / 30;
      // Calendar numbers the days Sunday 1 to Saturday 7, so Monday (2) gives index 0 and Sunday
      // (1) gives index 6.
      DayOfWeek dow = DayOfWeek.values()[(cal.get(Calendar.DAY_OF_WEEK) + 5) % 7];
      // Cut to midnight to get the key of the day.
      cal.set(Calendar.HOUR_OF_DAY, 0);
      cal.set(Calendar.MINUTE, 0);
      cal.set(Calendar.SECOND, 0);
      cal.set(Calendar.MILLISECOND, 0);
      long day = cal.getTimeInMillis();
      add(daily, day, k -> new PeriodData(k, null, dow), t);
      // From midnight of the day, setting the first of the month gives the month key.
      cal.set(Calendar.DAY_OF_MONTH, 1);
      add(monthly, cal.getTimeInMillis(), k -> new PeriodData(k, null, null), t);
      // Back to the day, since the month step moved the calendar.
      cal.setTimeInMillis(day);
      cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
      // When the first weekday lands after the day, step back a week, so the week key is always on
      // or before the day.
      if (cal.getTimeInMillis() > day) cal.add(Calendar.WEEK_OF_YEAR, -1);
      add(weekly, cal.getTimeInMillis(), k -> new PeriodData(k, null, null), t);
      // Hour and half-hour buckets carry a label, such as 29 as 14:30, and no time.
      add(hourly, hour, k -> new PeriodData(0, String.format("%02d:00", k), null), t);
      add(halfHourly, half, k -> new PeriodData(0, String.format("%02d:%02d", k / 2, k % 2 * 30), null), t);
      add(byDay, dow, k -> new PeriodData(0, null, k), t);
    }
  }

  private static <K> void add(Map<K, PeriodData> map, K key, Function<K, PeriodData> maker, Trade t)
  {
    // Makes the bucket on its first trade, then adds the trade to it.
    map.computeIfAbsent(key, maker).add(t);
  }

  private void fillMetrics()
  {
    metrics.clear();
    // Every row reads the total, giving the figure for all trades, then long only, then short
    // only.
    PeriodData d = total;
    metric("netProfit", d.getNetProfit(), d.getNetProfitLong(), d.getNetProfitShort());
    metric("grossProfit", d.getGrossProfit(), d.getGrossProfitLong(), d.getGrossProfitShort());
    metric("grossLoss", d.getGrossLoss(), d.getGrossLossLong(), d.getGrossLossShort());
    metric("totalTrades", d.getTotalTrades(), d.getTotalTradesLong(), d.getTotalTradesShort());
    metric("winningTrades", d.getTotalWinningTrades(), d.getTotalWinningTradesLong(), d.getTotalWinningTradesShort());
    metric("losingTrades", d.getTotalLosingTrades(), d.getTotalLosingTradesLong(), d.getTotalLosingTradesShort());
    metric("largestWin", d.getLargestWinningTrade(), d.getLargestWinningTradeLong(), d.getLargestWinningTradeShort());
    metric("largestLoss", d.getLargestLosingTrade(), d.getLargestLosingTradeLong(), d.getLargestLosingTradeShort());
    metric("mae", d.getMAE(), d.getMAELong(), d.getMAEShort());
    metric("mfe", d.getMFE(), d.getMFELong(), d.getMFEShort());
    metric("etd", d.getETD(), d.getETDLong(), d.getETDShort());
    metric("maxDrawDown", d.getMaxDrawDown(), d.getMaxDrawDownLong(), d.getMaxDrawDownShort());
  }

  private void metric(String key, Object all, Object lng, Object shrt)
  {
    metrics.add(new Metric(strings.getString(key), all, lng, shrt));
  }

  /**
   * These return the live collections, which the next calculate clears and refills.
   */
  public List<TradeHistory> getExecutions() { return executions; }
  public List<Trade> getTrades() { return trades; }
  public List<Metric> getMetrics() { return metrics; }
  public int getTotalTrades() { return total.getTotalTrades(); }
  public int getTotalTradesLong() { return total.getTotalTradesLong(); }
  public int getTotalTradesShort() { return total.getTotalTradesShort(); }
  public Map<Long, PeriodData> getDailyData() { return daily; }
  public Map<Long, PeriodData> getWeeklyData() { return weekly; }
  public Map<Long, PeriodData> getMonthlyData() { return monthly; }
  public Map<Integer, PeriodData> getHourOfDayData() { return hourly; }
  public Map<Integer, PeriodData> getHalfHourOfDayData() { return halfHourly; }
  public Map<DayOfWeek, PeriodData> getDayOfWeekData() { return byDay; }

  /** One row of the metrics table: a figure for all, long and short trades. */
  public static class Metric implements PropertyHolder
  {
    private final String name;
    private final Object all, lng, shrt;

    Metric(String name, Object all, Object lng, Object shrt)
    {
      this.name = name;
      this.all = all;
      this.lng = lng;
      this.shrt = shrt;
    }

    @Override
    public Object getProperty(String key)
    {
      // The keys the metrics table reads; any other key gives null.
      switch (key)
      {
        case "name": return name;
        case "all": return all;
        case "long": return lng;
        case "short": return shrt;
        default: return null;
      }
    }
  }
}
