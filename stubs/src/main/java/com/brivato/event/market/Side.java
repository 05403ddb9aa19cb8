// Stand-in for Brivato's event API: the side of a trade's aggressor; not the real API.
package com.brivato.event.market;

/**
 * The side that started a trade. UNDEFINED is used when the feed does not know it.
 */
public enum Side {
  UNDEFINED, BUY, SELL
}
