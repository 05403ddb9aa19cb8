/*
 * Holds a fixed, named list of symbols for a ready-made watch list, kept in the order they were
 * passed.
 */
package com.melsanex.platform.service;

import java.util.Arrays;
import java.util.List;

/**
 * A watch list a service offers ready-made: its name and symbols.
 */
public class WatchListDef
{
  private final String name;
  private final List<String> symbols;

  public WatchListDef(String name, String... symbols)
  {
    this.name = name;
    // Arrays.asList gives a fixed-size list: set works, but add and remove throw.
    this.symbols = Arrays.asList(symbols);
  }

  public String getName() { return name; }
  public List<String> getSymbols() { return symbols; }
}
