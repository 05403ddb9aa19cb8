/*
 * Keeps a static name-to-scan registry that each new scan enters, so a name saved with a layout
 * leads back to the same object.
 */
package com.melsanex.platform.databean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A market scan the scanner panel can show, known by its name; layouts save the name and find
 * the scan again by it. Each scan is registered when it is made.
 */
public class ScanInfo
{
  /**
   * Concurrent map, so scans can be made and looked up from different threads.
   */
  private static final Map<String, ScanInfo> all = new ConcurrentHashMap<>();

  private final String name;

  public ScanInfo(String name)
  {
    this.name = name;
    // A later scan with the same name replaces the earlier one here, so find returns the newest; a
    // null name throws NullPointerException, as ConcurrentHashMap takes no null keys.
    all.put(name, this);
  }

  /** The scan with the name, or null. */
  public static ScanInfo find(String name)
  {
    // The null check is needed because ConcurrentHashMap.get throws on a null key.
    return name == null ? null : all.get(name);
  }

  public String getName() { return name; }

  @Override
  public String toString() { return name; }
}
