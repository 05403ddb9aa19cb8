/*
 * Holds the list of symbols copied from AppServices' default symbols and hands them out in
 * rotation. create always gives a new list with the rotation at its start, while getInstance
 * creates one instance on first use and then returns that same one. nextSymbol cycles through the
 * list without end.
 */
package com.melsanex.platform.ui.console;

import com.melsanex.platform.service.AppServices;

import java.util.ArrayList;
import java.util.List;

/**
 * What a default layout is built from: the symbols its charts and panels open, in order. Each
 * built chart takes the next symbol of the list.
 */
public class DockSettings2
{
  private static DockSettings2 instance;

  private final List<String> symbols = new ArrayList<>();
  /**
   * The number of symbols handed out so far; its remainder by the list size picks the next one.
   */
  private int next;

  private DockSettings2()
  {
    // Each default symbol is stored as its string form.
    for (Object s : AppServices.getDefaultSymbols()) symbols.add(String.valueOf(s));
  }

  /** Settings with the services' default symbols. */
  public static DockSettings2 create()
  {
    return new DockSettings2();
  }

  /** The shared settings, created on first use. */
  public static DockSettings2 getInstance()
  {
    // Created lazily on the first call; every later call returns the same instance and the same
    // rotation.
    if (instance == null) instance = create();
    return instance;
  }

  public List<String> getSymbols()
  {
    // The live list: changes to it affect the symbols nextSymbol returns next.
    return symbols;
  }

  /** The next symbol in turn, starting over at the end; null when there are none. */
  public String nextSymbol()
  {
    if (symbols.isEmpty()) return null;
    // With three symbols, calls return indexes 0, 1, 2, then 0 again.
    return symbols.get(next++ % symbols.size());
  }
}
