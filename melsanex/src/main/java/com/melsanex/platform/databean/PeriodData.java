/*
 * Accumulates the round-trip statistics of one report period: add sends each trade to the
 * all-trades Stats and to the long or short one, and the getters read those three totals. Net
 * profit is gross profit plus gross loss. The MAE, MFE and ETD getters average their sums over the
 * side's trade count.
 */
package com.melsanex.platform.databean;

import com.melsanex.common.Enums.DayOfWeek;

/**
 * The figures of the round trips of one period of a trade report (a day, week or month, an hour or
 * half hour of the day, or a day of the week), for all trades and for the long and short ones
 * apart: counts, gross and net profit, the largest win and loss, the average MAE, MFE and ETD, and
 * the largest drawdown of the running profit.
 */
public class PeriodData
{
  /** The figures of one side. */
  private static class Stats
  {
    /**
     * Sums and extremes start at 0; grossLoss and largestLoss only move downward, so losses are
     * kept as negative numbers.
     */
    int total, winning, losing;
    double grossProfit, grossLoss, largestWin, largestLoss, mae, mfe, etd, equity, peak, maxDrawDown;

    void add(Trade t)
    {
      double p = t.getNetPnl();
      total++;
      // A trade with a net P/L of exactly 0 counts toward total but toward neither winning nor
      // losing.
      if (p > 0) { winning++; grossProfit += p; largestWin = Math.max(largestWin, p); }
      else if (p < 0) { losing++; grossLoss += p; largestLoss = Math.min(largestLoss, p); }
      mae += t.getMae();
      mfe += t.getMfe();
      etd += t.getEtd();
      // equity is the running net profit and peak its highest value, starting from 0, so the
      // drawdown depends on the order the trades arrive in. Trades of +100, -150, +30 give equity
      // 100, -50, -20 with peak 100, so maxDrawDown is 150; a single first trade of -50 gives 50.
      equity += p;
      peak = Math.max(peak, equity);
      maxDrawDown = Math.max(maxDrawDown, peak - equity);
    }

    /**
     * Divides by every trade, breakeven ones included; an empty side gives 0 rather than NaN.
     */
    double avg(double sum) { return total == 0 ? 0 : sum / total; }
  }

  private final long time;
  private final String timeOfDay;
  private final DayOfWeek dayOfWeek;
  private final Stats all = new Stats(), lng = new Stats(), shrt = new Stats();

  PeriodData(long time, String timeOfDay, DayOfWeek dayOfWeek)
  {
    this.time = time;
    this.timeOfDay = timeOfDay;
    this.dayOfWeek = dayOfWeek;
  }

  /** Counts the trade, which is added in the order of its exit. */
  void add(Trade t)
  {
    // Every trade counts in all, and also on the long side, or on the short side when it is not
    // long.
    all.add(t);
    (t.isLong() ? lng : shrt).add(t);
  }

  /** The start of the period. */
  public long getTime() { return time; }
  /** The time of day of an hour or half-hour period, as "HH:mm". */
  public String getTimeOfDay() { return timeOfDay; }
  public DayOfWeek getDayOfWeek() { return dayOfWeek; }

  public int getTotalTrades() { return all.total; }
  public int getTotalTradesLong() { return lng.total; }
  public int getTotalTradesShort() { return shrt.total; }
  public int getTotalWinningTrades() { return all.winning; }
  public int getTotalWinningTradesLong() { return lng.winning; }
  public int getTotalWinningTradesShort() { return shrt.winning; }
  public int getTotalLosingTrades() { return all.losing; }
  public int getTotalLosingTradesLong() { return lng.losing; }
  public int getTotalLosingTradesShort() { return shrt.losing; }
  public double getGrossProfit() { return all.grossProfit; }
  public double getGrossProfitLong() { return lng.grossProfit; }
  public double getGrossProfitShort() { return shrt.grossProfit; }
  public double getGrossLoss() { return all.grossLoss; }
  public double getGrossLossLong() { return lng.grossLoss; }
  public double getGrossLossShort() { return shrt.grossLoss; }
  /**
   * grossLoss is negative, so a gross profit of 300 and a gross loss of -120 give a net profit of
   * 180.
   */
  public double getNetProfit() { return all.grossProfit + all.grossLoss; }
  public double getNetProfitLong() { return lng.grossProfit + lng.grossLoss; }
  public double getNetProfitShort() { return shrt.grossProfit + shrt.grossLoss; }
  public double getLargestWinningTrade() { return all.largestWin; }
  public double getLargestWinningTradeLong() { return lng.largestWin; }
  public double getLargestWinningTradeShort() { return shrt.largestWin; }
  public double getLargestLosingTrade() { return all.largestLoss; }
  public double getLargestLosingTradeLong() { return lng.largestLoss; }
  public double getLargestLosingTradeShort() { return shrt.largestLoss; }
  public double getMAE() { return all.avg(all.mae); }
  public double getMAELong() { return lng.avg(lng.mae); }
  public double getMAEShort() { return shrt.avg(shrt.mae); }
  public double getMFE() { return all.avg(all.mfe); }
  public double getMFELong() { return lng.avg(lng.mfe); }
  public double getMFEShort() { return shrt.avg(shrt.mfe); }
  public double getETD() { return all.avg(all.etd); }
  public double getETDLong() { return lng.avg(lng.etd); }
  public double getETDShort() { return shrt.avg(shrt.etd); }
  public double getMaxDrawDown() { return all.maxDrawDown; }
  public double getMaxDrawDownLong() { return lng.maxDrawDown; }
  public double getMaxDrawDownShort() { return shrt.maxDrawDown; }
}
