/*
 * Computes Black-Scholes style greeks for one option from live prices of the option and its
 * underlying. calculate reads both tickers and refreshes rate, dividend yield and time to expiry
 * at most once per hour. It takes implied volatility from the ticker or solves it by bisection,
 * then writes delta, gamma, theta, rho and vega into fields read by the getters and buildResult.
 * When neither price has moved since the last full run, the previous values come back without
 * recomputation.
 */
package pricing;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.common.InterestRates;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.service.AppServices;

public class OptionGreeks
{
  /**
   * Polynomial approximation coefficients used by normalCdfFromPdf: CDF_P scales |d| into the t
   * term and B1..B5 weight its powers.
   */
  static final double CDF_P = 0.2316419;
  static final double CDF_B1 = 0.31938153;
  static final double CDF_B2 = -0.356563782;
  static final double CDF_B3 = 1.781477937;
  static final double CDF_B4 = -1.821255978;
  static final double CDF_B5 = 1.330274429;
  static final double SQRT_TWO_PI = Math.sqrt(2 * Math.PI);
  static final double INV_SQRT_TWO_PI = 1 / SQRT_TWO_PI;

  /**
   * The underlying ticker is looked up only here, so if it is null every later calculate call
   * returns the default result unchanged.
   */
  public OptionGreeks(LiveTicker optionTicker)
  {
    MWInstrument underlying = optionTicker.getInstrument().getUnderlyingInstrument();
    this.optionTicker = optionTicker;
    underlyingTicker = LiveTicker.get(underlying);
  }

  public double getImpliedVolatility() { return impliedVolatility; }
  public double getDelta() { return delta; }
  public double getGamma() { return gamma; }
  public double getRho() { return rho; }
  public double getTheta() { return theta; }
  public double getVega() { return vega; }
  public double getCharm() { return charm; }

  /**
   * Synchronized because it reads and writes the cached inputs and greek fields shared with the
   * getters.
   */
  public synchronized GreeksResult calculate()
  {
    long now = System.currentTimeMillis();

    // quick exit case to avoid excessive calculations
    if (underlyingTicker == null || optionTicker == null || optionTicker.getStrikePrice() == null) // bad setup
      return buildResult();
    
    float underlyingPrice = underlyingTicker.getLastPrice();
    // Falls back to the midpoint when there is no trade price; if that is also zero the method
    // exits just below.
    if (underlyingPrice == 0) underlyingPrice = underlyingTicker.getMidpoint();

    float midOrLast = optionTicker.getMidOrLast();

    // Skips work when either price is missing, or when both prices equal those of the last full
    // run and a positive volatility is already held.
    if (midOrLast == 0 || underlyingPrice == 0 || (underlyingPrice == lastPrice && midOrLast == lastMidOrLast && impliedVolatility > 0))
      return buildResult();

    // build the parameters of the calculation that don't change often
    if (now - lastRateRefreshMillis > 3600000)
    {
      MWInstrument instrument = optionTicker.getInstrument();
      String currency = instrument.getCurrency();
      // A blank currency defaults to USD for the rate lookup.
      if (CommonUtil.isBlank(currency)) currency = "USD";
      rate = InterestRates.getRate(currency);
      dividendYield = underlyingTicker.getDividendYield();
    
      // Whole days remaining, rounded up: 36 hours to expiry gives ceil(1.5) = 2 days and T =
      // 2/365 ≈ 0.0055 years; since this block runs at most hourly, T can lag the clock by up to
      // an hour.
      int days = (int)Math.ceil((instrument.getExpiryTime() - AppServices.currentTime()) / 86400000.0);
      timeToExpiry = days / 365.0;

      lastRateRefreshMillis = System.currentTimeMillis ();
    }

    boolean isCall = optionTicker.getOptionType () == Enums.OptionType.CALL;
    double S        = underlyingPrice;
    double K        = optionTicker.getStrikePrice();
    double r        = rate;
    double q        = dividendYield;
    double T        = timeToExpiry;

    // The solvers receive S*qT and K*eT, so the pricing helpers work on already-discounted spot
    // and strike.
    double eT = Math.exp (-r*T);    // interest discount
    double qT = Math.exp (-q*T);    // dividend discount

    // Intermediate calculations are pulled out since used multiple times:
    double SK       = S/K;
    double lnSK     = Math.log (SK);
    double sqrtT    = Math.sqrt (T);

    // Volatility supplied by the ticker takes priority over solving it from the option price.
    if (optionTicker.supports ("impliedVolatility"))
        impliedVolatility = optionTicker.getImpliedVolatility ();
    else if (isCall)
        impliedVolatility = solveImpliedVolatility (midOrLast, S, optionTicker.getStrikePrice().doubleValue(), r, q, T, lnSK, sqrtT, eT, qT);
    else
        impliedVolatility = solvePutImpliedVolatility(midOrLast, S, optionTicker.getStrikePrice().doubleValue(), r, q, T, lnSK, sqrtT, eT, qT);

    double rqs      = (r-q+(impliedVolatility*impliedVolatility)/2)*T;
    double sv       = impliedVolatility;
    double lnQrqs   = lnSK + rqs;
    double svsqt    = sv*sqrtT;
    // Zero volatility or zero T would divide by zero, so d1 is forced to 0 in that case.
    double d1       = (svsqt == 0.0) ? 0.0 : lnQrqs/svsqt;
    double d2       = (d1 - svsqt);

    double N0 = normalPdf(d1);        // Normal density at d1
    double N1 = normalCdfFromPdf (d1, N0);
    double emd1 = Math.exp (-1 * d1*d1 / 2);

    if (isCall)
    {
      double R3d2 = cumulativeNormal (d2);
      delta = qT * N1;
      // Divided by 365 so theta is decay per calendar day.
      theta = (-(S*sv*qT/(2*sqrtT)) * INV_SQRT_TWO_PI * emd1 - r*K*eT*R3d2 + q*S*qT*N1) * (1 / 365.0d);
      // Scaled by 0.01 so rho is the price change for a one-point rate move; vega below uses the
      // same scaling for volatility.
      rho = 0.01 * K*T*eT*R3d2;
      intrinsicValue = S-K;
    }
    else
    {
      double N1d2         = cumulativeNormal (-d1);  // Normal distribution at -d1
      double R3nd2        = cumulativeNormal (-d2);         // Normal distribution at -d2
      delta = qT * (N1 - 1);
      theta = (-(S*sv*qT/(2*sqrtT)) * INV_SQRT_TWO_PI * emd1 + r*K*eT*R3nd2 - q*S*qT*N1d2) * (1 / 365.0d);
      rho = -0.01 * K*T*eT*R3nd2;
      intrinsicValue = K-S;
    }
    // Intrinsic value is clamped at zero; a call with S=105 and K=100 has 5 intrinsic, so at an
    // option price of 7 timeValue is 2.
    if (intrinsicValue < 0) intrinsicValue = 0;
    timeValue = midOrLast - intrinsicValue;

    gamma = qT * N0 / (S * sv * sqrtT);
    vega = 0.01 * S*qT*sqrtT*INV_SQRT_TWO_PI*emd1;

    // Remembered so the next call can detect unchanged prices and return the cached result.
    lastPrice = underlyingPrice;
    lastMidOrLast = midOrLast;
    lastUpdateMillis = System.currentTimeMillis();
    return buildResult();
  }

  /**
   * Snapshots the current fields, so an early exit returns what the last full run, or the zero
   * defaults, left behind.
   */
  GreeksResult buildResult() { return new GreeksResult(impliedVolatility, delta, gamma, rho, theta, vega, charm, intrinsicValue, timeValue); }

  static double cumulativeNormal(double d)
  {
    double z = normalPdf(d);
    return normalCdfFromPdf(d, z);
  }

  /**
   * Reuses the density z already computed for d, evaluates the approximation for |d| and reflects
   * it as 1 - n when d is negative.
   */
  static double normalCdfFromPdf(double d, double z)
  {
    double t = 1 / (1 + CDF_P * Math.abs(d));
    double t2 = t * t;
    double t3 = t2 * t;
    double t4 = t3 * t;
    double t5 = t4 * t;

    double n = 1 - z * (CDF_B1*t + CDF_B2*t2 + CDF_B3*t3 + CDF_B4*t4 + CDF_B5*t5);
    return (d < 0) ? 1 - n : n;
  }

  static double normalPdf(double d)
  {
    return Math.exp(-0.5 * d*d)/SQRT_TWO_PI;
  }

  public static double impliedVolatility(double optionPrice, double S, double SX, double r, double q, double T)
  {
    // Perform some consolidation to speed up calcs
    double eT = Math.exp (-r*T);    // rf discount
    double qT = Math.exp (-q*T);    // dividend discount
    double SK = Math.log (S / SX);  // log of relative spot
    double sqrtT = Math.sqrt(T);

    return solveImpliedVolatility(optionPrice, S, SX, r, q, T, SK, sqrtT, eT, qT);
  }

  /**
   * Expects s and k already discounted, which is why no discount factor appears in the formula.
   */
  static double callPrice (double r, double q, double sigma, double T, double lnSK, double sqrtT, double s, double k)
  {
    double rqs = (r-q+(sigma*sigma)/2)*T;
    double svsqt = sigma*sqrtT;
    double d1 = (lnSK + rqs) / svsqt;
    return s * cumulativeNormal (d1) - k * cumulativeNormal (d1 - svsqt);
  }

  /**
   * Searches volatility between 0.001 and 4.0; the target is rounded to 0.001 so it can equal
   * model prices rounded the same way.
   */
  static double solveImpliedVolatility(double optionPrice, double S, double SX, double r, double q, double T, double lnSK, double sqrtT, double eT, double qT)
  {
    final double tolerance = 0.001;
    final double iv_a = 0.001;
    final double iv_b = 4.0;

    return bisectCallVolatility (iv_a, iv_b, CommonUtil.round (optionPrice, tolerance), r, q, T, lnSK, sqrtT, S*qT, SX*eT);
  }

  /**
   * A call's price rises with volatility, so a model price above target lowers the upper bound and
   * one below raises the lower bound. Stops on an exact match of the rounded prices or after 100
   * halvings, returning the last midpoint.
   */
  static double bisectCallVolatility (double a, double b, double targetPrice, double r, double q, double T, double lnSK, double sqrtT, double s, double k)
  {
    final double tolerance = 0.001;
    double v = 0.0;

    for (int i = 0; i < 100; i++)
    {
      v = (a + b) / 2.0;
      double bsPrice = CommonUtil.round (callPrice (r, q, v, T, lnSK, sqrtT, s, k), tolerance);

      if (bsPrice == targetPrice)
        return v;

      if (bsPrice > targetPrice)
        b = v;
      else
        a = v;
    }
    return v;
  }

  public static double blackScholesPut(double optionPrice, double S, double SX, double r, double q, double T)
  {
    // Perform some consolidation to speed up calcs
    double eT = Math.exp (-r*T);  // rf discount
    double qT = Math.exp (-q*T);  // dividend discount
    double SK = Math.log(S / SX); // log of relative spot
    double sqrtT = Math.sqrt(T);

    return solvePutImpliedVolatility(optionPrice, S, SX, r, q, T, SK, sqrtT, eT, qT);
  }

  static double putPrice (double r, double q, double sigma, double T, double lnSK, double sqrtT, double s, double k)
  {
    double rqs = (r-q+(sigma*sigma)/2)*T;
    double svSqt = sigma*sqrtT;
    double d1 = (lnSK + rqs) / svSqt;
    double d2 = d1 - svSqt;

    double R1nd1 = cumulativeNormal(-d1);
    double R3nd2 = cumulativeNormal(-d2);
    return k * R3nd2 - s * R1nd1;
  }

  static double solvePutImpliedVolatility(double optionPrice, double S, double SX, double r, double q, double T, double lnSK, double sqrtT, double eT, double qT)
  {
    double tolerance = 0.001;
    double iv_a=0.001;
    double iv_b=4.0;

    return putVolatility(iv_a, iv_b, CommonUtil.round(optionPrice, tolerance), r, q, T, lnSK, sqrtT, S*qT, SX*eT);
  }

  /**
   * Same bisection as bisectCallVolatility; put prices also rise with volatility, so the bound
   * updates match.
   */
  static double putVolatility(double a, double b, double targetPrice, double r, double q, double T, double lnSK, double sqrtT, double s, double k)
  {
    final double tolerance = 0.001;
    double v = 0.0;

    for(int i=0; i<100; i++)
    {
      v = (a + b) / 2.0;
      double bsPrice = CommonUtil.round(putPrice(r, q, v, T, lnSK, sqrtT, s, k), tolerance);

      if(bsPrice == targetPrice)
        return v;

      if(bsPrice > targetPrice)
        b = v;
      else
        a = v;
    }
    return v;
  }

  double impliedVolatility = 0;
  double placeholder;
  long lastUpdateMillis = -1;
  long lastRateRefreshMillis = -1;
  float lastPrice;
  float lastMidOrLast;
  LiveTicker optionTicker, underlyingTicker;
  double rate, dividendYield, timeToExpiry;

  double delta, theta, rho, gamma, vega, charm;
  double intrinsicValue, timeValue;

}
