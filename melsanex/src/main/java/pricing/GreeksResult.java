/*
 * An immutable bundle of option figures, set once by the constructor and read through public final
 * fields.
 */
package pricing;

/**
 * The figures OptionGreeks computes for an option: implied volatility, the greeks (theta per day),
 * charm, and the split of the price into intrinsic and time value.
 */
public class GreeksResult
{
  public final double impliedVolatility, delta, gamma, rho, theta, vega, charm, intrinsicValue, timeValue;

  /**
   * Arguments come in the same order as the fields; swapping two doubles still compiles, so
   * callers must keep this order.
   */
  public GreeksResult(double impliedVolatility, double delta, double gamma, double rho, double theta, double vega, double charm, double intrinsicValue, double timeValue)
  {
    this.impliedVolatility = impliedVolatility;
    this.delta = delta;
    this.gamma = gamma;
    this.rho = rho;
    this.theta = theta;
    this.vega = vega;
    this.charm = charm;
    this.intrinsicValue = intrinsicValue;
    this.timeValue = timeValue;
  }
}
