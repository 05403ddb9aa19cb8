// Stand-in for Brivato's event API: the greeks of an option; not the real API.
package com.brivato.event.option;

/**
 * The option's price with its greeks and implied volatility. A value the feed does not send
 * stays 0.
 */
public class Greeks {
  private double price;
  private double volatility;
  private double delta;
  private double gamma;
  private double theta;
  private double rho;
  private double vega;

  public double getPrice() { return price; }
  public void setPrice(double price) { this.price = price; }

  public double getVolatility() { return volatility; }
  public void setVolatility(double volatility) { this.volatility = volatility; }

  public double getDelta() { return delta; }
  public void setDelta(double delta) { this.delta = delta; }

  public double getGamma() { return gamma; }
  public void setGamma(double gamma) { this.gamma = gamma; }

  public double getTheta() { return theta; }
  public void setTheta(double theta) { this.theta = theta; }

  public double getRho() { return rho; }
  public void setRho(double rho) { this.rho = rho; }

  public double getVega() { return vega; }
  public void setVega(double vega) { this.vega = vega; }
}
