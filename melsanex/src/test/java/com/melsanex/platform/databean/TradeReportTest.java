/*
 * Registers fills of account TR-1 in TradeHistoryDirectory and runs TradeReport.calculate over
 * them. It checks first-in-first-out pairing into round trips, the per-fill executions, the
 * metrics, and the daily, hourly and half-hourly buckets. Times are built in the program's
 * configured time zone, so the bucket keys match the hours written in the test. A second report,
 * started at a later time, shows that the start bound decides which fills are paired.
 */
package com.melsanex.platform.databean;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.strategy.report.TradeHistoryProperties;

import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.common.Enums.OrderAction;

import java.time.ZonedDateTime;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The trade report of an account's fills, as the report panel generates it. */
class TradeReportTest {

  private static long at(int day, int hour, int minute) {
    // The seconds are fixed at 7, so no fill falls exactly on a minute.
    return ZonedDateTime.of(2024, 3, day, hour, minute, 7, 0, AppConfig.getTimeZone().toZoneId()).toInstant().toEpochMilli();
  }

  private static void fill(MWInstrument inst, String id, long time, OrderAction action, float qty, float price) {
    // The commission argument is qty, which gives 1 per contract.
    TradeHistoryDirectory.register(inst, id, null, "TR-1", null, null, id, time, "CME", action, qty, price, qty, false, 0);
  }

  @Test
  void pairsFillsFirstInFirstOutWithPartialFillsIntoRoundTrips() {
    MWInstrument inst = MWInstrument.create(new MWInstrument("TRES", InstrumentType.FUTURE, "CME", "USD"));
    inst.setMinTick(0.25);
    inst.setPointValue(50);
    // Commission 1 a contract on every fill.
    fill(inst, "R1", at(5, 10, 0), OrderAction.BUY, 2, 100);
    fill(inst, "R2", at(5, 10, 10), OrderAction.BUY, 1, 101);
    fill(inst, "R3", at(5, 10, 20), OrderAction.SELL, 2, 103);
    fill(inst, "R4", at(5, 10, 40), OrderAction.SELL, 2, 99);
    fill(inst, "R5", at(6, 14, 45), OrderAction.BUY, 1, 98);
    TradeReport report = new TradeReport(new Account("TR-1"), inst, -1, -1);
    report.calculate();

    List<Trade> trades = report.getTrades();
    assertEquals(3, trades.size());
    // 2 long 100 -> 103, then the third contract 101 -> 99, whose sell also opens 1 short at 99.
    assertEquals(2f, trades.get(0).getQuantity());
    // 2 contracts × 3 points × 50 = 300, with commission 2 on entry and 2 on exit, 4 in all.
    assertEquals(300, trades.get(0).getPnl(), 1e-6);
    assertEquals(4, trades.get(0).getCommission(), 1e-6);
    assertEquals(at(5, 10, 10), trades.get(1).getEntryTime());
    // The third contract bought at 101 is sold at 99: −2 × 50 = −100.
    assertEquals(-100, trades.get(1).getPnl(), 1e-6);
    assertEquals(-1f, trades.get(2).getQuantity());
    // Short 1 at 99, bought back at 98: 1 × 50 = 50.
    assertEquals(50, trades.get(2).getPnl(), 1e-6);

    assertEquals(5, report.getExecutions().size());
    // The executions tab shows each fill's profit net of its commission.
    assertEquals(-2.0, new TradeHistoryProperties(report.getExecutions().get(0)).getProperty("netPnl"));
    assertEquals(2, report.getTotalTradesLong());
    assertEquals(1, report.getTotalTradesShort());
    // Net of commission: 296, -102 and 48; the drawdown runs from 296 down to 194.
    assertEquals(242.0, report.getMetrics().get(0).getProperty("all"));
    assertEquals(48.0, report.getMetrics().get(0).getProperty("short"));
    assertEquals(102.0, report.getMetrics().get(11).getProperty("all"));
    // Two trades close on the 5th and one on the 6th.
    assertEquals(List.of(2, 1), report.getDailyData().values().stream().map(PeriodData::getTotalTrades).toList());
    // The exits at 10:20, 10:40 and 14:45 give hour keys 10 and 14.
    assertEquals(List.of(10, 14), List.copyOf(report.getHourOfDayData().keySet()));
    // Counting half hours from midnight, 21 is 10:30 to 11:00, which holds only the second trade's
    // exit at 10:40.
    assertEquals(1, report.getHalfHourOfDayData().get(21).getTotalTrades());

    // From 10:20 on, the two sells open a short of 4 and the buy closes 1 of it at 98.
    TradeReport later = new TradeReport(null, inst, at(5, 10, 20), -1);
    later.calculate();
    assertEquals(3, later.getExecutions().size());
    assertEquals(1, later.getTotalTrades());
    // The buy at 98 closes the earliest short, opened at 103: 5 × 50 = 250.
    assertEquals(250, later.getTrades().get(0).getPnl(), 1e-6);
  }
}
