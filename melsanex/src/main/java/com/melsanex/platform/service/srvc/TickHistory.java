/*
 * Copies the given list once; getTicks returns that copy itself, not a new one, so every caller
 * sees the same list.
 */
package com.melsanex.platform.service.srvc;

import java.util.ArrayList;
import java.util.List;

/**
 * The ticks a history request returned, oldest first.
 */
public class TickHistory
{
  private final List ticks;

  public TickHistory(List ticks) { this.ticks = new ArrayList(ticks); }

  public List getTicks() { return ticks; }
}
