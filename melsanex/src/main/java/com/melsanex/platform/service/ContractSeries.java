/*
 * Describes one futures root and expands it into contract settings for a year. The public
 * constructor builds a base series whose platform key and service name are the same root.
 * forService copies it under another service and symbol, keeping key, display name, exchange,
 * category, expiration rule and month list. getContracts then makes one ContractSettings per
 * listed month from the service's name, the month code and a year code.
 */
package com.melsanex.platform.service;

import com.melsanex.platform.common.Enums;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A futures root as one service names it: its tick size, point value, exchange, the months it is
 * listed in and the rule for its expiration, from which the contracts of a year are built.
 */
public class ContractSeries
{
  /** The service whose symbols name this series; null for the platform's own. */
  private final Enums.ServiceType serviceType;
  /** The platform's root symbol, shared by every service's copy. */
  public final String key;
  /** The root symbol as the service names it. */
  public final String name;
  public final String displayName;
  public final double tickSize;
  public final double pointValue;
  /**
   * Not final, so it can change after construction; copies made by forService take the value
   * current at that moment.
   */
  public String exchange;
  private final Enums.FuturesCategory futuresCategory;
  private final ContractSpec spec;
  /**
   * The order of this array is the order of getContracts' result; copies made by forService share
   * the same array.
   */
  private final Month[] months;
  /** The factor that prices of this series are multiplied by; 1 unless set. */
  public double scale = 1;

  public ContractSeries(Enums.ServiceType serviceType, String root, String displayName, double tickSize, double pointValue, String exchange, Enums.FuturesCategory futuresCategory, ContractSpec spec, Month... months)
  {
    this(serviceType, root, root, displayName, tickSize, pointValue, exchange, futuresCategory, spec, months);
  }

  private ContractSeries(Enums.ServiceType serviceType, String key, String name, String displayName, double tickSize, double pointValue, String exchange, Enums.FuturesCategory futuresCategory, ContractSpec spec, Month... months)
  {
    this.serviceType = serviceType;
    this.key = key;
    this.name = name;
    this.displayName = displayName;
    this.tickSize = tickSize;
    this.pointValue = pointValue;
    this.exchange = exchange;
    this.futuresCategory = futuresCategory;
    this.spec = spec;
    this.months = months;
  }

  /** This series under the root symbol a service gives it. */
  public ContractSeries forService(Enums.ServiceType type, String symbol)
  {
    return forService(type, symbol, tickSize, pointValue);
  }

  /** This series under a service's root symbol, with the tick size and point value it quotes. */
  public ContractSeries forService(Enums.ServiceType type, String symbol, double tickSize, double pointValue)
  {
    ContractSeries s = new ContractSeries(type, key, symbol, displayName, tickSize, pointValue, exchange, futuresCategory, spec, months);
    // The private constructor leaves scale at 1, so the current scale is copied by hand.
    s.scale = scale;
    return s;
  }

  /**
   * The contracts listed in the year, one per listed month, in month order. The symbol is the
   * service's root, the month code and the year: one digit for Rithmic and IB, two for the
   * others.
   */
  public List getContracts(int year, Enums.ServiceType type)
  {
    boolean oneDigit = type != null && (type.isRithmic() || type.isIB());
    // For 2025 a one-digit type gives "5" and the others "25", and 2005 gives "05" through the
    // zero padding; a root XY listed in March becomes XYH5 or XYH25.
    String yearCode = oneDigit ? String.valueOf(year % 10) : String.format("%02d", year % 100);
    List list = new ArrayList();
    for (Month m : months)
    {
      // Without an expiration rule the contracts carry a null expiration.
      Date expiration = spec == null ? null : spec.getExpiration(year, m.getIndex());
      list.add(new ContractSettings(type, name, m.getCode(), name + m.getCode() + yearCode, exchange, expiration, "FUT", tickSize, pointValue, scale, futuresCategory));
    }
    return list;
  }
}
