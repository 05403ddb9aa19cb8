/*
 * Maps a string built from source, bar size and session to a time, under the object's lock; source
 * S, bar size 5 and rth true share the key S + ":5:true".
 */
package com.melsanex.platform.service;

import java.util.HashMap;
import java.util.Map;

/**
 * What is known of one instrument's history: for each service, bar size and session, the
 * earliest time the service has data from.
 */
class CachedContract
{
  private final Map<String, Long> earliest = new HashMap<>();

  private static String key(Object source, int barSize, boolean rth) { return source + ":" + barSize + ":" + rth; }

  synchronized long getEarliest(Object source, int barSize, boolean rth)
  {
    Long t = earliest.get(key(source, barSize, rth));
    // Unknown combinations give 0.
    return t == null ? 0 : t;
  }

  synchronized void setEarliest(Object source, int barSize, boolean rth, long time)
  {
    earliest.put(key(source, barSize, rth), time);
  }
}
