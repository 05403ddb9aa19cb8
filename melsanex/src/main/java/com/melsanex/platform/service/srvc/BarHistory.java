/*
 * Wraps the bars in a copy made at construction. Later changes to the caller's list do not reach
 * it, and getBars hands out that copy itself.
 */
package com.melsanex.platform.service.srvc;

import java.util.ArrayList;
import java.util.List;

/**
 * The bars a history request returned, oldest first.
 */
public class BarHistory
{
  private final List bars;

  public BarHistory(List bars) { this.bars = new ArrayList(bars); }

  public List getBars() { return bars; }
}
