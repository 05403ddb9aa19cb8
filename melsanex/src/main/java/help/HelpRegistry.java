/*
 * Two static methods add fixed keys to a concurrent set, so panels may register from any thread,
 * and a repeated registration keeps a single entry.
 */
package help;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The help topics the open panels offer, registered by each panel as it is made: the guide and
 * the video of the positions panel.
 */
public class HelpRegistry
{
  private static final Set<String> topics = ConcurrentHashMap.newKeySet();

  public static void registerPositionsDoc() { topics.add("positions.doc"); }

  public static void registerPositionsVideo() { topics.add("positions.video"); }
}
