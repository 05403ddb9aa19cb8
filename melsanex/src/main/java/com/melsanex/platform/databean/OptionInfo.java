/*
 * Holds the four terms of an option contract in public final fields, set once by the constructor
 * with no checks, so an instance never changes after it is built.
 */
package com.melsanex.platform.databean;

import com.melsanex.platform.common.Enums.OptionType;

/**
 * The contract terms of an option, as services build their option symbols from them: the
 * underlying symbol, the expiry time, put or call, and the strike price.
 */
public class OptionInfo
{
  public final String underlying;
  public final long expires;
  public final OptionType putCall;
  public final double strikePrice;

  public OptionInfo(String underlying, long expires, OptionType putCall, double strikePrice)
  {
    this.underlying = underlying;
    this.expires = expires;
    this.putCall = putCall;
    this.strikePrice = strikePrice;
  }
}
