/*
 * Two public flags the updaters set during a batch; nothing here clears them, so an instance
 * serves one batch.
 */
package com.melsanex.platform.service.srvc;

/**
 * What a batch of ticker updates changed: the updaters note here whether the quote or a trade
 * moved, so the listeners are told once per batch.
 */
public class UpdateInfo
{
  public boolean quoteChanged;
  public boolean tradeChanged;
}
