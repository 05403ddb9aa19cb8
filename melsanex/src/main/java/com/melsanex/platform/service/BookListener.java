/*
 * Declares the single callback through which a MarketDepth book is handed to a receiver whose code
 * reacts to its update.
 */
package com.melsanex.platform.service;

public interface BookListener
{
  public void bookUpdate(MarketDepth book);
}
