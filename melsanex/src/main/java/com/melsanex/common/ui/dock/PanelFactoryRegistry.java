/*
 * Keeps dock factories under their names in registration order; register stores one, and get looks
 * one up, answering null for a null or unknown name.
 */
package com.melsanex.common.ui.dock;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The dock factories of a window by their names; saved layouts name the factory of each item.
 */
public class PanelFactoryRegistry
{
  private final Map<String, DockFactory> factories = new LinkedHashMap<>();

  public void register(String name, DockFactory factory)
  {
    // A second registration under the same name replaces the first.
    factories.put(name, factory);
  }

  /** The factory registered under the name, or null. */
  public DockFactory get(String name)
  {
    return name == null ? null : factories.get(name);
  }
}
