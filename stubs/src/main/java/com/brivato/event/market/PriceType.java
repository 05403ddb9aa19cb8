// Stand-in for Brivato's event API: how final a summary price is; not the real API.
package com.brivato.event.market;

/**
 * How far a price in a Summary event is settled. Only FINAL is a settlement price.
 */
public enum PriceType {
  REGULAR, INDICATIVE, PRELIMINARY, FINAL
}
