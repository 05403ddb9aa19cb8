// Stand-in for the Rithmic API's RRefData: the reference data of an instrument; not the real API.
package com.melsanex.platform.service.rithmic.api;

/**
 * The reference data of an instrument. code is 0 when the instrument was found and 7 when it was
 * not. instrumentType is Future or Future Option; putCallIndicator is CALL or PUT for an option;
 * expiration is yyyyMMdd; underlying is the future of an option or the product of a future.
 */
public class RRefData {
  public int code;
  public String symbol;
  public String exchange;
  public String instrumentType;
  public String currency;
  public String underlying;
  public String productCode;
  public String description;
  public String putCallIndicator;
  public String expiration;
  public double singlePointValue;
  public double strikePrice;

  @Override
  public String toString() {
    return "RRefData{code=" + code + " " + symbol + "." + exchange + " " + instrumentType + " " + description + "}";
  }
}
