/*
 * Translates order type, side, time in force, order status and instrument type between the
 * platform's enums and the API's strings, in both directions. Every mapping falls back to a
 * default for null or unknown input and never throws. Some round trips lose information: TRAIL is
 * sent as STP and reads back as STP, and any time in force other than GTC, IOC or FOK reads back
 * as DAY.
 */
package com.melsanex.platform.service.rithmic;

import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.common.Enums.OrderAction;
import com.melsanex.platform.common.Enums.OrderStatus;
import com.melsanex.platform.common.Enums.OrderType;
import com.melsanex.platform.common.Enums.TIF;

/**
 * Maps the platform's order and instrument values to the strings of the Rithmic API and back.
 */
public class RithmicUtil
{
  private RithmicUtil() {}

  /** Unix seconds and microseconds as epoch milliseconds. */
  public static long toMillis(int seconds, int usecs) { return (long)seconds * 1000L + usecs / 1000; }

  /** A trailing stop is sent as a stop with the trail fields set. */
  public static String toRithmicOrderType(OrderType type)
  {
    // A null order type is sent as a market order.
    if (type == null) return "MKT";
    switch (type)
    {
      case LMT: return "LMT";
      case STP: case TRAIL: return "STP";
      case STPLMT: return "STPLMT";
      case MIT: return "MIT";
      case LIT: return "LIT";
      // Every other order type, MKT included, goes out as a market order.
      default: return "MKT";
    }
  }

  public static OrderType toOrderType(String type)
  {
    // A null or unrecognised string reads back as a market order, so TRAIL never comes back from
    // this side.
    if (type == null) return OrderType.MKT;
    switch (type)
    {
      case "LMT": return OrderType.LMT;
      case "STP": return OrderType.STP;
      case "STPLMT": return OrderType.STPLMT;
      case "MIT": return OrderType.MIT;
      case "LIT": return OrderType.LIT;
      default: return OrderType.MKT;
    }
  }

  /**
   * Any action other than BUY, null included, is sent as SELL.
   */
  public static String toRithmicAction(OrderAction action) { return action == OrderAction.BUY ? "BUY" : "SELL"; }

  /**
   * The comparison ignores case, and a null or any other text reads as SELL.
   */
  public static OrderAction toOrderAction(String side) { return "BUY".equalsIgnoreCase(side) ? OrderAction.BUY : OrderAction.SELL; }

  /** Day, GTC, IOC and FOK are sent as they are; any other time in force is sent as a day order. */
  public static String toRithmicDuration(TIF tif)
  {
    // A null time in force is sent as a day order.
    if (tif == null) return "DAY";
    switch (tif)
    {
      case GTC: return "GTC";
      case IOC: return "IOC";
      case FOK: return "FOK";
      default: return "DAY";
    }
  }

  public static TIF toTif(String duration)
  {
    if (duration == null) return TIF.DAY;
    switch (duration)
    {
      case "GTC": return TIF.GTC;
      case "IOC": return TIF.IOC;
      case "FOK": return TIF.FOK;
      default: return TIF.DAY;
    }
  }

  /**
   * The status of an order line: P pending, O open, R rejected, C complete, which the completion
   * reason tells apart as F filled or C cancelled.
   */
  public static OrderStatus toOrderStatus(String status, String completionReason)
  {
    // A null or unknown status code reads as pending new.
    if (status == null) return OrderStatus.PENDING_NEW;
    switch (status)
    {
      case "P": return OrderStatus.PENDING_NEW;
      case "O": return OrderStatus.SUBMITTED;
      case "R": return OrderStatus.REJECTED;
      // Any completion reason other than F, null included, counts as cancelled.
      case "C": return "F".equals(completionReason) ? OrderStatus.FILLED : OrderStatus.CANCELED;
      default: return OrderStatus.PENDING_NEW;
    }
  }

  /** Null for a type the platform does not trade. */
  public static InstrumentType toInstrumentType(String type)
  {
    // The comparison ignores case; a null type matches neither test and falls through to null.
    if ("Future".equalsIgnoreCase(type)) return InstrumentType.FUTURE;
    if ("Future Option".equalsIgnoreCase(type)) return InstrumentType.FUTURE_OPTION;
    return null;
  }
}
