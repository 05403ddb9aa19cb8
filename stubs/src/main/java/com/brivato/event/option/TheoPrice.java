// Stand-in for Brivato's event API: the theoretical price of an option; not the real API.
package com.brivato.event.option;

/**
 * The theoretical price of an option with the delta, gamma and dividend it was computed with.
 */
public class TheoPrice {
  private double price;
  private double delta;
  private double gamma;
  private double dividend;

  public double getPrice() { return price; }
  public void setPrice(double price) { this.price = price; }

  public double getDelta() { return delta; }
  public void setDelta(double delta) { this.delta = delta; }

  public double getGamma() { return gamma; }
  public void setGamma(double gamma) { this.gamma = gamma; }

  public double getDividend() { return dividend; }
}
