/*
 * Holds the instruments a lookup found, in a copy made at construction, so later changes to the
 * caller's list do not reach it.
 */
package com.melsanex.platform.service.srvc;

import java.util.ArrayList;
import java.util.List;

/**
 * The instruments a lookup found.
 */
public class InstrumentList
{
  private final List instruments;

  public InstrumentList(List instruments) { this.instruments = new ArrayList(instruments); }

  public List getInstruments() { return instruments; }
  public boolean isEmpty() { return instruments.isEmpty(); }
}
