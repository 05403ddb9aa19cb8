/*
 * Keeps one CachedContract per instrument key in a synchronized map shared through static methods.
 * store records under the instrument's own source type and raises the changed flag. lookup reads
 * under the given service, or under that same source type when none is given, and returns 0 for
 * any unknown instrument, source, size or session. sortBars is a separate helper for bar lists.
 */
package com.melsanex.platform.service;

import bars.Bar2;
import com.melsanex.platform.common.Enums.ServiceType;
import com.melsanex.platform.databean.MWInstrument;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The history limits learned per instrument, keyed by instrument key, so that a service is not
 * asked again for bars before the earliest it has. ContractKeyListener keeps the keys in step with
 * the instruments.
 */
public class ContractCache
{
  static final Map<String, CachedContract> contracts = Collections.synchronizedMap(new HashMap<>());
  /** Set whenever an entry is added, moved or dropped. */
  static volatile boolean changed = false;

  private ContractCache() {}

  /**
   * The earliest time the service has bars of the size from; 0 when not known. A null service is
   * the instrument's own source.
   */
  public static long lookup(ServiceType source, MWInstrument instr, int barSize, boolean rth)
  {
    if (instr == null) return 0;
    CachedContract c = contracts.get(instr.getKey());
    return c == null ? 0 : c.getEarliest(source == null ? instr.getSourceType() : source, barSize, rth);
  }

  /** Records the earliest time the instrument's source has bars of the size from. */
  public static void store(MWInstrument instr, int barSize, long earliest, boolean rth)
  {
    if (instr == null) return;
    // computeIfAbsent on the synchronized map creates the entry under the map's lock, so two
    // stores for a new instrument share one CachedContract.
    contracts.computeIfAbsent(instr.getKey(), k -> new CachedContract()).setEarliest(instr.getSourceType(), barSize, rth, earliest);
    changed = true;
  }

  /** Puts the bars in the order of their start times, oldest first. */
  public static void sortBars(List bars)
  {
    // Null is ignored; the list is sorted in place.
    if (bars == null) return;
    ((List<Bar2>)bars).sort(Comparator.comparingLong(Bar2::getStartTime));
  }
}
