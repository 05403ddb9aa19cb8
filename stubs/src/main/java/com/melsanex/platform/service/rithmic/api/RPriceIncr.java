// Stand-in for the Rithmic API's RPriceIncr: a tick size rule; not the real API.
package com.melsanex.platform.service.rithmic.api;

/**
 * The tick size of an instrument for prices from firstPrice up to lastPrice.
 */
public class RPriceIncr {
  final double firstPrice;
  final double lastPrice;
  final double increment;

  RPriceIncr(double firstPrice, double lastPrice, double increment) {
    this.firstPrice = firstPrice;
    this.lastPrice = lastPrice;
    this.increment = increment;
  }

  /**
   * The rule as {first price, last price, increment}.
   */
  public double[] toRule() {
    return new double[] {firstPrice, lastPrice, increment};
  }
}
